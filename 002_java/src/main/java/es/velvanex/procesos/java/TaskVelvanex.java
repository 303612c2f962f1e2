/*
 * A Callable that also offers executeTask, which may throw InterruptedException.
 */
package es.velvanex.procesos.java;

import java.util.concurrent.Callable;

public interface TaskVelvanex<V> extends Callable<V> {
	public void executeTask() throws InterruptedException;

}
