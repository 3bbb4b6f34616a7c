package com.dravevan.api.core.utils;

import com.dravevan.api.core.constants.EmbiCoreAPIConstants;

/**
 * Byte helpers of the API.
 */
public final class EmbiCoreAPITools {

	private EmbiCoreAPITools() {
	}

	/**
	 * Upper-case hex, two digits a byte, no separator: {0xAA, 0x0C} gives "AA0C".
	 */
	public static String byteToHexString(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			hex.append(EmbiCoreAPIConstants.HEXA_STRING.charAt((b & EmbiCoreAPIConstants.MASK_A) >> 4));
			hex.append(EmbiCoreAPIConstants.HEXA_STRING.charAt(b & EmbiCoreAPIConstants.MASK_B));
		}
		return hex.toString();
	}
}
