/*
 * Stores keys, vendor, Context and a listener. On requestPopCode, it either reports expiry to the
 * listener or hands the request to PopCodeHttpConnection. Expiry is measured from a first execute
 * time kept by PopCodeDBHandler, which is recorded on the first call, and requests are allowed
 * only within thirty minutes of it. Of the listener methods this class implements, only
 * OverTimeResult forwards anything.
 */
package com.igaworks.adpopcorn.cores.popcode;

import android.content.Context;
import android.util.Log;

import com.igaworks.adpopcorn.interfaces.IPopCodeResponseListener;

public class PopCodeSDK implements IPopCodeResponseListener {

	IPopCodeResponseListener eventCallback = null;
	private Context context; 
	private PopCodeParameter parameter;

	public PopCodeSDK(String appKey, String secretKey, String vendor, Context ctx, IPopCodeResponseListener callback) {
		parameter = new PopCodeParameter();
		parameter.setSecretKeyAndappKey(secretKey, appKey);
		parameter.setVendor( vendor );
		context = ctx;
		setEventLinstener(callback);
	}

	private void log(String message) {
		PopCodeLogger.ToastLog(message, context);
	}

	/**
	 * A stored value of 0 means no time exists yet, so the current time is inserted and returned;
	 * the thirty-minute window starts at that first call.
	 */
	public long GetInitExecuteTimeFromLocalDB() {

		PopCodeDBHandler dbHandler = PopCodeDBHandler.open(context);

		long ExecuteTime = dbHandler.getExecuteTime();

		// first run: store the current time as the initial execute time
		if (ExecuteTime == 0) {

			ExecuteTime = System.currentTimeMillis();
			dbHandler.insertExecuteTime(ExecuteTime);

		}

		return ExecuteTime;
	}

	/**
	 * Does nothing; requestPopCode hands eventCallback, not this object, to callHttpService.
	 */
	@Override
	public void GetPopcodeResult(String result, String statusCode, String popCode, String errorMessage) {
	}

	@Override
	public void OverTimeResult(long executeTime) {
		if(this.eventCallback != null){
			eventCallback.OverTimeResult(executeTime);
		}
	}

	public void requestPopCode() {

		PopCodeHttpConnection httpConnection = new PopCodeHttpConnection();

		long ExecuteTime = GetInitExecuteTimeFromLocalDB();

		// 60 * 30 * 1000 is 1,800,000 ms. With a first run at time T, a request at T + 1,800,000
		// is still allowed, and one at T + 1,800,001 is refused.
		if (System.currentTimeMillis() > (ExecuteTime + 60 * 30 * 1000) ) {

			Log.d("[POPCODE]", "You can not get popcode, Time expired ( 30 mins )");
			// The listener, if set, receives the stored first execute time, not the current time.
			OverTimeResult(ExecuteTime);
			
		} else {

			try {

				Log.d("[POPCODE]", "You can get popcode");
				httpConnection.callHttpService(context, parameter.getAppKey(), parameter.getSecretKey(), parameter.getVendor(), this.eventCallback);

			} catch (Exception e) {
				// Exceptions from the HTTP call are printed and dropped; the listener is not
				// notified.
				e.printStackTrace();
			}

		}

	}

	public void setEventLinstener(IPopCodeResponseListener eventCallback) {

		this.eventCallback = eventCallback;

	}


	/**
	 * Changes PopCodeLogger's static flag, so the setting affects every instance in the process.
	 */
	public void setLog(boolean isEnable){
		if(isEnable){
			PopCodeLogger.EnableToastLog();
		}
		else{
			PopCodeLogger.DisableToastLog();
		}
	}
	
	
}
