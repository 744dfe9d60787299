/*
 * Tests the chat extension end to end against a WebSync server started for each test on a free
 * loopback port. Each client's join callbacks turn every event into one line of text in that
 * client's queue. The test then polls those queues in a fixed order, each poll waiting up to 10
 * seconds, so the order in which events arrive is itself checked. Alice joins, then Bob joins and
 * sees Alice, and Bob publishes to both of them. Finally Bob leaves, and Alice sees his client
 * leave, then his user leave, and nothing after that.
 */
package fm.websync.chat;

import static org.junit.Assert.assertEquals;

import fm.SingleAction;
import fm.websync.Client;
import fm.websync.ConnectArgs;
import fm.websync.ConnectFailureArgs;
import fm.websync.ConnectSuccessArgs;
import fm.websync.PublishArgs;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubserver.WebSyncServer;

/** The chat extension against the WebSync stand-in on a free loopback port. */
public class ChatClientExtensionsTest {
	/**
	 * A new server is started before each test and stopped after it, so no channel state carries
	 * over from one test to the next.
	 */
	private WebSyncServer server;
	private String url;

	@Before
	public void startServer() throws Exception {
		// Port 0 asks for any free port. getPort gives the port actually bound, and the URL is
		// built from it.
		server = WebSyncServer.start(0);
		url = "http://127.0.0.1:" + server.getPort() + "/websync.ashx";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void usersJoinChatSeeEachOtherTalkAndLeave() throws Exception {
		Client alice = connect();
		Client bob = connect();
		final BlockingQueue<String> aliceEvents = new LinkedBlockingQueue<String>();
		final BlockingQueue<String> bobEvents = new LinkedBlockingQueue<String>();

		ClientExtensions.join(alice, joinArgs("u-alice", "Alice", aliceEvents));
		// Alice is the first user in "/lobby", so her join success lists nobody.
		assertEquals("joined u-alice/Alice with []", aliceEvents.poll(10, TimeUnit.SECONDS));

		ClientExtensions.join(bob, joinArgs("u-bob", "Bob", bobEvents));
		// Bob's join success lists only Alice and not Bob himself, so the list holds the users
		// already in the channel.
		assertEquals("joined u-bob/Bob with [u-alice/Alice]", bobEvents.poll(10, TimeUnit.SECONDS));
		// Alice is told about Bob's user join before his client join, and the two polls check that
		// order.
		assertEquals("user join u-bob/Bob", aliceEvents.poll(10, TimeUnit.SECONDS));
		// The expected text joins bob.getClientId() into a string, while the callback prints
		// getClientId().getValue(), so both must give the same text.
		assertEquals("client join u-bob/Bob " + bob.getClientId(), aliceEvents.poll(10, TimeUnit.SECONDS));

		// The payload is a JSON string literal, so its quotes are part of the data that
		// getDataJson hands back.
		bob.publish(new PublishArgs("/lobby", "\"hi all\""));
		assertEquals("from u-bob/Bob to u-alice: \"hi all\"", aliceEvents.poll(10, TimeUnit.SECONDS));
		// The publisher also receives its own message. Each receiver's getUserId is its own id, so
		// the "to" part differs between the two queues.
		assertEquals("from u-bob/Bob to u-bob: \"hi all\"", bobEvents.poll(10, TimeUnit.SECONDS));

		LeaveArgs leaveArgs = new LeaveArgs("/lobby");
		leaveArgs.setOnSuccess(new SingleAction<LeaveSuccessArgs>() {
			public void invoke(LeaveSuccessArgs e) {
				bobEvents.add("left " + e.getChannel());
			}
		});
		leaveArgs.setOnFailure(new SingleAction<LeaveFailureArgs>() {
			public void invoke(LeaveFailureArgs e) {
				bobEvents.add("leave failed " + e.getException().getMessage());
			}
		});
		ClientExtensions.leave(bob, leaveArgs);
		assertEquals("left /lobby", bobEvents.poll(10, TimeUnit.SECONDS));
		// On leave the order is reversed compared with join: client leave comes first, then user
		// leave.
		assertEquals("client leave u-bob/Bob " + bob.getClientId(), aliceEvents.poll(10, TimeUnit.SECONDS));
		assertEquals("user leave u-bob/Bob", aliceEvents.poll(10, TimeUnit.SECONDS));
		// A short poll that must come back empty shows that Alice gets no further events after
		// Bob's leave.
		assertEquals(null, aliceEvents.poll(300, TimeUnit.MILLISECONDS));

		alice.disconnect();
		bob.disconnect();
	}

	/**
	 * Every callback adds exactly one line to events. A failure then shows up as a mismatched
	 * assertion carrying its message, instead of as a timeout that gives null.
	 */
	private static JoinArgs joinArgs(String userId, String nickname, final BlockingQueue<String> events) throws Exception {
		JoinArgs args = new JoinArgs("/lobby");
		args.setUserId(userId);
		args.setUserNickname(nickname);
		args.setOnSuccess(new SingleAction<JoinSuccessArgs>() {
			public void invoke(JoinSuccessArgs e) {
				StringBuilder users = new StringBuilder();
				for (ChatUser user : e.getUsers()) {
					// The separator goes before every name except the first, so two users give
					// "u-a/A, u-b/B".
					users.append(users.length() == 0 ? "" : ", ").append(name(user));
				}
				events.add("joined " + e.getUserId() + "/" + e.getUserNickname() + " with [" + users + "]");
			}
		});
		args.setOnFailure(new SingleAction<JoinFailureArgs>() {
			public void invoke(JoinFailureArgs e) {
				events.add("join failed " + e.getException().getMessage());
			}
		});
		args.setOnReceive(new SingleAction<JoinReceiveArgs>() {
			public void invoke(JoinReceiveArgs e) {
				events.add("from " + name(e.getPublishingUser()) + " to " + e.getUserId() + ": " + e.getDataJson());
			}
		});
		args.setOnUserJoin(new SingleAction<UserJoinArgs>() {
			public void invoke(UserJoinArgs e) {
				events.add("user join " + name(e.getJoinedUser()));
			}
		});
		args.setOnUserClientJoin(new SingleAction<UserClientJoinArgs>() {
			public void invoke(UserClientJoinArgs e) {
				events.add("client join " + name(e.getJoinedUser()) + " " + e.getJoinedUser().getClientId().getValue());
			}
		});
		args.setOnUserLeave(new SingleAction<UserLeaveArgs>() {
			public void invoke(UserLeaveArgs e) {
				events.add("user leave " + name(e.getLeftUser()));
			}
		});
		args.setOnUserClientLeave(new SingleAction<UserClientLeaveArgs>() {
			public void invoke(UserClientLeaveArgs e) {
				events.add("client leave " + name(e.getLeftUser()) + " " + e.getLeftUser().getClientId().getValue());
			}
		});
		return args;
	}

	/**
	 * Builds the "userId/nickname" form that every expected string in this test uses.
	 */
	private static String name(ChatUser user) {
		return user.getUserId() + "/" + user.getUserNickname();
	}

	/**
	 * Blocks until the connect callback answers. A failure becomes the compared value "failed:
	 * ...", and no answer within 10 seconds gives null, so the assertion fails in both cases.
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
