/*
 * Requests a popcode from a web service and passes the outcome to a listener. callHttpService
 * signs the device id, app key, market code and version with HMAC-MD5 under the app secret. It
 * then Base64-encodes the query and starts a daemon thread for the GET request. The thread posts
 * either the response or the exception to a Handler, which parses the reply or builds an error
 * result. Every reported outcome goes through GetPopcodeResult, which forwards it to the stored
 * listener if one is set.
 */
package com.igaworks.adpopcorn.cores.popcode;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.igaworks.adpopcorn.interfaces.IPopCodeResponseListener;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class PopCodeHttpConnection implements IPopCodeResponseListener{

	private IPopCodeResponseListener eventCallback = null;
	private Context context = null;
	private final static String POPCODE_TAG = "[POPCODE]";
	private static final String CURRENT_VERSION = "1.3.1a";
	
	
 	public void callHttpService(Context context, String APP_KEY, String APP_SECRET, String marketCode, IPopCodeResponseListener eventListener) throws Exception{
 		eventCallback = eventListener;
		this.context = context;
		PopCodePUID puid = new PopCodePUID();
		
		String deviceId = puid.getAESPuid(context);
		
		StringBuilder sb = new StringBuilder();
		
		// signed as it is sent: no market code is an empty vendor
		if( marketCode == null )
			marketCode = "";
		// The signed string joins the same four values sent in the query, in this order and with
		// no separators, so the signature covers exactly what is sent.
		sb.append(deviceId).append(APP_KEY).append(marketCode).append(CURRENT_VERSION);
				
		// A null or empty secret yields an empty signature, which the check below rejects.
		String hmac = calcHmac(APP_SECRET, sb.toString());
		
		//Request Parameter값 조립하기~~
		String connectionFormat = "deviceid=%s&appkey=%s&vendor=%s&version=%s&signedvalue=%s";
		String param = String.format(connectionFormat, deviceId, APP_KEY, marketCode, CURRENT_VERSION, hmac);
		
		//기본 Url
		String url = "https://service.example/AdPOPcorn/2/Api/Mobile/MobileService.svc/GetMobilePopCodeEncode?querystring=";
		
		//Base64 Convert~~~~
		String base64 = PopCodeBase64.encodeString(param);
		
		//Request URL 조립하기~~~
		String requestUrl = url+base64;
		Log.d("POPCODE REQUEST URL : ", requestUrl);
		
		try{
			
			// These checks run after the URL is built; when one fails, the error is only logged
			// and the listener is not called.
			if(deviceId == null) throw new Exception("PUID Error");
			if(APP_KEY == null) throw new Exception("APP KEY Error");
			if(hmac.equalsIgnoreCase("")) throw new Exception("SIGNED VALUE Error");
			
			//쓰레드 생성~~
			HttpThread httpThread = new HttpThread(requestUrl, GET_SUCCESS_DES);
			httpThread.setDaemon(true);
			httpThread.start();
			
		}catch(Exception e){
			e.printStackTrace();
			StackTraceElement[] stackTrace = new Throwable().getStackTrace();
			popcodeLog.Logging(POPCODE_TAG, stackTrace, "CONNECTION URL ERROR - " + e.getMessage(), 0);
		}
	}
	
	
	private String byteToString(byte[] byteData){
		int b;
		StringBuffer sb = new StringBuffer();
		
		for(int i=0; i<byteData.length; i++){
			// Maps each signed byte into 0..255 and writes it as two lowercase hex digits: byte -1
			// becomes 255, written "ff", and byte 10 becomes "0a", so the string is twice as long
			// as the byte array.
			b = 0 | byteData[i];
			if(b<0) b += 256;
			if(b<16) sb.append("0");
			sb.append(Integer.toString(b, 16));
		}
		
		return sb.toString();
	}
	
	/*
	 * HmacMD5을 이용한다.
	 */
	private String calcHmac(String secret_key, String msgToBeEncoded) throws Exception{
		
		String resultHmac;
		if(secret_key == null || secret_key.equalsIgnoreCase("")){
			resultHmac = "";
			Log.d(POPCODE_TAG, "SECRET KEY ERROR");
		}else{
			SecretKeySpec signingKey = new SecretKeySpec(secret_key.getBytes(), "HmacMD5");
			Mac mac = Mac.getInstance("HmacMD5");
			mac.init(signingKey);
			
			byte[] rawHmac = mac.doFinal(msgToBeEncoded.getBytes());
			resultHmac = byteToString(rawHmac);
			
			Log.e("TestHmacMD5", resultHmac);
		}
		
		return resultHmac;
	}
	
	static final int GET_ERROR_DES = 0;
	static final int GET_SUCCESS_DES = 1;
	static final int GET_SUCCESS_TRACER_DES = 2;
	/**
	 * Binds to the looper of the thread that constructs this object, so results are handled on
	 * that thread rather than on the request thread.
	 */
	Handler threadHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//에러가 발생한 경우.
			case GET_ERROR_DES:
				log("connection error");
				// For errors, obj carries the exception and arg1 carries the request type the
				// thread was running.
				requestErrorHandler((Exception)msg.obj, msg.arg1);
				break;
				
			//성공적으로 다녀온 경우.
			case GET_SUCCESS_DES:
				String popcode_response = (String)msg.obj;
				getPopCodeJsonParserModel(popcode_response);
				
				log("popcode connection success");
				
				break;
			}
		};
	};
	
	/*
	 * Popcode Service Request 후 응답 결과를 세팅하는 부분.
	 * @param popcode 
	 */
	private void getPopCodeJsonParserModel(String popcode){
		try{
			log("activate AdPOPCorn Popcode Serivce");
			PopCodeJsonParserModel model = new PopCodeJsonParserModel(popcode);
			model.AnalyzeActivateResponse();
			
			String result = new Boolean(model.GetResponseResult()).toString();
			String resultCode = new Integer(model.GetResponseResultCode()).toString();
			String popcodeString = model.GetResponsePopcode();
			String resultMsg = model.GetResponseResultMsg();
			
			
			GetPopcodeResult(result, resultCode, popcodeString, resultMsg);
			
			log("POPCODE : " + model.GetResponsePopcode());
		}
		catch(Exception e){
			//에러 발생! 서비스 비작동
			
			log("deactivate AdPOPcorn Popcode Service");
			e.printStackTrace();
			StackTraceElement[] stackTrace = new Throwable().getStackTrace();
			popcodeLog.Logging(POPCODE_TAG, stackTrace, e.getMessage(), 0);
			// A parse failure is reported as result "false", code "100", an empty popcode and the
			// exception message.
			GetPopcodeResult("false", "100", "", String.valueOf(e.getMessage()));
		}
	}
	
	private PopCodeLogger popcodeLog = new PopCodeLogger();
	
	//리퀘스트 에러 핸들러!!
	private void requestErrorHandler(Exception e, int result){
		/*
		 * 발생되는 에러 출력
		 */
		StackTraceElement[] stackTrace = new Throwable().getStackTrace();
		popcodeLog.Logging(POPCODE_TAG, stackTrace, e.toString(), 0);
		// Network failures are reported with the same "false" and "100" values as parse failures,
		// with the exception text as the message.
		GetPopcodeResult("false", "100", "", e.toString());
	}
	
	private void log(String message){
		PopCodeLogger.ToastLog(message, context);
	}

	class HttpThread extends Thread{
		private String url = "";
		private int requestType = 0;
		
		public HttpThread(String url){
			this.url = url;
		}
		
		public HttpThread(String url, int type){
			this.url = url;
			requestType = type;
		}
		
		@Override
		public void run() {
			
			try{
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				
				// Both the connection and the socket read time out after 3000 ms, and either
				// timeout reaches the handler as GET_ERROR_DES.
				HttpParams params = client.getParams();
				//Timeout 설정
				HttpConnectionParams.setConnectionTimeout(params, 3000);
		    	HttpConnectionParams.setSoTimeout(params, 3000);
		    	
		    	String responseData = EntityUtils.toString(client.execute(get).getEntity());
		    	Message msg = new Message();
				// The request type chosen at construction becomes msg.what, so it decides which
				// handler case processes the response.
				msg.what = this.requestType;
				msg.obj = responseData;
				
				threadHandler.sendMessage(msg);
			}catch(Exception e){
				
				Message msg = new Message();
				msg.what = GET_ERROR_DES;
				msg.arg1 = this.requestType;
				msg.obj = e;
				
				threadHandler.sendMessage(msg);
			}
		}
	}


	@Override
	public void GetPopcodeResult(String result, String resultCode, String popcode, String resultMsg) {
		// Results are dropped when no listener is set; setEventListener and callHttpService both
		// supply one, and the latest call wins.
		if(eventCallback != null){
			eventCallback.GetPopcodeResult(result, resultCode, popcode, resultMsg);
		}
		
	}


	@Override
	public void OverTimeResult(long limittime) {
		
	}
	
	/*
	 * 응답 결과를 받아오는 메서드
	 */
	public void setEventListener(IPopCodeResponseListener eventCallback){
		this.eventCallback = eventCallback;
	}
}
