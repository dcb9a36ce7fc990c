// Stand-in for the PubNub network, which can't be reached here: a small server on loopback that
// answers the HTTP requests the PubNub Java SDK 4.x sends. Publish stores a message; subscribe
// answers a handshake at once, then holds each long-poll until a message for one of its channels
// arrives, for every subscriber; joins and leaves go out on "<channel>-pnpres"; here-now counts
// the uuids subscribed to a channel; set state, heartbeat, leave and time are answered too.
// Run it with `java standin.pubnub.PubNubServer <port>`, or start(port) and stop() in-process.
package standin.pubnub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PubNubServer {
	private static final long HOLD_MILLIS = 280_000;
	private static final int KEPT_MESSAGES = 1000;
	private static final String PRESENCE = "-pnpres";

	private static final class Message {
		final long timetoken;
		final String channel;
		final JsonElement payload;

		Message(long timetoken, String channel, JsonElement payload) {
			this.timetoken = timetoken;
			this.channel = channel;
			this.payload = payload;
		}
	}

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable, "PubNubServer");
		thread.setDaemon(true);
		return thread;
	});
	private final List<Message> messages = new ArrayList<>();
	private final Map<String, Set<String>> subscriptions = new HashMap<>();
	private long lastTimetoken = System.currentTimeMillis() * 10_000;

	private PubNubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
		server.start();
	}

	public static PubNubServer start(int port) throws IOException {
		return new PubNubServer(port);
	}

	public static void main(String[] args) throws IOException {
		PubNubServer server = start(Integer.parseInt(args[0]));
		System.out.println("PubNub stand-in listening on 127.0.0.1:" + server.getPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void handle(HttpExchange exchange) throws IOException {
		int code = 200;
		JsonElement answer;
		try {
			String[] path = exchange.getRequestURI().getRawPath().split("/");
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			String uuid = query.get("uuid");
			// The publish and subscribe keys and the signature in the path are never checked, so
			// unlike PubNub, where each subscribe key has its own channels, every client here
			// shares one set of channels and messages.
			if (path[1].equals("publish")) {
				answer = publish(decode(path[5]), JsonParser.parseString(decode(path[7])));
			} else if (path[1].equals("time")) {
				answer = array(timetoken());
			} else if (path[2].equals("subscribe")) {
				answer = subscribe(uuid, channels(path[4]), Long.parseLong(query.getOrDefault("tt", "0")));
			} else if (path[2].equals("presence") && path.length == 7) {
				answer = hereNow(decode(path[6]), !"1".equals(query.get("disable_uuids")));
			} else if (path[2].equals("presence") && path[path.length - 1].equals("data")) {
				JsonObject state = new JsonObject();
				state.add("payload", JsonParser.parseString(query.get("state")));
				answer = state;
			} else if (path[2].equals("presence") && path[7].equals("leave")) {
				leave(uuid, channels(path[6]));
				answer = new JsonObject();
			} else if (path[2].equals("presence") && path[7].equals("heartbeat")) {
				// Heartbeats are answered but change nothing: PubNub drops a uuid that stops
				// heartbeating once its presence timeout passes, while here a uuid stays in
				// here-now until it leaves or subscribes without that channel.
				answer = new JsonObject();
			} else {
				code = 404;
				answer = array("Not found");
			}
		} catch (InterruptedException e) {
			exchange.close();
			return;
		} catch (RuntimeException e) {
			code = 400;
			answer = array(String.valueOf(e));
		}
		byte[] body = answer.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		} catch (IOException e) {
			// the client gave up on this request, as the SDK does with a poll it no longer needs
		}
	}

	private synchronized JsonElement publish(String channel, JsonElement payload) {
		long timetoken = add(channel, payload);
		return array(1, "Sent", String.valueOf(timetoken));
	}

	private synchronized JsonElement subscribe(String uuid, List<String> channels, long since)
			throws InterruptedException {
		Set<String> plain = new HashSet<>();
		for (String channel : channels) {
			if (!channel.endsWith(PRESENCE)) {
				plain.add(channel);
			}
		}
		Set<String> before = subscriptions.getOrDefault(uuid, Collections.emptySet());
		subscriptions.put(uuid, plain);
		for (String channel : plain) {
			if (!before.contains(channel)) {
				presence(channel, "join", uuid);
			}
		}

		JsonArray found = new JsonArray();
		long timetoken = since == 0 ? lastTimetoken : since;
		long deadline = System.currentTimeMillis() + HOLD_MILLIS;
		while (since != 0 && found.size() == 0 && System.currentTimeMillis() < deadline) {
			for (Message message : messages) {
				// Channels match by exact name only, so a wildcard subscription such as a.*
				// receives nothing here, unlike PubNub with wildcard subscribe enabled.
				if (message.timetoken > since && channels.contains(message.channel)) {
					JsonObject published = new JsonObject();
					published.addProperty("t", String.valueOf(message.timetoken));
					JsonObject entry = new JsonObject();
					entry.addProperty("c", message.channel);
					entry.add("d", message.payload);
					entry.add("p", published);
					found.add(entry);
					timetoken = message.timetoken;
				}
			}
			if (found.size() == 0) {
				wait(Math.max(1, deadline - System.currentTimeMillis()));
			}
		}
		JsonObject next = new JsonObject();
		next.addProperty("t", String.valueOf(timetoken));
		JsonObject answer = new JsonObject();
		answer.add("t", next);
		answer.add("m", found);
		return answer;
	}

	private synchronized void leave(String uuid, List<String> channels) {
		Set<String> subscribed = subscriptions.getOrDefault(uuid, Collections.emptySet());
		for (String channel : channels) {
			if (subscribed.remove(channel)) {
				presence(channel, "leave", uuid);
			}
		}
	}

	private synchronized JsonObject hereNow(String channel, boolean withUuids) {
		JsonArray uuids = new JsonArray();
		for (Map.Entry<String, Set<String>> subscribed : subscriptions.entrySet()) {
			if (subscribed.getValue().contains(channel)) {
				uuids.add(subscribed.getKey());
			}
		}
		JsonObject hereNow = new JsonObject();
		hereNow.addProperty("occupancy", uuids.size());
		if (withUuids) {
			hereNow.add("uuids", uuids);
		}
		return hereNow;
	}

	private void presence(String channel, String action, String uuid) {
		JsonObject event = new JsonObject();
		event.addProperty("action", action);
		event.addProperty("uuid", uuid);
		event.add("occupancy", hereNow(channel, false).get("occupancy"));
		event.addProperty("timestamp", System.currentTimeMillis() / 1000);
		add(channel + PRESENCE, event);
	}

	private long add(String channel, JsonElement payload) {
		long timetoken = timetoken();
		messages.add(new Message(timetoken, channel, payload));
		if (messages.size() > KEPT_MESSAGES) {
			messages.remove(0);
		}
		notifyAll();
		return timetoken;
	}

	private synchronized long timetoken() {
		lastTimetoken = Math.max(lastTimetoken + 1, System.currentTimeMillis() * 10_000);
		return lastTimetoken;
	}

	private static List<String> channels(String segment) {
		return Arrays.asList(decode(segment).split(","));
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				query.put(pair.substring(0, equals), decode(pair.substring(equals + 1)));
			}
		}
		return query;
	}

	/** Percent-decoding alone: a '+' stays a '+'. */
	private static String decode(String raw) {
		try {
			return URLDecoder.decode(raw.replace("+", "%2B"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JsonArray array(Object... values) {
		JsonArray array = new JsonArray();
		for (Object value : values) {
			if (value instanceof Number) {
				array.add((Number) value);
			} else {
				array.add((String) value);
			}
		}
		return array;
	}
}
