package abs.la.dao;

/**
 * A paired Bluetooth reader as the settings list it: its name and MAC address.
 */
public class BlueToothDevice {

	private final String name;
	private final String address;

	public BlueToothDevice(String name, String address) {
		this.name = name;
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	@Override
	public String toString() {
		return name;
	}
}
