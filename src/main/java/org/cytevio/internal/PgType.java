/*
 * Catalogs server types by OID together with the JDBC metadata reported for them: SQL type code,
 * size, precision, scale, case sensitivity, signedness and Java class name. getPgType resolves an
 * OID to its constant. Nullability, searchability and auto-increment are fixed field initializers,
 * so they are identical for every constant.
 */
package org.cytevio.internal;

import java.math.BigDecimal;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

public enum PgType {
	/**
	 * Arguments follow the constructor order: name, OID, SQL type, size, precision, scale,
	 * caseSensitive, signed, class name. For the character types, 0x8000 is a size of 32768 and 1
	 * << 13 is 8192.
	 */
	PG_BOOLEAN("BOOLEAN", 16, Types.BIT, 1, (short)1, (short)0, false, false,
			Boolean.class.getName()),
	PG_NAME("NAME", 19, Types.CHAR, 0x8000, (short)1, (short)0, true, false,
			String.class.getName()),
	PG_BPCHAR("CHAR", 1042, Types.CHAR, 0x8000, (short)1, (short)0, true, false, 
			String.class.getName()),
	PG_CHAR("CHAR", 18, Types.CHAR, 0x8000, (short)1, (short)0, true, false,
			String.class.getName()),
	PG_VARCHAR("VARCHAR", 1043, Types.VARCHAR, 0x8000, (short)-1, (short)0, true, false,
			String.class.getName()),
	PG_NCHAR("NCHAR", 2522, Types.CHAR, (1 << 13), (short)-1, (short)0, true, false,
			String.class.getName()),
	PG_NVARCHAR("NVCHAR", 2530, Types.CHAR, (1 << 13), (short)-1, (short)0, true, false,
			String.class.getName()),	
	PG_INT2VECTOR("INT2VECTOR", 22, Types.CHAR, 0x2000, (short)-1, (short)0, true, false,
			String.class.getName()),
	PG_TEXT("TEXT", 25, Types.CHAR, 0x2000, (short)-1, (short)0, true, false,
			String.class.getName()),
	PG_REG_PROCEDURE("REGPROCEDURE", 24, Types.ROWID, 0x2000, (short)-1, (short)0, true, false,
			String.class.getName()),	
	PG_BYTEINT("BYTEINT", 2500, Types.TINYINT, 4, (short)3, (short)0, false, true,
			Byte.class.getName()), 
	PG_SMALLINT("SMALLINT", 21, Types.SMALLINT, 6, (short)5, (short)0, false, true,
			Short.class.getName()),
	PG_INTEGER("INTEGER", 23, Types.INTEGER, 11, (short)10, (short)0, false, true,
			Integer.class.getName()),
	PG_BIGINT("BIGINT", 20, Types.BIGINT, 20, (short)19, (short)0, false, true,
			Long.class.getName()),
	PG_OID("OID", 26, Types.INTEGER, 11, (short)10, (short)0, false, true,
			Integer.class.getName()),			
	PG_REAL("REAL", 700, Types.REAL, 13, (short)6, (short)0, false, true,
			Float.class.getName()),
	/**
	 * Shares OID 700 with PG_REAL, as PG_DECIMAL shares 1700 with PG_NUMERIC; getPgType returns
	 * the first declared match, so these later constants are never returned by OID lookup.
	 */
	PG_FLOAT("FLOAT", 700, Types.FLOAT, 13, (short)6, (short)0, false, true,
			Float.class.getName()),
	PG_DOUBLE("DOUBLE", 701, Types.DOUBLE, 22, (short)14, (short)0, false, true,
			Double.class.getName()),
	PG_NUMERIC("NUMERIC", 1700, Types.NUMERIC, 38, (short)38, (short)37, false, true,
			BigDecimal.class.getName()),
	PG_DECIMAL("DECIMAL", 1700, Types.DECIMAL, 38, (short)38, (short)37, false, true,
			BigDecimal.class.getName()),
	PG_DATE("DATE", 1082, Types.DATE, 10, (short)10, (short)0, false, false,
			Date.class.getName()),
	PG_TIME("TIME", 1083, Types.TIME, 15, (short)15, (short)6, false, false,
			Time.class.getName()),
	PG_TIMESTAMP("TIMESTAMP", 1184, Types.TIMESTAMP, 26, (short)26, (short)6, false, false,
			Timestamp.class.getName()),
	/**
	 * The SQL type is given as the literal 101 rather than a java.sql.Types constant; PG_TIMETZ
	 * likewise uses 1266, the same number as its OID.
	 */
	PG_INTERVAL("INTERVAL", 1186, 101, 50, (short)50, (short)0, false, false,
			Object.class.getName()),
	PG_TIMETZ("TIMETZ", 1266, 1266, 21, (short)21, (short)6, false, false,
			Object.class.getName()),			
	PG_ABSTIME("ABSTIME", 702, Types.TIMESTAMP, 26, (short)26, (short)6, false, false,
			Timestamp.class.getName()),
	/**
	 * OID 0 matches this constant, so getPgType(0) returns PG_UNKNOWN, while any other unlisted
	 * OID returns null.
	 */
	PG_UNKNOWN("VARCHAR", 0, Types.VARCHAR, 0x8000, (short)-1, (short)0, true, false,
			String.class.getName())
	;

	private final String name;
	private final int oid;
	private final int sqlType;
	private final int size;
	private final short precision;
	private final short scale;
	/**
	 * Initialized here rather than in the constructor, so every constant reports
	 * columnNullableUnknown, searchable true and autoIncrement false.
	 */
	private final short nullable = DatabaseMetaData.columnNullableUnknown;
	private final boolean caseSensitive;
	private final boolean searchable = true;
	private final boolean signed;
	private final boolean autoIncrement = false;
	
	  private final String className;
	  
	private PgType(String name, int oid, int sqlType, int size, short precision, short scale, boolean case_sensitive,
			boolean signed, String className) {
		this.name = name;
		this.oid = oid;
		this.sqlType = sqlType;
		this.size = size;
		this.precision = precision;
		this.scale = scale;
		this.caseSensitive = case_sensitive;
		this.signed = signed;
		this.className = className;
	}

	/**
	 * Linear scan in declaration order, where the first match wins; an unlisted OID returns null,
	 * so callers must handle that case.
	 */
	public static PgType getPgType(int oid) {
		for(PgType type: values()) {
			if(type.oid == oid) {
				return type;
			}
		}
		return null;
	}

	public boolean isAutoIncrement() {
		return autoIncrement;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public String getName() {
		return name;
	}

	public short getNullable() {
		return nullable;
	}

	public int getOid() {
		return oid;
	}

	public short getPrecision() {
		return precision;
	}

	public short getScale() {
		return scale;
	}

	public boolean isSearchable() {
		return searchable;
	}

	public boolean isSigned() {
		return signed;
	}

	public int getSize() {
		return size;
	}

	public int getSqlType() {
		return sqlType;
	}

	public String getClassName() {
		return className;
	}
}
