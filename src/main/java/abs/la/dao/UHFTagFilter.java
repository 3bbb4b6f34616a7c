/*
 * Maps one stored select filter of the UHF reader through ORMLite, with UHFTagFilterDBManager as
 * its DAO, holding only the memory bank, bit offset and mask.
 */
package abs.la.dao;

import abs.la.db.UHFTagFilterDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A select filter of the UHF reader: tags whose memory bank holds mask at offset (bits).
 */
@DatabaseTable(tableName = "UHFTagFilter", daoClass = UHFTagFilterDBManager.class)
public class UHFTagFilter {

	/**
	 * Assigned by the database on insert; there is no setter.
	 */
	@DatabaseField(generatedId = true)
	private long id;

	@DatabaseField
	private int memoryBank;

	@DatabaseField
	private int offset;

	@DatabaseField
	private String mask;

	public UHFTagFilter() {
	}

	public long getId() {
		return id;
	}

	public int getMemoryBank() {
		return memoryBank;
	}

	public void setMemoryBank(int memoryBank) {
		this.memoryBank = memoryBank;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}
}
