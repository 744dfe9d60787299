/*
 * Checks that a conference splits its server address into host and port, and runs a full loopback
 * session through a local TURN server. The signal helper feeds each conference's offer/answer and
 * candidate events into the other conference's receive methods. Link-up and SCTP receive events
 * are counted on latches so the test thread can wait on them with timeouts. A message is sent from
 * c1 to c2, then a reply goes back from c2 to c1. Both conferences are unlinked before the server
 * stops in the finally block.
 */
package fm.icelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fm.SingleAction;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/**
 * Two conferences in one process, signalled to each other directly, link up over ICE on the
 * loopback address through a local TURN server's relay, and messages cross the SCTP stream both ways.
 */
public class ICELoopbackTest
{
	/**
	 * Wraps checked exceptions in RuntimeException because SingleAction.invoke declares none.
	 * fromId is the peer ID that the receiving side files the data under, so it must match the IDs
	 * later used with link, getLink and sendSCTP.
	 */
	private static void signal(final Conference from, final Conference to, final String fromId)
	{
		from.addOnLinkOfferAnswer(new SingleAction<LinkOfferAnswerArgs>()
		{
			public void invoke(LinkOfferAnswerArgs e)
			{
				try { to.receiveOfferAnswer(e.getOfferAnswer(), fromId); } catch (Exception ex) { throw new RuntimeException(ex); }
			}
		});
		from.addOnLinkCandidate(new SingleAction<LinkCandidateArgs>()
		{
			public void invoke(LinkCandidateArgs e)
			{
				try { to.receiveCandidate(e.getCandidate(), fromId); } catch (Exception ex) { throw new RuntimeException(ex); }
			}
		});
	}

	@Test
	public void serverPortIsReadFromAndSetInTheServerAddress() throws Exception
	{
		// The port is parsed from the address text: setServerPort rewrites the port part of the
		// address, and setServerAddress also accepts a bracketed IPv6 host.
		Conference conference = new Conference("127.0.0.1:5000", Stream.createSctpStream());
		assertEquals(5000, conference.getServerPort());
		conference.setServerPort(6000);
		assertEquals("127.0.0.1:6000", conference.getServerAddress());
		conference.setServerAddress("[::1]:7000");
		assertEquals(7000, conference.getServerPort());
	}

	@Test
	public void conferencesLinkThroughRelayAndExchangeSctpMessages() throws Exception
	{
		Server server = new Server(false);
		server.addUser("robot", "secret");
		// Port 0 leaves the choice of port to the system, and getPort reads back the port in use
		// to build the address both conferences share.
		server.start("127.0.0.1", 0);
		try
		{
			Stream stream1 = Stream.createSctpStream();
			Stream stream2 = Stream.createSctpStream();
			String serverAddress = "127.0.0.1:" + server.getPort();
			Conference c1 = new Conference(serverAddress, stream1);
			Conference c2 = new Conference(serverAddress, stream2);
			// Both sides use the credentials registered with addUser, so the relay allocations can
			// authenticate.
			for (Conference c : new Conference[] { c1, c2 })
			{
				c.setPrivateIPAddresses(new String[] { "127.0.0.1" });
				c.setRelayUsername("robot");
				c.setRelayPassword("secret");
				c.setRelayRealm("icelink");
				// only relayed candidates are offered, so the link must go through the TURN server
				c.setSuppressPrivateCandidates(true);
				c.setSuppressPublicCandidates(true);
			}
			// Signalling runs both ways: c2 needs c1's offer and candidates to answer, and c1
			// needs c2's answer and candidates to finish ICE.
			signal(c1, c2, "c1");
			signal(c2, c1, "c2");

			// The count is 2 because one action is shared and each conference raises link-up once
			// for its side.
			final CountDownLatch up = new CountDownLatch(2);
			SingleAction<LinkUpArgs> onUp = new SingleAction<LinkUpArgs>()
			{
				public void invoke(LinkUpArgs e) { up.countDown(); }
			};
			c1.addOnLinkUp(onUp);
			c2.addOnLinkUp(onUp);
			final CountDownLatch received = new CountDownLatch(1);
			final AtomicReference<String> text = new AtomicReference<String>();
			c2.addOnLinkReceiveSCTP(new SingleAction<LinkReceiveSCTPArgs>()
			{
				public void invoke(LinkReceiveSCTPArgs e)
				{
					// If decoding fails, the latch is still released, and text stays null so the
					// later equality check fails.
					try { text.set(new String(e.getMessage().getPayload(), "UTF-8")); } catch (Exception ex) { }
					received.countDown();
				}
			});

			// Only c1 starts the link, so c2 joins by answering the offer it receives through
			// signal.
			c1.link("c2");
			assertTrue("links did not come up", up.await(30, TimeUnit.SECONDS));

			SCTPMessage message = new SCTPMessage("forward".getBytes("UTF-8"));
			message.setPayloadType(51);
			boolean sent = false;
			// Each pass waits up to 200 ms, giving about 10 s in all. The && chain skips sendSCTP
			// while no link exists and skips the wait when the send returns false.
			for (int i = 0; i < 50 && !sent; i++)
			{
				// the association finishes its handshake just after the link is up
				sent = c1.getLink("c2") != null && c1.sendSCTP(new SendSCTPArgs(stream1, 0, message), "c2") && received.await(200, TimeUnit.MILLISECONDS);
			}
			// A latch already at zero returns true at once, so this only waits longer if the loop
			// ran out.
			assertTrue("SCTP message did not arrive", received.await(10, TimeUnit.SECONDS));
			assertEquals("forward", text.get());

			// and a reply the other way
			final CountDownLatch replied = new CountDownLatch(1);
			final AtomicReference<String> reply = new AtomicReference<String>();
			c1.addOnLinkReceiveSCTP(new SingleAction<LinkReceiveSCTPArgs>()
			{
				public void invoke(LinkReceiveSCTPArgs e)
				{
					// The peer ID is the fromId c2 used when it signalled, so the expected text is
					// "back from c2".
					try { reply.set(new String(e.getMessage().getPayload(), "UTF-8") + " from " + e.getPeerId()); } catch (Exception ex) { }
					replied.countDown();
				}
			});
			SCTPMessage back = new SCTPMessage("back".getBytes("UTF-8"));
			back.setPayloadType(51);
			assertTrue(c2.sendSCTP(new SendSCTPArgs(stream2, 0, back), "c1"));
			assertTrue("SCTP reply did not arrive", replied.await(10, TimeUnit.SECONDS));
			assertEquals("back from c2", reply.get());
			// Unlinking comes before the finally block, so the server is still running while the
			// links close.
			c1.unlinkAll();
			c2.unlinkAll();
		}
		finally
		{
			server.stop();
		}
	}
}
