/*
 * Checks STUN parsing and encoding against the sample request from RFC 5769 and against messages
 * it builds itself. MESSAGE-INTEGRITY is checked with the right and a wrong short-term key, and a
 * flipped byte must fail the fingerprint. XOR-MAPPED and XOR-PEER addresses are round-tripped for
 * IPv4 and IPv6. AllocateInfo's even-port switch is checked, and an RTP header must not be taken
 * for STUN.
 */
package fm.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class STUNMessageTest
{
	/**
	 * Spaces are stripped and every two hex digits become one byte. With an odd digit count, the
	 * last digit is dropped by the integer division.
	 */
	private static byte[] hex(String s)
	{
		s = s.replace(" ", "");
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
		{
			b[i] = (byte)Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}

	// RFC 5769 section 2.1: sample request with short-term credentials
	private static final byte[] Rfc5769Request = hex(
		"000100582112a442b7e7a701bc34d686fa87dfae"
		+ "802200105354554e207465737420636c69656e74"
		+ "002400046e0001ff"
		+ "80290008932ff9b151263b36"
		+ "000600096576746a3a68367659202020"
		+ "000800149aeaa70cbfd8cb56781ef2b5b2d3f249c1b571a2"
		+ "80280004e57a3bcf");

	@Test
	public void parsesRfc5769SampleRequestAndChecksIntegrity() throws Exception
	{
		STUNMessage message = STUNMessage.parseBytes(Rfc5769Request);
		assertTrue(message instanceof STUNBindingRequest);
		assertEquals("evtj:h6vY", message.getUsername().getValue());
		assertEquals(0x6e0001ffL, message.getPriority().getPriority());
		assertEquals(0x932ff9b151263b36L, message.getIceControlled().getTieBreaker());
		assertNotNull(message.getFingerprint());
		// The short-term key is made from the password alone, so the sample validates only with
		// its own password.
		assertTrue(message.getMessageIntegrity().isValid(STUN.createShortTermKey("VOkJxbRl1RmTxUk/WvJxBt")));
		assertFalse(message.getMessageIntegrity().isValid(STUN.createShortTermKey("wrong")));
	}

	@Test
	public void encodedRequestRoundTripsWithIntegrityAndFingerprint() throws Exception
	{
		byte[] key = STUN.createShortTermKey("secret");
		STUNBindingRequest request = new STUNBindingRequest();
		request.setUsername(new STUNUsernameAttribute("remote:local"));
		request.setIceControlling(new STUNIceControllingAttribute(0x0102030405060708L));
		request.setUseCandidate(new STUNUseCandidateAttribute());
		request.setPriority(new STUNPriorityAttribute(1853824767L));
		request.setMessageIntegrity(new STUNMessageIntegrityAttribute(key));
		request.setFingerprint(new STUNFingerprintAttribute());
		// getBytes fills in the integrity and fingerprint values, which were created without
		// message bytes to cover.
		byte[] bytes = request.getBytes();

		assertEquals(0, bytes.length % 4);
		// Bytes 2-3 hold the message length, which excludes the 20-byte header.
		assertEquals(bytes.length - 20, ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF));

		STUNMessage parsed = STUNMessage.parseBytes(bytes);
		assertTrue(parsed instanceof STUNBindingRequest);
		assertArrayEquals(request.getTransactionId(), parsed.getTransactionId());
		assertEquals("remote:local", parsed.getUsername().getValue());
		assertEquals(0x0102030405060708L, parsed.getIceControlling().getTieBreaker());
		assertNotNull(parsed.getUseCandidate());
		assertEquals(1853824767L, parsed.getPriority().getPriority());
		assertTrue(parsed.getMessageIntegrity().isValid(key));
		assertFalse(parsed.getMessageIntegrity().isValid(STUN.createShortTermKey("other")));
	}

	@Test
	public void alteredMessageFailsFingerprint() throws Exception
	{
		// The clone keeps the shared sample intact for the other tests. Changing one bit breaks
		// the fingerprint, so parseBytes returns null instead of a message.
		byte[] bytes = Rfc5769Request.clone();
		bytes[60] ^= 0x01; // a byte of the USERNAME value
		assertNull("A message with a wrong fingerprint was accepted.", STUNMessage.parseBytes(bytes));
	}

	@Test
	public void xorAddressesRoundTripForIPv4AndIPv6() throws Exception
	{
		// The response reuses a request's transaction ID. The XOR attributes take that ID because
		// the IPv6 address is XOR-ed with the magic cookie and the transaction ID.
		STUNBindingResponse response = new STUNBindingResponse(new STUNBindingRequest().getTransactionId(), true);
		response.setXorMappedAddress(new STUNXorMappedAddressAttribute("192.0.2.1", 32853, response.getTransactionId()));
		response.setXorPeerAddress(new STUNXorPeerAddressAttribute("2001:db8:1234:5678:11:2233:4455:6677", 32853, response.getTransactionId()));
		byte[] bytes = response.getBytes();
		// the port is sent XOR-ed with the top of the magic cookie: 32853 ^ 0x2112 = 0xa147
		assertEquals((byte)0xa1, bytes[26]);
		assertEquals((byte)0x47, bytes[27]);

		STUNMessage parsed = STUNMessage.parseBytes(bytes);
		assertTrue(parsed instanceof STUNBindingResponse);
		assertEquals(STUNMessageType.SuccessResponse, parsed.getMessageType());
		assertEquals("192.0.2.1", parsed.getXorMappedAddress().getIPAddress());
		assertEquals(32853, parsed.getXorMappedAddress().getPort());
		assertEquals("2001:db8:1234:5678:11:2233:4455:6677", parsed.getXorPeerAddress().getIPAddress());
		assertEquals(32853, parsed.getXorPeerAddress().getPort());
	}

	@Test
	public void allocateInfoTurnsTheEvenPortRequestOffAndOn()
	{
		STUNAllocateRequest request = new STUNAllocateRequest();
		request.setEvenPort(new STUNEvenPortAttribute(true));
		// AllocateInfo changes the request it wraps: false removes the EVEN-PORT attribute, so
		// getEvenPort on the request returns null, and true adds it back.
		AllocateInfo info = new AllocateInfo(request);
		info.setEvenPort(false);
		assertFalse(info.getEvenPort());
		assertNull(request.getEvenPort());
		info.setEvenPort(true);
		assertTrue(info.getEvenPort());
	}

	@Test
	public void nonStunDataIsNotTakenForStun() throws Exception
	{
		// an RTP header (version 2) must not be taken for STUN
		byte[] rtp = hex("80600001000000010000000100000000000000000000");
		assertNull("RTP was parsed as STUN.", STUNMessage.parseBytes(rtp));
	}
}
