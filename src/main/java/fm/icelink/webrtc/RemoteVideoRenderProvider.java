/*
 * Turns locally produced video frames into RTP packets for one remote peer and sends them over
 * that peer's link, optionally wrapping them in RED with ULPFEC protection. The constructor
 * creates the packetizer and decides whether FEC is possible from the negotiated formats. After
 * that, incoming RTCP reports passed to enqueueRtcpPackets can switch FEC on. Each render call
 * packetizes a frame and hands every packet to sendPacket. sendPacket can randomly drop or delay
 * packets, and it releases delayed packets once their time has passed. Sequence numbers come from
 * one counter that media and FEC packets share.
 */
package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.ArrayListExtensions;
import fm.DateExtensions;
import fm.Global;
import fm.LockedRandomizer;
import fm.Log;
import fm.MathAssistant;
import fm.StringExtensions;
import fm.icelink.Conference;
import fm.icelink.Link;
import fm.icelink.RTCPPacket;
import fm.icelink.RTCPReportBlock;
import fm.icelink.RTCPReportPacket;
import fm.icelink.RTPPacket;
import fm.icelink.StreamFormat;

import java.util.ArrayList;

class RemoteVideoRenderProvider extends VideoRenderProvider
{

	/**
	 * Copies and clears the queue under the same lock that enqueueRtcpPackets uses, so each queued
	 * packet lands in exactly one returned batch.
	 */
	public RTCPPacket[] dequeueRtcpPackets()
	{
		synchronized (_rtcpPacketsLock)
		{
			RTCPPacket[] rtcpPackets = _rtcpPackets.toArray(new RTCPPacket[0]);
			_rtcpPackets.clear();
			return rtcpPackets;
		}
	}

	@Override
	public void destroy()
	{
		if (_packetizer != null)
		{
			// Failures are logged and not rethrown, so destroy always returns normally.
			Log.infoFormat("Destroying video packetizer: {0}", new String[] { _packetizer.getKey() });

			try
			{
				_packetizer.destroyInternal();
			}
			catch (Exception ex)
			{
				Log.error(StringExtensions.format("Could not destroy video packetizer: {0}", _packetizer.getKey()), ex);
			}
		}
	}

	public void enqueueRtcpPackets(RTCPPacket[] packets)
	{
		// Runs outside the lock, so report counting and FEC activation are not serialized with
		// dequeueRtcpPackets.
		possiblyEnableFEC(packets);

		synchronized (_rtcpPacketsLock)
		{
			ArrayListExtensions.addRange(_rtcpPackets, packets);
		}
	}

	public boolean getBurstyFEC()
	{
		return _burstyFEC;
	}
	private boolean _burstyFEC;

	public boolean getBypassEncode()
	{
		return _bypassEncode;
	}
	private boolean _bypassEncode;

	public Conference getConference()
	{
		return _conference;
	}
	private Conference _conference;

	public int getDelayPacketMaximum()
	{
		return __delayPacketMaximum;
	}
	private int __delayPacketMaximum = 0;

	public int getDelayPacketProbability()
	{
		return __delayPacketProbability;
	}
	private int __delayPacketProbability = 0;

	public FecProtectionParameters getDeltaFecParameters()
	{
		return _deltaFecParameters;
	}
	private FecProtectionParameters _deltaFecParameters;

	public boolean getDisableFEC()
	{
		return _disableFEC;
	}
	private boolean _disableFEC;

	public int getDropPacketProbability()
	{
		return __dropPacketProbability;
	}
	private int __dropPacketProbability = 0;

	public boolean getFecActive()
	{
		return _fecActive;
	}
	private boolean _fecActive;

	public StreamFormat getFormat()
	{
		return _format;
	}
	private StreamFormat _format;

	public StreamFormat[] getFormats()
	{
		return _formats;
	}
	private StreamFormat[] _formats;

	public FecProtectionParameters getKeyFecParameters()
	{
		return _keyFecParameters;
	}
	private FecProtectionParameters _keyFecParameters;

	public Link getLink()
	{
		return _link;
	}
	private Link _link;

	public int getPercentLossToTriggerFEC()
	{
		return __percentLossToTriggerFEC;
	}
	/**
	 * Threshold in percent; the setter clamps it to 0..100.
	 */
	private int __percentLossToTriggerFEC = 5;

	public VideoRegistration getRegistration()
	{
		return _registration;
	}
	private VideoRegistration _registration;

	public VideoStream getStream()
	{
		return _stream;
	}
	private VideoStream _stream;

	/**
	 * Returns the value before the increment and wraps it at 16 bits, so a call that returns 65535
	 * leaves 0 for the next call.
	 */
	private int incrementSequenceNumber()
	{
		int sendSequenceNumber = _sendSequenceNumber;

		_sendSequenceNumber++;
		if (_sendSequenceNumber == 65536)
		{
			_sendSequenceNumber = 0;
		}

		return sendSequenceNumber;
	}

	/**
	 * _reportsReceived accumulates across calls. This class only ever sets FEC active to true, so
	 * once FEC is on it stays on.
	 */
	private void possiblyEnableFEC(RTCPPacket[] packets)
	{
		if (!getDisableFEC())
		{
			for (RTCPPacket rtcpPacket : packets)
			{
				if (rtcpPacket instanceof RTCPReportPacket)
				{
					_reportsReceived++;

					// With the minimum of 2, the first two report packets are ignored and the
					// third is the first one inspected.
					if (_reportsReceived > _minimumReportsBeforeFEC)
					{
						for (RTCPReportBlock reportBlock : ((RTCPReportPacket)rtcpPacket).getReportBlocks())
						{
							if (!getFecActive())
							{
								// The block's loss value is scaled by 100 before comparing, so
								// 0.05 becomes 5 and meets the default threshold of 5.
								if ((double)reportBlock.getPercentLost() * 100 >= (double)getPercentLossToTriggerFEC())
								{
									Log.infoFormat("Activating FEC for video stream to remote peer '{0}'.", new String[] { getLink().getPeerId() });
									setFecActive(true);
								}
							}
						}
					}
				}
			}
		}
	}

	private int _redPayloadType = -1;
	private int _fecPayloadType = -1;
	private StreamFormat _redFormat = null;
	private int _numberFirstPartition = 0;
	private FecProducer _fecProducer;
	private VideoCodec _packetizer;
	/**
	 * The counter starts at a random value offset by 512 rather than at zero.
	 */
	private int _sendSequenceNumber = LockedRandomizer.next(64512) + 512;
	/**
	 * Packets held back by the delay simulation; they are only touched from sendPacket, with no
	 * lock.
	 */
	private ArrayList<RemoteRenderDelayedPacket> _delayedPackets = new ArrayList<RemoteRenderDelayedPacket>();
	private ArrayList<RTCPPacket> _rtcpPackets = new ArrayList<RTCPPacket>();
	private Object _rtcpPacketsLock = new Object();
	private int _minimumReportsBeforeFEC = 2;
	private long _reportsReceived = 0;

	public RemoteVideoRenderProvider(
		Conference conference,
		Link link,
		VideoStream stream,
		StreamFormat format,
		StreamFormat[] formats,
		VideoRegistration registration,
		boolean disableFEC,
		boolean burstyFEC) throws Exception
	{
		setConference(conference);
		setLink(link);
		setStream(stream);
		setFormat(format);
		setFormats(formats);
		setRegistration(registration);
		setDisableFEC(disableFEC);
		setBurstyFEC(burstyFEC);

		Log.infoFormat("Creating video packetizer: {0}", new String[] { registration.getKey() });
		try
		{
			// If creation fails, _packetizer stays null and render sends nothing.
			_packetizer = registration.createCodec(
				CodecUsage.Packetizer,
				conference,
				link,
				link.getPeerId(),
				link.getPeerState());
		}
		catch (Exception ex)
		{
			Log.error(StringExtensions.format("Could not create video packetizer: {0}", registration.getKey()), ex);
		}

		// FEC needs both a RED format and a ULPFEC format among the negotiated formats, matched by
		// encoding name without regard to case.
		if (!getDisableFEC())
		{
			for (StreamFormat streamFormat : formats)
			{
				if (Global.equals(StringExtensions.toLower(streamFormat.getEncodingName()), StringExtensions.toLower(VideoStream.getRedEncodingName())))
				{
					_redFormat = streamFormat;
					_redPayloadType = streamFormat.getPayloadType();
				}

				if (Global.equals(StringExtensions.toLower(streamFormat.getEncodingName()), StringExtensions.toLower(VideoStream.getUlpFecEncodingName())))
				{
					_fecPayloadType = streamFormat.getPayloadType();
				}
			}

			if (_redFormat != null && _redPayloadType != -1 && _fecPayloadType != -1)
			{
				// The key-frame and delta-frame parameters are separate objects with the same
				// settings, so either can later be replaced through its public setter without
				// affecting the other.
				_fecProducer = new FecProducer(new FecContext());

				FecProtectionParameters deltaFecParameters = new FecProtectionParameters();
				deltaFecParameters.setMaxFecFrames(1);
				deltaFecParameters.setFecMaskType(getBurstyFEC() ? FecMaskType.Bursty : FecMaskType.Random);
				setDeltaFecParameters(deltaFecParameters);

				FecProtectionParameters keyFecParameters = new FecProtectionParameters();
				keyFecParameters.setMaxFecFrames(1);
				keyFecParameters.setFecMaskType(getBurstyFEC() ? FecMaskType.Bursty : FecMaskType.Random);
				setKeyFecParameters(keyFecParameters);
			}
			else
			{
				Log.infoFormat("FEC for video stream not supported by remote peer '{0}'.", new String[] { getLink().getPeerId() });
				// Disabling here also makes possiblyEnableFEC skip every later report.
				setDisableFEC(true);
			}
		}
	}

	@Override
	public void initialize(VideoRenderInitializeArgs args)
	{
	}

	@Override
	public void render(VideoBuffer videoBuffer)
	{
		try
		{
			if (!super.getIsMuted())
			{
				byte[] frameData;
				// In bypass mode, or when the buffer is already encoded, the raw plane bytes are
				// packetized directly without asking for encoded data.
				if (getBypassEncode() || videoBuffer.getEncoded())
				{
					frameData = videoBuffer.getPlane().getData();
				}
				else
				{
					frameData = videoBuffer.getEncodedData(getRegistration().getKey());
				}

				if (frameData != null && _packetizer != null)
				{
					RTPPacket[] packets = _packetizer.packetize(frameData);
					if (packets != null)
					{
						for (RTPPacket packet : packets)
						{
							// A presentation timestamp of -1 leaves the packetizer's own timestamp
							// unchanged.
							if (videoBuffer.getPresentationTimestamp() != -1)
							{
								packet.setTimestamp(videoBuffer.getPresentationTimestamp());
							}
						}

						// Read once per frame, so activation partway through a frame cannot mix
						// plain and RED packets within that frame.
						boolean fecActive = getFecActive();

						if (fecActive)
						{
							if (Global.equals(StringExtensions.toLower(getRegistration().getEncodingName()), StringExtensions.toLower(VideoStream.getVp8EncodingName())))
							{
								// VP8 key frames get the key-frame parameters; every other codec
								// and every delta frame gets the delta parameters.
								if (Vp8Padep.isKeyFrame(frameData))
								{
									_fecProducer.setFecParameters(getKeyFecParameters(), _numberFirstPartition);
								}
								else
								{
									_fecProducer.setFecParameters(getDeltaFecParameters(), _numberFirstPartition);
								}
							}
							else
							{
								_fecProducer.setFecParameters(getDeltaFecParameters(), _numberFirstPartition);
							}
						}

						_numberFirstPartition = 0;

						for (RTPPacket packet : packets)
						{
							// FEC packets draw from the same counter inside this loop, so their
							// sequence numbers fall between those of the media packets.
							packet.setSequenceNumber(incrementSequenceNumber());

							if (fecActive)
							{
								// The media payload type is set before the bytes are taken, so the
								// RED wrapper carries the media format's type.
								packet.setPayloadType((byte)getFormat().getPayloadType());
								byte[] packetBytes = packet.getBytes();
								int mediaPacketLength = ArrayExtensions.getLength(packetBytes) - RTPPacket.getHeaderLength();
								int headerLength = RTPPacket.getHeaderLength();

								// Build RED packet wrapping the media packet.
								FecRedPacket redPacket = _fecProducer.buildRedPacket(packetBytes, mediaPacketLength, headerLength, _redPayloadType);
								// The RED buffer may be longer than its content, so it is trimmed
								// to the reported length before parsing.
								sendPacket(RTPPacket.parseBytes(java.util.Arrays.copyOf(redPacket.getData(), redPacket.getLength())), _redFormat);

								// Build FEC packets.
								if (_fecProducer.addRtpPacketAndGenerateFec(packetBytes, mediaPacketLength, headerLength))
								{
									while (_fecProducer.getFecAvailable())
									{
										FecRedPacket fecPacket = _fecProducer.getFecPacket(_redPayloadType, _fecPayloadType, incrementSequenceNumber(), headerLength);
										sendPacket(RTPPacket.parseBytes(java.util.Arrays.copyOf(fecPacket.getData(), fecPacket.getLength())), _redFormat);
									}
								}
								else
								{
									return;
								}
							}
							else
							{
								sendPacket(packet, getFormat());
							}
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			// Any failure abandons the rest of the frame; the exception is logged and not
			// propagated.
			Log.error("Could not render remote video frame.", ex);
		}
	}

	private void sendPacket(RTPPacket packet, StreamFormat format) throws Exception
	{
		// A probability of 0 skips the random draw entirely.
		if (getDropPacketProbability() == 0 || !super.shouldDropPacket(getDropPacketProbability()))
		{
			long nowTicks = DateExtensions.getTicks(DateExtensions.getUtcNow());

			if (getDelayPacketProbability() != 0 && super.shouldDelayPacket(getDelayPacketProbability()))
			{
				// The random delay is multiplied by 10000 to match the tick units of nowTicks. For
				// example, a delay of 3 is due 30000 ticks after now.
				_delayedPackets.add(new RemoteRenderDelayedPacket(packet, format, nowTicks + super.getPacketDelay(getDelayPacketMaximum()) * 10000));
			}
			else
			{
				getLink().sendRTP(getStream(), format, packet);
			}

			// Delayed packets are released only when some later packet passes this point. If
			// nothing more is sent, they stay queued.
			for (int i = 0; i < ArrayListExtensions.getCount(_delayedPackets); i++)
			{
				RemoteRenderDelayedPacket delayedPacket = ArrayListExtensions.getItem(_delayedPackets).get(i);
				if (delayedPacket.isReady(nowTicks))
				{
					ArrayListExtensions.removeAt(_delayedPackets, i);
					// Steps the index back after a removal so the element that shifted into slot i
					// is still checked.
					i--;
					getLink().sendRTP(getStream(), delayedPacket.getFormat(), delayedPacket.getPacket());
				}
			}
		}
	}

	@Override
	public Object getControl()
	{
		return null;
	}

	private void setBurstyFEC(boolean value)
	{
		_burstyFEC = value;
	}

	public void setBypassEncode(boolean value)
	{
		_bypassEncode = value;
	}

	private void setConference(Conference value)
	{
		_conference = value;
	}

	public void setDelayPacketMaximum(int value)
	{
		// Negative values become 0.
		__delayPacketMaximum = MathAssistant.max(value, 0);
	}

	public void setDelayPacketProbability(int value)
	{
		// Clamped to 0..100, so 150 is stored as 100 and -5 as 0.
		__delayPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
	}

	public void setDeltaFecParameters(FecProtectionParameters value)
	{
		_deltaFecParameters = value;
	}

	private void setDisableFEC(boolean value)
	{
		_disableFEC = value;
	}

	public void setDropPacketProbability(int value)
	{
		__dropPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
	}

	private void setFecActive(boolean value)
	{
		_fecActive = value;
	}

	private void setFormat(StreamFormat value)
	{
		_format = value;
	}

	private void setFormats(StreamFormat[] value)
	{
		_formats = value;
	}

	public void setKeyFecParameters(FecProtectionParameters value)
	{
		_keyFecParameters = value;
	}

	private void setLink(Link value)
	{
		_link = value;
	}

	public void setPercentLossToTriggerFEC(int value)
	{
		__percentLossToTriggerFEC = MathAssistant.max(MathAssistant.min(value, 100), 0);
	}

	private void setRegistration(VideoRegistration value)
	{
		_registration = value;
	}

	private void setStream(VideoStream value)
	{
		_stream = value;
	}

}
