// Stand-in for a web search engine's suggestion service, which can't be had here.
// Run: java stubs/SuggestServer.java PORT FILE. On 127.0.0.1:PORT, GET /?q=TEXT answers
// ["TEXT", [the lines of FILE that start with TEXT, ignoring case]].
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

public class SuggestServer {

	public static void main(String[] args) throws Exception {
		List<String> lines = Files.readAllLines(Paths.get(args[1]));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			String q = "";
			// Only q is read and any client parameter is ignored, whereas the public service
			// chooses its answer format by client.
			for (String pair : query == null ? new String[0] : query.split("&")) {
				if (pair.startsWith("q=")) {
					q = URLDecoder.decode(pair.substring(2), "UTF-8");
				}
			}
			String text = q.toLowerCase();
			String found = lines.stream().filter(line -> line.toLowerCase().startsWith(text))
					.map(SuggestServer::quote).collect(Collectors.joining(","));
			byte[] answer = ("[" + quote(q) + ",[" + found + "]]").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

}
