/*
 * Singleton that sends a user's spoken text to the server's yuyi endpoint in a blocking GET
 * request and parses the reply into a SpeechAnswerResult. getSpeechResult returns null for empty
 * input and for a missing or empty response, so callers must handle null.
 */
package cn.zenrerio.padbotlib.service;

import cn.zenrerio.padbotlib.constant.PadBotConstants;
import cn.zenrerio.padbotlib.domain.HttpResult;
import cn.zenrerio.padbotlib.domain.SpeechAnswerResult;
import cn.zenrerio.padbotlib.util.HttpUtil;
import cn.zenrerio.padbotlib.util.JsonUtils;
import cn.zenrerio.padbotlib.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 智能语音服务
 *
 */
public class SpeechService {
	
	private static SpeechService instance = new SpeechService();
	
	private SpeechService() {
		
	}
	
	public static SpeechService getInstance() {
		return instance;
	}
	
	/**
	 * 同步请求服务器，获取语音对话返回结果
	 * 
	 * @param userSpeech 用户语音
	 * @return 语音对话返回结果，没有返回null
	 */
	public SpeechAnswerResult getSpeechResult(String userSpeech) {
		// 判断参数是否为空
		if (StringUtils.isEmpty(userSpeech)) {
			return null;
		}
		HttpResult httpResult = null;
		// 设置请求参数
		Map<String, String> params = new HashMap<String, String>();
		params.put("app", "padbot");
		params.put("v", "1");
		params.put("typ", "1");
		params.put("info", userSpeech);

		// 对用户输入进行URL编码，避免破坏查询参数
		String encodedSpeech;
		try {
			// The text is encoded as UTF-8 before being appended, so spaces or & cannot split the
			// query; a b&c becomes a+b%26c.
			encodedSpeech = URLEncoder.encode(userSpeech, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this fallback to the raw text is not expected to run.
			encodedSpeech = userSpeech;
		}
		String url = PadBotConstants.SERVER_IP + "yuyi?app=padbot&v=1&typ=1&info=" + encodedSpeech;
		httpResult = HttpUtil.sendGetRequset(url);
		// 判断返回对象是否为空
		if (httpResult == null || StringUtils.isEmpty(httpResult.getEntity())) {
			return null;
		}
		// 处理返回结果
		return JsonUtils.jsonToObject(httpResult.getEntity(), SpeechAnswerResult.class);
	}
}
