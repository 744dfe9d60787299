/*
 * Chooses video-call settings for AnyChat sessions and manages an early login that is logged out
 * later. Callers pick a video level from the peer's network preset. They then pass that level, the
 * device model and the robot-connection flags to get an AnychatVideoParam with frame rate,
 * bitrate, solution and audio bitrate. A rotation angle is computed separately from the two sides'
 * orientation codes. The server host comes from two steps: an area is agreed from both users'
 * areas, then turned into a host name. On first start, initAnychatAtFirstBegin connects and logs
 * in ahead of time and sets a flag in DataContainer; its 15-second timer task or
 * executeBeforeAnychatConnectAtCalling, whichever sees the flag first, logs out and clears it.
 */
package cn.zenrerio.padbotlib.anychat;

import android.os.Build;
import android.util.Log;

import cn.zenrerio.padbotlib.constant.PadBotConstants.DEVICE_LEVEL;
import cn.zenrerio.padbotlib.constant.PadBotConstants.NETWORK_TYPE;
import cn.zenrerio.padbotlib.constant.PadBotConstants.VIDEO_LEVEL;
import cn.zenrerio.padbotlib.domain.DataContainer;

import com.bairuitech.anychat.AnyChatCoreSDK;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Anychat业务操作类
 */
public class AnychatService {
    
    /**
     * Shared instance, created on the first getInstance call. The timer field lives on this
     * object, so cancelling an earlier early-login timer only works when both calls go through the
     * same instance.
     */
    private static AnychatService instance;
    
    /**
     * Log tag for the server-area, server-URL and early-login messages; the rotation and
     * video-parameter logs use the literal "anychatService" instead.
     */
    private static String TAG = "AnychatService";
    
    /**
     * Creates the instance lazily on first use; every later call returns that same object.
     */
    public static AnychatService getInstance(){
        if(instance == null){
            instance = new AnychatService();
        }
        return instance;
    }
    
    /**
     * Timer of the most recent early-login run. A new run cancels the earlier timer before
     * replacing it. The task clears this field when it fires, but only if no newer timer has taken
     * its place.
     */
    private Timer handleAnychatInitTimer;
    
    /**
     * 根据远端的界面方向计算视频的旋转角度
     */
    public int buildRotationWithCurrentDeviceType(String currentDeviceType ,String remoteDeviceType ,String interfaceOrientation, String remoteInterfaceOrientation ,int remoteSolutionWidth, int remoteSolutionHeight){
        // The angle comes only from the two orientation codes "1" to "4". When the local code is
        // one of them, the remote code maps 1→90, 2→270, 3→0 and 4→180 degrees, the same for every
        // local code; any other local or remote code leaves 0. Example: local "3", remote "4"
        // gives 180; local "5" gives 0 whatever the remote code is.
        int rotataionValue = 0;

        // equals is called on interfaceOrientation directly, so it must be non-null.
        // remoteInterfaceOrientation must also be non-null whenever the local code is "1" to "4".
        if(interfaceOrientation.equals("1")){
        if(remoteInterfaceOrientation.equals("1")){
        rotataionValue +=90;
        }else if(remoteInterfaceOrientation.equals("2")){
        rotataionValue +=270;
        }else if(remoteInterfaceOrientation.equals("3")){
        rotataionValue +=0;
        }else if(remoteInterfaceOrientation.equals("4")){
        rotataionValue +=180;
        }
        }else if(interfaceOrientation.equals("2")){
        if(remoteInterfaceOrientation.equals("1")){
        rotataionValue +=90;
        }else if(remoteInterfaceOrientation.equals("2")){
        rotataionValue +=270;
        }else if(remoteInterfaceOrientation.equals("3")){
        rotataionValue +=0;
        }else if(remoteInterfaceOrientation.equals("4")){
        rotataionValue +=180;
        }
        }else if(interfaceOrientation.equals("3")){
        if(remoteInterfaceOrientation.equals("1")){
        rotataionValue +=90;
        }else if(remoteInterfaceOrientation.equals("2")){
        rotataionValue +=270;
        }else if(remoteInterfaceOrientation.equals("3")){
        rotataionValue +=0;
        }else if(remoteInterfaceOrientation.equals("4")){
        rotataionValue +=180;
        }
        }else if(interfaceOrientation.equals("4")){
        if(remoteInterfaceOrientation.equals("1")){
        rotataionValue +=90;
        }else if(remoteInterfaceOrientation.equals("2")){
        rotataionValue +=270;
        }else if(remoteInterfaceOrientation.equals("3")){
        rotataionValue +=0;
        }else if(remoteInterfaceOrientation.equals("4")){
        rotataionValue +=180;
        }
        }
        // Logs the chosen angle in degrees before returning it.
        Log.i("anychatService","设备转向："+rotataionValue);
        return rotataionValue;
    }
    
    /**
     * Gives DEVICE_LEVEL_COMMON for every device type; the argument is not consulted.
     */
    private DEVICE_LEVEL loadDeviceLevelByDeviceType(String currentDeviceType){
        
        return DEVICE_LEVEL.DEVICE_LEVEL_COMMON;
        
    }
    
    /**
     * 根据网络预设获取本地的视频等级
     */
    public VIDEO_LEVEL loadLocalVideoLevelByNetworkPreset(String remoteNetworkPreset, NETWORK_TYPE localNetWorkType,int mDeviceLevel){
        

        // Starts at FLUENCY, so any preset other than "h" ends at the fluent level. Putting the
        // literal first in "h".equals(...) keeps a null preset from throwing; null also yields
        // FLUENCY.
        VIDEO_LEVEL videoLevel = VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;
        
        
        // Only the high preset "h" raises the level to COMMON; "m", "l" and unknown values stay at
        // FLUENCY. The network type and device level arguments are not read.
        if("h".equals(remoteNetworkPreset)){

            videoLevel = VIDEO_LEVEL.VIDEO_LEVEL_COMMON;
        }else if("m".equals(remoteNetworkPreset)){
            videoLevel = VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;

        }else if("l".equals(remoteNetworkPreset)){
            videoLevel = VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;
        }else{
            videoLevel = VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;
        }

        return videoLevel;
        
    }
    
    /**
     * 根据网络预设获取远端的视频等级
     */
    public VIDEO_LEVEL loadRemoteVideoLevelByNetworkPreset(String remoteNetworkPreset, NETWORK_TYPE localNetWorkType,int mDeviceLevel){

        
        // Same mapping as the local variant: "h" gives COMMON and every other preset, null
        // included, gives FLUENCY. For a given preset both ends therefore get the same level.
        VIDEO_LEVEL videoLevel = VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;

        if("h".equals(remoteNetworkPreset)){

            videoLevel = VIDEO_LEVEL.VIDEO_LEVEL_COMMON;
        }else if("m".equals(remoteNetworkPreset)){
            videoLevel = VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;

        }else if("l".equals(remoteNetworkPreset)){
            videoLevel = VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;
        }else{
            videoLevel = VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;
        }
        
        
        return videoLevel;
        
    }
    
    /**
     * 根据视频等级、设备型号和机器人连接状态获取视频参数
     */
    public AnychatVideoParam loadVideoParamByVideoLevel(VIDEO_LEVEL videoLevel , String currentDeviceType ,String remoteDeviceType ,boolean isCurrentRobotConnect ,boolean isOtherRobotConnect){
        
        // Filled in by exactly one branch below. Every branch sets preset 2, quality 2 and buffer
        // time 800 and differs only in frame rate, bitrate, solution and audio bitrate.
        // isNeedUpdate and isMeedMax are left unset, so they stay false.
        AnychatVideoParam anychatVideoParam = new AnychatVideoParam();
        
        // A null or empty model falls back to the running device's Build.MODEL, so the model
        // comparisons below never see null.
        if(currentDeviceType == null || currentDeviceType.equals("")){
            currentDeviceType = Build.MODEL;
        }

            // Models other than SM701, SM705 and Nexus 7 use this general table. Its solution is 1
            // for BETTER and HIGH and 4 for every lower or unmatched level, and audio bitrate is
            // 200000 throughout.
            if(!currentDeviceType.equals("SM701") && !currentDeviceType.equals("SM705") && !currentDeviceType.equals("Nexus 7")){
                // Neither robot connected gives the highest bitrates of the general table.
                // Example: BETTER gives 8 fps at 340000 and HIGH gives 8 fps at 200000.
                if(!isCurrentRobotConnect && !isOtherRobotConnect){
                    if(videoLevel == VIDEO_LEVEL.VIDEO_LEVEL_BETTER){
                        anychatVideoParam.setIVideoPreset(2);
                        anychatVideoParam.setIVideoFrameRate(8);
                        anychatVideoParam.setIVideoBitrate(340000);
                        anychatVideoParam.setIVideoQuality(2);
                        anychatVideoParam.setIVideoSolution(1);
                        anychatVideoParam.setBufferTime(800);
                        anychatVideoParam.setAudioMonobitate(200000);
                    }else if(videoLevel == VIDEO_LEVEL.VIDEO_LEVEL_HIGH){
                        anychatVideoParam.setIVideoPreset(2);
                        anychatVideoParam.setIVideoFrameRate(8);
                        anychatVideoParam.setIVideoBitrate(200000);
                        anychatVideoParam.setIVideoQuality(2);
                        anychatVideoParam.setIVideoSolution(1);
                        anychatVideoParam.setBufferTime(800);
                        anychatVideoParam.setAudioMonobitate(200000);
                    }else if(videoLevel == VIDEO_LEVEL.VIDEO_LEVEL_COMMON){
                        anychatVideoParam.setIVideoPreset(2);
                        anychatVideoParam.setIVideoFrameRate(8);
                        anychatVideoParam.setIVideoBitrate(120000);
                        anychatVideoParam.setIVideoQuality(2);
                        anychatVideoParam.setIVideoSolution(4);
                        anychatVideoParam.setBufferTime(800);
                        anychatVideoParam.setAudioMonobitate(200000);
                    }else if(videoLevel == VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY){
                        anychatVideoParam.setIVideoPreset(2);
                        anychatVideoParam.setIVideoFrameRate(6);
                        anychatVideoParam.setIVideoBitrate(60000);
                        anychatVideoParam.setIVideoQuality(2);
                        anychatVideoParam.setIVideoSolution(4);
                        anychatVideoParam.setBufferTime(800);
                        anychatVideoParam.setAudioMonobitate(200000);
                    }else{
                        anychatVideoParam.setIVideoPreset(2);
                        anychatVideoParam.setIVideoFrameRate(6);
                        anychatVideoParam.setIVideoBitrate(60000);
                        anychatVideoParam.setIVideoQuality(2);
                        anychatVideoParam.setIVideoSolution(4);
                        anychatVideoParam.setBufferTime(800);
                        anychatVideoParam.setAudioMonobitate(200000);
                    }
                }else if(isCurrentRobotConnect && !isOtherRobotConnect){
                    if(videoLevel == VIDEO_LEVEL.VIDEO_LEVEL_BETTER){
                        anychatVideoParam.setIVideoPreset(2);
                        anychatVideoParam.setIVideoFrameRate(8);
                        anychatVideoParam.setIVideoBitrate(240000);
                        anychatVideoParam.setIVideoQuality(2);
                        anychatVideoParam.setIVideoSolution(1);
                        anychatVideoParam.setBufferTime(800);
                        anychatVideoParam.setAudioMonobitate(200000);
                    }else if(videoLevel == VIDEO_LEVEL.VIDEO_LEVEL_HIGH){
                        anychatVideoParam.setIVideoPreset(2);
                        anychatVideoParam.setIVideoFrameRate(8);
                        anychatVideoParam.setIVideoBitrate(180000);
                        anychatVideoParam.setIVideoQuality(2);
                        anychatVideoParam.setIVideoSolution(1);
                        anychatVideoParam.setBufferTime(800);
                        anychatVideoParam.setAudioMonobitate(200000);
                    }else if(videoLevel == VIDEO_LEVEL.VIDEO_LEVEL_COMMON){
                        anychatVideoParam.setIVideoPreset(2);
                        anychatVideoParam.setIVideoFrameRate(8);
                        anychatVideoParam.setIVideoBitrate(120000);
                        anychatVideoParam.setIVideoQuality(2);
                        anychatVideoParam.setIVideoSolution(4);
                        anychatVideoParam.setBufferTime(800);
                        anychatVideoParam.setAudioMonobitate(200000);
                    }else if(videoLevel == VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY){
                        anychatVideoParam.setIVideoPreset(2);
                        anychatVideoParam.setIVideoFrameRate(6);
                        anychatVideoParam.setIVideoBitrate(60000);
                        anychatVideoParam.setIVideoQuality(2);
                        anychatVideoParam.setIVideoSolution(4);
                        anychatVideoParam.setBufferTime(800);
                        anychatVideoParam.setAudioMonobitate(200000);
                    }else{
                        anychatVideoParam.setIVideoPreset(2);
                        anychatVideoParam.setIVideoFrameRate(6);
                        anychatVideoParam.setIVideoBitrate(60000);
                        anychatVideoParam.setIVideoQuality(2);
                        anychatVideoParam.setIVideoSolution(4);
                        anychatVideoParam.setBufferTime(800);
                        anychatVideoParam.setAudioMonobitate(200000);
                    }
                }else{
                    if(videoLevel == VIDEO_LEVEL.VIDEO_LEVEL_BETTER){
                        anychatVideoParam.setIVideoPreset(2);
                        anychatVideoParam.setIVideoFrameRate(8);
                        anychatVideoParam.setIVideoBitrate(240000);
                        anychatVideoParam.setIVideoQuality(2);
                        anychatVideoParam.setIVideoSolution(1);
                        anychatVideoParam.setBufferTime(800);
                        anychatVideoParam.setAudioMonobitate(200000);
                    }else if(videoLevel == VIDEO_LEVEL.VIDEO_LEVEL_HIGH){
                        anychatVideoParam.setIVideoPreset(2);
                        anychatVideoParam.setIVideoFrameRate(8);
                        anychatVideoParam.setIVideoBitrate(180000);
                        anychatVideoParam.setIVideoQuality(2);
                        anychatVideoParam.setIVideoSolution(1);
                        anychatVideoParam.setBufferTime(800);
                        anychatVideoParam.setAudioMonobitate(200000);
                    }else if(videoLevel == VIDEO_LEVEL.VIDEO_LEVEL_COMMON){
                        anychatVideoParam.setIVideoPreset(2);
                        anychatVideoParam.setIVideoFrameRate(6);
                        anychatVideoParam.setIVideoBitrate(120000);
                        anychatVideoParam.setIVideoQuality(2);
                        anychatVideoParam.setIVideoSolution(4);
                        anychatVideoParam.setBufferTime(800);
                        anychatVideoParam.setAudioMonobitate(200000);
                    }else if(videoLevel == VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY){
                        anychatVideoParam.setIVideoPreset(2);
                        anychatVideoParam.setIVideoFrameRate(6);
                        anychatVideoParam.setIVideoBitrate(60000);
                        anychatVideoParam.setIVideoQuality(2);
                        anychatVideoParam.setIVideoSolution(4);
                        anychatVideoParam.setBufferTime(800);
                        anychatVideoParam.setAudioMonobitate(200000);
                    }else{
                        anychatVideoParam.setIVideoPreset(2);
                        anychatVideoParam.setIVideoFrameRate(6);
                        anychatVideoParam.setIVideoBitrate(60000);
                        anychatVideoParam.setIVideoQuality(2);
                        anychatVideoParam.setIVideoSolution(4);
                        anychatVideoParam.setBufferTime(800);
                        anychatVideoParam.setAudioMonobitate(200000);
                    }
                }
                
                // Logs the level and the chosen solution value, only for the general table.
                Log.i("anychatService","对设备进行处理  "+videoLevel +" \t"+anychatVideoParam.getIVideoSolution());
            }else{
                // No robot connected: BETTER is the only setting anywhere at 10 fps, with 440000.
                // FLUENCY and unmatched levels get 80000 rather than the general table's 60000.
                if(!isCurrentRobotConnect && !isOtherRobotConnect){
                    if(videoLevel == VIDEO_LEVEL.VIDEO_LEVEL_BETTER){
                        anychatVideoParam.setIVideoPreset(2);
                        anychatVideoParam.setIVideoFrameRate(10);
                        anychatVideoParam.setIVideoBitrate(440000);
                        anychatVideoParam.setIVideoQuality(2);
                        anychatVideoParam.setIVideoSolution(1);
                        anychatVideoParam.setBufferTime(800);
                        anychatVideoParam.setAudioMonobitate(400000);
                    }else if(videoLevel == VIDEO_LEVEL.VIDEO_LEVEL_HIGH){
                        anychatVideoParam.setIVideoPreset(2);
                        anychatVideoParam.setIVideoFrameRate(8);
                        anychatVideoParam.setIVideoBitrate(220000);
                        anychatVideoParam.setIVideoQuality(2);
                        anychatVideoParam.setIVideoSolution(2);
                        anychatVideoParam.setBufferTime(800);
                        anychatVideoParam.setAudioMonobitate(400000);
                    }else if(videoLevel == VIDEO_LEVEL.VIDEO_LEVEL_COMMON){
                        anychatVideoParam.setIVideoPreset(2);
                        anychatVideoParam.setIVideoFrameRate(8);
                        anychatVideoParam.setIVideoBitrate(140000);
                        anychatVideoParam.setIVideoQuality(2);
                        anychatVideoParam.setIVideoSolution(1);
                        anychatVideoParam.setBufferTime(800);
                        anychatVideoParam.setAudioMonobitate(200000);
                    }else if(videoLevel == VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY){
                        anychatVideoParam.setIVideoPreset(2);
                        anychatVideoParam.setIVideoFrameRate(6);
                        anychatVideoParam.setIVideoBitrate(80000);
                        anychatVideoParam.setIVideoQuality(2);
                        anychatVideoParam.setIVideoSolution(1);
                        anychatVideoParam.setBufferTime(800);
                        anychatVideoParam.setAudioMonobitate(200000);
                    }else{
                        anychatVideoParam.setIVideoPreset(2);
                        anychatVideoParam.setIVideoFrameRate(6);
                        anychatVideoParam.setIVideoBitrate(80000);
                        anychatVideoParam.setIVideoQuality(2);
                        anychatVideoParam.setIVideoSolution(1);
                        anychatVideoParam.setBufferTime(800);
                        anychatVideoParam.setAudioMonobitate(200000);
                    }
                }else if(isCurrentRobotConnect && !isOtherRobotConnect){
                    if(videoLevel == VIDEO_LEVEL.VIDEO_LEVEL_BETTER){
                        anychatVideoParam.setIVideoPreset(2);
                        anychatVideoParam.setIVideoFrameRate(8);
                        anychatVideoParam.setIVideoBitrate(360000);
                        anychatVideoParam.setIVideoQuality(2);
                        anychatVideoParam.setIVideoSolution(1);
                        anychatVideoParam.setBufferTime(800);
                        anychatVideoParam.setAudioMonobitate(400000);
                    }else if(videoLevel == VIDEO_LEVEL.VIDEO_LEVEL_HIGH){
                        anychatVideoParam.setIVideoPreset(2);
                        anychatVideoParam.setIVideoFrameRate(8);
                        anychatVideoParam.setIVideoBitrate(200000);
                        anychatVideoParam.setIVideoQuality(2);
                        anychatVideoParam.setIVideoSolution(1);
                        anychatVideoParam.setBufferTime(800);
                        anychatVideoParam.setAudioMonobitate(400000);
                    }else if(videoLevel == VIDEO_LEVEL.VIDEO_LEVEL_COMMON){
                        anychatVideoParam.setIVideoPreset(2);
                        anychatVideoParam.setIVideoFrameRate(8);
                        anychatVideoParam.setIVideoBitrate(120000);
                        anychatVideoParam.setIVideoQuality(2);
                        anychatVideoParam.setIVideoSolution(1);
                        anychatVideoParam.setBufferTime(800);
                        anychatVideoParam.setAudioMonobitate(200000);
                    }else if(videoLevel == VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY){
                        anychatVideoParam.setIVideoPreset(2);
                        anychatVideoParam.setIVideoFrameRate(6);
                        anychatVideoParam.setIVideoBitrate(80000);
                        anychatVideoParam.setIVideoQuality(2);
                        anychatVideoParam.setIVideoSolution(1);
                        anychatVideoParam.setBufferTime(800);
                        anychatVideoParam.setAudioMonobitate(200000);
                    }else{
                        anychatVideoParam.setIVideoPreset(2);
                        anychatVideoParam.setIVideoFrameRate(6);
                        anychatVideoParam.setIVideoBitrate(80000);
                        anychatVideoParam.setIVideoQuality(2);
                        anychatVideoParam.setIVideoSolution(1);
                        anychatVideoParam.setBufferTime(800);
                        anychatVideoParam.setAudioMonobitate(200000);
                    }
                }else{
                    if(videoLevel == VIDEO_LEVEL.VIDEO_LEVEL_BETTER){
                        anychatVideoParam.setIVideoPreset(2);
                        anychatVideoParam.setIVideoFrameRate(8);
                        anychatVideoParam.setIVideoBitrate(220000);
                        anychatVideoParam.setIVideoQuality(2);
                        anychatVideoParam.setIVideoSolution(1);
                        anychatVideoParam.setBufferTime(800);
                        anychatVideoParam.setAudioMonobitate(400000);
                    }else if(videoLevel == VIDEO_LEVEL.VIDEO_LEVEL_HIGH){
                        anychatVideoParam.setIVideoPreset(2);
                        anychatVideoParam.setIVideoFrameRate(8);
                        anychatVideoParam.setIVideoBitrate(140000);
                        anychatVideoParam.setIVideoQuality(2);
                        anychatVideoParam.setIVideoSolution(1);
                        anychatVideoParam.setBufferTime(800);
                        anychatVideoParam.setAudioMonobitate(400000);
                    }else if(videoLevel == VIDEO_LEVEL.VIDEO_LEVEL_COMMON){
                        anychatVideoParam.setIVideoPreset(2);
                        anychatVideoParam.setIVideoFrameRate(8);
                        anychatVideoParam.setIVideoBitrate(100000);
                        anychatVideoParam.setIVideoQuality(2);
                        anychatVideoParam.setIVideoSolution(1);
                        anychatVideoParam.setBufferTime(800);
                        anychatVideoParam.setAudioMonobitate(200000);
                    }else if(videoLevel == VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY){
                        anychatVideoParam.setIVideoPreset(2);
                        anychatVideoParam.setIVideoFrameRate(6);
                        anychatVideoParam.setIVideoBitrate(60000);
                        anychatVideoParam.setIVideoQuality(2);
                        anychatVideoParam.setIVideoSolution(1);
                        anychatVideoParam.setBufferTime(800);
                        anychatVideoParam.setAudioMonobitate(200000);
                    }else{
                        anychatVideoParam.setIVideoPreset(2);
                        anychatVideoParam.setIVideoFrameRate(6);
                        anychatVideoParam.setIVideoBitrate(60000);
                        anychatVideoParam.setIVideoQuality(2);
                        anychatVideoParam.setIVideoSolution(1);
                        anychatVideoParam.setBufferTime(800);
                        anychatVideoParam.setAudioMonobitate(200000);
                    }
                }
                
                // Logs only that the special-model table was used; the chosen values are not
                // logged here.
                Log.i("anychatService","对设备进行特殊处理");
                
            }
        
        return anychatVideoParam;
        
    }

    /**
     * 获取Anychat服务器的区域信息，双方区域不同时使用hk
     */
    public String buildAnychatServerArea(String currentUserArea,String targetRobotArea) {
        
        // Defaults to "hk", which is kept when either area is null or the two differ; matching
        // areas are returned as they are. Example: "eu" and "eu" give "eu", while "eu" and "us"
        // give "hk".
        String targetAnychatServerArea = "hk";
        if(currentUserArea != null && targetRobotArea != null){
            if(currentUserArea.equals(targetRobotArea)){
                targetAnychatServerArea = currentUserArea;
            }
        }

        Log.i(TAG,"Anychat Server Area : " + targetAnychatServerArea + ",currentUserArea : " + currentUserArea + ",otherUserArea : " + targetRobotArea);
        return targetAnychatServerArea;
    }
    
    /**
     * 获取Anychat的服务器地址的url信息
     * 
     * @param targetAnychatServerArea
     */
    public String buildAnychatServerUrl(String targetAnychatServerArea) {
        
        // Base host, returned for a null area and for "hk". Any other area is spliced in after the
        // leading "a", so area "eu" yields "aeu.robotcall.example".
        String anychatServerUrl = "a.robotcall.example";
        
        if(targetAnychatServerArea != null){
            if(!targetAnychatServerArea.equals("hk")){
                anychatServerUrl = "a" + targetAnychatServerArea + ".robotcall.example";
            }
        }
        Log.i(TAG,"Anychat Server Url : " + anychatServerUrl);
        return anychatServerUrl;
        
    }
    
    
    /**
     * 第一次启动的时候预先连接并登录Anychat服务器，15秒后自动Logout
     * 
     * @param targetAnychatServerArea
     */
    public void initAnychatAtFirstBegin(final String targetAnychatServerArea, final String currentDeviceName,final String guid) {

        // 连接hk的话是不需要的
        if (targetAnychatServerArea != null && !targetAnychatServerArea.equals("") && !targetAnychatServerArea.equals("hk")) {

            // Only areas other than null, empty and "hk" reach here, so the host always has the
            // area spliced in.
            String anychatServerAddress = buildAnychatServerUrl(targetAnychatServerArea);
            // A fresh SDK object, captured by the timer task below, which later calls Logout on
            // this same object.
            final AnyChatCoreSDK anychat = new AnyChatCoreSDK();

            Log.i(TAG, "Anychat在第一次加载的时候进行Connect");

            // Login follows Connect immediately, using the device name and guid; neither call's
            // result is checked.
            anychat.Connect(anychatServerAddress, 8906);

            Log.i(TAG, "Anychat在第一次加载的时候进行Login");

            anychat.Login(currentDeviceName, guid);

            // The flag is shared through DataContainer with the timer task and
            // executeBeforeAnychatConnectAtCalling. Whichever of them sees it true first performs
            // the Logout and clears it, so the other one skips.
            DataContainer.getDataContainer().setIsAnychatInitialingAtFirstBegin(true);

            // Cancels the timer left by an earlier call, so only the newest task fires.
            if (handleAnychatInitTimer != null) {
                handleAnychatInitTimer.cancel();
            }
            // Kept in a final local so the task can cancel exactly its own timer, even after the
            // field has moved on to a newer one.
            final Timer initTimer = new Timer();
            handleAnychatInitTimer = initTimer;
            TimerTask handleAnychatInitTask = new TimerTask() {

                @Override
                public void run() {

                    Log.i(TAG, "anychat在第一次加载的时候Logout的时候关掉Timer");
                    // The task is scheduled with a 15000 ms period, but it cancels its own timer
                    // on the first run, so it executes once, 15 s after login. It runs on the
                    // Timer's background thread, not the caller's.
                    initTimer.cancel();
                    // Clears the field only if it still refers to this timer, so a timer started
                    // by a later call is not dropped.
                    if (handleAnychatInitTimer == initTimer) {
                        handleAnychatInitTimer = null;
                    }

                    // Skipped when executeBeforeAnychatConnectAtCalling has already logged out and
                    // cleared the flag.
                    if (DataContainer.getDataContainer().getIsAnychatInitialingAtFirstBegin()) {

                        Log.i(TAG, "Anychat在第一次加载的时候进行Logout");
                        anychat.Logout();
                        DataContainer.getDataContainer().setIsAnychatInitialingAtFirstBegin(false);

                    }

                }
            };

            // The first run is due after 15000 ms; the 15000 ms repeat never happens because the
            // task cancels its timer.
            initTimer.schedule(handleAnychatInitTask, 15000, 15000);

        }

    }

    /**
     * 在通话连接之前，如果第一次加载时的Anychat还未Logout则先Logout
     */
    public void executeBeforeAnychatConnectAtCalling() {

        // Logs the flag so the log shows whether the early login was still active when the call
        // began.
        Log.i(TAG, "DataContainer.getDataContainer().getIsAnychatInitialingAtFirstBegin() : "
                + DataContainer.getDataContainer().getIsAnychatInitialingAtFirstBegin());

        // 第一次加载时的登录还未Logout的话，在此Logout
        if (DataContainer.getDataContainer().getIsAnychatInitialingAtFirstBegin()) {

            // Logs out through a new SDK object, not the one created in initAnychatAtFirstBegin,
            // then clears the flag so the pending timer task skips its own Logout.
            AnyChatCoreSDK anychat = new AnyChatCoreSDK();
            Log.i(TAG, "Anychat在第一次加载的时候来不及Logout就进行了通话，因此需要在此Logout");
            anychat.Logout();
            DataContainer.getDataContainer().setIsAnychatInitialingAtFirstBegin(false);

        }

    }

}
