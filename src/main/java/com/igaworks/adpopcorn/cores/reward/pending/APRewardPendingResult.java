/*
 * Plain holder for the fields of a pending-reward response: cv, gusn, usn, result flag, code,
 * message and signed value. Each field has an unchecked getter and setter. The empty constructor
 * assigns nothing, so fields stay null, 0 or false until set.
 */
package com.igaworks.adpopcorn.cores.reward.pending;

public class APRewardPendingResult {
	private String cv;
	private String gusn;
	private int resultCode;
	private boolean result;
	private String resultMsg;
	private String signed;
	private String usn;

	public APRewardPendingResult() {

	}

	public String getCv() {
		return cv;
	}

	public String getGusn() {
		return gusn;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public String getSigned() {
		return signed;
	}

	public String getUsn() {
		return usn;
	}

	/**
	 * Uses the is prefix, unlike getResult in APRewardPendingParameter.
	 */
	public boolean isResult() {
		return result;
	}

	public void setCv(String cv) {
		this.cv = cv;
	}

	public void setGusn(String gusn) {
		this.gusn = gusn;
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

	public void setUsn(String usn) {
		this.usn = usn;
	}
}
