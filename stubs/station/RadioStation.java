/*
 * Stand-in for a SHOUTcast-style internet radio station, a server that cannot be had here. It
 * really serves HTTP on loopback (default port 18000):
 *   /stream1, /stream2  two mount points of the one station: an endless MP3 stream (silent 128 kbps
 *                       frames, paced in real time) with ICY now-playing metadata when the client
 *                       asks for it with "Icy-MetaData: 1";
 *   /7.html             the status page, computed from the station's state: listeners counted
 *                       from the open stream connections, on-air status, peak, max, unique
 *                       listeners, bitrate and the current song of its own rotation.
 * Start: java -cp target/classes station.RadioStation [port [secondsPerSong]]
 */
package station;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

public final class RadioStation implements Closeable
{
	public static final String NAME = "Loopback Radio";
	static final int BITRATE = 128;
	static final int MAX_LISTENERS = 32;
	static final int META_INT = 8192;
	/** One MPEG-1 layer III frame, 128 kbps, 44.1 kHz, mono, no padding: 417 bytes of silence. */
	static final byte[] FRAME = new byte[417];
	static
	{
		FRAME[0] = (byte) 0xFF;
		FRAME[1] = (byte) 0xFB;
		FRAME[2] = (byte) 0x90;
		FRAME[3] = (byte) 0xC4;
	}

	private final ServerSocket server;
	private final Thread acceptor;
	private final String[] songs;
	private final long songMillis;
	private final long started = System.currentTimeMillis();
	private final Set<Socket> listeners = new HashSet<Socket>();
	private int skipped, peak;
	private volatile boolean onAir = true;

	static final String[] ROTATION = { "Ring Buffer - Head And Tail", "The Loopbacks - 127 Reasons",
			"Port 18000 - Listening", "Silent Frames - Four Hundred Seventeen Bytes" };

	public RadioStation(int port) throws IOException
	{
		this(port, 180, ROTATION);
	}

	/** A station on the given port (0 picks a free one) playing its songs in turn, each for the given time. */
	public RadioStation(int port, int secondsPerSong, String... songs) throws IOException
	{
		this.songs = songs;
		songMillis = secondsPerSong * 1000L;
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		acceptor = new Thread(this::accept, "RadioStation:" + getPort());
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort()
	{
		return server.getLocalPort();
	}

	/** The song of the rotation now on air; empty when off air. */
	public synchronized String currentSong()
	{
		if (!onAir || songs.length == 0)
			return "";
		return songs[(int) (((System.currentTimeMillis() - started) / songMillis + skipped) % songs.length)];
	}

	/** Moves the rotation on to its next song. */
	public synchronized void skip()
	{
		skipped++;
	}

	/** Off air, the station has no source: listeners are dropped and its streams refused. */
	public void setOnAir(boolean onAir)
	{
		this.onAir = onAir;
	}

	/** Takes the station off the net: once this returns, no new connection is served. */
	@Override
	public void close() throws IOException
	{
		server.close();
		try
		{
			acceptor.join();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	private void accept()
	{
		while (!server.isClosed())
		{
			try
			{
				Socket socket = server.accept();
				new Thread(() -> serve(socket), "RadioStation client").start();
			}
			catch (IOException e)
			{
				// closed
			}
		}
	}

	private void serve(Socket socket)
	{
		try (Socket client = socket)
		{
			BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
			String[] requestLine = String.valueOf(request.readLine()).split(" ");
			boolean metadata = false;
			for (String header; (header = request.readLine()) != null && !header.isEmpty(); )
				metadata |= header.toLowerCase().replace(" ", "").equals("icy-metadata:1");
			String path = requestLine.length > 1 ? requestLine[1] : "";
			OutputStream out = client.getOutputStream();
			if (path.equals("/7.html"))
				send(out, "200 OK", "text/html", status());
			else if ((path.equals("/stream1") || path.equals("/stream2")) && onAir)
				stream(client, out, metadata);
			else
				send(out, "404 Not Found", "text/plain", "Not found");
		}
		catch (IOException e)
		{
			// the client went away
		}
	}

	private static void send(OutputStream out, String status, String type, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		out.write(("HTTP/1.0 " + status + "\r\nContent-Type: " + type + "; charset=utf-8\r\nContent-Length: " + bytes.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(bytes);
		out.flush();
	}

	/** The SHOUTcast status line: CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE. */
	private String status()
	{
		Set<InetAddress> unique = new HashSet<InetAddress>();
		int current;
		synchronized (this)
		{
			current = listeners.size();
			for (Socket listener : listeners)
				unique.add(listener.getInetAddress());
		}
		return "<html><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>" + current + "," + (onAir ? 1 : 0) + ","
				+ peak + "," + MAX_LISTENERS + "," + unique.size() + "," + BITRATE + "," + currentSong() + "</body></html>";
	}

	private void stream(Socket client, OutputStream out, boolean metadata) throws IOException
	{
		synchronized (this)
		{
			listeners.add(client);
			peak = Math.max(peak, listeners.size());
		}
		try
		{
			out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-name: " + NAME + "\r\nicy-br: " + BITRATE + "\r\n"
					+ (metadata ? "icy-metaint: " + META_INT + "\r\n" : "") + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
			byte[] audio = new byte[META_INT];
			long sent = 0;
			while (onAir && !server.isClosed())
			{
				for (int i = 0; i < META_INT; i++, sent++)
					audio[i] = FRAME[(int) (sent % FRAME.length)];
				out.write(audio);
				if (metadata)
					out.write(metadataBlock(currentSong()));
				out.flush();
				sleep(META_INT * 1000L / (BITRATE * 125));
			}
		}
		finally
		{
			synchronized (this)
			{
				listeners.remove(client);
			}
		}
	}

	/** StreamTitle='...'; padded with zeros to whole 16-byte units, after a byte counting them. */
	static byte[] metadataBlock(String title)
	{
		byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
		int units = (text.length + 15) / 16;
		byte[] block = new byte[1 + units * 16];
		block[0] = (byte) units;
		System.arraycopy(text, 0, block, 1, text.length);
		return block;
	}

	private static void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18000;
		RadioStation station = args.length > 1 ? new RadioStation(port, Integer.parseInt(args[1]), ROTATION) : new RadioStation(port);
		System.out.println(NAME + " on http://127.0.0.1:" + station.getPort() + "/stream1, /stream2 and /7.html");
		station.acceptor.join();
	}
}
