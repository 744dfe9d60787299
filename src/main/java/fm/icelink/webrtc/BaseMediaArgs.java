/*
 * Bundles the media settings for a call: whether audio and video are used, which device numbers to
 * open, the wanted video width, height and frame rate, the default video source, and the scales
 * for displaying video and previewing local video. It holds values only, with one getter and one
 * setter per property and no checks on what is stored.
 */
package fm.icelink.webrtc;

import fm.Dynamic;
import fm.NullableInteger;

public class BaseMediaArgs extends Dynamic
{
  /**
   * Both device numbers start as a NullableInteger wrapping null, replacing the field
   * initialisers, so a device number stays unset until a caller chooses one.
   */
  public BaseMediaArgs()
  {
    this.setAudioDeviceNumber(new NullableInteger(null));
    this.setVideoDeviceNumber(new NullableInteger(null));
  }

  /**
   * Gets a value indicating whether audio should be used in a call.
   */
  public boolean getAudio()
  {
    // False unless set, so audio is off by default.
    return _audio;
  }
  private boolean _audio;

  /**
   * Gets the audio device number.
   */
  public NullableInteger getAudioDeviceNumber()
  {
    return _audioDeviceNumber;
  }
  /**
   * Overwritten by the constructor; setAudioDeviceNumber can later store any value, including
   * null.
   */
  private NullableInteger _audioDeviceNumber = new NullableInteger();

  /**
   * Gets the scale at which local video will be previewed.
   */
  public LayoutScale getDefaultVideoPreviewScale()
  {
    return _defaultVideoPreviewScale;
  }
  /**
   * Null until set; nothing here supplies a default scale.
   */
  private LayoutScale _defaultVideoPreviewScale;

  /**
   * Gets the scale at which video will be displayed.
   */
  public LayoutScale getDefaultVideoScale()
  {
    return _defaultVideoScale;
  }
  /**
   * Null until set, like the preview scale.
   */
  private LayoutScale _defaultVideoScale;

  /**
   * Gets the video source that should be used when none is explicitly specified.
   */
  public VideoSource getDefaultVideoSource()
  {
    return _defaultVideoSource;
  }
  /**
   * Null until set; no source is chosen here.
   */
  private VideoSource _defaultVideoSource;

  /**
   * Gets a value indicating whether video should be used in a call.
   */
  public boolean getVideo()
  {
    // False unless set, so video is off by default.
    return _video;
  }
  private boolean _video;

  /**
   * Gets the video device number.
   */
  public NullableInteger getVideoDeviceNumber()
  {
    return _videoDeviceNumber;
  }
  /**
   * Overwritten by the constructor, like the audio device number.
   */
  private NullableInteger _videoDeviceNumber = new NullableInteger();

  /**
   * Gets the desired video frame rate.
   */
  public int getVideoFrameRate()
  {
    return _videoFrameRate;
  }
  /**
   * Zero until set; no range is enforced here, nor for the width and height.
   */
  private int _videoFrameRate;

  /**
   * Gets the desired video height.
   */
  public int getVideoHeight()
  {
    return _videoHeight;
  }
  private int _videoHeight;

  /**
   * Gets the desired video width.
   */
  public int getVideoWidth()
  {
    return _videoWidth;
  }
  private int _videoWidth;

  /**
   * Sets a value indicating whether audio should be used in a call.
   *
   * @param value A value indicating whether audio should be used in a call.
   */
  public void setAudio(boolean value)
  {
    _audio = value;
  }

  /**
   * Sets the audio device number.
   *
   * @param value The audio device number.
   */
  public void setAudioDeviceNumber(NullableInteger value)
  {
    _audioDeviceNumber = value;
  }

  /**
   * Sets the scale at which local video will be previewed.
   *
   * @param value The scale at which local video will be previewed.
   */
  public void setDefaultVideoPreviewScale(LayoutScale value)
  {
    _defaultVideoPreviewScale = value;
  }

  /**
   * Sets the scale at which video will be displayed.
   *
   * @param value The scale at which video will be displayed.
   */
  public void setDefaultVideoScale(LayoutScale value)
  {
    _defaultVideoScale = value;
  }

  /**
   * Sets the video source that should be used when none is explicitly
   * stated.
   *
   * @param value The video source that should be used when none is explicitly
   * stated.
   */
  public void setDefaultVideoSource(VideoSource value)
  {
    _defaultVideoSource = value;
  }

  /**
   * Sets a value indicating whether video should be used in a call.
   *
   * @param value A value indicating whether video should be used in a call.
   */
  public void setVideo(boolean value)
  {
    _video = value;
  }

  /**
   * Sets the video device number.
   *
   * @param value The video device number.
   */
  public void setVideoDeviceNumber(NullableInteger value)
  {
    _videoDeviceNumber = value;
  }

  /**
   * Sets the desired video frame rate.
   *
   * @param value The desired video frame rate.
   */
  public void setVideoFrameRate(int value)
  {
    _videoFrameRate = value;
  }

  /**
   * Sets the desired video height.
   *
   * @param value The desired video height.
   */
  public void setVideoHeight(int value)
  {
    _videoHeight = value;
  }

  /**
   * Sets the desired video width.
   *
   * @param value The desired video width.
   */
  public void setVideoWidth(int value)
  {
    _videoWidth = value;
  }
}
