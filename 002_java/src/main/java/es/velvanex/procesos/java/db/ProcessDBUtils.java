package es.velvanex.procesos.java.db;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

/**
 * Static helper methods for accessing connections and running queries.
 */
public class ProcessDBUtils {
	
	/** Name of the principal connection. */
	public static final String PRINCIPAL_CONNECTION_KEY = "principal";	
	
	/**
	 * Execute a query that returns only an integer
	 *
	 * @param connName the connection name
	 * @param query the query
	 * @param params for queries that have parameters, put ? and send the params
	 * @return the integer result
	 */
	public static Integer queryForInt(String connName, String query, Object... params) {
		if (isQueryOverPrincipal(connName))
			return queryForInt(PRINCIPAL_CONNECTION_KEY, connName, withFirst(query, params));
		PreparedStatement ps = null;
		ResultSet rs = null;
		// The connection comes from ProcessDBConnectionManager by name and is not closed here.
		// Only the statement and the result set are released, in finally, so later calls on the
		// same name can reuse the connection and commit or roll back through this class.
		Connection con = ProcessDBConnectionManager.getConnection(connName);
		try {
			ps = con.prepareStatement(query);
			for (int i = 0; i < params.length; i++)
				ps.setObject(i+1, params[i]);
			rs = ps.executeQuery();
			// The result of next() is not checked. Only the first row is read, and any further
			// rows are ignored.
			rs.next();
			// getInt returns 0 for SQL NULL, so a NULL result comes back as 0 and never as null,
			// even though the return type is Integer.
			Integer result = rs.getInt(1);
			// This early close is harmless. closeAll skips a result set that is already closed, so
			// it is not closed twice.
			rs.close();
			return result;
		} catch (SQLException e) {
			throw new RuntimeException("Error al ejecutar una query que devuelve un entero", e);
		} finally {
			closeAll(ps, rs);
		}
	}
	
	/**
	 * Execute a query that returns only an integer over the 
	 * principal connection.
	 *
	 * @param query the query
	 * @param params for queries that have parameters, put ? and send the params
	 * @return the integer result
	 */
	public static Integer queryForInt(String query, Object... params) {
		// A call whose first parameter is a String binds to the connName overload instead, which
		// sends it back here through isQueryOverPrincipal.
		return queryForInt(PRINCIPAL_CONNECTION_KEY, query, params);
	}

	/**
	 * A call with a query and a String first parameter binds to the connName overloads, because
	 * (String, String, Object...) is more specific than (String, Object...). The connName they
	 * get is then no configured connection but the query, meant for the principal connection.
	 */
	private static boolean isQueryOverPrincipal(String connName) {
		return !ProcessDBConnectionManager.isConfigured(connName)
				&& ProcessDBConnectionManager.isConfigured(PRINCIPAL_CONNECTION_KEY);
	}

	/**
	 * The parameters of such a call: the value taken as its query, then the rest.
	 */
	private static Object[] withFirst(Object first, Object[] params) {
		Object[] all = new Object[params.length + 1];
		all[0] = first;
		System.arraycopy(params, 0, all, 1, params.length);
		return all;
	}

	/**
	 * Execute a query that returns only an integer and print the
	 * elapsed milliseconds of each step to standard output.
	 *
	 * @param connName the connection name
	 * @param query the query
	 * @param params for queries that have parameters, put ? and send the params
	 * @return the integer result
	 */
	private static Integer queryForIntLogged(String connName, String query, Object... params) {
		long tinit = System.nanoTime();	
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection con = ProcessDBConnectionManager.getConnection(connName);
		long tgetCon = System.nanoTime();
		try {
			ps = con.prepareStatement(query);
			long tprepStm = System.nanoTime();
			for (int i = 0; i < params.length; i++)
				ps.setObject(i+1, params[i]);
			rs = ps.executeQuery();
			long tExecQuery = System.nanoTime();
			rs.next();
			Integer result = rs.getInt(1);
			long getResult = System.nanoTime();
			rs.close();
			System.out.println(query);
			// Nanosecond differences are divided by 1,000,000 and truncated to whole milliseconds,
			// so 2,700,000 ns prints as 2. The lines print only when the query succeeds; on an
			// SQLException nothing is printed.
			System.out.println("get connection:" + (tgetCon - tinit ) / 1000000);
			System.out.println("prpare statement: " + (tprepStm - tgetCon ) / 1000000);
			System.out.println("execute query: " + (tExecQuery - tprepStm ) / 1000000);
			System.out.println("process result: " + (getResult - tExecQuery ) / 1000000);
			System.out.println("total: " + (getResult - tinit ) / 1000000);
			return result;
		} catch (SQLException e) {
			throw new RuntimeException("Error al ejecutar una query que devuelve un entero", e);
		} finally {
			closeAll(ps, rs);
		}
	}
	
	/**
	 * Execute a query that returns only a string.
	 *
	 * @param connName the connection name
	 * @param query the query
	 * @param params for queries that have parameters, put ? and send the params
	 * @return the string result
	 */
	public static String queryForStirng(String connName, String query, Object... params) {
		if (isQueryOverPrincipal(connName))
			return queryForStirng(PRINCIPAL_CONNECTION_KEY, connName, withFirst(query, params));
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection con = ProcessDBConnectionManager.getConnection(connName);
		try {
			ps = con.prepareStatement(query);
			for (int i = 0; i < params.length; i++)
				ps.setObject(i+1, params[i]);
			rs = ps.executeQuery();
			rs.next();
			// Unlike queryForInt, getString returns null for SQL NULL.
			String result = rs.getString(1);
			rs.close();
			return result;
		} catch (SQLException e) {
			throw new RuntimeException("Error al ejecutar una query que devuelve un String", e);
		} finally {
			closeAll(ps, rs);
		}
	}

	/**
	 * Execute a query that returns only a string over the principal connection.
	 *
	 * @param query the query
	 * @param params for queries that have parameters, put ? and send the params
	 * @return the query result.
	 */
	public static String queryForStirng(String query, Object... params) {
		return queryForStirng(PRINCIPAL_CONNECTION_KEY, query, params);
	}

	/**
	 * Execute a query that returns only a BigDecimal.
	 *
	 * @param connName the connection name
	 * @param query the query
	 * @param params for queries that have parameters, put ? and send the params
	 * @return the BigDecimal result
	 */
	public static BigDecimal queryForBigDecimal(String connName, String query, Object... params) {
		if (isQueryOverPrincipal(connName))
			return queryForBigDecimal(PRINCIPAL_CONNECTION_KEY, connName, withFirst(query, params));
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection con = ProcessDBConnectionManager.getConnection(connName);
		try {
			ps = con.prepareStatement(query);
			for (int i = 0; i < params.length; i++)
				ps.setObject(i+1, params[i]);
			rs = ps.executeQuery();
			rs.next();
			// getBigDecimal returns null for SQL NULL.
			BigDecimal result = rs.getBigDecimal(1);
			rs.close();
			return result;
		} catch (SQLException e) {
			throw new RuntimeException("Error al ejecutar una query que devuelve un BigDecimal", e);
		} finally {
			closeAll(ps, rs);
		}
	}

	/**
	 * Execute a query that returns only a BigDecimal over the principal connection.
	 *
	 * @param query the query
	 * @param params for queries that have parameters, put ? and send the params
	 * @return the query result.
	 */
	public static BigDecimal queryForBigDecimal(String query, Object... params) {
		return queryForBigDecimal(PRINCIPAL_CONNECTION_KEY, query, params);
	}
	
	/**
	 * Execute a query that returns only a date
	 *
	 * @param connName the connection name
	 * @param query the query
	 * @param params for queries that have parameters, put ? and send the params
	 * @return the query result
	 */
	public static Date queryForDate(String connName, String query, Object... params) {
		if (isQueryOverPrincipal(connName))
			return queryForDate(PRINCIPAL_CONNECTION_KEY, connName, withFirst(query, params));
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection con = ProcessDBConnectionManager.getConnection(connName);
		try {
			ps = con.prepareStatement(query);
			for (int i = 0; i < params.length; i++)
				ps.setObject(i+1, params[i]);
			rs = ps.executeQuery();
			rs.next();
			Date result = rs.getDate(1);
			rs.close();
			return result;
		} catch (SQLException e) {
			throw new RuntimeException("Error al ejecutar una query que devuelve un Date", e);
		} finally {
			closeAll(ps, rs);
		}
	}
		
	/**
	 * Execute a query that returns only a date over the principal connection.
	 *
	 * @param query the query
	 * @param params for queries that have parameters, put ? and send the params
	 * 
	 * @return the query result.
	 */
	public static Date queryForDate(String query, Object... params) {
		return queryForDate(PRINCIPAL_CONNECTION_KEY, query, params);
	}
	
	/**
	 * Execute a query that returns only a timestamp.
	 *
	 * @param connName the connection name
	 * @param query the query
	 * @param params for queries that have parameters, put ? and send the params
	 * @return the query result
	 */
	public static Timestamp queryForTimestamp(String connName, String query, Object... params) {
		if (isQueryOverPrincipal(connName))
			return queryForTimestamp(PRINCIPAL_CONNECTION_KEY, connName, withFirst(query, params));
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection con = ProcessDBConnectionManager.getConnection(connName);
		try {
			ps = con.prepareStatement(query);
			for (int i = 0; i < params.length; i++)
				ps.setObject(i+1, params[i]);
			rs = ps.executeQuery();
			rs.next();
			Timestamp result = rs.getTimestamp(1);
			rs.close();
			return result;
		} catch (SQLException e) {
			throw new RuntimeException("Error al ejecutar una query que devuelve un Timestamp", e);
		} finally {
			closeAll(ps, rs);
		}
	}
	
	/**
	 * Execute a query that returns only a timestamp over the principal connection.
	 *
	 * @param query the query
	 * @param params for queries that have parameters, put ? and send the params
	 * @return the query result
	 */
	public static Timestamp queryForTimestamp(String query, Object... params) {
		return queryForTimestamp(PRINCIPAL_CONNECTION_KEY, query, params);
	}
	
	/**
	 * Execute a query that returns a single Boolean .
	 *
	 * @param connName the conn name
	 * @param query the query
	 * @param params for queries that have parameters, put ? and send the params
	 * @return the result
	 */
	public static Boolean queryForBoolean(String connName, String query, Object... params) {
		if (isQueryOverPrincipal(connName))
			return queryForBoolean(PRINCIPAL_CONNECTION_KEY, connName, withFirst(query, params));
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection con = ProcessDBConnectionManager.getConnection(connName);
		try {
			ps = con.prepareStatement(query);
			for (int i = 0; i < params.length; i++)
				ps.setObject(i+1, params[i]);
			rs = ps.executeQuery();
			rs.next();
			// getBoolean returns false for SQL NULL, so a NULL result cannot be told apart from
			// false.
			Boolean result = rs.getBoolean(1);
			rs.close();
			return result;
		} catch (SQLException e) {
			throw new RuntimeException("Error al ejecutar una query que devuelve un Boolean", e);
		} finally {
			closeAll(ps, rs);
		}
	}
	
	/**
	 * Execute a query that returns a single Boolean over the principal connection.
	 *
	 * @param query the query
	 * @param params for queries that have parameters, put ? and send the params
	 * @return the query result
	 */
	public static Boolean queryForBoolean(String query, Object... params) {
		return queryForBoolean(PRINCIPAL_CONNECTION_KEY, query, params);
	}
	
	/**
	 * Execute a query which returns one, and only one, Array
	 *
	 * @param connName the conn name
	 * @param query the query
	 * @param params for queries that have parameters, put ? and send the params
	 * @return the query result
	 */
	public static Array queryForArray(String connName, String query, Object... params) {
		if (isQueryOverPrincipal(connName))
			return queryForArray(PRINCIPAL_CONNECTION_KEY, connName, withFirst(query, params));
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection con = ProcessDBConnectionManager.getConnection(connName);
		try {
			ps = con.prepareStatement(query);
			for (int i = 0; i < params.length; i++)
				ps.setObject(i+1, params[i]);
			rs = ps.executeQuery();
			rs.next();
			Array result = rs.getArray(1);
			rs.close();
			return result;
		} catch (SQLException e) {
			throw new RuntimeException("Error al ejecutar una query que devuelve un Array", e);
		} finally {
			closeAll(ps, rs);
		}
	}
	
	/**
	 * Execute a query which returns one, and only one, Array over the principal connection
	 *
	 * @param query the query
	 * @param params for queries that have parameters, put ? and send the params
	 * @return the query result
	 */
	public static Array queryForArray(String query, Object... params) {
		return queryForArray(PRINCIPAL_CONNECTION_KEY, query, params);
	}

	/**
	 * Execute a query that returns only one Map like this:
	 * key --> column label as String
	 * value --> the column value as Object
	 * Example:
	 * Map<String, Object> rs = queryForMap("select * from table where id = ?", 1)
	 * 		where rs.get("id") is equals to 1
	 * 
	 * @param query the query
	 * @param params for queries that have parameters, put ? and send the params
	 * @return the map with the query result
	 */
	public static Map<String, Object> queryForMap(String query,
			Object... params) {
		
		return queryForMap(PRINCIPAL_CONNECTION_KEY, query, params);
	}
	
	/**
	 * Execute a query that returns only one Map like this:
	 * key --> column label as String
	 * value --> the column value as Object
	 * Example:
	 * Map<String, Object> rs = queryForMap("select * from table where id = ?", 1)
	 * 		where rs.get("id") is equals to 1
	 * 
	 * @param connName the connection name
	 * @param query the query
	 * @param params for queries that have parameters, put ? and send the params
	 * @return the map with the query result
	 */
	public static Map<String, Object> queryForMap(String connName, String query,
			Object... params) {
		if (isQueryOverPrincipal(connName))
			return queryForMap(PRINCIPAL_CONNECTION_KEY, connName, withFirst(query, params));
		Connection con = ProcessDBConnectionManager.getConnection(connName);
		PreparedStatement ps = null;
		ResultSet rs = null;
		Map<String, Object> values = new HashMap<String, Object>();
		try {
			// The cursor is forward-only and read-only, so rows are read once, in order.
			ps = con.prepareStatement(query, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			rs = ps.executeQuery();
			ResultSetMetaData metaData = rs.getMetaData();
			int colCount = metaData.getColumnCount();
			while (rs.next()) {
				for (int i = 1; i <= colCount; i++) {
					// Every row writes into the same map, so with several rows each label ends up
					// holding the last row's value. Columns that share a label, such as two
					// unaliased columns with the same name, keep only the rightmost one.
					values.put(metaData.getColumnLabel(i), rs.getObject(i));
				}
			}
			// A query with no rows returns an empty map rather than throwing.
			return values;
		} catch (SQLException e) {
			throw new RuntimeException("Error al ejecutar una query que devuelve un Map",e);
		} finally {
			closeAll(ps, rs);
		}
	}
	 
	
	/**
	 * Prepare a statement (use the same logic about parameters) for a 
	 * connection into connection pool.
	 *
	 * @param connName the conn name
	 * @param query the query
	 * @param params for queries that have parameters, put ? and send the params
	 * @return the prepared statement (close it when you finish)
	 */
	public static PreparedStatement prepareStatement(String connName, String query, Object... params)  {
		if (isQueryOverPrincipal(connName))
			return prepareStatement(PRINCIPAL_CONNECTION_KEY, connName, withFirst(query, params));
		PreparedStatement ps = null;
		try {
			Connection con = ProcessDBConnectionManager.getConnection(connName);
			ps = con.prepareStatement(query, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			// The fetch size asks the driver to pull up to 5000 rows per round trip. This suits
			// large scans over the returned statement.
			ps.setFetchSize(5000);
			for (int i = 0; i < params.length; i++)
				ps.setObject(i+1, params[i]);
			// The caller owns the returned statement and must close it, and any result set it
			// yields, for example with closeAll. The connection stays with the manager.
			return ps;
		} catch (SQLException e) {
			closeAll(ps, null);
			throw new RuntimeException("Error al ejecutar una query que devuelve un PreparedStatement", e);
		}
	}
	
	/**
	 * Prepare a statement (use the same logic about parameters) for the 
	 * main connection into connection pool.
	 *
	 * @param query the query
	 * @param params for queries that have parameters, put ? and send the params
	 * @return the prepared statement (close it when you finish)
	 */
	public static PreparedStatement prepareStatement(String query, Object... params) {
		return prepareStatement(PRINCIPAL_CONNECTION_KEY, query, params);
	}
	
	/**
	 * Prepare a statement with the sql send that receives or not the parameters.
	 *
	 * @param connName the connection name
	 * @param sql the sql to prepare
	 * @param paramterIndexStart the index of the first bound parameter
	 * @param params for queries that have parameters, put ? and send the params
	 * @return the callable statement
	 */
	public static CallableStatement prepareCall(String connName, String sql, int paramterIndexStart, Object... params) {
		CallableStatement cs = null;
		try {
			Connection con = ProcessDBConnectionManager.getConnection(connName);
			cs = con.prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			cs.setFetchSize(5000);
			// Values go to consecutive positions starting at paramterIndexStart. For example, a
			// start of 3 with two params binds positions 3 and 4 and leaves 1 and 2 unbound, for
			// instance for out parameters registered with registerOuts.
			for (int i = 0; i < params.length; i++){			
				cs.setObject(paramterIndexStart, params[i]);
				paramterIndexStart++;
			}
			return cs;
		} catch (SQLException e) {
			closeAll(cs, null);
			throw new RuntimeException("Error al preparar una sql que devuelve un CallableStatement", e);
		}
	}
	
	/**
	 * Prepare a statement that not requires register out parameters.
	 *
	 * @param connName the connection name
	 * @param sql the sql to prepare
	 * @param params for queries that have parameters, put ? and send the params
	 * @return the callable statement
	 */
	public static CallableStatement prepareCall(String connName, String sql, Object... params) {
		if (isQueryOverPrincipal(connName))
			return prepareCall(PRINCIPAL_CONNECTION_KEY, connName, 1, withFirst(sql, params));
		// Binding starts at position 1, so every ? before the params must be filled by them.
		return prepareCall(connName, sql, 1, params);
	}
	
	/**
	 * Prepare a statement that not requires register out parameters,
	 * over the main connection.
	 *
	 * @param sql the sql to prepare
	 * @param params for queries that have parameters, put ? and send the params
	 * @return the callable statement
	 */
	public static CallableStatement prepareCall(String sql, Object... params){
		return prepareCall(PRINCIPAL_CONNECTION_KEY, sql, 1, params);
	}
	
	/**
	 * Prepare a statement with the sql send that receives the parameters.
	 * 
	 * @param sql the sql to prepare
	 * @param paramterIndexStart the paramter index start
	 * @param params for queries that have parameters, put ? and send the params
	 * @return the callable statement
	 */
	public static CallableStatement prepareCallI(String sql, int paramterIndexStart, Object... params) {
		return prepareCall(PRINCIPAL_CONNECTION_KEY, sql, paramterIndexStart, params);
	}	
	
	/**
	 * Update o insert query with setObject enabled to set the database types
	 * @param connName the connection name
	 * @param updateSQL the sql to execute
	 * @param params the parameter values
	 * @param sqlTypes the database type of each parameter
	 * @return the update count
	 */
	public static int executeUpdate(String connName, String updateSQL, Object[] params, SQLType[] sqlTypes) {
		PreparedStatement ps = null;
		Connection con = ProcessDBConnectionManager.getConnection(connName);
		try {
			ps = con.prepareStatement(updateSQL);
			for (int i = 0; i < params.length; i++)
				ps.setObject(i+1, params[i], sqlTypes[i]);
			return ps.executeUpdate(); 
		} catch (SQLException e) {
			throw new RuntimeException("Error al ejecutar una query que devuelve un entero", e);
		} finally {
			// An update opens no result set, so only the statement is closed.
			closeAll(ps, null);
		}
	}
	
	/**
	 * Execute a update or delete query
	 *
	 * @param connName the conn name
	 * @param updateSQL the query
	 * @param params for queries that have parameters, put ? and send the params
	 * @return the update count.
	 */
	public static int executeUpdate(String connName, String updateSQL, Object... params) {
		if (isQueryOverPrincipal(connName))
			return executeUpdate(PRINCIPAL_CONNECTION_KEY, connName, withFirst(updateSQL, params));
		PreparedStatement ps = null;
		Connection con = ProcessDBConnectionManager.getConnection(connName);
		try {
			ps = con.prepareStatement(updateSQL);
			for (int i = 0; i < params.length; i++)
				ps.setObject(i+1, params[i]);
			return ps.executeUpdate(); 
		} catch (SQLException e) {
			throw new RuntimeException("Error al ejecutar la sql de actualizaci\ufffd"
					+ "n: " + updateSQL + "\n" +
					" params" + params.toString(), e);
		} finally {
			closeAll(ps, null);
		}
	}
	
	/**
	 * Execute a update or delete query
	 *
	 * @param updateQuery the query
	 * @param params for queries that have parameters, put ? and send the params
	 * @return the update count.
	 */
	public static int executeUpdate(String updateQuery, Object... params) {
		
		return executeUpdate(PRINCIPAL_CONNECTION_KEY, updateQuery, params);
	}
	
	/**
	 * Commit (or confirm the transaction) into the current connection
	 */
	public static void commit(){
		ProcessDBConnectionManager.commit();
	}
	
	/**
	 * Commit (or confirm the transaction) into the connectionName connection
	 *
	 * @param connectionName the connection name
	 */
	public static void commit(String connectionName){
		ProcessDBConnectionManager.commit(connectionName);
	}
	
	/**
	 * Commit (or confirm the transaction) into all opened connections
	 */
	public static void commitAll(){
		ProcessDBConnectionManager.commitAll(); 
	}
	
	/**
	 * Unconfirm (rollback) current connection
	 */
	public static void rollback(){
		ProcessDBConnectionManager.rollback();
	}
	
	/**
	 * Unconfirm (rollback) the connectionName connection
	 *
	 * @param connectionName the connection name
	 */
	public static void rollback(String connectionName){
		ProcessDBConnectionManager.rollback(connectionName);
	}
	
	/**
	 * Unconfirm (rollback) all opened connections
	 */
	public static void rollbackAll(){
		ProcessDBConnectionManager.rollbackAll();
	}
	
	/**
	 * Close the given result set and statement if they are open
	 *
	 * @param stat The statement 
	 * @param rs the result set
	 */
	public static void closeAll(Statement stat, ResultSet rs){
		try{
			// The result set is closed before its statement. The statement close runs in finally,
			// so it is attempted even when closing the result set fails. If both fail, the
			// statement's exception is the one thrown.
			if ((rs != null) && (!rs.isClosed())){
				rs.close();
				rs = null;
			}
		}catch(SQLException e){
			throw new RuntimeException(e);
		}finally{
			try{
				if ((stat != null) && (!stat.isClosed())){
					stat.close();
					stat = null;
				}
				
			}catch(SQLException e){
				throw new RuntimeException(e);
			}
		}
	}
	
	/**
	 * Bind vars.
	 * 
	 * @param ps
	 * @param params
	 * @throws SQLException
	 */
	public static void bindVars(PreparedStatement ps, Object... params) throws SQLException{
		// JDBC positions are 1-based, so params[0] binds to the first ?.
		for (int i = 0; i < params.length; i++)
			ps.setObject(i+1, params[i]);
	}
	
	/**
	 * Register outs.
	 *
	 * @param cs the callable statement
	 * @param parameterIndexStart the parameter index start
	 * @param params for queries that have parameters, put ? and send the params (Types.TYPE)
	 * @throws SQLException the sQL exception
	 */
	public static void registerOuts(CallableStatement cs, int parameterIndexStart, int... params) throws SQLException{
		// Out parameters take consecutive positions starting at parameterIndexStart, with
		// java.sql.Types codes taken in params order. For example, a start of 2 with two codes
		// registers positions 2 and 3.
		int index = parameterIndexStart;
		for (int i = 0; i < params.length; i++){			
			cs.registerOutParameter(index, params[i]);
			index++;
		}
	}
	
	/**
	 * @return the current timestamp
	 */
	public static Timestamp sysTimestamp(){
		// The value comes from the JVM clock, not from the database server's clock.
		return new Timestamp(new java.util.Date().getTime());
	}
	
	/**
	 * @return the current date
	 */
	public static Date sysDate(){
		// A java.sql.Date built from milliseconds keeps the time of day and is not truncated to
		// midnight.
		return new Date(new java.util.Date().getTime());
	}
	
	/**
	 * @return the current time
	 */
	public static Time sysTime(){
		return new Time(new java.util.Date().getTime());
	}
}
