package abs.la.dao;

import abs.la.db.PackingNoteHeaderDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * A delivery (packing) note sent by the laundry to a department of a customer. deliveryDate is a
 * day number as Utils.fromDateToLong gives it. The lines (expected quantities) and items (delivered
 * ID codes) come nested in the download and are stored in their own tables.
 */
@DatabaseTable(tableName = "PackingNoteHeader", daoClass = PackingNoteHeaderDBManager.class)
public class PackingNoteHeader {

	@DatabaseField(generatedId = true)
	private long id;

	@DatabaseField
	private long noteNumber;

	@DatabaseField
	private long customerId;

	@DatabaseField
	private long consPointId;

	@DatabaseField
	private String departmentName;

	@DatabaseField
	private long deliveryDate;

	private List<PackingNoteLine> packingNoteLines;

	private List<PackingNoteItem> packingNoteItems;

	public PackingNoteHeader() {
	}

	/**
	 * Notes are the same when they have the same note number.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof PackingNoteHeader && ((PackingNoteHeader) o).noteNumber == noteNumber;
	}

	@Override
	public int hashCode() {
		return Long.valueOf(noteNumber).hashCode();
	}

	public long getId() {
		return id;
	}

	public long getNoteNumber() {
		return noteNumber;
	}

	public void setNoteNumber(long noteNumber) {
		this.noteNumber = noteNumber;
	}

	public long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}

	public long getConsPointId() {
		return consPointId;
	}

	public void setConsPointId(long consPointId) {
		this.consPointId = consPointId;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public long getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(long deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public List<PackingNoteLine> getPackingNoteLines() {
		return packingNoteLines;
	}

	public void setPackingNoteLines(List<PackingNoteLine> packingNoteLines) {
		this.packingNoteLines = packingNoteLines;
	}

	public List<PackingNoteItem> getPackingNoteItems() {
		return packingNoteItems;
	}

	public void setPackingNoteItems(List<PackingNoteItem> packingNoteItems) {
		this.packingNoteItems = packingNoteItems;
	}
}
