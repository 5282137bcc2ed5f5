/*
 * Carries one session id string, read and written through accessors.
 */
package com.renbenix.common.c2s;

public class InitSessionResult {
	String SessionId;

	public String getSessionId() {
		return SessionId;
	}

	public void setSessionId(String sessionId) {
		SessionId = sessionId;
	}
	
	

}
