/*
 * Bound service that turns spoken commands into numeric command codes, offline, with PocketSphinx.
 * init picks Chinese or English model files from the current language and syncs the assets to a
 * directory. It then builds the static recognizer with one n-gram search and fills the static
 * actions map, from word to code, out of the commands asset. startRecognize does nothing until
 * init has built the recognizer. Each final hypothesis becomes a code string for the handler given
 * through setHandleSpeechRecognizeInterface. The recognizer stops itself at end of speech, on
 * timeout and on error, so each new utterance needs another startRecognize.
 */
package cn.zenrerio.padbotphone.androidservice.cmusphinx;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import cn.zenrerio.padbotlib.util.LocalUtils;

import edu.cmu.pocketsphinx.Hypothesis;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 手机语音识别服务（sphinx 离线识别）
 */
public class SphinxCommandRecognizeService extends Service {

	private static String TAG = "SphinxCommandRecognizeService";
	
	/**
	 * Search name registered in setupRecognizer and started in restartRecognize; the two must
	 * match or listening starts a search that does not exist.
	 */
	private static final String PADBOT_ACTIONS = "actions";
	
	/**
	 * Overwritten by init, so the default only matters before init runs.
	 */
	private boolean lang_Chinese = true;
	private String lang_dic;
	private String lang_lm;
	private String lang_ptm;
	/**
	 * Asset read by readCommands, one command per line in the form code:word,word.
	 */
	private String commandsFile = "commands";
	private String splitter_comma = ",";
	private String splitter_colon = ":";
	
	/**
	 * Static, so it is shared by every instance and outlives the service; once filled, later init
	 * calls do not reload it while the process lives.
	 */
	public static Map<String,Integer> actions = new HashMap<String,Integer>();
	
	/**
	 * May be null; every call site checks before use, so events with no handler are only logged.
	 */
	private IHandleSpeechRecognizeInterface handleSpeechRecognizeInterface;
	
	/**
	 * @return the handleSpeechRecognizeInterface
	 */
	public IHandleSpeechRecognizeInterface getHandleSpeechRecognizeInterface() {
		return handleSpeechRecognizeInterface;
	}

	/**
	 * @param handleSpeechRecognizeInterface the handleSpeechRecognizeInterface to set
	 */
	public void setHandleSpeechRecognizeInterface(
			IHandleSpeechRecognizeInterface handleSpeechRecognizeInterface) {
		this.handleSpeechRecognizeInterface = handleSpeechRecognizeInterface;
	}

	/**
	 * Client callbacks; speechRegcognizSuccess receives the command code from command2Code, not
	 * the recognized text.
	 */
	public interface IHandleSpeechRecognizeInterface {
		/**
		 * 开始语音识别
		 */
		void speechRegcognizeStart();
		/**
		 * 识别成功
		 */
		void speechRegcognizSuccess(String result);
		/**
		 * 识别结束
		 */
		void speechRegcognizeEnd();
		/**
		 * 识别过程出错
		 */
		void speechRegcognizeError(String error);
		
		/**
		 * 构建语法成功
		 */
		void buildGrammarSuccesss();
		
		/**
		 * 构建语法出错
		 */
		void buildGrammarError(String error);
	}
	
	/**
	 * Lets a client bound in the same process reach the service object directly and call init,
	 * setHandleSpeechRecognizeInterface and startRecognize on it.
	 */
	public class SphinxCommandRecognitionBinder extends Binder {
		public SphinxCommandRecognizeService getService(){
			return SphinxCommandRecognizeService.this;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG,"------------------------ onBind.................. intent = " + intent);
		return new SphinxCommandRecognitionBinder();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG,"onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG,"onUnbind");
		return super.onUnbind(intent);
	}
	
	/**
	 * Static and shared; it stays null until setupRecognizer succeeds, and onDestroy sets it back
	 * to null.
	 */
	public static SpeechRecognizer recognizer;  
	
	public SphinxCommandRecognizeService(){
		
	}
	
	/**
	 * Initialize Recognizer Service;
	 */
	public void init(){
		lang_Chinese =LocalUtils.isCurrentLanguageSimplifiedChinese();
		if(lang_Chinese){
			lang_dic = "cncmd.dic";
			lang_lm = "cncmd.lm";
			lang_ptm = "zh-cn-ptm";
		}else{
			lang_dic = "encmd.dic";
			lang_lm = "encmd.lm";
			lang_ptm = "en-us-ptm";
		}
		try {
			 // Assets are synced first because setupRecognizer reads the model files from the
			 // returned directory; readCommands runs after it.
			 Assets assets = new Assets(this);
		        File assetDir= assets.syncAssets(false);
		        setupRecognizer(assetDir);
		        readCommands(assets);
		} catch (IOException e) {
			e.printStackTrace();
			if(handleSpeechRecognizeInterface != null){
				handleSpeechRecognizeInterface.buildGrammarError(e.getMessage());
			}
		}
	}
	
	private void readCommands(Assets assets) {
		try {
			// Skips loading when the map is already filled by an earlier init.
			if(actions.size()>0){
				Log.i(TAG,"--------------------------- commands already in cache , abort loading.....");
				return;
			}
			List<String> commands = assets.readLines(assets.openAsset(commandsFile));
			for (String command : commands) {
				// Example: "3:forward, go ahead" splits into "3" and "forward, go ahead", giving
				// forward→3 and go ahead→3; a line with no colon or with several is skipped, and a
				// word listed twice keeps the later code.
				String[] commandArray = command.split(splitter_colon);
				if(commandArray.length!=2){
					continue;
				}
				String[] wordSplitArray = commandArray[1].split(splitter_comma);
				for (String word : wordSplitArray) {
					actions.put(word.trim(), Integer.valueOf(commandArray[0]));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unknown text maps to "0"; for example "forward" with the map above returns "3".
	 */
	private String command2Code(String command) {
		if(actions.get(command) == null){
			return "0";
		}
		return String.valueOf("" + actions.get(command));
	}

	private void setupRecognizer(File assetsDir) throws IOException {
		Log.i(TAG,"-------------------- init recognizer : " + lang_dic + "  " + lang_lm + "   " + lang_ptm);
		// The acoustic model and dictionary come from the synced directory; attaching
		// recognizerListener routes every recognizer event through the callbacks below.
		recognizer = SpeechRecognizerSetup.defaultSetup()
	                .setAcousticModel(new File(assetsDir, lang_ptm))
	                .setDictionary(new File(assetsDir, lang_dic))
	                .setInteger("-ds", 2)
	                .setKeywordThreshold(25f)
	                .setBoolean("-allphone_ci", true)
	                .getRecognizer();
		recognizer.addListener(recognizerListener);
        // The language model file is registered under PADBOT_ACTIONS, so listening uses only the
        // command vocabulary.
        File menuGrammar = new File(assetsDir, lang_lm);
        recognizer.addNgramSearch(PADBOT_ACTIONS,menuGrammar);
	}
	
	private void restartRecognize(){
		// Stops any running search before starting a new one, with 10000 passed as the timeout.
		recognizer.stop();
		recognizer.startListening(PADBOT_ACTIONS, 10000);
	}
	
	private RecognitionListener recognizerListener = new RecognitionListener() {
		
		@Override
		public void onTimeout() {
			Log.i(TAG,"------------------------ on timeout ............");
			// The handler is not told about a timeout; the session just ends.
			recognizer.cancel();
			recognizer.stop();
		}
		
		@Override
		public void onResult(Hypothesis hypothesis) {
			if(hypothesis !=null){
				String text=hypothesis.getHypstr();
				Log.i(TAG,"-------------- result : " + text);
				if(handleSpeechRecognizeInterface != null){
					Log.i(TAG,"------------------------onResult handleSpeechRecognizeInterface is not null ");
					// The text is trimmed and lowercased in the default locale before lookup, so
					// keys in the commands file must be lowercase to match; "Forward " becomes
					// "forward", then "3".
					String code = command2Code(text.trim().toLowerCase(Locale.getDefault()));
					Log.i(TAG,"----------   result：" + text + "   code : " + code);
					handleSpeechRecognizeInterface.speechRegcognizSuccess(code);
				}
			}
			
		}
		
		@Override
		public void onPartialResult(Hypothesis hypothesis) {
			// Partial hypotheses are only logged, never sent to the handler.
			if(hypothesis==null){
				return;
			}
			String text=hypothesis.getHypstr();
			Log.i(TAG,"----------- on partial result : " + text);
		}
		
		@Override
		public void onError(Exception e) {
			Log.i(TAG,"------------------------ on error ............");
			// Cancel and stop run before the handler hears the error message.
			recognizer.cancel();
			recognizer.stop();
			if(handleSpeechRecognizeInterface != null){
				handleSpeechRecognizeInterface.speechRegcognizeError(e.getMessage());
			}
		}
		
		@Override
		public void onEndOfSpeech() {
			Log.i(TAG,"------------------------ on end of speech ............");
			// The handler is told the speech ended before the recognizer is stopped.
			if(handleSpeechRecognizeInterface != null){
				handleSpeechRecognizeInterface.speechRegcognizeEnd();
			}
			recognizer.stop();
		}
		
		@Override
		public void onBeginningOfSpeech() {
			Log.i(TAG,"------------------------ on begin of speech ............");
			if(handleSpeechRecognizeInterface != null){
				handleSpeechRecognizeInterface.speechRegcognizeStart();
			}
		}
	};

	public void startRecognize(boolean force) {
		Log.i(TAG,"----------------------------- start recognize ......");
		// Returns quietly when init has not run or onDestroy has cleared the recognizer.
		if (recognizer == null) {
			return;
		}
		restartRecognize();
	}

	
	public void stopRecognize() {
		if (recognizer != null) {
			recognizer.stop();
		}
	}
	
	public void cancelRecognize() {
		if (recognizer != null) {
			recognizer.cancel();
		}
	}
	
	
	@Override
	public void onDestroy() {
		// Cancel comes before shutdown; nulling the static makes later startRecognize calls return
		// early until init runs again.
		if (recognizer != null) {
	          recognizer.cancel();
	          recognizer.shutdown();
	          recognizer = null;
	      }
		super.onDestroy();
	}
}
