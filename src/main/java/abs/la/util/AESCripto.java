package abs.la.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class which provide utility methods for Encrypting Databases.
 */
public class AESCripto {

	/**
	 * Empty private constructor as this is a utility class.
	 */
	private AESCripto() {}

	/**
	 * String representing the algorithm to be used.
	 */
	public static final String ENCRYPTION_ALGORITHM = "AES";

	/**
	 * Read file and write into Outputstream, Encrypted.
	 * 
	 * @param filePath - String indicating the path where the file to encrypt is located.
	 * @param outputStream - {@link OutputStream} where the file will be saved.
	 * @param encryptionPassword - String representing the encryption password.
	 * @throws IOException If an I/O error occur.
	 * @throws NoSuchAlgorithmException If the specified algorithm is not available.
	 * @throws NoSuchPaddingException If there is no such padding.
	 * @throws InvalidKeyException If the password is not valid.
	 */
	public static void writeOutputFile(String filePath, OutputStream outputStream, String encryptionPassword) throws IOException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException {
		try (FileInputStream fi = new FileInputStream(filePath)) {
			writeEncryptedFile(encryptionPassword, fi, outputStream);
		}
	}

	/**
	 * Read file and write into another file, Encrypted.
	 * 
	 * @param filePath - The path where the file to encrypt is located.
	 * @param outputFilepath - The path where the encrypted file will be written.
	 * @param encryptionPassword - The encryption password.
	 * @throws IOException If an I/O error occur.
	 * @throws NoSuchAlgorithmException If the specified algorithm is not available.
	 * @throws NoSuchPaddingException If there is no such padding.
	 * @throws InvalidKeyException If the password is not valid.
	 */
	public static void writeOutputFile(String filePath, String outputFilepath, String encryptionPassword) throws IOException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException {

		try (FileInputStream fi = new FileInputStream(filePath); FileOutputStream fo = new FileOutputStream(outputFilepath)) {
			writeEncryptedFile(encryptionPassword, fi, fo);
		}
	}

	/**
	 * Writes an encrypted file.
	 * 
	 * @param encryptionPassword - The encryption password.
	 * @param fi - The file to encrypt.
	 * @param fo - The {@link OutputStream} where the encrypted file will be written
	 * @throws IOException If an I/O error occur.
	 * @throws NoSuchAlgorithmException If the specified algorithm is not available.
	 * @throws NoSuchPaddingException If there is no such padding.
	 * @throws InvalidKeyException If the password is not valid.
	 */
	private static void writeEncryptedFile(String encryptionPassword, FileInputStream fi, OutputStream fo) throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, IOException {
		//The AES demands a 16, 24 or 32 bytes length password, maybe we will have to fill the original password with zeros
		//up to the next of these lengths (longer passwords are cut at 32 bytes)
		String password = encryptionPassword;
		int length = password.getBytes("UTF-8").length;
		int keyLength = length <= 16 ? 16 : (length <= 24 ? 24 : 32);
		if (length < keyLength) {
			password = Utils.fillStringWithChars(password, "0", keyLength - length);
		}

		SecretKeySpec sks = new SecretKeySpec(Arrays.copyOf(password.getBytes("UTF-8"), keyLength), ENCRYPTION_ALGORITHM);
		Cipher cipher = Cipher.getInstance(ENCRYPTION_ALGORITHM);

		cipher.init(Cipher.ENCRYPT_MODE, sks);

		try (CipherOutputStream cipherOutputStream = new CipherOutputStream(fo, cipher)) {
			writeFile(fi, cipherOutputStream);
			cipherOutputStream.flush();
		}
	}

	/**
	 * Writes the given file into a {@link OutputStream}.
	 *
	 * @param fi The file to copy content from.
	 * @param fo The {@link OutputStream} to copy content to.
	 * @throws IOException Thrown if any error is produced while reading / writing the files.
	 */
	private static void writeFile(FileInputStream fi, OutputStream fo) throws IOException {
		byte[] buffer = new byte[8];

		int i;
		while ((i = fi.read(buffer)) != -1) {
			fo.write(buffer, 0, i);
		}
	}

}
