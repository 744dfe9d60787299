/*
 * Holds the speech module's command codes and reply phrases, and converts between them.
 * transformToOrder maps a recognized English sentence to an integer command code. commandResp maps
 * a command code back to a spoken reply by picking one phrase at random from the matching array.
 * The other helpers (jokes, interludes, pardon and timeout replies) each draw one random element
 * from a single array, creating a fresh Random on every call. All state is static, and the phrase
 * arrays and a few strings are public and non-final, so any code can replace them and change later
 * replies.
 */
package cn.zenrerio.padbotlib.constant;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * 语音识别相关的静态变量
 */
public class SpeechConstants {

	public static final String APP_TYPE_PADBOT = "padbot";
	
	public static final String SPEECH_REQUEST_TYPE_ANSWER = "1";

	public static final String SPEECH_VERSION = "1";

	public static final String SPEECH_RESULT_FROM_XF = "xf";

	public static final String SPEECH_RESULT_FROM_SOLR_QA = "solr_qa";
	
	public static final String SPEECH_SERVICE_TYPE_ERROR = "error";
	
	public static final String SPEECH_SERVICE_TYPE_FAQ = "faq";
	
	public static final String SPEECH_SERVICE_TYPE_COOKBOOK = "cookbook";
	
	public static final String SPEECH_SERVICE_TYPE_WEATHER = "weather";
	
	public static final String SPEECH_SERVICE_TYPE_SHEDULE = "schedule";
	
	public static final String SPEECH_SERVICE_TYPE_MAP = "map";

	public static final int NO_DATA_SLEEP_THRESHOLD = Integer.MAX_VALUE;

	public static final String ORDER_WAKEUP = "<wakeup>";
	
	public static final String ORDER_DIALOGUE = "<dialogue>";

	public static final String ORDER_INTERACTION = "<interaction>";
	
	public static final String ORDER_POSTFIX = "<postfix>";
	
	public static final String ORDER_UIACTION = "<uiaction>";
	
	public static final String ORDER_DIRECTION = "<direction>";
	
	public static final String ORDER_COMPLEMENT = "<complement>";
	
	public static final String ORDER_SMART_HOME = "<smarthome>";
	
	public static final String ORDER_ROUTE = "<route>";

	/**
	 * transformToOrder never returns this code, but commandResp answers it from
	 * PADBOT_SPEAK_ENGLISH.
	 */
	public static final int DIALOGUE_COMMAND_EN = 6001;

	public static final int DIALOGUE_COMMAND_CN = 6002;			// 这个命令与下面的changeToChineseOrderInt对应
	
	public static final int FACE_RECOGNIZE = 9001;

	public static final int FACE_TRAIN= 9002;

	/**
	 * transformToOrder returns this when the lowercased sentence contains TELL_A_JOKE anywhere;
	 * commandResp has no branch for it, so there it gets DEFAULT_COMMAND_RESP.
	 */
	public static final int JOKE_COMMAND = 7001;

	/**
	 * commandResp answers this code with a random line from PADBOT_WAKEUP.
	 */
	public static final int WAKE_UP = 7002;

	/**
	 * Motion codes run from 1000 to 1017, and commandResp has phrase pools for most of them; the
	 * KEEP_ codes (1007 to 1010) and SLEEP (1013) fall through to DEFAULT_COMMAND_RESP.
	 */
	public static final int SPEECH_RESULT_STOP = 1000;

	public static final int SPEECH_RESULT_FORWARD = 1001;

	public static final int SPEECH_RESULT_LEFT = 1002;

	public static final int SPEECH_RESULT_RIGHT = 1003;

	public static final int SPEECH_RESULT_BACKWARD = 1004;

	public static final int SPEECH_RESULT_HEAD_UP = 1005;

	public static final int SPEECH_RESULT_HEAD_DOWN = 1006;

	public static final int SPEECH_RESULT_KEEP_FORWARD = 1007;

	public static final int SPEECH_RESULT_KEEP_LEFT = 1008;

	public static final int SPEECH_RESULT_KEEP_RIGHT = 1009;

	public static final int SPEECH_RESULT_KEEP_BACKWARD = 1010;

	public static final int SPEECH_RESULT_START_AUTO_CHARGE = 1011;

	public static final int SPEECH_RESULT_STOP_AUTO_CHARGE = 1012;

	public static final int SPEECH_RESULT_SLEEP = 1013;

	public static final int SPEECH_RESULT_TURN_BACK = 1014;

	public static final int SPEECH_RESULT_FASTER = 1015;

	public static final int SPEECH_RESULT_SLOWER = 1016;
	
	public static final int SPEECH_RESULT_COME_HERE = 1017;
	
	public static final int SPEECH_RESULT_XMLY = 999;
	
	public static final int SPEECH_RESULT_CONFIRM = 2013;
	
	public static final int SPEECH_RESULT_CANCEL = 2014;
	
	public static final int VOICE_TURN_UP = 8001;

	public static final int VOICE_TURN_DOWN = 8002;

	public static final int VOICE_TURN_MAX = 8003;

	public static final int VOICE_TURN_MIN = 8004;
	
	public static final int SPEECH_RESULT_TURN_ON_LIGHT = 5001;

	public static final int SPEECH_RESULT_TURN_OFF_LIGHT = 5002;
	
	public static final int SPEECH_RESULT_LAUGH = 3020;
	
	public static final int SPEECH_RESULT_TAKE_PICTURE = 3021;

	public static final int SPEECH_RESULT_CONNECT_XIAOMEI = 3022;

	public static final int SPEECH_RESULT_NOD = 3023;

	public static final int SPEECH_RESULT_SHAKE = 3024;
	
	public static final int SPEECH_RESULT_FACE_REGISTER = 9003;
	
	public static final int SPEECH_RESULT_MOVEMENT_STOP = 4001;		// 停止行走
	
	public static final int SPEECH_RESULT_MOVEMENT_GO_BAR = 4002;		// 移动到酒吧
	
	public static final int SPEECH_RESULT_MOVEMENT_GO_FINANCE_ROOM = 4003;		// 移动到财务室
	
	public static final int SPEECH_RESULT_MOVEMENT_GO_DEVELOP_AREA = 4004;		// 移动到开发区
	
	public static final int SPEECH_RESULT_MOVEMENT_GO_MEETING_ROOM = 4005;		// 移动到会议室

	public static final String XF_APP_ID = "YOUR_XF_APP_ID";
	
	/**
	 * These error codes are held as strings rather than ints, so they must be compared with
	 * equals, not ==.
	 */
	public static final String XF_SPEECH_ERROR_NO_DATA = "10118";
	
	public static final String XF_SPEECH_ERROR_TIMEOUT = "10114";
	
	public static final String XF_SPEECH_ERROR_NO_MATCH = "20005";
	
	public static final String XF_NETWORK_TIMEOUT = "20002";
	
	public static final String XF_SPEECH_ERROR_RECORD_FAIL = "20006";

	public static final int WAKEUP_THRESHOLD = -20;

	public static final int DEFAULT_ACCEPT_VOL_CHANGE_COUNT = 0;

	public static final String ACTIVITYINDEX = "activityindex";

	/**
	 * The four navigation mode values are distinct and cover 0 to 3.
	 */
	public static final int SIMPLEGPSNAVI = 2;
	
	public static final int SIMPLEHUDNAVIE = 0;
	
	public static final int SIMPLEROUTENAVI = 3;
	
	public static final int EMULATORNAVI = 1;
	
	public static final String ISEMULATOR = "isemulator";
	
	/**
	 * transformToOrder matches this as a substring of the lowercased sentence, so it must stay
	 * lowercase; for example "Please Tell A Joke now" yields JOKE_COMMAND.
	 */
	public static final String TELL_A_JOKE = "tell a joke";
	
	public static final String PLAY_A_SONG_CN = "放一首歌";
	
	public static final String[] PLAY_A_SONG_EN = new String[] {
			"play a song", "sing a song", "listen a song",
			"play songs", "sing songs", "listen to the music",
			"play an english song", "sing an english song", "listen to an english song",
			"play english songs", "sing english songs", "listen to english songs"
	};
	
	/**
	 * These fields are non-final, so other code may reassign the welcome phrases at run time, and
	 * readers see whatever was stored last.
	 */
	public static String welcomeWord = "来啦";
	public static String welcomeWordForEn = "I am coming";
	
	public static final String ENGINE_TYPE_LOCAL = "local";
	
	public static final String ENGINE_TYPE_CLOUD = "cloud";
	
	public static final String ENGINE_TYPE_MIX = "mix";
	
	/**
	 * Like welcomeWord, this is non-final, so the robot name can be changed at run time.
	 */
	public static String default_robotName = "小宝";
	
	public static final String DIALOGUE_ENGLISH_VOICER = "catherine";
	
	public static final int OFFLINE_RECOGNIZER_CONFIDENCE = 40;
	
	/**
	 * 各键盘指令脚本
	 */
	/** 向前 */
	public static String[] PADBOT_FORWARD = {"我要出发咯", "一二一！一二一", "起[=qi2]步[=bu2][p300]走[=zou4]" };
	/** 向左 */
	public static String[] PADBOT_LEFT = { "左转弯，请注意", "看我漂移一个" };
	/** 向右 */
	public static String[] PADBOT_RIGHT = { "右转弯，请注意", "看我漂移一个" };

	/** 后退 */
	public static String[] PADBOT_BACK = { "小宝倒着也能走", "请注意，倒车" };
	/** 向上 */
	public static String[] PADBOT_UP = { "举头望明月", "四十五度仰望天空" };
	
	/** 向下 */
	public static String[] PADBOT_DOWN = { "低头思故乡", "让我看看地上有没有钱" };
	
	/** 停止 */
	public static String[] PADBOT_STOP = { "咦，我被定住了", "一二三，木头人" };
	
	/** 去吃饭 */
	public static String[] PADBOT_CHARGE = { "我刚好饿了", "开饭咯", "好开心，主人记得让我充电了" };
	
	/** 吃完了 */
	public static String[] PADBOT_STOP_CHARGING = { "噢，大餐结束了", "呜呜，还没吃饱呢" };
	
	/** 转身 */
	public static String[] PADBOT_TRUN = { "看我华丽的转身", "神龙摆尾尾尾" };

	/** 过来 */
	public static String[] PADBOT_COME = { "我来啦", "立马飞奔过来" };
	
	/** 唤醒*/
	public static String[] PADBOT_WAKEUP = { "在", "我来啦", "主人找我吗", "刚才睡的好香", "刚才梦见主人了" };
	
	/** 英文*/
	public static String[] PADBOT_SPEAK_ENGLISH = { "Let's do it", "I'm ready", "let's talk" };
	
	/** 中文*/
	public static String[] PADBOT_SPEAK_CN = { "换我出场啦", "我来接力"};
	
	/** 加速*/
	public static String[] PADBOT_FASTER = { "进入跑步模式", "升档，加速"};
	
	/** 减速*/
	public static String[] PADBOT_SLOWER = { "好~~的~~", "进入龟速模式", "降档，缓行"};
	
	/** 回答时的默认文字*/
	public static final String DEFAULT_COMMAND_RESP = "遵命";

	/**
	 * Walks an if/else chain in fixed order and draws a uniform random index into the matching
	 * phrase array. For example, SPEECH_RESULT_LEFT (1002) returns one of the two PADBOT_LEFT
	 * lines with equal chance. Any code without a branch, including 0 from transformToOrder,
	 * returns DEFAULT_COMMAND_RESP. Each pool must stay non-empty, because Random.nextInt(0)
	 * throws IllegalArgumentException.
	 */
	public static String commandResp(int indexNum) {
		String resp;
		Random random = new Random();
		if (indexNum == SPEECH_RESULT_FORWARD) {
			resp = PADBOT_FORWARD[random.nextInt(PADBOT_FORWARD.length)];
		} else if (indexNum == SPEECH_RESULT_LEFT) {
			resp = PADBOT_LEFT[random.nextInt(PADBOT_LEFT.length)];
		} else if (indexNum == SPEECH_RESULT_RIGHT) {
			resp = PADBOT_RIGHT[random.nextInt(PADBOT_RIGHT.length)];
		} else if (indexNum == SPEECH_RESULT_BACKWARD) {
			resp = PADBOT_BACK[random.nextInt(PADBOT_BACK.length)];
		} else if (indexNum == SPEECH_RESULT_HEAD_UP) {
			resp = PADBOT_UP[random.nextInt(PADBOT_UP.length)];
		} else if (indexNum == SPEECH_RESULT_HEAD_DOWN) {
			resp = PADBOT_DOWN[random.nextInt(PADBOT_DOWN.length)];
		} else if (indexNum == SPEECH_RESULT_STOP) {
			resp = PADBOT_STOP[random.nextInt(PADBOT_STOP.length)];
		} else if (indexNum == SPEECH_RESULT_START_AUTO_CHARGE) {
			resp = PADBOT_CHARGE[random.nextInt(PADBOT_CHARGE.length)];
		} else if (indexNum == SPEECH_RESULT_STOP_AUTO_CHARGE) {
			resp = PADBOT_STOP_CHARGING[random.nextInt(PADBOT_STOP_CHARGING.length)];
		} else if (indexNum == SPEECH_RESULT_TURN_BACK ) {
			resp = PADBOT_TRUN[random.nextInt(PADBOT_TRUN.length)];
		} else if (indexNum == SPEECH_RESULT_COME_HERE ) {
			resp = PADBOT_COME[random.nextInt(PADBOT_COME.length)];
		} else if (indexNum == changeToChineseOrderInt ) {
			resp = PADBOT_SPEAK_CN[random.nextInt(PADBOT_SPEAK_CN.length)];
		} else if (indexNum == DIALOGUE_COMMAND_EN ) {
			resp = PADBOT_SPEAK_ENGLISH[random.nextInt(PADBOT_SPEAK_ENGLISH.length)];
		} else if (indexNum == WAKE_UP ) {
			resp = PADBOT_WAKEUP[random.nextInt(PADBOT_WAKEUP.length)];
		} else if (indexNum == SPEECH_RESULT_FASTER ) {
			resp = PADBOT_FASTER[random.nextInt(PADBOT_FASTER.length)];
		} else if (indexNum == SPEECH_RESULT_SLOWER ) {
			resp = PADBOT_SLOWER[random.nextInt(PADBOT_SLOWER.length)];
		} else {
			resp = DEFAULT_COMMAND_RESP;
		}
		return resp;
	}
	
	/**
	 * Lowercases the sentence and looks for an exact match in each command list in turn, returning
	 * the code of the first list that matches. So "Turn Left" becomes "turn left" and yields
	 * SPEECH_RESULT_LEFT (1002), while "turn left now" matches nothing and returns 0. Only the
	 * joke check is a substring test. A null sentence throws NullPointerException at the first
	 * toLowerCase.
	 */
	public static int transformToOrder(String recognizedSentence){
		int result = 0;
		// Checked first, so a sentence in this list wins over every later list.
		if(changeToChineseOrderStrings.contains(recognizedSentence.toLowerCase())){
			result = changeToChineseOrderInt;
		}
		else if(recognizeToGoForwardOrderStrings.contains(recognizedSentence.toLowerCase())){
			result = SPEECH_RESULT_FORWARD;
		}
		else if(recognizeToGoBackOrderStrings.contains(recognizedSentence.toLowerCase())){
			result = SPEECH_RESULT_BACKWARD;
		}
		else if(recognizeToMoveLeftOrderStrings.contains(recognizedSentence.toLowerCase())){
			result = SPEECH_RESULT_LEFT;
		}
		else if(recognizeToMoveRightOrderStrings.contains(recognizedSentence.toLowerCase())){
			result = SPEECH_RESULT_RIGHT;
		}
		else if(recognizeToStopOrderStrings.contains(recognizedSentence.toLowerCase())){
			result = SPEECH_RESULT_STOP;
		}
		else if(recognizeToHeadUpOrderStrings.contains(recognizedSentence.toLowerCase())){
			result = SPEECH_RESULT_HEAD_UP;
		}
		else if(recognizeToHeadDownOrderStrings.contains(recognizedSentence.toLowerCase())){
			result = SPEECH_RESULT_HEAD_DOWN;
		}
		else if(recognizeToComeHereOrderStrings.contains(recognizedSentence.toLowerCase())){
			result = SPEECH_RESULT_COME_HERE;
		}
		else if(recognizedSentence.toLowerCase().contains(TELL_A_JOKE)){
			result = JOKE_COMMAND;
		}
		
		return result;
		
	}
	
	/**
	 * Returns one jokes entry at random; jokes is public and non-final, and replacing it with an
	 * empty array would make nextInt throw.
	 */
	public static String tellAJoke(){
		String sentence;
		Random random = new Random();
		int index = random.nextInt(jokes.length);
		sentence = jokes[index];
		return sentence;
	}

	/**
	 * Each joke is one string built by concatenation with no separators, so its sentences run
	 * together exactly as written.
	 */
	public static String[] jokes = { "Little Robert asked his mother for two cents. \"What did you do with the money I gave you yesterday?\"" +
			"\"I gave it to a poor old woman,\" he answered." +
			"\"You're a good boy,\" said the mother proudly. \"Here are two cents more. But why are you so interested in the old woman?\"" +
			"\"She is the one who sells the candy.\"", 
			
			
			"Question: What's the difference between a monkey and a flea?" +
			"Answer: A monkey can have fleas, but a flea can't have monkeys.",

			"George comes from school on the first of September." +
			"George, how did you like your new teacher? asked his mother." +
			"I didn't like her, Mother, because she said that three and three were six and then she said that two and four were six too" };
	
	/**
	 * Returns a random short acknowledgement; the English counterpart below reads the private
	 * sentencesInterludeEn.
	 */
	public static String interludeSentenceCn(){
		String sentence;
		Random random = new Random();
		int index = random.nextInt(sentencesInterludeCn.length);
		sentence = sentencesInterludeCn[index];
		return sentence;
	}
	
	public static String interludeSentenceEn(){
		String sentence;
		Random random = new Random();
		int index = random.nextInt(sentencesInterludeEn.length);
		sentence = sentencesInterludeEn[index];
		return sentence;
	}

	public static String[] sentencesInterludeCn = { "好的主人", "听到了主人", "好嘞",  "收到", "知道了", "听到了"};

	private static String[] sentencesInterludeEn = { "got it", "Roger that" };
	
	/**
	 * Chooses the Chinese or English pardon pool by isChinese and returns a random element; both
	 * branches overwrite the initial index of 0 before it is used.
	 */
	public static String pardonSentence(boolean isChinese){
		String sentence;
		Random random = new Random();
		int index = 0;
		if(isChinese){
			index = random.nextInt(sentencesPardonCn.length);
			sentence = sentencesPardonCn[index];
		}
		else{
			index = random.nextInt(sentencesPardonEn.length);
			sentence = sentencesPardonEn[index];
		}
		return sentence;
	}
	
	/**
	 * Same shape as pardonSentence, but draws from the network-timeout pools.
	 */
	public static String timeoutSentence(boolean isChinese){
		String sentence;
		Random random = new Random();
		int index = 0;
		if(isChinese) {
			index = random.nextInt(networkTimeoutCn.length);
			sentence = networkTimeoutCn[index];
		} else {
			index = random.nextInt(networkTimeoutEn.length);
			sentence = networkTimeoutEn[index];
		}
		return sentence;
	}
	
	/**
	 * These arrays are private, so their lines are reachable only through pardonSentence.
	 */
	private static String[] sentencesPardonCn = {"主人，派宝听不清楚", "主人您说慢点，小宝听力不好", "主人您再说一遍好吗", "小宝刚才走神了，主人您说的是什么", "小宝刚去看漂亮裙子了，没听到您说什么"};

	private static String[] sentencesPardonEn = {"Master, padbot can not hear clearly",
			"Master, please speak slowly, padbot hearing is not good", "Would you say it again, please",
			"Padbot just distracted, master, what you say",
			"Padbot just to see a beautiful dress, did not hear what you say"};

	private static String[] networkTimeoutCn = { "主人，网络慢的像蜗牛一样", "网络状况不好，请稍后再试", "面对这样的破网络，小宝都无能为力了", "偶滴神啊，网络太卡"};
	
	/**
	 * The array reference is final, but its elements can still be overwritten.
	 */
	public static final String[] faceRecognizesKeyWord = new String[] {"我是", "我叫", "我名字是", 
		"我名字叫", "我的名字叫", "我的名字是", 
		"小宝这是", "他是", "他叫", 
		"他的名字叫", "他的名字是"};
	
	/** 食谱相关自然语言识别列表 **/
	public static final String[] COOKBOOK_NEXT_STEP = {"下一步", "下一个", "下步"};
	public static final String[] COOKBOOK_LAST_STEP = {"上一步", "上一个", "上步", "上一部" };
	
	/** 日程安排相关自然语言识别列表 */
	public static final String[] VIEW_SCHEDULE_KEYWORD = { "显示日程", "展示日程", "看一下日程", "看下日程", "看日程", "告诉我日程" };
	
	/**
	 * Only timeoutSentence reads this array, when isChinese is false.
	 */
	private static String[] networkTimeoutEn = {"Master, the network is slow as a snail", 
			"The network is not in good condition. Please try again later",
			"Faced with such a broken network, Padbot can do nothing",
			"Oh my God, the network is too slow"};
	
	/**
	 * Entries must be lowercase, because transformToOrder lowercases the input before an exact
	 * contains check. Arrays.asList makes each list fixed-size, so add or remove throws
	 * UnsupportedOperationException.
	 */
	public static final List<String> recognizeToGoForwardOrderStrings = 
			Arrays.asList("go forward", "step forward", "go ahead", "forward");
	/**
	 * Because matching is exact, bare words such as "back" match only when spoken alone.
	 */
	public static final List<String> recognizeToGoBackOrderStrings = 
			Arrays.asList("back up", "give back", "walk back", "go back", "back", "go backward");
	public static final List<String> recognizeToMoveLeftOrderStrings = 
			Arrays.asList("turn left", "move left", "to the left", "turn to the left", "left");
	public static final List<String> recognizeToMoveRightOrderStrings = 
			Arrays.asList("turn right", "move right", "to the right", "turn to the right", "right");
	public static final List<String> recognizeToStopOrderStrings = 
			Arrays.asList("stop", "stop moving");
	public static final List<String> recognizeToHeadUpOrderStrings = 
			Arrays.asList("look up", "head up", "look upward");
	public static final List<String> recognizeToHeadDownOrderStrings = 
			Arrays.asList("look down", "head down", "downward");
	public static final List<String> recognizeToComeHereOrderStrings = 
			Arrays.asList("come here");
	
	public static final List<String> sleepOrders = 
			Arrays.asList("小宝睡觉", "小宝睡眠", "闭嘴");
	
	/**
	 * Includes phrases such as "ok padbot", so transformToOrder treats them as a switch to Chinese
	 * ahead of any other command.
	 */
	public static final List<String> changeToChineseOrderStrings = 
			Arrays.asList("let us talk in chinese", "let us speak in chinese", "let's talk in chinese", "let's speak in chinese", 
					"ok padbot", "ok chinese", "okay padbot", "okay chinese", 
					"could you speak chinese", "please say chinese");
	/**
	 * Same value as DIALOGUE_COMMAND_CN; transformToOrder returns this field and commandResp tests
	 * for it.
	 */
	public static final int changeToChineseOrderInt = 6002;
	
	public static enum SPEAK_MODE{
		INTERRUPT, QUEUE, CANCEL;
	}

}
