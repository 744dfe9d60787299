/*
 * Sends form-encoded and multipart POST requests and plain GET requests with Apache HttpClient,
 * wrapping the status code and body text in an HttpResult. Each request gets a fresh
 * DefaultHttpClient from getHttpClient with 10-second connect and read timeouts. sendPostRequest,
 * uploadImage and sendPostRequestSyncAndWithNewHttpClient run on the calling thread.
 * sendGetRequset and both postRequest methods run the request on a new thread but block the caller
 * in FutureTask.get until it ends. Failures are printed and give a null result, except in
 * sendPostRequestSyncAndWithNewHttpClient, which throws them.
 */
package cn.zenrerio.padbotlib.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.zenrerio.padbotlib.domain.HttpResult;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * HTTP请求工具类
 *
 */
public class HttpUtil extends Service{

	/**
	 * Milliseconds; getHttpClient applies them as the connection timeout and the socket read
	 * timeout.
	 */
	public static final int CONNECT_TIME_OUT = 10000;
	public static final int READ_TIME_OUT = 10000;
	
	private static final String TAG = "http_test";
	
	/**
	 * Only parameter names are logged, never their values.
	 */
	public static HttpResult sendPostRequest(String url,Map<String,String> params) {
		Log.i(TAG, "1-------------------------------------------------------------");
		Log.i(TAG, "url : " + url);
		if(params!=null) {
			for(String key : params.keySet()) {
				Log.i(TAG, "param : " + key);
			}
		}
		
		try {
			HttpClient httpClient=getHttpClient();
			HttpPost httpPost=new HttpPost(url);
			List<NameValuePair> dataLists=new ArrayList<NameValuePair>();
			// A null map sends an empty form body rather than failing.
			if(params!=null)
			{
				Iterator<String>iterator=params.keySet().iterator();
				 while(iterator.hasNext())
				 {
					 String key=iterator.next();
					 dataLists.add(new BasicNameValuePair(key, params.get(key)));
				 }
			}
			// Values are URL-encoded as UTF-8, e.g. key a with value "x y" is sent as a=x+y.
			httpPost.setEntity(new UrlEncodedFormEntity(dataLists, "utf-8"));
			HttpResponse response=httpClient.execute(httpPost);
			HttpResult result=new HttpResult();
			result.setCode(response.getStatusLine().getStatusCode());
			// The whole body is read into a String, using the charset the response declares or the
			// library default when it declares none.
			result.setEntity(EntityUtils.toString(response.getEntity()));
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure, such as a timeout or an unreachable host, yields null instead of an
		// HttpResult.
		return null;
	}
	
	public static HttpResult sendPostRequest(String url,String file,Map<String,String> params) {
		Log.i(TAG, "2-------------------------------------------------------------");
		Log.i(TAG, "url : " + url);
		if(params!=null) {
			for(String key : params.keySet()) {
				Log.i(TAG, "param : " + key);
			}
		}
		
		try {
			HttpClient httpClient=getHttpClient();
			HttpPost httpPost=new HttpPost(url);
			File mFile = new File(file);
			// Existence is only logged; a missing file still goes into the entity, and the error
			// appears when the body is written during execute, ending in the catch.
			if (mFile.exists()) {
				Log.i("file","存在:"+file);
			}else{
				Log.i("file","不存在:"+file);
			}
			MultipartEntity mpEntity = new MultipartEntity();
			ContentBody cbFile = new FileBody(mFile);
			// The file is sent in a part named "file", followed by one UTF-8 text part per
			// parameter.
			mpEntity.addPart("file", cbFile);
			if(params!=null){
				Iterator<String>iterator=params.keySet().iterator();
				 while(iterator.hasNext()){
					 String key=iterator.next();
					 mpEntity.addPart(key,new StringBody(params.get(key), Charset.forName("UTF-8")));
				 }
			}
			httpPost.setEntity(mpEntity);
			HttpResponse response = httpClient.execute(httpPost);
			HttpResult result=new HttpResult();
			result.setCode(response.getStatusLine().getStatusCode());
			result.setEntity(EntityUtils.toString(response.getEntity()));
			
			Log.i(TAG, "result : " + result.getEntity());
			
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
		}
	
	public static HttpResult sendGetRequset( String url ){
		Log.i(TAG, "3-------------------------------------------------------------");
		Log.i(TAG, "url : " + url);

		FutureTask<HttpResult> futureTask=new FutureTask<HttpResult>(new Callable<HttpResult>() {
			@Override
			public HttpResult call() throws Exception {
				HttpClient httpClient = getHttpClient();
				HttpGet httpGet=new HttpGet(url);
				HttpResponse response=httpClient.execute(httpGet);
				HttpResult result=new HttpResult();
				result.setCode(response.getStatusLine().getStatusCode());
				result.setEntity(EntityUtils.toString(response.getEntity()));
				Log.i(TAG, "result : " + result.getEntity());
				return result;
			}
		}) ;
		// The request runs off the calling thread, as Android throws NetworkOnMainThreadException
		// for network use on the main thread. get below still blocks the caller until the request
		// finishes or times out.
		new Thread(futureTask).start();
		HttpResult result = null;
		try {
			// An exception inside call arrives as ExecutionException and, like an interrupt,
			// leaves result null.
			result = futureTask.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		return result ;
	}
	
	/**
	 * Same form POST as the two-argument sendPostRequest, run on a worker thread with the caller
	 * waiting on get.
	 */
	public static HttpResult postRequest( String url, final Map<String,String> rawParams ){
		Log.i(TAG, "4-------------------------------------------------------------");
		Log.i(TAG, "url : " + url);
		
		if(rawParams != null){
			for(String key : rawParams.keySet()) {
				Log.i(TAG, "param : " + key);
			}	
		}
		
		FutureTask<HttpResult> futureTask=new FutureTask<HttpResult>(new Callable<HttpResult>(){
			@Override
			public HttpResult call() throws Exception {
				HttpClient httpClient=getHttpClient();
				HttpPost httpPost=new HttpPost( url );
				List<NameValuePair> dataLists=new ArrayList<NameValuePair>();
				if(rawParams!=null){
					Iterator<String>iterator=rawParams.keySet().iterator();
					 while(iterator.hasNext()){
						 String key=iterator.next();
						 dataLists.add(new BasicNameValuePair(key, rawParams.get(key)));
					 }
				}
				
				httpPost.setEntity(new UrlEncodedFormEntity(dataLists, "utf-8"));
				HttpResponse response=httpClient.execute(httpPost);
				HttpResult result=new HttpResult();
				result.setCode(response.getStatusLine().getStatusCode());
				result.setEntity(EntityUtils.toString(response.getEntity()));
				Log.i(TAG, "result : " + result.getEntity());
				return result;
			}
		}) ;
		new Thread(futureTask).start() ;
		HttpResult result = null;
		
		try {
			result = futureTask.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} 
		
		return result;	
	}
	
	/**
	 * Same multipart upload as the three-argument sendPostRequest. Status and body are read into
	 * locals before the result is built, and the method returns null on failure.
	 */
	public static HttpResult uploadImage(String url,String file,Map<String,String> params) {
		Log.i(TAG, "2-------------------------------------------------------------");
		Log.i(TAG, "url : " + url);
		if(params!=null) {
			for(String key : params.keySet()) {
				Log.i(TAG, "param : " + key);
			}
		}
		
		try {
			HttpClient httpClient=getHttpClient();
			HttpPost httpPost=new HttpPost(url);
			File mFile = new File(file);
			if (mFile.exists()) {
				Log.i("file","存在:"+file);
			}else{
				Log.i("file","不存在:"+file);
			}
			MultipartEntity mpEntity = new MultipartEntity();
			ContentBody cbFile = new FileBody(mFile);
			mpEntity.addPart("file", cbFile);
			if(params!=null){
				Iterator<String>iterator=params.keySet().iterator();
				while(iterator.hasNext()){
					String key=iterator.next();
					mpEntity.addPart(key,new StringBody(params.get(key), Charset.forName("UTF-8")));
				}
			}
			httpPost.setEntity(mpEntity);
			HttpResponse response = httpClient.execute(httpPost);
			
			int httpCode = response.getStatusLine().getStatusCode();
			String httpContent = EntityUtils.toString(response.getEntity());
			
			HttpResult result = new HttpResult();
			result.setCode(httpCode);
			result.setEntity(httpContent);
			
			Log.i(TAG, "result : " + result.getEntity());
			
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Multipart upload run on a worker thread. The outer try guards only setup and logging, since
	 * failures inside call come back through ExecutionException.
	 */
	private static HttpResult postRequest( final String url,final String fileFullPath, final Map<String,String> rawParams ){
		try {
			
			Log.i(TAG, "6-------------------------------------------------------------");
			Log.i(TAG, "url : " + url);
			
			if(rawParams != null){
				for(String key : rawParams.keySet()) {
					Log.i(TAG, "param : " + key);
				}	
			}
			
			FutureTask<HttpResult> futureTask=new FutureTask<HttpResult>(new Callable<HttpResult>(){
				@Override
				public HttpResult call() throws Exception {
					HttpClient httpClient=getHttpClient();
					HttpPost httpPost=new HttpPost( url );
					
					File mFile = new File(fileFullPath);
					if (mFile.exists()) {
						Log.i("file","存在:"+fileFullPath);
					}else{
						Log.i("file","不存在:"+fileFullPath);
					}
					
					MultipartEntity mpEntity = new MultipartEntity();
					ContentBody cbFile = new FileBody(mFile);
					mpEntity.addPart("file", cbFile);
					
					if(rawParams!=null){
						Iterator<String>iterator=rawParams.keySet().iterator();
						 while(iterator.hasNext()){
							 String key=iterator.next();
							 mpEntity.addPart(key,new StringBody(rawParams.get(key), Charset.forName("UTF-8")));
						 }
					}
					
					httpPost.setEntity(mpEntity);
					
					HttpResponse response=httpClient.execute(httpPost);
					HttpResult result=new HttpResult();
					result.setCode(response.getStatusLine().getStatusCode());
					result.setEntity(EntityUtils.toString(response.getEntity()));
					Log.i(TAG, "result : " + result.getEntity());
					return result;
				}
			}) ;
			new Thread(futureTask).start() ;
			HttpResult result = null;
			
			try {
				result = futureTask.get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 同步发送POST请求，每次使用新的HttpClient
	 * @param url
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public static HttpResult sendPostRequestSyncAndWithNewHttpClient(String url,Map<String,String> params) throws Exception {
		
		Log.i(TAG, "7-------------------------------------------------------------");
		Log.i(TAG, "url : " + url);
		if(params!=null) {
			for(String key : params.keySet()) {
				Log.i(TAG, "param : " + key);
			}
		}
		
		HttpClient httpClient=getHttpClient();
		HttpPost httpPost=new HttpPost(url);
		List<NameValuePair> dataLists=new ArrayList<NameValuePair>();
		
		// params must not be null here: there is no null check, so a NullPointerException reaches
		// the caller along with any network or encoding exception.
		Iterator<String>iterator=params.keySet().iterator();
		while(iterator.hasNext())
		{
			String key=iterator.next();
			dataLists.add(new BasicNameValuePair(key, params.get(key)));
		}
		httpPost.setEntity(new UrlEncodedFormEntity(dataLists, "utf-8"));
		HttpResponse response=httpClient.execute(httpPost);
		HttpResult result=new HttpResult();
		result.setCode(response.getStatusLine().getStatusCode());
		result.setEntity(EntityUtils.toString(response.getEntity()));
		
		Log.i(TAG, "result : " + result.getEntity());
		
		return result;
	}
	
	/**
	 * A new client per call means neither connections nor cookies carry over between requests.
	 */
	private static HttpClient getHttpClient(){
		HttpParams httpParams=new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIME_OUT);
		HttpConnectionParams.setSoTimeout(httpParams, READ_TIME_OUT);
		return new DefaultHttpClient(httpParams);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
}
