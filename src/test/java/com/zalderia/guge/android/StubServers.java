/*
 * Starts each stub process only when nothing answers on its port yet. It then waits until both
 * ports accept connections.
 */
package com.zalderia.guge.android;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the server stand-in (stubs/server) and the push broker (stubs/push) for the app's JVM,
 * once, unless they already listen; both stop before the JVM ends, so each test class meets a
 * server in its seed state.
 */
public class StubServers {

	/** The server's log, where it writes the SMS and captcha codes it sends. */
	public static final File SERVER_LOG = new File("target/stub-server.log");

	/**
	 * Set before launching, so a failed start is not retried in the same JVM.
	 */
	private static boolean started;

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		started = true;
		if (!listening(80)) {
			launch(SERVER_LOG, new File(System.getProperty("java.home"), "bin/java").getPath(), "stubs/server/StubServer.java");
		}
		if (!listening(8883)) {
			launch(new File("target/mosquitto.log"), "mosquitto", "-c", "stubs/push/mosquitto.conf");
		}
		// Up to 300 tries of 100 ms, 30 s in all; it returns without error if the ports never
		// open.
		for (int i = 0; i < 300 && !(listening(80) && listening(8883)); i++) {
			Thread.sleep(100);
		}
	}

	private static void launch(File log, String... command) throws Exception {
		// Output and errors are appended to one log file.
		final Process process = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
		// The hook stops the process and waits for it to exit before the JVM ends.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			process.destroy();
			try {
				process.waitFor();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}));
	}

	private static boolean listening(int port) {
		try (Socket socket = new Socket()) {
			// Any failure to connect within 200 ms, whether refused or timed out, counts as not
			// listening.
			socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
