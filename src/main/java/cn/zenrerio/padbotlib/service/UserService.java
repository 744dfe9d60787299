/*
 * Singleton client-side account service for an Android app: it sends login, registration,
 * validation, profile-update, QR-code, version-check and RTM-token requests to endpoints under
 * PadBotConstants.SERVER_IP, and it stores per-device settings through LocalDataService. Most
 * network methods first check required arguments and return an early result code such as 80000,
 * 10001 or 40000. Otherwise they build a map of short parameter keys, post it, and then either
 * return a result built with 90000 when the response or its body is null or empty, or parse the
 * JSON body into the result type. The last-login record is kept as JSON with its password
 * Base64-encoded on save and decoded on read. The base parameter map given to init is shared state
 * used only when fetchRtmToken signs its request.
 */
package cn.zenrerio.padbotlib.service;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import cn.zenrerio.padbotlib.constant.PadBotConstants;
import cn.zenrerio.padbotlib.domain.AreaVo;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.HandleResult;
import cn.zenrerio.padbotlib.domain.HttpResult;
import cn.zenrerio.padbotlib.domain.LastLoginInfo;
import cn.zenrerio.padbotlib.domain.LoginResult;
import cn.zenrerio.padbotlib.domain.PublicRobotDuringResult;
import cn.zenrerio.padbotlib.domain.QrcodeResult;
import cn.zenrerio.padbotlib.domain.RtmTokenResult;
import cn.zenrerio.padbotlib.domain.SyncVoResult;
import cn.zenrerio.padbotlib.domain.UserVoResult;
import cn.zenrerio.padbotlib.domain.VersionUpdateResult;
import cn.zenrerio.padbotlib.util.DateUtils;
import cn.zenrerio.padbotlib.util.HttpUtil;
import cn.zenrerio.padbotlib.util.JsonUtils;
import cn.zenrerio.padbotlib.util.LocalUtils;
import cn.zenrerio.padbotlib.util.LogUtil;
import cn.zenrerio.padbotlib.util.Md5Utils;
import cn.zenrerio.padbotlib.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * 用户服务
 */
public class UserService {

	private final static String TAG = "UserService";
	//本地数据的key
	private static final String LAST_LOGIN_USER_INFO_KEY = "LAST_LOGIN_USER";
	/**
	 * This area key is also copied into the stored last-login JSON by saveLoginArea, but
	 * getLoginArea and loadUserArea read only this standalone key.
	 */
	private static final String LAST_SERVER_AREA_KEY = "LAST_SERVER_AREA";
	private static final String LAST_CHECK_UPDATE_TIME_KEY = "LAST_CHECK_UPDATE_TIME";
	/**
	 * The saved push client id is the fallback for the "gc" parameter in every login, logout and
	 * sync call that is passed an empty id.
	 */
	private static final String GETUI_CELIENT_ID_KEY = "GETUI_CLIENT_ID";
	//主页FragmentTag
	private static final String LAST_FRAGMENT_TAG_KEY = "LAST_FRAGMENT_TAG";
	/**
	 * The keys below are saved together with the current username from DataContainer instead of as
	 * plain device-wide keys.
	 */
	private static final String FRIEND_SHOW_MODEL = "FRIEND_SHOW_MODEL";
	private static final String CHECK_SINGLE_CALLING = "CHECK_SINGLE_CALLING";

	/**
	 * Null until init is called; read by appendBaseParams, addSystemParams and getAuthSign, and
	 * its "apptoken" entry goes only into the signature, never into the request.
	 */
	private Map<String, String> mBaseParamsMap;

	/**
	 * Created eagerly when the class loads; the private constructor leaves getInstance as the only
	 * way to reach it.
	 */
	private static UserService instance = new UserService();

	private UserService() {
	}

	public static UserService getInstance() {
		return instance;
	}

	/**
	 * Keeps the caller's map itself rather than a copy, so later appendBaseParams calls write into
	 * that same map; if this is never called, fetchRtmToken sends its request without a "system"
	 * entry.
	 */
	public void init(Map<String, String> baseParamsMap) {
		this.mBaseParamsMap = baseParamsMap;
	}

	/**
	 * Does nothing before init; an existing key is overwritten, e.g. replacing "loginuuid" after a
	 * new login changes what the next fetchRtmToken signs.
	 */
	public void appendBaseParams(String key, String value) {
		if (mBaseParamsMap != null) {
			mBaseParamsMap.put(key, value);
		}
	}

	public void saveGeTuiClientId(Context context, String clientId) {
		// An empty id is ignored, so a previously saved id is kept instead of being cleared.
		if (StringUtils.isNotEmpty(clientId)) {
			LocalDataService.getInstance().saveLocalData(context,
					GETUI_CELIENT_ID_KEY, clientId);
		}
	}

	public String getGeTuiClientId(Context context) {
		return LocalDataService.getInstance().getLocalStringData(context,
				GETUI_CELIENT_ID_KEY);
	}

	// 保存最后一次登录的用户信息，密码以Base64形式保存
	public void saveLastLoginInfo(Context context, LastLoginInfo user) {
		Log.i(TAG , "-------saveLastLoginInfo--------");
		if (user != null) {
			// The password on the caller's object is replaced by its encoded form, e.g. "abc"
			// becomes "YWJj\n", so the caller sees the encoded value after this call.
			String password = stringToBase64(user.getPassword());
			user.setPassword(password);
			String json = JsonUtils.objectToJson(user);
			LocalDataService.getInstance().saveLocalData(context,
					LAST_LOGIN_USER_INFO_KEY, json);
		}
	}

	// 保存当前用户的好友展示模式
	public void saveFriendShowModel(Context context, String model){
		if(model!=null){
			LocalDataService.getInstance().saveLocalData(context, DataContainer.getDataContainer().getCurrentUsername(),FRIEND_SHOW_MODEL, model);
		}
	}

	public String getFriendShowModel(Context context){
		if (null != context) {
			return LocalDataService.getInstance().getLocalStringData(context, DataContainer.getDataContainer().getCurrentUsername(),FRIEND_SHOW_MODEL);
		}
		return "";
	}

	public LastLoginInfo getLastLoginInfo(Context context) {
		Log.i(TAG, "-------getLastLoginInfo--------");
		String json = LocalDataService.getInstance().getLocalStringData(
				context, LAST_LOGIN_USER_INFO_KEY);
		// A missing or empty stored record yields null, which saveLastLoginState,
		// getLastLoginState and saveLoginArea treat as "nothing to update".
		if (StringUtils.isNotEmpty(json)) {

			LastLoginInfo user = JsonUtils
					.jsonToObject(json, LastLoginInfo.class);
			// Reverses the encoding done in saveLastLoginInfo, so the returned object carries the
			// plain password.
			String passwrod = base64ToString(user.getPassword());
			user.setPassword(passwrod);
			return user;
		}
		return null;
	}

	/**
	 * 保存用户上一次登录的状态
	 */
	public void saveLastLoginState(Context context, String loginState) {
		if (StringUtils.isNotEmpty(loginState)) {
			// Read then save is a round trip: getLastLoginInfo decodes the password and
			// saveLastLoginInfo encodes it again, so the stored password stays encoded exactly
			// once.
			LastLoginInfo lastLoginUser = getLastLoginInfo(context);
			if (lastLoginUser != null) {
				lastLoginUser.setLoginState(loginState);
				saveLastLoginInfo(context, lastLoginUser);
			}
		}
	}

	public String getLastLoginState(Context context) {
		LastLoginInfo lastLoginUser = getLastLoginInfo(context);
		if (lastLoginUser != null) {
			return lastLoginUser.getLoginState();
		}
		return null;
	}

	/**
	 * 保存最近一次登录服务器的地区
	 */
	public void saveLoginArea(Context context, String area) {
		if (StringUtils.isNotEmpty(area)) {
			// The standalone area key is written even when no last-login record exists; only the
			// copy inside the record depends on one.
			LocalDataService.getInstance().saveLocalData(context,
					LAST_SERVER_AREA_KEY, area);
			LastLoginInfo lastLoginUser = getLastLoginInfo(context);
			if (lastLoginUser != null) {
				lastLoginUser.setArea(area);
				saveLastLoginInfo(context, lastLoginUser);
			}
		}
	}

	public String getLoginArea(Context context) {
		return LocalDataService.getInstance().getLocalStringData(context,
				LAST_SERVER_AREA_KEY);
	}

	public void saveLastCheckUpdateTime(Context context) {
		// The string written here must parse back through DateUtils.convert(String) in
		// isNeedUpdate, so both conversions have to use the same format.
		String dateTime = DateUtils.convert(new Date());
		LocalDataService.getInstance().saveLocalData(context,
				LAST_CHECK_UPDATE_TIME_KEY, dateTime);
	}

	/**
	 * 判断是否需要升级，逻辑：如果没有检测过或者如果两次检测的间隔时间超过12小时，即需要检测，其他不需要检测
	 * 
	 * @return boolean true:需要检测，false:不需要检测
	 */
	public boolean isNeedUpdate(Context context) {
		String lastCheckUpdateTime = LocalDataService.getInstance()
				.getLocalStringData(context, LAST_CHECK_UPDATE_TIME_KEY);

		if (StringUtils.isNotEmpty(lastCheckUpdateTime)) {
			Date lastCheckUpdateDate = DateUtils.convert(lastCheckUpdateTime);
			Date now = new Date();
			// 如果当前时间与上次升级检测的时间间隔达到12小时
			if ((now.getTime() - lastCheckUpdateDate.getTime()) >= (1000 * 60 * 60 * 12)) {
				return true;
			} else {
				return false;
			}
		} else {
			// No check has ever been recorded, so a check is always needed.
			return true;
		}
	}

	/**
	 * Delegates to login with platform and uid null, so the request carries null "tp" and "pu"
	 * values.
	 */
	public LoginResult localLogin1(Context context, String username,
			String password, String jpushRegId, String appType,
			String appVersion, String geTuiClientId) {
		return login(context, username, password, null, null, jpushRegId,
				appType, appVersion, geTuiClientId);
	}

	public LoginResult thirdPartyPlatformLogin1(Context context,
			String platform, String uid, String jpushRegId, String appType,
			String appVersion, String geTuiClientId) {
		// Username and password are null here; stringToBase64 passes null through unchanged, so
		// "u" and "p" go out as null.
		return login(context, null, null, platform, uid, jpushRegId, appType,
				appVersion, geTuiClientId);
	}

	public LoginResult thirdPartyPlatformLogin(Context context,
			String rawAccount, String platform, String uid, String username,
			String iconUrl, String appType, String appVersion,
			String geTuiClientId) {
		// The keys differ from login: here the uid goes under "po", the username under "pu" and
		// the icon URL under "pk", and no password or push registration id is sent.
		Map<String, String> params = new HashMap<>();
		String deviceType = Build.MODEL;
		params.put("d", deviceType);
		params.put("ra", rawAccount);
		params.put("a", appType);
		params.put("v", appVersion);
		params.put("l", LocalUtils.getCurrentLanguage());
		params.put("tp", platform);
		params.put("po", uid);
		params.put("pu", username);
		params.put("pk", iconUrl);
		params.put("gc",
				StringUtils.isEmpty(geTuiClientId) ? getGeTuiClientId(context)
						: geTuiClientId);

		String url = PadBotConstants.SERVER_IP
				+ "cloudserver/loginByThirdPartyPlatform.action";
		HttpResult httpResult = HttpUtil.postRequest(url, params);
		Log.i(TAG, "-------login----- " + params + "url" + url);
		LoginResult loginResult = null;
		// A null response or empty body yields code 90000; otherwise the result is whatever
		// JsonUtils parses from the body.
		if (httpResult == null || StringUtils.isEmpty(httpResult.getEntity())) {
			loginResult = new LoginResult(90000);
		} else {
			loginResult = JsonUtils.jsonToObject(httpResult.getEntity(),
					LoginResult.class);
		}
		return loginResult;
	}

	/**
	 * 本地登录或者第三方平台登录
	 */
	public LoginResult login(Context context, String rawAccount,
			String password, String platform, String uid, String jpushRegId,
			String appType, String appVersion, String geTuiClientId) {
		Log.i(TAG, "-------login--------");
		Map<String, String> params = new HashMap<>();
		// Both values are Base64-encoded with Base64.DEFAULT; a null or empty input is sent
		// unchanged.
		String pwdBase64 = stringToBase64(password);
		String jpushRegIdBase64 = stringToBase64(jpushRegId);

		LoginResult loginResult = null;
		params.put("u", rawAccount);
		params.put("p", pwdBase64);
		String deviceType = Build.MODEL;
		params.put("d", deviceType);
		params.put("t", jpushRegIdBase64);
		params.put("a", appType);
		params.put("v", appVersion);
		params.put("tp", platform);
		params.put("pu", uid);
		// In this endpoint "l" is the language, whereas loginValidate uses "l" for the login UUID
		// and "g" for the language, so keys must be matched per endpoint.
		params.put("l", LocalUtils.getCurrentLanguage());
		params.put("gc",
				StringUtils.isEmpty(geTuiClientId) ? getGeTuiClientId(context)
						: geTuiClientId);
		HttpResult httpResult = HttpUtil.postRequest(
				PadBotConstants.SERVER_IP + "cloudserver/login.action", params);
		if (httpResult == null || StringUtils.isEmpty(httpResult.getEntity())) {
			loginResult = new LoginResult(90000);
		} else {
			loginResult = JsonUtils.jsonToObject(httpResult.getEntity(),
					LoginResult.class);
		}
		return loginResult;
	}

	public LoginResult loginValidate(Context context, String username,
			String loginUuid, String password, String appType,
			String appVersion, String jpushRegId, String geTuiClientId) {
		Log.i(TAG, "-------loginValidate--------");
		Map<String, String> params = new HashMap<>();
		// Only the username is checked before the request; an empty one returns 10001 without any
		// network call.
		if (StringUtils.isEmpty(username)) {
			return new LoginResult(10001);
		}
		String pwdBase64 = stringToBase64(password);
		String jpushRegIdBase64 = stringToBase64(jpushRegId);
		params.put("u", username);
		params.put("l", loginUuid);
		params.put("p", pwdBase64);
		String deviceType = Build.MODEL;
		params.put("d", deviceType);
		params.put("t", jpushRegIdBase64);
		params.put("a", appType);
		params.put("v", appVersion);
		// Language is sent as "g" because "l" already holds the login UUID here.
		params.put("g", LocalUtils.getCurrentLanguage());
		params.put("gc",
				StringUtils.isEmpty(geTuiClientId) ? getGeTuiClientId(context)
						: geTuiClientId);

		HttpResult httpResult = HttpUtil
				.postRequest(PadBotConstants.SERVER_IP
						+ "cloudserver/loginValidate.action", params);
		if (httpResult == null || StringUtils.isEmpty(httpResult.getEntity())) {
			return new LoginResult(90000);
		} else {
			return JsonUtils.jsonToObject(httpResult.getEntity(),
					LoginResult.class);
		}
	}

	public RtmTokenResult fetchRtmToken(String username) {
		Log.i(TAG, "-------fetchRtmToken--------");
		Map<String, String> params = new HashMap<>();
		// An empty username returns 40000 without a request.
		if (StringUtils.isEmpty(username)) {
			return new RtmTokenResult(40000);
		}
		params.put("un", username);
		// This is the only method that signs its request; addSystemParams adds the "system" JSON
		// to params in place after "un" is set, so "un" is covered by the signature.
		addSystemParams(params);
		HttpResult httpResult = HttpUtil.postRequest(
				PadBotConstants.SERVER_IP + "userinfo/getAgoraRtmToken.action",
				params);
		if (httpResult == null || StringUtils.isEmpty(httpResult.getEntity())) {
			return new RtmTokenResult(90000);
		} else {
			RtmTokenResult result = JsonUtils.jsonToObject(httpResult.getEntity(), RtmTokenResult.class);
			LogUtil.d(TAG, result.toString());
			return result;
		}
	}

	public HandleResult logout(Context context, String username, String token,
			String geTuiClientId) {
		Log.i(TAG, "-------logout--------");
		Map<String, String> params = new HashMap<>();
		if (StringUtils.isEmpty(username)) {
			return new HandleResult(80000);
		}
		params.put("u", username);
		params.put("t", token);
		// The login UUID comes from DataContainer, not from the arguments, so it reflects whatever
		// session is current when logout runs.
		params.put("l", DataContainer.getDataContainer().getLoginUuid());
		params.put("gc",
				StringUtils.isEmpty(geTuiClientId) ? getGeTuiClientId(context)
						: geTuiClientId);
		HttpResult httpResult = HttpUtil.postRequest(
				PadBotConstants.SERVER_IP + "cloudserver/logout.action", params);
		if (httpResult == null || StringUtils.isEmpty(httpResult.getEntity())) {
			return new HandleResult(90000);
		} else {
			return JsonUtils.jsonToObject(httpResult.getEntity(),
					HandleResult.class);
		}
	}

	public HandleResult register(String registerSource, String userName,
			String password, String email) {
		Log.i(TAG, "-------register--------");
		// All three fields are required, while registerSource may be empty and is sent as given.
		if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(password)
				|| StringUtils.isEmpty(email)) {
			return new HandleResult(80000);
		}
		String pwdBase64 = stringToBase64(password);
		Map<String, String> params = new HashMap<>();
		params.put("userName", userName);
		// Despite the key name, the value is the Base64 form from stringToBase64, not an MD5
		// digest.
		params.put("md5Password", pwdBase64);
		params.put("email", email);
		params.put("r", registerSource);
		HttpResult httpResult = HttpUtil
				.postRequest(PadBotConstants.SERVER_IP
						+ "cloudserver/registerUser.action", params);
		if (httpResult == null || StringUtils.isEmpty(httpResult.getEntity())) {
			return new HandleResult(90000);
		} else {
			return JsonUtils.jsonToObject(httpResult.getEntity(),
					HandleResult.class);
		}
	}

	public HandleResult registerThirdPartyPlatform(String registerSource,
			String username, String platform, String uid, String iconUrl) {
		Log.i(TAG, "-------registerThirdPartyPlatform--------");
		// The icon URL is required as well, so a user without one gets 80000 and no request is
		// made.
		if (StringUtils.isEmpty(username) || StringUtils.isEmpty(platform)
				|| StringUtils.isEmpty(uid) || StringUtils.isEmpty(iconUrl)) {
			return new HandleResult(80000);
		}
		Map<String, String> params = new HashMap<>();
		params.put("u", username);
		params.put("tp", platform);
		params.put("pu", uid);
		params.put("n", iconUrl);
		params.put("r", registerSource);
		HttpResult httpResult = HttpUtil
				.postRequest(
						PadBotConstants.SERVER_IP
								+ "cloudserver/registerThirdPartyPlatformUser.action",
						params);
		if (httpResult == null || StringUtils.isEmpty(httpResult.getEntity())) {
			return new HandleResult(90000);
		} else {
			return JsonUtils.jsonToObject(httpResult.getEntity(),
					HandleResult.class);
		}
	}

	public HandleResult validateUsername(String userName) {
		Log.i(TAG, "-------validateUsername--------");
		if (StringUtils.isEmpty(userName)) {
			return new HandleResult(80000);
		}
		Map<String, String> params = new HashMap<>();
		params.put("userName", userName);
		HttpResult httpResult = HttpUtil.postRequest(PadBotConstants.SERVER_IP
				+ "cloudserver/validateUserName.action", params);
		if (httpResult == null || StringUtils.isEmpty(httpResult.getEntity())) {
			return new HandleResult(90000);
		} else {
			return JsonUtils.jsonToObject(httpResult.getEntity(),
					HandleResult.class);
		}
	}

	public HandleResult validateEmail(String email) {
		Log.i(TAG, "-------validateEmail--------");
		if (StringUtils.isEmpty(email)) {
			return new HandleResult(80000);
		}
		Map<String, String> params = new HashMap<>();
		params.put("email", email);
		HttpResult httpResult = HttpUtil.postRequest(PadBotConstants.SERVER_IP
				+ "cloudserver/validateEmail.action", params);
		if (httpResult == null || StringUtils.isEmpty(httpResult.getEntity())) {
			return new HandleResult(90000);
		} else {
			return JsonUtils.jsonToObject(httpResult.getEntity(),
					HandleResult.class);
		}
	}

	public HandleResult validateThirdPartyPlatformUser(String platform,
			String uid) {
		Log.i(TAG, "-------validateThirdPartyPlatformUser--------");
		if (StringUtils.isEmpty(platform) || StringUtils.isEmpty(uid)) {
			return new HandleResult(80000);
		}
		Map<String, String> params = new HashMap<>();
		params.put("p", platform);
		params.put("u", uid);
		HttpResult httpResult = HttpUtil.postRequest(PadBotConstants.SERVER_IP
				+ "cloudserver/validateThirdPartyPlatformUser.action", params);
		if (httpResult == null || StringUtils.isEmpty(httpResult.getEntity())) {
			return new HandleResult(90000);
		} else {
			return JsonUtils.jsonToObject(httpResult.getEntity(),
					HandleResult.class);
		}
	}

	// 从服务器加载用户信息
	public UserVoResult getUserInfoFromServer(String cond, String username) {
		Log.i(TAG, "-------getUserInfoFromServer--------");
		if (StringUtils.isEmpty(cond) || StringUtils.isEmpty(username)) {
			return new UserVoResult(80000);
		}
		Map<String, String> params = new HashMap<>();
		params.put("c", cond);
		params.put("u", username);
		params.put("l", DataContainer.getDataContainer().getLoginUuid());
		// Uses HttpUtil.sendPostRequest rather than postRequest, with the same null/empty handling
		// afterwards.
		HttpResult httpResult = HttpUtil.sendPostRequest(PadBotConstants.SERVER_IP
				+ "cloudserver/findUser.action", params);
		if (httpResult == null || StringUtils.isEmpty(httpResult.getEntity())) {
			return new UserVoResult(90000);
		}
		return JsonUtils.jsonToObject(httpResult.getEntity(),
				UserVoResult.class);
	}

	// 从服务器加载公有机器人最长通话时长
	public PublicRobotDuringResult getPublicRobotMaxDuringFromServer(String username) {
		Log.i(TAG, "-------getUserInfoFromServer--------");
		if (StringUtils.isEmpty(username)) {
			return new PublicRobotDuringResult(80000);
		}
		// Only the username is checked; the login UUID from DataContainer is sent as it is.
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", username);
		params.put("l", DataContainer.getDataContainer().getLoginUuid());
		HttpResult httpResult = HttpUtil.sendPostRequest(PadBotConstants.SERVER_IP
				+ "cloudserver/loadPublicRobotMaxDuring.action", params);
		if (httpResult == null || StringUtils.isEmpty(httpResult.getEntity())) {
			return new PublicRobotDuringResult(90000);
		}
		return JsonUtils.jsonToObject(httpResult.getEntity(),
				PublicRobotDuringResult.class);
	}

	public SyncVoResult syncLoginInfoAndCallingInfoFromServer(Context context,
			String username, String appType, String appVersion,
			String geTuiClientId) {

		if (StringUtils.isEmpty(username)) {
			return new SyncVoResult(80000);
		}
		Map<String, String> params = new HashMap<>();
		params.put("u", username);
		params.put("l", DataContainer.getDataContainer().getLoginUuid());
		params.put("a", appType);
		params.put("v", appVersion);
		// Language goes under "lg" for this endpoint.
		params.put("lg", LocalUtils.getCurrentLanguage());
		params.put("gc",
				StringUtils.isEmpty(geTuiClientId) ? getGeTuiClientId(context)
						: geTuiClientId);

		HttpResult httpResult = HttpUtil
				.sendPostRequest(PadBotConstants.SERVER_IP
						+ "cloudserver/syncUserInfoByLoginUuid.action", params);
		if (httpResult == null  || StringUtils.isEmpty(httpResult.getEntity())) {
			return new SyncVoResult(90000);
		}
		return JsonUtils.jsonToObject(httpResult.getEntity(),
				SyncVoResult.class);
	}

	public HandleResult updateUserNicknameToServer(String userName,
			String nickName) {
		if (StringUtils.isEmpty(userName)) {
			return new HandleResult(80000);
		}
		Map<String, String> params = new HashMap<>();
		params.put("userName", userName);
		params.put("nickname", nickName);
		params.put("l", DataContainer.getDataContainer().getLoginUuid());
		HttpResult httpResult = HttpUtil
				.postRequest(PadBotConstants.SERVER_IP
						+ "cloudserver/updateUserNickname.action", params);
		if (httpResult == null || StringUtils.isEmpty(httpResult.getEntity())) {
			return new HandleResult(90000);
		} else {
			return JsonUtils.jsonToObject(httpResult.getEntity(),
					HandleResult.class);
		}
	}

	public HandleResult updateUserAddressToServer(String userName,
			String country, String province) {
		if (StringUtils.isEmpty(userName)) {
			return new HandleResult(80000);
		}
		Map<String, String> params = new HashMap<>();
		params.put("userName", userName);
		params.put("countryCode", country);
		params.put("province", province);
		params.put("l", DataContainer.getDataContainer().getLoginUuid());
		HttpResult httpResult = HttpUtil
				.postRequest(PadBotConstants.SERVER_IP
						+ "cloudserver/updateUserAddress.action", params);
		if (httpResult == null || StringUtils.isEmpty(httpResult.getEntity())) {
			return new HandleResult(90000);
		} else {
			return JsonUtils.jsonToObject(httpResult.getEntity(),
					HandleResult.class);
		}
	}

	public HandleResult updateUserPasswordToServer(String username,
			String oldPsw, String newPsw) {
		if (StringUtils.isEmpty(username)) {
			return new HandleResult(80000);
		}
		// Both passwords are encoded the same way as in login; an empty old or new password is
		// sent unchanged.
		String old = stringToBase64(oldPsw);
		String newPwd = stringToBase64(newPsw);
		Map<String, String> params = new HashMap<>();
		params.put("u", username);
		params.put("op", old);
		params.put("np", newPwd);
		params.put("l", DataContainer.getDataContainer().getLoginUuid());
		HttpResult httpResult = HttpUtil
				.postRequest(PadBotConstants.SERVER_IP
						+ "cloudserver/updateUserPassword.action", params);
		if (httpResult == null || StringUtils.isEmpty(httpResult.getEntity())) {
			return new HandleResult(90000);
		} else {
			return JsonUtils.jsonToObject(httpResult.getEntity(),
					HandleResult.class);
		}
	}

	public HandleResult saveUserAdviceToServer(String userName, String email,
			String appType, String appVersion, String advice) {
		// Only userName and email are required; advice, appType and appVersion may be empty.
		if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(email)) {
			return new HandleResult(80000);
		}
		Map<String, String> params = new HashMap<>();
		params.put("userName", userName);
		params.put("e", email);
		params.put("advice", advice);
		params.put("a", appType);
		params.put("version", appVersion);
		params.put("l", DataContainer.getDataContainer().getLoginUuid());
		HttpResult httpResult = HttpUtil.postRequest(PadBotConstants.SERVER_IP
				+ "cloudserver/saveUserAdvice.action", params);
		if (httpResult == null || StringUtils.isEmpty(httpResult.getEntity())) {
			return new HandleResult(90000);
		} else {
			return JsonUtils.jsonToObject(httpResult.getEntity(),
					HandleResult.class);
		}
	}

	// 保存用户位置信息到服务器
	public HandleResult saveUserLocationToServer(String username, String addr) {
		if (StringUtils.isEmpty(username)) {
			return new HandleResult(80000);
		}
		Map<String, String> params = new HashMap<>();
		params.put("u", username);
		params.put("p", addr);
		params.put("l", DataContainer.getDataContainer().getLoginUuid());
		HttpResult httpResult = HttpUtil.postRequest(PadBotConstants.SERVER_IP
				+ "cloudserver/updateUserLocation.action", params);
		if (httpResult == null || StringUtils.isEmpty(httpResult.getEntity())) {
			return new HandleResult(90000);
		}
		return JsonUtils.jsonToObject(httpResult.getEntity(),
				HandleResult.class);
	}

	public HandleResult resetPasswordToServer(String email) {
		if (StringUtils.isEmpty(email)) {
			return new HandleResult(80000);
		}
		Map<String, String> params = new HashMap<>();
		params.put("e", email);
		HttpResult httpResult = HttpUtil.postRequest(PadBotConstants.SERVER_IP
				+ "cloudserver/sendResetPasswordRequest.action", params);
		if (httpResult == null || StringUtils.isEmpty(httpResult.getEntity())) {
			return new HandleResult(90000);
		} else {
			return JsonUtils.jsonToObject(httpResult.getEntity(),
					HandleResult.class);
		}
	}

	/**
	 * 从服务器读取或者更新最新二维码
	 * 
	 * @param reGen
	 *            是否重新生成二维码 true:重新生成，false：读取
	 */
	public QrcodeResult loadOrRenewQrcodeFromServer(String username,
			boolean reGen) {
		if (StringUtils.isEmpty(username)) {
			return new QrcodeResult(80000);
		}
		Map<String, String> params = new HashMap<>();
		params.put("u", username);
		// The flag is sent as the text "true" or "false".
		params.put("r", String.valueOf(reGen));
		params.put("l", DataContainer.getDataContainer().getLoginUuid());
		HttpResult httpResult = HttpUtil.postRequest(PadBotConstants.SERVER_IP
				+ "cloudserver/loadOrRenewQrcode.action", params);
		if (httpResult == null || StringUtils.isEmpty(httpResult.getEntity())) {
			return new QrcodeResult(90000);
		}
		return JsonUtils.jsonToObject(httpResult.getEntity(),
				QrcodeResult.class);
	}

	public VersionUpdateResult checkVersionUpdate(String appType,
			String currentVersion) {
		// No argument is checked and no login UUID is sent, so this can run before any login.
		Map<String, String> params = new HashMap<>();

		params.put("lg", LocalUtils.getCurrentLanguage());
		params.put("ap", appType);
		params.put("cv", currentVersion);
		HttpResult httpResult = HttpUtil.postRequest(PadBotConstants.SERVER_IP
				+ "cloudserver/checkVersionUpdate.action", params);
		if (httpResult == null || StringUtils.isEmpty(httpResult.getEntity())) {
			return new VersionUpdateResult(90000);
		} else {
			return JsonUtils.jsonToObject(httpResult.getEntity(),
					VersionUpdateResult.class);
		}
	}

	// 查询用户所在的服务器地区，失败时使用上次登录的地区，默认为xg
	public String loadUserArea(Context context) {
		// A fresh random UUID as the "a" value makes every request URL different; this is a GET,
		// unlike the other requests.
		HttpResult httpResult = HttpUtil
				.sendGetRequset(PadBotConstants.SERVER_IP + "area?a="
						+ UUID.randomUUID().toString());
		if (httpResult != null && !StringUtils.isEmpty(httpResult.getEntity())) {
			AreaVo areaVo = JsonUtils.jsonToObject(httpResult.getEntity(),
					AreaVo.class);
			// An unparsable body or an empty area falls back to the saved login area, and then to
			// "xg" when none is saved.
			if (areaVo == null || StringUtils.isEmpty(areaVo.getArea())) {
				String area = getLoginArea(context);
				return (StringUtils.isEmpty(area) ? "xg" : area);
			} else {
				return areaVo.getArea();
			}
		} else {
			// The same fallback applies when the request itself fails or returns an empty body.
			String area = getLoginArea(context);
			return (StringUtils.isNotEmpty(area) ? area : "xg");
		}
	}

	/**
	 * 更新用户地区
	 */
	public HandleResult updateUserAreaToServer(String username, String area) {
		if (StringUtils.isEmpty(username)) {
			return new HandleResult(80000);
		}
		Map<String, String> params = new HashMap<>();
		params.put("u", username);
		params.put("z", area);
		params.put("l", DataContainer.getDataContainer().getLoginUuid());
		HttpResult httpResult = HttpUtil.postRequest(PadBotConstants.SERVER_IP
				+ "cloudserver/updateUserArea.action", params);
		if (httpResult == null || StringUtils.isEmpty(httpResult.getEntity())) {
			return new HandleResult(90000);
		} else {
			return JsonUtils.jsonToObject(httpResult.getEntity(),
					HandleResult.class);
		}
	}

	/**
	 * Mutates and returns the caller's map rather than a copy; when init was never called, params
	 * come back without a "system" entry.
	 */
	private Map<String, String> addSystemParams(Map<String, String> params) {
		if (mBaseParamsMap == null) {
			return params;
		}
		Map<String, String> systemParams = new HashMap<>();
		systemParams.put("appkey", mBaseParamsMap.get("appkey"));
		systemParams.put("apptype", mBaseParamsMap.get("apptype"));
		systemParams.put("appversion", mBaseParamsMap.get("appversion"));
		systemParams.put("username", mBaseParamsMap.get("username"));
		systemParams.put("loginuuid", mBaseParamsMap.get("loginuuid"));
		systemParams.put("serialnumber", mBaseParamsMap.get("serialnumber"));
		systemParams.put("hardversion", mBaseParamsMap.get("hardversion"));
		systemParams.put("osversion", mBaseParamsMap.get("osversion"));
		systemParams.put("devicetype", mBaseParamsMap.get("devicetype"));
		// Seconds since the epoch via integer division, e.g. 12,345,678 ms becomes "12345".
		systemParams.put("time",
				String.valueOf(new Date().getTime() / 1000));
		systemParams.put("language", LocalUtils.getCurrentLanguage());
		// The signature must be computed before "system" is put into params; done the other way
		// round, "system" would itself be sorted into the signed string.
		systemParams.put("sign", getAuthSign(params, systemParams));
		params.put("system", JsonUtils.objectToJson(systemParams));
		return params;
	}

	private String getAuthSign(Map<String, String> params,
			Map<String, String> systemParams) {
		StringBuilder sb = new StringBuilder();
		List<String> sortedKeys = new ArrayList<>(params.keySet());

		// Both the sort and the TreeSet use natural String order, so keys come out alphabetically,
		// e.g. {un: alice, a: 1} gives "a:1,un:alice,".
		Collections.sort(sortedKeys,
				(o1, o2) -> o1.toString().compareTo(o2.toString()));
		Set<String> sortedParamsKeys = new TreeSet<>(sortedKeys);
		for (String key : sortedParamsKeys) {
			sb.append(key).append(":")
					.append(params.get(key)).append(",");
		}
		// The fixed tail order is time, apptype, appversion, appkey, apptoken; a missing map entry
		// is appended as the text "null", and the server must rebuild the same string to match the
		// digest.
		sb.append("time:").append(systemParams.get("time"))
				.append(",apptype:").append(systemParams.get("apptype"))
				.append(",appversion:")
				.append(systemParams.get("appversion")).append(",appkey:")
				.append(systemParams.get("appkey")).append(",apptoken:")
				.append(mBaseParamsMap.get("apptoken"));
		// The digest is taken over the full string built above, e.g.
		// "un:alice,time:12345,apptype:…,apptoken:…".
		return Md5Utils.getMD5(sb.toString());
	}

	private String stringToBase64(String str) {
		// Null or empty input is returned as it is, so callers may put null or "" into their
		// parameter maps.
		if (StringUtils.isEmpty(str)) {
			return str;
		}

		byte[] bytes = null;
		try {
			bytes = str.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("login", "failed to trans password string to bytes");
			return null;
		}
		if (bytes == null || bytes.length < 1) {
			return null;
		} else {
			// Base64.DEFAULT wraps lines at 76 characters and ends the output with a newline, e.g.
			// "abc" encodes to "YWJj\n".
			String base64 = Base64.encodeToString(bytes, Base64.DEFAULT);
			return base64;
		}
	}

	private String base64ToString(String base64) {
		if (StringUtils.isEmpty(base64)) {
			return base64;
		}
		try {
			// Input that is not valid Base64 makes decode throw; the catch turns that into a null
			// password.
			byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
			// Bytes are turned back into text with the platform default charset, which is UTF-8 on
			// Android, matching the UTF-8 encoding step.
			String str = new String(bytes);
			return str;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void saveLastFragment(Context context, String lastFragmentTag) {
		// An empty tag is ignored, so the last saved tag stays in place.
		if (StringUtils.isNotEmpty(lastFragmentTag)) {
			LocalDataService.getInstance().saveLocalData(context, DataContainer.getDataContainer().getCurrentUsername(),LAST_FRAGMENT_TAG_KEY,
					lastFragmentTag);
		}
	}

	public String getLastFragment(Context context) {
		if (null != context) {
		// A null context gives "" instead of null, the same as getFriendShowModel.
		return LocalDataService.getInstance().getLocalStringData(context, DataContainer.getDataContainer().getCurrentUsername(),LAST_FRAGMENT_TAG_KEY);
		}
		return "";
	}

	public void saveSingleCalling(Context context, boolean singleCalling) {
		if (null != context) {
			// The flag is stored as "1" or "0"; with a null context nothing is saved.
			LocalDataService.getInstance().saveLocalData(context, DataContainer.getDataContainer().getCurrentUsername(), CHECK_SINGLE_CALLING,
					singleCalling ? "1" : "0");
		}
	}

	public boolean getSingleCalling(Context context) {
		// Only a stored "1" gives true; a missing value, any other text or a null context gives
		// false.
		return "1".equals(null != context ? LocalDataService.getInstance().getLocalStringData(context, DataContainer.getDataContainer().getCurrentUsername(), CHECK_SINGLE_CALLING) : "");
	}

}
