/*
 * Stand-in for the projector, a device that is not rebuilt here: a TCP server on this machine.
 * Saves each IMAGE as a .jpg and each MEDIA stream as one file into a folder, prints each header,
 * and sends what is typed on standard input: pause, resume W H, event C V, close.
 * Run: java stubs/Projector.java PORT FOLDER
 */
import java.io.*;
import java.net.*;

public class Projector {

	public static void main(String[] args) throws Exception {
		File folder = new File(args[1]);
		folder.mkdirs();
		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress())) {
			System.out.println("listening on port " + server.getLocalPort());
			Socket socket = server.accept();
			System.out.println("app connected from " + socket.getRemoteSocketAddress());
			new Thread(() -> type(socket)).start();
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			int pictures = 0, streams = 0;
			OutputStream media = null;
			for (String header; (header = readLine(in)) != null; ) {
				System.out.println(header);
				String[] words = header.split(" ");
				byte[] payload = new byte[words.length > 1 ? Integer.parseInt(words[1]) : 0];
				in.readFully(payload);
				if (words[0].equals("IMAGE")) {
					try (OutputStream out = new FileOutputStream(new File(folder, "picture" + ++pictures + ".jpg"))) {
						out.write(payload);
					}
				} else if (words[0].equals("MEDIA")) {
					if (media == null)
						media = new FileOutputStream(new File(folder, "stream" + ++streams));
					media.write(payload);
					if (payload.length == 0) {
						media.close();
						media = null;
					}
				}
			}
			System.out.println("app closed the connection");
			System.exit(0);
		}
	}

	static String readLine(DataInputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c; (c = in.read()) != '\n'; ) {
			if (c == -1)
				return null;
			line.append((char) c);
		}
		return line.toString();
	}

	static void type(Socket socket) {
		try {
			BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
			OutputStream out = socket.getOutputStream();
			for (String line; (line = console.readLine()) != null; ) {
				if (line.trim().equals("close")) {
					socket.close();
					System.exit(0);
				}
				out.write((line.trim().toUpperCase() + "\n").getBytes("US-ASCII"));
				out.flush();
			}
		} catch (IOException e) {
			System.out.println(e);
		}
	}
}
