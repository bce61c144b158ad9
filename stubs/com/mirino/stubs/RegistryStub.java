/*
 * Stand-in for the desktop host's registry agent, which HDA reaches at G.HOST_REGISTRY_URL: named
 * values kept in memory, read with GET /registry/NAME (404 when unset) and written with PUT or
 * POST /registry/NAME, the value as the body.
 * By hand: java -cp target/test-classes com.mirino.stubs.RegistryStub PORT
 */
package com.mirino.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RegistryStub extends StubServer {
	public final Map<String, String> values = new ConcurrentHashMap<>();

	public RegistryStub(int port) throws IOException {
		super(port);
		start();
	}

	@Override
	protected void handle(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().replaceFirst("^/registry/", "");
		if (ex.getRequestMethod().equals("GET")) {
			String value = values.get(name);
			reply(ex, value == null ? 404 : 200, value == null ? "" : value);
		} else {
			values.put(name, body(ex));
			reply(ex, 200, "");
		}
	}

	public static void main(String[] args) throws IOException {
		System.out.println(new RegistryStub(Integer.parseInt(args[0])).url() + "/registry/");
	}
}
