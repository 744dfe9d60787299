package fm.websync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import fm.SingleAction;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubserver.WebSyncServer;

/** Clients against the WebSync stand-in on a free loopback port. */
public class WebSyncClientTest {
	private WebSyncServer server;
	private String url;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, and the URL is built from the port the server
		// reports.
		server = WebSyncServer.start(0);
		url = "http://127.0.0.1:" + server.getPort() + "/websync.ashx";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Success and failure both land in the queue, so a failed connect shows its error message in
	 * the assertion. If neither callback fires within 10 s, poll returns null and the assertion
	 * fails.
	 */
	private Client connect() throws Exception {
		final BlockingQueue<String> result = new ArrayBlockingQueue<String>(4);
		Client client = new Client(url);
		ConnectArgs args = new ConnectArgs();
		args.setOnSuccess(new SingleAction<ConnectSuccessArgs>() {
			public void invoke(ConnectSuccessArgs e) {
				result.add("ok");
			}
		});
		args.setOnFailure(new SingleAction<ConnectFailureArgs>() {
			public void invoke(ConnectFailureArgs e) {
				result.add("failed: " + e.getErrorMessage());
			}
		});
		client.connect(args);
		assertEquals("ok", result.poll(10, TimeUnit.SECONDS));
		return client;
	}

	@Test
	public void bindSubscribePublishAndNotifyBound() throws Exception {
		Client alice = connect();
		Client bob = connect();
		assertTrue(alice.getIsConnected());
		// Two connections must be given different client IDs, or the notify by client ID below
		// could not pick out bob.
		assertTrue(!alice.getClientId().equals(bob.getClientId()));

		// bob binds his user record, as WebSyncService does, and listens for notifications
		final BlockingQueue<String> bound = new ArrayBlockingQueue<String>(4);
		final BlockingQueue<String> notified = new ArrayBlockingQueue<String>(4);
		bob.addOnNotify(new SingleAction<NotifyReceiveArgs>() {
			public void invoke(NotifyReceiveArgs e) {
				notified.add(e.getDataJson());
			}
		});
		BindArgs bindArgs = new BindArgs("bob", "{\"username\":\"bob\",\"appType\":\"1\"}", true);
		bindArgs.setOnSuccess(new SingleAction<BindSuccessArgs>() {
			public void invoke(BindSuccessArgs e) {
				bound.add(e.getKey());
			}
		});
		bob.bind(bindArgs);
		assertEquals("bob", bound.poll(10, TimeUnit.SECONDS));
		// getBoundRecords is keyed by record key and holds the value JSON as it was bound.
		assertEquals("{\"username\":\"bob\",\"appType\":\"1\"}", bob.getBoundRecords().get("bob").getValueJson());

		// bob subscribes; alice publishes; bob receives
		final BlockingQueue<String> subscribed = new ArrayBlockingQueue<String>(4);
		final BlockingQueue<String> received = new ArrayBlockingQueue<String>(4);
		SubscribeArgs subscribeArgs = new SubscribeArgs("/chat/room");
		subscribeArgs.setOnSuccess(new SingleAction<SubscribeSuccessArgs>() {
			public void invoke(SubscribeSuccessArgs e) {
				subscribed.add(e.getChannel());
			}
		});
		subscribeArgs.setOnReceive(new SingleAction<SubscribeReceiveArgs>() {
			public void invoke(SubscribeReceiveArgs e) {
				received.add(e.getChannel() + " " + e.getDataJson());
			}
		});
		bob.subscribe(subscribeArgs);
		assertEquals("/chat/room", subscribed.poll(10, TimeUnit.SECONDS));

		// The payload contains escaped quotes, which must reach the subscriber unchanged, along
		// with the channel name.
		alice.publish(new PublishArgs("/chat/room", "{\"text\":\"hello \\\"bob\\\"\"}"));
		assertEquals("/chat/room {\"text\":\"hello \\\"bob\\\"\"}", received.poll(10, TimeUnit.SECONDS));

		// the cloud stand-in pushes to the user bob through his bound record
		server.notifyBound("bob", null, "{\"messageType\":\"3\",\"receiver\":\"bob\"}");
		assertEquals("{\"messageType\":\"3\",\"receiver\":\"bob\"}", notified.poll(10, TimeUnit.SECONDS));

		// a client notifies another by its client ID
		alice.notify(new NotifyArgs(bob.getClientId(), "[1,2]"));
		assertEquals("[1,2]", notified.poll(10, TimeUnit.SECONDS));

		final BlockingQueue<String> disconnected = new ArrayBlockingQueue<String>(4);
		DisconnectArgs disconnectArgs = new DisconnectArgs();
		disconnectArgs.setOnComplete(new SingleAction<DisconnectCompleteArgs>() {
			public void invoke(DisconnectCompleteArgs e) {
				// The completion callback reports an exception or null, so "ok" means the
				// disconnect finished without error.
				disconnected.add(e.getException() == null ? "ok" : e.getException().getMessage());
			}
		});
		bob.disconnect(disconnectArgs);
		assertEquals("ok", disconnected.poll(10, TimeUnit.SECONDS));
		alice.disconnect();
	}

	@Test
	public void notifyBoundReachesOnlyMatchingRecord() throws Exception {
		Client carol = connect();
		final BlockingQueue<String> notified = new ArrayBlockingQueue<String>(4);
		carol.addOnNotify(new SingleAction<NotifyReceiveArgs>() {
			public void invoke(NotifyReceiveArgs e) {
				notified.add(e.getDataJson());
			}
		});
		final BlockingQueue<String> bound = new ArrayBlockingQueue<String>(4);
		BindArgs bindArgs = new BindArgs("carol", "\"phone\"");
		bindArgs.setOnSuccess(new SingleAction<BindSuccessArgs>() {
			public void invoke(BindSuccessArgs e) {
				bound.add(e.getKey());
			}
		});
		carol.bind(bindArgs);
		assertNotNull(bound.poll(10, TimeUnit.SECONDS));

		// Only the third call matches both the key and the bound value, which is the JSON string
		// "\"phone\"". The first poll takes that payload.
		server.notifyBound("dave", null, "{\"to\":\"dave\"}");
		server.notifyBound("carol", "robot", "{\"to\":\"robot\"}");
		server.notifyBound("carol", "phone", "{\"to\":\"carol\"}");
		assertEquals("{\"to\":\"carol\"}", notified.poll(10, TimeUnit.SECONDS));
		// The 500 ms poll returning null shows that the "dave" and "robot" pushes did not arrive.
		assertEquals(null, notified.poll(500, TimeUnit.MILLISECONDS));
		carol.disconnect();
	}
}
