/*
 * Holds one column's description in plain mutable fields, filled one at a time as entries arrive.
 * No setter checks its value and nothing is derived. Every field stays zero or null until set, so
 * a column without an 'X' entry keeps zero sizes and offsets.
 */
package org.cytevio.internal;

/**
 * What the server describes of one result column: its 'T' entry and, for DBOS rows, its 'X' entry.
 */
public class ColumnMetadata {

	private String name;
	private PgType pgType;
	private int length;
	private int modifier;
	private int nullAllowed;
	private NzType type;
	private int size;
	private int trueSize;
	private int offset;
	private int physField;
	private int logField;
	private int fixedSize;
	private int springField;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public PgType getPgType() { return pgType; }
	public void setPgType(PgType pgType) { this.pgType = pgType; }
	public int getLength() { return length; }
	public void setLength(int length) { this.length = length; }
	public int getModifier() { return modifier; }
	public void setModifier(int modifier) { this.modifier = modifier; }
	public int getNullAllowed() { return nullAllowed; }
	public void setNullAllowed(int nullAllowed) { this.nullAllowed = nullAllowed; }
	public NzType getType() { return type; }
	public void setType(NzType type) { this.type = type; }
	public int getSize() { return size; }
	public void setSize(int size) { this.size = size; }
	public int getTrueSize() { return trueSize; }
	public void setTrueSize(int trueSize) { this.trueSize = trueSize; }
	public int getOffset() { return offset; }
	public void setOffset(int offset) { this.offset = offset; }
	public int getPhysField() { return physField; }
	public void setPhysField(int physField) { this.physField = physField; }
	/**
	 * logField and springField have setters but no getters; they are visible only through
	 * toString.
	 */
	public void setLogField(int logField) { this.logField = logField; }
	public int getFixedSize() { return fixedSize; }
	public void setFixedSize(int fixedSize) { this.fixedSize = fixedSize; }
	public void setSpringField(int springField) { this.springField = springField; }

	/**
	 * Lists every field, including those without getters; a null pgType or type prints as "null".
	 */
	public String toString() {
		return "name=" + name + ", pgType=" + pgType + ", length=" + length + ", modifier=" + modifier
				+ ", nullAllowed=" + nullAllowed + ", type=" + type + ", size=" + size + ", trueSize=" + trueSize
				+ ", offset=" + offset + ", physField=" + physField + ", logField=" + logField
				+ ", fixedSize=" + fixedSize + ", springField=" + springField;
	}
}
