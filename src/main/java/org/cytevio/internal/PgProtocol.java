/*
 * Represents wire protocol versions as major.minor pairs and orders them by major number first,
 * then minor. Only one version, 3.4, is defined, and it has no previous version, so getLatest and
 * the sole constant coincide.
 */
package org.cytevio.internal;

import java.sql.SQLException;

public enum PgProtocol {
	PROTOCOL_3_4(3, 4, null);
	
	private final PgProtocol previous;
	private final int majorProtocol;
	private final int minorProtocol;
	
	private PgProtocol(int majorProtocol, int minorProtocol, PgProtocol previous) {
		this.majorProtocol = majorProtocol;
		this.minorProtocol = minorProtocol;
		this.previous = previous;
	}
	
	public int getMajorVersion() {
		return majorProtocol;
	}
	
	public int getMinorVersion() {
		return minorProtocol;
	}
	
	public PgProtocol getPrevious() {
		return previous;
	}
	
	/**
	 * Minor numbers decide only when majors are equal: 3.4 vs 3.2 is true, while 3.4 vs 4.0 is
	 * false. A null argument raises an SQLException rather than returning false.
	 */
	public boolean greaterThan(PgProtocol protocol) 
			throws SQLException {
		if(protocol == null) {
			throw new SQLException("Protocol can not be 'NULL'", "HY000");
		}
		if(majorProtocol > protocol.majorProtocol) {
			return true;
		} else if(majorProtocol == protocol.majorProtocol) {
			if(minorProtocol > protocol.minorProtocol) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares by version numbers, not by identity, and returns false for null or any
	 * non-PgProtocol object.
	 */
	public boolean equalTo(Object obj) {
		if(!(obj instanceof PgProtocol)) {
			return false;
		}
		PgProtocol protocol = (PgProtocol)obj;
		return protocol.getMajorVersion() == this.getMajorVersion()
				&& protocol.getMinorVersion() == this.getMinorVersion();
	}
	
	public boolean lessThan(PgProtocol protocol) 
			throws SQLException {
		if(protocol == null) {
			throw new SQLException("Protocol can not be 'NULL'", "HY000");
		}
		if(majorProtocol < protocol.majorProtocol) {
			return true;
		} else if(majorProtocol == protocol.majorProtocol) {
			if(minorProtocol < protocol.minorProtocol) {
				return true;
			}
		}
		return false;
	}
	
	public boolean greaterThanEqualTo(PgProtocol protocol) 
			throws SQLException{
		// The equality half uses enum identity via equals, not equalTo; a null argument throws in
		// greaterThan before equals is reached.
		return this.greaterThan(protocol) || this.equals(protocol);
	}
	
	public boolean lessThanEqualTo(PgProtocol protocol) 
			throws SQLException {
		return this.lessThan(protocol) || this.equals(protocol);
	}
	
	public static PgProtocol getLatest() {
		return PROTOCOL_3_4;
	}
	
	@Override
	public String toString() {
		return majorProtocol + "." + minorProtocol;
	}
}
