/*
 * Runs Callable<Integer> tasks on a fixed thread pool in two ways. Tasks given to submit are
 * queued at once and awaited by waitForAllTaskToFinish. Tasks given to addTask only run, together,
 * when executeAndWaitForAllTaskToFinish passes them to invokeAll with the timeout. The no-argument
 * constructor reads pool size and timeout from the process configuration, so
 * ProcessConfigurationManager.load must have run first. Both waiting methods end in stop, and a
 * later submit builds a new pool.
 */
package es.velvanex.procesos.java;

import es.velvanex.procesos.java.config.ProcessConfigurationManager;
import es.velvanex.procesos.java.db.ProcessDBConnectionManager;
import es.velvanex.procesos.java.impl.ParallelTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class ParallelTaskManager {
	private static final String PARALLEL_TASKS_NUMBER_OF_THREADS = "parallelTasksNumberOfThreads";
	private static final String PARALLEL_TASK_TIME_OUT_KEY = "parallelTaskTimeOut";
	/**
	 * Seconds given to invokeAll: 43200 s is 12 hours.
	 */
	private static final int DEFAULT_TIME_OUT = 43200;
	private static Logger logger = Logger.getLogger(ParallelTaskManager.class);
	private List<Callable<Integer>> listaTareas = new ArrayList<Callable<Integer>>();
	private List<Future<Integer>> futuros = new ArrayList<Future<Integer>>();
	private int numberOfThreads = 1;

	private long timeout = DEFAULT_TIME_OUT;

	private ExecutorService executor;

	public ParallelTaskManager() {
		init();
	}

	/**
	 * Skips init, so the configuration keys are never read for this instance.
	 */
	public ParallelTaskManager(int numberOfThreads, int timeOutinSeconds) {
		this.numberOfThreads = numberOfThreads;
		this.timeout = timeOutinSeconds;
	}

	private void init() {
		Integer timeout = ProcessConfigurationManager.getConfiguration().getInteger(PARALLEL_TASK_TIME_OUT_KEY);
		if (timeout != null) {
			this.timeout = timeout;
		}
		Integer numberOfThreads = ProcessConfigurationManager.getConfiguration()
				.getInteger(PARALLEL_TASKS_NUMBER_OF_THREADS);
		if (numberOfThreads != null) {
			this.numberOfThreads = numberOfThreads;
		}
	}

	public void addTask(ParallelTask task) {
		listaTareas.add(task);
	}

	/**
	 * Creates the pool on first use and again after stop has shut it down, then queues the task on
	 * it straight away.
	 */
	public void submit(ParallelTask task) {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(numberOfThreads);
		}
		if (executor.isShutdown()) {
			executor = Executors.newFixedThreadPool(numberOfThreads);
		}
		Future<Integer> futuro = executor.submit(task);
		futuros.add(futuro);
	}

	/**
	 * The first failed future in submission order makes get throw ExecutionException and the rest
	 * are not awaited, but stop still runs and interrupts them after its grace period.
	 */
	public void waitForAllTaskToFinish() throws InterruptedException, ExecutionException {
		try {
			for (Future<Integer> r : futuros) {
				r.get();
			}
		} finally {
			stop();
		}
	}

	public void executeAndWaitForAllTaskToFinish() throws ExecutionException, InterruptedException {

		executor = Executors.newFixedThreadPool(numberOfThreads);
		try {
			// Tasks still unfinished when the timeout passes are cancelled, so their get throws
			// CancellationException; a task that threw makes get throw ExecutionException.
			List<Future<Integer>> returns = executor.invokeAll(listaTareas, this.timeout, TimeUnit.SECONDS);

			for (Future<Integer> r : returns) {
				r.get();
			}
		} finally {
			stop();
		}
	}

	public void stop() {
		// No task was ever submitted, so there is no pool to shut down.
		if (executor == null) {
			return;
		}
		try {
			logger.info("attempt to shutdown executor");
			executor.shutdown();
			// Waits at most 5 seconds; shutdownNow below then interrupts whatever is still
			// running, including after an interrupt here.
			executor.awaitTermination(5, TimeUnit.SECONDS);
		}
		catch (InterruptedException e) {
			logger.error("termination interrupted", e);
		}
		finally {
			if (!executor.isTerminated()) {
				logger.error("Matando tareas no finalizadas");
			}
			executor.shutdownNow();
			logger.info("shutdown finished");
		}

	}

	public int getNumberOfThreads() {
		return numberOfThreads;
	}

	public void setNumberOfThreads(int numberOfThreads) {
		this.numberOfThreads = numberOfThreads;
	}

	/**
	 * Reads and writes a static flag of ProcessDBConnectionManager, so the setting affects every
	 * thread and every manager.
	 */
	public boolean isGlobalConnections() {
		return !ProcessDBConnectionManager.isConnectionPerThread();
	}

	public void setGlobalConnections(boolean globalConnections) {
		ProcessDBConnectionManager.setConnectionPerThread(!globalConnections);
	}

}
