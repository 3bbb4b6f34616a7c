package com.dravano.config;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the ORCA50 scanner SDK's serial command set (com.dravano.config.Command). Only
 * com.dravano.bean uses it, and nothing in the app sends these commands.
 */
public class Command {

    /** Prefix of a setting command. */
    public static byte[] CMD_PERFIX = {0x7E, 0x01, '0', '0', '0', '0'};
    /** Software trigger: start one scan. */
    public static byte[] START_SCAN = {0x16, 'T', 0x0D};

    private static final String[] ALL_CMD = {"SCNMOD", "SCNTRG", "ORTSET", "GRBENA", "GRBVLL"};

    /** The parts in order, a null part left out; null without a body. */
    public static byte[] buildCMD(byte[] prefix, byte[] body, byte[] parameter, byte[] suffix) {
        if (body == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : new byte[][] {prefix, body, parameter, suffix}) {
            if (part != null) out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    public static String[] getAllCMD() {
        return ALL_CMD.clone();
    }
}
