/*
 * The message is resolved in a static step before the superclass constructor runs. Text not
 * starting with "cytevio." passes through unchanged. The one-argument constructor skips the
 * lookup, so a key passed there stays a raw key.
 */
package org.cytevio.error;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * SQLException whose message is either a "cytevio.*" key, looked up in the nzjdbc_messages bundle
 * and formatted with the arguments, or plain text kept as it is.
 */
public class NzSQLException extends SQLException {

	private static final String KEY_PREFIX = "cytevio.";

	public NzSQLException(String message) {
		super(message);
	}

	public NzSQLException(String message, Object[] args) {
		super(getMessage(message, args));
	}

	public NzSQLException(String message, String sqlState, int vendorCode) {
		super(getMessage(message, null), sqlState, vendorCode);
	}

	public NzSQLException(String message, String sqlState, int vendorCode, Object[] args) {
		super(getMessage(message, args), sqlState, vendorCode);
	}

	/**
	 * A missing bundle or key falls back to the key itself. Null arguments become an empty array,
	 * and MessageFormat then leaves placeholders such as {0} in the text as written.
	 */
	private static String getMessage(String message, Object[] args) {
		if (message == null || !message.startsWith(KEY_PREFIX)) {
			return message;
		}
		try {
			String text = ResourceBundle.getBundle("nzjdbc_messages").getString(message);
			return MessageFormat.format(text, args == null ? new Object[0] : args);
		} catch (MissingResourceException e) {
			return message;
		}
	}
}
