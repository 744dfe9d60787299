/*
 * Runs a voice chat screen. A bound recognition service passes each recognized phrase to this
 * activity. The activity either turns a fixed movement phrase into a robot order, or asks
 * SpeechService for an answer, adds the question and answer as chat rows and speaks the reply. The
 * service is bound in onStart and unbound in onStop, and the activity registers itself as the
 * service's result handler only in the connection callback, so speech callbacks start after
 * binding completes. Each spoken reply ends in speechSynthesizeEnd, which restarts recognition: a
 * listen, answer, listen loop that runs until the farewell phrase clears isContinue. Map answers
 * offer a navigation link that asks AMapNavi for a driving route and, on success, hands over to
 * the map navigation activity.
 */
package cn.zenrerio.padbothone.speech;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrerio.padbotlib.common.CommonAsyncTask;
import cn.zenrerio.padbotlib.common.UnitConversion;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.domain.SpeechAnswerResult;
import cn.zenrerio.padbotlib.domain.SpeechAskVo;
import cn.zenrerio.padbotlib.domain.SpeechChatVo;
import cn.zenrerio.padbotlib.domain.SpeechCookbookVo;
import cn.zenrerio.padbotlib.domain.SpeechWeatherVo;
import cn.zenrerio.padbotlib.service.SpeechService;
import cn.zenrerio.padbotphone.androidservice.SpeechAwakeAndRecognitionService;
import cn.zenrerio.padbotphone.common.PHActivity;
import cn.zenrerio.padbotphone.service.RobotNotifySendHandler;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.zenrerio.module.padbot.R;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as the recognition callback target for the service and as the AMapNavi listener; of the
 * navigation callbacks, only the route calculation outcome is acted on here.
 */
@SuppressLint("SetJavaScriptEnabled")
public class PHSpeechRecognizeActivity extends PHActivity implements SpeechAwakeAndRecognitionService.IHandleSpeechRecognizeInterface, AMapNaviListener , AMapNaviViewListener{

	//ListView
	private ListView speechChatListView;
	/**
	 * Tapping this button cancels any reply being spoken and starts a new recognition session.
	 */
	private ImageButton speechChatImageButton;
	
	/**
	 * Set by the adapter's getView to the ANSWER row being built, then read again later in the
	 * same getView call; it also decides which answer layouts get inflated for later rows.
	 */
	private SpeechAnswerResult speechAnswerResult;
	/**
	 * Set by getView to the ASK row being built; speechRegcognizSuccess declares a local variable
	 * with the same name, so it never writes this field.
	 */
	private SpeechAskVo speechAskVo;
	/**
	 * Null until onServiceConnected runs, which is why the button handler checks it before use.
	 */
	private SpeechAwakeAndRecognitionService speechAwakeAndRecognitionService; 
	private SpeechChatAdapter speechChatAdapter;
	/**
	 * Chat history shared with every adapter instance by reference; entries are added only inside
	 * runOnUiThread runnables and are never removed.
	 */
	private List<SpeechChatVo> speechChatVoList;
	/**
	 * Kept in a field so that onDestroy can pass the same listener to removeUpdates.
	 */
	private LocationListener locationListener;
	private LocationManager lm;  
	
	//机器人移动指令
	private String[] recognizeResultArray = new String[]{"抬头","向上看","低头","向下看","前进","向前","后退","向后","左转","向左","右转","向右",
    		"一直向前走","一直前进","一直向后走","一直后退","一直向左","一直左转","一直向右","一直右转","停止"}; 
	
	/**
	 * Log tag used by the recognition callbacks and by the adapter, which reads it through the
	 * outer instance.
	 */
	private String TAG = "PHSpeechRecognizeActivity";
    
    /**
     * Cleared by the farewell phrase; after that, speechSynthesizeEnd stops restarting
     * recognition, and nothing in this class sets it back to true.
     */
    private boolean isContinue = true;

	/**
	 * Upper bound in pixels for chat bubble text and cookbook images, worked out once in onCreate
	 * from the screen width.
	 */
	private int maxMessageViewWidthPx;
	
	//AMap
	private ProgressDialog mRouteCalculatorProgressDialog;
	/**
	 * Fixed start point of the driving route that the navigation link in a map row calculates.
	 */
	private NaviLatLng mNaviStart = new NaviLatLng(23.133917, 113.357891);
	/**
	 * Fixed end point of that same route.
	 */
	private NaviLatLng mNaviEnd = new NaviLatLng(23.386144, 113.302967);
	/**
	 * calculateDriveRoute takes lists of points, so onCreate puts the single start point into this
	 * list.
	 */
	private ArrayList<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
	/**
	 * Holds the single end point, added in onCreate next to the start point.
	 */
	private ArrayList<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();
	/**
	 * Links the bound service to this activity: on connect it stores the service and registers the
	 * activity as its handler; on disconnect it stops synthesis, recognition and wakeup and clears
	 * the handler.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder must be the service's SpeechRecognitionBinder, or this cast throws.
			speechAwakeAndRecognitionService = ((SpeechAwakeAndRecognitionService.SpeechRecognitionBinder)service).getService();
			// Recognition results, errors and end-of-synthesis events reach the activity only
			// after this registration.
			speechAwakeAndRecognitionService.setHandleSpeechRecognizeInterface(PHSpeechRecognizeActivity.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Stops all three speech activities before the handler is cleared, so a running
			// session does not call back into a handler that is going away.
			speechAwakeAndRecognitionService.stopSynthesize();
			speechAwakeAndRecognitionService.stopRecognize();
			speechAwakeAndRecognitionService.stopWakeup();
			speechAwakeAndRecognitionService.setHandleSpeechRecognizeInterface(null);
			unbindService(conn);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_speech_speech_recognize);
		// The shared TTS controller is started before location tracking and the UI are set up.
		TTSController.getInstance(this).startSpeaking();
		
		//实例化LocationManager对象  
        lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);  
        // Location setup is skipped entirely if the system returns no LocationManager; the chat UI
        // still works.
        if(lm!=null){
            // Asks for a fine-accuracy, low-power provider that reports altitude and bearing and
            // costs nothing; the provider name that getBestProvider returns is not kept.
            Criteria criteria = new Criteria();  
            criteria.setAccuracy(Criteria.ACCURACY_FINE);  
            criteria.setAltitudeRequired(true);  
            criteria.setBearingRequired(true);  
            criteria.setCostAllowed(false);  
            criteria.setPowerRequirement(Criteria.POWER_LOW); 
            lm.getBestProvider( criteria, false ); 
            // Seeds the location with the last known network fix before GPS updates arrive;
            // updateWithNewLocation ignores a null fix.
            Location lastKnownLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); 
            updateWithNewLocation(lastKnownLocation);
            // GPS updates come at most every 3000 ms, and only after a move of at least 8 metres.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000L, 8f, locationListener = new LocationListener() {
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }
                @Override
                public void onProviderEnabled(String provider) {
                	// When a provider is switched on, its last known fix is processed at once
                	// instead of waiting for the next update.
                	Location lastKnownLocation = lm.getLastKnownLocation(provider); 
                    updateWithNewLocation(lastKnownLocation);
                }
                @Override
                public void onProviderDisabled(String provider) {
                }
                @Override
                public void onLocationChanged(Location location) {
                    updateWithNewLocation(location);
                }
            } );
        }

        // Starts with an empty history; each later adapter is given this same list.
        speechChatVoList = new ArrayList<SpeechChatVo>();
        
        DisplayMetrics displayMetrics = new DisplayMetrics();
        displayMetrics = getResources().getDisplayMetrics();
        // Screen width minus the fixed side allowance of 50 + 144 + 50 + 100 = 344 design units,
        // converted by UnitConversion; if that came to 344 px on a 1080 px wide screen, bubbles
        // would be capped at 736 px.
        maxMessageViewWidthPx = displayMetrics.widthPixels - UnitConversion.adjustLayoutSize(this, (50 + 144 + 50 + 100));

        speechChatImageButton = (ImageButton) findViewById(R.id.speech_chat_image_button);
		speechChatListView = (ListView) findViewById(R.id.speech_chat_list_view);
		// A divider height of zero lets the chat bubbles sit next to each other without separator
		// lines.
		speechChatListView.setDividerHeight(0);

        speechChatImageButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Taps before the service connects are ignored.
				if (speechAwakeAndRecognitionService == null) {
					return;
				}
				// Synthesis and recognition are stopped before recognition restarts, so a tap in
				// the middle of a reply or of listening begins a fresh session.
				speechAwakeAndRecognitionService.stopSynthesize();
				speechAwakeAndRecognitionService.stopRecognize();
				speechAwakeAndRecognitionService.startRecognize();
			}	 
        });
        
        
        // A cancelable progress dialog is shown while a driving route is calculated and dismissed
        // by either route callback.
        mRouteCalculatorProgressDialog = new ProgressDialog(this);
		mRouteCalculatorProgressDialog.setCancelable(true);
		
		mStartPoints.add(mNaviStart);
		mEndPoints.add(mNaviEnd);
		
		// Registers with the AMapNavi singleton so the route callbacks below reach this activity;
		// onDestroy removes the registration again.
		AMapNavi.getInstance(this).setAMapNaviListener(this);
        setLayout();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Binding happens on every start; BIND_AUTO_CREATE creates the service if it is not
		// already running.
		bindService(new Intent(this, SpeechAwakeAndRecognitionService.class), conn, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Speech is stopped and the handler is cleared before unbinding, so no recognition
		// callback reaches a stopped activity.
		if (speechAwakeAndRecognitionService != null) {
			speechAwakeAndRecognitionService.stopSynthesize();
			speechAwakeAndRecognitionService.stopRecognize();
			speechAwakeAndRecognitionService.stopWakeup();
			speechAwakeAndRecognitionService.setHandleSpeechRecognizeInterface(null);
		}
		// Pairs with the bindService call in onStart.
		unbindService(conn);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The AMapNavi singleton outlives the activity, so the listener is removed here to stop
		// callbacks into a destroyed instance.
		AMapNavi.getInstance(this).removeAMapNaviListener(this);
		if (lm != null && locationListener != null) {
			// Stops the GPS updates requested in onCreate.
			lm.removeUpdates(locationListener);
		}
	}
	@Override  
	public void speechRegcognizSuccess(String speechRecognizeResult) {  
		// The farewell phrase is found with contains, so it may appear anywhere in the result. The
		// goodbye is spoken, and because isContinue is now false, the end of that speech does not
		// start another recognition session.
		if(speechRecognizeResult.contains("小宝可以了")){
			this.isContinue = false;
	        speechAwakeAndRecognitionService.startSynthesize("主人再见，小宝很高兴为您服务");  
	        speechAwakeAndRecognitionService.stopRecognize();
		}else{
			
			// Read once per result; if no robot is current, a movement phrase sends no order but
			// still restarts listening.
			final RobotVo currentRobotVo = DataContainer.getDataContainer().getCurrentRobotVo();
			
			//机器人移动
			String movetCommand = speechRecognizeResult.substring(0, speechRecognizeResult.length()-1);
	        // The last character of the result is dropped before matching, so a result of n
	        // characters is matched on its first n-1. The first pair is tested with contains and
	        // every later one with equals. Each branch sends its own order string through the
	        // RobotNotifySendHandler singleton, restarts recognition and returns without a spoken
	        // reply.
	        if (movetCommand.contains(recognizeResultArray[0]) || movetCommand.contains(recognizeResultArray[1])) {
	        	if(currentRobotVo!=null){
	        		RobotNotifySendHandler.getInstance().sendRobotOrder("X5");
				}
	        	speechAwakeAndRecognitionService.startRecognize();
	        	return;
			}
	
	        // Exact matches only: a result that adds words around the phrase at index 2 or 3 falls
	        // through to the answer service.
	        if (movetCommand.equals(recognizeResultArray[2]) || movetCommand.equals(recognizeResultArray[3])) {
	        	if(currentRobotVo!=null){
	        		RobotNotifySendHandler.getInstance().sendRobotOrder("XA");
				}
	        	speechAwakeAndRecognitionService.startRecognize();
	        	return;
			}
	
	        // Indices 4 and 5 must match exactly; a longer phrase that contains one of them goes
	        // on to the later checks.
	        if (movetCommand.equals(recognizeResultArray[4]) || movetCommand.equals(recognizeResultArray[5])) {
	        	if(currentRobotVo!=null){
	        		RobotNotifySendHandler.getInstance().sendRobotOrder("X1");
				}
	        	speechAwakeAndRecognitionService.startRecognize();
	        	return;
			}
	
	        if (movetCommand.equals(recognizeResultArray[6]) || movetCommand.equals(recognizeResultArray[7])) {
	        	if(currentRobotVo!=null){
	        		RobotNotifySendHandler.getInstance().sendRobotOrder("X4");
				}
	        	speechAwakeAndRecognitionService.startRecognize();
	        	return;
			}
	
	        if (movetCommand.equals(recognizeResultArray[8]) || movetCommand.equals(recognizeResultArray[9])) {
	        	if(currentRobotVo!=null){
	        		RobotNotifySendHandler.getInstance().sendRobotOrder("X2");
				}
	        	speechAwakeAndRecognitionService.startRecognize();
	        	return;
			}
	
	        if (movetCommand.equals(recognizeResultArray[10]) || movetCommand.equals(recognizeResultArray[11])) {
	        	if(currentRobotVo!=null){
	        		RobotNotifySendHandler.getInstance().sendRobotOrder("X3");
				}
	        	speechAwakeAndRecognitionService.startRecognize();
	        	return;
			}
	
	        // Indices 12 to 19 come in pairs like the earlier ones but send orders made only of
	        // digits.
	        if (movetCommand.equals(recognizeResultArray[12]) || movetCommand.equals(recognizeResultArray[13])) {
	        	if(currentRobotVo!=null){
	        		RobotNotifySendHandler.getInstance().sendRobotOrder("1");
				}
	        	speechAwakeAndRecognitionService.startRecognize();
	        	return;
			}
	
	        if (movetCommand.equals(recognizeResultArray[14]) || movetCommand.equals(recognizeResultArray[15])) {
	        	if(currentRobotVo!=null){
	        		RobotNotifySendHandler.getInstance().sendRobotOrder("4");
				}
	        	speechAwakeAndRecognitionService.startRecognize();
	        	return;
			}
	
	        if (movetCommand.equals(recognizeResultArray[16]) || movetCommand.equals(recognizeResultArray[17])) {
	        	if(currentRobotVo!=null){
	        		RobotNotifySendHandler.getInstance().sendRobotOrder("2");
				}
	        	speechAwakeAndRecognitionService.startRecognize();
	        	return;
			}
	
	        if (movetCommand.equals(recognizeResultArray[18]) || movetCommand.equals(recognizeResultArray[19])) {
	        	if(currentRobotVo!=null){
	        		RobotNotifySendHandler.getInstance().sendRobotOrder("3");
				}
	        	speechAwakeAndRecognitionService.startRecognize();
	        	return;
			}
	
	        // Index 20 has no synonym and sends order 0.
	        if (movetCommand.equals(recognizeResultArray[20])) {
	        	if(currentRobotVo!=null){
	        		RobotNotifySendHandler.getInstance().sendRobotOrder("0");
				}
	        	speechAwakeAndRecognitionService.startRecognize();
	        	return;
			}
	        
	        
	        
			// These date111 log lines mark the steps before and after the UI update and the answer
			// lookup.
			Log.i("date111", "success1 start date: ");
			//语音识别结果显示到ui
			final SpeechAskVo speechAskVo = new SpeechAskVo();
			speechAskVo.setCreateTimer(getStringDate());
			speechAskVo.setAskContext(speechRecognizeResult);
			speechAskVo.setSpeechChatType("ASK");
			// The list change and the ListView update run on the UI thread; each update replaces
			// the adapter with a new one built on the same list.
			runOnUiThread(new Runnable() {
				public void run() {  
					speechChatVoList.add(speechAskVo);
					speechChatAdapter = new SpeechChatAdapter(PHSpeechRecognizeActivity.this);
			        speechChatAdapter.setSpeechList(speechChatVoList); 
					speechChatListView.setAdapter(speechChatAdapter);
					// Selecting position size(), one past the last row, scrolls the list to its
					// end.
					speechChatListView.setSelection(speechChatVoList.size());
				}  
			});  
	        Log.i("date111", "success2 start date: ");
	        //查询语音结果并合成语音
			final SpeechAnswerResult speechAnswerReuslt = SpeechService.getInstance().getSpeechResult(speechRecognizeResult);
			Log.i("date111", "success3 start date: ");
			// With a null answer nothing is spoken and this method does not restart recognition.
			if (speechAnswerReuslt != null) {
				speechAnswerReuslt.setCreateTimer(getStringDate());
				speechAnswerReuslt.setSpeechChatType("ANSWER");
				runOnUiThread(new Runnable() {
					public void run() {  
						// The answer row is added only when it carries both a response and an app
						// object, but the adapter is rebuilt either way.
						if (speechAnswerReuslt.getSpeechResponseVo() != null && speechAnswerReuslt.getSpeechResponseVo().getAppVo() != null) {
							speechChatVoList.add(speechAnswerReuslt);
						}
						speechChatAdapter = new SpeechChatAdapter(PHSpeechRecognizeActivity.this);
				        speechChatAdapter.setSpeechList(speechChatVoList); 
						speechChatListView.setAdapter(speechChatAdapter);
						speechChatListView.setSelection(speechChatVoList.size());
					}  
				});  
				
				// With no response or no app object there is nothing to speak, so listening
				// restarts at once instead of through speechSynthesizeEnd.
				if(speechAnswerReuslt.getSpeechResponseVo()==null){
					Log.d(TAG,"speechAnswerResult.getSpeechResponseVo() is null");  
			        speechAwakeAndRecognitionService.startRecognize();
					return;
				}
				
				if(speechAnswerReuslt.getSpeechResponseVo().getAppVo()==null){
					Log.d(TAG,"speechAnswerResult.getSpeechResponseVo().getAppVo() is null");  
			        speechAwakeAndRecognitionService.startRecognize();
					return;
				}
				// faq
				if ("faq".equals(speechAnswerReuslt.getSpeechResponseVo().getAppVo().getServiceType())) {
					String faq = speechAnswerReuslt.getSpeechResponseVo().getAppVo().getSpeechContext();
			        speechAwakeAndRecognitionService.startSynthesize(faq);
				} else if ("cookbook".equals(speechAnswerReuslt.getSpeechResponseVo().getAppVo().getServiceType())) {
					String cookbook = speechAnswerReuslt.getSpeechResponseVo().getAppVo().getSpeechContext();
			        speechAwakeAndRecognitionService.startSynthesize(cookbook);
				} else if ("map".equals(speechAnswerReuslt.getSpeechResponseVo().getAppVo().getServiceType())) {
					String map = speechAnswerReuslt.getSpeechResponseVo().getAppVo().getSpeechContext();
			        speechAwakeAndRecognitionService.startSynthesize(map);
				} else if ("schedule".equals(speechAnswerReuslt.getSpeechResponseVo().getAppVo().getServiceType())) {
					// schedule: nothing is spoken and recognition is not restarted
				} else if ("weather".equals(speechAnswerReuslt.getSpeechResponseVo().getAppVo().getServiceType())) {
					String weather = speechAnswerReuslt.getSpeechResponseVo().getAppVo().getSpeechContext();
			        speechAwakeAndRecognitionService.startSynthesize(weather);
				} else if ("error".equals(speechAnswerReuslt.getSpeechResponseVo().getAppVo().getServiceType())) {
					String errorMessage = speechAnswerReuslt.getSpeechResponseVo().getAppVo().getMessageStr();
			        speechAwakeAndRecognitionService.startSynthesize(errorMessage);
				}else{
			        speechAwakeAndRecognitionService.startRecognize();
				}
			}
	        
	        
		}
	}
	@Override  
	public void speechRegcognizeError(String speechRecognizeErrorReuslt) {
		// Any recognition error simply starts a new listening session, so listening continues
		// after failures.
		speechAwakeAndRecognitionService.startRecognize();
	}
	@Override
	public void speechSynthesizeEnd() {
		// Called when a spoken reply finishes; this call keeps the conversation loop running.
		if(isContinue){
			speechAwakeAndRecognitionService.startRecognize();
		}
	}
	/**
	 * Formats the current time as yyyy-MM-dd HH:mm:ss on a 24-hour clock in the default time zone;
	 * it is used as the creation time of chat rows, and a new formatter is built on each call.
	 */
	public static String getStringDate() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(currentTime);
        return dateString;
    }

	/**
	 * Reverse-geocodes a fix; a null fix is ignored.
	 */
	private void updateWithNewLocation(Location location) {  
		if (location != null) {
			double latitude = location.getLatitude();//纬度  
			double longitude = location.getLongitude();//经度 
			
	      
	        Geocoder geocoder = new Geocoder(this);  
	        List<Address> addList = null;  
	        try {  
	        	// Asks for up to 5 address candidates; an exception leaves the list null, so the
	        	// address stays empty.
	        	addList = geocoder.getFromLocation(location.getLatitude(),  
	                    location.getLongitude(), 5);  
	        } catch (Exception e) {  
	            e.printStackTrace();  
	        }  
	        String address = "";  
	        if (addList != null && addList.size() > 0) {  
	        	// Only the first candidate is used, and its country, admin area, locality,
	        	// sub-locality and feature name are joined without separators.
	        	address = addList.get(0).getCountryName() + addList.get(0).getAdminArea() + addList.get(0).getLocality() + addList.get(0).getSubLocality() + addList.get(0).getFeatureName();  
	        }  
	
	        String lationTitude = "纬度:"+latitude + "/n经度:"+longitude;  
		}  
    } 
	
	/**
	 * A failed route calculation only closes the progress dialog; nothing is spoken or shown.
	 */
	@Override
	public void onCalculateRouteFailure(int arg0) {
		//路线计算
		mRouteCalculatorProgressDialog.dismiss();
	}
	@Override
	public void onCalculateRouteSuccess() {
		mRouteCalculatorProgressDialog.dismiss();
		// REORDER_TO_FRONT brings an existing navigation activity forward instead of stacking a
		// second one.
		Intent naviIntent = new Intent(this, PHSpeechMapNavigationActivity.class);
		naviIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		Bundle bundle = new Bundle();
		// The navigation activity receives activityindex 2 and isemulator false.
		bundle.putInt("activityindex", 2);
		boolean emulator = false;
    	bundle.putBoolean("isemulator", emulator);
    	naviIntent.putExtras(bundle);
		startActivity(naviIntent);
		// This activity is finished, so Back from navigation does not return to the chat.
		finish();
	}
	/**
	 * This and the following empty callbacks are required by the two navigation listener
	 * interfaces and do nothing here.
	 */
	@Override
	public void onArriveDestination() {
	}
	@Override
	public void onArrivedWayPoint(int arg0) {
	}
	@Override
	public void onEndEmulatorNavi() {
	}
	@Override
	public void onGetNavigationText(int arg0, String arg1) {
	}
	@Override
	public void onGpsOpenStatus(boolean arg0) {
	}
	@Override
	public void onInitNaviFailure() {
	}
	@Override
	public void onInitNaviSuccess() {
	}
	@Override
	public void onLocationChange(AMapNaviLocation arg0) {
	}
	@Override
	public void onReCalculateRouteForTrafficJam() {
	}
	@Override
	public void onReCalculateRouteForYaw() {
	}
	@Override
	public void onStartNavi(int arg0) {
	}
	@Override
	public void onTrafficStatusUpdate() {
	}
	@Override
	public void onScanViewButtonClick() {
	}
	@Override
	public void onLockMap(boolean isLock) {
	}
	@Override
	public void onNaviCancel() {
	}
	@Override
	public void onNaviInfoUpdate(NaviInfo naviinfo) {
	}
	@Override
	public void onNaviInfoUpdated(AMapNaviInfo arg0) {
	}
	@Override
	public void onNaviMapMode(int isLock) {
	}
	@Override
	public void onNaviSetting() {
	}
	@Override
	public void onNaviTurnClick() {
	}
	@Override
	public void onNextRoadClick() {
	}
	
	/**
	 * Key handling is passed to the superclass unchanged.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return super.onKeyDown(keyCode, event);
	}
	
    
    /**
     * Returns AM or PM for the current time. The 12/24-hour setting changes only the log line,
     * because the 24-hour branch leaves am_pm empty and the fallback below fills it in.
     */
    private String judgeDate(){  
    	String am_pm = "";
        //判断是12小时制还是24小时制  
        String string = Settings.System.getString(getBaseContext().getContentResolver(), Settings.System.TIME_12_24);  
        if (string != null && string.equals("24")) {  
  
            Log.i("Debug", "24小时制");  
        }  
        else{  
            Calendar mCalendar= Calendar.getInstance();
            // Calendar.AM_PM is 0 before noon and 1 from noon on.
            int hour = mCalendar.get(Calendar.AM_PM);
            if(hour == 0){
            	am_pm = "AM";
            }else{
            	am_pm = "PM";
            }
            Log.i("Debug", "12小时制"+"现在是："+am_pm);  
        }  
        // This fallback covers the 24-hour branch; at 15:00, AM_PM is 1, so PM is returned and the
        // weather row shows the night temperature.
        if (am_pm.length() == 0) {
            am_pm = Calendar.getInstance().get(Calendar.AM_PM) == 0 ? "AM" : "PM";
        }
        return am_pm;
    }
    
    /**
     * Passes design sizes for the speak button and bottom bar to helpers inherited from
     * PHActivity.
     */
    private void setLayout(){
    	//语音动画图片的宽高
		setupRelativeLayoutParams(R.id.speech_chat_image_button, 92, 92);
		//设置底部布局的高度
		setupRelativeLayoutParams(R.id.speech_chat_bottom_layout, 140, 0);
		setupViewPadding(R.id.speech_chat_bottom_layout, 15, 15, 15, 15);
    }
    
	/**
	 * Turns the shared chat list into bubble rows. Question rows show on the right, and answers
	 * use the faq, cookbook, map or weather layout.
	 */
	private class SpeechChatAdapter extends BaseAdapter { 
		private LayoutInflater mInflater;
		/**
		 * Starts empty so getCount works before setSpeechList is called.
		 */
		private List<SpeechChatVo> speechChatList = new ArrayList<SpeechChatVo>();
		private SpeechItemViewHolder viewHolder;
		
		public SpeechChatAdapter(Context context) { 
	        this.mInflater = LayoutInflater.from(context); 
	    } 
		public SpeechChatAdapter(Context context,List<SpeechChatVo> speechChatList) { 
	        this.mInflater = LayoutInflater.from(context); 
	        if(speechChatList!=null){
	        	this.speechChatList = speechChatList;
	        }
	    } 
		/**
		 * Keeps the caller's list itself rather than a copy, so rows added by the activity show up
		 * on the next redraw.
		 */
		public void setSpeechList(List<SpeechChatVo> conversationList) {  
	        this.speechChatList = conversationList;  
	    }  
		@Override
		public int getCount() {
			return speechChatList.size();
		}
 
		@Override
		public Object getItem(int position) {
			return speechChatList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}
 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SpeechChatVo speechChatVo = speechChatList.get(position);
			if(speechChatVo==null){
				Log.e(TAG,"speechChatVo is null");  
				return null;
			}
			
			// Records the current row in the activity-level fields; the inflation below and the
			// binding after it both read those fields.
			if("ANSWER".equals(speechChatVo.getSpeechChatType())){
				speechAnswerResult = (SpeechAnswerResult)speechChatVo;
			}else if("ASK".equals(speechChatVo.getSpeechChatType())){
				speechAskVo = (SpeechAskVo)speechChatVo;
			}
	        convertView = null; // a row holds only the layouts of the answer type it was inflated for
	        if (convertView == null) {
	        	viewHolder = null;
			    viewHolder = new SpeechItemViewHolder();  
	            // Inflated with no parent, so layout params come from the helper calls below
	            // rather than from the list.
	            convertView = mInflater.inflate(R.layout.item_speech_chat, null);
	            
	            // The question bubble views are looked up and styled in every row, whatever its
	            // type.
	            viewHolder.askRightLayout = (RelativeLayout) convertView.findViewById(R.id.right_ask_layout);
	            RelativeLayout rightAskContentLayout = (RelativeLayout) convertView.findViewById(R.id.right_ask_content_layout);
	            viewHolder.askContentTextView = (TextView) convertView.findViewById(R.id.ask_content_text_view);
	            setupRelativeLayoutMargin(convertView, R.id.right_ask_content_layout, 0, 40, 20, 40);
	            setupRelativeLayoutMargin(convertView, R.id.ask_content_text_view, 0, 0, 0, 10);
	            setupViewPadding(rightAskContentLayout, 20, 20, 20, 20);
	            setupTextViewFontSize(viewHolder.askContentTextView, 14);
	            viewHolder.askContentTextView.setMaxWidth(maxMessageViewWidthPx);
	            
	            if(speechAnswerResult != null){ // no answer yet: a question row has no answer layouts
	            if(speechAnswerResult.getSpeechResponseVo()==null){
	    			Log.e(TAG,"speechAnswerResult.getSpeechResponseVo() is null");  
	    			return null;
	    		}
	    		
	    		if(speechAnswerResult.getSpeechResponseVo().getAppVo()==null){
	    			Log.e(TAG,"speechAnswerResult.getSpeechResponseVo().getAppVo() is null");  
	    			return null;
	    		}
	           // faq
				if ("faq".equals(speechAnswerResult.getSpeechResponseVo().getAppVo().getServiceType())) {
					viewHolder.faqLeftLayout = (RelativeLayout) convertView.findViewById(R.id.left_faq_layout);
			        LinearLayout leftFAQLayout = (LinearLayout) convertView.findViewById(R.id.left_faq_content_layout);
			        viewHolder.faqContentTextView = (TextView) convertView.findViewById(R.id.faq_content_text_view);
			        
			        setupRelativeLayoutMargin(convertView, R.id.left_faq_content_layout, 20, 40, 0, 40);
			        setupTextViewFontSize(viewHolder.faqContentTextView, 14);
			        viewHolder.faqContentTextView.setMaxWidth(maxMessageViewWidthPx);
			        
			        setupViewPadding(leftFAQLayout, 20, 20, 20, 20);
				} else if ("cookbook".equals(speechAnswerResult.getSpeechResponseVo().getAppVo().getServiceType())) {
					viewHolder.cookBookLeftLayout = (RelativeLayout) convertView.findViewById(R.id.left_cookbook_layout);
			        RelativeLayout leftCookBookLayout = (RelativeLayout) convertView.findViewById(R.id.left_cookbook_content_layout);
			        viewHolder.cookBookTitleTextView = (TextView) convertView.findViewById(R.id.cookbook_title_text_view);
			        viewHolder.cookBookImageView = (ImageView) convertView.findViewById(R.id.cookbook_image_view);
			        
			        setupRelativeLayoutMargin(convertView, R.id.left_cookbook_content_layout, 0, 20, 0, 20);
			        setupTextViewFontSize(viewHolder.cookBookTitleTextView, 14);
			        // The cookbook image gets an 800 by 800 design size, and the screen-based
			        // maximum width and height below cap that size.
			        setupRelativeLayoutParams(viewHolder.cookBookImageView, 800, 800);
			        setupRelativeLayoutMargin(viewHolder.cookBookImageView, 20, 20, 20, 20);
			        
			        viewHolder.cookBookTitleTextView.setMaxWidth(maxMessageViewWidthPx);
			        viewHolder.cookBookImageView.setMaxWidth(maxMessageViewWidthPx);
			        viewHolder.cookBookImageView.setMaxHeight(maxMessageViewWidthPx);
			        setupViewPadding(leftCookBookLayout, 20, 20, 20, 20);
			        
			        // The click handler reads its answer from the view's tag rather than from the
			        // shared field, because that field changes as other rows are built.
			        viewHolder.cookBookImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SpeechCookbookVo speechCookbookVo =  ((SpeechAnswerResult) v.getTag()).getSpeechResponseVo().getAppVo().getSpeechAnswerVo().getSpeechCookbookVo();
							if(speechCookbookVo != null){
								Intent intent = new Intent();
								intent.setClass(PHSpeechRecognizeActivity.this, PHSpeechCookBookActivity.class);
								Bundle bundle = new Bundle();
								bundle.putParcelable("cookbook", speechCookbookVo);
								intent.putExtras(bundle);
						       // Opens the cookbook detail with request code 0 and a slide-in
						       // transition.
						       startActivityForResult(intent, 0);
						    	overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
							}
						}
					});
				} else if ("map".equals(speechAnswerResult.getSpeechResponseVo().getAppVo().getServiceType())) {
					viewHolder.mapLeftLayout = (RelativeLayout) convertView.findViewById(R.id.left_map_layout);
					RelativeLayout leftMapLayout = (RelativeLayout) convertView.findViewById(R.id.left_map_content_layout);
			        viewHolder.mapTitleTextView = (TextView) convertView.findViewById(R.id.map_title_text_view);
			        viewHolder.mapNavigationTextView = (TextView) convertView.findViewById(R.id.start_map_navigation_text_view);
			        
			        setupRelativeLayoutMargin(convertView, R.id.left_map_content_layout, 0, 20, 0, 20);
			        setupTextViewFontSize(viewHolder.mapTitleTextView, 14);
			        setupRelativeLayoutMargin(viewHolder.mapNavigationTextView, 0, 20, 0, 0);
			        setupTextViewFontSize(viewHolder.mapNavigationTextView, 14);
			        setupViewPadding(leftMapLayout, 20, 20, 20, 20);
			        
					viewHolder.mapNavigationTextView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Starts calculating a route between the fixed start and end lists;
							// the dialog stays up until onCalculateRouteSuccess or
							// onCalculateRouteFailure.
							AMapNavi.getInstance(PHSpeechRecognizeActivity.this).calculateDriveRoute(mStartPoints, mEndPoints, null, AMapNavi.DrivingDefault);
							mRouteCalculatorProgressDialog.show();
						}
					});
					
				} else if ("schedule".equals(speechAnswerResult.getSpeechResponseVo().getAppVo().getServiceType())) {
					// schedule has no layout of its own
				} else if ("weather".equals(speechAnswerResult.getSpeechResponseVo().getAppVo().getServiceType())) {
					// Weather uses a current summary block plus three day slots: today, tomorrow
					// and a third day.
					viewHolder.weatherLeftLayout = (RelativeLayout) convertView.findViewById(R.id.left_weather_layout);
			        RelativeLayout leftWeatherLayout = (RelativeLayout) convertView.findViewById(R.id.left_weather_content_layout);
			        viewHolder.weatherCityTextView = (TextView) convertView.findViewById(R.id.weather_city_name_text_view);
			        viewHolder.wearherTimerTextView = (TextView) convertView.findViewById(R.id.weather_timer_text_view);
			        viewHolder.weatherNameTextView = (TextView) convertView.findViewById(R.id.weather_name_text_view);
			        viewHolder.weatherWindTextView = (TextView) convertView.findViewById(R.id.weather_wind_text_view);
			        viewHolder.currentTemperatureTextView = (TextView) convertView.findViewById(R.id.current_temperature_text_view);
			        
			        viewHolder.todayDateTextView = (TextView) convertView.findViewById(R.id.today_date_text_view);
			        viewHolder.todayWeatherLogoImageView = (ImageView) convertView.findViewById(R.id.today_weather_logo_image_view);
			        viewHolder.todayTemperatureTextView = (TextView) convertView.findViewById(R.id.today_weather_name_text_view);
			        viewHolder.todayWeatherWindTextView = (TextView) convertView.findViewById(R.id.today_weather_wind_text_view);
			        
			        viewHolder.tomorrowDateTextView = (TextView) convertView.findViewById(R.id.tomorrow_date_text_view);
			        viewHolder.tomorrowWeatherLogoImageView = (ImageView) convertView.findViewById(R.id.tomorrow_weather_logo_image_view);
			        viewHolder.tomorrowTemperatureTextView = (TextView) convertView.findViewById(R.id.tomorrow_weather_name_text_view);
			        viewHolder.tomorrowWeatherWindTextView = (TextView) convertView.findViewById(R.id.tomorrow_weather_wind_text_view);
			        
			        viewHolder.acquiredDateTextView = (TextView) convertView.findViewById(R.id.acquired_date_text_view);
			        viewHolder.acquiredWeatherLogoImageView = (ImageView) convertView.findViewById(R.id.acquired_weather_logo_image_view);
			        viewHolder.acquiredTemperatureTextView = (TextView) convertView.findViewById(R.id.acquired_weather_name_text_view);
			        viewHolder.acquiredWeatherWindTextView = (TextView) convertView.findViewById(R.id.acquired_weather_wind_text_view);
			        
			        setupRelativeLayoutMargin(convertView, R.id.left_weather_content_layout, 20, 40, 0, 40);
			        
			        setupTextViewFontSize(viewHolder.weatherCityTextView, 14);
			        setupTextViewFontSize(viewHolder.wearherTimerTextView, 14);
			        setupTextViewFontSize(viewHolder.weatherNameTextView, 14);
			        setupTextViewFontSize(viewHolder.weatherWindTextView, 14);
			        // The current temperature is styled at size 30; every other weather text uses
			        // 14.
			        setupTextViewFontSize(viewHolder.currentTemperatureTextView, 30);
			        
			        setupTextViewFontSize(viewHolder.todayDateTextView, 14);
			        setupTextViewFontSize(viewHolder.todayTemperatureTextView, 14);
			        setupTextViewFontSize(viewHolder.todayWeatherWindTextView, 14);
		        
			        setupTextViewFontSize(viewHolder.tomorrowDateTextView, 14);
			        setupTextViewFontSize(viewHolder.tomorrowTemperatureTextView, 14);
			        setupTextViewFontSize(viewHolder.tomorrowWeatherWindTextView, 14);
			        
			        setupTextViewFontSize(viewHolder.acquiredDateTextView, 14);
			        setupTextViewFontSize(viewHolder.acquiredTemperatureTextView, 14);
			        setupTextViewFontSize(viewHolder.acquiredWeatherWindTextView, 14);
			        
			        setupRelativeLayoutParams(viewHolder.todayWeatherLogoImageView, 100, 100);
			        setupRelativeLayoutMargin(viewHolder.todayWeatherLogoImageView, 10, 10, 10, 10);
			        setupRelativeLayoutParams(viewHolder.tomorrowWeatherLogoImageView, 100, 100);
			        setupRelativeLayoutMargin(viewHolder.tomorrowWeatherLogoImageView, 10, 10, 10, 10);
			        setupRelativeLayoutParams(viewHolder.acquiredWeatherLogoImageView, 100, 100);
			        setupRelativeLayoutMargin(viewHolder.acquiredWeatherLogoImageView, 10, 10, 10, 10);
			        
			        setupViewPadding(leftWeatherLayout, 20, 20, 20, 20);
			        
				}
	            }
			     
	             // The holder is stored on the row; with convertView set to null above, every call
	             // inflates a new row.
	             convertView.setTag(viewHolder);  
	        }else{  
	            viewHolder = (SpeechItemViewHolder)convertView.getTag();  
	        }
	        
	        // Binding step for answers: the question bubble is hidden and only the group for the
	        // answer's type is made visible.
	        if("ANSWER".equals(speechChatVo.getSpeechChatType())){
	        	viewHolder.askRightLayout.setVisibility(View.GONE);
	        	
	        	if(speechAnswerResult == null){
	        		return null;
	        	}
	        	
	        	if ("faq".equals(speechAnswerResult.getSpeechResponseVo().getAppVo().getServiceType())) {
	        		if(viewHolder.faqLeftLayout != null){
	        			viewHolder.faqLeftLayout.setVisibility(View.VISIBLE);
	             	   // faq rows show getTextContent, which the activity does not speak; it
	             	   // speaks getSpeechContext.
	             	   String textContent = speechAnswerResult.getSpeechResponseVo().getAppVo().getSpeechAnswerVo().getTextContent();
	             	   viewHolder.faqContentTextView.setText(textContent);
	        		}
	        		if(viewHolder.cookBookLeftLayout != null){
	        			viewHolder.cookBookLeftLayout.setVisibility(View.GONE);
	        		}
	        		if(viewHolder.mapLeftLayout != null){
	        			viewHolder.mapLeftLayout.setVisibility(View.GONE);
	        		}
	        		if(viewHolder.sheduleLeftLayout != null){
	        			viewHolder.sheduleLeftLayout.setVisibility(View.GONE);
	        		}
	        		if(viewHolder.weatherLeftLayout != null){
	        			viewHolder.weatherLeftLayout.setVisibility(View.GONE);
	        		}
	            } else if ("cookbook".equals(speechAnswerResult.getSpeechResponseVo().getAppVo().getServiceType())) {
	            	if(viewHolder.faqLeftLayout != null){
	            		viewHolder.faqLeftLayout.setVisibility(View.GONE);
	        		}
	        		if(viewHolder.cookBookLeftLayout != null){
	        			viewHolder.cookBookLeftLayout.setVisibility(View.VISIBLE);
	        			
	        			// The cookbook group is already visible when this check runs, so a missing
	        			// cookbook object stops binding after the group is shown.
	        			if(speechAnswerResult.getSpeechResponseVo().getAppVo().getSpeechAnswerVo().getSpeechCookbookVo() == null){
	        	    		return null;
	        	    	}
	             	   String speechContext = speechAnswerResult.getSpeechResponseVo().getAppVo().getSpeechContext();
	             	   viewHolder.cookBookTitleTextView.setText(speechContext);
	             	   // The tag carries the answer to the image click handler.
	             	   viewHolder.cookBookImageView.setTag(speechAnswerResult);
	             	   
	             	   // Starts a new image download each time the row is bound.
	             	   new ImageAsyncTask(viewHolder.cookBookImageView).execute(speechAnswerResult.getSpeechResponseVo().getAppVo().getSpeechAnswerVo().getSpeechCookbookVo().getImageUrl());
	             	   
	        		}
	        		if(viewHolder.mapLeftLayout != null){
	        			viewHolder.mapLeftLayout.setVisibility(View.GONE);
	        		}
	        		if(viewHolder.sheduleLeftLayout != null){
	        			viewHolder.sheduleLeftLayout.setVisibility(View.GONE);
	        		}
	        		if(viewHolder.weatherLeftLayout != null){
	        			viewHolder.weatherLeftLayout.setVisibility(View.GONE);
	        		}
	            } else if ("map".equals(speechAnswerResult.getSpeechResponseVo().getAppVo().getServiceType())) {
	            	if(viewHolder.faqLeftLayout != null){
	            		viewHolder.faqLeftLayout.setVisibility(View.GONE);
	        		}
	        		if(viewHolder.cookBookLeftLayout != null){
	        			viewHolder.cookBookLeftLayout.setVisibility(View.GONE);
	        		}
	        		if(viewHolder.mapLeftLayout != null){
	        			viewHolder.mapLeftLayout.setVisibility(View.VISIBLE);
	        			
	        			// A map answer needs a location object before its title and navigation
	        			// link are filled in.
	        			if(speechAnswerResult.getSpeechResponseVo().getAppVo().getSpeechAnswerVo().getSpeechLocationVo() == null){
	        	    		return null;
	        	    	}
	        			String speechContext = speechAnswerResult.getSpeechResponseVo().getAppVo().getSpeechContext();
	        			speechAnswerResult.getSpeechResponseVo().getAppVo().getSpeechAnswerVo().getMapUrl();
	        			viewHolder.mapTitleTextView.setText(speechContext);
	        			// Underlining the paint marks the start-navigation text as a link.
	        			viewHolder.mapNavigationTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
	        			viewHolder.mapNavigationTextView.setText("开始导航");
	        		}
	        		if(viewHolder.sheduleLeftLayout != null){
	        			viewHolder.sheduleLeftLayout.setVisibility(View.GONE);
	        		}
	        		if(viewHolder.weatherLeftLayout != null){
	        			viewHolder.weatherLeftLayout.setVisibility(View.GONE);
	        		}
	            } else if ("schedule".equals(speechAnswerResult.getSpeechResponseVo().getAppVo().getServiceType())) {
	            	// schedule leaves the layouts as they are
	            } else if ("weather".equals(speechAnswerResult.getSpeechResponseVo().getAppVo().getServiceType())) {
	            	if(viewHolder.faqLeftLayout != null){
	            		viewHolder.faqLeftLayout.setVisibility(View.GONE);
	        		}
	        		if(viewHolder.cookBookLeftLayout != null){
	        			viewHolder.cookBookLeftLayout.setVisibility(View.GONE);
	        		}
	        		if(viewHolder.mapLeftLayout != null){
	        			viewHolder.mapLeftLayout.setVisibility(View.GONE);
	        		}
	        		if(viewHolder.sheduleLeftLayout != null){
	        			viewHolder.sheduleLeftLayout.setVisibility(View.GONE);
	        		}
	        		if(viewHolder.weatherLeftLayout != null){
	        			viewHolder.weatherLeftLayout.setVisibility(View.VISIBLE);
	        			
	        			// Index 0 fills the current and today slots, 1 fills tomorrow and 2 the
	        			// third day; an empty or null list stops binding.
	        			List<SpeechWeatherVo> speechWeatherVoList =  speechAnswerResult.getSpeechResponseVo().getAppVo().getSpeechAnswerVo().getSpeechWeatherVoArray();
	        			if(speechWeatherVoList == null || speechWeatherVoList.size() == 0 ){
	        	    		return null;
	        	    	}
	        			SpeechWeatherVo weatherVo = speechWeatherVoList.get(0);
	        			// With only one or two entries, the later slots keep their empty inflated
	        			// text and get no icon download.
	        			SpeechWeatherVo weatherVo1 = speechWeatherVoList.size() > 1 ? speechWeatherVoList.get(1) : null;
	        			SpeechWeatherVo weatherVo2 = speechWeatherVoList.size() > 2 ? speechWeatherVoList.get(2) : null;
	        			viewHolder.weatherCityTextView.setText(weatherVo.getWeatherCity());
	        			viewHolder.wearherTimerTextView.setText(weatherVo.getWeatherDate());
	        			viewHolder.weatherNameTextView.setText(weatherVo.getWeather());
	        			viewHolder.weatherWindTextView.setText(weatherVo.getWind());
	        			
	        			// The current temperature shows the day value before noon and the night
	        			// value after it.
	        			String am_pm = judgeDate();
	        			if("AM".equals(am_pm)){
	        				viewHolder.currentTemperatureTextView.setText(weatherVo.getDaytemp());
	        			}else{
	        				viewHolder.currentTemperatureTextView.setText(weatherVo.getNighttemp());
	        			}
	        			
	        			viewHolder.todayDateTextView.setText(weatherVo.getWeatherDate());
	        			viewHolder.todayTemperatureTextView.setText(weatherVo.getWeather());
	        			viewHolder.todayWeatherWindTextView.setText(weatherVo.getWind());
	        			
	        			if(weatherVo1 != null){
	        				viewHolder.tomorrowDateTextView.setText(weatherVo1.getWeatherDate());
	        				viewHolder.tomorrowTemperatureTextView.setText(weatherVo1.getWeather());
	        				viewHolder.tomorrowWeatherWindTextView.setText(weatherVo1.getWind());
	        			}
	        			
	        			if(weatherVo2 != null){
	        				viewHolder.acquiredDateTextView.setText(weatherVo2.getWeatherDate());
	        				viewHolder.acquiredTemperatureTextView.setText(weatherVo2.getWeather());
	        				viewHolder.acquiredWeatherWindTextView.setText(weatherVo2.getWind());
	        			}
	        			
	        			
	        			// Each weather icon is downloaded separately into its own image view.
	        			new ImageAsyncTask(viewHolder.todayWeatherLogoImageView).execute(weatherVo.getLogoUrl());
	        			if(weatherVo1 != null){
	        				new ImageAsyncTask(viewHolder.tomorrowWeatherLogoImageView).execute(weatherVo1.getLogoUrl());
	        			}
	        			if(weatherVo2 != null){
	        				new ImageAsyncTask(viewHolder.acquiredWeatherLogoImageView).execute(weatherVo2.getLogoUrl());
	        			}
	        		}
	            }
	        }else{
	        	// Question rows hide every answer group, show the right-hand bubble and take their
	        	// text from the speechAskVo field set earlier in this call.
	        	if("ASK".equals(speechChatVo.getSpeechChatType())){
	        		if(viewHolder.faqLeftLayout != null){
	            		viewHolder.faqLeftLayout.setVisibility(View.GONE);
	        		}
	        		if(viewHolder.cookBookLeftLayout != null){
	        			viewHolder.cookBookLeftLayout.setVisibility(View.GONE);
	        		}
	        		if(viewHolder.mapLeftLayout != null){
	        			viewHolder.mapLeftLayout.setVisibility(View.GONE);
	        		}
	        		if(viewHolder.sheduleLeftLayout != null){
	        			viewHolder.sheduleLeftLayout.setVisibility(View.GONE);
	        		}
	        		if(viewHolder.weatherLeftLayout != null){
	        			viewHolder.weatherLeftLayout.setVisibility(View.GONE);
	        		}
	        		if(viewHolder.askRightLayout != null){
						viewHolder.askRightLayout.setVisibility(View.VISIBLE);
	        		}
					if(viewHolder.askContentTextView!= null){
						viewHolder.askContentTextView.setText(speechAskVo.getAskContext());
					}
	        	}else{
	        		return null;
	        	}
	        	
	        }
	        
        	
	        return convertView;  
		}
	}
	
	/**
	 * Caches a row's views; only the question fields and the group for the row's answer type are
	 * filled, so each answer group field may be null and is checked before use.
	 */
	private class SpeechItemViewHolder { 
        //问题
		public RelativeLayout askRightLayout;
		public TextView askContentTextView;
		//faq
		public RelativeLayout faqLeftLayout;
		public TextView faqContentTextView;
		//菜谱
		public RelativeLayout cookBookLeftLayout;
		public TextView cookBookTitleTextView;
		public ImageView cookBookImageView;
		//地图
		public RelativeLayout mapLeftLayout;
		public TextView mapTitleTextView;
		public TextView mapNavigationTextView;
		//天气
		public RelativeLayout weatherLeftLayout;
		public TextView weatherCityTextView;
		public TextView wearherTimerTextView;
		public TextView weatherNameTextView;
		public TextView weatherWindTextView;
		public TextView currentTemperatureTextView;
		//时间表
		public RelativeLayout sheduleLeftLayout;
		
		
		public TextView todayDateTextView;
		public ImageView todayWeatherLogoImageView;
		public TextView todayTemperatureTextView;
		public TextView todayWeatherWindTextView;
		
		public TextView tomorrowDateTextView;
		public ImageView tomorrowWeatherLogoImageView;
		public TextView tomorrowTemperatureTextView;
		public TextView tomorrowWeatherWindTextView;
		
		public TextView acquiredDateTextView;
		public ImageView acquiredWeatherLogoImageView;
		public TextView acquiredTemperatureTextView;
		public TextView acquiredWeatherWindTextView;
        
    }
	
	/**
	 * Downloads one image URL in the background and shows it as the target view's background.
	 */
	@SuppressLint("NewApi")
	private class ImageAsyncTask extends  CommonAsyncTask<String, Integer, Drawable> {

		/**
		 * Target view fixed at construction; a task serves a single image.
		 */
		private ImageView imageView;
		
		public ImageAsyncTask(ImageView imageView) {
			super();
			this.imageView = imageView;
		}

		@Override
		protected Drawable doInBackground(String... params) {
			// Only the first parameter is used.
			String imageUrl = params[0];
			BitmapDrawable drawable;
			try {
				// The stream opens the URL directly, and the finally block closes it whether or
				// not decoding succeeds.
				InputStream inputStream = new URL(imageUrl).openStream();
				try {
					Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
					drawable = new BitmapDrawable(bitmap);
				} finally {
					inputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, such as a bad URL or a network error, produces a null drawable
				// instead of an exception.
				drawable = null;
			}
			return drawable;
		}

		@Override
		protected void onPostExecute(Drawable result) {
			// Runs after the download; a null result clears the view's background.
			imageView.setBackground(result);
		}
	}
}
