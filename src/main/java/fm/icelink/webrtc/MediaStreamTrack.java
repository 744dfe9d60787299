/*
 * Wraps one audio or one video capture provider as a track and relays what it produces to a list
 * of render providers. A factory method builds the track, runs initialize to create the handler
 * objects, then attaches the capture, which subscribes those handlers and enables the track.
 * Captured frames pass through the capture handlers. A local track encodes each frame with an
 * encoder cached per registration and peer, then hands it to each matching remote render. A
 * non-local track renders frames directly. end runs once, tears down captures, renders and
 * encoders, raises the ended event and drops the handlers.
 */
package fm.icelink.webrtc;

import fm.Delegate;
import fm.DoubleAction;
import fm.Global;
import fm.HashMapExtensions;
import fm.Holder;
import fm.Log;
import fm.SingleAction;
import fm.StringExtensions;
import fm.icelink.Conference;
import fm.icelink.Link;
import fm.icelink.RTCPPacket;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Represents an IceLink MediaStreamTrack, which is a WebRTC type.
 */
public class MediaStreamTrack
{
	/**
	 * Guards only the check-and-set of the ended flag in end, so concurrent callers agree on which
	 * one performs the teardown.
	 */
	private Object _endedLock = new Object();

	/**
	 * Each public event is held as a combined delegate chain. Adding or removing rebuilds the
	 * chain and stores it back in the field, and raisers test the field for null before invoking
	 * it.
	 */
	private DoubleAction<MediaStreamTrack, AudioFrameCapturedArgs> _onAudioCaptured;
	/**
	 * Raised when audio has been captured.
	 */
	public DoubleAction<MediaStreamTrack, AudioFrameCapturedArgs> addOnAudioCaptured(DoubleAction<MediaStreamTrack, AudioFrameCapturedArgs> value)
	{
		_onAudioCaptured = Delegate.combine(_onAudioCaptured, value);
		// Returns the same handler it was given, so a caller can keep that reference and pass it
		// back to the matching remove method.
		return value;
	}
	/**
	 * Raised when audio has been captured.
	 */
	public void removeOnAudioCaptured(DoubleAction<MediaStreamTrack, AudioFrameCapturedArgs> value)
	{
		_onAudioCaptured = Delegate.remove(_onAudioCaptured, value);
	}

	private DoubleAction<MediaStreamTrack, AudioFrameEncodedArgs> _onAudioEncoded;
	/**
	 * Raised when audio has been encoded.
	 */
	public DoubleAction<MediaStreamTrack, AudioFrameEncodedArgs> addOnAudioEncoded(DoubleAction<MediaStreamTrack, AudioFrameEncodedArgs> value)
	{
		_onAudioEncoded = Delegate.combine(_onAudioEncoded, value);
		return value;
	}
	/**
	 * Raised when audio has been encoded.
	 */
	public void removeOnAudioEncoded(DoubleAction<MediaStreamTrack, AudioFrameEncodedArgs> value)
	{
		_onAudioEncoded = Delegate.remove(_onAudioEncoded, value);
	}

	private DoubleAction<MediaStreamTrack, AudioCaptureLevelArgs> _onAudioLevel;
	/**
	 * Raised when an audio level has been measured.
	 */
	public DoubleAction<MediaStreamTrack, AudioCaptureLevelArgs> addOnAudioLevel(DoubleAction<MediaStreamTrack, AudioCaptureLevelArgs> value)
	{
		_onAudioLevel = Delegate.combine(_onAudioLevel, value);
		return value;
	}
	/**
	 * Raised when an audio level has been measured.
	 */
	public void removeOnAudioLevel(DoubleAction<MediaStreamTrack, AudioCaptureLevelArgs> value)
	{
		_onAudioLevel = Delegate.remove(_onAudioLevel, value);
	}

	private SingleAction<MediaStreamTrack> _onCaptureMuted;
	/**
	 * Raised when capture has been muted.
	 */
	public SingleAction<MediaStreamTrack> addOnCaptureMuted(SingleAction<MediaStreamTrack> value)
	{
		_onCaptureMuted = Delegate.combine(_onCaptureMuted, value);
		return value;
	}
	/**
	 * Raised when capture has been muted.
	 */
	public void removeOnCaptureMuted(SingleAction<MediaStreamTrack> value)
	{
		_onCaptureMuted = Delegate.remove(_onCaptureMuted, value);
	}

	private SingleAction<MediaStreamTrack> _onCaptureUnmuted;
	/**
	 * Raised when capture has been unmuted.
	 */
	public SingleAction<MediaStreamTrack> addOnCaptureUnmuted(SingleAction<MediaStreamTrack> value)
	{
		_onCaptureUnmuted = Delegate.combine(_onCaptureUnmuted, value);
		return value;
	}
	/**
	 * Raised when capture has been unmuted.
	 */
	public void removeOnCaptureUnmuted(SingleAction<MediaStreamTrack> value)
	{
		_onCaptureUnmuted = Delegate.remove(_onCaptureUnmuted, value);
	}

	private SingleAction<MediaStreamTrack> _onEnded;
	/**
	 * Raised when the track has ended.
	 */
	public SingleAction<MediaStreamTrack> addOnEnded(SingleAction<MediaStreamTrack> value)
	{
		_onEnded = Delegate.combine(_onEnded, value);
		return value;
	}
	/**
	 * Raised when the track has ended.
	 */
	public void removeOnEnded(SingleAction<MediaStreamTrack> value)
	{
		_onEnded = Delegate.remove(_onEnded, value);
	}

	private SingleAction<MediaStreamTrack> _onRenderMuted;
	/**
	 * Raised when render has been muted.
	 */
	public SingleAction<MediaStreamTrack> addOnRenderMuted(SingleAction<MediaStreamTrack> value)
	{
		_onRenderMuted = Delegate.combine(_onRenderMuted, value);
		return value;
	}
	/**
	 * Raised when render has been muted.
	 */
	public void removeOnRenderMuted(SingleAction<MediaStreamTrack> value)
	{
		_onRenderMuted = Delegate.remove(_onRenderMuted, value);
	}

	private SingleAction<MediaStreamTrack> _onRenderUnmuted;
	/**
	 * Raised when render has been unmuted.
	 */
	public SingleAction<MediaStreamTrack> addOnRenderUnmuted(SingleAction<MediaStreamTrack> value)
	{
		_onRenderUnmuted = Delegate.combine(_onRenderUnmuted, value);
		return value;
	}
	/**
	 * Raised when render has been unmuted.
	 */
	public void removeOnRenderUnmuted(SingleAction<MediaStreamTrack> value)
	{
		_onRenderUnmuted = Delegate.remove(_onRenderUnmuted, value);
	}

	private DoubleAction<MediaStreamTrack, VideoFrameCapturedArgs> _onVideoCaptured;
	/**
	 * Raised when video has been captured.
	 */
	public DoubleAction<MediaStreamTrack, VideoFrameCapturedArgs> addOnVideoCaptured(DoubleAction<MediaStreamTrack, VideoFrameCapturedArgs> value)
	{
		_onVideoCaptured = Delegate.combine(_onVideoCaptured, value);
		return value;
	}
	/**
	 * Raised when video has been captured.
	 */
	public void removeOnVideoCaptured(DoubleAction<MediaStreamTrack, VideoFrameCapturedArgs> value)
	{
		_onVideoCaptured = Delegate.remove(_onVideoCaptured, value);
	}

	private DoubleAction<MediaStreamTrack, VideoFrameEncodedArgs> _onVideoEncoded;
	/**
	 * Raised when video has been encoded.
	 */
	public DoubleAction<MediaStreamTrack, VideoFrameEncodedArgs> addOnVideoEncoded(DoubleAction<MediaStreamTrack, VideoFrameEncodedArgs> value)
	{
		_onVideoEncoded = Delegate.combine(_onVideoEncoded, value);
		return value;
	}
	/**
	 * Raised when video has been encoded.
	 */
	public void removeOnVideoEncoded(DoubleAction<MediaStreamTrack, VideoFrameEncodedArgs> value)
	{
		_onVideoEncoded = Delegate.remove(_onVideoEncoded, value);
	}

	/**
	 * True only while a capture provider is attached. Every event handler checks it, so nothing is
	 * relayed before a capture is set or after end detaches it.
	 */
	private boolean _enabled;
	/**
	 * Indicates whether the track is enabled.
	 */
	public boolean getEnabled()
	{
		return _enabled;
	}
	private void setEnabled(boolean value)
	{
		_enabled = value;
	}

	/**
	 * Set once by end and never cleared, which makes end run its teardown a single time.
	 */
	private boolean _ended;
	/**
	 * Indicates whether the track has ended.
	 */
	public boolean getEnded()
	{
		return _ended;
	}
	private void setEnded(boolean value)
	{
		_ended = value;
	}

	private MediaStreamTrackKind _kind;
	/**
	 * The kind label property.
	 */
	public MediaStreamTrackKind getKind()
	{
		return _kind;
	}
	private void setKind(MediaStreamTrackKind value)
	{
		_kind = value;
	}

	private boolean _local;
	/**
	 * Indicates whether the track is local.
	 */
	public boolean getLocal()
	{
		return _local;
	}
	private void setLocal(boolean value)
	{
		_local = value;
	}

	private String _label;
	/**
	 * The label for the track.
	 */
	public String getLabel()
	{
		return _label;
	}
	private void setLabel(String value)
	{
		_label = value;
	}

	private MediaStreamTrackState _state;
	/**
	 * The track state.
	 */
	public MediaStreamTrackState getState()
	{
		return _state;
	}
	private void setState(MediaStreamTrackState value)
	{
		_state = value;
	}

	/**
	 * Muted state is shared by audio and video. Whichever capture last raised muted or unmuted
	 * decides what getIsCaptureMuted reports.
	 */
	private void onAudioCaptureMuted(AudioCaptureMutedArgs args)
	{
		if (getEnabled())
		{
			__captureMuted = true;
			if (_onCaptureMuted != null)
			{
				_onCaptureMuted.invoke(this);
			}
		}
	}
	private AudioCaptureProvider __audioCapture;
	/** @hidden */
	AudioCaptureProvider getAudioCapture()
	{
		return __audioCapture;
	}
	/**
	 * Swaps the audio capture. It detaches the old provider, stopping and destroying it, and
	 * subscribes the new one. Setting the same provider again does nothing. Setting null disables
	 * the track, which is how end silences it.
	 */
	private void setAudioCapture(AudioCaptureProvider value)
	{
		if (!fm.Global.equals(__audioCapture, value))
		{
			if (__audioCapture != null)
			{
				// Handlers are unsubscribed before stop and destroy, so no frame or mute event
				// from the dying provider reaches this track while it shuts down.
				__audioCapture.removeOnFrame(_onAudioFrameCapturedEvent);
				__audioCapture.removeOnMuted(_onAudioCaptureMutedEvent);
				__audioCapture.removeOnUnmuted(_onAudioCaptureUnmutedEvent);
				__audioCapture.removeOnDisconnected(_onAudioDisconnectedEvent);
				__audioCapture.removeOnLevel(_onAudioLevelEvent);

				// A failure to stop or destroy the old provider is only logged, so the swap to the
				// new value still completes.
				try
				{
					__audioCapture.stopInternal();
					__audioCapture.destroyInternal();
				}
				catch (Exception e)
				{
					Log.error("Could not stop/destroy previous audio capture.", e);
				}
			}

			__audioCapture = value;

			if (__audioCapture != null)
			{
				// Removing first keeps each handler registered exactly once, even if the provider
				// already held these same handler objects. The handlers must already exist, which
				// is why initialize runs before this setter in the factory methods.
				__audioCapture.removeOnFrame(_onAudioFrameCapturedEvent);
				__audioCapture.removeOnMuted(_onAudioCaptureMutedEvent);
				__audioCapture.removeOnUnmuted(_onAudioCaptureUnmutedEvent);
				__audioCapture.removeOnDisconnected(_onAudioDisconnectedEvent);
				__audioCapture.removeOnLevel(_onAudioLevelEvent);

				__audioCapture.addOnFrame(_onAudioFrameCapturedEvent);
				__audioCapture.addOnMuted(_onAudioCaptureMutedEvent);
				__audioCapture.addOnUnmuted(_onAudioCaptureUnmutedEvent);
				__audioCapture.addOnDisconnected(_onAudioDisconnectedEvent);
				__audioCapture.addOnLevel(_onAudioLevelEvent);

				// Kind and label follow the attached capture. Setting null leaves the previous
				// kind and label as they were.
				setKind(MediaStreamTrackKind.Audio);
				setLabel(__audioCapture.getLabel());

				setEnabled(true);
			}
			else
			{
				setEnabled(false);
			}
		}
	}
	private VideoCaptureProvider __videoCapture;
	/** @hidden */
	VideoCaptureProvider getVideoCapture()
	{
		return __videoCapture;
	}
	/** @hidden */
	void setVideoCapture(VideoCaptureProvider value)
	{
		// Same swap logic as setAudioCapture, minus the level event, which only audio capture
		// raises here.
		if (!fm.Global.equals(__videoCapture, value))
		{
			if (__videoCapture != null)
			{
				__videoCapture.removeOnFrame(_onVideoFrameCapturedEvent);
				__videoCapture.removeOnMuted(_onVideoCaptureMutedEvent);
				__videoCapture.removeOnUnmuted(_onVideoCaptureUnmutedEvent);
				__videoCapture.removeOnDisconnected(_onVideoDisconnectedEvent);

				try
				{
					__videoCapture.stopInternal();
					__videoCapture.destroyInternal();
				}
				catch (Exception e)
				{
					Log.error("Could not stop/destroy previous video capture.", e);
				}
			}

			__videoCapture = value;

			if (__videoCapture != null)
			{
				__videoCapture.removeOnFrame(_onVideoFrameCapturedEvent);
				__videoCapture.removeOnMuted(_onVideoCaptureMutedEvent);
				__videoCapture.removeOnUnmuted(_onVideoCaptureUnmutedEvent);
				__videoCapture.removeOnDisconnected(_onVideoDisconnectedEvent);

				__videoCapture.addOnFrame(_onVideoFrameCapturedEvent);
				__videoCapture.addOnMuted(_onVideoCaptureMutedEvent);
				__videoCapture.addOnUnmuted(_onVideoCaptureUnmutedEvent);
				__videoCapture.addOnDisconnected(_onVideoDisconnectedEvent);

				setKind(MediaStreamTrackKind.Video);
				setLabel(__videoCapture.getLabel());

				setEnabled(true);
			}
			else
			{
				setEnabled(false);
			}
		}
	}
	private boolean __captureMuted;
	/** @hidden */
	public boolean getIsCaptureMuted()
	{
		return __captureMuted;
	}
	private boolean __renderMuted;
	/** @hidden */
	public boolean getIsRenderMuted()
	{
		return __renderMuted;
	}
	/**
	 * Render lists are only touched under their lock. Getters return an array copy, so callers can
	 * iterate while renders are added or removed.
	 */
	private ArrayList<AudioRenderProvider> __audioRenders = new ArrayList<AudioRenderProvider>();
	private Object __audioRendersLock = new Object();
	/** @hidden */
	AudioRenderProvider[] getAudioRenders()
	{
		synchronized (__audioRendersLock)
		{
			// The copy also lets handlers iterate without holding the lock while rendering.
			return __audioRenders.toArray(new AudioRenderProvider[] {});
		}
	}
	/** @hidden */
	void addAudioRender(final AudioRenderProvider value)
	{
		synchronized (__audioRendersLock)
		{
			// Unsubscribing before subscribing keeps the mute handlers single even if the same
			// render is added twice. The list itself still gains a second entry in that case.
			value.removeOnMuted(_onAudioRenderMutedEvent);
			value.removeOnUnmuted(_onAudioRenderUnmutedEvent);

			value.addOnMuted(_onAudioRenderMutedEvent);
			value.addOnUnmuted(_onAudioRenderUnmutedEvent);

			__audioRenders.add(value);
		}
	}
	/** @hidden */
	boolean removeAudioRender(final AudioRenderProvider value)
	{
		synchronized (__audioRendersLock)
		{
			value.removeOnMuted(_onAudioRenderMutedEvent);
			value.removeOnUnmuted(_onAudioRenderUnmutedEvent);

			// Returns false when the render was not in the list. Its handlers are detached either
			// way.
			return __audioRenders.remove(value);
		}
	}
	private ArrayList<VideoRenderProvider> __videoRenders = new ArrayList<VideoRenderProvider>();
	private Object __videoRendersLock = new Object();
	/** @hidden */
	VideoRenderProvider[] getVideoRenders()
	{
		synchronized (__videoRendersLock)
		{
			return __videoRenders.toArray(new VideoRenderProvider[] {});
		}
	}
	/**
	 * Mute capture.
	 */
	public boolean muteCapture()
	{
		boolean retVal = true;

		AudioCaptureProvider audioCapture = getAudioCapture();
		if (audioCapture != null)
		{
			retVal = audioCapture.mute();
		}

		// A video capture's result takes precedence.
		VideoCaptureProvider videoCapture = getVideoCapture();
		if (videoCapture != null)
		{
			retVal = videoCapture.mute();
		}

		return retVal;
	}
	/**
	 * Mute rendering.
	 */
	public boolean muteRender()
	{
		boolean retVal = true;

		AudioRenderProvider[] renders = getAudioRenders();
		if (renders != null)
		{
			for (AudioRenderProvider render : renders)
			{
				if (render.mute() == false)
				{
					retVal = false;
				}
			}
		}

		VideoRenderProvider[] renders2 = getVideoRenders();
		if (renders2 != null)
		{
			for (VideoRenderProvider render : renders2)
			{
				if (render.mute() == false)
				{
					retVal = false;
				}
			}
		}

		return retVal;
	}
	/** @hidden */
	void addVideoRender(final VideoRenderProvider value)
	{
		synchronized (__videoRendersLock)
		{
			value.removeOnMuted(_onVideoRenderMutedEvent);
			value.removeOnUnmuted(_onVideoRenderUnmutedEvent);

			value.addOnMuted(_onVideoRenderMutedEvent);
			value.addOnUnmuted(_onVideoRenderUnmutedEvent);

			__videoRenders.add(value);
		}
	}
	/** @hidden */
	boolean removeVideoRender(final VideoRenderProvider value)
	{
		synchronized (__videoRendersLock)
		{
			value.removeOnMuted(_onVideoRenderMutedEvent);
			value.removeOnUnmuted(_onVideoRenderUnmutedEvent);

			return __videoRenders.remove(value);
		}
	}
	/**
	 * Render mute state is shared across all renders. Any single render raising muted sets it, and
	 * any raising unmuted clears it.
	 */
	private void onAudioRenderMuted(AudioRenderMutedArgs args)
	{
		if (getEnabled())
		{
			__renderMuted = true;
			if (_onRenderMuted != null)
			{
				_onRenderMuted.invoke(this);
			}
		}
	}
	/**
	 * For a local track, each render is treated as a remote render bound to a link. The frame is
	 * encoded for that render's registration and peer, then handed on. For a non-local track, the
	 * buffer goes straight to every render.
	 */
	private void onAudioFrameCaptured(AudioFrameCapturedArgs args) throws Exception
	{
		if (getEnabled())
		{
			if (_onAudioCaptured != null)
			{
				// Listeners see the raw captured frame before any render or encoder handles it.
				_onAudioCaptured.invoke(this, args);
			}

			AudioRenderProvider[] renders = getAudioRenders();

			if (getLocal())
			{
				for (AudioRenderProvider render : renders)
				{
					String[] peerIds = args.getPeerIds();
					boolean matchesPeerId = true;
					Link link = null;
					String peerId = null;
					Object peerState = null;

					// The frame may target specific peers. A render is skipped only when the frame
					// lists peers and the render's link peer is not among them. For example, peers
					// ["a","b"] with link peer "c" skips that render. If the frame has no peer
					// list or the render has no link, every render receives the frame.
					if (peerIds != null && ((RemoteAudioRenderProvider)render).getLink() != null)
					{
						link = ((RemoteAudioRenderProvider)render).getLink();
						peerId = link.getPeerId();
						peerState = link.getPeerState();

						matchesPeerId = peerIdExists(peerId, peerIds);
					}

					if (matchesPeerId)
					{
						// Fetches or creates the encoder cached for this registration and peer. A
						// null result, after a failed creation, skips this render for this frame
						// only.
						AudioCodec encoder = getAudioCodec(
							((RemoteAudioRenderProvider)render).getRegistration(),
							((RemoteAudioRenderProvider)render).getConference(),
							link,
							peerId,
							peerState
						);

						if (encoder != null)
						{
							// Queued RTCP feedback for this render is fed to the encoder before
							// the next encode, so the encoder can react to it.
							RTCPPacket[] rtcpPackets = ((RemoteAudioRenderProvider)render).dequeueRtcpPackets();

							if (rtcpPackets != null)
							{
								encoder.processRTCP(rtcpPackets);
							}

							// Encoding is skipped when the render bypasses it or the buffer
							// already holds encoded data. The buffer is still passed to
							// renderInternal in both cases.
							if (((RemoteAudioRenderProvider)render).getBypassEncode() == false && args.getBuffer().getEncoded() == false)
							{
								byte[][] encodedFrames = args.getBuffer().encode(encoder);

								if (encodedFrames != null)
								{
									// The encoded event fires once per render that produced
									// frames, carrying the encoder used. One captured frame can
									// therefore raise it several times.
									if (_onAudioEncoded != null)
									{
										AudioFrameEncodedArgs encodedArgs = new AudioFrameEncodedArgs();
										encodedArgs.setCaptureProvider(args.getCaptureProvider());
										encodedArgs.setBuffer(args.getBuffer());
										encodedArgs.setPeerIds(args.getPeerIds());
										encodedArgs.setCodec(encoder);
										encodedArgs.setEncodedFrames(encodedFrames);
										_onAudioEncoded.invoke(this, encodedArgs);
									}
								}
							}

							((RemoteAudioRenderProvider)render).renderInternal(args.getBuffer());
						}
					}
				}
			}
			else
			{
				for (AudioRenderProvider render : renders)
				{
					render.renderInternal(args.getBuffer());
				}
			}
		}
	}
	/**
	 * Handler objects created by initialize and subscribed to providers. Keeping them in fields
	 * lets the exact same instances be removed later.
	 */
	private SingleAction<AudioCaptureMutedArgs> _onAudioCaptureMutedEvent;
	private SingleAction<AudioCaptureUnmutedArgs> _onAudioCaptureUnmutedEvent;
	private SingleAction<AudioCaptureDisconnectedArgs> _onAudioDisconnectedEvent;
	private SingleAction<AudioFrameCapturedArgs> _onAudioFrameCapturedEvent;
	private SingleAction<VideoCaptureMutedArgs> _onVideoCaptureMutedEvent;
	private SingleAction<VideoCaptureUnmutedArgs> _onVideoCaptureUnmutedEvent;
	private SingleAction<VideoCaptureDisconnectedArgs> _onVideoDisconnectedEvent;
	private SingleAction<VideoFrameCapturedArgs> _onVideoFrameCapturedEvent;
	private SingleAction<AudioRenderMutedArgs> _onAudioRenderMutedEvent;
	private SingleAction<VideoRenderMutedArgs> _onVideoRenderMutedEvent;
	private SingleAction<AudioRenderUnmutedArgs> _onAudioRenderUnmutedEvent;
	private SingleAction<VideoRenderUnmutedArgs> _onVideoRenderUnmutedEvent;
	/**
	 * Level events are forwarded only while enabled and carry the provider's arguments unchanged.
	 */
	private void processAudioLevel(AudioCaptureLevelArgs args)
	{
		if (getEnabled())
		{
			if (_onAudioLevel != null)
			{
				_onAudioLevel.invoke(this, args);
			}
		}
	}
	private SingleAction<AudioCaptureLevelArgs> _onAudioLevelEvent;
	private void onVideoCaptureMuted(VideoCaptureMutedArgs args)
	{
		if (getEnabled())
		{
			__captureMuted = true;
			if (_onCaptureMuted != null)
			{
				_onCaptureMuted.invoke(this);
			}
		}
	}
	private void onVideoCaptureUnmuted(VideoCaptureUnmutedArgs args)
	{
		if (getEnabled())
		{
			__captureMuted = false;
			if (_onCaptureUnmuted != null)
			{
				_onCaptureUnmuted.invoke(this);
			}
		}
	}
	private void onAudioCaptureUnmuted(AudioCaptureUnmutedArgs args)
	{
		if (getEnabled())
		{
			__captureMuted = false;
			if (_onCaptureUnmuted != null)
			{
				_onCaptureUnmuted.invoke(this);
			}
		}
	}
	/**
	 * A capture disconnect ends the whole track. end tolerates repeated calls, so both captures
	 * disconnecting is harmless.
	 */
	private void onVideoDisconnected(VideoCaptureDisconnectedArgs args)
	{
		end();
	}
	private void onAudioDisconnected(AudioCaptureDisconnectedArgs args)
	{
		end();
	}
	private void onVideoRenderMuted(VideoRenderMutedArgs args)
	{
		if (getEnabled())
		{
			__renderMuted = true;
			if (_onRenderMuted != null)
			{
				_onRenderMuted.invoke(this);
			}
		}
	}
	private void onVideoRenderUnmuted(VideoRenderUnmutedArgs args)
	{
		if (getEnabled())
		{
			__renderMuted = false;
			if (_onRenderUnmuted != null)
			{
				_onRenderUnmuted.invoke(this);
			}
		}
	}
	private void onAudioRenderUnmuted(AudioRenderUnmutedArgs args)
	{
		if (getEnabled())
		{
			__renderMuted = false;
			if (_onRenderUnmuted != null)
			{
				_onRenderUnmuted.invoke(this);
			}
		}
	}
	/**
	 * Width and height are recorded before the enabled check, so they track the latest frame even
	 * while the track is disabled.
	 */
	private void onVideoFrameCaptured(VideoFrameCapturedArgs args) throws Exception
	{
		__videoWidth = args.getBuffer().getWidth();
		__videoHeight = args.getBuffer().getHeight();

		if (getEnabled())
		{
			if (_onVideoCaptured != null)
			{
				_onVideoCaptured.invoke(this, args);
			}

			VideoRenderProvider[] renders = getVideoRenders();

			if (getLocal())
			{
				// Mirrors the audio path: peer filter, per-peer encoder, RTCP feed, optional
				// encode, then renderInternal. The one difference is that video encode yields a
				// single byte array instead of an array of frames.
				for (VideoRenderProvider render : renders)
				{
					String[] peerIds = args.getPeerIds();
					boolean matchesPeerId = true;
					Link link = null;
					String peerId = null;
					Object peerState = null;

					if (peerIds != null && ((RemoteVideoRenderProvider)render).getLink() != null)
					{
						link = ((RemoteVideoRenderProvider)render).getLink();
						peerId = link.getPeerId();
						peerState = link.getPeerState();

						matchesPeerId = peerIdExists(peerId, peerIds);
					}

					if (matchesPeerId)
					{
						VideoCodec encoder = getVideoCodec(
							((RemoteVideoRenderProvider)render).getRegistration(),
							((RemoteVideoRenderProvider)render).getConference(),
							link,
							peerId,
							peerState
						);

						if (encoder != null)
						{
							RTCPPacket[] rtcpPackets = ((RemoteVideoRenderProvider)render).dequeueRtcpPackets();

							if (rtcpPackets != null)
							{
								encoder.processRTCP(rtcpPackets);
							}

							if (((RemoteVideoRenderProvider)render).getBypassEncode() == false && args.getBuffer().getEncoded() == false)
							{
								byte[] encodedFrame = args.getBuffer().encode(encoder);

								if (encodedFrame != null)
								{
									if (_onVideoEncoded != null)
									{
										VideoFrameEncodedArgs encodedArgs = new VideoFrameEncodedArgs();
										encodedArgs.setCaptureProvider(args.getCaptureProvider());
										encodedArgs.setBuffer(args.getBuffer());
										encodedArgs.setPeerIds(args.getPeerIds());
										encodedArgs.setCodec(encoder);
										encodedArgs.setEncodedFrame(encodedFrame);
										_onVideoEncoded.invoke(this, encodedArgs);
									}
								}
							}

							((RemoteVideoRenderProvider)render).renderInternal(args.getBuffer());
						}
					}
				}
			}
			else
			{
				for (VideoRenderProvider render : renders)
				{
					render.renderInternal(args.getBuffer());
				}
			}
		}
	}
	private int __videoWidth;
	/**
	 * The width of the captured video.
	 */
	public int getVideoWidth()
	{
		return __videoWidth;
	}
	private int __videoHeight;
	/**
	 * The height of the captured video.
	 */
	public int getVideoHeight()
	{
		return __videoHeight;
	}
	/**
	 * Must run before a capture is attached, since setAudioCapture and setVideoCapture subscribe
	 * these fields and would otherwise register nulls.
	 */
	private void initialize(boolean local) throws Exception
	{
		setLocal(local);

		// Each anonymous handler calls back through this captured reference and catches every
		// exception. Errors in the track's handling therefore stop here and never reach the
		// provider raising the event.
		final MediaStreamTrack track = this;

		_onAudioFrameCapturedEvent = new SingleAction<AudioFrameCapturedArgs>()
		{
			public void invoke(AudioFrameCapturedArgs args)
			{
				try
				{
					track.onAudioFrameCaptured(args); 
				}
				catch (Exception e)
				{

				}
			}
		};

		_onVideoFrameCapturedEvent = new SingleAction<VideoFrameCapturedArgs>()
		{
			public void invoke(VideoFrameCapturedArgs args)
			{
				try
				{
					track.onVideoFrameCaptured(args);
				}
				catch (Exception e)
				{

				}
			}
		};

		_onAudioCaptureMutedEvent = new SingleAction<AudioCaptureMutedArgs>()
		{
			public void invoke(AudioCaptureMutedArgs args)
			{
				try
				{
					track.onAudioCaptureMuted(args); 
				}
				catch (Exception e)
				{

				}
			}
		};

		_onVideoCaptureMutedEvent = new SingleAction<VideoCaptureMutedArgs>()
		{
			public void invoke(VideoCaptureMutedArgs args)
			{
				try
				{
					track.onVideoCaptureMuted(args);
				}
				catch (Exception e)
				{

				}
			}
		};

		_onAudioCaptureUnmutedEvent = new SingleAction<AudioCaptureUnmutedArgs>()
		{
			public void invoke(AudioCaptureUnmutedArgs args)
			{
				try
				{
					track.onAudioCaptureUnmuted(args); 
				}
				catch (Exception e)
				{

				}
			}
		};

		_onVideoCaptureUnmutedEvent = new SingleAction<VideoCaptureUnmutedArgs>()
		{
			public void invoke(VideoCaptureUnmutedArgs args)
			{
				try
				{
					track.onVideoCaptureUnmuted(args);
				}
				catch (Exception e)
				{

				}
			}
		};

		_onAudioRenderMutedEvent = new SingleAction<AudioRenderMutedArgs>()
		{
			public void invoke(AudioRenderMutedArgs args)
			{
				try
				{
					track.onAudioRenderMuted(args); 
				}
				catch (Exception e)
				{

				}
			}
		};

		_onVideoRenderMutedEvent = new SingleAction<VideoRenderMutedArgs>()
		{
			public void invoke(VideoRenderMutedArgs args)
			{
				try
				{
					track.onVideoRenderMuted(args);
				}
				catch (Exception e)
				{

				}
			}
		};

		_onAudioRenderUnmutedEvent = new SingleAction<AudioRenderUnmutedArgs>()
		{
			public void invoke(AudioRenderUnmutedArgs args)
			{
				try
				{
					track.onAudioRenderUnmuted(args); 
				}
				catch (Exception e)
				{

				}
			}
		};

		_onVideoRenderUnmutedEvent = new SingleAction<VideoRenderUnmutedArgs>()
		{
			public void invoke(VideoRenderUnmutedArgs args)
			{
				try
				{
					track.onVideoRenderUnmuted(args);
				}
				catch (Exception e)
				{

				}
			}
		};

		_onAudioDisconnectedEvent = new SingleAction<AudioCaptureDisconnectedArgs>()
		{
			public void invoke(AudioCaptureDisconnectedArgs args)
			{
				try
				{
					track.onAudioDisconnected(args); 
				}
				catch (Exception e)
				{

				}
			}
		};

		_onVideoDisconnectedEvent = new SingleAction<VideoCaptureDisconnectedArgs>()
		{
			public void invoke(VideoCaptureDisconnectedArgs args)
			{
				try
				{
					track.onVideoDisconnected(args);
				}
				catch (Exception e)
				{

				}
			}
		};

		_onAudioLevelEvent = new SingleAction<AudioCaptureLevelArgs>()
		{
			public void invoke(AudioCaptureLevelArgs args)
			{
				try
				{
					track.processAudioLevel(args); 
				}
				catch (Exception e)
				{

				}
			}
		};
	}
	/**
	* Indicates whether RTP packet loss concealment (PLC) is disabled for this audio capture.
	*/
	public boolean getDisablePLC()
	{
		AudioCaptureProvider audioCapture = getAudioCapture();
		if (audioCapture != null)
		{
			RemoteAudioCaptureProvider remoteAudioCapture = Global.tryCast(audioCapture, RemoteAudioCaptureProvider.class);
			if (remoteAudioCapture != null)
			{
				return remoteAudioCapture.getDisablePLC();
			}
		}

		return false;
	}
	/**
	* Controls whether RTP packet loss concealment (PLC) is disabled for this audio capture.
	*/
	public void setDisablePLC(boolean value)
	{
		AudioCaptureProvider audioCapture = getAudioCapture();
		if (audioCapture != null)
		{
			RemoteAudioCaptureProvider remoteAudioCapture = Global.tryCast(audioCapture, RemoteAudioCaptureProvider.class);
			if (remoteAudioCapture != null)
			{
				remoteAudioCapture.setDisablePLC(value);
			}
		}
	}
	/**
	* Indicates whether RTP picture loss indication (PLI) is disabled for this video capture.
	*/
	public boolean getDisablePLI()
	{
		VideoCaptureProvider videoCapture = getVideoCapture();
		if (videoCapture != null)
		{
			RemoteVideoCaptureProvider remoteVideoCapture = Global.tryCast(videoCapture, RemoteVideoCaptureProvider.class);
			if (remoteVideoCapture != null)
			{
				return remoteVideoCapture.getDisablePLI();
			}
		}

		return false;
	}
	/**
	* Controls whether RTP picture loss indication (PLI) is disabled for this video capture.
	*/
	public void setDisablePLI(boolean value)
	{
		VideoCaptureProvider videoCapture = getVideoCapture();
		if (videoCapture != null)
		{
			RemoteVideoCaptureProvider remoteVideoCapture = Global.tryCast(videoCapture, RemoteVideoCaptureProvider.class);
			if (remoteVideoCapture != null)
			{
				remoteVideoCapture.setDisablePLI(value);
			}
		}
	}
	/** @hidden */
	static MediaStreamTrack fromAudioCapture(AudioCaptureProvider capture, boolean local) throws Exception
	{
		// Order matters: the local flag and handlers must be set by initialize before
		// setAudioCapture subscribes them and enables the track.
		MediaStreamTrack track = new MediaStreamTrack();
		track.initialize(local);
		track.setAudioCapture(capture);
		return track;
	}
	/** @hidden */
	static MediaStreamTrack fromVideoCapture(VideoCaptureProvider capture, boolean local) throws Exception
	{
		MediaStreamTrack track = new MediaStreamTrack();
		track.initialize(local);
		track.setVideoCapture(capture);
		return track;
	}
	/**
	 * Capture volume.
	 */
	public float getCaptureVolume()
	{
		AudioCaptureProvider audioCapture = getAudioCapture();

		if (audioCapture != null)
		{
			return audioCapture.getVolume();
		}

		return 1f;
	}
	/**
	 * Capture volume.
	 */
	public void setCaptureVolume(float value)
	{
		AudioCaptureProvider audioCapture = getAudioCapture();

		if (audioCapture != null)
		{
			audioCapture.setVolume(value);
		}
	}
	/**
	 * Render volume.
	 */
	public float getRenderVolume()
	{
		AudioRenderProvider[] audioRenders = getAudioRenders();

		if (audioRenders != null && audioRenders.length > 0)
		{
			return audioRenders[0].getVolume();
		}

		return 1f;
	}
	/**
	 * Render volume.
	 */
	public void setRenderVolume(float value)
	{
		AudioRenderProvider[] audioRenders = getAudioRenders();

		if (audioRenders != null)
		{
			for (AudioRenderProvider audioRender : audioRenders)
			{
				audioRender.setVolume(value);
			}
		}
	}
	/**
	 * Unmute capture.
	 */
	public boolean unmuteCapture()
	{
		boolean retVal = true;

		AudioCaptureProvider audioCapture = getAudioCapture();
		if (audioCapture != null)
		{
			retVal = audioCapture.unmute();
		}

		// A video capture's result takes precedence.
		VideoCaptureProvider videoCapture = getVideoCapture();
		if (videoCapture != null)
		{
			retVal = videoCapture.unmute();
		}

		return retVal;
	}
	/**
	 * Unmute rendering.
	 */
	public boolean unmuteRender()
	{
		boolean retVal = true;

		AudioRenderProvider[] renders = getAudioRenders();
		if (renders != null)
		{
			for (AudioRenderProvider render : renders)
			{
				if (render.unmute() == false)
				{
					retVal = false;
				}
			}
		}

		VideoRenderProvider[] renders2 = getVideoRenders();
		if (renders2 != null)
		{
			for (VideoRenderProvider render : renders2)
			{
				if (render.unmute() == false)
				{
					retVal = false;
				}
			}
		}

		return retVal;
	}
	/**
	 * Linear scan using Global.equals. An empty peer list returns false, so a frame addressed to
	 * no peers reaches no linked render.
	 */
	private boolean peerIdExists(String peerId, String[] peerIds)
	{
		for (String id : peerIds)
		{
			if (fm.Global.equals(peerId, id))
			{
				return true;
			}
		}

		return false;
	}
	/** @hidden */
	public void renderVideo(VideoBuffer videoBuffer)
	{
		VideoRenderProvider[] videoRenders = getVideoRenders();

		for (VideoRenderProvider videoRender : videoRenders)
		{
			try
			{
				videoRender.render(videoBuffer);
			}
			catch (Exception e)
			{
				Log.error("Could not render video.", e);
			}
		}
	}
	/** @hidden */
	public void renderAudio(AudioBuffer audioBuffer)
	{
		AudioRenderProvider[] audioRenders = getAudioRenders();

		for (AudioRenderProvider audioRender : audioRenders)
		{
			try
			{
				audioRender.render(audioBuffer);
			}
			catch (Exception e)
			{
				Log.error("Could not render audio.", e);
			}
		}
	}
	/**
	 * Encoders are cached by registration key, with ":" and the peer id appended when there is a
	 * peer. Each map has its own lock, and end replaces the maps after destroying their contents.
	 */
	private HashMap<String, AudioCodec> __audioEncoders = new HashMap<String, AudioCodec>();
	private HashMap<String, VideoCodec> __videoEncoders = new HashMap<String, VideoCodec>();
	private Object __audioEncodersLock = new Object();
	private Object __videoEncodersLock = new Object();
	/**
	 * Looks up the encoder under the lock, creating and caching it on a miss. For example,
	 * registration key "k" and peer "p1" give key "k:p1", while a null peer gives just "k". So
	 * without a peer, all renders share one encoder per registration.
	 */
	private AudioCodec getAudioCodec(AudioRegistration registration, Conference conference, Link link, String peerId, Object peerState) throws Exception
	{
		synchronized (__audioEncodersLock)
		{
			AudioCodec encoder = null;
			String registrationKey = registration.getKey();
			String encoderKey = registrationKey;

			if (peerId != null)
			{
				encoderKey = StringExtensions.concat(registrationKey, ":", peerId);
			}

			Holder<AudioCodec> out = new Holder<AudioCodec>(null);
			boolean containsKey = HashMapExtensions.tryGetValue(__audioEncoders, encoderKey, out);
			encoder = out.getValue();

			// When creation throws, nothing is cached and null is returned, so the next frame
			// tries to create the encoder again.
			if (containsKey == false)
			{
				Log.infoFormat("Creating audio encoder: {0}", new String[] { encoderKey });

				try
				{
					// The conference, link and peer state come from the render and are passed
					// through to the registration, which builds the encoder.
					encoder = registration.createCodec(CodecUsage.Encoder, conference, link, peerId, peerState);

					try
					{
						HashMapExtensions.getItem(__audioEncoders).put(encoderKey, encoder);
					}
					catch (Exception ex)
					{
						Log.error(StringExtensions.format("Could not create audio encoder: {0}", encoderKey), ex);
					}
				}
				catch (Exception ex)
				{
					Log.error(StringExtensions.format("Could not create audio encoder: {0}", encoderKey), ex);
				}
			}

			return encoder;
		}
	}
	/**
	 * Video twin of getAudioCodec, with the same key scheme, caching, and retry after a failed
	 * creation.
	 */
	private VideoCodec getVideoCodec(VideoRegistration registration, Conference conference, Link link, String peerId, Object peerState) throws Exception
	{
		synchronized (__videoEncodersLock)
		{
			VideoCodec encoder = null;
			String registrationKey = registration.getKey();
			String encoderKey = registrationKey;

			if (peerId != null)
			{
				encoderKey = StringExtensions.concat(registrationKey, ":", peerId);
			}

			Holder<VideoCodec> out = new Holder<VideoCodec>(null);
			boolean containsKey = HashMapExtensions.tryGetValue(__videoEncoders, encoderKey, out);
			encoder = out.getValue();

			if (containsKey == false)
			{
				Log.infoFormat("Creating video encoder: {0}", new String[] { encoderKey });

				try
				{
					encoder = registration.createCodec(CodecUsage.Encoder, conference, link, peerId, peerState);

					try
					{
						HashMapExtensions.getItem(__videoEncoders).put(encoderKey, encoder);
					}
					catch (Exception ex)
					{
						Log.error(StringExtensions.format("Could not create video encoder: {0}", encoderKey), ex);
					}
				}
				catch (Exception ex)
				{
					Log.error(StringExtensions.format("Could not create video encoder: {0}", encoderKey), ex);
				}
			}

			return encoder;
		}
	}
	/**
	 * Ends the stream track.
	 */
	void end()
	{
		synchronized (_endedLock)
		{
			if (getEnded())
			{
				// Don't end track twice.
				return;
			}

			setEnded(true);
		}

		try
		{
			// Detaching captures stops and destroys them and sets enabled to false. Any frame or
			// mute event still in flight is then ignored by the handlers' enabled checks.
			setAudioCapture(null);
			setVideoCapture(null);

			synchronized (__audioRendersLock)
			{
				for (AudioRenderProvider render : __audioRenders)
				{
					render.destroyInternal();
				}

				// The list is replaced rather than cleared, so arrays already handed out by
				// getAudioRenders are unaffected.
				__audioRenders = new ArrayList<AudioRenderProvider>();
			}

			synchronized (__videoRendersLock)
			{
				for (VideoRenderProvider render : __videoRenders)
				{
					render.destroyInternal();
				}

				__videoRenders = new ArrayList<VideoRenderProvider>();
			}

			synchronized (__audioEncodersLock)
			{
				// Each encoder is destroyed independently and failures are logged, so one bad
				// encoder does not stop the others from being destroyed.
				for (AudioCodec encoder : HashMapExtensions.getValues(__audioEncoders))
				{
					Log.infoFormat("Destroying audio encoder: {0}", new String[] { encoder.getKey() });

					try
					{
						encoder.destroyInternal();
					}
					catch (Exception ex)
					{
						Log.error(StringExtensions.format("Could not destroy audio encoder: {0}", encoder.getKey()), ex);
					}
				}

				__audioEncoders = new HashMap<String, AudioCodec>();
			}

			synchronized (__videoEncodersLock)
			{
				for (VideoCodec encoder : HashMapExtensions.getValues(__videoEncoders))
				{
					Log.infoFormat("Destroying video encoder: {0}", new String[] { encoder.getKey() });

					try
					{
						encoder.destroyInternal();
					}
					catch (Exception ex)
					{
						Log.error(StringExtensions.format("Could not destroy video encoder: {0}", encoder.getKey()), ex);
					}
				}

				__videoEncoders = new HashMap<String, VideoCodec>();
			}

			// Ended listeners run after captures, renders and encoders are gone, so they observe a
			// fully torn-down track.
			if (_onEnded != null)
			{
				_onEnded.invoke(this);
			}

			// Handler fields are cleared last, after providers were already unsubscribed, so the
			// track no longer holds the handler objects.
			_onAudioFrameCapturedEvent = null;
			_onVideoFrameCapturedEvent = null;

			_onAudioCaptureMutedEvent = null;
			_onVideoCaptureMutedEvent = null;

			_onAudioCaptureUnmutedEvent = null;
			_onVideoCaptureUnmutedEvent = null;

			_onAudioRenderMutedEvent = null;
			_onVideoRenderMutedEvent = null;

			_onAudioRenderUnmutedEvent = null;
			_onVideoRenderUnmutedEvent = null;

			_onAudioDisconnectedEvent = null;
			_onVideoDisconnectedEvent = null;

			_onAudioLevelEvent = null;
		}
		catch (Exception ex)
		{
			// Any failure during teardown is logged. The ended flag stays true, so a later call
			// will not retry.
			Log.error("Could not end media track.", ex);
		}
	}
}
