/*
 * Stand-in for the market site that MarketLogin signs in to at G.MARKET_URL. Any address whose
 * query has "auth=" sets a session cookie; /account, with it, shows the account's email and one
 * table row a device; a POST to /setuserdata with it and a device's id and token renames the
 * device to fn. Other addresses answer a plain page.
 * By hand: java -cp target/test-classes com.mirino.stubs.MarketStub PORT EMAIL ["name|maker|model|carrier" ...]
 */
package com.mirino.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MarketStub extends StubServer {
	final String email;
	/** Each device is {name, maker, model, carrier, token}; its id is its index. */
	public final List<String[]> devices = new CopyOnWriteArrayList<>();
	final Set<String> sessions = ConcurrentHashMap.newKeySet();

	public MarketStub(int port, String email, String... devices) throws IOException {
		super(port);
		this.email = email;
		for (String d : devices)
			this.devices.add((d + "|" + UUID.randomUUID()).split("\\|"));
		start();
	}

	@Override
	protected void handle(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getQuery();
		String path = ex.getRequestURI().getPath();
		if (query != null && query.contains("auth=")) {
			String sid = UUID.randomUUID().toString();
			sessions.add(sid);
			ex.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; Path=/");
			reply(ex, 200, "<html><body>Signed in</body></html>");
		} else if (!path.equals("/account") && !path.equals("/setuserdata")) {
			reply(ex, 200, "<html><body>Market</body></html>");
		} else if (!sessions.contains(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")).replaceFirst(".*SID=([^;]*).*", "$1"))) {
			reply(ex, 403, "Sign in first");
		} else if (path.equals("/account")) {
			StringBuilder page = new StringBuilder("<html><body><div class=\"gbpc\"><span class=\"gbps2\">" + email + "</span></div><table>");
			for (int i = 0; i < devices.size(); i++) {
				String[] d = devices.get(i);
				page.append("<tr class=\"editable-device\"><td class=\"device-field\"><div class=\"device-name\">").append(d[0])
						.append("</div></td><td class=\"device-field\">").append(d[1]).append("</td><td class=\"device-field\">").append(d[2])
						.append("</td><td class=\"device-field\">").append(d[3]).append("</td><td><form class=\"device-form\"><input name=\"id\" value=\"")
						.append(i).append("\"><input name=\"token\" value=\"").append(d[4]).append("\"></form></td></tr>");
			}
			reply(ex, 200, page.append("</table></body></html>").toString());
		} else {
			Map<String, String> f = form(ex);
			String[] d = devices.get(Integer.parseInt(f.get("id")));
			boolean ok = d[4].equals(f.get("token"));
			if (ok)
				d[0] = f.get("fn");
			reply(ex, ok ? 200 : 403, "");
		}
	}

	public static void main(String[] args) throws IOException {
		String[] devices = java.util.Arrays.copyOfRange(args, 2, args.length);
		System.out.println(new MarketStub(Integer.parseInt(args[0]), args[1], devices).url());
	}
}
