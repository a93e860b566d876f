/*
 * Reports data-source lookup and file errors with SQLState HY000 and vendor code zero.
 */
package org.cytevio.datasource;

import java.sql.SQLException;

/**
 * Thrown when a data source cannot be added, found or stored.
 */
public class NzDatasourceException extends SQLException {

	public NzDatasourceException(String message) {
		super(message, "HY000");
	}
}
