/*
 * Checks the loaded process configuration: two named connection entries with their driver, URL and
 * extra properties; environment-variable substitution in values; typed integer lookups; and
 * ParallelTaskManager taking its thread count and timeout from the same configuration.
 */
package es.velvanex.procesos.java.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import es.velvanex.procesos.java.ParallelTaskManager;
import es.velvanex.procesos.java.impl.ParallelTask;

import java.util.Properties;
import java.util.concurrent.CancellationException;

import org.junit.Test;

public class ProcessConfigurationTest {

	@Test
	public void connectionKeysBecomeConnectionConfigs() {
		ProcessConfiguration config = ProcessConfigurationManager.load();
		assertEquals(2, config.getConnections().size());
		ConnectionConfig principal = config.getConnectionConfig("principal");
		assertEquals("org.h2.Driver", principal.getDriver());
		assertEquals("jdbc:h2:mem:procesos;DB_CLOSE_DELAY=-1", principal.getUrlConnection());
		assertEquals("sa", principal.getProperty("user"));
		assertEquals("", principal.getProperty("password"));
		assertEquals("org.h2.Driver", principal.getProperty("driver"));
		// The URL can also be read as a plain property under the key urlConnectcion.
		assertEquals(principal.getUrlConnection(), principal.getProperty("urlConnectcion"));
		// homeDir is expected to come back equal to the HOME environment variable.
		assertEquals(System.getenv("HOME"), config.getConnectionConfig("secundaria").getProperty("homeDir"));
	}

	@Test
	public void valuesResolveEnvironmentVariables() {
		Properties props = new Properties();
		props.setProperty("texto", "home=${HOME}, ${PROCESOS_NO_DEFINIDA}");
		props.setProperty("numero", "${PROCESOS_NUMERO}");
		props.setProperty("malo", "doce");
		ProcessConfiguration config = new ProcessConfiguration();
		config.setProperties(props);

		// A defined variable is substituted, while an undefined one remains as literal ${...}
		// text.
		assertEquals("home=" + System.getenv("HOME") + ", ${PROCESOS_NO_DEFINIDA}", config.getString("texto"));
		// This expects PROCESOS_NUMERO to be set to 7 in the test environment, since the property
		// holds only the reference.
		assertEquals(Integer.valueOf(7), config.getInteger("numero"));
		assertNull(config.getInteger("falta"));
		assertNull(config.getString("falta"));
		try {
			config.getInteger("malo");
			fail();
		} catch (RuntimeException e) {
			assertEquals(NumberFormatException.class, e.getCause().getClass());
		}
	}

	@Test(timeout = 20000)
	public void taskManagerTakesThreadsAndTimeoutFromConfigurationAndCancelsLateTasks() throws Exception {
		// The test relies on load() handing back the properties that the manager reads, and a
		// timeout of 1 is far below the task's ten-second sleep, so the task is cancelled.
		ProcessConfigurationManager.load().getProperties().setProperty("parallelTaskTimeOut", "1");
		ParallelTaskManager manager = new ParallelTaskManager();
		// The no-argument constructor is expected to read two threads from the configuration.
		assertEquals(2, manager.getNumberOfThreads());
		manager.addTask(new ParallelTask() {
			@Override
			public void executeTask() throws InterruptedException {
				Thread.sleep(10000);
			}
		});
		try {
			manager.executeAndWaitForAllTaskToFinish();
			fail();
		} catch (CancellationException e) {
			// the task outlived the configured timeout and was cancelled
		}
	}
}
