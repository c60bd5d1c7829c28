/*
 * Starts the stub scoring server in a child JVM, collects its console output on a daemon thread
 * into a queue, and lets tests type operator commands, wait for printed lines and register
 * referees over TCP as a second phone would. The constructor returns only after the listening line
 * has appeared, so callers can connect at once. close ends the process and waits for it.
 */
package org.welrivel.scoring;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs stubs/server/ScoringServer.java as its own process and reads what it prints.
 */
public class StubServer implements AutoCloseable {

	private final Process process;
	private final PrintWriter console;
	private final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();

	public StubServer() throws Exception {
		// Launches the java binary of the running JVM on the single source file;
		// redirectErrorStream merges stderr into stdout so the reader thread sees both.
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/ScoringServer.java")
				.redirectErrorStream(true).start();
		// Autoflush, so each println reaches the process at once.
		console = new PrintWriter(process.getOutputStream(), true);
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				// Ends at end of stream, once the process exits.
				for (String line; (line = in.readLine()) != null;) {
					lines.add(line);
				}
			} catch (IOException e) {
				// the process ended
			}
		});
		reader.setDaemon(true);
		reader.start();
		expect("Scoring server listening");
	}

	/** Sends an operator command and waits for its answer. */
	public String command(String command) throws InterruptedException {
		console.println(command);
		// Returns whatever line is next in the queue, or null if none arrives within 10 seconds.
		return lines.poll(10, TimeUnit.SECONDS);
	}

	/** Registers a referee as another phone would, and returns the server's reply. */
	public static String register(String label, String name, String mac) throws Exception {
		try (Socket socket = new Socket("127.0.0.1", 12345)) {
			// One line, with the name Base64 encoded; only the first reply line is read, and the
			// socket closes with the try block.
			socket.getOutputStream().write(("2,0," + label + "," + Base64.encode(name.getBytes()) + ",3,2,FULL," + mac + ",1\n").getBytes());
			return new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
		}
	}

	/** Waits for a printed line that starts with prefix and returns it. */
	public String expect(String prefix) throws InterruptedException {
		// One 15-second deadline covers all lines and each poll waits only the time left. With 3
		// seconds remaining, a poll blocks at most 3000 ms. Lines without the prefix are dropped.
		long end = System.currentTimeMillis() + 15000;
		for (String line; System.currentTimeMillis() < end;) {
			line = lines.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
			if (line != null && line.startsWith(prefix)) {
				return line;
			}
		}
		throw new AssertionError("stub server did not print: " + prefix);
	}

	@Override
	public void close() throws InterruptedException {
		process.destroy();
		// Waiting for exit means a following StubServer starts only after this process has gone.
		process.waitFor();
	}
}
