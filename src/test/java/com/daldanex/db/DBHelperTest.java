/*
 * Checks that a template which inserts a row and then throws loses only its own insert. An earlier
 * uncommitted write stays in place, and the failure reaches the caller as a RuntimeException.
 */
package com.daldanex.db;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.daldanex.model.Folder;
import com.daldanex.ui.Library;

import java.sql.Connection;

import org.junit.Test;

public class DBHelperTest {

	@Test
	public void aFailedTemplateUndoesItsOwnWorkAloneAndIsThrownOn() throws Exception {
		Library.start();
		DBHelper db = DBHelper.getInstance();
		// the next batched writes stay uncommitted
		db.numOfUncommitedCalls = 0;
		Folder pending = db.getOrCreateFolder("/pending");
		try {
			db.executeWithConnection(new DBTemplate() {
				public void execute(Connection connection) throws Exception {
					connection.createStatement().execute("INSERT INTO folder (local_path) VALUES ('/failed')");
					throw new Exception("failed");
				}
			});
			// Reached only if nothing was thrown; a checked exception escaping unwrapped would
			// also fail the test.
			fail("the failure is thrown on");
		} catch (RuntimeException expected) {
		}
		assertNotNull(db.getFolderByPath("/pending"));
		assertNull(db.getFolderByPath("/failed"));
		// Removes the folder the test made.
		db.deleteFolder(pending.getFolderId());
	}
}
