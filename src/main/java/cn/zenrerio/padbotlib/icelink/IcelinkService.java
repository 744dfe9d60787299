/*
 * A single shared instance that chooses the servers and video capture settings for calls. Server
 * addresses are looked up per area through areaSetting at each call, so changes to system
 * properties take effect immediately. Video quality levels map to fixed capture sizes and frame
 * rates. The three public fields hold the current choice, the previous choice and a change flag,
 * and callers read and write them directly.
 */
package cn.zenrerio.padbotlib.icelink;

import cn.zenrerio.padbotlib.constant.PadBotConstants;

/**
 * IceLink通话的服务器与视频方案：按服务器地区给出WebSync信令地址、视频(STUN/TURN)服务器地址、
 * OSS图片服务器地址和bucket；按视频质量等级给出本地视频的分辨率和帧率。
 * 各地区的地址由系统属性设置（padbot.websync.server.&lt;地区&gt;、padbot.icelink.server.&lt;地区&gt;、
 * padbot.oss.server.&lt;地区&gt;、padbot.oss.bucket.&lt;地区&gt;），未设置时用不分地区的
 * padbot.websync.server、padbot.icelink.server、padbot.oss.server、padbot.oss.bucket，
 * 默认都指向本机。
 */
public class IcelinkService {

    /** 未指定地区时使用的默认地区 */
    public static final String DEFAULT_SERVER_AREA = System.getProperty("padbot.server.area", "cn");

    /**
     * 视频方案：采集的宽、高和帧率
     */
    public static class MediaSolution {
        /**
         * There are no setters, so the values cannot change after construction.
         */
        private int width;
        private int height;
        private int frameRate;

        public MediaSolution(int width, int height, int frameRate) {
            this.width = width;
            this.height = height;
            this.frameRate = frameRate;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getFrameRate() {
            return frameRate;
        }
    }

    /**
     * Created when the class loads, so getInstance needs no locking and always returns the same
     * object.
     */
    private static IcelinkService instance = new IcelinkService();

    /** 当前选择的视频方案 */
    public MediaSolution currentSelectedMediaSolution;
    /** 上一次选择的视频方案 */
    public MediaSolution lastSelectedMediaSolution;
    /** 通话中视频方案是否已改变（需要重新设置采集参数） */
    public boolean isMediaSolutionChanged;

    private IcelinkService() {
        // Starts at the lowest level, 320x240 at 10 fps, until a caller chooses another.
        currentSelectedMediaSolution = loadMediaSolutionByMediaLevel(PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY);
    }

    public static IcelinkService getInstance() {
        return instance;
    }

    /**
     * 根据视频质量等级得到视频方案：流畅、普通、高清、超清
     */
    public MediaSolution loadMediaSolutionByMediaLevel(PadBotConstants.VIDEO_LEVEL level) {
        // A null level is treated as the lowest one.
        if (level == null) {
            level = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;
        }
        // Each call returns a new object, so compare solutions by their fields, not with ==. For
        // example, VIDEO_LEVEL_HIGH gives 640x480 at 15 fps; only the lowest level uses 10 fps.
        switch (level) {
            case VIDEO_LEVEL_BETTER:
                return new MediaSolution(1280, 720, 15);
            case VIDEO_LEVEL_HIGH:
                return new MediaSolution(640, 480, 15);
            case VIDEO_LEVEL_COMMON:
                return new MediaSolution(352, 288, 15);
            case VIDEO_LEVEL_FLUENCY:
            default:
                return new MediaSolution(320, 240, 10);
        }
    }

    /**
     * 通话双方不在同一地区时，使用发起方所在地区的服务器；地区未知时用默认地区
     */
    public String buildVideoServerAreaWithCurrentUserArea(String currentUserArea, String friendUserArea) {
        // The current user's area is used whenever it is not empty; the friend's area counts only
        // when the current one is unknown. For example, ("us", "cn") gives "us", (null, "cn")
        // gives "cn", and (null, "") gives DEFAULT_SERVER_AREA.
        if (currentUserArea != null && currentUserArea.length() > 0) {
            return currentUserArea;
        }
        if (friendUserArea != null && friendUserArea.length() > 0) {
            return friendUserArea;
        }
        return DEFAULT_SERVER_AREA;
    }

    /**
     * WebSync信令服务器地址
     */
    public String buildWebsyncServerUrlWithServerArea(String serverArea) {
        // For the area "cn", padbot.websync.server.cn is tried first, then padbot.websync.server,
        // then WEB_SYNC_SERVER_IP.
        return areaSetting("padbot.websync.server", serverArea, PadBotConstants.WEB_SYNC_SERVER_IP);
    }

    /**
     * 视频服务器(STUN/TURN)地址，形如 host:port
     */
    public String buildVideoServerUrlWithServerArea(String serverArea) {
        // Falls back to a built-in host:port when neither property is set.
        return areaSetting("padbot.icelink.server", serverArea, "127.0.0.1:3478");
    }

    /**
     * OSS图片服务器地址
     */
    public String buildOssServerWithServerArea(String serverArea) {
        // The default is SERVER_IP followed by "oss"; this works because SERVER_IP ends with "/".
        return areaSetting("padbot.oss.server", serverArea, PadBotConstants.SERVER_IP + "oss");
    }

    /**
     * OSS图片bucket
     */
    public String buildOssServerBucketWithServerArea(String serverArea) {
        return areaSetting("padbot.oss.bucket", serverArea, "padbot");
    }

    /**
     * Returns the first value found among three sources. For example, with key "padbot.oss.bucket"
     * and area "eu", it returns padbot.oss.bucket.eu if that property is set, otherwise
     * padbot.oss.bucket, otherwise "padbot". A null or empty area skips the first lookup.
     */
    private String areaSetting(String key, String serverArea, String defaultValue) {
        String value = null;
        if (serverArea != null && serverArea.length() > 0) {
            value = System.getProperty(key + "." + serverArea);
        }
        // Only null triggers the fallback, so an area property set to an empty string is returned
        // empty.
        if (value == null) {
            value = System.getProperty(key, defaultValue);
        }
        return value;
    }
}
