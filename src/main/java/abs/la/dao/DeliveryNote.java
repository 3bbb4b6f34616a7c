package abs.la.dao;

/**
 * A packing note as the delivery screen lists it: note number, department and quantities, with the
 * user's selection. Notes are the same when they have the same note number.
 */
public class DeliveryNote {

	private long noteNumber;
	private String departmentName;
	private int qtyExpected;
	private int qtyScanned;
	private boolean selected;

	public DeliveryNote() {
	}

	public DeliveryNote(long noteNumber, String departmentName, int qtyExpected, int qtyScanned) {
		this.noteNumber = noteNumber;
		this.departmentName = departmentName;
		this.qtyExpected = qtyExpected;
		this.qtyScanned = qtyScanned;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DeliveryNote && ((DeliveryNote) o).noteNumber == noteNumber;
	}

	@Override
	public int hashCode() {
		return Long.valueOf(noteNumber).hashCode();
	}

	public long getNoteNumber() {
		return noteNumber;
	}

	public void setNoteNumber(long noteNumber) {
		this.noteNumber = noteNumber;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public int getQtyExpected() {
		return qtyExpected;
	}

	public void setQtyExpected(int qtyExpected) {
		this.qtyExpected = qtyExpected;
	}

	public int getQtyScanned() {
		return qtyScanned;
	}

	public void setQtyScanned(int qtyScanned) {
		this.qtyScanned = qtyScanned;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
