/*
 * Groups audio and video tracks under one stream, identified by a peer id, an opaque peer state
 * and a random label. Adding a track subscribes it to a set of forwarding handlers built in the
 * constructor. These pass the track's frame, level and end notifications on to the stream's own
 * listeners, with the stream as sender. When tracks end they are dropped, and the stream marks
 * itself ended once none still running remain. Mute, volume and loss-concealment settings fan out
 * over snapshot copies of the track lists. Each operation uses capture-side calls when the object
 * is a LocalMediaStream and render-side calls otherwise.
 */
package fm.icelink.webrtc;

import fm.Delegate;
import fm.DoubleAction;
import fm.Dynamic;
import fm.Guid;
import fm.SingleAction;

import java.util.ArrayList;

public class MediaStream extends Dynamic {
	
	/**
	 * Set once by checkForEnd and never cleared; read under _tracksLock there so the stream ends,
	 * and raises its ended event, at most one time.
	 */
	private boolean _ended;
	private String _label;
	private SingleAction<MediaStreamTrack> _onAddAudioTrack;
	private SingleAction<MediaStreamTrack> _onAddVideoTrack;
	private DoubleAction<MediaStream, AudioFrameCapturedArgs> _onAudioCaptured;
	private DoubleAction<MediaStream, AudioFrameEncodedArgs> _onAudioEncoded;
	private SingleAction<AudioCaptureLevelArgs> _onAudioLevel;
	private SingleAction<MediaStream> _onAudioMuted;
	private SingleAction<MediaStream> _onAudioUnmuted;
	private SingleAction<MediaStream> _onEnded;
	private SingleAction<MediaStreamTrack> _onRemoveAudioTrack;
	private SingleAction<MediaStreamTrack> _onRemoveVideoTrack;
	private DoubleAction<MediaStream, VideoFrameCapturedArgs> _onVideoCaptured;
	private DoubleAction<MediaStream, VideoFrameEncodedArgs> _onVideoEncoded;
	private SingleAction<MediaStream> _onVideoMuted;
	private SingleAction<MediaStream> _onVideoUnmuted;
	private String _peerId;
	private Object _peerState;
	
	/**
	 * Holds only tracks whose kind is Audio, each at most once; guarded by _tracksLock and handed
	 * out only as array copies.
	 */
	private ArrayList<MediaStreamTrack> __audioTracks = new ArrayList<MediaStreamTrack>();
	
	private ArrayList<MediaStreamTrack> __videoTracks = new ArrayList<MediaStreamTrack>();
	
	/**
	 * Guards both track lists and the ended check, so a track end racing with an add or remove
	 * sees a consistent list.
	 */
	private Object _tracksLock = new Object();
	
	/**
	 * The forwarding handlers below are created once in the constructor and kept as fields,
	 * because the same instances must be passed to the track's remove calls to detach them later.
	 */
	private SingleAction<MediaStreamTrack> _onAudioEndedEvent;
	
	private SingleAction<MediaStreamTrack> _onVideoEndedEvent;
	
	private DoubleAction<MediaStreamTrack, AudioFrameCapturedArgs> _onAudioFrameCapturedEvent;
	
	private DoubleAction<MediaStreamTrack, VideoFrameCapturedArgs> _onVideoFrameCapturedEvent;
	
	private DoubleAction<MediaStreamTrack, AudioFrameEncodedArgs> _onAudioFrameEncodedEvent;
	
	private DoubleAction<MediaStreamTrack, VideoFrameEncodedArgs> _onVideoFrameEncodedEvent;
	
	private DoubleAction<MediaStreamTrack, AudioCaptureLevelArgs> _processAudioLevelEvent;
	
	/**
	 * Returns false without touching the list when the track is not audio or is already present;
	 * returns true after attaching the track's end, capture, encode and level forwarders and
	 * raising the add-track event.
	 */
	public boolean addAudioTrack(MediaStreamTrack track) {
		boolean retVal = false;
		if (!fm.Global.equals(track.getKind(), MediaStreamTrackKind.Audio)) return false;
		synchronized(_tracksLock) {
			if (__audioTracks.contains(track)) return false;
			__audioTracks.add(track);
			// Detaching before attaching means a forwarder already present on this track is not
			// registered a second time.
			track.removeOnEnded(_onAudioEndedEvent);
			track.removeOnAudioCaptured(_onAudioFrameCapturedEvent);
			track.removeOnAudioEncoded(_onAudioFrameEncodedEvent);
			track.removeOnAudioLevel(_processAudioLevelEvent);
			track.addOnEnded(_onAudioEndedEvent);
			track.addOnAudioCaptured(_onAudioFrameCapturedEvent);
			track.addOnAudioEncoded(_onAudioFrameEncodedEvent);
			track.addOnAudioLevel(_processAudioLevelEvent);
			retVal = true;
		}
		// The event is raised outside the lock, so a listener that calls back into this stream
		// cannot run while the lock is held; the handler is copied to a local so a concurrent
		// removal cannot null it between the check and the call.
		SingleAction<MediaStreamTrack> handler = _onAddAudioTrack;
		if (handler != null) {
			handler.invoke(track);
		}
		return retVal;
	}
	
	/**
	 * Every add/remove pair below merges or splits a listener into the stream's single combined
	 * delegate field; the add methods return the handler they were given.
	 */
	public SingleAction<MediaStreamTrack> addOnAddAudioTrack(SingleAction<MediaStreamTrack> handler) {
		_onAddAudioTrack = Delegate.combine(_onAddAudioTrack, handler);
		return handler;
	}
	
	public SingleAction<MediaStreamTrack> addOnAddVideoTrack(SingleAction<MediaStreamTrack> handler) {
		_onAddVideoTrack = Delegate.combine(_onAddVideoTrack, handler);
		return handler;
	}
	
	public DoubleAction<MediaStream, AudioFrameCapturedArgs> addOnAudioCaptured(DoubleAction<MediaStream, AudioFrameCapturedArgs> handler) {
		_onAudioCaptured = Delegate.combine(_onAudioCaptured, handler);
		return handler;
	}
	
	public DoubleAction<MediaStream, AudioFrameEncodedArgs> addOnAudioEncoded(DoubleAction<MediaStream, AudioFrameEncodedArgs> handler) {
		_onAudioEncoded = Delegate.combine(_onAudioEncoded, handler);
		return handler;
	}
	
	public SingleAction<AudioCaptureLevelArgs> addOnAudioLevel(SingleAction<AudioCaptureLevelArgs> handler) {
		_onAudioLevel = Delegate.combine(_onAudioLevel, handler);
		return handler;
	}
	
	public SingleAction<MediaStream> addOnAudioMuted(SingleAction<MediaStream> handler) {
		_onAudioMuted = Delegate.combine(_onAudioMuted, handler);
		return handler;
	}
	
	public SingleAction<MediaStream> addOnAudioUnmuted(SingleAction<MediaStream> handler) {
		_onAudioUnmuted = Delegate.combine(_onAudioUnmuted, handler);
		return handler;
	}
	
	public SingleAction<MediaStream> addOnEnded(SingleAction<MediaStream> handler) {
		_onEnded = Delegate.combine(_onEnded, handler);
		return handler;
	}
	
	public SingleAction<MediaStreamTrack> addOnRemoveAudioTrack(SingleAction<MediaStreamTrack> handler) {
		_onRemoveAudioTrack = Delegate.combine(_onRemoveAudioTrack, handler);
		return handler;
	}
	
	public SingleAction<MediaStreamTrack> addOnRemoveVideoTrack(SingleAction<MediaStreamTrack> handler) {
		_onRemoveVideoTrack = Delegate.combine(_onRemoveVideoTrack, handler);
		return handler;
	}
	
	public DoubleAction<MediaStream, VideoFrameCapturedArgs> addOnVideoCaptured(DoubleAction<MediaStream, VideoFrameCapturedArgs> handler) {
		_onVideoCaptured = Delegate.combine(_onVideoCaptured, handler);
		return handler;
	}
	
	public DoubleAction<MediaStream, VideoFrameEncodedArgs> addOnVideoEncoded(DoubleAction<MediaStream, VideoFrameEncodedArgs> handler) {
		_onVideoEncoded = Delegate.combine(_onVideoEncoded, handler);
		return handler;
	}
	
	public SingleAction<MediaStream> addOnVideoMuted(SingleAction<MediaStream> handler) {
		_onVideoMuted = Delegate.combine(_onVideoMuted, handler);
		return handler;
	}
	
	public SingleAction<MediaStream> addOnVideoUnmuted(SingleAction<MediaStream> handler) {
		_onVideoUnmuted = Delegate.combine(_onVideoUnmuted, handler);
		return handler;
	}
	
	/**
	 * Mirrors addAudioTrack for Video kind, but attaches no level forwarder, since level events
	 * are only wired for audio.
	 */
	public boolean addVideoTrack(MediaStreamTrack track) {
		boolean retVal = false;
		if (!fm.Global.equals(track.getKind(), MediaStreamTrackKind.Video)) return false;
		synchronized(_tracksLock) {
			if (__videoTracks.contains(track)) return false;
			__videoTracks.add(track);
			track.removeOnEnded(_onVideoEndedEvent);
			track.removeOnVideoCaptured(_onVideoFrameCapturedEvent);
			track.removeOnVideoEncoded(_onVideoFrameEncodedEvent);
			track.addOnEnded(_onVideoEndedEvent);
			track.addOnVideoCaptured(_onVideoFrameCapturedEvent);
			track.addOnVideoEncoded(_onVideoFrameEncodedEvent);
			retVal = true;
		}
		SingleAction<MediaStreamTrack> handler = _onAddVideoTrack;
		if (handler != null) {
			handler.invoke(track);
		}
		return retVal;
	}
	
	// Marks the stream ended once every remaining track has ended.
	private boolean checkForEnd() {
		// Callers remove the ended track first, so this loop only examines the tracks still held.
		// For example, with one audio and one video track, the audio ending leaves the video
		// track, which is still running, so this returns false; when the video track later ends
		// the lists are empty, the loops pass and the stream is marked ended.
		synchronized(_tracksLock) {
			if (getEnded()) return false;
			for (MediaStreamTrack t : __audioTracks) {
				if (!t.getEnded()) return false;
			}
			for (MediaStreamTrack t : __videoTracks) {
				if (!t.getEnded()) return false;
			}
			setEnded(true);
		}
		// The ended event fires after the lock is released and only on the call that flipped
		// _ended.
		SingleAction<MediaStream> handler = _onEnded;
		if (handler != null) {
			handler.invoke(this);
		}
		return true;
	}
	
	/**
	 * Ends every track, working from snapshot arrays so end callbacks that remove tracks do not
	 * disturb the iteration. It then drops the forwarding handler references.
	 */
	void end() {
		for (MediaStreamTrack t : getAudioTracks()) {
			t.end();
		}
		for (MediaStreamTrack t : getVideoTracks()) {
			t.end();
		}
		_onAudioEndedEvent = null;
		_onVideoEndedEvent = null;
		_onAudioFrameCapturedEvent = null;
		_onVideoFrameCapturedEvent = null;
		_onAudioFrameEncodedEvent = null;
		_onVideoFrameEncodedEvent = null;
		_processAudioLevelEvent = null;
	}
	
	/**
	 * True only if every audio track reports capture muted; with no tracks the empty loop yields
	 * true.
	 */
	private boolean getAudioCaptureIsMuted() {
		for (MediaStreamTrack t : getAudioTracks()) {
			if (!t.getIsCaptureMuted()) return false;
		}
		return true;
	}
	
	/**
	 * The mute state reported depends on the runtime type: a local stream answers from capture
	 * state, any other from render state.
	 */
	public boolean getAudioIsMuted() {
		if (this instanceof LocalMediaStream) return getAudioCaptureIsMuted();
		return getAudioRenderIsMuted();
	}
	
	private boolean getAudioRenderIsMuted() {
		for (MediaStreamTrack t : getAudioTracks()) {
			if (!t.getIsRenderMuted()) return false;
		}
		return true;
	}
	
	/**
	 * Returns the first audio track in insertion order, or null when there is none.
	 */
	public MediaStreamTrack getAudioTrack() {
		synchronized(_tracksLock) {
			if (fm.ArrayListExtensions.getCount(__audioTracks) == 0) return null;
			return (MediaStreamTrack)fm.ArrayListExtensions.getItem(__audioTracks).get(0);
		}
	}
	
	/**
	 * Returns a copy taken under the lock; callers may iterate it while tracks are added or
	 * removed.
	 */
	public MediaStreamTrack[] getAudioTracks() {
		synchronized(_tracksLock) {
			return __audioTracks.toArray(new MediaStreamTrack[0]);
		}
	}
	
	/**
	 * Reports only the first audio track's volume, from capture for a local stream or render
	 * otherwise; with no tracks it returns 1f.
	 */
	public float getAudioVolume() {
		if (this instanceof LocalMediaStream) {
			MediaStreamTrack[] tracks = getAudioTracks();
			if (fm.ArrayExtensions.getLength(tracks) > 0) return tracks[0].getCaptureVolume();
			return 1f;
		}
		else {
			MediaStreamTrack[] tracks = getAudioTracks();
			if (fm.ArrayExtensions.getLength(tracks) > 0) return tracks[0].getRenderVolume();
			return 1f;
		}
	}
	
	/**
	 * True if any audio track has PLC disabled, false when none does or there are no tracks.
	 */
	public boolean getDisablePLC() {
		for (MediaStreamTrack t : getAudioTracks()) {
			if (t.getDisablePLC()) return true;
		}
		return false;
	}
	
	/**
	 * Same any-track rule as getDisablePLC, over the video tracks.
	 */
	public boolean getDisablePLI() {
		for (MediaStreamTrack t : getVideoTracks()) {
			if (t.getDisablePLI()) return true;
		}
		return false;
	}
	
	public boolean getEnded() { return _ended; }
	
	public String getLabel() { return _label; }
	
	public String getPeerId() { return _peerId; }
	
	public Object getPeerState() { return _peerState; }
	
	private boolean getVideoCaptureIsMuted() {
		for (MediaStreamTrack t : getVideoTracks()) {
			if (!t.getIsCaptureMuted()) return false;
		}
		return true;
	}
	
	/**
	 * Height of the first video track, or 0 when the stream has no video.
	 */
	public int getVideoHeight() {
		MediaStreamTrack[] tracks = getVideoTracks();
		if (fm.ArrayExtensions.getLength(tracks) > 0) return tracks[0].getVideoHeight();
		return 0;
	}
	
	/**
	 * Both mute getters follow the same all-tracks rule, so with no video tracks the video counts
	 * as muted.
	 */
	public boolean getVideoIsMuted() {
		if (this instanceof LocalMediaStream) return getVideoCaptureIsMuted();
		return getVideoRenderIsMuted();
	}
	
	private boolean getVideoRenderIsMuted() {
		for (MediaStreamTrack t : getVideoTracks()) {
			if (!t.getIsRenderMuted()) return false;
		}
		return true;
	}
	
	public MediaStreamTrack getVideoTrack() {
		synchronized(_tracksLock) {
			if (fm.ArrayListExtensions.getCount(__videoTracks) == 0) return null;
			return (MediaStreamTrack)fm.ArrayListExtensions.getItem(__videoTracks).get(0);
		}
	}
	
	public MediaStreamTrack[] getVideoTracks() {
		synchronized(_tracksLock) {
			return __videoTracks.toArray(new MediaStreamTrack[0]);
		}
	}
	
	/**
	 * Width of the first video track, or 0 when the stream has no video.
	 */
	public int getVideoWidth() {
		MediaStreamTrack[] tracks = getVideoTracks();
		if (fm.ArrayExtensions.getLength(tracks) > 0) return tracks[0].getVideoWidth();
		return 0;
	}
	
	/**
	 * The label is a fresh GUID string. Each forwarder catches and discards any exception from the
	 * stream's handling, so a failing listener does not propagate back into the track that raised
	 * the event.
	 */
	public MediaStream(String peerId, Object peerState) {
		// The anonymous classes below call back through this captured reference to reach the
		// stream's private handlers.
		final MediaStream stream = this;
		setPeerId(peerId);
		setPeerState(peerState);
		setLabel(Guid.newGuid().toString());
		_onAudioEndedEvent = new SingleAction<MediaStreamTrack>() {
			@Override
			public void invoke(MediaStreamTrack track) {
				try {
					stream.onAudioEnded(track);
				}
				catch (Exception e) {}
			}
		};
		_onVideoEndedEvent = new SingleAction<MediaStreamTrack>() {
			@Override
			public void invoke(MediaStreamTrack track) {
				try {
					stream.onVideoEnded(track);
				}
				catch (Exception e) {}
			}
		};
		_onAudioFrameCapturedEvent = new DoubleAction<MediaStreamTrack, AudioFrameCapturedArgs>() {
			@Override
			public void invoke(MediaStreamTrack track, AudioFrameCapturedArgs args) {
				try {
					stream.onAudioFrameCaptured(track, args);
				}
				catch (Exception e) {}
			}
		};
		_onVideoFrameCapturedEvent = new DoubleAction<MediaStreamTrack, VideoFrameCapturedArgs>() {
			@Override
			public void invoke(MediaStreamTrack track, VideoFrameCapturedArgs args) {
				try {
					stream.onVideoFrameCaptured(track, args);
				}
				catch (Exception e) {}
			}
		};
		_onAudioFrameEncodedEvent = new DoubleAction<MediaStreamTrack, AudioFrameEncodedArgs>() {
			@Override
			public void invoke(MediaStreamTrack track, AudioFrameEncodedArgs args) {
				try {
					stream.onAudioFrameEncoded(track, args);
				}
				catch (Exception e) {}
			}
		};
		_onVideoFrameEncodedEvent = new DoubleAction<MediaStreamTrack, VideoFrameEncodedArgs>() {
			@Override
			public void invoke(MediaStreamTrack track, VideoFrameEncodedArgs args) {
				try {
					stream.onVideoFrameEncoded(track, args);
				}
				catch (Exception e) {}
			}
		};
		_processAudioLevelEvent = new DoubleAction<MediaStreamTrack, AudioCaptureLevelArgs>() {
			@Override
			public void invoke(MediaStreamTrack track, AudioCaptureLevelArgs args) {
				try {
					stream.raiseOnAudioLevel(track, args);
				}
				catch (Exception e) {}
			}
		};
	}
	
	/**
	 * For subclasses; delegates with a null peer id and null peer state, so the label is still
	 * generated.
	 */
	protected MediaStream() {
		this(null, null);
	}
	
	/**
	 * Returns true only when every relevant track reports success, and raises the audio-muted
	 * event only in that case; a stream with no audio tracks returns true and still raises it.
	 */
	public boolean muteAudio() {
		boolean retVal = false;
		if (this instanceof LocalMediaStream) {
			retVal = muteAudioCapture();
		}
		else retVal = muteAudioRender();
		if (retVal) {
			SingleAction<MediaStream> handler = _onAudioMuted;
			if (handler != null) {
				handler.invoke(this);
			}
		}
		return retVal;
	}
	
	/**
	 * Starts true so that an empty track list counts as success; any track returning false leaves
	 * the result false.
	 */
	private boolean muteAudioCapture() {
		boolean retVal = true;
		for (MediaStreamTrack t : getAudioTracks()) {
			if (retVal && t.muteCapture()) {
				retVal = true;
			}
			else retVal = false;
		}
		return retVal;
	}
	
	private boolean muteAudioRender() {
		boolean retVal = true;
		for (MediaStreamTrack t : getAudioTracks()) {
			if (retVal && t.muteRender()) {
				retVal = true;
			}
			else retVal = false;
		}
		return retVal;
	}
	
	/**
	 * Video counterpart of muteAudio, with the same success rule and event.
	 */
	public boolean muteVideo() {
		boolean retVal = false;
		if (this instanceof LocalMediaStream) {
			retVal = muteVideoCapture();
		}
		else retVal = muteVideoRender();
		if (retVal) {
			SingleAction<MediaStream> handler = _onVideoMuted;
			if (handler != null) {
				handler.invoke(this);
			}
		}
		return retVal;
	}
	
	private boolean muteVideoCapture() {
		boolean retVal = true;
		for (MediaStreamTrack t : getVideoTracks()) {
			if (retVal && t.muteCapture()) {
				retVal = true;
			}
			else retVal = false;
		}
		return retVal;
	}
	
	private boolean muteVideoRender() {
		boolean retVal = true;
		for (MediaStreamTrack t : getVideoTracks()) {
			if (retVal && t.muteRender()) {
				retVal = true;
			}
			else retVal = false;
		}
		return retVal;
	}
	
	/**
	 * checkForEnd runs only when the track was actually held here, so a stray end notification for
	 * an unknown track cannot end the stream.
	 */
	private void onAudioEnded(MediaStreamTrack track) {
		if (removeAudioTrack(track)) checkForEnd();
	}
	
	/**
	 * The track argument is not passed on; listeners receive this stream as the sender together
	 * with the frame args.
	 */
	private void onAudioFrameCaptured(MediaStreamTrack track, AudioFrameCapturedArgs args) {
		DoubleAction<MediaStream, AudioFrameCapturedArgs> handler = _onAudioCaptured;
		if (handler != null) {
			handler.invoke(this, args);
		}
	}
	
	private void onAudioFrameEncoded(MediaStreamTrack track, AudioFrameEncodedArgs args) {
		DoubleAction<MediaStream, AudioFrameEncodedArgs> handler = _onAudioEncoded;
		if (handler != null) {
			handler.invoke(this, args);
		}
	}
	
	private void onVideoEnded(MediaStreamTrack track) {
		if (removeVideoTrack(track)) checkForEnd();
	}
	
	private void onVideoFrameCaptured(MediaStreamTrack track, VideoFrameCapturedArgs args) {
		DoubleAction<MediaStream, VideoFrameCapturedArgs> handler = _onVideoCaptured;
		if (handler != null) {
			handler.invoke(this, args);
		}
	}
	
	private void onVideoFrameEncoded(MediaStreamTrack track, VideoFrameEncodedArgs args) {
		DoubleAction<MediaStream, VideoFrameEncodedArgs> handler = _onVideoEncoded;
		if (handler != null) {
			handler.invoke(this, args);
		}
	}
	
	/**
	 * The level listener takes only the args, so both the track and the stream are dropped here.
	 */
	private void raiseOnAudioLevel(MediaStreamTrack track, AudioCaptureLevelArgs args) {
		SingleAction<AudioCaptureLevelArgs> handler = _onAudioLevel;
		if (handler != null) {
			handler.invoke(args);
		}
	}
	
	/**
	 * Returns false for a non-audio track or one not held; otherwise detaches all four forwarders,
	 * removes it and raises the remove-track event outside the lock.
	 */
	public boolean removeAudioTrack(MediaStreamTrack track) {
		boolean retVal = false;
		if (!fm.Global.equals(track.getKind(), MediaStreamTrackKind.Audio)) return false;
		synchronized(_tracksLock) {
			if (!__audioTracks.contains(track)) return false;
			// Forwarders are detached while still under the lock, so no frame or end callback from
			// this track reaches the stream after the method returns.
			track.removeOnAudioEncoded(_onAudioFrameEncodedEvent);
			track.removeOnAudioCaptured(_onAudioFrameCapturedEvent);
			track.removeOnEnded(_onAudioEndedEvent);
			track.removeOnAudioLevel(_processAudioLevelEvent);
			__audioTracks.remove(track);
			retVal = true;
		}
		SingleAction<MediaStreamTrack> handler = _onRemoveAudioTrack;
		if (handler != null) {
			handler.invoke(track);
		}
		return retVal;
	}
	
	public void removeOnAddAudioTrack(SingleAction<MediaStreamTrack> handler) {
		_onAddAudioTrack = Delegate.remove(_onAddAudioTrack, handler);
	}
	
	public void removeOnAddVideoTrack(SingleAction<MediaStreamTrack> handler) {
		_onAddVideoTrack = Delegate.remove(_onAddVideoTrack, handler);
	}
	
	public void removeOnAudioCaptured(DoubleAction<MediaStream, AudioFrameCapturedArgs> handler) {
		_onAudioCaptured = Delegate.remove(_onAudioCaptured, handler);
	}
	
	public void removeOnAudioEncoded(DoubleAction<MediaStream, AudioFrameEncodedArgs> handler) {
		_onAudioEncoded = Delegate.remove(_onAudioEncoded, handler);
	}
	
	public void removeOnAudioLevel(SingleAction<AudioCaptureLevelArgs> handler) {
		_onAudioLevel = Delegate.remove(_onAudioLevel, handler);
	}
	
	public void removeOnAudioMuted(SingleAction<MediaStream> handler) {
		_onAudioMuted = Delegate.remove(_onAudioMuted, handler);
	}
	
	public void removeOnAudioUnmuted(SingleAction<MediaStream> handler) {
		_onAudioUnmuted = Delegate.remove(_onAudioUnmuted, handler);
	}
	
	public void removeOnEnded(SingleAction<MediaStream> handler) {
		_onEnded = Delegate.remove(_onEnded, handler);
	}
	
	public void removeOnRemoveAudioTrack(SingleAction<MediaStreamTrack> handler) {
		_onRemoveAudioTrack = Delegate.remove(_onRemoveAudioTrack, handler);
	}
	
	public void removeOnRemoveVideoTrack(SingleAction<MediaStreamTrack> handler) {
		_onRemoveVideoTrack = Delegate.remove(_onRemoveVideoTrack, handler);
	}
	
	public void removeOnVideoCaptured(DoubleAction<MediaStream, VideoFrameCapturedArgs> handler) {
		_onVideoCaptured = Delegate.remove(_onVideoCaptured, handler);
	}
	
	public void removeOnVideoEncoded(DoubleAction<MediaStream, VideoFrameEncodedArgs> handler) {
		_onVideoEncoded = Delegate.remove(_onVideoEncoded, handler);
	}
	
	public void removeOnVideoMuted(SingleAction<MediaStream> handler) {
		_onVideoMuted = Delegate.remove(_onVideoMuted, handler);
	}
	
	public void removeOnVideoUnmuted(SingleAction<MediaStream> handler) {
		_onVideoUnmuted = Delegate.remove(_onVideoUnmuted, handler);
	}
	
	/**
	 * Video counterpart of removeAudioTrack; only three forwarders are detached because no level
	 * forwarder is attached to video tracks.
	 */
	public boolean removeVideoTrack(MediaStreamTrack track) {
		boolean retVal = false;
		if (!fm.Global.equals(track.getKind(), MediaStreamTrackKind.Video)) return false;
		synchronized(_tracksLock) {
			if (!__videoTracks.contains(track)) return false;
			track.removeOnVideoEncoded(_onVideoFrameEncodedEvent);
			track.removeOnVideoCaptured(_onVideoFrameCapturedEvent);
			track.removeOnEnded(_onVideoEndedEvent);
			__videoTracks.remove(track);
			retVal = true;
		}
		SingleAction<MediaStreamTrack> handler = _onRemoveVideoTrack;
		if (handler != null) {
			handler.invoke(track);
		}
		return retVal;
	}
	
	/**
	 * Hands the same buffer to every audio track in turn.
	 */
	public void renderAudio(AudioBuffer buffer) {
		for (MediaStreamTrack t : getAudioTracks()) {
			t.renderAudio(buffer);
		}
	}
	
	/**
	 * Hands the same buffer to every video track in turn.
	 */
	public void renderVideo(VideoBuffer buffer) {
		for (MediaStreamTrack t : getVideoTracks()) {
			t.renderVideo(buffer);
		}
	}
	
	/**
	 * Applies the value to every audio track, while getAudioVolume reads back only the first
	 * track.
	 */
	public void setAudioVolume(float value) {
		if (this instanceof LocalMediaStream) {
			for (MediaStreamTrack t : getAudioTracks()) {
				t.setCaptureVolume(value);
			}
		}
		else {
			for (MediaStreamTrack t : getAudioTracks()) {
				t.setRenderVolume(value);
			}
		}
	}
	
	public void setDisablePLC(boolean value) {
		for (MediaStreamTrack t : getAudioTracks()) {
			t.setDisablePLC(value);
		}
	}
	
	public void setDisablePLI(boolean value) {
		for (MediaStreamTrack t : getVideoTracks()) {
			t.setDisablePLI(value);
		}
	}
	
	private void setEnded(boolean value) { _ended = value; }
	
	private void setLabel(String value) { _label = value; }
	
	public void setPeerId(String value) { _peerId = value; }
	
	public void setPeerState(Object value) { _peerState = value; }
	
	/**
	 * Chooses by the all-tracks muted state: with one of two tracks muted the stream is not muted,
	 * so this mutes both; with no tracks the stream counts as muted, so this calls unmuteAudio,
	 * which returns true.
	 */
	public boolean toggleAudioMute() {
		if (getAudioIsMuted()) return unmuteAudio();
		return muteAudio();
	}
	
	public boolean toggleVideoMute() {
		if (getVideoIsMuted()) return unmuteVideo();
		return muteVideo();
	}
	
	/**
	 * Same success rule and event behaviour as muteAudio, raising the unmuted event instead.
	 */
	public boolean unmuteAudio() {
		boolean retVal = false;
		if (this instanceof LocalMediaStream) {
			retVal = unmuteAudioCapture();
		}
		else retVal = unmuteAudioRender();
		if (retVal) {
			SingleAction<MediaStream> handler = _onAudioUnmuted;
			if (handler != null) {
				handler.invoke(this);
			}
		}
		return retVal;
	}
	
	private boolean unmuteAudioCapture() {
		boolean retVal = true;
		for (MediaStreamTrack t : getAudioTracks()) {
			if (retVal && t.unmuteCapture()) {
				retVal = true;
			}
			else retVal = false;
		}
		return retVal;
	}
	
	private boolean unmuteAudioRender() {
		boolean retVal = true;
		for (MediaStreamTrack t : getAudioTracks()) {
			if (retVal && t.unmuteRender()) {
				retVal = true;
			}
			else retVal = false;
		}
		return retVal;
	}
	
	/**
	 * Same success rule and event behaviour as muteVideo, raising the video-unmuted event instead.
	 */
	public boolean unmuteVideo() {
		boolean retVal = false;
		if (this instanceof LocalMediaStream) {
			retVal = unmuteVideoCapture();
		}
		else retVal = unmuteVideoRender();
		if (retVal) {
			SingleAction<MediaStream> handler = _onVideoUnmuted;
			if (handler != null) {
				handler.invoke(this);
			}
		}
		return retVal;
	}
	
	private boolean unmuteVideoCapture() {
		boolean retVal = true;
		for (MediaStreamTrack t : getVideoTracks()) {
			if (retVal && t.unmuteCapture()) {
				retVal = true;
			}
			else retVal = false;
		}
		return retVal;
	}
	
	private boolean unmuteVideoRender() {
		boolean retVal = true;
		for (MediaStreamTrack t : getVideoTracks()) {
			if (retVal && t.unmuteRender()) {
				retVal = true;
			}
			else retVal = false;
		}
		return retVal;
	}
	
}
