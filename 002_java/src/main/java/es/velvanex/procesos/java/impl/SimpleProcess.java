/*
 * Template run for a process: it loads the configuration, sets up database connections, runs the
 * subclass's process, logs elapsed time, and maps the outcome to SUCCESS or ERROR. Setup happens
 * before process so the subclass works with configured connections, and all connections are closed
 * in the finally block whatever the outcome.
 */
package es.velvanex.procesos.java.impl;

import es.velvanex.procesos.java.ProcessVelvanex;
import es.velvanex.procesos.java.config.ProcessConfiguration;
import es.velvanex.procesos.java.config.ProcessConfigurationManager;
import es.velvanex.procesos.java.db.ProcessDBConnectionManager;

import org.apache.log4j.Logger;

public abstract class SimpleProcess implements ProcessVelvanex {
    private static final String GLOBAL_CONNECTIONS = "globalConnections";
    private static Logger logger = Logger.getLogger(SimpleProcess.class);

    public abstract void process(String[] args);

    @Override
    public final int run(String[] args) {
        long startTime = System.nanoTime();
        try {
            logger.info("Iniciando Proceso: " + getClass().getName());
            ProcessConfiguration configuracionProceso = ProcessConfigurationManager.load();

            String globalConnectionsStr = configuracionProceso.getString(GLOBAL_CONNECTIONS);
            // parseBoolean yields false for null or any text other than "true" (ignoring case), so
            // a missing key means per-thread connections.
            boolean globalConnections = Boolean.parseBoolean(globalConnectionsStr);
            // Without global connections, each thread gets its own connection
            ProcessDBConnectionManager.setup(configuracionProceso.getConnections(), !globalConnections);

            process(args);

            long finishTime = System.nanoTime(); // This saves nano seconds.
            // Nanoseconds to whole milliseconds, e.g. 1,234,567,890 ns gives 1234 ms.
            long totalTime = (finishTime - startTime) / 1000000;
            logger.info("Proceso " + getClass().getName() + "fianlizado. . Tiempo empleado: " + totalTime + "ms");
             return SUCCESS;
        } catch (Exception e) {
            long finishTime = System.nanoTime(); // This saves nano seconds.
            long totalTime = (finishTime - startTime) / 1000000;
            logger.info("Proceso " + getClass().getName() + "fianlizado. . Tiempo empleado: " + totalTime + "ms");
            logger.error("Se ha producido un error en el proceso.", e);
            return ERROR;
        } finally {
           // Runs on success and failure alike, so connections are released in every case.
           ProcessDBConnectionManager.closeAll();
        }
    }
}
