package abs.la.customize;

/**
 * Connection settings of each branded customer, named by its code (see BrandedCustomer), used when the user does not
 * enter his own URL. The RFL values are placeholders until the owner gives the real server.
 */
public enum BrandedCustomerSettingsEnum {

	RFL("localhost", 8080, false);

	private final String url;
	private final int port;
	private final boolean secured;

	BrandedCustomerSettingsEnum(String url, int port, boolean secured) {
		this.url = url;
		this.port = port;
		this.secured = secured;
	}

	public static String getUrl(String code) {
		return valueOf(code).url;
	}

	public static int getPort(String code) {
		return valueOf(code).port;
	}

	public static boolean isSecured(String code) {
		return valueOf(code).secured;
	}
}
