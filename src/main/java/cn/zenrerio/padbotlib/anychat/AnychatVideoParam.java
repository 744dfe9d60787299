/*
 * Holds one set of AnyChat video and audio settings, which
 * AnychatService.loadVideoParamByVideoLevel fills and callers read back through plain getters and
 * setters. The service writes video bitrates from 60000 to 440000 and audio bitrates of 200000 or
 * 400000. It never sets the two boolean flags, so they stay false unless a caller sets them.
 */
package cn.zenrerio.padbotlib.anychat;

public class AnychatVideoParam {
    
    private int iVideoBitrate;
    private int iVideoFrameRate;
    private int iVideoPreset;
    private int iVideoQuality;
    /**
     * The service writes 1, 2 or 4 here.
     */
    private int iVideoSolution;
    
    private boolean isNeedUpdate;//是否需要更新
    
    private boolean isMeedMax;
    
    /**
     * The service writes 800 in every case.
     */
    private int bufferTime;//缓冲时间
    
    
    private int audioMonobitate;//音频码率
    
    public int getIVideoSolution() {
        return iVideoSolution;
    }
    public void setIVideoSolution(int iVideoSolution) {
        this.iVideoSolution = iVideoSolution;
    }
    public int getIVideoBitrate() {
        return iVideoBitrate;
    }
    public void setIVideoBitrate(int iVideoBitrate) {
        this.iVideoBitrate = iVideoBitrate;
    }
    public int getIVideoFrameRate() {
        return iVideoFrameRate;
    }
    public void setIVideoFrameRate(int iVideoFrameRate) {
        this.iVideoFrameRate = iVideoFrameRate;
    }
    public int getIVideoPreset() {
        return iVideoPreset;
    }
    public void setIVideoPreset(int iVideoPreset) {
        this.iVideoPreset = iVideoPreset;
    }
    public int getIVideoQuality() {
        return iVideoQuality;
    }
    public void setIVideoQuality(int iVideoQuality) {
        this.iVideoQuality = iVideoQuality;
    }
    
    public boolean getIsNeedUpdate() {
        return isNeedUpdate;
    }
    public void setIsNeedUpdate(boolean isNeedUpdate) {
        this.isNeedUpdate = isNeedUpdate;
    }
    public boolean getIsMeedMax() {
        return isMeedMax;
    }
    public void setIsMeedMax(boolean isMeedMax) {
        this.isMeedMax = isMeedMax;
    }
    public int getBufferTime() {
        return bufferTime;
    }
    public void setBufferTime(int bufferTime) {
        this.bufferTime = bufferTime;
    }
    public int getAudioMonobitate() {
        return audioMonobitate;
    }
    public void setAudioMonobitate(int audioMonobitate) {
        this.audioMonobitate = audioMonobitate;
    }
    
    
}
