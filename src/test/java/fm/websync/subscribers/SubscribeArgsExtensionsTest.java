/*
 * Tests the subscribers extension against a WebSync server started for each test on a free
 * loopback port. Carol subscribes to "/news" with handlers for other clients subscribing and
 * unsubscribing. Dave then subscribes and reads the list of subscribers inside his success
 * callback. Carol's queue must then show Dave's subscribe and, after he unsubscribes, his
 * unsubscribe. Each step waits on a queue for up to 10 seconds, so events must arrive in the
 * asserted order.
 */
package fm.websync.subscribers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fm.SingleAction;
import fm.websync.Client;
import fm.websync.ConnectArgs;
import fm.websync.ConnectFailureArgs;
import fm.websync.ConnectSuccessArgs;
import fm.websync.SubscribeArgs;
import fm.websync.SubscribeSuccessArgs;
import fm.websync.SubscribedClient;
import fm.websync.UnsubscribeArgs;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubserver.WebSyncServer;

/** The subscribers extension against the WebSync stand-in on a free loopback port. */
public class SubscribeArgsExtensionsTest {
	private WebSyncServer server;
	private String url;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port. The URL uses the port the server reports.
		server = WebSyncServer.start(0);
		url = "http://127.0.0.1:" + server.getPort() + "/websync.ashx";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void subscribersAreListedAndTheirChangesNotified() throws Exception {
		Client carol = connect();
		Client dave = connect();
		final BlockingQueue<String> carolEvents = new LinkedBlockingQueue<String>();
		final BlockingQueue<String> daveEvents = new LinkedBlockingQueue<String>();

		SubscribeArgs carolArgs = new SubscribeArgs("/news");
		carolArgs.setOnSuccess(new SingleAction<SubscribeSuccessArgs>() {
			public void invoke(SubscribeSuccessArgs e) {
				carolEvents.add("subscribed");
			}
		});
		// The extension attaches the subscribe and unsubscribe handlers to plain SubscribeArgs,
		// before subscribe is called.
		SubscribeArgsExtensions.setOnClientSubscribe(carolArgs, new SingleAction<ClientSubscribeArgs>() {
			public void invoke(ClientSubscribeArgs e) {
				carolEvents.add("subscribe " + e.getChannel() + " " + e.getSubscribedClient().getClientId());
			}
		});
		SubscribeArgsExtensions.setOnClientUnsubscribe(carolArgs, new SingleAction<ClientUnsubscribeArgs>() {
			public void invoke(ClientUnsubscribeArgs e) {
				carolEvents.add("unsubscribe " + e.getChannel() + " " + e.getUnsubscribedClient().getClientId());
			}
		});
		carol.subscribe(carolArgs);
		// The test waits for Carol's subscription before Dave subscribes, so that Carol is already
		// listed and can be notified of Dave.
		assertEquals("subscribed", carolEvents.poll(10, TimeUnit.SECONDS));

		SubscribeArgs daveArgs = new SubscribeArgs("/news");
		daveArgs.setOnSuccess(new SingleAction<SubscribeSuccessArgs>() {
			public void invoke(SubscribeSuccessArgs e) {
				// Any exception is put into the queue as text, so the assertions below show it
				// instead of waiting for a value that never comes.
				try {
					StringBuilder listed = new StringBuilder();
					// The result is keyed by channel, and only "/news" is read here.
					for (SubscribedClient client : SubscribeSuccessArgsExtensions.getSubscribedClients(e).get("/news")) {
						listed.append(client.getClientId()).append(' ');
					}
					// Trimming drops the trailing space, so two ids give "idA idB".
					daveEvents.add(listed.toString().trim());
				} catch (Exception ex) {
					daveEvents.add(ex.toString());
				}
			}
		});
		dave.subscribe(daveArgs);
		// the subscribers already there, the new one among them
		String listed = daveEvents.poll(10, TimeUnit.SECONDS);
		// Exactly two ids must be listed; the list text is the failure message.
		assertEquals(listed, 2, listed.split(" ").length);
		// The list must contain both Carol and Dave, so the new subscriber is counted with the
		// existing one.
		assertTrue(listed, listed.contains(carol.getClientId().toString()) && listed.contains(dave.getClientId().toString()));
		// After "subscribed", the next event in Carol's queue must be Dave's subscribe.
		assertEquals("subscribe /news " + dave.getClientId(), carolEvents.poll(10, TimeUnit.SECONDS));

		dave.unsubscribe(new UnsubscribeArgs("/news"));
		assertEquals("unsubscribe /news " + dave.getClientId(), carolEvents.poll(10, TimeUnit.SECONDS));

		carol.disconnect();
		dave.disconnect();
	}

	/**
	 * Blocks until connect answers. A failure becomes the compared text, and a timeout gives null.
	 */
	private Client connect() throws Exception {
		final BlockingQueue<String> result = new LinkedBlockingQueue<String>();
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
}
