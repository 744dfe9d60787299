/*
 * Connects the phone to paired wearable devices through the Wearable API on a GoogleApiClient and
 * relays messages in both directions. One instance is created lazily; the first getInstance call
 * builds the client and calls connect(). Data, message and node listeners are registered in
 * onConnected and removed on disconnect or on a failure that offers no resolution. Incoming
 * message bytes become a string that is passed to the registered IHandleWearMessageInterface.
 * sendMessage pushes a string to every connected node from a new thread.
 */
package cn.zenrerio.padbotphone.service;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;

/**
 * 处理与手表穿戴设备通信的类
 *
 * 包括接收与发送数据
 * */

public class PadBotWearService implements DataApi.DataListener,//监听Data的变化
		MessageApi.MessageListener,//监听消息
		NodeApi.NodeListener,//监听节点
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	public interface handleWearDataNotifyInterface {
		public void onMessageReceived(MessageEvent messageEvent);
	}

	private GoogleApiClient mGoogleApiClient;

	private final static String TAG = "PadBotWearService";
	private final static int REQUEST_RESOLVE_ERROR = 1000;
	/**
	 * True while a resolution activity is running; both connecting in initService and teardown in
	 * googleApiClientDisconnect are skipped while it is set.
	 */
	private boolean mResolvingError = false;
	private Activity context ;
	private static PadBotWearService instance;
	private IHandleWearMessageInterface handleWearMessageInterface;


	private PadBotWearService(Activity context){
		initService(context);
	}
	/**
	 * The first caller's Activity is used to build the client. Every call, including the first,
	 * replaces context, so a later resolution starts from the latest Activity.
	 */
	public static PadBotWearService getInstance(Activity context){
		if(instance == null){
			synchronized(PadBotWearService.class){
				if(instance == null){
					instance = new PadBotWearService(context);
				}
			}
		}
		instance.context = context;
		return instance;
	}
	private void initService(Activity context){
		this.context = context;
		mGoogleApiClient = new GoogleApiClient.Builder(context)
				.addApi(Wearable.API)//声明要使用的API
				.addConnectionCallbacks(this)//监听连接回调
				.addOnConnectionFailedListener(this)//监听连接失败
				.build();
		if(!mResolvingError){
			mGoogleApiClient.connect();
		}
	}
	/**
	 * Listeners are removed through the client before it disconnects. While an error is being
	 * resolved, the call does nothing.
	 */
	public void googleApiClientDisconnect(){
		if(!mResolvingError){
			Wearable.DataApi.removeListener(mGoogleApiClient, this);
			Wearable.MessageApi.removeListener(mGoogleApiClient, this);
			Wearable.NodeApi.removeListener(mGoogleApiClient, this);
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.i(TAG, "Google API Client was connected");
		mResolvingError = false;
		// Listeners are registered here because registration goes through the client and needs the
		// connection to be established.
		Wearable.DataApi.addListener(mGoogleApiClient, this);
		Wearable.MessageApi.addListener(mGoogleApiClient, this);
		Wearable.NodeApi.addListener(mGoogleApiClient, this);

	}
	@Override
	public void onConnectionSuspended(int cause) {
		Log.i(TAG, "Connection to Google API client was suspended");
	}
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Only one resolution runs at a time, and its result is delivered to the Activity under
		// REQUEST_RESOLVE_ERROR.
		if (mResolvingError) {
			// Already attempting to resolve an error.
			return;
		} else if (result.hasResolution()) {
			try {
				mResolvingError = true;
				result.startResolutionForResult(context, REQUEST_RESOLVE_ERROR);
			} catch (IntentSender.SendIntentException e) {
				// There was an error with the resolution intent. Try again.
				mGoogleApiClient.connect();
			}
		} else {
			Log.e(TAG, "Connection to Google API client has failed");
			// When no resolution is offered, the flag is cleared and the listeners are dropped.
			mResolvingError = false;
			Wearable.DataApi.removeListener(mGoogleApiClient, this);
			Wearable.MessageApi.removeListener(mGoogleApiClient, this);
			Wearable.NodeApi.removeListener(mGoogleApiClient, this);
		}
	}
	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {
		Log.i(TAG, "onDataChanged: " + dataEvents);

		ArrayList<DataEvent> events = new ArrayList<DataEvent>();
		for (DataEvent event : dataEvents) {
			events.add(event.freeze());
		}
		// The buffer must be released after use; frozen copies of the events stay valid after
		// release.
		dataEvents.release();
	}

	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		Log.i(TAG, "onMessageReceived() A message from watch was received:" + messageEvent.getRequestId() + " "+ messageEvent.getPath());
		String path = messageEvent.getPath();
		// The bytes are decoded with the platform default charset, matching the getBytes() call in
		// sendMessage.
		String messageData = new String(messageEvent.getData());
		Log.i(TAG, "接收到手表端发送的消息："+messageData);
		if(handleWearMessageInterface != null){
			handleWearMessageInterface.onMessageReceived(messageData);
		}

	}


	@Override
	public void onPeerConnected(Node peer) {
		Log.i(TAG, "onPeerConnected: " + peer);
	}
	@Override
	public void onPeerDisconnected(Node peer) {
		Log.i(TAG, "onPeerDisconnected: " + peer);
	}



	public void sendMessage(final String path, final String messageData) {
		new Thread( new Runnable() {
			@Override
			public void run() {
				// await() blocks until the node list arrives, which is why this runs on its own
				// thread instead of the caller's.
				NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
				for (Node node : nodes.getNodes()) {
					Log.i(TAG, "发送数据为:"+path+"::::"+messageData);
					// Each connected node receives the same path and payload. A failed send is
					// only logged, by the result callback.
					Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(),
							path, messageData.getBytes()).setResultCallback(
							new ResultCallback<MessageApi.SendMessageResult>() {
								@Override
								public void onResult(MessageApi.SendMessageResult sendMessageResult) {
									Log.i("PadBotWear_QYC", "调用了onResult方法");
									if (!sendMessageResult.getStatus().isSuccess()) {
										Log.e(TAG, "Failed to send message with status code: "
												+ sendMessageResult.getStatus().getStatusCode());
									}
								}
							}
					);
				}
			}
		}).start();
	}

	public void pauseCancel(){

	}

	public void setIHandleWearMessageInterface(IHandleWearMessageInterface handleWearMessageInterface){
		this.handleWearMessageInterface = handleWearMessageInterface;
	}

	public interface IHandleWearMessageInterface{
		public void onMessageReceived(String messageData);
	}
}
