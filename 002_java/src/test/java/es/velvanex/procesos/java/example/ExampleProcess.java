/*
 * Example batch process built on SimpleProcess. process writes each argument into the valores
 * table on principal and commits, then runs two parallel tasks that print the row count and the
 * last row, and main exits with whatever code run returns.
 */
package es.velvanex.procesos.java.example;

import es.velvanex.procesos.java.ParallelTaskManager;
import es.velvanex.procesos.java.db.ProcessDBUtils;
import es.velvanex.procesos.java.impl.ParallelTask;
import es.velvanex.procesos.java.impl.SimpleProcess;

/**
 * Example batch process: stores its arguments on the principal connection, then reads them back
 * from two parallel tasks, each on its own connection.
 */
public class ExampleProcess extends SimpleProcess {

	@Override
	public void process(String[] args) {
		ProcessDBUtils.executeUpdate("CREATE TABLE IF NOT EXISTS valores (id INT PRIMARY KEY, valor VARCHAR(100))");
		for (int i = 0; i < args.length; i++) {
			// Ids start at 1, so arguments a and b become rows 1 and 2; a second run against the
			// same table would fail on the duplicate ids.
			ProcessDBUtils.executeUpdate("principal", "INSERT INTO valores (id, valor) VALUES (?, ?)", i + 1, args[i]);
		}
		// The commit has to come before the tasks start, because they read on other connections,
		// which would not see uncommitted rows.
		ProcessDBUtils.commit();

		ParallelTaskManager manager = new ParallelTaskManager();
		manager.addTask(new ParallelTask() {
			@Override
			public void executeTask() {
				System.out.println("Filas guardadas: " + ProcessDBUtils.queryForInt("SELECT COUNT(*) FROM valores"));
			}
		});
		manager.addTask(new ParallelTask() {
			@Override
			public void executeTask() {
				System.out.println("Ultima fila: " + ProcessDBUtils.queryForMap("SELECT * FROM valores ORDER BY id DESC LIMIT 1"));
			}
		});
		try {
			manager.executeAndWaitForAllTaskToFinish();
		} catch (Exception e) {
			// Checked exceptions from waiting on the tasks are wrapped, so process keeps its
			// signature and a failure still reaches run.
			throw new RuntimeException(e);
		}
	}

	public static void main(String[] args) {
		System.exit(new ExampleProcess().run(args));
	}
}
