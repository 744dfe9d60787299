/*
 * Receives remote audio from a Link and raises it as capture frames, optionally simulating packet
 * drop and delay on the way in. The Link's RTP handler feeds onLinkReceiveRTP, which drops or
 * delays packets and passes the rest to receive. receive keeps only unmuted audio packets for this
 * stream index and hands them to a per-payload-type jitter buffer. processPacket then fills
 * sequence gaps with silent frames before receivePacket depacketizes, decodes and raises each
 * frame. RTCP packets go to every codec and are queued on the paired render provider. start must
 * run before any packets arrive, and stop or destroy tear it down.
 */
package fm.icelink.webrtc;

import fm.ArrayListExtensions;
import fm.ByteExtensions;
import fm.DateExtensions;
import fm.Global;
import fm.HashMapExtensions;
import fm.Holder;
import fm.IntegerExtensions;
import fm.Log;
import fm.MathAssistant;
import fm.SingleAction;
import fm.StringExtensions;
import fm.icelink.Link;
import fm.icelink.LinkReceiveRTCPArgs;
import fm.icelink.LinkReceiveRTPArgs;
import fm.icelink.RTPPacket;
import fm.icelink.Stream;
import fm.icelink.StreamType;

import java.util.ArrayList;
import java.util.HashMap;

class RemoteAudioCaptureProvider extends AudioCaptureProvider
{
	private boolean _bypassDecode;
	public boolean getBypassDecode()
	{
		return _bypassDecode;
	}

	public void setBypassDecode(boolean value)
	{
		_bypassDecode = value;
	}

	private AudioCodec[] _codecs;
	public AudioCodec[] getCodecs()
	{
		return _codecs;
	}

	private void setCodecs(AudioCodec[] value)
	{
		_codecs = value;
	}

	private int _delayPacketMaximum;
	public int getDelayPacketMaximum()
	{
		return _delayPacketMaximum;
	}

	public void setDelayPacketMaximum(int value)
	{
		// Negative maximums are floored to zero, so -20 becomes 0 and no packet is ever delayed.
		_delayPacketMaximum = MathAssistant.max(value, 0);
	}

	private int _delayPacketProbability;
	public int getDelayPacketProbability()
	{
		return _delayPacketProbability;
	}

	public void setDelayPacketProbability(int value)
	{
		// The value is clamped to 0..100, so 150 stores 100 and -5 stores 0; 0 turns delay
		// simulation off.
		_delayPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
	}

	public String[] getDeviceNames()
	{
		if (getLink() == null)
		{
			// With no link there is no peer to name, so the list is empty rather than null.
			return new String[] { };
		}
		else
		{
			// The single device name is the remote peer's id.
			return new String[] { getLink().getPeerId() };
		}
	}

	private boolean _disableJitterBuffer;
	public boolean getDisableJitterBuffer()
	{
		return _disableJitterBuffer;
	}

	public void setDisableJitterBuffer(boolean value)
	{
		_disableJitterBuffer = value;
	}

	private boolean _disablePLC;
	public boolean getDisablePLC()
	{
		return _disablePLC;
	}

	public void setDisablePLC(boolean value)
	{
		_disablePLC = value;
	}

	private int _dropPacketProbability;
	public int getDropPacketProbability()
	{
		return _dropPacketProbability;
	}

	public void setDropPacketProbability(int value)
	{
		// The value is clamped to 0..100 the same way as the delay probability; 0 turns drop
		// simulation off.
		_dropPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
	}

	public String getLabel()
	{
		java.util.ArrayList<String> list = new java.util.ArrayList<String>();
		for (AudioCodec codec : getCodecs())
		{
			list.add(codec.getEncodingName());
		}
		// Two codecs named opus and PCMU give "Remote Audio Capture (opus, PCMU)".
		String str = StringExtensions.format("Remote Audio Capture ({0})", StringExtensions.join(", ", list.toArray(new String[] { })));
		return str;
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

	private Stream _negotiatedStream;
	public Stream getNegotiatedStream()
	{
		return _negotiatedStream;
	}

	private void setNegotiatedStream(Stream value)
	{
		_negotiatedStream = value;
	}

	private RemoteAudioRenderProvider _renderProvider;
	public RemoteAudioRenderProvider getRenderProvider()
	{
		return _renderProvider;
	}

	private void setRenderProvider(RemoteAudioRenderProvider value)
	{
		_renderProvider = value;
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

	private int _streamIndex;
	public int getStreamIndex()
	{
		return _streamIndex;
	}

	private void setStreamIndex(int value)
	{
		_streamIndex = value;
	}

	private void onLinkReceiveRTCP(LinkReceiveRTCPArgs argsUncasted)
	{
		try
		{
			// Only audio RTCP is handled; RTCP for other stream types is ignored.
			if (Global.equals(argsUncasted.getStream().getType(), StreamType.Audio))
			{
				// handle incoming frame
				if (!super.getIsMuted())
				{
					// Codecs see RTCP only while unmuted, but the renderer below receives it even
					// when muted.
					for (AudioCodec codec : getCodecs()) {
						codec.processRTCP(argsUncasted.getPackets());
					}
				}

				// pass along to renderer
				if (getRenderProvider() != null)
				{
					// The renderer queues these packets until its dequeueRtcpPackets is called.
					getRenderProvider().enqueueRtcpPackets(argsUncasted.getPackets());
				}
			}
		}
		catch (Exception ex)
		{
			Log.error("Could not capture remote audio RTCP frame.", ex);
		}
	}

	private void onLinkReceiveRTP(LinkReceiveRTPArgs argsUncasted)
	{
		// simulate packet drop
		if (getDropPacketProbability() != 0 && super.shouldDropPacket(getDropPacketProbability()))
		{
			// A dropped packet never reaches the queue check below, so delayed packets waiting on
			// it stay queued until a later packet arrives.
			return;
		}

		// get the current timestamp
		long ticks = DateExtensions.getTicks(DateExtensions.getUtcNow());

		// simulate packet delay
		if (getDelayPacketProbability() != 0 && super.shouldDelayPacket(getDelayPacketProbability()))
		{
			// The random delay is multiplied by 10000 before being added to the current ticks; a
			// delay of 50 gives a due time 500000 ticks ahead.
			_delayedReceives.add(new RemoteCaptureDelayedReceiveArgs(argsUncasted, ticks + (super.getPacketDelay(getDelayPacketMaximum()) * 10000)));
		}
		else
		{
			receive(argsUncasted);
		}

		// check any delayed packets
		for (int i = 0; i < ArrayListExtensions.getCount(_delayedReceives); i++)
		{
			RemoteCaptureDelayedReceiveArgs packetWrapper = ArrayListExtensions.getItem(_delayedReceives).get(i);
			if (packetWrapper.isReady(ticks))
			{
				ArrayListExtensions.removeAt(_delayedReceives, i);
				// Removing at i shifts the next element into slot i, so i steps back to avoid
				// skipping it.
				i--;
				receive(packetWrapper.getReceiveArgs());
			}
		}
	}

	private void processJitterBuffer(RTPPacket packet)
	{
		// feed the jitter buffer
		if (this.getDisableJitterBuffer())
		{
			// With the jitter buffer off, packets are processed strictly in arrival order.
			this.processPacket(packet);
		}
		else
		{
			RemoteCaptureJitterBuffer jitterBuffer;

			Holder<RemoteCaptureJitterBuffer> outJitterBuffer = new Holder<RemoteCaptureJitterBuffer>(null);
			// Jitter buffers are keyed by payload type as a string, one per codec built in the
			// constructor.
			boolean containsJitterBufferKey = HashMapExtensions.tryGetValue(_jitterBufferHash, ByteExtensions.toString(packet.getPayloadType()), outJitterBuffer);
			jitterBuffer = outJitterBuffer.getValue();
			if (containsJitterBufferKey)
			{
				// A false push means the packet arrived too late to be reordered; it is logged at
				// debug level and not processed.
				if (!jitterBuffer.push(packet))
				{
					if (Log.getIsDebugEnabled())
					{
						Log.debug("Jitter buffer is discarding late packet for audio stream.");
					}
				}
				// pull may yield zero, one or several packets, depending on what the buffer has
				// ready.
				for (RTPPacket jitteredPacket : jitterBuffer.pull())
				{
					this.processPacket(jitteredPacket);
				}
			}
			else
			{
				// A payload type with no jitter buffer bypasses reordering; receivePacket later
				// ignores it unless a codec shares that key.
				this.processPacket(packet);
			}
		}
	}

	private HashMap<String, AudioCodec> _codecHash = new HashMap<String, AudioCodec>();
	private HashMap<String, RemoteCaptureJitterBuffer> _jitterBufferHash = new HashMap<String, RemoteCaptureJitterBuffer>();
	private ArrayList<RemoteCaptureDelayedReceiveArgs> _delayedReceives = new ArrayList<RemoteCaptureDelayedReceiveArgs>();
	/**
	 * The three _lastFrame fields hold -1 until the first decoded frame and size the concealment
	 * frames in processPacket.
	 */
	private int _lastFrameLength;
	private int _lastFrameBytesPerSample;
	private int _lastFrameChannels;
	/**
	 * Holds -1 until the first packet is seen, so the first packet never counts as loss.
	 */
	private int _lastSequenceNumber;
	private SingleAction<LinkReceiveRTPArgs> _onLinkReceiveRTPEvent;
	private SingleAction<LinkReceiveRTCPArgs> _onLinkReceiveRTCPEvent;

	
	private void processPacket(RTPPacket packet)
	{
		// get the sequence number delta
		int lossCount = updateSequenceNumber(packet);

		// Concealment needs a prior decoded frame, which _lastFrameLength > -1 guarantees;
		// otherwise bytes per sample and channels would still be -1.
		if (lossCount > 0 && !getDisablePLC() && _lastFrameLength > -1)
		{
			if (Log.getIsDebugEnabled())
			{
				Log.debugFormat("Adding {0} frames of loss concealment to incoming audio stream. Packet sequence violated.", new String[] { IntegerExtensions.toString(lossCount) });
			}

			// figure out ppt delta
			int pptDelta = _lastFrameLength / (_lastFrameBytesPerSample * _lastFrameChannels);

			// raise frames from zero
			for (int i = 0; i < lossCount; i++)
			{
				// The zero-filled array has the same length as the last decoded frame.
				AudioBuffer buffer = new AudioBuffer(new byte[_lastFrameLength]);
				// Timestamps step back from the current packet: with lossCount 2 and pptDelta 480,
				// the two fills get timestamp - 960 and timestamp - 480, so they precede the real
				// frame.
				buffer.setPresentationTimestamp(packet.getTimestamp() + ((i-lossCount) * pptDelta));
				super.raiseFrame(buffer);
			}
		}

		// receive the packet
		receivePacket(packet);
	}

	private void receive(LinkReceiveRTPArgs argsUncasted)
	{
		try
		{
			// Muted providers discard packets entirely, so nothing reaches the jitter buffer or
			// the sequence tracker while muted.
			if (!super.getIsMuted())
			{
				// handle incoming frame
				if (Global.equals(argsUncasted.getStream().getType(), StreamType.Audio))
				{
					// get the stream index
					int streamIndex = argsUncasted.getStreamIndex();

					// handle incoming frame
					if (streamIndex == getStreamIndex())
					{
						// send the packet to the jitter buffer
						processJitterBuffer(argsUncasted.getPacket());
					}
				}
			}
		}
		catch (Exception ex)
		{
			Log.error("Could not capture remote audio frame.", ex);
		}
	}

	
	private void receivePacket(RTPPacket packet)
	{
		// get the codec
		AudioCodec codec;
		Holder<AudioCodec> outCodec = new Holder<AudioCodec>(null);
		// Packets whose payload type matches no codec are dropped without any log.
		boolean containsCodecKey = HashMapExtensions.tryGetValue(_codecHash, ByteExtensions.toString(packet.getPayloadType()), outCodec);
		codec = outCodec.getValue();
		if (containsCodecKey)
		{
			// A null result produces no frame for this packet.
			byte[] frame = codec.depacketize(packet);
			if (frame != null)
			{
				// Bypass mode raises the still-encoded bytes flagged as encoded; _lastFrame fields
				// are not updated here, so concealment uses only sizes from an earlier decoded
				// frame.
				if (getBypassDecode())
				{
					// create the audio buffer
					AudioBuffer audioBuffer = new AudioBuffer(frame);

					// set the timestamp
					audioBuffer.setPresentationTimestamp(packet.getTimestamp());

					// set the encoded flag
					audioBuffer.setEncoded(true);

					// raise the frame
					super.raiseFrame(audioBuffer);
				}
				else
				{
					// decode the codec
					AudioBuffer decodedFrame = codec.decodeInternal(frame);
					if (decodedFrame != null)
					{
						// set the timestamp
						decodedFrame.setPresentationTimestamp(packet.getTimestamp());

						// this is the last uncompressed audio sample we heard
						_lastFrameLength = decodedFrame.getLength();
						// Recording these per decoded frame lets concealment frames match the
						// current codec's size and layout.
						_lastFrameBytesPerSample = codec.getBytesPerSample();
						_lastFrameChannels = codec.getChannels();

						// if we have some prior hidden frames, raise those first
						if (decodedFrame.getPreviousBuffers() != null)
						{
							// Buffers the decoder attaches as previous are raised before the
							// current frame to keep timestamps in order.
							for (AudioBuffer previousBuffer : decodedFrame.getPreviousBuffers())
							{
								super.raiseFrame(previousBuffer);
							}
						}

						// raise the frame
						super.raiseFrame(decodedFrame);
					}
				}
			}
		}
	}


	public RemoteAudioCaptureProvider(Link link, Stream negotiatedStream, AudioStream stream, int streamIndex, AudioCodec[] codecs, RemoteAudioRenderProvider renderProvider, int jitterBufferMinimumDelay, int jitterBufferMaximumDelay)
	{
		_delayPacketProbability = 0;
		_dropPacketProbability = 0;
		_delayPacketMaximum = 0;
		_codecHash = new HashMap<String, AudioCodec>();
		_jitterBufferHash = new HashMap<String, RemoteCaptureJitterBuffer>();
		_delayedReceives = new ArrayList<RemoteCaptureDelayedReceiveArgs>();
		_lastFrameLength = -1;
		_lastFrameBytesPerSample = -1;
		_lastFrameChannels = -1;
		_lastSequenceNumber = -1;
		setLink(link);
		setNegotiatedStream(negotiatedStream);
		setStream(stream);
		setStreamIndex(streamIndex);
		setCodecs(codecs);
		setRenderProvider(renderProvider);

		for (AudioCodec codec : codecs)
		{
			// Codecs and jitter buffers share the same payload-type key, so each codec gets its
			// own jitter buffer sized by its clock rate and the given delay bounds.
			HashMapExtensions.getItem(_codecHash).put(IntegerExtensions.toString(codec.getPayloadType()), codec);
			HashMapExtensions.getItem(_jitterBufferHash).put(IntegerExtensions.toString(codec.getPayloadType()), new RemoteCaptureJitterBuffer("audio", codec.getClockRate(), jitterBufferMinimumDelay, jitterBufferMaximumDelay));
		}

		// The anonymous handlers capture p because this inside them would refer to the handler
		// objects, not the provider.
		RemoteAudioCaptureProvider p = this;
		_onLinkReceiveRTPEvent = new SingleAction<LinkReceiveRTPArgs>()
		{
			public void invoke(LinkReceiveRTPArgs argsUncasted)
			{
				try
				{
					p.onLinkReceiveRTP(argsUncasted);
				}
				catch (Exception ex)
				{
				}
			}
		};

		_onLinkReceiveRTCPEvent = new SingleAction<LinkReceiveRTCPArgs>()
		{
			public void invoke(LinkReceiveRTCPArgs argsUncasted)
			{
				try
				{
					p.onLinkReceiveRTCP(argsUncasted);
				}
				catch (Exception ex)
				{
				}
			}
		};
	}

	
	public boolean start()
	{
		// Removing before adding means calling start twice still leaves one registration of each
		// handler.
		getLink().removeOnReceiveRTP(_onLinkReceiveRTPEvent);
		getLink().removeOnReceiveRTCP(_onLinkReceiveRTCPEvent);
		getLink().addOnReceiveRTP(_onLinkReceiveRTPEvent);
		getLink().addOnReceiveRTCP(_onLinkReceiveRTCPEvent);
		return true;
	}

	
	public void stop()
	{
		// Unregistering stops new packets but leaves any delayed receives and jitter-buffered
		// packets in place.
		getLink().removeOnReceiveRTP(_onLinkReceiveRTPEvent);
		getLink().removeOnReceiveRTCP(_onLinkReceiveRTCPEvent);
	}

	
	public void initialize(AudioCaptureInitializeArgs args)
	{
	}

	
	public void destroy()
	{
		// Each codec is destroyed separately; a failure is logged and the loop continues with the
		// rest.
		for (AudioCodec codec : getCodecs())
		{
			Log.infoFormat("Destroying audio decoder: {0}", new String[] { codec.getKey() });
			try
			{
				codec.destroyInternal();
			}
			catch (Exception ex)
			{
				Log.error(StringExtensions.format("Could not destroy audio decoder: {0}", codec.getKey()), ex);
			}
		}
	}

	
	private int updateSequenceNumber(RTPPacket packet)
	{
		int delta = 0;

		// look for changes
		if (_lastSequenceNumber != packet.getSequenceNumber())
		{
			// get the sequence number delta
			if (_lastSequenceNumber > -1)
			{
				// The one-step difference is removed to count only missing packets: last 100 and
				// current 103 give a delta of 3, so 2 packets are reported lost.
				delta = RTPPacket.getSequenceNumberDelta(packet.getSequenceNumber(), _lastSequenceNumber) - 1;
			}

			// update our tracker
			_lastSequenceNumber = packet.getSequenceNumber();
		}

		// return the delta
		return delta;
	}
}
