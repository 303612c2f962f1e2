/*
 * Holds one named database connection's driver, URL and full property set, with getters that parse
 * a property or fall back to a default when it is absent.
 */
package es.velvanex.procesos.java.config;

import java.util.Properties;

public class ConnectionConfig {

	/**
	 * Starts empty; ProcessConfigurationManager adds every key of the connection here, driver and
	 * URL included.
	 */
	private Properties properties = new Properties();
	private String urlConnection;
	private String driver;

	public Properties getProperties() {
		return properties;
	}

	protected void setProperties(Properties properties) {
		this.properties = properties;
	}

	public String getUrlConnection() {
		return urlConnection;
	}

	public void setUrlConnection(String urlConnection) {
		this.urlConnection = urlConnection;
	}

	protected void setProperty(String property, String value) {
		properties.setProperty(property, value);
	}

	public String getProperty(String property){
		return properties.getProperty(property);
	}

	public String getProperty(String property, String defaultValue){
		return properties.getProperty(property, defaultValue);
	}

	/**
	 * Any present value other than true, ignoring case, gives false rather than the default.
	 */
	public boolean getPropertyAsBoolean(String property, boolean defaultValue){
		String res = properties.getProperty(property);
		if (res == null){
			return defaultValue;
		}
		return Boolean.parseBoolean(res);
	}

	/**
	 * A present but non-numeric value throws NumberFormatException instead of returning the
	 * default.
	 */
	public Integer getPropertyAsInteger(String property, int defaultValue){
		String res = properties.getProperty(property);
		if (res == null) {
			return defaultValue;
		}
		return Integer.parseInt(res);
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

}
