/*
 * Binds to port 0 on the loopback address, so the system picks a free port, and url builds
 * addresses from the port actually bound. The handler runs on the server's threads. It reads each
 * request body whole, stores it decoded as UTF-8, and replies with status 200 and the current
 * answer. The shared fields are volatile or copy-on-write, so a test thread can read the requests,
 * or change the answer, while requests are being handled.
 */
package com.taltavik.riextensions;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A small HTTP server on 127.0.0.1 for the tests: answers every request with a fixed body and
 * keeps the request bodies it got.
 */
public class LocalServer {
	private final HttpServer server;
	public volatile String answer;
	public final List<String> requests = new CopyOnWriteArrayList<String>();

	public LocalServer(String answer) throws IOException {
		this.answer = answer;
		// Backlog 0 leaves the queue length to the system's default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// The loop stops when read returns -1 at the end of the body.
			while ((n = in.read(buffer)) > 0)
				body.write(buffer, 0, n);
			requests.add(body.toString("UTF-8"));
			// this.answer is read on every request, so a new value applies from the next request
			// on.
			byte[] out = this.answer.getBytes(StandardCharsets.UTF_8);
			// The exact length is sent, so the reply is not chunked.
			exchange.sendResponseHeaders(200, out.length);
			// Closing the response stream ends the exchange.
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		// A delay of 0 stops the server without waiting for open exchanges.
		server.stop(0);
	}
}
