package com.igaworks.adpopcorn.cores.reward.complete;

import com.igaworks.adpopcorn.cores.common.APConfigHelper;
import com.igaworks.adpopcorn.cores.common.APUpdateLog;
import com.igaworks.adpopcorn.cores.popicon.APBase64;

/**
 * <p>
 *  리워드 지급 완료 요청을 위하여 사용되는 parmeter들을 정리해 놓은 class입니다.
 * </p>
 */
public class APRewardCompleteParameter {

	public static final String ERROR = "ERROR";

	// sdk버전 정보
	private String sdkVersion = APUpdateLog.SDK_VERSION;

	// media server에게 요청할 리워드 지급 완료 처리를 위한 url

	private String completedRewardItemRequestUrl = null;

	// - media code값을 저장합니다.
	private String mc = null;

	// - secret key
	private String secretKey = null;

	protected String GetRewardRequestBaseURL() {
		return "https://reward-api.example/AdPOPcorn/2/api/Media/MediaService.svc/CompletePendingRewardItem?q=";
	}

	/**
	 * setParameter must run first; otherwise mc and secretKey are null and the string join puts
	 * the text "null" into the signed string.
	 */
	public String getCompletedRewardRequestURL(String userNo, String gusn,
			String currencyValue, String rewardKey) throws Exception {

		// signature 생성을 위한 문자열 연결 및 signature 생성

		String sign = mc + userNo + gusn + currencyValue + rewardKey;
		sign = APConfigHelper.getHmacParam(secretKey, sign);

		// The query is Base64 encoded as a whole and appended after q=, so values are not
		// URL-escaped individually.
		String param = String
				.format("mc=%s&usn=%s&gusn=%s&cv=%s&sign=%s&rkey=%s&version=%s",
						mc, userNo, gusn, currencyValue, sign, rewardKey,
						sdkVersion);

		// 사용자가 지급받은 리워드를 확정하는 url

		this.completedRewardItemRequestUrl = this.GetRewardRequestBaseURL()
				+ APBase64.encodeString(param);

		return this.completedRewardItemRequestUrl;
	}

	/**
	 * 매체사의 code값과 secret key를 설정합니다.
	 * @param mediaCode 매체 code 값
	 * @param secret_key 매체 secret key
	 */
	public void setParameter(String mediaCode, String secret_key){
		mc = mediaCode;
		secretKey = secret_key;
	}
}
