package abs.la;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.Arrays;

/**
 * Byte helpers for the data that barcode scanners send.
 */
public class StringTool2 {

	private StringTool2() {
	}

	/**
	 * A copy of count bytes of src from begin.
	 */
	public static byte[] subBytes(byte[] src, int begin, int count) {
		return Arrays.copyOfRange(src, begin, begin + count);
	}

	/**
	 * The charset the bytes are written in: "UTF-8" when they are valid UTF-8, else "GBK" (the
	 * other encoding scanners send).
	 */
	public static String charsetName(byte[] bytes) {
		try {
			Charset.forName("UTF-8").newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(bytes));
			return "UTF-8";
		} catch (CharacterCodingException e) {
			return "GBK";
		}
	}
}
