/*
 * Runs a subclass's executeTask as a callable task, logging its start, its elapsed time in
 * milliseconds and any failure, which is rethrown. When the connection manager is set up with one
 * connection per thread, all connections are closed in the finally block once the task ends.
 */
package es.velvanex.procesos.java.impl;

import es.velvanex.procesos.java.TaskVelvanex;
import es.velvanex.procesos.java.db.ProcessDBConnectionManager;

import org.apache.log4j.Logger;

public abstract class ParallelTask implements TaskVelvanex<Integer> {
		private static Logger logger = Logger.getLogger(ParallelTask.class);

		@Override
		public abstract void executeTask() throws InterruptedException;
	
		@Override
		public Integer call() throws Exception {
			final long ini = System.nanoTime(); // This saves nano seconds.
			final String descTask = this.getClass().getName() +  " " + Thread.currentThread().getName();
			try {
				logger.info("Iniciando Tarea: " + descTask);
				this.executeTask();
				final long fin = System.nanoTime(); // This saves nano seconds.
				// Integer division turns nanoseconds into whole milliseconds, e.g. 2,700,000 ns
				// gives 2 ms.
				final long tiempo = (fin - ini)/1000000;
				logger.info("Finalizada Tarea " + descTask + ". Tiempo empleado: " + tiempo + "ms");
			} catch (final Exception e) {
				final long fin = System.nanoTime(); // This saves nano seconds.
				final long tiempo = (fin - ini)/1000000;
				logger.error("Tarea finalizada con error. " + descTask + ". Tiempo empleado: " + tiempo + "ms",e);
				// Rethrows so the caller of call() still receives the failure; the finally block
				// runs before it propagates.
				throw e;
	        } finally {
	            // With one connection per thread, this task's connections are released here
	            if (ProcessDBConnectionManager.isConnectionPerThread()) {
	               ProcessDBConnectionManager.closeAll();
	            }
	        }
			// Reached only when executeTask completes normally; the value carries no result.
			return 0;
		}
}
