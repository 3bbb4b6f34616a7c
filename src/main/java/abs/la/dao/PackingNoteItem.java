/*
 * Maps one row of the PackingNoteItem table through ORMLite, with PackingNoteItemDBManager as its
 * DAO. Each row ties one ID code and a customer product id to a packing note header, and a flag
 * shows whether that code was scanned. The class holds only data.
 */
package abs.la.dao;

import abs.la.db.PackingNoteItemDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An ID code delivered with a packing note; scanned is set when it is received.
 */
@DatabaseTable(tableName = "PackingNoteItem", daoClass = PackingNoteItemDBManager.class)
public class PackingNoteItem {

	/**
	 * Assigned by the database on insert, so it is 0 until the item is created; there is no
	 * setter.
	 */
	@DatabaseField(generatedId = true)
	private long id;

	/**
	 * Stored as the header's id in column packingnoteheader_id; a loaded item has only that id
	 * filled, because the field has no foreignAutoRefresh.
	 */
	@DatabaseField(foreign = true, columnName = "packingnoteheader_id")
	private PackingNoteHeader packingNoteHeader;

	@DatabaseField
	private long customerProductId;

	@DatabaseField
	private String idCode;

	/**
	 * Not null, so every stored row holds true or false; a new item starts as false, the Java
	 * default.
	 */
	@DatabaseField(canBeNull = false)
	private boolean scanned;

	public PackingNoteItem() {
	}

	public long getId() {
		return id;
	}

	public PackingNoteHeader getPackingNoteHeader() {
		return packingNoteHeader;
	}

	public void setPackingNoteHeader(PackingNoteHeader packingNoteHeader) {
		this.packingNoteHeader = packingNoteHeader;
	}

	public long getCustomerProductId() {
		return customerProductId;
	}

	public void setCustomerProductId(long customerProductId) {
		this.customerProductId = customerProductId;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public boolean isScanned() {
		return scanned;
	}

	public void setScanned(boolean scanned) {
		this.scanned = scanned;
	}
}
