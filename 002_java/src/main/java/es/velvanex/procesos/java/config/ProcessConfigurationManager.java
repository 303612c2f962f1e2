/*
 * Loads processConfig.properties from the classpath into one shared ProcessConfiguration. It
 * splits keys of the form connection.<name>.<property> into one ConnectionConfig per name.
 * getConfiguration hands out that same instance whether or not load has run, and its properties
 * are null until then. Each load replaces the properties and connection map of the shared
 * instance.
 */
package es.velvanex.procesos.java.config;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

public class ProcessConfigurationManager {
	private static final String CONNECTION_PREFIX = "connection";
	private static Logger logger = Logger.getLogger(ProcessConfigurationManager.class);
	public static final String DB_DRIVER = "driver";

	public static final String DB_URL_CONNECTCION = "urlConnectcion";

	public static final String DB_PASSWORD = "password";

	public static final String DB_USER = "user";
	public static final String PROCESS_CONFIG_PROPERTIES = "processConfig.properties";

	private static ProcessConfiguration config = new ProcessConfiguration();

	public static ProcessConfiguration load(){
		logger.info("Iniciando Carga de configuración del proceso");
		Properties props = new Properties();
		config.setProperties(props );
		// A missing file becomes FileNotFoundException, so it reaches the same RuntimeException as
		// a read failure.
		try (InputStream in = ProcessConfigurationManager.class.getClassLoader().getResourceAsStream(PROCESS_CONFIG_PROPERTIES)) {
			if (in == null)
				throw new FileNotFoundException(PROCESS_CONFIG_PROPERTIES);
			props.load(in);
		} catch (IOException e) {
			throw new RuntimeException("No se pudo cargar el fichero de configuración. Debe estar en el classPath de la aplicación ",e);
		}
		config.setConnections(getDBConnectionsConfiguration(props));

		logger.info("Finalizada la carga de configuración del proceso.");
		logger.debug(config);
		return config;
	}

	// Keys have the form connection.<name>.<property>
	private static Map<String, ConnectionConfig> getDBConnectionsConfiguration(Properties props){
		EnvironmentVariableEvaluator evaluator = new EnvironmentVariableEvaluator();

		Map<String, ConnectionConfig> connsConfig	= new HashMap<String, ConnectionConfig>();
		Set<Object> propertyKeys = props.keySet();
		String connectionProperty = "";
		String value = "";
		for (Object propertyKey : propertyKeys) {
			String key = (String )propertyKey;
			// startsWith also accepts longer prefixes: connectionX.db.user gives name db and
			// property user.
			if (key.startsWith(CONNECTION_PREFIX) && key.indexOf('.') < key.lastIndexOf('.')){
				// The name is everything between the first and last dot, so it may contain dots:
				// "connection.principal.driver" gives name "principal" and property "driver". A
				// key with fewer than two dots is no connection key.
				int lastDotPos = key.lastIndexOf('.');
				int firstDotPos = key.indexOf(".");
				String nombreConexion = key.substring(firstDotPos+1 , lastDotPos);
			    connectionProperty = key.substring(lastDotPos+1);
				ConnectionConfig conConfig = connsConfig.get(nombreConexion);
				if (conConfig == null){
					conConfig = new ConnectionConfig();
					connsConfig.put(nombreConexion, conConfig);
				}
				value = props.getProperty(key);
				// Values are resolved before being stored, so ConnectionConfig only ever holds the
				// resolved text.
				value  = evaluator.resolveEnvVars(value);
				// Only driver and urlConnectcion get their own fields; user, password and every
				// other key live only in the properties below.
				switch (connectionProperty) {
				case DB_DRIVER:
					conConfig.setDriver(value);
					break;
				case DB_URL_CONNECTCION:
					conConfig.setUrlConnection(value);
					break;

				default:
					break;
				}
				// Every property, driver and URL included, is kept here too;
				// ProcessDBConnectionManager later hands these properties to the pool as driver
				// properties.
				conConfig.setProperty(connectionProperty, value);

			}
		}

		return connsConfig;
	}

	public static ProcessConfiguration getConfiguration() {
		return config;
	}

}
