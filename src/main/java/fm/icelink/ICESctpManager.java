/*
 * Keeps association state behind _lock and never sends or calls back while holding it: each entry
 * point gathers the chunks to send and the callbacks to raise under the lock, then acts on them
 * after releasing it. open() must run first, because it sets the local tag, first TSN and port and
 * starts the timer thread; the client side then calls initiate(). processIncomingSCTPPacket drives
 * the handshake, buffers DATA for in-order delivery and answers with SACK, while incoming SACKs
 * prune the _outstanding queue that sendData fills and timerLoop resends from. The _finished flag
 * lets only one of onSuccess or onFailure fire, and only once.
 */
package fm.icelink;

import fm.DoubleAction;
import fm.EmptyAction;
import fm.Log;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * An SCTP association (RFC 4960) carried over the DTLS session of an ICE component, as data
 * channels use it (RFC 8261). The DTLS client side sends INIT once the handshake is done; the
 * server side answers with INIT-ACK and a state cookie, and the association is up after
 * COOKIE-ECHO / COOKIE-ACK. Messages travel in DATA chunks on the stream named by the channel
 * index, fragmented to fit a datagram, acknowledged with SACK and resent when unacknowledged.
 */
class ICESctpManager
{
	/**
	 * Chunk type codes, written into byte 0 of each chunk and matched in
	 * processIncomingSCTPPacket's switch. Any other type falls to the default case and is ignored.
	 */
	private static final int ChunkData = 0;
	private static final int ChunkInit = 1;
	private static final int ChunkInitAck = 2;
	private static final int ChunkSack = 3;
	private static final int ChunkHeartbeat = 4;
	private static final int ChunkHeartbeatAck = 5;
	private static final int ChunkAbort = 6;
	private static final int ChunkShutdown = 7;
	private static final int ChunkShutdownAck = 8;
	private static final int ChunkCookieEcho = 10;
	private static final int ChunkCookieAck = 11;
	private static final int ChunkShutdownComplete = 14;

	/**
	 * Parameter type of the state cookie, which follows the 16 fixed bytes of an INIT-ACK.
	 */
	private static final int ParamStateCookie = 7;

	// user data per DATA chunk, so that a packet stays under a typical path MTU after DTLS
	private static final int MaxFragmentSize = 1100;
	/**
	 * Base resend interval in milliseconds. timerLoop wakes every quarter of it (250 ms), and DATA
	 * chunks back off to their attempt count times this value, capped at eight times (8000 ms).
	 */
	private static final int RetransmitTimeout = 1000;
	/**
	 * A handshake chunk is sent at most MaxInitAttempts times before onFailure is raised. A DATA
	 * chunk is resent until its attempt count reaches MaxDataAttempts and is then kept in the
	 * queue without further resends.
	 */
	private static final int MaxInitAttempts = 8;
	private static final int MaxDataAttempts = 10;

	/**
	 * One shared source for the verification tag, the initial TSN and state cookies.
	 */
	private static final SecureRandom _random = new SecureRandom();

	/**
	 * Whether this end is the DTLS server, which waits for the peer's INIT.
	 */
	boolean _sctpIsServer;

	private ICEComponent _component;
	private int _outboundStreams;
	private int _inboundStreams;
	/**
	 * Sent unchanged in INIT, INIT-ACK and every SACK.
	 */
	private long _receiverWindow;
	private EmptyAction _onSuccess;
	private EmptyAction _onFailure;
	private DoubleAction<SCTPMessage, Integer> _onSCTPMessage;

	private final Object _lock = new Object();
	private int _port;
	/**
	 * _localTag is the tag the peer must put on every packet except INIT; _peerTag is the tag this
	 * end writes on its own packets.
	 */
	private long _localTag;
	private long _peerTag;
	/**
	 * The next TSN to assign. It starts at a random value and wraps at 2^32.
	 */
	private long _nextTsn;
	/**
	 * Highest peer TSN delivered in order. It is -1 until a handshake chunk sets it, and
	 * tsnGreater treats -1 as below every TSN.
	 */
	private long _peerCumulativeTsn = -1;
	/**
	 * Next stream sequence number for each outbound stream, wrapping at 65536.
	 */
	private int[] _nextSsn;
	/**
	 * Random cookie this end issued in its INIT-ACK. A COOKIE-ECHO is accepted only if it carries
	 * exactly these bytes.
	 */
	private byte[] _cookie;
	private boolean _established;
	private boolean _closed;
	/**
	 * Set once onSuccess or onFailure has been chosen, so that neither fires again.
	 */
	private boolean _finished;
	/**
	 * The INIT or COOKIE-ECHO awaiting its reply, which timerLoop resends until the association is
	 * established; null when none is pending.
	 */
	private byte[] _handshakeChunk;
	private long _handshakeSentAt;
	private int _handshakeAttempts;

	/**
	 * Unacknowledged DATA chunks keyed by TSN. Each value holds the built chunk, its last send
	 * time (Long) and its attempt count (Integer).
	 */
	private final TreeMap<Long, Object[]> _outstanding = new TreeMap<Long, Object[]>();
	/**
	 * Peer DATA chunks above the cumulative TSN, waiting here until every TSN before them has
	 * arrived.
	 */
	private final TreeMap<Long, byte[]> _received = new TreeMap<Long, byte[]>();
	/**
	 * Fragments of the message being reassembled, starting from its B-flagged chunk.
	 */
	private final ArrayList<byte[]> _fragments = new ArrayList<byte[]>();
	private Thread _timerThread;

	public ICESctpManager(ICEComponent component, int outboundStreams, int inboundStreams, long receiverWindow, EmptyAction onSuccess, EmptyAction onFailure)
	{
		_component = component;
		// Both stream counts are at least one, so channel index 0 is always in range.
		_outboundStreams = Math.max(1, outboundStreams);
		_inboundStreams = Math.max(1, inboundStreams);
		_receiverWindow = receiverWindow;
		_onSuccess = onSuccess;
		_onFailure = onFailure;
		// One slot for every 16-bit stream number, so any index below _outboundStreams fits.
		_nextSsn = new int[65536];
	}

	public void setOnSCTPMessage(DoubleAction<SCTPMessage, Integer> value)
	{
		_onSCTPMessage = value;
	}

	public DoubleAction<SCTPMessage, Integer> getOnSCTPMessage()
	{
		return _onSCTPMessage;
	}

	public boolean getEstablished()
	{
		return _established;
	}

	/**
	 * Prepares the association: picks the local verification tag and first TSN and starts the
	 * retransmission timer.
	 */
	public void open()
	{
		synchronized (_lock)
		{
			// This value is written as both the source and destination port of every packet; it is
			// 5000 when the component gives none.
			_port = _component.getSctpPort() > 0 ? _component.getSctpPort() : 5000;
			// The tag and the first TSN are never zero, because tag zero is reserved for packets
			// carrying INIT.
			_localTag = randomNonZero();
			_nextTsn = randomNonZero();
		}
		final ICESctpManager manager = this;
		_timerThread = new Thread(new Runnable()
		{
			public void run()
			{
				manager.timerLoop();
			}
		}, "fm.icelink.ICESctpManager");
		// A daemon thread, so the timer alone does not keep the JVM alive.
		_timerThread.setDaemon(true);
		_timerThread.start();
	}

	/**
	 * Starts the association from the client side with an INIT chunk.
	 */
	public void initiate() throws Exception
	{
		byte[] init;
		synchronized (_lock)
		{
			// INIT is stored with its attempt count and send time so timerLoop can resend it. It
			// goes out with tag zero because the peer's tag is not yet known.
			init = initChunk(ChunkInit, null);
			_handshakeChunk = init;
			_handshakeAttempts = 1;
			_handshakeSentAt = System.currentTimeMillis();
		}
		sendPacket(0, init);
	}

	/**
	 * Stops the association with an ABORT and stops the timer.
	 */
	public void close() throws Exception
	{
		boolean established;
		long peerTag;
		synchronized (_lock)
		{
			if (_closed)
			{
				return;
			}
			// Marking the association closed and notifying wakes timerLoop so it returns at once;
			// clearing _outstanding stops further resends.
			_closed = true;
			established = _established;
			peerTag = _peerTag;
			_outstanding.clear();
			_lock.notifyAll();
		}
		// ABORT is sent only once the association is up, using the peer tag read under the lock.
		// Send errors are swallowed.
		if (established)
		{
			try
			{
				sendPacket(peerTag, chunk(ChunkAbort, 0, new byte[0]));
			}
			catch (Exception ex)
			{
				// the DTLS session may already be gone
			}
		}
	}

	/**
	 * Sends a message on the stream given by the channel index and raises the args' success or
	 * failure callback.
	 */
	public void sendData(SendSCTPArgs args) throws Exception
	{
		Exception error = null;
		try
		{
			SCTPMessage message = args.getMessage();
			int stream = args.getChannelIndex();
			ArrayList<byte[]> chunks = new ArrayList<byte[]>();
			long peerTag;
			synchronized (_lock)
			{
				if (!_established || _closed)
				{
					throw new Exception("SCTP association is not established.");
				}
				if (stream < 0 || stream >= _outboundStreams)
				{
					throw new Exception("Channel index is out of range.");
				}
				peerTag = _peerTag;
				byte[] payload = message.getPayload();
				// All fragments of a message share one SSN. Only ordered messages advance the
				// stream's counter, so an unordered message reuses the number the next ordered
				// message will get.
				int ssn = _nextSsn[stream];
				if (!message.getUnordered())
				{
					_nextSsn[stream] = (ssn + 1) & 0xFFFF;
				}
				int offset = 0;
				// Splits the payload into DATA chunks of up to 1100 bytes, each with its own
				// consecutive TSN. A 2500-byte payload gives 1100, 1100 and 300 bytes: B (0x02) on
				// the first, E (0x01) on the last, and U (0x04) on all three when unordered. An
				// empty payload still yields one chunk with both B and E set.
				do
				{
					int length = Math.min(MaxFragmentSize, payload.length - offset);
					int flags = (message.getUnordered() ? 0x04 : 0) | (offset == 0 ? 0x02 : 0) | (offset + length >= payload.length ? 0x01 : 0);
					// DATA value layout: TSN at byte 0, stream at 4, SSN at 6, payload protocol
					// identifier at 8, and user data from 12.
					byte[] value = new byte[12 + length];
					long tsn = _nextTsn;
					_nextTsn = (_nextTsn + 1) & 0xFFFFFFFFL;
					writeInt(value, 0, tsn);
					writeShort(value, 4, stream);
					writeShort(value, 6, ssn);
					writeInt(value, 8, message.getPayloadType());
					System.arraycopy(payload, offset, value, 12, length);
					byte[] dataChunk = chunk(ChunkData, flags, value);
					// Queued for retransmission with attempt count 1 before it is first sent.
					_outstanding.put(tsn, new Object[] { dataChunk, System.currentTimeMillis(), 1 });
					chunks.add(dataChunk);
					offset += length;
				}
				while (offset < payload.length);
			}
			// Packets go out after the lock is released, one chunk per packet.
			for (byte[] dataChunk : chunks)
			{
				sendPacket(peerTag, dataChunk);
			}
		}
		catch (Exception ex)
		{
			error = ex;
		}

		// Success means every chunk was handed to DTLS, not that the peer acknowledged it.
		if (error == null)
		{
			if (args.getOnSuccess() != null)
			{
				SendSCTPSuccessArgs successArgs = new SendSCTPSuccessArgs();
				successArgs.setChannelIndex(args.getChannelIndex());
				successArgs.setMessage(args.getMessage());
				successArgs.setStream(args.getStream());
				successArgs.setDynamicProperties(args.getDynamicProperties());
				args.getOnSuccess().invoke(successArgs);
			}
		}
		else
		{
			if (args.getOnFailure() != null)
			{
				SendSCTPFailureArgs failureArgs = new SendSCTPFailureArgs();
				failureArgs.setChannelIndex(args.getChannelIndex());
				failureArgs.setMessage(args.getMessage());
				failureArgs.setStream(args.getStream());
				failureArgs.setException(error);
				failureArgs.setDynamicProperties(args.getDynamicProperties());
				args.getOnFailure().invoke(failureArgs);
			}
			else
			{
				// Without a failure callback, the error propagates to the caller instead.
				throw error;
			}
		}
	}

	/**
	 * Handles one SCTP packet taken out of DTLS.
	 */
	public void processIncomingSCTPPacket(byte[] buffer, int length) throws Exception
	{
		// Shorter than the 12-byte common header, so the packet is dropped.
		if (length < 12)
		{
			return;
		}
		// The checksum is checked on a copy whose checksum bytes are zeroed, as they were when it
		// was computed; the received value is read little-endian.
		long expected = readIntLittleEndian(buffer, 8);
		byte[] copy = new byte[length];
		System.arraycopy(buffer, 0, copy, 0, length);
		copy[8] = copy[9] = copy[10] = copy[11] = 0;
		if (CRC32c.compute(copy, 0, length) != expected)
		{
			Log.debug("Discarding SCTP packet with a bad checksum.");
			return;
		}
		// Verification tag, read big-endian from byte 4.
		long tag = readInt(copy, 4);

		ArrayList<byte[]> replies = new ArrayList<byte[]>();
		ArrayList<Object[]> deliveries = new ArrayList<Object[]>();
		boolean sawData = false;
		boolean raiseSuccess = false;
		boolean raiseFailure = false;
		long peerTag;

		synchronized (_lock)
		{
			if (_closed)
			{
				return;
			}
			int position = 12;
			// Walks the chunks in order. A length under 4, or one running past the packet, ends
			// parsing. Each step skips padding to a 4-byte boundary, so a chunk of length 9
			// advances 12 bytes.
			while (position + 4 <= length)
			{
				int type = copy[position] & 0xFF;
				int flags = copy[position + 1] & 0xFF;
				int chunkLength = readShort(copy, position + 2);
				if (chunkLength < 4 || position + chunkLength > length)
				{
					break;
				}
				byte[] value = new byte[chunkLength - 4];
				System.arraycopy(copy, position + 4, value, 0, value.length);
				position += (chunkLength + 3) & ~3;

				// INIT is accepted whatever its tag; every other chunk needs this end's local tag.
				if (type != ChunkInit && tag != _localTag)
				{
					// not for this association (RFC 4960 section 8.5)
					continue;
				}

				switch (type)
				{
					case ChunkInit:
					{
						// Server side: records the peer's tag and sets the cumulative TSN to the
						// peer's initial TSN minus one. It then answers with an INIT-ACK holding
						// this end's tag and a fresh 32-byte cookie; a repeated INIT replaces the
						// cookie.
						_peerTag = readInt(value, 0);
						_peerCumulativeTsn = (readInt(value, 12) - 1) & 0xFFFFFFFFL;
						_cookie = new byte[32];
						_random.nextBytes(_cookie);
						replies.add(initChunk(ChunkInitAck, _cookie));
						break;
					}
					case ChunkInitAck:
					{
						// Handled only while a handshake is pending, so a late or duplicate
						// INIT-ACK is ignored.
						if (_established || _handshakeChunk == null)
						{
							break;
						}
						_peerTag = readInt(value, 0);
						_peerCumulativeTsn = (readInt(value, 12) - 1) & 0xFFFFFFFFL;
						// Parameters start after the 16 fixed bytes. Without a state cookie, the
						// handshake fails.
						byte[] cookie = findParameter(value, 16, ParamStateCookie);
						if (cookie == null)
						{
							raiseFailure = !_finished;
							_finished = true;
							_handshakeChunk = null;
							break;
						}
						// COOKIE-ECHO replaces INIT as the pending chunk and restarts the attempt
						// count.
						byte[] cookieEcho = chunk(ChunkCookieEcho, 0, cookie);
						_handshakeChunk = cookieEcho;
						_handshakeAttempts = 1;
						_handshakeSentAt = System.currentTimeMillis();
						replies.add(cookieEcho);
						break;
					}
					case ChunkCookieEcho:
					{
						// A repeated matching COOKIE-ECHO is acknowledged again but changes no
						// state.
						if (_cookie != null && java.util.Arrays.equals(_cookie, value))
						{
							replies.add(chunk(ChunkCookieAck, 0, new byte[0]));
							if (!_established)
							{
								_established = true;
								raiseSuccess = !_finished;
								_finished = true;
							}
						}
						break;
					}
					case ChunkCookieAck:
					{
						if (!_established)
						{
							_established = true;
							_handshakeChunk = null;
							raiseSuccess = !_finished;
							_finished = true;
						}
						break;
					}
					case ChunkData:
					{
						// DATA that arrives before establishment, or is shorter than its 12 fixed
						// bytes, is ignored.
						if (!_established || value.length < 12)
						{
							break;
						}
						sawData = true;
						long tsn = readInt(value, 0);
						// Keeps only new TSNs above the cumulative one. The chunk is rebuilt so
						// collectDeliveries can read flags and fields at chunk offsets. Duplicates
						// still set sawData, so they are answered with a SACK.
						if (tsnGreater(tsn, _peerCumulativeTsn) && !_received.containsKey(tsn))
						{
							_received.put(tsn, chunk(ChunkData, flags, value));
						}
						break;
					}
					case ChunkSack:
					{
						processSack(value);
						break;
					}
					case ChunkHeartbeat:
					{
						replies.add(chunk(ChunkHeartbeatAck, 0, value));
						break;
					}
					case ChunkAbort:
					{
						// Closes the association. onFailure fires only if no outcome was raised
						// yet, so an abort after success raises nothing. The timer thread exits
						// once it sees _closed.
						_established = false;
						_closed = true;
						_outstanding.clear();
						raiseFailure = !_finished;
						_finished = true;
						break;
					}
					case ChunkShutdown:
					{
						replies.add(chunk(ChunkShutdownAck, 0, new byte[0]));
						break;
					}
					case ChunkShutdownAck:
					{
						replies.add(chunk(ChunkShutdownComplete, 0, new byte[0]));
						_established = false;
						break;
					}
					default:
						break;
				}
			}

			// Deliveries and a single SACK are built once per packet, after all of its chunks.
			if (sawData)
			{
				collectDeliveries(deliveries);
				replies.add(sackChunk());
			}
			peerTag = _peerTag;
		}

		for (byte[] reply : replies)
		{
			// an INIT-ACK carries the tag from the INIT; everything else the association's peer tag
			sendPacket(peerTag, reply);
		}
		if (raiseSuccess && _onSuccess != null)
		{
			_onSuccess.invoke();
		}
		if (raiseFailure && _onFailure != null)
		{
			_onFailure.invoke();
		}
		// Messages are handed on in the order they were completed.
		for (Object[] delivery : deliveries)
		{
			if (_onSCTPMessage != null)
			{
				_onSCTPMessage.invoke((SCTPMessage)delivery[0], (Integer)delivery[1]);
			}
		}
	}

	/**
	 * Moves in-order DATA chunks out of the receive buffer and reassembles whole messages.
	 * Called with _lock held.
	 */
	private void collectDeliveries(ArrayList<Object[]> deliveries)
	{
		while (true)
		{
			// Takes the chunk whose TSN is exactly one past the cumulative TSN and advances the
			// cumulative TSN each time. A missing TSN stops delivery until it arrives. Delivery
			// follows TSN order only; SSN is not consulted.
			long next = (_peerCumulativeTsn + 1) & 0xFFFFFFFFL;
			byte[] dataChunk = _received.remove(next);
			if (dataChunk == null)
			{
				break;
			}
			_peerCumulativeTsn = next;
			int flags = dataChunk[1] & 0xFF;
			// A B flag starts a new message and drops any partial fragments; an E flag completes
			// the message.
			if ((flags & 0x02) != 0)
			{
				_fragments.clear();
			}
			_fragments.add(dataChunk);
			if ((flags & 0x01) != 0)
			{
				ByteArrayOutputStream payload = new ByteArrayOutputStream();
				for (byte[] fragment : _fragments)
				{
					int chunkLength = readShort(fragment, 2);
					// User data starts at byte 16 of a stored chunk (a 4-byte header plus 12 DATA
					// bytes); the length field excludes padding.
					payload.write(fragment, 16, chunkLength - 16);
				}
				byte[] first = _fragments.get(0);
				SCTPMessage message = new SCTPMessage(payload.toByteArray());
				message.setPayloadType(readInt(first, 12));
				message.setUnordered((first[1] & 0x04) != 0);
				// The payload protocol identifier and the U flag come from the first fragment. The
				// stream number at byte 8 is passed on as the channel index.
				deliveries.add(new Object[] { message, readShort(first, 8) });
				_fragments.clear();
			}
		}
	}

	/**
	 * Builds a SACK for what has been received. Called with _lock held.
	 */
	private byte[] sackChunk()
	{
		// Groups buffered TSNs into runs by their offset from the cumulative TSN. With cumulative
		// 100 and TSNs 102, 103 and 105 buffered, offsets 2, 3 and 5 give the blocks [2,3] and
		// [5,5].
		ArrayList<long[]> gaps = new ArrayList<long[]>();
		long start = -1;
		long end = -1;
		for (Long tsn : _received.keySet())
		{
			long offset = (tsn - _peerCumulativeTsn) & 0xFFFFFFFFL;
			// Offsets above 0xFFFF do not fit the 16-bit gap fields and are left out.
			if (offset > 0xFFFF)
			{
				continue;
			}
			if (start >= 0 && offset == end + 1)
			{
				end = offset;
			}
			else
			{
				if (start >= 0)
				{
					gaps.add(new long[] { start, end });
				}
				start = offset;
				end = offset;
			}
		}
		if (start >= 0)
		{
			gaps.add(new long[] { start, end });
		}
		byte[] value = new byte[12 + gaps.size() * 4];
		writeInt(value, 0, _peerCumulativeTsn);
		writeInt(value, 4, _receiverWindow);
		writeShort(value, 8, gaps.size());
		// The duplicate TSN count is always zero.
		writeShort(value, 10, 0);
		for (int i = 0; i < gaps.size(); i++)
		{
			writeShort(value, 12 + i * 4, (int)gaps.get(i)[0]);
			writeShort(value, 14 + i * 4, (int)gaps.get(i)[1]);
		}
		return chunk(ChunkSack, 0, value);
	}

	/**
	 * Drops acknowledged DATA chunks from the retransmission queue. Called with _lock held.
	 */
	private void processSack(byte[] value)
	{
		if (value.length < 12)
		{
			return;
		}
		long cumulative = readInt(value, 0);
		int gapCount = readShort(value, 8);
		Iterator<Map.Entry<Long, Object[]>> it = _outstanding.entrySet().iterator();
		while (it.hasNext())
		{
			long tsn = it.next().getKey();
			// Drops every TSN at or below the cumulative ack by serial order, and any TSN inside a
			// gap block. Cumulative 100 with block [2,3] removes 102 and 103 but keeps 101.
			if (!tsnGreater(tsn, cumulative))
			{
				it.remove();
				continue;
			}
			long offset = (tsn - cumulative) & 0xFFFFFFFFL;
			// Also stops at the end of the value if the gap count claims more blocks than are
			// present.
			for (int i = 0; i < gapCount && 16 + i * 4 <= value.length; i++)
			{
				int gapStart = readShort(value, 12 + i * 4);
				int gapEnd = readShort(value, 14 + i * 4);
				if (offset >= gapStart && offset <= gapEnd)
				{
					it.remove();
					break;
				}
			}
		}
	}

	/**
	 * Runs on the timer thread until the association is closed or the thread is interrupted. It
	 * wakes every 250 ms, or on notifyAll, to resend whatever is overdue.
	 */
	private void timerLoop()
	{
		while (true)
		{
			ArrayList<byte[]> resend = new ArrayList<byte[]>();
			boolean raiseFailure = false;
			long peerTag;
			long handshakeTag = 0;
			synchronized (_lock)
			{
				if (_closed)
				{
					return;
				}
				try
				{
					_lock.wait(RetransmitTimeout / 4);
				}
				catch (InterruptedException ex)
				{
					return;
				}
				if (_closed)
				{
					return;
				}
				long now = System.currentTimeMillis();
				peerTag = _peerTag;
				// The pending handshake chunk is resent each second until the association is
				// established. After the eighth attempt it is dropped, and onFailure is raised if
				// no outcome was raised before.
				if (_handshakeChunk != null && !_established && now - _handshakeSentAt >= RetransmitTimeout)
				{
					if (_handshakeAttempts >= MaxInitAttempts)
					{
						_handshakeChunk = null;
						raiseFailure = !_finished;
						_finished = true;
					}
					else
					{
						_handshakeAttempts++;
						_handshakeSentAt = now;
						resend.add(_handshakeChunk);
						// INIT goes out with tag zero; COOKIE-ECHO goes out with the peer tag
						// learned from INIT-ACK.
						handshakeTag = (_handshakeChunk[0] & 0xFF) == ChunkInit ? 0 : _peerTag;
					}
				}
				for (Map.Entry<Long, Object[]> entry : _outstanding.entrySet())
				{
					Object[] item = entry.getValue();
					// The wait grows with the attempt count, capped at eight times the base: a
					// chunk sent twice waits 2000 ms before its third send.
					if (now - (Long)item[1] >= RetransmitTimeout * (long)Math.min(8, (Integer)item[2]))
					{
						if ((Integer)item[2] >= MaxDataAttempts)
						{
							continue;
						}
						item[1] = now;
						item[2] = (Integer)item[2] + 1;
						resend.add((byte[])item[0]);
					}
				}
			}
			for (byte[] c : resend)
			{
				try
				{
					int type = c[0] & 0xFF;
					// Send errors are logged and skipped, so the remaining chunks still go out.
					sendPacket((type == ChunkInit || type == ChunkCookieEcho) ? ((type == ChunkInit) ? 0 : handshakeTag) : peerTag, c);
				}
				catch (Exception ex)
				{
					Log.debug("Could not resend SCTP chunk.", ex);
				}
			}
			if (raiseFailure && _onFailure != null)
			{
				_onFailure.invoke();
			}
		}
	}

	/**
	 * Builds an INIT or INIT-ACK: local tag, window, stream counts and first TSN, then an optional
	 * state cookie parameter padded to 4 bytes. A 32-byte cookie adds 36 bytes.
	 */
	private byte[] initChunk(int type, byte[] cookie)
	{
		int cookieLength = cookie == null ? 0 : 4 + ((cookie.length + 3) & ~3);
		byte[] value = new byte[16 + cookieLength];
		writeInt(value, 0, _localTag);
		writeInt(value, 4, _receiverWindow);
		writeShort(value, 8, _outboundStreams);
		writeShort(value, 10, _inboundStreams);
		writeInt(value, 12, _nextTsn);
		if (cookie != null)
		{
			writeShort(value, 16, ParamStateCookie);
			writeShort(value, 18, 4 + cookie.length);
			System.arraycopy(cookie, 0, value, 20, cookie.length);
		}
		return chunk(type, 0, value);
	}

	/**
	 * Scans type-length-value parameters from offset, skipping padding. A malformed length ends
	 * the search with null.
	 */
	private static byte[] findParameter(byte[] value, int offset, int type)
	{
		int position = offset;
		while (position + 4 <= value.length)
		{
			int paramType = readShort(value, position);
			int paramLength = readShort(value, position + 2);
			if (paramLength < 4 || position + paramLength > value.length)
			{
				return null;
			}
			if (paramType == type)
			{
				byte[] result = new byte[paramLength - 4];
				System.arraycopy(value, position + 4, result, 0, result.length);
				return result;
			}
			position += (paramLength + 3) & ~3;
		}
		return null;
	}

	/**
	 * Writes the chunk header plus the value, zero-padded to a multiple of 4, while the length
	 * field keeps the unpadded size. A 5-byte value gives length 9 in a 12-byte array.
	 */
	private static byte[] chunk(int type, int flags, byte[] value)
	{
		int length = 4 + value.length;
		byte[] result = new byte[(length + 3) & ~3];
		result[0] = (byte)type;
		result[1] = (byte)flags;
		writeShort(result, 2, length);
		System.arraycopy(value, 0, result, 4, value.length);
		return result;
	}

	/**
	 * Prepends the 12-byte common header and computes CRC32c over the whole packet while the
	 * checksum field is still zero. The result is handed to the component's DTLS session.
	 */
	private void sendPacket(long verificationTag, byte[] chunkBytes) throws Exception
	{
		byte[] packet = new byte[12 + chunkBytes.length];
		writeShort(packet, 0, _port);
		writeShort(packet, 2, _port);
		writeInt(packet, 4, verificationTag);
		System.arraycopy(chunkBytes, 0, packet, 12, chunkBytes.length);
		long crc = CRC32c.compute(packet, 0, packet.length);
		// the checksum goes out least significant byte first (RFC 4960 appendix B)
		packet[8] = (byte)crc;
		packet[9] = (byte)(crc >> 8);
		packet[10] = (byte)(crc >> 16);
		packet[11] = (byte)(crc >> 24);
		_component.encryptAndSendWithDTLS(packet);
	}

	/**
	 * Returns an unsigned 32-bit value, drawing again whenever it gets zero.
	 */
	private static long randomNonZero()
	{
		long value = 0;
		while (value == 0)
		{
			value = _random.nextInt() & 0xFFFFFFFFL;
		}
		return value;
	}

	/**
	 * Serial number comparison of 32-bit TSNs (RFC 1982).
	 */
	private static boolean tsnGreater(long a, long b)
	{
		// A negative b means nothing has been received yet, so any a counts as greater.
		if (b < 0)
		{
			return true;
		}
		// Wrap-around example: a = 1 and b = 0xFFFFFFFF give diff 2, so 1 is newer. A difference
		// of half the number space or more counts as older.
		long diff = (a - b) & 0xFFFFFFFFL;
		return diff != 0 && diff < 0x80000000L;
	}

	private static int readShort(byte[] b, int offset)
	{
		return ((b[offset] & 0xFF) << 8) | (b[offset + 1] & 0xFF);
	}

	private static long readInt(byte[] b, int offset)
	{
		// The top byte is widened to long before shifting, so values at or above 2^31 stay
		// positive.
		return (((long)(b[offset] & 0xFF)) << 24) | ((b[offset + 1] & 0xFF) << 16) | ((b[offset + 2] & 0xFF) << 8) | (b[offset + 3] & 0xFF);
	}

	private static long readIntLittleEndian(byte[] b, int offset)
	{
		return (b[offset] & 0xFF) | ((b[offset + 1] & 0xFF) << 8) | ((b[offset + 2] & 0xFF) << 16) | (((long)(b[offset + 3] & 0xFF)) << 24);
	}

	private static void writeShort(byte[] b, int offset, int value)
	{
		b[offset] = (byte)(value >> 8);
		b[offset + 1] = (byte)value;
	}

	private static void writeInt(byte[] b, int offset, long value)
	{
		b[offset] = (byte)(value >> 24);
		b[offset + 1] = (byte)(value >> 16);
		b[offset + 2] = (byte)(value >> 8);
		b[offset + 3] = (byte)value;
	}
}
