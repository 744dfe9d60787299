/*
 * Process-wide holder of session state: the logged-in user, the current and last-connected robot,
 * that robot's settings and connection defaults, the friend list, "need to reload" flags and two
 * system service handles. Callers reach the one instance through getDataContainer, which creates
 * it lazily with double-checked locking on a volatile field. destroyContainer drops that instance,
 * so the next getDataContainer builds a fresh one with every field back at its declared default.
 * The name helpers return "" instead of null when no user or robot is set.
 */
package cn.zenrerio.padbotlib.domain;

import android.app.Application;
import android.app.KeyguardManager;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据容器
 */
public class DataContainer extends Application {
    /**
     * Volatile, so a thread that sees it non-null also sees a fully constructed instance. It is
     * null before the first getDataContainer call and again after destroyContainer.
     */
    private static volatile DataContainer dataContainer = null;

    /**
     * 当前登录用户的信息
     */
    private UserVo currentUserVo;
    /**
     * 当前连接的机器人信息
     */
    private RobotVo currentRobotVo;
    /**
     * 最后一次连接的机器人信息（没有则为空）
     */
    private RobotVo lastConnectRobotVo;
    /**
     * 当前登录用户连接的机器人的设置信息
     */
    private RobotConfigVo robotConfigVo;
    /**
     * 连接机器人返回的机器人信息
     */
    private RobotDefaultInfo robotDefaultInfo;
    /**
     * 是否重新申请所有的好友接口
     */
    private boolean isFriendHasUpdate = true;
    /**
     * 是否需要去加载好友列表
     */
    private boolean isNeedLoadFriendList = true;
    /**
     * 是否需要去加载当前用户的（好友）信息
     */
    private boolean isNeedLoadCurrentUserVo = true;
    /**
     * 本地照片的md5码
     */
    private Map<String, String> localPhotoMd5CodeMap = new HashMap<String, String>();
    /***
     * 登录的类名
     */
    private String localClassName;
    /**
     * 电源管理
     */
    private PowerManager mPowerManager;
    /**
     * 用于屏幕锁定
     */
    private KeyguardManager mKeyguardManager;
    /**
     * 好友列表
     */
    private List<UserVo> friendList = new ArrayList<UserVo>();
    /**
     * 机器人列表显示的模式
     */
    private String friendShowModel;
    /**
     * 是否处于锁屏状态
     */
    private boolean isHasLock = false;
    /**
     * 是否允许自动唤醒
     */
    private boolean isAllowAutoWake;
    /**
     * 是否允许自动连接到最后一次使用的机器人
     */
    private boolean isAllowAutoConnectRobot;
    /**
     * 是否允许处理机器人的点击事件
     */
    private boolean isAllowOnClick;
    /**
     * 服务端返回的key
     */
    private String loginUuid;
    /**
     * anychat客户端是否刚刚开始登陆中
     */
    private boolean isAnychatInitialingAtFirstBegin = false;
    /**
     * Starts as an empty list, so the getter returns non-null until a caller passes null to the
     * setter.
     */
    private List<RobotVo> localRobotVoList = new ArrayList<RobotVo>();

    /**
     * Defaults to 0. It is stored and returned as given, with no bounds check against any list
     * here.
     */
    private int currentIndex;
    /**
     * Its setter is named setInChina, while the getter is getIsInChina.
     */
    private boolean isInChina = false;

    /**
     * Private, so the only instances are the ones syncInit creates.
     */
    private DataContainer() {
    }

    public UserVo getCurrentUserVo() {
        return currentUserVo;
    }

    public void setCurrentUserVo(UserVo currentUserVo) {
        this.currentUserVo = currentUserVo;
    }

    public RobotVo getCurrentRobotVo() {
        return currentRobotVo;
    }

    public void setCurrentRobotVo(RobotVo currentRobotVo) {
        this.currentRobotVo = currentRobotVo;
    }

    public RobotVo getLastConnectRobotVo() {
        return lastConnectRobotVo;
    }

    public void setLastConnectRobotVo(RobotVo lastConnectRobotVo) {
        this.lastConnectRobotVo = lastConnectRobotVo;
    }

    public RobotConfigVo getRobotConfigVo() {
        return robotConfigVo;
    }

    public void setRobotConfigVo(RobotConfigVo robotConfigVo) {
        this.robotConfigVo = robotConfigVo;
    }

    public RobotDefaultInfo getRobotDefaultInfo() {
        return robotDefaultInfo;
    }

    public void setRobotDefaultInfo(RobotDefaultInfo robotDefaultInfo) {
        this.robotDefaultInfo = robotDefaultInfo;
    }

    public boolean getIsFriendHasUpdate() {
        return isFriendHasUpdate;
    }

    public void setIsFriendHasUpdate(boolean isFriendHasUpdate) {
        this.isFriendHasUpdate = isFriendHasUpdate;
    }

    public boolean getIsNeedLoadFriendList() {
        return isNeedLoadFriendList;
    }

    public void setIsNeedLoadFriendList(boolean isNeedLoadFriendList) {
        this.isNeedLoadFriendList = isNeedLoadFriendList;
    }

    public boolean getIsNeedLoadCurrentUserVo() {
        return isNeedLoadCurrentUserVo;
    }

    public void setIsNeedLoadCurrentUserVo(boolean isNeedLoadCurrentUserVo) {
        this.isNeedLoadCurrentUserVo = isNeedLoadCurrentUserVo;
    }

    public String getLocalClassName() {
        return localClassName;
    }

    public void setLocalClassName(String localClassName) {
        this.localClassName = localClassName;
    }

    /**
     * Holds whatever handle a caller stores and stays null until setmPowerManager runs. The same
     * applies to the keyguard handle below.
     */
    public PowerManager getmPowerManager() {
        return mPowerManager;
    }

    public void setmPowerManager(PowerManager mPowerManager) {
        this.mPowerManager = mPowerManager;
    }

    public KeyguardManager getmKeyguardManager() {
        return mKeyguardManager;
    }

    public void setmKeyguardManager(KeyguardManager mKeyguardManager) {
        this.mKeyguardManager = mKeyguardManager;
    }

    public boolean getIsHasLock() {
        return isHasLock;
    }

    public void setIsHasLock(boolean isHasLock) {
        this.isHasLock = isHasLock;
    }

    public boolean getIsAllowAutoWake() {
        return isAllowAutoWake;
    }

    public void setIsAllowAutoWake(boolean isAllowAutoWake) {
        this.isAllowAutoWake = isAllowAutoWake;
    }

    public String getLoginUuid() {
        return loginUuid;
    }

    public void setLoginUuid(String loginUuid) {
        this.loginUuid = loginUuid;
    }

    /**
     * Returns the live list, not a copy, so a caller's add or remove changes what every other
     * caller sees.
     */
    public List<UserVo> getFriendList() {
        return friendList;
    }

    /**
     * Replaces the list reference. Passing null makes getUserVoByUserName throw, because it calls
     * friendList.size().
     */
    public void setFriendList(List<UserVo> friendList) {
        this.friendList = friendList;
    }

    /**
     * The live map is shared in the same way as the friend list.
     */
    public Map<String, String> getLocalPhotoMd5CodeMap() {
        return localPhotoMd5CodeMap;
    }

    public void setLocalPhotoMd5CodeMap(Map<String, String> localPhotoMd5CodeMap) {
        this.localPhotoMd5CodeMap = localPhotoMd5CodeMap;
    }

    public List<RobotVo> getLocalRobotVoList() {
        return localRobotVoList;
    }

    public void setLocalRobotVoList(List<RobotVo> localRobotVoList) {
        this.localRobotVoList = localRobotVoList;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public boolean getIsInChina() {
        return isInChina;
    }

    public void setInChina(boolean isInChina) {
        this.isInChina = isInChina;
    }

    public String getFriendShowModel() {
        return friendShowModel;
    }

    public void setFriendShowModel(String friendShowModel) {
        this.friendShowModel = friendShowModel;
    }

    public boolean getIsAllowAutoConnectRobot() {
        return isAllowAutoConnectRobot;
    }

    public void setIsAllowAutoConnectRobot(boolean isAllowAutoConnectRobot) {
        this.isAllowAutoConnectRobot = isAllowAutoConnectRobot;
    }

    public boolean getIsAllowOnClick() {
        return isAllowOnClick;
    }

    public void setIsAllowOnClick(boolean isAllowOnClick) {
        this.isAllowOnClick = isAllowOnClick;
    }

    /**
     * Fast path with no lock. Only a caller that sees null pays for the synchronized syncInit.
     */
    public static DataContainer getDataContainer() {
        if (dataContainer == null) syncInit();
        return dataContainer;
    }

    private static synchronized void syncInit() {
        // Checked again under the lock. If two threads both saw null outside, only the first to
        // enter creates the instance, and the second keeps it.
        if (dataContainer == null) {
            dataContainer = new DataContainer();
        }
    }

    /**
     * Returns "" when no user is set. If a user is set but its username is null, it returns that
     * null.
     */
    public String getCurrentUsername() {
        if (currentUserVo != null) {
            return currentUserVo.getUsername();
        } else {
            return "";
        }
    }

    /**
     * Prefixes the username for the calling service, e.g. username "u1" gives "inbot_u1". With no
     * user it returns a bare "" with no prefix.
     */
    public String getCurrentUsernameForCalling() {
        if (currentUserVo != null) {
            return "inbot_" + currentUserVo.getUsername();
        } else {
            return "";
        }
    }

    public String getCurrentRobotName() {
        if (currentRobotVo != null) {
            return currentRobotVo.getRobotName();
        } else {
            return "";
        }
    }

    public String getLastRobotName() {
        if (lastConnectRobotVo != null) {
            return lastConnectRobotVo.getRobotName();
        } else {
            return "";
        }
    }

    /**
     * Clears the reference without taking the lock. Callers that still hold the old instance keep
     * using it. The next getDataContainer creates a new one whose three load flags are true again
     * and whose lists and map are empty.
     */
    public static void destroyContainer() {
        dataContainer = null;
    }

    public boolean getIsAnychatInitialingAtFirstBegin() {
        return isAnychatInitialingAtFirstBegin;
    }

    public void setIsAnychatInitialingAtFirstBegin(boolean isAnychatInitialingAtFirstBegin) {
        this.isAnychatInitialingAtFirstBegin = isAnychatInitialingAtFirstBegin;
    }

    /**
     * Linear scan of the friend list. A null or empty name returns null without scanning, null
     * entries are skipped, and the comparison is case-sensitive. With duplicate usernames the
     * first match in list order wins, and it returns null when nothing matches.
     */
    public UserVo getUserVoByUserName(String userName) {
        if (userName == null || "".equals(userName)) return null;
        for (int i = 0; i < friendList.size(); i++) {
            if (friendList.get(i) != null && userName.equals(friendList.get(i).getUsername())) {
                return friendList.get(i);
            }
        }
        return null;
    }

}
