/*
 * Holds the loaded process properties and the connection configurations by name. String and
 * integer lookups pass each found value through resolveEnvVars before returning it. properties
 * stays null until setProperties is called, which ProcessConfigurationManager.load does.
 */
package es.velvanex.procesos.java.config;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ProcessConfiguration {
	private Properties properties;
	private Map<String, ConnectionConfig> connections = new HashMap<String, ConnectionConfig>();
	EnvironmentVariableEvaluator evaluator = new EnvironmentVariableEvaluator();

	protected Properties getProperties() {
		return properties;
	}
	protected void setProperties(Properties properties) {
		this.properties = properties;
	}
	public Map<String, ConnectionConfig> getConnections() {
		return connections;
	}
	/**
	 * Returns null for a name with no configuration.
	 */
	public ConnectionConfig getConnectionConfig(String name){
		return connections.get(name);
	}
	protected void setConnections(Map<String, ConnectionConfig> connections) {
		this.connections = connections;
	}


	public String getString(String key) {
		String res = properties.getProperty(key);
		if (res != null){
			res = evaluator.resolveEnvVars(res);
		}

		return res;
	}
	/**
	 * Returns null when the key is absent; a value that does not parse after resolution throws
	 * RuntimeException naming the key.
	 */
	public Integer getInteger(String key){
		String value =  properties.getProperty(key);
		if (value != null){
			value = evaluator.resolveEnvVars(value);
			try{
				return  Integer.parseInt(value);
			}catch (Exception e) {
				throw new RuntimeException("la propiedad "+key+"debe ser un número entero", e);
			}
		}
		return null;
	}


	@Override
	public String toString() {
		return "ProcessConfiguration [properties=" + properties + ", connections=" + connections + "]";
	}


}
