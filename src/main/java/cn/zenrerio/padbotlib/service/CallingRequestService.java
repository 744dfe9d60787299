/*
 * Wraps the robot app's calling, key and phrasebook server endpoints as blocking HTTP POST calls,
 * and stores per-contact video and camera settings locally. Each server method checks its required
 * strings, builds a form map with the login UUID from DataContainer, posts it to
 * PadBotConstants.SERVER_IP plus an endpoint path, and parses the JSON body into a result type. An
 * empty required argument yields a result built with 80000, and a null response or empty body
 * yields one built with 90000. Only the call-initiation and call-acceptance requests get the
 * signed "system" block, which needs init to have been given the base parameter map.
 */
package cn.zenrerio.padbotlib.service;

import android.content.Context;
import android.util.Log;

import cn.zenrerio.padbotlib.constant.PadBotConstants;
import cn.zenrerio.padbotlib.domain.CallingNotifyVoResult;
import cn.zenrerio.padbotlib.domain.CallingRecordVoListResult;
import cn.zenrerio.padbotlib.domain.CallingRequestVoResult;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.HandleResult;
import cn.zenrerio.padbotlib.domain.HttpResult;
import cn.zenrerio.padbotlib.domain.PhrasebookVoListResult;
import cn.zenrerio.padbotlib.domain.PhrasebookVoResult;
import cn.zenrerio.padbotlib.domain.ServerPasswordVoResult;
import cn.zenrerio.padbotlib.util.HttpUtil;
import cn.zenrerio.padbotlib.util.JsonUtils;
import cn.zenrerio.padbotlib.util.LocalUtils;
import cn.zenrerio.padbotlib.util.Md5Utils;
import cn.zenrerio.padbotlib.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * 服务器请求服务
 *
 */
public class CallingRequestService {
    private static final String TAG = "CallingRequestService";
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same mBaseParamsMap.
     */
    private static CallingRequestService instance = new CallingRequestService();
    /**
     * Holds the caller's map by reference, not a copy, so appendBaseParams writes into the
     * caller's map. It stays null until init runs, and while null no "system" block or signature
     * is added to any request.
     */
    private Map<String, String> mBaseParamsMap;

    /**
     * Private so that the eager static instance is the only one.
     */
    private CallingRequestService() {

    }

    public static CallingRequestService getInstance() {
        return CallingRequestService.instance;
    }

    /**
     * Must run before any signed request for that request to carry the "system" block. Passing
     * null turns signing off again, and later appendBaseParams calls are then ignored.
     */
    public void init(Map<String, String> baseParamMap){
        this.mBaseParamsMap = baseParamMap;
    }

    /**
     * Does nothing before init (or after init(null)), so a key appended too early is lost rather
     * than stored.
     */
    public void appendBaseParams(String key, String value){
        if(mBaseParamsMap != null) {
            mBaseParamsMap.put(key, value);
        }
    }

    /**
     * Adds the signed system block to the caller's map and then posts it, so the map is changed in
     * place before sending.
     */
    private HttpResult sendPostWithHttpUtil(String url, Map<String, String> paramMap) {
        addSystemParams(paramMap);
        return HttpUtil.postRequest(url, paramMap);
    }

    /**
     * 访问服务向机器人发起呼叫
     *
     * @param initiatorName
     * @param receiverName
     * @param networkState
     * @param deviceType
     * @param initiatorRobotConnect
     * @param version
     * @param z
     * @param t
     * @param classValue
     * @return
     */
    public CallingRequestVoResult sendCallingRequestToServer(String initiatorName,
                                                             String receiverName, String networkState,
                                                             String deviceType, Boolean initiatorRobotConnect, String z,
                                                             String version, boolean t, String classValue) {

        // Starts as null but is always replaced by one of the three branches below, so the method
        // never returns null on its own account.
        CallingRequestVoResult callingResult = null;

        // Both names must be non-empty. If either is empty, nothing is sent and the result carries
        // 80000.
        if (!StringUtils.isEmpty(initiatorName) && !StringUtils.isEmpty(receiverName)) {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("initiatorName", initiatorName);
            paramMap.put("receiverName", receiverName);
            paramMap.put("networkState", networkState);
            // Read from DataContainer on each call, so it reflects whatever login is current at
            // send time.
            paramMap.put("loginUuid",
                    DataContainer.getDataContainer().getLoginUuid());
            // String.valueOf on a Boolean object gives "true", "false", or the text "null" when
            // the argument is null, so the key is always present.
            paramMap.put("initiatorRobotConnect", String.valueOf(initiatorRobotConnect));
            paramMap.put("deviceType", deviceType);
            paramMap.put("version", version);
            //判断当前机器人版本,并且发送给服务器静态变量
            if (DataContainer.getDataContainer().getCurrentRobotVo()
                    != null) {
                // Added only when a current robot is set, so the server gets no robotVersion key
                // at all when no robot is selected.
                paramMap.put("robotVersion", String.valueOf(DataContainer.getDataContainer()
                        .getCurrentRobotVo().getRobotVersion()));
            }
            paramMap.put("z", z);
            // Encodes the boolean as "1" or "0" rather than "true" or "false".
            paramMap.put("t", String.valueOf(t ? 1 : 0));
            paramMap.put("co", classValue);

            // Must come after every business parameter is in the map, because the signature covers
            // only the keys present at this moment. Anything put after this line would be sent
            // unsigned.
            addSystemParams(paramMap);

            String urlString = PadBotConstants.SERVER_IP
                    + "cloudserver/sendCallingRequest.action";
            HttpResult httpResult = HttpUtil.postRequest(urlString, paramMap);

            // A parsed body is returned as is. When there is no response or the body is empty, a
            // 90000 result is built locally instead.
            if (httpResult != null && !StringUtils.isEmpty(httpResult.getEntity())) {
                callingResult = JsonUtils.jsonToObject(httpResult.getEntity(),
                        CallingRequestVoResult.class);
            } else {
                callingResult = new CallingRequestVoResult(90000);
            }

        } else {
            callingResult = new CallingRequestVoResult(80000);
        }

        return callingResult;
    }

    /**
     * 确认答应服务器的呼叫请求
     *
     * @param username
     * @param callingId
     * @return
     */
    public CallingRequestVoResult agreeCallingRequestToServer(String username,
                                                              String callingId, String networkState,
                                                              String deviceType, Boolean inviteeRobotConnect, String version) {
        CallingRequestVoResult callingResult = null;

        // Same contract as the call-initiation request, but it uses short keys: u and c for
        // username and calling id, ns, l, dt, rrc and v for the rest.
        if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(callingId)) {

            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("u", username);
            paramMap.put("c", callingId);
            paramMap.put("ns", networkState);
            paramMap.put("l",
                    DataContainer.getDataContainer().getLoginUuid());
            paramMap.put("dt", deviceType);
            // A null Boolean is sent as the text "null", as in the initiation request.
            paramMap.put("rrc", String.valueOf(inviteeRobotConnect));
            paramMap.put("v", version);
            //判断当前机器人版本,并且发送给服务器静态变量
            if (DataContainer.getDataContainer().getCurrentRobotVo() != null) {
                // The robot version goes under "rv" and only when a current robot is set.
                paramMap.put("rv", String.valueOf(DataContainer.getDataContainer().getCurrentRobotVo().getRobotVersion()));
            }

            // This and the initiation request are the only public methods here that add the signed
            // system block. It runs after all keys are in place so that they are all covered by
            // the signature.
            addSystemParams(paramMap);

            String urlString = PadBotConstants.SERVER_IP
                    + "cloudserver/agreeCallingRequest.action";
            HttpResult httpResult = HttpUtil.postRequest(urlString, paramMap);

            if (httpResult != null && !StringUtils.isEmpty(httpResult.getEntity())) {
                callingResult = JsonUtils.jsonToObject(httpResult.getEntity(),
                        CallingRequestVoResult.class);
            } else {
                callingResult = new CallingRequestVoResult(90000);
            }

        } else {
            callingResult = new CallingRequestVoResult(80000);
        }

        return callingResult;
    }

    /**
     * 拒绝服务器的呼叫请求
     *
     * @param username
     * @param callingId
     * @return
     */
    public CallingRequestVoResult refuseCallingRequestToServer(
            String username, String callingId) {
        CallingRequestVoResult callingResult = null;

        // Needs a non-empty username and calling id. The form carries only u, c and l, with no
        // system block, and the usual 80000 or 90000 fallbacks apply.
        if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(callingId)) {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("u", username);
            paramMap.put("c", callingId);
            paramMap.put("l", DataContainer.getDataContainer().getLoginUuid());

            String urlString = PadBotConstants.SERVER_IP
                    + "cloudserver/refuseCallingRequest.action";
            HttpResult httpResult = HttpUtil.postRequest(urlString, paramMap);

            if (httpResult != null && !StringUtils.isEmpty(httpResult.getEntity())) {
                callingResult = JsonUtils.jsonToObject(httpResult.getEntity(),
                        CallingRequestVoResult.class);
            } else {
                callingResult = new CallingRequestVoResult(90000);
            }

        } else {
            callingResult = new CallingRequestVoResult(80000);
        }

        return callingResult;
    }

    /**
     * 取消服务器的呼叫请求
     *
     * @param username
     * @param callingId
     * @return
     */
    public CallingRequestVoResult invalidCallingRequestToServer(
            String username, String callingId) {
        CallingRequestVoResult callingResult = null;

        // Same three-field form as the refuse request, sent to the invalidCallingRequest endpoint.
        if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(callingId)) {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("u", username);
            paramMap.put("c", callingId);
            paramMap.put("l", DataContainer.getDataContainer().getLoginUuid());

            String urlString = PadBotConstants.SERVER_IP
                    + "cloudserver/invalidCallingRequest.action";

            HttpResult httpResult = HttpUtil.postRequest(urlString, paramMap);

            if (httpResult != null && !StringUtils.isEmpty(httpResult.getEntity())) {
                callingResult = JsonUtils.jsonToObject(httpResult.getEntity(),
                        CallingRequestVoResult.class);
            } else {
                callingResult = new CallingRequestVoResult(90000);
            }

        } else {
            callingResult = new CallingRequestVoResult(80000);
        }

        return callingResult;
    }

    /**
     * 使用用户名取消通话请求
     *
     * @param username
     * @param usernameInvalided
     * @return
     */
    public CallingRequestVoResult invalidCallingRequestForUsernameToServer(
            String username, String usernameInvalided) {
        CallingRequestVoResult callingResult = null;

        // Both names must be non-empty. The second one identifies the call by user rather than by
        // calling id.
        if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(usernameInvalided)) {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("u", username);
            // The target username travels under key "t", where the id-based requests put the
            // calling id under "c".
            paramMap.put("t", usernameInvalided);
            paramMap.put("l", DataContainer.getDataContainer().getLoginUuid());

            String urlString = PadBotConstants.SERVER_IP
                    + "cloudserver/invalidCallingRequestByUsername.action";

            HttpResult httpResult = HttpUtil.postRequest(urlString, paramMap);

            if (httpResult != null && !StringUtils.isEmpty(httpResult.getEntity())) {
                callingResult = JsonUtils.jsonToObject(httpResult.getEntity(),
                        CallingRequestVoResult.class);
            } else {
                callingResult = new CallingRequestVoResult(90000);
            }

        } else {
            callingResult = new CallingRequestVoResult(80000);
        }

        return callingResult;
    }

    /**
     * 账户未登录的情况下使用这个方法,允许不带loginUuid发起请求让对方退出
     *
     * @param username
     * @param callingId
     * @return
     */
    public CallingRequestVoResult invalidCallingRequestWithInvalidLogin(
            String username, String callingId) {
        CallingRequestVoResult callingResult = null;

        // Sends only u and c with no "l" login UUID, so it still builds its form when the local
        // login is not valid.
        if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(callingId)) {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("u", username);
            paramMap.put("c", callingId);

            String urlString = PadBotConstants.SERVER_IP
                    + "cloudserver/invalidCallingRequestWithoutValidate.action";

            HttpResult httpResult = HttpUtil.postRequest(urlString, paramMap);

            if (httpResult != null && !StringUtils.isEmpty(httpResult.getEntity())) {
                callingResult = JsonUtils.jsonToObject(httpResult.getEntity(),
                        CallingRequestVoResult.class);
            } else {
                callingResult = new CallingRequestVoResult(90000);
            }

        } else {
            callingResult = new CallingRequestVoResult(80000);
        }

        return callingResult;
    }

    /**
     * 结束服务器的呼叫请求
     *
     * @param username
     * @param callingId
     * @return
     */
    public CallingRequestVoResult overCallingRequestToServer(String username,
                                                             String callingId) {
        CallingRequestVoResult callingResult = null;

        // Ends a call by id with the same u, c and l form as the refuse and cancel requests.
        if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(callingId)) {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("u", username);
            paramMap.put("c", callingId);
            paramMap.put("l", DataContainer.getDataContainer().getLoginUuid());

            String urlString = PadBotConstants.SERVER_IP
                    + "cloudserver/overCallingRequest.action";
            HttpResult httpResult = HttpUtil.postRequest(urlString, paramMap);


            if (httpResult != null && !StringUtils.isEmpty(httpResult.getEntity())) {
                callingResult = JsonUtils.jsonToObject(httpResult.getEntity(),
                        CallingRequestVoResult.class);
            } else {
                callingResult = new CallingRequestVoResult(90000);
            }

        } else {
            callingResult = new CallingRequestVoResult(80000);
        }

        return callingResult;
    }

    /**
     * 从服务器获取呼叫通知
     *
     * @param username
     * @param callingId
     * @return
     */
    public CallingNotifyVoResult getCallingRequestFromServer(
            String username, String callingId) {
        CallingNotifyVoResult callingResult = null;

        // Parses into CallingNotifyVoResult rather than CallingRequestVoResult, and its fallbacks
        // are built as that type too.
        if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(callingId)) {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("u", username);
            paramMap.put("c", callingId);
            paramMap.put("l", DataContainer.getDataContainer().getLoginUuid());

            String urlString = PadBotConstants.SERVER_IP
                    + "cloudserver/loadCallingInfoById.action";
            HttpResult httpResult = HttpUtil.postRequest(urlString, paramMap);

            if (httpResult != null && !StringUtils.isEmpty(httpResult.getEntity())) {
                callingResult = JsonUtils.jsonToObject(httpResult.getEntity(),
                        CallingNotifyVoResult.class);
            } else {
                callingResult = new CallingNotifyVoResult(90000);
            }

        } else {
            callingResult = new CallingNotifyVoResult(80000);
        }

        return callingResult;
    }

    /**
     * 查询上次通话请求
     *
     * @param username
     * @return
     */
    public CallingRecordVoListResult getLatestCallingRequestFormServer(
            String username) {
        CallingRecordVoListResult callingResult = null;

        // Only the username is required here. An empty one skips the network and returns an 80000
        // list result.
        if (!StringUtils.isEmpty(username)) {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("u", username);
            paramMap.put("l", DataContainer.getDataContainer().getLoginUuid());

            String urlString = PadBotConstants.SERVER_IP
                    + "cloudserver/loadLatestCallingRequest.action";
            HttpResult httpResult = HttpUtil.postRequest(urlString, paramMap);

            if (httpResult != null && !StringUtils.isEmpty(httpResult.getEntity())) {
                callingResult = JsonUtils.jsonToObject(httpResult.getEntity(),
                        CallingRecordVoListResult.class);
            } else {
                callingResult = new CallingRecordVoListResult(90000);
            }

        } else {
            callingResult = new CallingRecordVoListResult(80000);
        }

        return callingResult;
    }

    /**
     * 查询服务器连接用的密钥
     *
     * @param username
     * @return
     */
    public ServerPasswordVoResult buildServerPassword(String username) {
        ServerPasswordVoResult callingResult = null;

        // Posts username and login UUID and parses the body into ServerPasswordVoResult. The key
        // material comes entirely from the server response.
        if (!StringUtils.isEmpty(username)) {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("u", username);
            paramMap.put("l", DataContainer.getDataContainer().getLoginUuid());

            String urlString = PadBotConstants.SERVER_IP
                    + "cloudserver/buildServerPassword.action";
            HttpResult httpResult = HttpUtil.postRequest(urlString, paramMap);

            if (httpResult != null && !StringUtils.isEmpty(httpResult.getEntity())) {
                callingResult = JsonUtils.jsonToObject(httpResult.getEntity(),
                        ServerPasswordVoResult.class);
            } else {
                callingResult = new ServerPasswordVoResult(90000);
            }

        } else {
            callingResult = new ServerPasswordVoResult(80000);
        }

        return callingResult;
    }

    /**
     * 保存对方视频大小状态，应用在通话中
     *
     * @param context
     * @param nowUsername
     * @param fromName
     * @param videoLevel
     */
    public void saveRemoteVideoLevelWithUsername(final Context context,
                                                 final String nowUsername, final String fromName, int videoLevel) {
        if (!StringUtils.isEmpty(nowUsername) && !StringUtils.isEmpty(fromName)) {
            // Keys are namespaced by nowUsername and suffixed per contact. For example, fromName
            // "bob" stores under "bob_RemoteVideoLevel" for the current user. Empty names make
            // this a silent no-op.
            String key = fromName + "_RemoteVideoLevel";
            LocalDataService.getInstance().saveLocalData(context,
                    nowUsername, key, videoLevel);
        }
    }

    /**
     * 保存本地视频大小状态，应用在通话中
     *
     * @param context
     * @param username
     * @param fromName
     * @param videoLevel
     */
    public void saveLocalVideoLevelWithUsername(final Context context,
                                                final String username, final String fromName, int videoLevel) {
        if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(fromName)) {
            // Uses the "_LocalVideoLevel" suffix, which loadLocalVieoLevelWithUsername reads back.
            // The username argument here plays the nowUsername role.
            String key = fromName + "_LocalVideoLevel";
            LocalDataService.getInstance().saveLocalData(context,
                    username, key, videoLevel);
        }
    }

    /**
     * 加载对方视频分辨率状态，应用在通话中
     *
     * @param context
     * @param nowUsername
     * @param fromName
     */
    public int loadRemoteVideoLevelWithUsername(final Context context,
                                                final String nowUsername, final String fromName) {
        // Two different defaults apply. Empty names return 10 without touching storage, while a
        // lookup passes -1 as the last argument to getLocalIntData, so callers may see 10, -1 or a
        // saved level.
        int videoLevel = 10;
        if (!StringUtils.isEmpty(nowUsername) && !StringUtils.isEmpty(fromName)) {
            String key = fromName + "_RemoteVideoLevel";
            videoLevel = LocalDataService.getInstance().getLocalIntData(context,
                    nowUsername, key, -1);
        }
        return videoLevel;
    }

    /**
     * 加载本地视频分辨率状态，应用在通话中
     *
     * @param context
     * @param nowUsername
     * @param fromName
     */
    public int loadLocalVieoLevelWithUsername(final Context context,
                                              final String nowUsername, final String fromName) {
        // Mirrors the remote loader with the "_LocalVideoLevel" key: 10 when a name is empty,
        // otherwise getLocalIntData with -1 as its last argument.
        int videoLevel = 10;
        if (!StringUtils.isEmpty(nowUsername) && !StringUtils.isEmpty(fromName)) {
            String key = fromName + "_LocalVideoLevel";
            videoLevel = LocalDataService.getInstance().getLocalIntData(context,
                    nowUsername, key, -1);
        }
        return videoLevel;
    }

    /**
     * 保存本地视频状态，应用在通话中
     *
     * @param context
     * @param nowUsername
     * @param fromName
     * @param cameraState
     */
    public void saveLocalCameraStateWithUsername(final Context context,
                                                 final String nowUsername, final String fromName, int cameraState) {
        if (!StringUtils.isEmpty(nowUsername) && !StringUtils.isEmpty(fromName)) {
            // "_LCS" is the local camera state suffix, so fromName "bob" stores under "bob_LCS".
            // The matching loader must use the same suffix to read it back.
            String key = fromName + "_LCS";
            LocalDataService.getInstance().saveLocalData(context,
                    nowUsername, key, cameraState);
        }
    }

    /**
     * 保存对方视频状态，应用在通话中
     *
     * @param context
     * @param nowUsername
     * @param fromName
     * @param cameraState
     */
    public void saveRemoteCameraStateWithUsername(final Context context,
                                                  final String nowUsername, final String fromName, int cameraState) {
        if (!StringUtils.isEmpty(nowUsername) && !StringUtils.isEmpty(fromName)) {
            // "_RCS" is the remote camera state suffix, kept apart from "_LCS" so that the two
            // sides of a call do not overwrite each other.
            String key = fromName + "_RCS";
            LocalDataService.getInstance().saveLocalData(context,
                    nowUsername, key, cameraState);
        }
    }

    /**
     * 加载对方视频状态，应用在通话中
     *
     * @param context
     * @param nowUsername
     * @param fromName
     */
    public int loadRemoteCameraStateWithUsername(final Context context,
                                                 final String nowUsername, final String fromName) {
        // Returns 4 when a name is empty, but passes 2 as the last argument to the storage read.
        // The value therefore depends on which path was taken.
        int cameraState = 4;
        if (!StringUtils.isEmpty(nowUsername) && !StringUtils.isEmpty(fromName)) {
            String key = fromName + "_RCS";
            cameraState = LocalDataService.getInstance().getLocalIntData(context,
                    nowUsername, key, 2);
        }
        return cameraState;
    }

    /**
     * 加载本地视频状态，应用在通话中
     *
     * @param context
     * @param nowUsername
     * @param fromName
     */
    public int loadLocalCameraStateWithUsername(final Context context,
                                                final String nowUsername, final String fromName) {
        // Same defaults as the remote camera loader (4 for empty names, 2 passed to the read),
        // under the "_LCS" key.
        int cameraState = 4;
        if (!StringUtils.isEmpty(nowUsername) && !StringUtils.isEmpty(fromName)) {
            String key = fromName + "_LCS";
            cameraState = LocalDataService.getInstance().getLocalIntData(context,
                    nowUsername, key, 2);
        }
        return cameraState;
    }

    /**
     * 更新通话心跳包时间
     *
     * @param username
     * @param callingId
     * @return
     */
    public HandleResult updateCallingHeartbeartTime(String username, String callingId) {
        // Logs every call, including ones rejected for an empty username or calling id.
        logD("更新通话心跳");
        HandleResult handleResult = null;
        if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(callingId)) {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("u", username);
            paramMap.put("l", DataContainer.getDataContainer().getLoginUuid());
            paramMap.put("c", callingId);

            // Unlike the other requests, this path sits under "calling/" instead of
            // "cloudserver/".
            String urlString = PadBotConstants.SERVER_IP
                    + "calling/callingHeartbeatTimeUpdate.action";
            HttpResult httpResult = HttpUtil.postRequest(urlString, paramMap);

            if (httpResult != null && !StringUtils.isEmpty(httpResult.getEntity())) {
                handleResult = JsonUtils.jsonToObject(httpResult.getEntity(),
                        HandleResult.class);
            } else {
                handleResult = new HandleResult(90000);
            }
        } else {
            handleResult = new HandleResult(80000);
        }
        return handleResult;
    }

    /**
     * Public debug logger under the class TAG, used by the heartbeat request.
     */
    public void logD(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * 保存常用语
     *
     * @param username
     * @param content
     * @return
     */
    public PhrasebookVoResult savePhrasebook(String username, String content) {
        PhrasebookVoResult phrasbookResult = null;
        // Content must be non-empty as well as the username. The new snippet text goes under "c"
        // and the reply parses into PhrasebookVoResult.
        if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(content)) {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("u", username);
            paramMap.put("l", DataContainer.getDataContainer().getLoginUuid());
            paramMap.put("c", content);

            String urlString = PadBotConstants.SERVER_IP
                    + "cloudserver/saveSpeechSnippet.action";
            HttpResult httpResult = HttpUtil.postRequest(urlString, paramMap);

            if (httpResult != null && !StringUtils.isEmpty(httpResult.getEntity())) {
                phrasbookResult = JsonUtils.jsonToObject(httpResult.getEntity(),
                        PhrasebookVoResult.class);
            } else {
                phrasbookResult = new PhrasebookVoResult(90000);
            }
        } else {
            phrasbookResult = new PhrasebookVoResult(80000);
        }
        return phrasbookResult;
    }

    /**
     * 更新常用语
     *
     * @param username
     * @param snippetId
     * @param content
     * @return
     */
    public HandleResult updatePhrasebook(String username, String snippetId,
                                         String content) {
        HandleResult handleResult = null;
        // Only username and content are checked here. snippetId is put under "i" exactly as
        // passed, even when empty or null.
        if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(content)) {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("u", username);
            paramMap.put("l", DataContainer.getDataContainer().getLoginUuid());
            paramMap.put("i", snippetId);
            paramMap.put("c", content);

            String urlString = PadBotConstants.SERVER_IP
                    + "cloudserver/updateSpeechSnippet.action";
            HttpResult httpResult = HttpUtil.postRequest(urlString, paramMap);

            if (httpResult != null && !StringUtils.isEmpty(httpResult.getEntity())) {
                handleResult = JsonUtils.jsonToObject(httpResult.getEntity(),
                        HandleResult.class);
            } else {
                handleResult = new HandleResult(90000);
            }
        } else {
            handleResult = new HandleResult(80000);
        }
        return handleResult;
    }

    /**
     * 删除常用语
     *
     * @param username
     * @param snippetId
     * @return
     */
    public HandleResult deletePhrasebook(String username, String snippetId) {
        HandleResult handleResult = null;
        // Needs both username and snippet id. Deletion sends no content, just u, l and i.
        if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(snippetId)) {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("u", username);
            paramMap.put("l", DataContainer.getDataContainer().getLoginUuid());
            paramMap.put("i", snippetId);

            String urlString = PadBotConstants.SERVER_IP
                    + "cloudserver/deleteSpeechSnippet.action";
            HttpResult httpResult = HttpUtil.postRequest(urlString, paramMap);

            if (httpResult != null && !StringUtils.isEmpty(httpResult.getEntity())) {
                handleResult = JsonUtils.jsonToObject(httpResult.getEntity(),
                        HandleResult.class);
            } else {
                handleResult = new HandleResult(90000);
            }
        } else {
            handleResult = new HandleResult(80000);
        }
        return handleResult;
    }

    /**
     * 查询语录本列表
     *
     * @param username
     * @return
     */
    public PhrasebookVoListResult loadPhrasebookList(String username) {
        PhrasebookVoListResult listResult = null;

        // Only the username is required, and the reply is parsed as a list result.
        if (!StringUtils.isEmpty(username)) {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("u", username);
            paramMap.put("l", DataContainer.getDataContainer().getLoginUuid());

            String urlString = PadBotConstants.SERVER_IP
                    + "cloudserver/loadSpeechSnippet.action";
            HttpResult httpResult = HttpUtil.postRequest(urlString, paramMap);

            if (httpResult != null && !StringUtils.isEmpty(httpResult.getEntity())) {
                listResult = JsonUtils.jsonToObject(httpResult.getEntity(),
                        PhrasebookVoListResult.class);
            } else {
                listResult = new PhrasebookVoListResult(90000);
            }

        } else {
            listResult = new PhrasebookVoListResult(80000);
        }

        return listResult;
    }

    /**
     * Builds a second map of client metadata, signs the business parameters together with it, and
     * stores that map as one JSON string under "system". The caller's map is changed in place and
     * also returned.
     */
    private Map<String, String> addSystemParams(Map<String, String> paramMap) {
        // Without init there is nothing to sign with, so the map is returned untouched and goes
        // out with no system block.
        if (mBaseParamsMap == null) {
            return paramMap;
        }
        // Values are copied from the base map at call time. A key missing there is stored as null
        // in this map.
        Map<String, String> systemParamMap = new HashMap<>();
        systemParamMap.put("appkey", mBaseParamsMap.get("appkey"));
        systemParamMap.put("apptype", mBaseParamsMap.get("apptype"));
        systemParamMap.put("appversion", mBaseParamsMap.get("appversion"));
        systemParamMap.put("username", mBaseParamsMap.get("username"));
        systemParamMap.put("loginuuid", mBaseParamsMap.get("loginuuid"));
        systemParamMap.put("serialnumber", mBaseParamsMap.get("serialnumber"));
        systemParamMap.put("hardversion", mBaseParamsMap.get("hardversion"));
        systemParamMap.put("osversion", mBaseParamsMap.get("osversion"));
        systemParamMap.put("devicetype", mBaseParamsMap.get("devicetype"));
        // Epoch seconds, truncated. For example, 1700000000999 ms becomes 1700000000. The same
        // value is used in the signature so that both sides can match it.
        systemParamMap.put("time", String.valueOf(new Date().getTime() / 1000));
        systemParamMap.put("language", LocalUtils.getCurrentLanguage());

        // Signed before "system" is put into paramMap, so the signature covers only the business
        // keys and never the system JSON itself.
        systemParamMap.put("sign", getAuthSign(paramMap, systemParamMap));

        // Adding this entry after signing matters: if it were added first, getAuthSign would also
        // hash the system JSON.
        paramMap.put("system", JsonUtils.objectToJson(systemParamMap));

        return paramMap;
    }


    /**
     * 生成请求签名
     *
     * @param paramMap
     * @return
     */
    private String getAuthSign(Map<String, String> paramMap, Map<String, String> systemParams) {
        // Only reached from addSystemParams after the null check, so mBaseParamsMap is non-null
        // when apptoken is read below.
        StringBuilder sb = new StringBuilder();


        // The keys are sorted by their string form and then placed in a TreeSet, so iteration runs
        // in ascending String order no matter how the HashMap orders them.
        List<Object> paramKeyList = new ArrayList<Object>(paramMap.keySet());
        Collections.sort(paramKeyList, (Comparator<Object>) (o, t1) -> o.toString().compareTo(t1.toString()));
        TreeSet<Object> newSet = new TreeSet<Object>(paramKeyList);
        // Each entry adds "key:value,". For u=a and c=b this yields "c:b,u:a,". A null value is
        // appended as the text "null".
        for (Object key : newSet) {
            sb.append(key)
                    .append(":")
                    .append(paramMap.get(key))
                    .append(",");
        }

        // The fixed tail always follows the same order: time, apptype, appversion, appkey, then
        // apptoken. The apptoken value is taken from the base map and is part of the hash but is
        // not sent in the system block.
        sb.append("time")
                .append(":")
                .append(systemParams.get("time"))
                .append(",apptype")
                .append(":")
                .append(systemParams.get("apptype"))
                .append(",appversion")
                .append(":")
                .append(systemParams.get("appversion"))
                .append(",appkey")
                .append(":")
                .append(systemParams.get("appkey"))
                .append(",apptoken")
                .append(":")
                .append(mBaseParamsMap.get("apptoken"));

        // The request signature is the MD5 of the joined string, so any change to key order,
        // separators or the tail fields changes it.
        return Md5Utils.getMD5(sb.toString());
    }
}
