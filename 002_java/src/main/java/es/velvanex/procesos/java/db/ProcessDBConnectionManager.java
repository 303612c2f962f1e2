/*
 * Builds one Tomcat JDBC pool per configured connection in setup and hands out connections by
 * name. Each borrowed connection is cached either in a map private to the calling thread or in one
 * map shared by all threads, as connectionPerThread decides. Commit, rollback and close only see
 * connections in the map the current thread uses, so in per-thread mode they must follow
 * getConnection on the same thread. setup must run before getConnection or isConfigured, since
 * both read connectionsConfig, which only setup assigns.
 */
package es.velvanex.procesos.java.db;

import es.velvanex.procesos.java.config.ConnectionConfig;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.apache.tomcat.jdbc.pool.DataSource;
import org.apache.tomcat.jdbc.pool.PoolConfiguration;
import org.apache.tomcat.jdbc.pool.PoolProperties;

public class ProcessDBConnectionManager {
	private static final String REMOVE_ABANDONED_CONFIG_PROPERTY = "removeAbandoned";
	private static final String LOG_ABANDONED_CONFIG_PROPERTY = "logAbandoned";
	private static final String MIN_IDLE_CONFIG_PROPERTY = "minIdle";
	private static final String MIN_EVICTABLE_IDLE_TIME_MILLIS_CONFIG_PROPERTY = "minEvictableIdleTimeMillis";
	private static final String REMOVE_ABANDONED_TIMEOUT_CONFIG_PROPERTY = "removeAbandonedTimeout";
	private static final String MAX_WAIT_CONFIG_PROPERTY = "maxWait";
	private static final String INITIAL_SIZE_CONFIG_PROPERTY = "initialSize";
	private static final String MAX_ACTIVE_CONFIG_PROPERTY = "maxActive";
	private static final String MAX_IDLE_CONFIG_PROPERTY = "maxIdle";
	private static final String TIME_BETWEEN_EVICTION_RUNS_MILLIS_CONFIG_PROPERTY = "timeBetweenEvictionRunsMillis";
	private static final String VALIDATION_INTERVAL_CONFIG_PROPERTY = "validationInterval";
	private static final String TEST_ON_RETURN_CONFIG_PROPERTY = "testOnReturn";
	private static final String VALIDATION_QUERY_CONFIG_PROPERTY = "validationQuery";
	private static final String TEST_ON_BORROW_CONFIG_PROPERTY = "testOnBorrow";
	private static final String TEST_WHILE_IDLE_CONFIG_PROPERTY = "testWhileIdle";
	private static final String JMX_ENABLED_CONFIG_PROPERTY = "jmxEnabled";
	/**
	 * Per-thread connection cache keyed by connection name, created lazily by getConns.
	 */
	public static ThreadLocal<Map<String, Connection>> HOST = new ThreadLocal<Map<String, Connection>>();
	private static Logger logger = Logger.getLogger(ProcessDBConnectionManager.class);
	/**
	 * Shared cache used when connectionPerThread is false; a ConcurrentHashMap, as all threads
	 * read and write it.
	 */
	private static Map<String, Connection> CONNS = new ConcurrentHashMap<String, Connection>();
	private static Map<String, ConnectionConfig> connectionsConfig;
	private static Map<String, DataSource> dataSources = new HashMap<String, DataSource>();
	/**
	 * Defaults to per-thread caching; setup and setConnectionPerThread change it for all threads
	 * at once.
	 */
	private static boolean connectionPerThread = true;

	public static boolean isConnectionPerThread() {
		return connectionPerThread;
	}

	public static void setConnectionPerThread(boolean connectionPerThread) {
		ProcessDBConnectionManager.connectionPerThread = connectionPerThread;
	}

	/**
	 * For each named config, builds pool settings from its properties and also hands all those
	 * properties to the driver. A null map sets connectionsConfig to null and creates no pools. A
	 * non-numeric integer property throws NumberFormatException and stops setup partway, with
	 * earlier pools already stored.
	 */
	public static void setup(Map<String, ConnectionConfig> connsConfig, boolean conPerThread) {
		connectionsConfig = connsConfig;
		connectionPerThread = conPerThread;
		if (connsConfig != null)
			for (Map.Entry<String, ConnectionConfig> entry : connsConfig.entrySet()) {
				DataSource datasource = new DataSource();
				ConnectionConfig connConf = entry.getValue();
				datasource.setPoolProperties(configureDataSource(connConf));
				datasource.setDbProperties(entry.getValue().getProperties());
				dataSources.put(entry.getKey(), datasource);
			}
	}

	private static PoolConfiguration configureDataSource(ConnectionConfig connConf) {

		PoolProperties poolProperties = new PoolProperties();
		poolProperties.setUrl(connConf.getUrlConnection());
		poolProperties.setDriverClassName(connConf.getDriver());
		// Absent keys take defaults: no JMX or validation tests, query SELECT 1 validated at most
		// every 30000 ms, up to 4 active connections, none at start, 1 kept idle, and a 10000 ms
		// wait for a free one.
		poolProperties.setJmxEnabled(connConf.getPropertyAsBoolean(JMX_ENABLED_CONFIG_PROPERTY, false));
		poolProperties.setTestWhileIdle(connConf.getPropertyAsBoolean(TEST_WHILE_IDLE_CONFIG_PROPERTY, false));
		poolProperties.setTestOnBorrow(connConf.getPropertyAsBoolean(TEST_ON_BORROW_CONFIG_PROPERTY, false));
		poolProperties.setValidationQuery(connConf.getProperty(VALIDATION_QUERY_CONFIG_PROPERTY, "SELECT 1"));
		poolProperties.setValidationInterval(connConf.getPropertyAsInteger(VALIDATION_INTERVAL_CONFIG_PROPERTY, 30000));
		poolProperties.setTestOnReturn(connConf.getPropertyAsBoolean(TEST_ON_RETURN_CONFIG_PROPERTY, false));
		poolProperties.setTimeBetweenEvictionRunsMillis(
				connConf.getPropertyAsInteger(TIME_BETWEEN_EVICTION_RUNS_MILLIS_CONFIG_PROPERTY, 30000));
		poolProperties.setMaxActive(connConf.getPropertyAsInteger(MAX_ACTIVE_CONFIG_PROPERTY, 4));
		poolProperties.setInitialSize(connConf.getPropertyAsInteger(INITIAL_SIZE_CONFIG_PROPERTY, 0));
		poolProperties.setMaxWait(connConf.getPropertyAsInteger(MAX_WAIT_CONFIG_PROPERTY, 10000));
		poolProperties.setMinEvictableIdleTimeMillis(
				connConf.getPropertyAsInteger(MIN_EVICTABLE_IDLE_TIME_MILLIS_CONFIG_PROPERTY, 30000));
		poolProperties.setMinIdle(connConf.getPropertyAsInteger(MIN_IDLE_CONFIG_PROPERTY, 1));
		poolProperties.setRemoveAbandonedTimeout(
				connConf.getPropertyAsInteger(REMOVE_ABANDONED_TIMEOUT_CONFIG_PROPERTY, 60));
		poolProperties.setLogAbandoned(connConf.getPropertyAsBoolean(LOG_ABANDONED_CONFIG_PROPERTY, false));
		poolProperties.setRemoveAbandoned(connConf.getPropertyAsBoolean(REMOVE_ABANDONED_CONFIG_PROPERTY, false));
		// maxIdle defaults to the maxActive value: maxActive=10 with no maxIdle gives maxIdle 10,
		// and neither set gives 4.
		poolProperties.setMaxIdle(
				connConf.getPropertyAsInteger(MAX_IDLE_CONFIG_PROPERTY, connConf.getPropertyAsInteger(MAX_ACTIVE_CONFIG_PROPERTY, 4)));

		// Interceptors that track connection state, close statements left open, and restart the
		// abandoned timer on each use.
		poolProperties.setJdbcInterceptors("org.apache.tomcat.jdbc.pool.interceptor.ConnectionState;"
				+ "org.apache.tomcat.jdbc.pool.interceptor.StatementFinalizer;"
				+ "org.apache.tomcat.jdbc.pool.interceptor.ResetAbandonedTimer");

		return poolProperties;
	}

	public static void setup(Map<String, ConnectionConfig> connsConfig) {
		setup(connsConfig, true);
	}

	/**
	 * Synchronized on the class, so lookups are serialized even in per-thread mode. Any failure,
	 * including an unknown name, is logged and thrown as a RuntimeException.
	 */
	public static synchronized Connection getConnection(String name) {
		ConnectionConfig conConfig = ProcessDBConnectionManager.connectionsConfig.get(name);
		Map<String, Connection> cons = getConns();
		Connection con = cons.get(name);
		try {
			// A cached connection that is still open is reused; a closed one, such as after close,
			// is replaced by a fresh one from the pool.
			if ((con != null) && (!con.isClosed())) {
				logger.debug("Conexi\ufffdn recuperada correctamente: " + name);
				return con;
			}
			try {
				// The driver class must be on the classpath; a load failure is wrapped here and
				// wrapped again by the outer catch.
				Class.forName(conConfig.getDriver());
			}
			catch (ClassNotFoundException exception) {
				throw new RuntimeException("No se pudo cargar el driver sql", exception);
			}
			// Sets the DriverManager login timeout for the whole JVM to 5 seconds.
			DriverManager.setLoginTimeout(5);
			try {
				Properties properties = conConfig.getProperties();
				// Sets a JVM-wide system property from the connection's tns_admin key, or the text
				// null when absent, so the last connection fetched decides its value.
				System.setProperty("oracle.net.tns_admin", properties.getProperty("tns_admin", "null"));
				con = retrieveConnectionFromPool(name);

				// autoCommit defaults to false, so work on a fresh connection needs an explicit
				// commit unless the key is true.
				Boolean lAutoCommit = Boolean.valueOf(properties.getProperty("autoCommit", String.valueOf(false)));
				if (lAutoCommit) {
					con.setAutoCommit(true);
					logger.debug("Establezco el autoCommit a TRUE");
				}
				else {
					con.setAutoCommit(false);
					logger.debug("Establezco el autoCommit a FALSE");
				}
				// Caching by name in the current map is what lets commit, rollback and close find
				// this connection later.
				cons.put(name, con);
			}
			catch (Exception e) {
				logger.error(e);
				throw new RuntimeException("Error al recuperar la conexion del pool: " + name, e);
			}
			logger.info("Conexi\ufffdn recuperada del pool correctamente: " + name);
		}
		catch (Exception e) {
			logger.error("Error desconocido al recuperar la conexi\ufffdn: " + name + " " + e);
			throw new RuntimeException("Error al recuperar la conexion: " + name, e);
		}
		return cons.get(name);
	}

	/**
	 * Whether setup configured a connection under this name.
	 */
	public static boolean isConfigured(String name) {
		// Throws NullPointerException if setup has not run or was given a null map.
		return connectionsConfig.containsKey(name);
	}

	private static Connection retrieveConnectionFromPool(String name) throws SQLException {
		return dataSources.get(name).getConnection();
	}

	public static Connection getConnection() {
		return getConnection("principal");
	}

	/**
	 * Closes the connection but leaves it in the map, so the next getConnection sees it closed and
	 * borrows a new one. A name with nothing cached does nothing, and an SQLException becomes a
	 * RuntimeException without its cause.
	 */
	public static void close(String name) {
		Map<String, Connection> cons = getConns();
		if (cons != null) {
			Connection conn = cons.get(name);
			if (conn != null) {
				try {
					if (!conn.isClosed()) {
						conn.close();
						if (logger.isDebugEnabled())
							logger.debug("conexi\ufffdn " + name + " cerrada ");
					}
				}
				catch (SQLException e) {
					throw new RuntimeException("No se pudo cerra la conexi\ufffdn de la base de datos");
				}
			}
		}
	}

	/**
	 * Closes every open connection in the current map and keeps the entries; an SQLException is
	 * printed and the loop moves on to the next.
	 */
	public static void closeAll() {
		logger.debug("closing all connections");
		Map<String, Connection> cons = getConns();
		if (cons != null) {
			for (Map.Entry<String, Connection> entry : cons.entrySet()) {
				try {
					Connection conn = entry.getValue();
					if (!conn.isClosed()) {
						conn.close();
						if (logger.isDebugEnabled()) {
							logger.debug("conexi\ufffdn " + entry.getKey() + " cerrada.");
						}
						conn = null;
					}
				}
				catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A name with no cached connection in the current map throws NullPointerException rather than
	 * the RuntimeException below.
	 */
	public static void commit(String connectionName) {
		Map<String, Connection> cons = getConns();
		try {
			cons.get(connectionName).commit();
		}
		catch (SQLException e) {
			throw new RuntimeException("No se pudo realizar el commit", e);
		}
	}

	public static void commit() {
		commit("principal");
	}

	/**
	 * Commits in map iteration order and stops at the first failure, leaving earlier connections
	 * committed and later ones untouched.
	 */
	public static void commitAll() {
		Map<String, Connection> cons = getConns();
		for (Connection conn : cons.values()) {
			try {
				conn.commit();
			}
			catch (SQLException e) {
				throw new RuntimeException("No se pudo realizar el commit", e);
			}
		}
	}

	// Per-thread connection map when connectionPerThread is set, otherwise the shared one
	private static Map<String, Connection> getConns() {
		Map<String, Connection> cons;
		if (connectionPerThread) {
			// Each thread gets its own map on first use; switching connectionPerThread later makes
			// connections cached in the other map unreachable from these methods.
			cons = HOST.get();
			if (cons == null) {
				cons = new HashMap<String, Connection>();
				HOST.set(cons);
			}
		} else {
			cons = CONNS;
		}
		return cons;
	}

	public static void rollback() {
		rollback("principal");
	}

	public static void rollback(String connectionName) {
		Map<String, Connection> cons = getConns();
		try {
			cons.get(connectionName).rollback();
		}
		catch (SQLException e) {
			throw new RuntimeException("No se pudo realizar el rollback", e);
		}
	}

	/**
	 * Like commitAll, stops at the first failed rollback, and connections before it stay rolled
	 * back.
	 */
	public static void rollbackAll() {
		Map<String, Connection> cons = getConns();
		for (Connection conn : cons.values()) {
			try {
				conn.rollback();
			}
			catch (SQLException e) {
				throw new RuntimeException("No se pudo realizar el rollback", e);
			}
		}
	}
}
