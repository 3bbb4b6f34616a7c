package abs.la.dao;

/**
 * What a reader reported for one tag: its barcode, EPC or TID, the RSSI value and the EPC number.
 */
public class TagProperty {

	private String idCode;
	private int rssi;
	private String epcNumber;

	public TagProperty() {
	}

	public TagProperty(String idCode, int rssi, String epcNumber) {
		this.idCode = idCode;
		this.rssi = rssi;
		this.epcNumber = epcNumber;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public String getEpcNumber() {
		return epcNumber;
	}

	public void setEpcNumber(String epcNumber) {
		this.epcNumber = epcNumber;
	}
}
