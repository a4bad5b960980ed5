package com.daldanex.db;

import java.sql.Connection;

/**
 * Work that DBHelper.executeWithConnection runs on its session's connection.
 */
public interface DBTemplate {
	void execute(Connection connection) throws Exception;
}
