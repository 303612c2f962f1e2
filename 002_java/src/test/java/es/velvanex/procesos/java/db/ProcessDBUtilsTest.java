/*
 * Exercises ProcessDBUtils against the two configured connections, principal and secundaria, each
 * with its own datos table. setUp recreates and commits that table on both connections, and
 * tearDown rolls back and closes every connection, so each test starts from empty tables. Calls
 * that name no connection are expected to use principal, and the counts on the unnamed overloads
 * check this. The tests cover typed single-value queries, parameter binding including typed and
 * array values, per-connection and global commit and rollback, and prepared and callable
 * statements.
 */
package es.velvanex.procesos.java.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import es.velvanex.procesos.java.config.ProcessConfigurationManager;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.JDBCType;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLType;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ProcessDBUtilsTest {

	@Before
	public void setUp() {
		// Connections are set up again before every test because tearDown closes all of them.
		ProcessDBConnectionManager.setup(ProcessConfigurationManager.load().getConnections());
		for (String conn : new String[] {"principal", "secundaria"}) {
			ProcessDBUtils.executeUpdate(conn, "DROP TABLE IF EXISTS datos");
			ProcessDBUtils.executeUpdate(conn, "CREATE TABLE datos (id INT PRIMARY KEY, texto VARCHAR(20), importe DECIMAL(10,2),"
					+ " fecha DATE, momento TIMESTAMP, activo BOOLEAN, lista INTEGER ARRAY)");
		}
		// Both connections are committed so that every test begins from a committed, empty table.
		ProcessDBUtils.commitAll();
	}

	@After
	public void tearDown() {
		ProcessDBUtils.rollbackAll();
		ProcessDBConnectionManager.closeAll();
	}

	private void checkTypedQueries(String conn) throws Exception {
		Date fecha = Date.valueOf("2026-12-17");
		Timestamp momento = Timestamp.valueOf("2026-12-17 10:30:00");
		// Values bind in placeholder order; the text column receives the connection name, which
		// tells the two databases apart in the reads below.
		ProcessDBUtils.executeUpdate(conn, "INSERT INTO datos VALUES (?, ?, ?, ?, ?, ?, ?)",
				1, conn, new BigDecimal("12.50"), fecha, momento, true, new Integer[] {1, 2, 3});
		String where = " FROM datos WHERE id = ?";
		assertEquals(Integer.valueOf(1), ProcessDBUtils.queryForInt(conn, "SELECT COUNT(*)" + where, 1));
		assertEquals(conn, ProcessDBUtils.queryForStirng(conn, "SELECT texto" + where, 1));
		assertEquals(new BigDecimal("12.50"), ProcessDBUtils.queryForBigDecimal(conn, "SELECT importe" + where, 1));
		assertEquals(fecha, ProcessDBUtils.queryForDate(conn, "SELECT fecha" + where, 1));
		assertEquals(momento, ProcessDBUtils.queryForTimestamp(conn, "SELECT momento" + where, 1));
		assertEquals(Boolean.TRUE, ProcessDBUtils.queryForBoolean(conn, "SELECT activo" + where, 1));
		// The ARRAY column comes back as a java.sql.Array, and the contents of its getArray are
		// compared element by element.
		assertArrayEquals(new Object[] {1, 2, 3}, (Object[]) ProcessDBUtils.queryForArray(conn, "SELECT lista" + where, 1).getArray());
		Map<String, Object> row = ProcessDBUtils.queryForMap(conn, "SELECT id, texto" + where, 1);
		// Keys are expected in upper case, which is how H2 reports unquoted column names.
		assertEquals(1, row.get("ID"));
		assertEquals(conn, row.get("TEXTO"));
	}

	@Test
	public void typedQueriesOnPrincipalConnection() throws Exception {
		checkTypedQueries("principal");
		// The unnamed overloads are expected to reach principal, so after the insert above they
		// count one row, and the text filter finds it.
		assertEquals(Integer.valueOf(1), ProcessDBUtils.queryForInt("SELECT COUNT(*) FROM datos"));
		assertEquals("principal", ProcessDBUtils.queryForMap("SELECT texto FROM datos").get("TEXTO"));
		assertEquals(Integer.valueOf(1), ProcessDBUtils.queryForInt("SELECT COUNT(*) FROM datos WHERE texto = ?", "principal"));
	}

	@Test(expected = RuntimeException.class)
	public void anUnknownConnectionNameFails() {
		ProcessDBConnectionManager.getConnection("desconocida");
	}

	@Test
	public void typedQueriesOnNamedConnection() throws Exception {
		checkTypedQueries("secundaria");
		// After inserting on secundaria, the unnamed count on principal is zero, which shows that
		// the two connections reach separate tables.
		assertEquals(Integer.valueOf(0), ProcessDBUtils.queryForInt("SELECT COUNT(*) FROM datos"));
	}

	@Test
	public void committedRowsStayAndRolledBackOnesAreGone() {
		String insert = "INSERT INTO datos (id, texto) VALUES (?, ?)";
		// The SQLType array gives each parameter its JDBC type explicitly, and the return value is
		// the update count.
		assertEquals(1, ProcessDBUtils.executeUpdate("principal", insert,
				new Object[] {1, "uno"}, new SQLType[] {JDBCType.INTEGER, JDBCType.VARCHAR}));
		ProcessDBUtils.commit();
		ProcessDBUtils.executeUpdate(insert, 2, "dos");
		// commit and rollback without a name act on principal; secundaria is then handled by name,
		// and each side is left with one committed row.
		ProcessDBUtils.rollback();
		ProcessDBUtils.executeUpdate("secundaria", insert, 1, "uno");
		ProcessDBUtils.commit("secundaria");
		ProcessDBUtils.executeUpdate("secundaria", insert, 2, "dos");
		ProcessDBUtils.rollback("secundaria");
		assertEquals(Integer.valueOf(1), ProcessDBUtils.queryForInt("SELECT COUNT(*) FROM datos"));
		assertEquals(Integer.valueOf(1), ProcessDBUtils.queryForInt("secundaria", "SELECT COUNT(*) FROM datos"));

		ProcessDBUtils.executeUpdate(insert, 3, "tres");
		ProcessDBUtils.executeUpdate("secundaria", insert, 3, "tres");
		// rollbackAll discards the uncommitted row 3 on both connections, so each side still
		// counts one.
		ProcessDBUtils.rollbackAll();
		assertEquals(Integer.valueOf(1), ProcessDBUtils.queryForInt("SELECT COUNT(*) FROM datos"));
		assertEquals(Integer.valueOf(1), ProcessDBUtils.queryForInt("secundaria", "SELECT COUNT(*) FROM datos"));

		ProcessDBUtils.executeUpdate(insert, 4, "cuatro");
		ProcessDBUtils.executeUpdate("secundaria", insert, 4, "cuatro");
		ProcessDBUtils.commitAll();
		// After commitAll, rollbackAll has nothing left to undo, so rows 1 and 4 remain on each
		// side, two in total.
		ProcessDBUtils.rollbackAll();
		assertEquals(Integer.valueOf(2), ProcessDBUtils.queryForInt("SELECT COUNT(*) FROM datos"));
		assertEquals(Integer.valueOf(2), ProcessDBUtils.queryForInt("secundaria", "SELECT COUNT(*) FROM datos"));
	}

	@Test
	public void statementsBindParametersAndOuts() throws Exception {
		PreparedStatement ps = ProcessDBUtils.prepareStatement("SELECT CAST(? AS INT) + CAST(? AS INT)");
		// bindVars fills the placeholders in order, here 2 and 3, so the query returns 5.
		ProcessDBUtils.bindVars(ps, 2, 3);
		ResultSet rs = ps.executeQuery();
		rs.next();
		assertEquals(5, rs.getInt(1));
		// closeAll takes the statement before the result set and closes both.
		ProcessDBUtils.closeAll(ps, rs);
		assertTrue(rs.isClosed() && ps.isClosed());

		ps = ProcessDBUtils.prepareStatement("secundaria", "SELECT CAST(? AS VARCHAR)", "hola");
		rs = ps.executeQuery();
		rs.next();
		assertEquals("hola", rs.getString(1));
		ProcessDBUtils.closeAll(ps, rs);

		// The -7 has to land on the second placeholder, the argument of ABS, because index 1 is
		// the return value registered as an output below; ABS(-7) gives the 7 that is checked.
		CallableStatement cs = ProcessDBUtils.prepareCall("principal", "{? = call ABS(?)}", 2, new Object[] {-7});
		ProcessDBUtils.registerOuts(cs, 1, Types.INTEGER);
		cs.execute();
		assertEquals(7, cs.getInt(1));
		// A null result set is passed, since a callable statement here has none to close.
		ProcessDBUtils.closeAll(cs, null);
		assertTrue(cs.isClosed());
	}
}
