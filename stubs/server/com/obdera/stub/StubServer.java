package com.obdera.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Stand-in for the app's backend: a small HTTP server on 127.0.0.1 at the port of the app's
 * settings file (courseapi), answering from the data files in stubs/server/data.
 */
public class StubServer {

	public static final File SETTINGS = new File("src/main/assets/@med66.com.properties");
	public static final File DATA = new File("stubs/server/data");

	private final HttpServer server;
	final Properties settings = new Properties();

	private StubServer() throws IOException {
		try (InputStream in = new FileInputStream(SETTINGS)) {
			settings.load(in);
		}
		int port = URI.create(settings.getProperty("courseapi")).getPort();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
	}

	/** Starts the server with every endpoint registered. */
	public static StubServer start() throws IOException {
		StubServer stub = new StubServer();
		CwareEndpoints.register(stub);
		AppEndpoints.register(stub);
		FeedbackEndpoints.register(stub);
		ShopEndpoints.register(stub);
		PlayerEndpoints.register(stub);
		NoteEndpoints.register(stub);
		AddonEndpoints.register(stub);
		stub.server.start();
		return stub;
	}

	public void stop() {
		server.stop(0);
	}

	/** Base URL of this server, as the app's settings give it. */
	public String baseUrl() {
		URI uri = URI.create(settings.getProperty("courseapi"));
		return uri.getScheme() + "://" + uri.getAuthority();
	}

	void handle(String path, HttpHandler handler) {
		server.createContext(path, exchange -> {
			try {
				handler.handle(exchange);
			} finally {
				exchange.close();
			}
		});
	}

	/** A data file's bytes. */
	static byte[] data(String name) throws IOException {
		return Files.readAllBytes(new File(DATA, name).toPath());
	}

	static void send(HttpExchange exchange, int status, String body) throws IOException {
		send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
