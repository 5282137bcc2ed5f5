package com.renbenix.obtenix.pay.zfb;

import java.util.Map;

/**
 * The answer of an authorisation: resultStatus, and result_code and auth_code read from the result text
 * "k=v&k=v", their values taken out of braces when removeBrackets is set.
 */
public class AuthResult {
	private String resultStatus;
	private String resultCode;
	private String authCode;

	public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
		if (rawResult == null) {
			return;
		}
		resultStatus = rawResult.get("resultStatus");
		String result = rawResult.get("result");
		if (result == null) {
			return;
		}
		for (String pair : result.split("&")) {
			int idx = pair.indexOf('=');
			if (idx < 0) {
				continue;
			}
			String value = pair.substring(idx + 1);
			if (removeBrackets && value.startsWith("{") && value.endsWith("}")) {
				value = value.substring(1, value.length() - 1);
			}
			String key = pair.substring(0, idx);
			if (key.equals("result_code")) {
				resultCode = value;
			} else if (key.equals("auth_code")) {
				authCode = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getAuthCode() {
		return authCode;
	}
}
