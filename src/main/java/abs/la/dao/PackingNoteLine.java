/*
 * Maps one row of the PackingNoteLine table through ORMLite, with PackingNoteLineDBManager as its
 * DAO: a customer product id and a quantity under a packing note header, with no logic of its own.
 */
package abs.la.dao;

import abs.la.db.PackingNoteLineDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A line of a packing note: the quantity of a product the note delivers.
 */
@DatabaseTable(tableName = "PackingNoteLine", daoClass = PackingNoteLineDBManager.class)
public class PackingNoteLine {

	/**
	 * Filled by the database on insert; it is 0 until then and has no setter.
	 */
	@DatabaseField(generatedId = true)
	private long id;

	/**
	 * Stored as the header's id in column packingnoteheader_id, the same column name
	 * PackingNoteItem uses for its header.
	 */
	@DatabaseField(foreign = true, columnName = "packingnoteheader_id")
	private PackingNoteHeader packingNoteHeader;

	@DatabaseField
	private long customerProductId;

	@DatabaseField
	private int quantity;

	public PackingNoteLine() {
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

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
