/*
 * Singleton service that keeps per-user robot data in local storage through LocalDataService and
 * exchanges robot information with the cloud server through blocking HttpUtil POST calls. Local
 * entries are JSON strings made by JsonUtils, stored either under a user name plus a key or under
 * a bare key for the shared robot lists. Every server method follows one pattern: check arguments,
 * build a short-key parameter map that usually carries the login UUID from DataContainer, post it,
 * and parse the response body into a result object. A fixed-code result replaces the server's
 * reply when the arguments are empty or the reply is missing. Local config reads fall back to
 * built-in defaults.
 */
package cn.zenrerio.padbotlib.service;

import android.content.Context;

import cn.zenrerio.padbotlib.constant.PadBotConstants;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.HandleResult;
import cn.zenrerio.padbotlib.domain.HttpResult;
import cn.zenrerio.padbotlib.domain.RobotConfigVo;
import cn.zenrerio.padbotlib.domain.RobotConfigVoResult;
import cn.zenrerio.padbotlib.domain.RobotDefaultInfo;
import cn.zenrerio.padbotlib.domain.RobotDefaultInfoResult;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.domain.RobotVoResult;
import cn.zenrerio.padbotlib.util.HttpUtil;
import cn.zenrerio.padbotlib.util.JsonUtils;
import cn.zenrerio.padbotlib.util.LocalUtils;
import cn.zenrerio.padbotlib.util.StringUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 机器人相关操作服务
 * 
 */
public class RobotService {
	
	/**
	 * Created eagerly; the private constructor leaves getInstance as the only way to reach the
	 * service.
	 */
	private static RobotService instance = new RobotService();
	
	/**
	 * Appended to the robot SN to form the per-robot config key, so robot R1 is filed as
	 * R1_ROBOT_CONFIG inside its owner's data.
	 */
	private static final String ROBOT_CONFIG_KEY_SUFFIX = "_ROBOT_CONFIG";
	
	/**
	 * Appended to the name passed to the battery methods; save and read build the key the same way
	 * so they meet.
	 */
	private static final String ROBOT_BATTERY_KEY = "robotBattery";
	
	/**
	 * Key not scoped by user, used by saveRobotVoListToLocal and
	 * getRobotVoListByUsernameFromLocal.
	 */
	private static final String LOCAL_ROBOT_LIST = "localRobotList";
	
	/**
	 * Key not scoped by user, kept separate from LOCAL_ROBOT_LIST so the cache array and the robot
	 * list never overwrite each other.
	 */
	private static final String ROBOT_CACHE_ARRAY_KEY = "robotVoCacheArray";
	
	private static final String LAST_CONNECT_ROBOT_KEY = "lastConnectRobot";
	
	private static final String IS_ALLOW_CONNECT_ROBOT_INFO_KEY = "isAllowConnectRobotInfo";
	
	private RobotService (){
	}
	
	public static RobotService getInstance() {
		return instance;
	}
	
	/**
	 * 保存本地指定机器人的配置
	 * 
	 * @param context 上下文
	 * @param userName 该机器人的当前主人名字
	 * @param robotSn 机器人名字
	 * @param config 机器人配置信息
	 */
	public void saveRobotConfigToLocal(Context context, String userName, String robotSn, RobotConfigVo config) {

		//判断参数是否正确
		if (context == null || StringUtils.isEmpty(userName) || StringUtils.isEmpty(robotSn)
				|| config == null) {
			return;
		}
		
		String robotConfigkey = robotSn + ROBOT_CONFIG_KEY_SUFFIX;
		// Owner and robot name are written onto the caller's object before serializing, so the
		// stored JSON always carries the identity it is filed under; the caller's config is
		// changed as a side effect.
		config.setUsername(userName);
		config.setRobotName(robotSn);
		String json = JsonUtils.objectToJson(config);
		LocalDataService.getInstance().saveLocalData(context, userName, robotConfigkey, json);
	}
	/**
	 * 保存机器人配置到本地
	 * @param context 上下文
	 * @param userName 该机器人的当前主人名字
	 * @param robotSn 机器人名字
	 * @param robotSpeedType  机器人速度
	 * @param autoInfra 自动避障
	 * @param usbChargingType USB转换类型
	 * @param roboticCharge    机器人充电
	 */
	public void saveRobotConfigToLocal(Context context, String userName, String robotSn,
									   int robotSpeedType,boolean autoInfra,int usbChargingType,boolean roboticCharge) {

		//判断参数是否正确
		if (context == null || StringUtils.isEmpty(userName) || StringUtils.isEmpty(robotSn)) {
			return;
		}

		String robotConfigkey = robotSn + ROBOT_CONFIG_KEY_SUFFIX;
		// A new config is built from the separate values, so fields of RobotConfigVo not set below
		// are not taken from any earlier stored config.
		RobotConfigVo config = new RobotConfigVo();
		config.setUsername(userName);
		config.setRobotName(robotSn);

		config.setRobotSpeedType(robotSpeedType);
		config.setAutoInfra(autoInfra);
		config.setUsbChargingType(usbChargingType);
		config.setRoboticCharge(roboticCharge);

		String json = JsonUtils.objectToJson(config);
		LocalDataService.getInstance().saveLocalData(context, userName, robotConfigkey, json);
	}
	
	/**
	 * 获取指定机器人的配置
	 * 
	 * @param context 上下文
	 * @param userName 该机器人的当前主人名字
	 * @param robotSn 机器人名字
	 */
	public RobotConfigVo getRobotConfigFromLocal(Context context, String userName, String robotSn) {

		//判断参数是否正确
		if (context == null || StringUtils.isEmpty(userName) || StringUtils.isEmpty(robotSn)) {
			// Bad arguments still yield a usable config rather than null: the defaults, stamped
			// with whatever names were passed.
			return getDefaultRobotConfigVo(userName, robotSn);
		}
		// 生成Key
		String robotConfigkey = robotSn + ROBOT_CONFIG_KEY_SUFFIX;
		// 获取本地配置
		String json = LocalDataService.getInstance().getLocalStringData(context, userName, robotConfigkey);
		RobotConfigVo config = null;
		if (StringUtils.isNotEmpty(json)) {
			// If parsing gives null, the next check falls back to defaults, as it does when
			// nothing was stored.
			config = JsonUtils.jsonToObject(json, RobotConfigVo.class);
		}
		if (config == null) {
			config =  getDefaultRobotConfigVo(userName, robotSn);

		}
		return config;
	}
	
	/**
	 * 获取默认的机器人配置
	 */
	private RobotConfigVo getDefaultRobotConfigVo(String userName, String robotSn) {
		RobotConfigVo config = new RobotConfigVo();

		config.setUsername(userName);
		config.setRobotName(robotSn);

		// Speed and USB charging are kept as enum ordinals, so reordering those enums in
		// PadBotConstants changes what both stored and default values mean.
		config.setRobotSpeedType(PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_LOW.ordinal());
		config.setUsbChargingType(PadBotConstants.HEAD_USB_CHARGING.HEAD_USB_CHARGING_KEEP.ordinal());
		config.setAutoInfra(true);
		config.setRoboticCharge(false);

		return config;
	}
	
	/**
	 * 缓存连接过的机器人对象到本地
	 */
	public void saveLastConnectRobotToLocal(Context context, String userName, RobotVo robotVo) {

		//判断参数是否正确
		if (StringUtils.isEmpty(userName) || robotVo == null) {
			return;
		}
		// The whole RobotVo goes under one fixed key per user, so each save replaces the previous
		// last-connected robot.
		String json = JsonUtils.objectToJson(robotVo);
		LocalDataService.getInstance().saveLocalData(context, userName, LAST_CONNECT_ROBOT_KEY, json);
	}
	
	/**
	 * 从本地缓存获取最后一个连接使用的机器人对象
	 * 
	 * @param context 上下文
	 * @param userName 当前登录用户的名字
	 * @return 最后一个连接使用的机器人对象
	 */
	public RobotVo getLastConnectRobotFromLocal(Context context, String userName) {

		//判断参数是否正确
		if (StringUtils.isEmpty(userName)) {
			return null;
		}
		// 获取本地缓存
		String json = LocalDataService.getInstance().getLocalStringData(context, userName, LAST_CONNECT_ROBOT_KEY);
		if (StringUtils.isNotEmpty(json)) {
			// Null comes back both when nothing is cached and when userName is empty.
			return JsonUtils.jsonToObject(json, RobotVo.class);
		}
		return null;
	}
	
	/**
	 * 从本地删除最后一个连接使用的机器人对象
	 * 
	 * @param context 上下文
	 * @param userName 当前登录用户的名字
	 */
	public void deleteLastConnectRobotFromLocal(Context context, String userName) {

		//判断参数是否正确
		if (StringUtils.isEmpty(userName)) {
			return;
		}
		// 删除数据
		LocalDataService.getInstance().deleteLocalData(context, userName, LAST_CONNECT_ROBOT_KEY);
	}

	/**
	 * 保存重新获取到的机器人缓存数组
	 */
	public void saveRobotCacheArrayToLocal(Context context, List<RobotVo> robotVoArray) {

		// Stored under a key not scoped by user, so all users on the device share one cache array
		// and each call overwrites it.
		String json = JsonUtils.objectToJson(robotVoArray);
		LocalDataService.getInstance().saveLocalData(context, ROBOT_CACHE_ARRAY_KEY, json);
	}

	/**
	 * 从本地缓存中获取机器人缓存数组
	 */
	public List<RobotVo> getRobotCacheArrayFromLocal(Context context) {

		// 获取本地缓存
		String json = LocalDataService.getInstance().getLocalStringData(context, ROBOT_CACHE_ARRAY_KEY);
		// No empty check is made here, so an absent value is passed straight to
		// JsonUtils.jsonToArray; getRobotVoListByUsernameFromLocal instead guards the result to a
		// non-null list.
		return JsonUtils.jsonToArray(json, new TypeToken<List<RobotVo>>() {});
	}
	
	/**
	 * 同步请求服务器，根据机器人名字，获取机器人对象,不能在主线程中执行
	 * @param userName 机器人主人名字
	 * @param robotName 机器人名字
	 */
	public RobotVoResult getRobotByRobotNameFromServer(String userName, String robotName) {
		//判断参数是否正确
		if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(robotName)) {
			// Empty names return before any network call with a result coded 80000.
			return new RobotVoResult(80000);
		}
		// 提交请求参数
		Map<String, String> param = new HashMap<String, String>();
		param.put("userName", userName);
		param.put("name", robotName);
		param.put("e", LocalUtils.getCurrentLanguage());
		// The current language and the login UUID from DataContainer travel with the lookup.
		param.put("l", DataContainer.getDataContainer().getLoginUuid());
		// 请求Server
		HttpResult httpResult = HttpUtil.postRequest(PadBotConstants.SERVER_IP + "cloudserver/findRobotByName.action", param);
		// 判断返回结果
		if (httpResult == null || StringUtils.isEmpty(httpResult.getEntity())) {
			// A null HttpResult or empty body becomes a result coded 90000, so callers can tell
			// argument failures from transport failures by code.
			return new RobotVoResult(90000);
		}
		// Otherwise the body is parsed as the server's own RobotVoResult, carrying whatever code
		// the server set.
		return JsonUtils.jsonToObject(httpResult.getEntity(),RobotVoResult.class);
	}
	
	/**
	 * 保存用户对应的机器人对象列表到本地
	 * @param context 上下文对象
	 * @param robotVoList 用户对应的机器人对象列表
	 */
	public void saveRobotVoListToLocal(Context context, List<RobotVo> robotVoList) {

		//判断参数是否正确
		if (context == null) {
			return;
		}
		//robotVoList为空的处理
		if (robotVoList == null) {
			// A null list is stored as an empty JSON array, which clears the list saved before.
			robotVoList = new ArrayList<RobotVo>();
		}
		//保存到本地缓存
		String json = JsonUtils.objectToJson(robotVoList);
		LocalDataService.getInstance().saveLocalData(context, LOCAL_ROBOT_LIST, json);

	}
	
	/**
	 * 从本地缓存中获取用户对应的机器人对象列表
	 * @param context 上下文对象
	 * @return  用户对应的机器人对象列表
	 */
	public List<RobotVo> getRobotVoListByUsernameFromLocal(Context context) {

		//声明返回值
		List<RobotVo> robotVoList = null;
		if (context == null) {
			// Callers never receive null here: missing context, nothing stored or a null parse all
			// end as an empty list.
			return new ArrayList<RobotVo>();
		}
		//从本地缓存中获取数据
		String json = LocalDataService.getInstance().getLocalStringData(context, LOCAL_ROBOT_LIST);
		// 使用TypeToken解析集合
		if (StringUtils.isNotEmpty(json)) {
			// The anonymous TypeToken subclass keeps the generic type List<RobotVo> so Gson can
			// build RobotVo elements.
			robotVoList = JsonUtils.jsonToArray(json, new TypeToken<List<RobotVo>>(){});
		}
		//处理返回值为空的情况
		if (robotVoList == null) {
			robotVoList = new ArrayList<RobotVo>();
		}
		return robotVoList;

	}
	
	/**
	 * 保存机器人提示返回结果
	 *
	 * @param context 上下文对象
	 * @param userName   用户名
	 * @param info  info值
	 */
	public void saveRobotConnectInfo(Context context, String userName,
			String info) {
		//判断参数是否正确
		if(StringUtils.isEmpty(userName)){
			return;
		}
		//保存数据
		LocalDataService.getInstance().saveLocalData(context,userName, IS_ALLOW_CONNECT_ROBOT_INFO_KEY, info);
	}
	
	/**
	 * 获取机器人提示返回结果
	 *
	 * @param context 上下文对象
	 * @param userName   用户名
	 */
	public boolean getRobotConnectInfo(Context context,
			String userName) {
		boolean isAllowConnect = false;

		String allowInfo = LocalDataService.getInstance().getLocalStringData(context, userName,
				IS_ALLOW_CONNECT_ROBOT_INFO_KEY);

		// Only the exact string YES counts as allowed; any other value, including nothing stored,
		// gives false.
		if ("YES".equals(allowInfo)) {
			isAllowConnect = true;
		}
		return isAllowConnect;
	}
	
	/**
	 * 同步请求服务器，加载机器人默认信息
	 * 
	 * @param userName 用户名
	 * @param robotVersion 机器人版本号
	 * @return 默认信息Result结果
	 */
	public RobotDefaultInfoResult loadRobotDefaultInfoWithUserNameForServer(String userName, int robotVersion) {
		// 判断参数是否合法
		if (StringUtils.isEmpty(userName)) {
			// An empty user name returns a result coded 80000 without a request.
			return new RobotDefaultInfoResult(80000);
		}
		HttpResult httpResult = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", userName);
		// The version is sent as decimal text, so 1850 becomes rvn=1850.
		params.put("rvn", String.valueOf(robotVersion));
		params.put("l", DataContainer.getDataContainer().getLoginUuid());

		httpResult = HttpUtil.postRequest(PadBotConstants.SERVER_IP + "cloudserver/loadRobotDefaultInfo.action", params);

		// 判断返回对象是否为空
		if (httpResult == null || StringUtils.isEmpty(httpResult.getEntity())) {
			return new RobotDefaultInfoResult(90000);
		}

		// 处理返回结果
		return JsonUtils.jsonToObject(httpResult.getEntity(), RobotDefaultInfoResult.class);
	}
	
	/**
	 * 设置机器人默认信息
	 * 
	 * @param robotVersion 机器人版本号
	 * @return 对应的默认信息任务对象
	 */
	public RobotDefaultInfo getLocalRobotDefaultInfo(int robotVersion) {

		//声明变量
		RobotDefaultInfo robotDefaultInfo = new RobotDefaultInfo();
		//判断机器人版本对象
		if (robotVersion == 1001) {
			// Version 1001 alone gets 25.0 for the four infra distances; the ranges that follow
			// are half-open, so 1800 falls in the third branch and 1900 in the last.
			robotDefaultInfo.setBackInfra(25.0);
			robotDefaultInfo.setFrontInfra(25.0);
			robotDefaultInfo.setLeftFrontInfra(25.0);
			robotDefaultInfo.setRightFrontInfra(25.0);
			robotDefaultInfo.setRobotVersion(robotVersion);
			robotDefaultInfo.setMaxVol(12.3);
			robotDefaultInfo.setMinVol(9.7);
		} else if (robotVersion >= 1002 && robotVersion < 1800) {
			robotDefaultInfo.setBackInfra(20.0);
			robotDefaultInfo.setFrontInfra(20.0);
			robotDefaultInfo.setLeftFrontInfra(20.0);
			robotDefaultInfo.setRightFrontInfra(20.0);
			robotDefaultInfo.setRobotVersion(robotVersion);
			robotDefaultInfo.setMaxVol(12.3);
			robotDefaultInfo.setMinVol(9.7);
		} else if (robotVersion >= 1800 && robotVersion < 1900) {
			// From 1800 up a top infra value of 40.0 is added; 1850 therefore gets top 40.0, the
			// other four 20.0 and voltages 12.3 and 9.7.
			robotDefaultInfo.setTopInfra(40.0);
			robotDefaultInfo.setBackInfra(20.0);
			robotDefaultInfo.setFrontInfra(20.0);
			robotDefaultInfo.setLeftFrontInfra(20.0);
			robotDefaultInfo.setRightFrontInfra(20.0);
			robotDefaultInfo.setRobotVersion(robotVersion);
			robotDefaultInfo.setMaxVol(12.3);
			robotDefaultInfo.setMinVol(9.7);
		} else if (robotVersion >= 1900) {
			robotDefaultInfo.setTopInfra(40.0);
			robotDefaultInfo.setBackInfra(20.0);
			robotDefaultInfo.setFrontInfra(20.0);
			robotDefaultInfo.setLeftFrontInfra(20.0);
			robotDefaultInfo.setRightFrontInfra(20.0);
			robotDefaultInfo.setRobotVersion(robotVersion);
			// Only versions from 1900 up use the lower voltage pair 8.2 and 6.5; every other known
			// version uses 12.3 and 9.7.
			robotDefaultInfo.setMaxVol(8.2);
			robotDefaultInfo.setMinVol(6.5);
		} else {
			// Any version below 1001, such as 0 or 1000, has no defaults and yields null, so
			// callers must check the result.
			robotDefaultInfo = null;
		}
		return robotDefaultInfo;
	}
	
	/**
	 * 同步请求服务器，上传当前机器人的配置信息
	 * 
	 * @return Result对象
	 */
	public HandleResult saveRobotConfigToServer(String userName, String robotSN,
											   int robotSpeedType,boolean autoInfra,int usbChargingType,boolean roboticCharge) {
		//判断参数是否正确
		if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(robotSN)){
			return new HandleResult(80000);
		}

		// 提交请求参数
		Map<String, String> param = new HashMap<String, String>();
		param.put("u", userName);
		param.put("l", DataContainer.getDataContainer().getLoginUuid());
		param.put("n",robotSN);
		// Booleans go to the server as 1 or 0; speed and USB type travel as their integer text, so
		// speed 2 with autoInfra true sends s=2 and e=1.
		String autoInfraStr = autoInfra?"1":"0";
		String roboticChargeStr = roboticCharge?"1":"0";
		param.put("s",String.valueOf(robotSpeedType));
		param.put("e",autoInfraStr);
		param.put("b",String.valueOf(usbChargingType));
		param.put("c",roboticChargeStr);

		// 请求Server
		HttpResult httpResult = HttpUtil.postRequest(PadBotConstants.SERVER_IP + "cloudserver/updateRobotConfig.action", param);
		// 判断返回结果
		if (httpResult == null || StringUtils.isEmpty(httpResult.getEntity())) {
			// A missing response or empty body becomes a result coded 90000; otherwise the
			// server's own HandleResult is returned.
			return new HandleResult(90000);
		}
		return JsonUtils.jsonToObject(httpResult.getEntity(), HandleResult.class);
	}
	
	/**
	 * 同步请求服务器，加载机器人配置信息
	 *
	 * @param userName 用户名
	 * @param robotSN 机器人名字
	 * @return RobotConfigVoResult对象
	 */
	public RobotConfigVoResult loadRobotConfigFromServer(String userName, String robotSN) {

		//判断参数是否正确
		if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(robotSN) ) {
			return new RobotConfigVoResult(80000);
		}
		// 提交请求参数
		Map<String, String> param = new HashMap<String, String>();
		param.put("u", userName);
		param.put("n", robotSN);
		// User, robot SN and login UUID together identify which stored config the server should
		// return.
		param.put("l", DataContainer.getDataContainer().getLoginUuid());
		// 请求Server
		HttpResult httpResult = HttpUtil.postRequest(PadBotConstants.SERVER_IP + "cloudserver/loadRobotConfig.action", param);
		// 判断返回结果
		if (httpResult == null || StringUtils.isEmpty(httpResult.getEntity())) {
			return new RobotConfigVoResult(90000);
		}

		return JsonUtils.jsonToObject(httpResult.getEntity(), RobotConfigVoResult.class);
	}
	
	/**
	 * 保存机器人版本号到服务器
	 * 
	 * @return  流程处理结果
	 */
	public HandleResult saveRobotVersionToService(String robotSN, String robotVersion) {
		// 判断参数是否合法
		if (StringUtils.isEmpty(robotSN) || StringUtils.isEmpty(robotVersion)) {
			return new HandleResult(80000);
		}
		// 提交请求参数
		Map<String, String> param = new HashMap<String, String>();
		// This upload sends only the serial number and version text, with no user name or login
		// UUID.
		param.put("sn", robotSN);
		param.put("rv", robotVersion);
		// 请求Server
		HttpResult httpResult = HttpUtil.postRequest(PadBotConstants.SERVER_IP + "cloudserver/saveRobotVersion.action", param);
		// 判断返回结果
		if (httpResult == null || StringUtils.isEmpty(httpResult.getEntity())) {
			return new HandleResult(90000);
		}

		// 处理返回结果
		return JsonUtils.jsonToObject(httpResult.getEntity(), HandleResult.class);
	}
	
	/**
	 * 缓存电量到本地
	 * @param context 上下文
	 * @param userName 机器人名字
	 * @param battery 机器人电量值
	 */
	public void saveLocalBattery(Context context,String userName, String battery) {

		if (context == null || StringUtils.isEmpty(userName) || StringUtils.isEmpty(battery)) {
			return;
		}

		// The key is the passed name plus robotBattery, e.g. u1robotBattery, but the entry is
		// filed under DataContainer's current username; getRobotBatteryFromLocal builds both parts
		// the same way, so a value is found only while the same user is current.
		String robotBattery = userName + ROBOT_BATTERY_KEY;
		LocalDataService.getInstance().saveLocalData(context,DataContainer.getDataContainer()
				.getCurrentUsername(), robotBattery, battery);
	}
	
	/**
	 * 从本地中获取机器人电量
	 * 
	 * @param context 上下文
	 * @param userName 用户名
	 * @return 机器人电量
	 */
	public String getRobotBatteryFromLocal(Context context, String userName) {

		// 判断参数是否正确
		if (context == null || StringUtils.isEmpty(userName)) {
			return null;
		}
		// 声明返回值
		String battery = null;
		String robotBattery = userName + ROBOT_BATTERY_KEY;
		battery = LocalDataService.getInstance().getLocalStringData(context, DataContainer.getDataContainer()
				.getCurrentUsername(), robotBattery);

		if (StringUtils.isEmpty(battery)) {
			// A missing value reads as the string 0; null is returned only for bad arguments.
			battery = "0";
		}
		return battery;
	}
	
	/**
	 * 同步请求服务器，保存机器人当前电量
	 *
	 * @param robotName 机器人名字
	 * @param electricQuantity 当前电量
	 * @return 处理结果Result
	 */
	public HandleResult saveRobotBattery(String robotName, String electricQuantity) {
		// 判断参数是否合法
		if (StringUtils.isEmpty(robotName) || StringUtils.isEmpty(electricQuantity)) {
			return new HandleResult(80000);
		}

		// 封装请求参数
		Map<String, String> param = new HashMap<String, String>();
		// User and login UUID come from DataContainer rather than the caller, so the request
		// reflects whichever user DataContainer holds at call time.
		param.put("u", DataContainer.getDataContainer().getCurrentUsername());
		param.put("l", DataContainer.getDataContainer().getLoginUuid());
		param.put("n", robotName);
		param.put("q", electricQuantity);

		// 请求Server
		HttpResult httpResult = HttpUtil.postRequest(PadBotConstants.SERVER_IP + "cloudserver/updateRobotElectricQuantity.action",
				param);
		// 判断返回结果
		if (httpResult == null || StringUtils.isEmpty(httpResult.getEntity())) {
			return new HandleResult(90000);
		}
		
		// 处理返回结果
		return JsonUtils.jsonToObject(httpResult.getEntity(), HandleResult.class);
	}
	
	/**
	 * 同步请求服务器，通知Server当前登录者正在使用的机器人
	 * @param robotSN 机器人SN值
	 * @return 处理结果Result
	 */
	public HandleResult saveRobotSerialNumber(String robotSN) {

		//判断参数是否合法
		if (StringUtils.isEmpty(robotSN)) {
			return new HandleResult(80000);
		}
		
		// 封装请求参数
		Map<String, String> param = new HashMap<String, String>();
		// Same DataContainer-sourced identity as saveRobotBattery, with the SN sent as s.
		param.put("u", DataContainer.getDataContainer().getCurrentUsername());
		param.put("l", DataContainer.getDataContainer().getLoginUuid());
		param.put("s", robotSN);
		
		// 请求Server
		HttpResult httpResult = HttpUtil.postRequest(PadBotConstants.SERVER_IP + 
				"cloudserver/saveOrUpdateCurrentConnectRobot.action", param);
		// 判断返回结果
		if (httpResult == null || StringUtils.isEmpty(httpResult.getEntity())) {
			return new HandleResult(90000);
		}
		
		// 处理返回结果
		return JsonUtils.jsonToObject(httpResult.getEntity(), HandleResult.class);
	}
}
