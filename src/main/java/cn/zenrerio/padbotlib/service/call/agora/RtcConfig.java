/*
 * Mutable holder for the RTC and RTM tokens and the video encoder settings that are shared through
 * RtcCallManager.rtcConfig(). Both tokens are null until set. The dimension, frame rate and
 * orientation have no setters, so they always stay at 640x480, 15 fps and adaptive orientation.
 */
package cn.zenrerio.padbotlib.service.call.agora;

import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * 声网通话的配置：令牌和视频编码参数
 */
public class RtcConfig {

    private String rtcToken;
    private String rtmToken;
    private VideoEncoderConfiguration.VideoDimensions dimension = VideoEncoderConfiguration.VD_640x480;
    private VideoEncoderConfiguration.FRAME_RATE frameRate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15;
    private VideoEncoderConfiguration.ORIENTATION_MODE orientation = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE;

    public String getRtcToken() {
        return rtcToken;
    }

    public void setRtcToken(String rtcToken) {
        this.rtcToken = rtcToken;
    }

    public String getRtmToken() {
        return rtmToken;
    }

    public void setRtmToken(String rtmToken) {
        this.rtmToken = rtmToken;
    }

    public VideoEncoderConfiguration.VideoDimensions getDimension() {
        return dimension;
    }

    public VideoEncoderConfiguration.FRAME_RATE getFrameRate() {
        return frameRate;
    }

    public VideoEncoderConfiguration.ORIENTATION_MODE getOrientation() {
        return orientation;
    }
}
