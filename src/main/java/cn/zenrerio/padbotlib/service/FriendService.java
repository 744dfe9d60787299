/*
 * Stores each user's friend list locally as JSON and wraps the server endpoints for friend
 * requests, friend removal, control and location grants, QR-code adding and single-call
 * permission. The local methods work as a read-modify-write cycle: addFriendToLocal and
 * deleteFriendFromLocal read the list with getFriendListByUsernameFromLocal, change it, and write
 * the whole list back with saveFriendListToLocal under a per-user key. Each server method that
 * checks its inputs returns a result with code 80000 on an empty argument, before any network
 * call. Otherwise it posts a parameter map that includes the login UUID from DataContainer under
 * "l", parses a non-empty response body into the result type, and falls back to code 90000 when
 * there is no response or the body is empty.
 */
package cn.zenrerio.padbotlib.service;

import android.content.Context;
import android.util.Log;

import cn.zenrerio.padbotlib.constant.PadBotConstants;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.HandleResult;
import cn.zenrerio.padbotlib.domain.HandleWithExtraResult;
import cn.zenrerio.padbotlib.domain.HttpResult;
import cn.zenrerio.padbotlib.domain.UserVo;
import cn.zenrerio.padbotlib.domain.UserVoListResult;
import cn.zenrerio.padbotlib.util.HttpUtil;
import cn.zenrerio.padbotlib.util.JsonUtils;
import cn.zenrerio.padbotlib.util.StringUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 好友操作对应的业务操作类
 *
 */
public class FriendService {

    /**
     * Eagerly built singleton; the class has only static fields, so one shared instance carries no
     * per-call state.
     */
    private static FriendService instance = new FriendService();

    /**
     * 用于在本地本来存储好友列表
     */
    private static final String FRIEND_LIST_KEY = "friendList";

    /**
     * Returns the single shared instance; the constructor is private, so this is the only way to
     * obtain the service.
     */
    public static FriendService getInstance() {
        return instance;
    }

    /**
     * Private so that the static instance above is the only one.
     */
    private FriendService() {
        super();
    }

    /**
     * 将好友列表保存到本地
     *
     * @param context     上下文环境
     * @param username    指定用户登录名
     * @param friendArray 好友列表
     */
    public void saveFriendListToLocal(Context context, String username,
                                      List<UserVo> friendArray) {
        // With an empty username nothing is written and no error is raised. LocalDataService
        // builds the stored key as the uppercased username plus "_" plus the key, so "alice" is
        // stored under "ALICE_friendList".
        if (StringUtils.isNotEmpty(username)) {
            // The whole list is serialized and replaces any earlier value, so callers must pass
            // the complete list, not just the changes.
            String friendJson = JsonUtils.objectToJson(friendArray);
            LocalDataService.getInstance().saveLocalData(context, username, FRIEND_LIST_KEY, friendJson);
        }
    }

    /**
     * 从本地获取指定用户所有好友的列表
     *
     * @param context  上下文环境
     * @param username 指定登录用户
     * @return 指定登录用户的所有好友
     */
    public List<UserVo> getFriendListByUsernameFromLocal(Context context,
                                                         String username) {
        // Starting from an empty list means an empty username or a missing stored value yields an
        // empty list rather than null.
        List<UserVo> friendList = new ArrayList<UserVo>();
        if (StringUtils.isNotEmpty(username)) {
            // LocalDataService reads with an empty-string default, so a user with no stored list
            // gets "" and the next check skips parsing.
            String friendListJson = LocalDataService.getInstance().getLocalStringData(context, username, FRIEND_LIST_KEY);
            if (StringUtils.isNotEmpty(friendListJson)) {
                // The anonymous TypeToken subclass keeps the generic element type List<UserVo> at
                // runtime, which Gson needs to build UserVo elements rather than generic maps.
                friendList = JsonUtils.jsonToArray(friendListJson,
                        new TypeToken<List<UserVo>>() {
                        });
            }
        }
        return friendList;
    }

    /**
     * 从本地添加好友
     *
     * @param context  上下文环境
     * @param username 指定登录用户
     * @param friend   指定好友
     * @return 指定登录用户的所有好友的列表
     */
    public List<UserVo> addFriendToLocal(Context context, String username,
                                         UserVo friend) {
        // Returns null when the username is empty or the friend is null, so callers must handle a
        // null list here.
        if (StringUtils.isNotEmpty(username) && friend != null) {
            List<UserVo> friendArray = getFriendListByUsernameFromLocal(
                    context, username);
            // Guards against the JSON parser returning null, so the add below always has a list to
            // work on.
            if (friendArray == null) {
                friendArray = new ArrayList<UserVo>();
            }
            boolean isHasSame = false;
            // 先判断要加入的手机号是否在已有列表里存在
            for (UserVo userVo : friendArray) {
                // Friends are treated as the same when their usernames are equal; the rest of the
                // UserVo is not compared.
                if (userVo.getUsername().equals(friend.getUsername())) {
                    isHasSame = true;
                    break;
                }
            }
            // A duplicate is neither added nor saved; in both cases the current list is returned.
            if (!isHasSame) {
                friendArray.add(friend);
                saveFriendListToLocal(context, username, friendArray);
            }
            // The returned list is the one just saved, so the caller can display it without
            // reading it back.
            return friendArray;
        }
        return null;
    }

    /**
     * 从本地删除好友的方法
     *
     * @param context          上下文环境
     * @param username         指定登录用户
     * @param friendActualName 指定好友
     * @return 指定登录用户的所有好友列表
     */
    public List<UserVo> deleteFriendFromLocal(Context context,
                                              String username, String friendActualName) {
        // Default result is the in-memory list held by DataContainer; it is returned unchanged
        // when username or friendActualName is empty.
        List<UserVo> friendList = DataContainer.getDataContainer()
                .getFriendList();
        if (StringUtils.isNotEmpty(username)
                && StringUtils.isNotEmpty(friendActualName)) {
            // From here the locally stored list is used instead; the DataContainer list is not
            // updated by this method.
            friendList = getFriendListByUsernameFromLocal(context, username);
            if (friendList != null) {
                boolean isHasSame = false;
                // 从头开始循环
                int searchIndex = 0;
                // 先判断要删除的好友是否在已有列表里存在
                for (UserVo userVo : friendList) {
                    // searchIndex counts the entries checked before a match, so at the break it is
                    // the matching position: for usernames [a, b, c] and friendActualName "b" it
                    // stops at 1.
                    if (friendActualName.equals(userVo.getUsername())) {
                        isHasSame = true;
                        break;
                    }
                    // Incremented only on a non-match, which keeps searchIndex equal to the index
                    // of the matched entry when the loop breaks.
                    searchIndex++;
                }
                // Only the first entry with that username is removed; without a match the list is
                // left as it is.
                if (isHasSame == true) {
                    // remove(int) deletes by position, which is why the index was tracked instead
                    // of removing the UserVo object.
                    friendList.remove(searchIndex);
                }
                // The list is written back even when nothing was removed, which rewrites the same
                // content.
                saveFriendListToLocal(context, username, friendList);
                return friendList;
            }
        }
        // Reached only when the arguments are empty or the stored list is null; then the
        // DataContainer list from above is returned.
        return friendList;
    }

    /**
     * 将好友列表按照在线状态排序
     *
     * @param friendArray 好友列表
     * @return 将好友列表按照在线状态排序的结果
     */
    public List<UserVo> sortFriendArrayByOnlineState(List<UserVo> friendArray) {
        // Sorts in place using UserVo's own compareTo ordering, so the list passed in is changed
        // and the same object is returned; a null list throws.
        Collections.sort(friendArray);
        return friendArray;
    }

    /**
     * 从服务器端根据登录用户名返回指定用户的所有的好友列表
     *
     * @param username 为指定登录用户
     * @return 服务端返回的好友列表结果
     */
    public UserVoListResult getAllFriendFromServer(String username) {
        UserVoListResult result;
        // An empty username returns code 80000 without contacting the server.
        if (StringUtils.isEmpty(username)) {
            result = new UserVoListResult(80000);
            return result;
        }
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("userName", username);
        // The login UUID is read from DataContainer on each call, so it reflects the current login
        // at the time of the request.
        parameters.put("l", DataContainer.getDataContainer().getLoginUuid());
        // Unlike the other server methods here, this one uses HttpUtil.sendPostRequest rather than
        // postRequest.
        HttpResult httpResult = HttpUtil
                .sendPostRequest(
                        PadBotConstants.SERVER_IP
                                + "cloudserver/findAllFriendList.action",
                        parameters);
        // A null result and an empty body are both reported as code 90000, so callers cannot tell
        // them apart.
        if (httpResult != null && (!StringUtils.isEmpty(httpResult.getEntity()))) {
            String jsonData = httpResult.getEntity();
            result = (UserVoListResult) JsonUtils.jsonToObject(
                    jsonData, UserVoListResult.class);
        } else {
            result = new UserVoListResult(90000);
        }
        return result;
    }

    /**
     * 向用户指定的好友发送好友请求，或者直接添加好友的方法
     *
     * @param friendUserName 要进行添加好友的用户名
     * @param currentUserName 指定登录用户
     * @return 服务端返回执行添加好友结果
     */
    public HandleResult sendFriendRequestToServer(String friendUserName,
                                                  String currentUserName) {
        HandleResult handleResult;
        if (StringUtils.isEmpty(friendUserName)
                || StringUtils.isEmpty(currentUserName)) {
            // Both names are required; if either is empty the result is code 80000 and nothing is
            // sent.
            handleResult = new HandleResult(80000);
            return handleResult;
        }
        Map<String, String> parameters = new HashMap<String, String>();
        // The friend being requested goes under "userName" and the requesting current user under
        // "stranger", the reverse of the parameter order of this method.
        parameters.put("userName", friendUserName);
        parameters.put("stranger", currentUserName);
        parameters.put("l", DataContainer.getDataContainer().getLoginUuid());
        HttpResult result = HttpUtil.postRequest(PadBotConstants.SERVER_IP
                + "cloudserver/sendFriendRequest.action", parameters);
        // Whatever the server returns is parsed into a HandleResult; an absent or empty body
        // becomes code 90000.
        if (result != null && (!StringUtils.isEmpty(result.getEntity()))) {
            String resultJson = result.getEntity();
            handleResult = (HandleResult) JsonUtils.jsonToObject(
                    resultJson, HandleResult.class);
        } else {
            handleResult = new HandleResult(90000);
        }
        return handleResult;
    }

    /**
     * 同意好友请求的接口
     *
     * @param strangerUsername 指定要加入好友的用户名
     * @param userUsername 指定接收这个同意请求的用户
     * @param mobiles 同意说的话
     * @return 服务端返回是否添加成功的结果
     */
    public HandleWithExtraResult agreeFriendRequestToServer(
            String strangerUsername, String userUsername, String mobiles) {
        HandleWithExtraResult result;
        if (StringUtils.isEmpty(strangerUsername)
                || StringUtils.isEmpty(userUsername)) {
            result = new HandleWithExtraResult(80000);
            return result;
        }
        Map<String, String> parameters = new HashMap<String, String>();
        // "u" carries the user who sent the request and "t" the user accepting it;
        // refuseFriendRequestToServer uses the same keys.
        parameters.put("u", strangerUsername);
        parameters.put("t", userUsername);
        // The message is not checked, so it may be null or empty while the two usernames must be
        // present.
        parameters.put("m", mobiles);
        parameters.put("l", DataContainer.getDataContainer().getLoginUuid());
        HttpResult httpResult = HttpUtil.postRequest(PadBotConstants.SERVER_IP
                + "cloudserver/agreeAddFriend.action", parameters);
        if (httpResult != null && (!StringUtils.isEmpty(httpResult.getEntity()))) {
            String resultJson = httpResult.getEntity();
            result = (HandleWithExtraResult) JsonUtils
                    .jsonToObject(
                            resultJson,
                            HandleWithExtraResult.class);
        } else {
            result = new HandleWithExtraResult(90000);
        }
        return result;
    }

    /**
     * 拒绝好友请求的接口
     *
     * @param strangerUsername 指定要加入好友的用户名
     * @param userUsername 指定接收这个拒绝请求的用户
     * @param mobiles 拒绝说的话
     * @return 服务端返回是否拒绝成功的结果
     */
    public HandleWithExtraResult refuseFriendRequestToServer(
            String strangerUsername, String userUsername, String mobiles) {
        // Mirrors agreeFriendRequestToServer step by step; only the endpoint differs.
        HandleWithExtraResult result;
        if (StringUtils.isEmpty(strangerUsername)
                || StringUtils.isEmpty(userUsername)) {
            result = new HandleWithExtraResult(80000);
            return result;
        }
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("u", strangerUsername);
        parameters.put("t", userUsername);
        // As in the agree call, the message is passed through without checking.
        parameters.put("m", mobiles);
        parameters.put("l", DataContainer.getDataContainer().getLoginUuid());
        HttpResult httpResult = HttpUtil.postRequest(PadBotConstants.SERVER_IP
                + "cloudserver/refuseAddFriend.action", parameters);
        if (httpResult != null && (!StringUtils.isEmpty(httpResult.getEntity()))) {
            String resultJson = httpResult.getEntity();
            result = (HandleWithExtraResult) JsonUtils
                    .jsonToObject(
                            resultJson,
                            HandleWithExtraResult.class);
        } else {
            result = new HandleWithExtraResult(90000);
        }
        return result;
    }

    /**
     * 从服务器端删除指定好友
     *
     * @param username 当前登录用户名
     * @param friendUsername 指定要删除好友的用户名
     * @return 服务端返回删除好友结果
     */
    public HandleResult deleteFriendFromServer(String username,
                                               String friendUsername) {
        // Only the server relation is removed; the locally stored list is changed separately by
        // deleteFriendFromLocal.
        HandleResult result;
        if (StringUtils.isEmpty(username)
                || StringUtils.isEmpty(friendUsername)) {
            result = new HandleResult(80000);
            return result;
        }
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("userName", username);
        // The current user goes under "userName" and the friend under "friendUserName"; the
        // control grant methods below use the same keys.
        parameters.put("friendUserName", friendUsername);
        parameters.put("l", DataContainer.getDataContainer().getLoginUuid());
        HttpResult httpResult = HttpUtil.postRequest(PadBotConstants.SERVER_IP
                + "cloudserver/deleteFriendRelation.action", parameters);
        if (httpResult != null && (!StringUtils.isEmpty(httpResult.getEntity()))) {
            String resultJson = httpResult.getEntity();
            result = (HandleResult) JsonUtils.jsonToObject(resultJson,
                    HandleResult.class);
        } else {
            result = new HandleResult(90000);
        }
        return result;
    }

    /**
     * 授权指定好友同聊通话权限
     *
     * @param username       要进行控制的用户
     * @param friendUsername 指定好友登录名
     * @return 服务端返回授权结果
     */
    public HandleResult authFriendControlToServer(String username,
                                                  String friendUsername) {
        // Same request shape as deleteFriendFromServer; only the endpoint differs.
        HandleResult result;
        if (StringUtils.isEmpty(username)
                || StringUtils.isEmpty(friendUsername)) {
            result = new HandleResult(80000);
            return result;
        }
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("userName", username);
        parameters.put("friendUserName", friendUsername);
        parameters.put("l", DataContainer.getDataContainer().getLoginUuid());
        HttpResult httpResult = HttpUtil.postRequest(PadBotConstants.SERVER_IP
                + "cloudserver/authFriendControl.action", parameters);
        if (httpResult != null && (!StringUtils.isEmpty(httpResult.getEntity()))) {
            String resultJson = httpResult.getEntity();
            result = (HandleResult) JsonUtils.jsonToObject(resultJson,
                    HandleResult.class);
        } else {
            result = new HandleResult(90000);
        }
        return result;
    }

    /**
     * 取消授权指定好友的同聊通话权限
     *
     * @param username       要进行控制的用户
     * @param friendUsername 指定好友登录名
     * @return 服务端返回授权结果
     */
    public HandleResult cancelAuthFriendControlToServer(String username,
                                                  String friendUsername) {
        // Reverses authFriendControlToServer with the same parameters and result handling.
        HandleResult result;
        if (StringUtils.isEmpty(username)
                || StringUtils.isEmpty(friendUsername)) {
            result = new HandleResult(80000);
            return result;
        }
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("userName", username);
        parameters.put("friendUserName", friendUsername);
        parameters.put("l", DataContainer.getDataContainer().getLoginUuid());
        HttpResult httpResult = HttpUtil.postRequest(PadBotConstants.SERVER_IP
                + "cloudserver/cancelAuthFriendControl.action", parameters);
        if (httpResult != null && (!StringUtils.isEmpty(httpResult.getEntity()))) {
            String resultJson = httpResult.getEntity();
            result = (HandleResult) JsonUtils.jsonToObject(resultJson,
                    HandleResult.class);
        } else {
            result = new HandleResult(90000);
        }
        return result;
    }

    /**
     * 授权指定好友查看位置
     *
     * @param username 要进行控制的用户
     * @param friendUsername 指定好友登录名
     * @return 服务端返回授权结果
     */
    public HandleResult shareLocationToServer(String username,
                                              String friendUsername) {
        // Location sharing uses the short keys "u" for the current user and "f" for the friend
        // instead of userName and friendUserName.
        HandleResult result;
        if (StringUtils.isEmpty(username)
                || StringUtils.isEmpty(friendUsername)) {
            result = new HandleResult(80000);
            return result;
        }
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("u", username);
        parameters.put("f", friendUsername);
        parameters.put("l", DataContainer.getDataContainer().getLoginUuid());
        HttpResult httpResult = HttpUtil.postRequest(PadBotConstants.SERVER_IP
                + "cloudserver/shareLocation.action", parameters);
        if (httpResult != null && (!StringUtils.isEmpty(httpResult.getEntity()))) {
            String resultJson = httpResult.getEntity();
            result = (HandleResult) JsonUtils.jsonToObject(resultJson,
                    HandleResult.class);
        } else {
            result = new HandleResult(90000);
        }
        return result;
    }


    /**
     * 取消授权指定好友查看位置
     *
     * @param username 要进行控制的用户
     * @param friendUsername 指定好友登录名
     * @return 服务端返回授权结果
     */
    public HandleResult cancelShareLocationToServer(String username,
                                              String friendUsername) {
        // Reverses shareLocationToServer with the same keys and result handling.
        HandleResult result;
        if (StringUtils.isEmpty(username)
                || StringUtils.isEmpty(friendUsername)) {
            result = new HandleResult(80000);
            return result;
        }
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("u", username);
        parameters.put("f", friendUsername);
        parameters.put("l", DataContainer.getDataContainer().getLoginUuid());
        HttpResult httpResult = HttpUtil.postRequest(PadBotConstants.SERVER_IP
                + "cloudserver/cancelShareLocation.action", parameters);
        if (httpResult != null && (!StringUtils.isEmpty(httpResult.getEntity()))) {
            String resultJson = httpResult.getEntity();
            result = (HandleResult) JsonUtils.jsonToObject(resultJson,
                    HandleResult.class);
        } else {
            result = new HandleResult(90000);
        }
        return result;
    }

    /**
     * 通过Qrcode添加好友接口
     *
     * @param personName 要进行添加的用户名
     * @param friendName 指定好友的编号值
     * @return 服务端返回授权结果
     */
    public HandleResult addFriendByQrcodeToServer(String personName,
                                                  String friendName) {
        HandleResult result;
        if (StringUtils.isEmpty(personName)
                || StringUtils.isEmpty(friendName)) {
            result = new HandleResult(80000);
            return result;
        }
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("u", personName);
        // The friend's value is sent under "q" next to the current user under "u".
        parameters.put("q", friendName);
        parameters.put("l",DataContainer.getDataContainer().getLoginUuid());
        String url = PadBotConstants.SERVER_IP + "cloudserver/addFriendByQrcode.action";
        HttpResult hResult = null;
        // This HttpUtil call can throw; any exception is only printed, hResult stays null, and the
        // method then returns code 90000.
        try {
            hResult = HttpUtil.sendPostRequestSyncAndWithNewHttpClient(url,
                    parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (hResult != null && (!StringUtils.isEmpty(hResult.getEntity()))) {
            String resultJson = hResult.getEntity();
            result = (HandleResult) JsonUtils.jsonToObject(resultJson,
                    HandleResult.class);
        } else {
            result = new HandleResult(90000);
        }
        return result;
    }

    /**
     * 保存允许某个好友单聊的信息
     *
     * @param currentUsername 当前用户名
     * @param friendUsername  好友用户名
     * @param singleRelation  进行单聊时服务器端进行授权
     * @return 服务端返回保存结果
     */
    public HandleResult saveSingleCallingWithUserName(String currentUsername,
                                                      String friendUsername, boolean singleRelation) {
        // 进行向服务器端发送进行保存的操作
        String uuid = DataContainer.getDataContainer().getLoginUuid();
        // This method has no empty-argument check, so empty or null usernames are sent to the
        // server as they are.
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("u", currentUsername);
        parameters.put("l", uuid);
        parameters.put("f", friendUsername);
        // 授权状态以 1/0 传给服务器端
        parameters.put("io", String.valueOf(singleRelation ? 1 : 0));
        // The log line leaves out the login UUID and prints only the usernames and the 1/0 flag.
        Log.d("RobotService", "saveSingleCallingWithUserName parameters == u=" + currentUsername
                + ", f=" + friendUsername + ", io=" + parameters.get("io"));
        HttpResult httpResult = HttpUtil.postRequest(PadBotConstants.SERVER_IP
                + "cloudserver/saveAuthSingleCalling.action", parameters);
        // A non-empty body is parsed and returned at once; every other outcome falls through to
        // code 90000.
        if (httpResult != null && (!StringUtils.isEmpty(httpResult.getEntity()))) {
            String jsonData = httpResult.getEntity();
            HandleResult result = (HandleResult) JsonUtils.jsonToObject(jsonData, HandleResult.class);
            Log.d("RobotService", "saveSingleCallingWithUserName result == " + httpResult.getEntity());
            return result;
        }
        return new HandleResult(90000);
    }
}
