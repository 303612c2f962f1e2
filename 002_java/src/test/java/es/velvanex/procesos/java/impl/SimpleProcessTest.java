/*
 * Checks that SimpleProcess.run returns 0 when process completes and 1 when it throws, and that
 * the connection process used is closed afterwards in both cases; the used field carries that
 * connection out of each anonymous subclass.
 */
package es.velvanex.procesos.java.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import es.velvanex.procesos.java.db.ProcessDBConnectionManager;
import es.velvanex.procesos.java.db.ProcessDBUtils;

import java.sql.Connection;

import org.junit.Test;

public class SimpleProcessTest {
	private Connection used;

	@Test
	public void runGivesZeroOnSuccessAndOneOnErrorClosingConnections() throws Exception {
		SimpleProcess ok = new SimpleProcess() {
			@Override
			public void process(String[] args) {
				used = ProcessDBConnectionManager.getConnection();
				// args.length, two here, is bound as the query's only parameter, so the query must
				// echo that same two.
				assertEquals(Integer.valueOf(args.length), ProcessDBUtils.queryForInt("SELECT CAST(? AS INT)", args.length));
			}
		};
		assertEquals(0, ok.run(new String[] {"a", "b"}));
		assertTrue(used.isClosed());

		SimpleProcess failing = new SimpleProcess() {
			@Override
			public void process(String[] args) {
				used = ProcessDBConnectionManager.getConnection();
				throw new IllegalStateException("fallo");
			}
		};
		assertEquals(1, failing.run(new String[0]));
		assertTrue(used.isClosed());
	}
}
