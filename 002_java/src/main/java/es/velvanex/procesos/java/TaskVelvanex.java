package es.velvanex.procesos.java;

import java.util.concurrent.Callable;

/**
 * Integer here is a type parameter that hides java.lang.Integer, so any result type fits.
 */
public interface TaskVelvanex<Integer> extends Callable<Integer> {
	public void executeTask() throws InterruptedException;

}
