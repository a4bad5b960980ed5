package com.daldanex.db;

import java.sql.Connection;

/**
 * Creates the tables of a new database from schema.sql.
 */
public class DBMigrationRunner {

	public static void createSchema() {
		DBHelper.getInstance().executeWithConnection(new DBTemplate() {
			public void execute(Connection connection) throws Exception {
				connection.createStatement().execute("RUNSCRIPT FROM 'classpath:/com/daldanex/db/schema.sql'");
			}
		});
	}
}
