package stub;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the door controller and the router, which the app reaches at the Wi-Fi gateway's port 6666: a TCP
 * peer on 127.0.0.1 playing their side of the exchange that UnLockActivity, UnLockFragment and RouterActivity show.
 * Door: the app sends a key of 32 digits and reads one line, the controller's address; the controller then calls
 * the app back on port "2" + key[7] + key[14] + key[18] + key[26], sends a challenge of 32 characters, checks the
 * answer (md5 of eight of its characters and the salt) and sends the outcome. Router: the app sends the reboot key
 * and reads one line.
 */
public final class DoorController {

	private static final int PORT = 6666;
	/** The controller's address, the line it answers a key with. */
	public static final String MAC = "A0:B1:C2:D3:E4:F5";
	/** The salt the app answers challenges with (a placeholder in this tree). */
	private static final String SALT = "YOUR_SALT";
	private static final String ROUTER_KEY = "ROUTER_REBOOT_KEY_PLACEHOLDER";
	private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final SecureRandom random = new SecureRandom();

	/** Set to refuse every door: the user has no right to open it. */
	public static volatile boolean refuse;
	/** Doors opened and router restarts so far. */
	public static final AtomicInteger opened = new AtomicInteger();
	public static final AtomicInteger restarts = new AtomicInteger();
	/** The app's port that the last door was called back on. */
	public static volatile int calledBack;
	private static ServerSocket server;

	private DoorController() {
	}

	/** Listens on 127.0.0.1:6666 once in this JVM; later calls do nothing. */
	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
		daemon(() -> {
			while (true) {
				Socket socket = server.accept();
				daemon(() -> serve(socket));
			}
		});
	}

	private interface Job {
		void run() throws Exception;
	}

	private static void daemon(Job job) {
		Thread thread = new Thread(() -> {
			try {
				job.run();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	/** Reads the key (neither key ends in a newline), answers one line, then calls the app back for a door. */
	private static void serve(Socket socket) throws Exception {
		String key;
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			StringBuilder got = new StringBuilder();
			for (int c; got.length() < 32 && !got.toString().equals(ROUTER_KEY) && (c = in.read()) >= 0;) {
				got.append((char) c);
			}
			key = got.toString();
			OutputStream out = s.getOutputStream();
			if (key.equals(ROUTER_KEY)) {
				restarts.incrementAndGet();
				out.write("rebooting\n".getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (!key.matches("\\d{32}")) {
				return;
			}
			out.write((MAC + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
		open(socket.getInetAddress(), Integer.parseInt("2" + key.charAt(7) + key.charAt(14) + key.charAt(18) + key.charAt(26)));
	}

	private static void open(InetAddress phone, int port) throws Exception {
		calledBack = port;
		Socket socket = null;
		// The app opens its port while it dials the controller: give it a moment.
		for (int i = 0; socket == null; i++) {
			try {
				socket = new Socket(phone, port);
			} catch (ConnectException e) {
				if (i == 40) {
					throw e;
				}
				Thread.sleep(50);
			}
		}
		try (Socket s = socket) {
			StringBuilder challenge = new StringBuilder();
			for (int i = 0; i < 32; i++) {
				challenge.append(CHARS.charAt(random.nextInt(CHARS.length())));
			}
			OutputStream out = s.getOutputStream();
			out.write(challenge.toString().getBytes(StandardCharsets.UTF_8));
			out.flush();
			byte[] answer = new byte[32];
			InputStream in = s.getInputStream();
			for (int n = 0, r; n < 32 && (r = in.read(answer, n, 32 - n)) > 0;) {
				n += r;
			}
			String pass = "";
			for (int i : new int[] { 2, 6, 10, 14, 18, 22, 24, 29 }) {
				pass += challenge.charAt(i);
			}
			boolean ok = !refuse && md5(pass + SALT).equals(new String(answer, StandardCharsets.UTF_8));
			if (ok) {
				opened.incrementAndGet();
			}
			out.write((ok ? "Open door successfully" : "Permission denied").getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
	}

	private static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
