/*
 * Contract for a process run with its arguments, returning SUCCESS (0) or ERROR (1).
 */
package es.velvanex.procesos.java;

public interface ProcessVelvanex {
	public int SUCCESS = 0;
	public int ERROR = 1;
	public int run(String[] args);
}
