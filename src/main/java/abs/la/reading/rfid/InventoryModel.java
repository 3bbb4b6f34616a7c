/*
 * Turns the TSL reader's tag and barcode reads into text messages for a screen's handler. The
 * constructor gives the inventory command and the barcode responder their delegates once.
 * setEnabled then adds both to the commander or takes both off, and each read goes through
 * sendMessageNotification. The commander must be set before setEnabled or updateConfiguration,
 * since each calls it directly. The handler can be swapped at any time.
 */
package abs.la.reading.rfid;

import android.os.Handler;

import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;
import com.uk.tsl.rfid.asciiprotocol.commands.BarcodeCommand;
import com.uk.tsl.rfid.asciiprotocol.commands.InventoryCommand;
import com.uk.tsl.rfid.asciiprotocol.responders.IBarcodeReceivedDelegate;
import com.uk.tsl.rfid.asciiprotocol.responders.ITransponderReceivedDelegate;
import com.uk.tsl.rfid.asciiprotocol.responders.TransponderData;

/**
 * The TSL reader's reads for a screen: while enabled it listens on the commander and posts each
 * read to the handler as a MESSAGE_NOTIFICATION, "EPC: <epc> RSSI: <rssi>" for a tag and
 * "BC: <barcode>" for a barcode.
 */
public class InventoryModel {

    /**
     * The what value of every message posted, with the read's text as obj.
     */
    public static final int MESSAGE_NOTIFICATION = 2;

    private final InventoryCommand inventoryCommand = new InventoryCommand();
    private final BarcodeCommand   barcodeResponder = new BarcodeCommand();
    private AsciiCommander         commander;
    private Handler                handler;
    private boolean                enabled;

    public InventoryModel() {
        inventoryCommand.setTransponderReceivedDelegate(new ITransponderReceivedDelegate() {
            @Override
            public void transponderReceived(TransponderData transponder, boolean moreAvailable) {
                // Called for each tag the inventory reports, whether or not more are available.
                sendMessageNotification("EPC: " + transponder.getEpc() + " RSSI: " + transponder.getRssi());
            }
        });
        barcodeResponder.setBarcodeReceivedDelegate(new IBarcodeReceivedDelegate() {
            @Override
            public void barcodeReceived(String barcode) {
                sendMessageNotification("BC: " + barcode);
            }
        });
    }

    public void setCommander(AsciiCommander commander) {
        this.commander = commander;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setEnabled(boolean enabled) {
        // A repeated state returns at once, so the responders are never added twice, and a first
        // setEnabled(false) leaves the commander untouched.
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) {
            commander.addResponder(inventoryCommand);
            commander.addResponder(barcodeResponder);
        } else {
            commander.removeResponder(inventoryCommand);
            commander.removeResponder(barcodeResponder);
        }
    }

    /** The inventory settings sent to the reader by updateConfiguration. */
    public InventoryCommand getCommand() {
        return inventoryCommand;
    }

    /**
     * Sends the command, with any settings changed through getCommand, to the reader.
     */
    public void updateConfiguration() {
        commander.executeCommand(inventoryCommand);
    }

    private void sendMessageNotification(String message) {
        // With no handler set, the read is dropped.
        if (handler != null) handler.obtainMessage(MESSAGE_NOTIFICATION, message).sendToTarget();
    }
}
