// A stand-in for the game's online score server, not the real one: it keeps the scores in
// memory only. Start: java stubs/ScoreServer.java PORT
// GET / answers "ok". POST /submit takes a name line and five "v0 v1" lines, one per mode slot.
// POST /top takes a name and answers, per slot, a row count and rows "rank v0 v1 own name".

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
	static final int SLOTS = 5;
	static final int TOP = 6;
	// Per mode slot, each name's best {v0, v1}.
	static final List<Map<String, int[]>> best = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		for(int s = 0; s < SLOTS; s++)
			best.add(new HashMap<>());
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", ScoreServer::handle);
		server.start();
		System.out.println("ScoreServer listening on port " + port);
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String method = ex.getRequestMethod();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String answer;
		try
		{
			if(method.equals("GET") && path.equals("/"))
				answer = "ok";
			else if(method.equals("POST") && path.equals("/submit"))
				answer = submit(body);
			else if(method.equals("POST") && path.equals("/top"))
				answer = top(body.strip());
			else
				answer = null;
		}
		catch(RuntimeException e)
		{
			answer = null;
		}
		byte[] out = (answer != null ? answer : "bad request").getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(answer != null ? 200 : 400, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	static synchronized String submit(String body) {
		String[] lines = body.split("\r?\n");
		String name = lines[0].strip();
		if(name.isEmpty() || lines.length < 1 + SLOTS)
			throw new IllegalArgumentException();
		int[][] entries = new int[SLOTS][];
		for(int s = 0; s < SLOTS; s++)
		{
			String[] v = lines[1 + s].strip().split(" +");
			entries[s] = new int[] { Integer.parseInt(v[0]), Integer.parseInt(v[1]) };
		}
		for(int s = 0; s < SLOTS; s++)
			best.get(s).merge(name, entries[s], (a, b) -> compare(a, b) <= 0 ? a : b);
		return "ok";
	}

	// Negative when a ranks above b: higher v0 first, then higher v1.
	static int compare(int[] a, int[] b) {
		return a[0] != b[0] ? Integer.compare(b[0], a[0]) : Integer.compare(b[1], a[1]);
	}

	static synchronized String top(String name) {
		StringBuilder sb = new StringBuilder();
		for(int s = 0; s < SLOTS; s++)
		{
			List<Map.Entry<String, int[]>> ranked = new ArrayList<>(best.get(s).entrySet());
			ranked.sort((a, b) -> compare(a.getValue(), b.getValue()));
			List<String> rows = new ArrayList<>();
			for(int i = 0; i < ranked.size(); i++)
			{
				boolean own = ranked.get(i).getKey().equals(name);
				// The player's own row is kept even below the top six, as a seventh row.
				if(i < TOP || own)
				{
					int[] v = ranked.get(i).getValue();
					rows.add((i + 1) + " " + v[0] + " " + v[1] + " " + (own ? 1 : 0) + " " + ranked.get(i).getKey());
				}
				if(i >= TOP && own)
					break;
			}
			sb.append(rows.size()).append('\n');
			for(String row : rows)
				sb.append(row).append('\n');
		}
		return sb.toString();
	}
}
