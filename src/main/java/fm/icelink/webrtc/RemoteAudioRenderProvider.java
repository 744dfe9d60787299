/*
 * Takes audio buffers, encodes them if needed, packetizes them into RTP and sends them over a
 * Link, optionally simulating packet drop and delay on the way out. The constructor creates one
 * packetizer from the registration and picks a random starting sequence number, which render then
 * uses for packets the packetizer leaves unnumbered. It also holds a lock-guarded RTCP queue that
 * the paired capture provider fills and callers drain with dequeueRtcpPackets.
 */
package fm.icelink.webrtc;

import fm.ArrayListExtensions;
import fm.DateExtensions;
import fm.LockedRandomizer;
import fm.Log;
import fm.MathAssistant;
import fm.StringExtensions;
import fm.icelink.Conference;
import fm.icelink.Link;
import fm.icelink.RTCPPacket;
import fm.icelink.RTPPacket;
import fm.icelink.StreamFormat;

import java.util.ArrayList;

class RemoteAudioRenderProvider extends AudioRenderProvider
{
	private boolean _bypassEncode;
	public boolean getBypassEncode()
	{
		return _bypassEncode;
	}

	public void setBypassEncode(boolean value)
	{
		_bypassEncode = value;
	}

	private Conference _conference;
	public Conference getConference()
	{
		return _conference;
	}

	private void setConference(Conference value)
	{
		_conference = value;
	}

	private int _delayPacketMaximum;
	public int getDelayPacketMaximum()
	{
		return _delayPacketMaximum;
	}

	public void setDelayPacketMaximum(int value)
	{
		// Negative maximums become 0, so no packet is held back.
		_delayPacketMaximum = MathAssistant.max(value, 0);
	}

	private int _delayPacketProbability;
	public int getDelayPacketProbability()
	{
		return _delayPacketProbability;
	}

	public void setDelayPacketProbability(int value)
	{
		// The value is clamped to 0..100; 0 turns delay simulation off.
		_delayPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
	}

	private int _dropPacketProbability;
	public int getDropPacketProbability()
	{
		return _dropPacketProbability;
	}

	public void setDropPacketProbability(int value)
	{
		_dropPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
	}

	private StreamFormat _format;
	public StreamFormat getFormat()
	{
		return _format;
	}

	private void setFormat(StreamFormat value)
	{
		_format = value;
	}

	private Link _link;
	public Link getLink()
	{
		return _link;
	}

	private void setLink(Link value)
	{
		_link = value;
	}

	private AudioRegistration _registration;
	public AudioRegistration getRegistration()
	{
		return _registration;
	}

	private void setRegistration(AudioRegistration value)
	{
		_registration = value;
	}

	private AudioStream _stream;
	public AudioStream getStream()
	{
		return _stream;
	}

	private void setStream(AudioStream value)
	{
		_stream = value;
	}

	private int _sendSequenceNumber;

	private int incrementSequenceNumber()
	{
		// The current value is returned and then advanced, so the first packet uses the random
		// starting number.
		int seq = _sendSequenceNumber;

		// increment the sequence
		_sendSequenceNumber++;

		// check for reset
		if (_sendSequenceNumber == 65536)
		{
			// Wrapping at 65536 keeps numbers within the 16-bit range 0..65535; after 65535 comes
			// 0.
			_sendSequenceNumber = 0;
		}

		// return the sequence
		return seq;
	}

	private ArrayList<RemoteRenderDelayedPacket> _delayedPackets;
	private ArrayList<RTCPPacket> _rtcpPackets;
	private Object _rtcpPacketsLock;

	public RTCPPacket[] dequeueRtcpPackets()
	{
		synchronized (_rtcpPacketsLock)
		{
			// The snapshot and clear run under the same lock as enqueue, so no packet is lost or
			// returned twice between them.
			RTCPPacket[] packets = _rtcpPackets.toArray(new RTCPPacket[] { });
			_rtcpPackets.clear();
			return packets;
		}
	}

	
	public void enqueueRtcpPackets(RTCPPacket[] packets) {
		synchronized (_rtcpPacketsLock)
		{
			ArrayListExtensions.addRange(_rtcpPackets, packets);
		}
	}

	private AudioCodec _packetizer;


	public RemoteAudioRenderProvider(Conference conference, Link link, AudioStream stream, StreamFormat format, AudioRegistration registration) throws Exception
	{
		_delayPacketProbability = 0;
		_dropPacketProbability = 0;
		_delayPacketMaximum = 0;
		// The random draw is offset by 512 to set the starting sequence number.
		_sendSequenceNumber = LockedRandomizer.next(64512) + 512;
		_delayedPackets = new ArrayList<RemoteRenderDelayedPacket>();
		_rtcpPackets = new ArrayList<RTCPPacket>();
		_rtcpPacketsLock = new Object();
		setConference(conference);
		setLink(link);
		setStream(stream);
		setFormat(format);
		setRegistration(registration);

		Log.infoFormat("Creating audio packetizer: {0}", new String[] { registration.getKey() });
		try
		{
			_packetizer = registration.createCodec(CodecUsage.Packetizer, conference, link, link.getPeerId(), link.getPeerState());
		}
		catch (Exception ex)
		{
			// If creation fails, _packetizer stays null and render sends nothing.
			Log.error(StringExtensions.format("Could not create audio packetizer: {0}", registration.getKey()), ex);
		}
	}

	
	public void render(AudioBuffer buffer)
	{
		try
		{
			if (!super.getIsMuted())
			{
				// handle incoming buffer
				byte[][] frames = null;
				// Bypass mode or an already encoded buffer sends the raw data as one frame instead
				// of asking the buffer for data encoded with this registration's key.
				if (getBypassEncode() || buffer.getEncoded())
				{
					frames = new byte[][] { buffer.getData() };
				}
				else
				{
					frames = buffer.getEncodedData(getRegistration().getKey());
				}
				if (frames != null)
				{
					boolean resetTimestamp = buffer.getResetTimestamp();
					for (byte[] frame : frames)
					{
						if (_packetizer != null)
						{
							// The reset flag is applied only to the first frame's packetize call
							// and then cleared, so later frames from the same buffer continue the
							// timestamps.
							if (resetTimestamp)
							{
								_packetizer.setResetTimestamp(true);
							}

							// packetize
							RTPPacket[] packets = _packetizer.packetize(frame);

							if (resetTimestamp)
							{
								_packetizer.setResetTimestamp(false);
								resetTimestamp = false;
							}

							// send all packets for frame
							if (packets != null)
							{
								for (RTPPacket packet : packets)
								{
									// update the packet timestamp
									if (buffer.getPresentationTimestamp() != -1)
									{
										packet.setTimestamp(buffer.getPresentationTimestamp());
									}

									// update the packet sequence number
									if (packet.getSequenceNumber() < 0)
									{
										packet.setSequenceNumber(incrementSequenceNumber());
									}

									// send the packet
									sendPacket(packet, getFormat());
								}
							}
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			Log.error("Could not render remote audio frame.", ex);
		}
	}

	
	private void sendPacket(RTPPacket packet, StreamFormat format) throws Exception
	{
		// simulate packet drop
		if (getDropPacketProbability() != 0 && super.shouldDropPacket(getDropPacketProbability()))
		{
			// A dropped packet skips the queue check below, so delayed packets wait until a later
			// send.
			return;
		}

		// get the current timestamp
		long ticks = DateExtensions.getTicks(DateExtensions.getUtcNow());

		// simulate packet delay
		if (getDelayPacketProbability() != 0 && super.shouldDelayPacket(getDelayPacketProbability()))
		{
			// The delay is scaled by 10000 before being added to the current ticks, and the packet
			// keeps its own format for the later send.
			_delayedPackets.add(new RemoteRenderDelayedPacket(packet, format, ticks + (super.getPacketDelay(getDelayPacketMaximum()) * 10000)));
		}
		else
		{
			getLink().sendRTP(getStream(), format, packet);
		}

		// check any delayed packets
		for (int i = 0; i < ArrayListExtensions.getCount(_delayedPackets); i++)
		{
			RemoteRenderDelayedPacket packetWrapper = ArrayListExtensions.getItem(_delayedPackets).get(i);
			if (packetWrapper.isReady(ticks))
			{
				ArrayListExtensions.removeAt(_delayedPackets, i);
				// Stepping i back compensates for removeAt shifting the next packet into slot i.
				i--;
				getLink().sendRTP(getStream(), packetWrapper.getFormat(), packetWrapper.getPacket());
			}
		}
	}

	
	public void initialize(AudioRenderInitializeArgs args)
	{
	}

	
	public void destroy()
	{
		if (_packetizer != null)
		{
			Log.infoFormat("Destroying audio packetizer: {0}", new String[] { _packetizer.getKey() });
			try
			{
				_packetizer.destroyInternal();
			}
			catch (Exception ex)
			{
				Log.error(StringExtensions.format("Could not destroy audio packetizer: {0}", _packetizer.getKey()), ex);
			}
		}
	}
}
