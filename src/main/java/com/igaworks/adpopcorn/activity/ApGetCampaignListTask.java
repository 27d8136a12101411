/*
 * Downloads the offerwall campaign list in the background and reports the outcome. doInBackground
 * sets the shared parameter object's downloading flag. It then POSTs that object's base64 query
 * string as the form field "querystring" to the URL the object supplies, and returns the body, or
 * null after any exception. onPostExecute runs on the UI thread: it clears the flag, parses the
 * body into the SDK's campaign array, and sends one broadcast plus an optional handler message for
 * success, failure, error dialog or server error.
 */
package com.igaworks.adpopcorn.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.igaworks.adpopcorn.cores.AdPOPcornParameter;
import com.igaworks.adpopcorn.cores.listview.APListJsonParser;
import com.igaworks.adpopcorn.interfaces.AdPOPcornLauncher;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class ApGetCampaignListTask extends AsyncTask<Void, Object, String> {
	private String campaignJsonUrl;
	private String TAG = "ApGetCampaignListTask";
	/**
	 * Starts as an empty string, so a response without an entity returns "" rather than null, and
	 * onPostExecute then tries to parse it.
	 */
	private String httpResponseString = "";
	/**
	 * When false, every failure becomes a FAIL broadcast. When true, failures split into the
	 * alert-dialog case and the server-error case.
	 */
	private boolean ErrorPopup = false;
	/**
	 * Set only on ConnectTimeoutException. With ErrorPopup on, it separates a connect timeout from
	 * other null results.
	 */
	private boolean serverTimeout = false;
	
	private String SUCCESS_TO_GET_CAMPAIGN = "com.IGAWorks.AdPOPcorn.SUCCESS";
	private String FAIL_TO_GET_CAMPAIGN = "com.IGAWorks.AdPOPcorn.FAIL";
	private String SHOW_ERROR_DIALOG = "com.IGAWorks.AdPOPcorn.ALERT";
	private String SERVER_RESPONSE_ERROR="com.IGAWorks.AdPOPcorn.SERVER_ERROR";
	private APListJsonParser jsonParser;
	private Context context;
	private AdPOPcornParameter params;
	private Handler mHandler;
	
	
	public ApGetCampaignListTask(String url, boolean showErrorDialog, Context context,Handler mHandler) {
		this.campaignJsonUrl = url;
		this.ErrorPopup = showErrorDialog;
		this.jsonParser = APListJsonParser.getAPListJsonParser();
		this.context=context;
		// The parameter object is fetched once here; the task toggles its downloading flag in both
		// phases.
		this.params=AdPOPcornLauncher.getAdPOPcornSDKVer2(this.context).getParameter();
		
		this.mHandler = mHandler;
	}
	
	
	
	@Override
	protected String doInBackground(Void... params) {
		String resultString = null;
		
		try {

			
			this.params.setCampaignListDownloading(true);
			  HttpClient httpclient = new DefaultHttpClient();
			  // A slow connect or read fails the download after 5 seconds.
			  httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			  httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
			  
			  	String getCampaignListPostIP=this.params.getGetCampaignJsonListUrlForPost();
			  	Log.d("IGAW_QA","ApGetCampaignListTask: URL for getCampaignList : "+getCampaignListPostIP);
		        HttpPost httpPost = new HttpPost(getCampaignListPostIP);
		        
		        String querystring=this.params.getPostBase64HttpParam(context);
		        
	            // Post data
	            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	            nameValuePairs.add(new BasicNameValuePair("querystring", querystring));
	            Log.d("IGAW_QA","ApGetCampaignListTask: querystring : "+querystring);
		
	            // The form body is URL-encoded as UTF-8, so the base64 characters '+', '/' and '='
	            // reach the server escaped.
	            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
		        	        
		        // DefaultHttpClient does not throw on error status codes, so a 4xx or 5xx body is
		        // returned here like a normal response.
		        HttpResponse response = httpclient.execute(httpPost);

		        HttpEntity entity = response.getEntity();
		        
			  if (entity != null) {
				  httpResponseString = EntityUtils.toString(entity);
				  Log.i(TAG, httpResponseString);
			  }
			  resultString = httpResponseString;
			  
			  
		} catch (ConnectTimeoutException cte) {
			serverTimeout = true;
			
		} catch(Exception ex) {
			ex.printStackTrace();
		}	
		
		return resultString;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		Log.d(TAG, "onPostExecute");
		// The flag is cleared before any branch runs, so it is reset for success and failure
		// alike.
		this.params.setCampaignListDownloading(false);
		
		// handler messages: 101 success, 102 failure, 103 show error dialog
		if(result != null) {
			
			// The parser keeps the string, and adListJsonParser reads it next, so this call must
			// come first.
			this.jsonParser.setJsonString(result);
			Log.d("IGAW_QA","ApGetCampaignListTask: httpResponseString : "+result);
			
			
			try {
				// The parsed list is stored in the SDK before the success broadcast, so receivers
				// already see the new list.
				AdPOPcornLauncher.getAdPOPcornSDKVer2(context).setCampaignListArray(jsonParser.adListJsonParser(context));
				
				Intent intent = new Intent();
				intent.setAction(SUCCESS_TO_GET_CAMPAIGN);
				context.sendBroadcast(intent);
				if(mHandler != null) {
					mHandler.sendMessage(Message.obtain(mHandler,101));
				}
			} catch (JSONException e) {
				// A malformed body is reported as SERVER_ERROR when ErrorPopup is on, otherwise as
				// FAIL; both cases send message 102.
				e.printStackTrace();
				if(!ErrorPopup){
					Intent intent = new Intent();
					intent.setAction(FAIL_TO_GET_CAMPAIGN);
					context.sendBroadcast(intent);
					if(mHandler != null) {
						mHandler.sendMessage(Message.obtain(mHandler,102));
					}
				}
				else {
					Intent intent = new Intent();
					intent.setAction(SERVER_RESPONSE_ERROR);
					context.sendBroadcast(intent);
					if(mHandler != null) {
						mHandler.sendMessage(Message.obtain(mHandler,102));
					}
				}
			}
			
		} else {
			
			if(!ErrorPopup){
				
				Intent intent = new Intent();
				intent.setAction(FAIL_TO_GET_CAMPAIGN);
				context.sendBroadcast(intent);
				if(mHandler != null) {
					mHandler.sendMessage(Message.obtain(mHandler,102));
				}
			}else {
				// ErrorPopup false gives FAIL and 102. ErrorPopup true gives SERVER_ERROR and 102
				// on a connect timeout, and ALERT and 103 for any other null result.
				if(!serverTimeout){
					Intent intent = new Intent();
					intent.setAction(SHOW_ERROR_DIALOG);
					context.sendBroadcast(intent);
					if(mHandler != null) {
						mHandler.sendMessage(Message.obtain(mHandler,103));
					}
				}else{
					Intent intent = new Intent();
					intent.setAction(SERVER_RESPONSE_ERROR);
					context.sendBroadcast(intent);
					if(mHandler != null) {
						mHandler.sendMessage(Message.obtain(mHandler,102));
					}
				}
			}
		}
	}
}
