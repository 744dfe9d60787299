// Stands in for the WebSync server the app reaches at PadBotConstants.WEB_SYNC_SERVER_IP: a small
// Bayeux-over-HTTP server (JDK com.sun.net.httpserver) written from what fm.websync.Client sends.
// It keeps clients, their bound records and channel subscriptions in memory and answers the
// handshake (connect), long-polling /meta/connect, disconnect, bind, unbind, subscribe,
// unsubscribe, publish, notify and service messages. notifyBound lets the cloud stand-in push
// data to the clients bound to a user's record.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import fm.Guid;
import fm.websync.Message;
import fm.websync.Record;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each POST body is parsed into Bayeux messages, and process handles them one by one, adding reply
 * strings that are joined into a JSON array; any other method gets an empty array. Queues, channel
 * lists and bound records are changed only under the one shared lock. enqueue wakes every waiting
 * stream call, so a held /meta/connect returns as soon as publish, notify, a subscriber change or
 * notifyBound queues data for that client, or when disconnect or stop closes it. Replies are built
 * as maps of already serialized JSON values, which object joins into a JSON object.
 */
public class WebSyncServer {
	private static final String SubscribersPrefix = "/fm/subscribers";

	/** A connected client: its bound records, its channels and the messages waiting for its next stream request. */
	private static class ClientState {
		final String clientId;
		final String sessionId;
		final LinkedHashMap<String, Record> records = new LinkedHashMap<String, Record>();
		final ArrayList<String> channels = new ArrayList<String>();
		final LinkedList<String> queue = new LinkedList<String>();
		boolean closed;

		ClientState(String clientId, String sessionId) {
			this.clientId = clientId;
			this.sessionId = sessionId;
		}
	}

	private final HttpServer _server;
	private final ExecutorService _executor;
	private final ConcurrentHashMap<String, ClientState> _clients = new ConcurrentHashMap<String, ClientState>();
	private final Object _lock = new Object();
	private final int _serverTimeout;

	private WebSyncServer(HttpServer server, ExecutorService executor, int serverTimeout) {
		_server = server;
		_executor = executor;
		_serverTimeout = serverTimeout;
	}

	/**
	 * Starts the server on the loopback address (the host is the setting padbot.websync.host) and
	 * the port (0 picks a free one). Stream requests are held up to padbot.websync.timeout
	 * milliseconds (25000) when there is nothing to deliver.
	 */
	public static WebSyncServer start(int port) throws Exception {
		String host = System.getProperty("padbot.websync.host", "127.0.0.1");
		int timeout = Integer.parseInt(System.getProperty("padbot.websync.timeout", "25000"));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
		ExecutorService executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		final WebSyncServer instance = new WebSyncServer(server, executor, timeout);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) {
				instance.handle(exchange);
			}
		});
		server.start();
		return instance;
	}

	public int getPort() {
		return _server.getAddress().getPort();
	}

	public void stop() {
		synchronized (_lock) {
			for (ClientState client : _clients.values()) {
				client.closed = true;
			}
			_lock.notifyAll();
		}
		_server.stop(0);
		_executor.shutdownNow();
	}

	/**
	 * Sends a notification with the data to every client that has bound a record with the key
	 * and value. A null value matches any value; otherwise the record's value matches when it is
	 * that JSON text, or a JSON string holding that text.
	 */
	public void notifyBound(String recordKey, String recordValue, String dataJson) {
		synchronized (_lock) {
			for (ClientState client : _clients.values()) {
				Record record = client.records.get(recordKey);
				if (record != null && valueMatches(record.getValueJson(), recordValue)) {
					LinkedHashMap<String, String> out = new LinkedHashMap<String, String>();
					out.put("channel", fm.Serializer.serializeString("/meta/notify"));
					out.put("data", dataJson);
					out.put("ext", object(ext("fm.notify", fm.Serializer.serializeString(client.clientId))));
					enqueue(client, object(out));
				}
			}
		}
	}

	private static boolean valueMatches(String valueJson, String recordValue) {
		if (recordValue == null) {
			return true;
		}
		if (valueJson == null) {
			return false;
		}
		return valueJson.trim().equals(recordValue.trim()) || recordValue.equals(fm.Serializer.deserializeString(valueJson));
	}

	// ---- HTTP ----

	private void handle(HttpExchange exchange) {
		try {
			String response;
			if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
				response = "[]";
			} else {
				String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
				Message[] messages = Message.fromJsonMultiple(body);
				ArrayList<String> replies = new ArrayList<String>();
				if (messages != null) {
					for (Message message : messages) {
						process(message, replies);
					}
				}
				response = "[" + String.join(",", replies) + "]";
			}
			byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		} catch (Exception ex) {
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	private void process(Message message, ArrayList<String> replies) throws Exception {
		String channel = message.getBayeuxChannel();
		if ("/meta/handshake".equals(channel)) {
			handshake(message, replies);
			return;
		}
		ClientState client = message.getClientId().getHasValue() ? _clients.get(message.getClientId().getValue().toString()) : null;
		if (client == null) {
			LinkedHashMap<String, String> reply = reply(message, false);
			reply.put("error", fm.Serializer.serializeString("401::Unknown client"));
			reply.put("advice", "{\"reconnect\":\"handshake\"}");
			replies.add(object(reply));
			return;
		}
		if ("/meta/connect".equals(channel)) {
			stream(client, message, replies);
		} else if ("/meta/disconnect".equals(channel)) {
			disconnect(client);
			replies.add(object(reply(message, true)));
		} else if ("/meta/bind".equals(channel) || "/meta/unbind".equals(channel)) {
			bind(client, message, "/meta/bind".equals(channel), replies);
		} else if ("/meta/subscribe".equals(channel) || "/meta/unsubscribe".equals(channel)) {
			subscribe(client, message, "/meta/subscribe".equals(channel), replies);
		} else if ("/meta/notify".equals(channel)) {
			notify(client, message, replies);
		} else if (channel != null && (channel.equals("/service") || channel.startsWith("/service/"))) {
			LinkedHashMap<String, String> reply = reply(message, true);
			putData(reply, message);
			replies.add(object(reply));
		} else if (channel != null && !channel.startsWith("/meta/")) {
			publish(client, message, replies);
		} else {
			LinkedHashMap<String, String> reply = reply(message, false);
			reply.put("error", fm.Serializer.serializeString("400::Unknown channel"));
			replies.add(object(reply));
		}
	}

	private void handshake(Message message, ArrayList<String> replies) {
		ClientState client = new ClientState(Guid.newGuid().toString(), Guid.newGuid().toString());
		_clients.put(client.clientId, client);
		LinkedHashMap<String, String> reply = reply(message, true);
		reply.put("clientId", fm.Serializer.serializeString(client.clientId));
		reply.put("version", fm.Serializer.serializeString("1.0"));
		reply.put("supportedConnectionTypes", "[\"long-polling\"]");
		LinkedHashMap<String, String> ext = ext("fm.sessionId", fm.Serializer.serializeString(client.sessionId));
		ext.put("fm.timeout", Integer.toString(_serverTimeout));
		reply.put("ext", object(ext));
		replies.add(object(reply));
	}

	/** Holds the stream request until something is queued for the client or the server timeout passes. */
	private void stream(ClientState client, Message message, ArrayList<String> replies) throws InterruptedException {
		long end = System.currentTimeMillis() + _serverTimeout;
		synchronized (_lock) {
			while (client.queue.isEmpty() && !client.closed && System.currentTimeMillis() < end) {
				_lock.wait(Math.max(1, end - System.currentTimeMillis()));
			}
			if (!client.queue.isEmpty()) {
				replies.addAll(client.queue);
				client.queue.clear();
				return;
			}
		}
		replies.add(object(reply(message, !client.closed)));
	}

	private void disconnect(ClientState client) {
		synchronized (_lock) {
			_clients.remove(client.clientId);
			for (String channel : new ArrayList<String>(client.channels)) {
				publishSubscriberChange(client, channel, "unsubscribe");
			}
			client.channels.clear();
			client.records.clear();
			client.closed = true;
			_lock.notifyAll();
		}
	}

	private void bind(ClientState client, Message message, boolean bind, ArrayList<String> replies) {
		Record[] records = message.getRecords();
		synchronized (_lock) {
			if (records != null) {
				for (Record record : records) {
					if (bind) {
						client.records.put(record.getKey(), record);
					} else {
						client.records.remove(record.getKey());
					}
				}
			}
		}
		LinkedHashMap<String, String> reply = reply(message, true);
		reply.put("binding", records == null ? "[]" : Record.toJsonMultiple(records));
		replies.add(object(reply));
	}

	private void subscribe(ClientState client, Message message, boolean subscribe, ArrayList<String> replies) {
		String[] channels = message.getChannels() == null ? new String[0] : message.getChannels();
		LinkedHashMap<String, String> subscribers = new LinkedHashMap<String, String>();
		synchronized (_lock) {
			for (String channel : channels) {
				if (subscribe) {
					if (!channel.startsWith(SubscribersPrefix + "/")) {
						publishSubscriberChange(client, channel, "subscribe");
					}
					if (!client.channels.contains(channel)) {
						client.channels.add(channel);
					}
					if (!channel.startsWith(SubscribersPrefix + "/")) {
						subscribers.put(channel, subscribedClients(channel));
					}
				} else {
					client.channels.remove(channel);
					if (!channel.startsWith(SubscribersPrefix + "/")) {
						publishSubscriberChange(client, channel, "unsubscribe");
					}
				}
			}
		}
		LinkedHashMap<String, String> reply = reply(message, true);
		reply.put("subscription", fm.Serializer.serializeStringArray(channels));
		LinkedHashMap<String, String> ext = new LinkedHashMap<String, String>();
		String tag = message.getTag();
		if (tag != null) {
			ext.put("fm.tag", fm.Serializer.serializeString(tag));
		}
		if (subscribe) {
			ext.put("fm.subscribers", object(subscribers));
		}
		reply.put("ext", object(ext));
		replies.add(object(reply));
	}

	private void publish(ClientState client, Message message, ArrayList<String> replies) {
		String channel = message.getBayeuxChannel();
		LinkedHashMap<String, String> out = new LinkedHashMap<String, String>();
		out.put("channel", fm.Serializer.serializeString(channel));
		putData(out, message);
		LinkedHashMap<String, String> ext = copyExt(message);
		ext.put("fm.publishing", clientJson(client));
		out.put("ext", object(ext));
		String delivery = object(out);
		synchronized (_lock) {
			for (ClientState subscriber : _clients.values()) {
				if (subscriber.channels.contains(channel)) {
					enqueue(subscriber, delivery);
				}
			}
		}
		LinkedHashMap<String, String> reply = reply(message, true);
		putData(reply, message);
		replies.add(object(reply));
	}

	private void notify(ClientState client, Message message, ArrayList<String> replies) {
		ClientState target = message.getNotifyClientId().getHasValue() ? _clients.get(message.getNotifyClientId().getValue().toString()) : null;
		LinkedHashMap<String, String> reply = reply(message, target != null);
		if (target == null) {
			reply.put("error", fm.Serializer.serializeString("404::Unknown notify client"));
		} else {
			LinkedHashMap<String, String> out = new LinkedHashMap<String, String>();
			out.put("channel", fm.Serializer.serializeString("/meta/notify"));
			putData(out, message);
			LinkedHashMap<String, String> ext = copyExt(message);
			ext.put("fm.notifying", clientJson(client));
			out.put("ext", object(ext));
			synchronized (_lock) {
				enqueue(target, object(out));
			}
		}
		putData(reply, message);
		replies.add(object(reply));
	}

	// called with _lock held
	private void publishSubscriberChange(ClientState client, String channel, String type) {
		String changeChannel = SubscribersPrefix + channel;
		LinkedHashMap<String, String> change = new LinkedHashMap<String, String>();
		change.put("client", clientJson(client));
		change.put("type", fm.Serializer.serializeString(type));
		LinkedHashMap<String, String> out = new LinkedHashMap<String, String>();
		out.put("channel", fm.Serializer.serializeString(changeChannel));
		out.put("data", object(change));
		String delivery = object(out);
		for (ClientState subscriber : _clients.values()) {
			if (subscriber != client && subscriber.channels.contains(changeChannel)) {
				enqueue(subscriber, delivery);
			}
		}
	}

	// called with _lock held
	private String subscribedClients(String channel) {
		ArrayList<String> list = new ArrayList<String>();
		for (ClientState subscriber : _clients.values()) {
			if (subscriber.channels.contains(channel)) {
				list.add(clientJson(subscriber));
			}
		}
		return "[" + String.join(",", list) + "]";
	}

	// called with _lock held
	private void enqueue(ClientState client, String messageJson) {
		client.queue.add(messageJson);
		_lock.notifyAll();
	}

	private static String clientJson(ClientState client) {
		LinkedHashMap<String, String> records = new LinkedHashMap<String, String>();
		for (Map.Entry<String, Record> entry : client.records.entrySet()) {
			records.put(entry.getKey(), entry.getValue().getValueJson() == null ? "null" : entry.getValue().getValueJson());
		}
		LinkedHashMap<String, String> out = new LinkedHashMap<String, String>();
		out.put("clientId", fm.Serializer.serializeString(client.clientId));
		out.put("boundRecords", object(records));
		return object(out);
	}

	// ---- JSON ----

	private static LinkedHashMap<String, String> reply(Message message, boolean successful) {
		LinkedHashMap<String, String> reply = new LinkedHashMap<String, String>();
		reply.put("channel", fm.Serializer.serializeString(message.getBayeuxChannel()));
		if (message.getId() != null) {
			reply.put("id", fm.Serializer.serializeString(message.getId()));
		}
		if (message.getClientId().getHasValue()) {
			reply.put("clientId", fm.Serializer.serializeString(message.getClientId().getValue().toString()));
		}
		reply.put("successful", successful ? "true" : "false");
		return reply;
	}

	private static void putData(LinkedHashMap<String, String> out, Message message) {
		if (message.getDataJson() != null) {
			out.put("data", message.getDataJson());
		}
	}

	private static LinkedHashMap<String, String> copyExt(Message message) {
		LinkedHashMap<String, String> ext = new LinkedHashMap<String, String>();
		for (String name : message.getExtensions().getNames()) {
			ext.put(name, message.getExtensions().getValueJson(name));
		}
		return ext;
	}

	private static LinkedHashMap<String, String> ext(String name, String valueJson) {
		LinkedHashMap<String, String> ext = new LinkedHashMap<String, String>();
		ext.put(name, valueJson);
		return ext;
	}

	private static String object(Map<String, String> values) {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, String> entry : values.entrySet()) {
			if (sb.length() > 1) {
				sb.append(',');
			}
			sb.append(fm.Serializer.serializeString(entry.getKey())).append(':').append(entry.getValue());
		}
		return sb.append('}').toString();
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}
}
