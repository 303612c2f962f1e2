/*
 * Deploys the webapp from src/main/webapp on an embedded Jetty, posts hand-built SOAP envelopes to
 * both operations over plain HTTP, and then reads MENSAJE_RECIBIDO straight from the H2 file to
 * check what was stored. startServer has to run first: it removes the old database file and sets
 * the beneficiarioWS.db.url system property to the same URL the test later queries, both before
 * the webapp starts. call gives back the status and the body, assertAnswered checks for an empty
 * return element, and stored lists the rows in ID order.
 */
package com.solmevo.ad74a.webservices.beneficiarioWS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the web application of src/main/webapp in an embedded Jetty and calls both operations.
 */
public class BeneficiarioWebServiceTest {
	private static final String DB_URL = "jdbc:h2:" + new File("target/test-db/beneficiarioWS").getAbsolutePath() + ";AUTO_SERVER=TRUE";
	private static Server server;
	private static String endpoint;

	@BeforeClass
	public static void startServer() throws Exception {
		// Deleting the file gives each run an empty table, which the exact count of two below
		// depends on; delete just returns false when there is no file.
		new File("target/test-db/beneficiarioWS.mv.db").delete();
		System.setProperty("beneficiarioWS.db.url", DB_URL);
		// Port 0 lets Jetty choose a free port, and the real port is read back from the first
		// connector once the server has started.
		server = new Server(0);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		// With parent-first loading, classes on the test classpath take precedence over any copies
		// inside the webapp.
		webapp.setParentLoaderPriority(true);
		// If deployment fails, server.start() throws, so the tests never run against a context
		// that is unavailable.
		webapp.setThrowUnavailableOnStartupException(true);
		server.setHandler(webapp);
		server.start();
		endpoint = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/BeneficiarioWebService";
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	/** Returns the HTTP status, a space and the reply, a fault included. */
	private String call(String operation, String body) throws Exception {
		// body goes in unescaped inside the operation element, so callers pass ready-made XML such
		// as a CDATA-wrapped xmlRecibido.
		String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ben=\"http://com.solmevo.ad74a.webservice\">"
				+ "<soapenv:Body><ben:" + operation + ">" + body + "</ben:" + operation + "></soapenv:Body></soapenv:Envelope>";
		HttpURLConnection con = (HttpURLConnection) new URL(endpoint).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		con.setRequestProperty("SOAPAction", "\"\"");
		try (OutputStream out = con.getOutputStream()) {
			out.write(envelope.getBytes(StandardCharsets.UTF_8));
		}
		int code = con.getResponseCode();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		// HttpURLConnection throws from getInputStream on error statuses, so a non-200 reply, such
		// as a 500 fault, is read from the error stream instead.
		try (InputStream in = code == 200 ? con.getInputStream() : con.getErrorStream()) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				reply.write(buffer, 0, n);
			}
		}
		return code + " " + reply.toString("UTF-8");
	}

	private void assertAnswered(String operation, String respuesta) {
		// Any namespace prefix or none is accepted, and attributes are allowed on the response
		// element, but return must be empty; without (?s) the dots do not cross newlines, so the
		// reply must fit on one line.
		assertTrue(respuesta, respuesta.matches("200 .*<(\\w+:)?" + operation + "Response[^>]*><return/></(\\w+:)?" + operation + "Response>.*"));
	}

	private List<String> stored() throws Exception {
		List<String> rows = new ArrayList<String>();
		// Rows come back ordered by ID, and the index-based checks in the test rely on that order.
		try (Connection con = DriverManager.getConnection(DB_URL, "sa", "");
				ResultSet rs = con.createStatement().executeQuery(
						"SELECT TIPO_COMUNICACION, XML_RECIBIDO, FECHA_RECEPCION FROM MENSAJE_RECIBIDO ORDER BY ID")) {
			while (rs.next()) {
				// Only the presence of the reception time is checked, because its value depends on
				// the clock.
				assertTrue(rs.getTimestamp(3) != null);
				rows.add(rs.getString(1) + " " + rs.getString(2));
			}
		}
		return rows;
	}

	@Test
	public void bothOperationsStoreTheirMessageOnceAndAMessageWithoutXmlGetsAFault() throws Exception {
		String es = "<persona><dni>12345678Z</dni></persona>";
		String datos = "<persona><dni>87654321X</dni><nombre>Ana</nombre></persona>";
		assertAnswered("esBeneficiario", call("esBeneficiario", "<xmlRecibido><![CDATA[" + es + "]]></xmlRecibido>"));
		assertAnswered("datosBeneficiario", call("datosBeneficiario", "<xmlRecibido><![CDATA[" + datos + "]]></xmlRecibido>"));
		for (String operation : new String[] {"esBeneficiario", "datosBeneficiario"}) {
			// An empty body sends no xmlRecibido and must produce a 500 carrying a SOAP Fault; the
			// row count of two then confirms that neither faulting call stored anything.
			String fault = call(operation, "");
			assertTrue(fault, fault.matches("(?s)500 .*<(\\w+:)?Fault[ >].*"));
		}
		List<String> rows = stored();
		assertEquals(2, rows.size());
		assertEquals("ES_BENEFICIARIO " + es, rows.get(0));
		assertEquals("DATOS_BENEFICIARIO " + datos, rows.get(1));
	}
}
