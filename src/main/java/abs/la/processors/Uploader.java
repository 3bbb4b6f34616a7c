package abs.la.processors;

/**
 * A screen that uploads through {@link UploadProcessor} and is told when the upload ends.
 */
public interface Uploader {

	/** Called when the whole upload chain has ended. */
	void actionsAfterUpload();

	/** A message to show once the upload has ended (e.g. orders already sent). */
	void setMessageAfterUpload(String messageAfterUpload);

	/** Fetches what other devices or the web portal entered for the screen's data. */
	void actionSynchronize();
}
