package org.cytevio.util;

import java.sql.SQLException;

/**
 * A PSQLException is a subclass of the java.sql.SQLException.
 * 
 * @deprecated
 */
@Deprecated
public class PSQLException extends SQLException
{

	/**
	 * constructs a PSQLException object
	 */
	public PSQLException()
	{
		super();
	}


	/**
	 * Constructs a PSQLException with a reason,
	 * SQL state (per open group standard), and vendor code.
	 * 
	 * @param reason a description of the exception
	 * @param SQLState an open group SQL state value
	 * @param vendorCode a data server specific exception code
	 */
	public PSQLException(String reason, String SQLState, int vendorCode)
	{
		// Only this form keeps a vendor code for getErrorCode(); the other constructors leave it
		// at zero.
		super(reason, SQLState, vendorCode);
	}
	
	/**
	 * Constructs a PSQLException with a reason and
	 * SQL state (per open group standard).
	 * @param reason a description of the exception
	 * @param SQLState an open group SQL state value
	 */
	public PSQLException(String reason, String SQLState)
	{
		// The state is returned by getSQLState(); the reason-only and empty forms leave it null.
		super(reason,SQLState);
	}

	/**
	 * constructs a PSQLException with a reason
	 * @param reason a description of the exception
	 */
	public PSQLException(String reason)
	{
		super(reason);
	}
}
