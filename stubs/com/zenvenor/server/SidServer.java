// Stand-in for the game's server behind Client_Url, which checks a sid: see README.md.
package com.zenvenor.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class SidServer {

	/**
	 * Starts the server on 127.0.0.1 at a free port. GET ?operation=GET_SID&sid=S takes any
	 * non-empty S as valid, with creator WDJ and an account derived from S.
	 */
	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String query = "&" + exchange.getRequestURI().getQuery() + "&";
			int at = query.indexOf("&sid=") + 5;
			String sid = at < 5 ? "" : query.substring(at, query.indexOf('&', at));
			String body = !query.contains("&operation=GET_SID&") || sid.isEmpty() ? "{\"valid\":\"false\"}"
					: "{\"valid\":\"true\",\"data\":{\"creator\":\"WDJ\",\"accountId\":\"" + Integer.toHexString(sid.hashCode()) + "\"}}";
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		return server;
	}
}
