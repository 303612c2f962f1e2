/*
 * Tests ParallelTaskManager from the outside. Tasks queued with addTask run under
 * executeAndWaitForAllTaskToFinish, tasks passed to submit are awaited by waitForAllTaskToFinish,
 * and an exception thrown by a task comes back as an ExecutionException. The three anonymous tasks
 * share instance state with the tests: a run counter, the connections that tasks obtained, a
 * two-party latch and the threads that ran a failing task. setUp registers the configured
 * connections before each test.
 */
package es.velvanex.procesos.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.velvanex.procesos.java.config.ProcessConfigurationManager;
import es.velvanex.procesos.java.db.ProcessDBConnectionManager;
import es.velvanex.procesos.java.impl.ParallelTask;

import java.sql.Connection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;

public class ParallelTaskManagerTest {
	private final AtomicInteger runs = new AtomicInteger();
	private final List<Connection> connections = new CopyOnWriteArrayList<Connection>();
	/**
	 * A count of two means each connection-using task counts down and then waits up to ten seconds
	 * for the other, so both hold their connection at the same time on separate threads.
	 */
	private final CountDownLatch bothRunning = new CountDownLatch(2);
	private final List<Thread> failedWorkers = new CopyOnWriteArrayList<Thread>();

	private final ParallelTask counting = new ParallelTask() {
		@Override
		public void executeTask() {
			runs.incrementAndGet();
		}
	};

	private final ParallelTask failing = new ParallelTask() {
		@Override
		public void executeTask() {
			failedWorkers.add(Thread.currentThread());
			throw new IllegalStateException("fallo");
		}
	};

	private final ParallelTask usingConnection = new ParallelTask() {
		@Override
		public void executeTask() throws InterruptedException {
			// Which connection comes back here depends on the manager's global-connections
			// setting, as the last two tests show.
			connections.add(ProcessDBConnectionManager.getConnection());
			bothRunning.countDown();
			bothRunning.await(10, TimeUnit.SECONDS);
		}
	};

	@Before
	public void setUp() {
		ProcessDBConnectionManager.setup(ProcessConfigurationManager.load().getConnections(), true);
	}

	@Test
	public void runsEveryTaskAndSurfacesFailuresAfterStoppingThePool() throws Exception {
		ParallelTaskManager manager = new ParallelTaskManager();
		for (int i = 0; i < 3; i++) {
			manager.addTask(counting);
		}
		// The same task object is queued three times and gives three increments.
		manager.executeAndWaitForAllTaskToFinish();
		assertEquals(3, runs.get());

		manager = new ParallelTaskManager(2, 60);
		manager.submit(counting);
		manager.submit(counting);
		manager.waitForAllTaskToFinish();
		// Two more runs on top of the earlier three make five, because the counter accumulates
		// across the whole test method.
		assertEquals(5, runs.get());
		// Waiting on a manager that has nothing submitted is expected to return without error.
		new ParallelTaskManager(2, 60).waitForAllTaskToFinish();

		manager = new ParallelTaskManager(2, 60);
		manager.addTask(failing);
		try {
			manager.executeAndWaitForAllTaskToFinish();
			fail();
		} catch (ExecutionException e) {
			// The task's IllegalStateException is the cause of the ExecutionException, so the
			// original message reaches the caller.
			assertEquals("fallo", e.getCause().getMessage());
		}
		manager = new ParallelTaskManager(2, 60);
		manager.submit(failing);
		try {
			manager.waitForAllTaskToFinish();
			fail();
		} catch (ExecutionException e) {
			assertEquals("fallo", e.getCause().getMessage());
		}
		// Each thread that ran a failing task must have ended within five seconds, which checks
		// that the pool is stopped even after a failure.
		for (Thread worker : failedWorkers) {
			worker.join(5000);
			assertFalse(worker.isAlive());
		}
	}

	@Test
	public void perThreadConnectionsCloseWithTheirTask() throws Exception {
		ParallelTaskManager manager = new ParallelTaskManager(2, 60);
		assertFalse(manager.isGlobalConnections());
		manager.submit(usingConnection);
		manager.submit(usingConnection);
		manager.waitForAllTaskToFinish();
		// Without global connections, the two concurrent tasks get distinct connections, and both
		// are closed by the time waitForAllTaskToFinish returns.
		assertNotSame(connections.get(0), connections.get(1));
		assertTrue(connections.get(0).isClosed() && connections.get(1).isClosed());
	}

	@Test
	public void globalConnectionsAreSharedByThreads() throws Exception {
		ParallelTaskManager manager = new ParallelTaskManager(2, 60);
		manager.setGlobalConnections(true);
		try {
			manager.submit(usingConnection);
			manager.submit(usingConnection);
			manager.waitForAllTaskToFinish();
			// With global connections, both threads share a single connection that is still open
			// after the tasks finish, so the finally block closes it and resets the flag.
			assertSame(connections.get(0), connections.get(1));
			assertFalse(connections.get(0).isClosed());
		} finally {
			ProcessDBConnectionManager.closeAll();
			manager.setGlobalConnections(false);
		}
	}
}
