/*
 * Stand-in for the cloud account service that CC posts its forms to at G.CC_URL. Accounts are kept
 * in memory; registering an unknown email creates one with a random 9-digit PIN, key and secret.
 * Answers are JSON objects of strings. SMS requests are only recorded, as "phone pin".
 * By hand: java -cp target/test-classes com.mirino.stubs.CloudStub PORT [email=password ...]
 */
package com.mirino.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloudStub extends StubServer {
	/** email to {password, pin, key, secret}; the password is null for an account made by register. */
	public final Map<String, String[]> accounts = new ConcurrentHashMap<>();
	public final List<String> sms = new CopyOnWriteArrayList<>();
	final SecureRandom random = new SecureRandom();

	public CloudStub(int port, String... users) throws IOException {
		super(port);
		for (String user : users) {
			String[] up = user.split("=", 2);
			create(up[0], up[1]);
		}
		start();
	}

	public String[] create(String email, String password) {
		String[] account = { password, String.valueOf(100000000 + random.nextInt(900000000)),
				UUID.randomUUID().toString(), UUID.randomUUID().toString() };
		accounts.put(email, account);
		return account;
	}

	@Override
	protected void handle(HttpExchange ex) throws IOException {
		Map<String, String> f = form(ex);
		String[] account = f.get("email") == null ? null : accounts.get(f.get("email"));
		String json;
		switch (ex.getRequestURI().getPath().replaceFirst(".*/", "")) {
		case "register":
			json = account != null ? "\"need_password\":\"true\""
					: "\"need_password\":\"false\"," + keys(create(f.get("email"), null));
			break;
		case "login":
			json = account != null && account[0] != null && account[0].equals(f.get("password"))
					? "\"success\":\"true\"," + keys(account)
					: "\"success\":\"false\",\"reason\":\"Wrong email or password\"";
			break;
		case "forgot":
			json = "\"success\":\"" + (account != null) + "\"";
			break;
		case "sms":
			sms.add(f.get("phone") + " " + f.get("pin"));
			json = "\"success\":\"true\"";
			break;
		default:
			reply(ex, 404, "");
			return;
		}
		reply(ex, 200, "{" + json + "}");
	}

	static String keys(String[] account) {
		return "\"pin\":\"" + account[1] + "\",\"key\":\"" + account[2] + "\",\"secret\":\"" + account[3] + "\"";
	}

	public static void main(String[] args) throws IOException {
		String[] users = java.util.Arrays.copyOfRange(args, 1, args.length);
		System.out.println(new CloudStub(Integer.parseInt(args[0]), users).url() + "/api/");
	}
}
