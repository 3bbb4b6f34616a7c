/*
 * Holds the alert's settings as given to its setters and does nothing else with them; vibrator and
 * buzzer start NOT_SPECIFIED, duration and tone null.
 */
package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.IAsciiCommand;
import com.uk.tsl.rfid.asciiprotocol.enumerations.AlertDuration;
import com.uk.tsl.rfid.asciiprotocol.enumerations.BuzzerTone;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;

/**
 * Stand-in for the TSL ASCII protocol SDK's AlertCommand (the reader's buzz and vibration).
 */
public class AlertCommand implements IAsciiCommand {

    private AlertDuration duration;
    private TriState      enableVibrator = TriState.NOT_SPECIFIED;
    private TriState      enableBuzzer   = TriState.NOT_SPECIFIED;
    private BuzzerTone    tone;

    public void setDuration(AlertDuration duration) {
        this.duration = duration;
    }

    public void setEnableVibrator(TriState enableVibrator) {
        this.enableVibrator = enableVibrator;
    }

    public void setEnableBuzzer(TriState enableBuzzer) {
        this.enableBuzzer = enableBuzzer;
    }

    public void setTone(BuzzerTone tone) {
        this.tone = tone;
    }
}
