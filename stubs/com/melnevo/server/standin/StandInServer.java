// Stand-in for the Melnevo analysis server: the HTTP API of the 6.x and legacy clients over a data folder.
package com.melnevo.server.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.solmerio.engine.core.core.SolmeRioException;

/**
 * A plain stand-in for the Melnevo analysis server: speaks either the 6.x API ({@code api/...}) or the legacy API
 * ({@code service-api-info/}, {@code p/<project>/...}) with a given integer API version, and answers from a
 * {@link StandInData} folder and from what clients send.
 * <p>
 * Command line: {@code [--port N] [--host H] [--data DIR] [--legacy API_VERSION]} (defaults: 8080, loopback,
 * {@code stubs/server-data}, the 6.x API). Tests start it with {@link #start(int)} on port 0.
 */
public class StandInServer {

	/** The data folder shipped beside the stand-in, relative to the repository root. */
	public static final Path DEFAULT_DATA = Path.of("stubs", "server-data");

	/** The answers built from the data. */
	private final StandInAnswers answers;

	/** The legacy API version spoken, or 0 for the 6.x API. */
	private final int legacyApiVersion;

	/** The running HTTP server, or null. */
	private HttpServer httpServer;

	/** Creates a stand-in over a data folder; {@code legacyApiVersion} 0 speaks the 6.x API. */
	public StandInServer(Path dataFolder, int legacyApiVersion) throws IOException {
		this.answers = new StandInAnswers(new StandInData(dataFolder), legacyApiVersion);
		this.legacyApiVersion = legacyApiVersion;
	}

	/** Starts listening on loopback at the port (0: a free one) and returns the port. */
	public int start(int port) throws IOException {
		return start(InetAddress.getLoopbackAddress().getHostAddress(), port);
	}

	/** Starts listening on the host and port (0: a free one) and returns the port. */
	public int start(String host, int port) throws IOException {
		httpServer = HttpServer.create(new InetSocketAddress(host, port), 0);
		httpServer.createContext("/", this::handle);
		httpServer.setExecutor(Executors.newCachedThreadPool());
		httpServer.start();
		return httpServer.getAddress().getPort();
	}

	/** Stops the server. */
	public void stop() {
		if (httpServer != null) {
			httpServer.stop(0);
			((java.util.concurrent.ExecutorService) httpServer.getExecutor()).shutdownNow();
			httpServer = null;
		}
	}

	/** Starts the stand-in from the command line; it runs until the process is stopped (Ctrl-C). */
	public static void main(String[] args) throws IOException {
		Map<String, String> options = new LinkedHashMap<>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			options.put(args[i], args[i + 1]);
		}
		StandInServer server = new StandInServer(Path.of(options.getOrDefault("--data", DEFAULT_DATA.toString())),
				Integer.parseInt(options.getOrDefault("--legacy", "0")));
		String host = options.getOrDefault("--host", InetAddress.getLoopbackAddress().getHostAddress());
		int port = server.start(host, Integer.parseInt(options.getOrDefault("--port", "8080")));
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		System.out.println("Melnevo stand-in server (" + (server.legacyApiVersion == 0 ? "6.x API"
				: "legacy API " + server.legacyApiVersion) + ") at http://" + host + ":" + port + "/");
	}

	/** A request as the answers see it. */
	public record Request(String method, List<String> path, Map<String, List<String>> query, String body,
			String user) {

		/** The first value of a query parameter, or null. */
		public String param(String name) {
			List<String> values = query.get(name);
			return values == null ? null : values.get(0);
		}

		/** The path segments from the index on, joined with {@code /}. */
		public String rest(int from) {
			return String.join("/", path.subList(Math.min(from, path.size()), path.size()));
		}
	}

	/** An answer: status, content type and body. */
	public record Answer(int status, String contentType, String body) {
	}

	/** Handles one exchange: reads authentication, decodes the request and writes the answer. */
	private void handle(HttpExchange exchange) throws IOException {
		try (exchange) {
			String user = null;
			String token = null;
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			if (authorization != null && authorization.startsWith("Basic ")) {
				String decoded = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
						StandardCharsets.UTF_8);
				int colon = decoded.indexOf(':');
				user = colon < 0 ? decoded : decoded.substring(0, colon);
				token = colon < 0 ? "" : decoded.substring(colon + 1);
			}
			Answer answer;
			// The API version is told to anybody, so that clients tell a wrong token from a server they cannot use
			boolean versionCall = exchange.getRequestURI().getRawPath().matches(".*/(api/version|service-api-info/?)");
			if (!versionCall && !answers.isAllowed(user, token)) {
				answer = new Answer(401, "text/plain", "Unauthorized");
			} else {
				List<String> path = new ArrayList<>();
				for (String segment : exchange.getRequestURI().getRawPath().split("/")) {
					if (!segment.isEmpty()) {
						path.add(URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8));
					}
				}
				Map<String, List<String>> query = new LinkedHashMap<>();
				String rawQuery = exchange.getRequestURI().getRawQuery();
				if (rawQuery != null) {
					for (String pair : rawQuery.split("&")) {
						String[] keyValue = pair.split("=", 2);
						query.computeIfAbsent(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
								key -> new ArrayList<>()).add(keyValue.length < 2 ? ""
										: URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
					}
				}
				String requestBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				Request request = new Request(exchange.getRequestMethod(), path, query, requestBody,
						user == null ? "anonymous" : user);
				try {
					answer = answers.answer(request);
				} catch (SolmeRioException e) {
					answer = new Answer(400, "text/plain", String.valueOf(e));
				} catch (RuntimeException | IOException e) {
					answer = new Answer(500, "text/plain", String.valueOf(e));
				}
			}
			byte[] body = answer.body() == null ? new byte[0] : answer.body().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", answer.contentType() + "; charset=UTF-8");
			boolean empty = answer.status() == 204 || body.length == 0;
			exchange.sendResponseHeaders(answer.status(), empty ? -1 : body.length);
			if (!empty) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
		}
	}
}
