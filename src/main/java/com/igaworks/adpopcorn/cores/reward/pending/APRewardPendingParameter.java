/*
 * Builds the signed request URL for pending reward items and carries the result fields of that
 * request. setParameter must run first to supply the media code, usn, secret key and Context.
 * getRewardRequestURL then stamps a fresh cv, signs it and Base64-encodes the query onto the base
 * URL. The result, code, message, gusn and signed fields are filled through setters by other code.
 */
package com.igaworks.adpopcorn.cores.reward.pending;

import android.content.Context;

import com.igaworks.adpopcorn.cores.common.APConfigHelper;
import com.igaworks.adpopcorn.cores.common.APUpdateLog;
import com.igaworks.adpopcorn.cores.jsonparser.APGetRewardPendingJsonParserModel;
import com.igaworks.adpopcorn.cores.popicon.APBase64;

import java.sql.Timestamp;
import java.util.Date;

public class APRewardPendingParameter {
	
	public static final String ERROR = "ERROR";

	private boolean result;
	private int resultCode;
	private String resultMsg = null;
	private String mc = null;
	private String usn = null;
	private String cv;
	private String gusn = null;
	private String secretKey = null;
	private String pendingRewardItemRequestUrl = null;
	/**
	 * Taken from APUpdateLog when the object is created and sent as the version query parameter.
	 */
	private String sdkVersion = APUpdateLog.SDK_VERSION;
	private String signed = null;
	private Context context;
	
	/**
	 * Protected so a subclass can change the endpoint; the encoded query is appended directly
	 * after "q=".
	 */
	protected String GetRewardRequestBaseURL() {
		return "https://live.rewards-api.example/AdPOPcorn/2/api/Media/MediaService.svc/GetPendingRewardItems?q=";
	}
	
	public String getCv() {
		return cv;
	}

	public String getGusn() {
		return gusn;
	}

	public String getMc() {
		return mc;
	}

	public boolean getResult() {
		return result;
	}

	public int getResultCode() {
		return resultCode;
	}
	
	public String getResultMsg() {
		return resultMsg;
	}
	
	public String getRewardRequestURL() throws Exception {
		// cv is the current time in milliseconds since the epoch, as a decimal string.
		Timestamp currentTimestamp = new Timestamp(new Date().getTime());
		String clientSendCv = Long.toString(currentTimestamp.getTime());
		// Stored before the secret-key check, so getCv returns the newest cv even when this method
		// returns null.
		setCv(clientSendCv);
		if (getSecretKey() != null) {
			// Also copies the cv into a static field of the parser model class; each call
			// overwrites that single shared value.
			APGetRewardPendingJsonParserModel.clienSendCv = clientSendCv;
			// The HMAC covers mc, usn and cv joined with no separators; the empty literal adds
			// nothing. For example, mc "m1", usn "u1" and cv "123" sign the message "m1u1123".
			String sign = APConfigHelper.getHmacParam(getSecretKey(), getMc()+getUsn() + "" + clientSendCv);
			// gusn is always sent empty, whatever setGusn stored.
			String query =  String.format("mc=%s&usn=%s&gusn=%s&cv=%s&sign=%s&puid=%s&version=%s", getMc(), getUsn(), "", clientSendCv, sign, APConfigHelper.getAESPuid(context), sdkVersion);
			// The whole query is Base64-encoded, and the URL is cached in a field before it is
			// returned.
			pendingRewardItemRequestUrl = GetRewardRequestBaseURL() + APBase64.encodeString(query);
			return pendingRewardItemRequestUrl;
		} else {
			// With no secret key there is no URL, and the static cv copy is left unchanged.
			return null;
		}
	}
	
	public String getSecretKey() {
		return secretKey;
	}
	
	public String getSigned() {
		return signed;
	}
	
	public String getUsn() {
		return usn;
	}
	
	public void setCv(String cv) {
		this.cv = cv;
	}

	public void setGusn(String gusn) {
		this.gusn = gusn;
	}
	
	/**
	 * Must be called before getRewardRequestURL, which reads all four values.
	 */
	public void setParameter(String mediaCode, String usn, String secretKey, Context context) {
		this.mc = mediaCode;
		this.usn = usn;
		this.secretKey = secretKey;
		this.context = context;
	}
	
	public void setResult(boolean result) {
		this.result = result;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
	
	public void setSigned(String signed) {
		this.signed = signed;
	}
	
}
