/*
 * Converts between strings and bytes using the Java charset name held by each constant, reporting
 * any conversion failure as an NzSQLException with state HY000 and code 1100.
 */
package org.cytevio.core;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import org.cytevio.error.NzSQLException;

public enum Encoding{
	UNICODE("UTF8"),
	LATIN9("ISO8859_15_FDIS");
	
	private String encoding;
	
	Encoding(String encoding){
		this.encoding = encoding;
	}
	
	public byte[] encode(String string) throws SQLException{
		try{
			return string.getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			throw new NzSQLException(e.getMessage(),"HY000",1100);
		}	
	}
	
	public String decode(byte[] bytes, int offset, int length) throws SQLException{
        try {
			return new String(bytes,offset, length, encoding);
		} catch (Exception e) {
			throw new NzSQLException(e.getMessage(),"HY000",1100);
		} 
	}
	
	public String decode(byte[] bytes) throws SQLException{
		// A null array throws NullPointerException here, before any wrapping.
		return decode(bytes, 0, bytes.length);		
	}
}
