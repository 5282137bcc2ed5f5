/*
 * Keeps one server address and the login for it; all three values are given together to the
 * constructor, and only the address and user name have getters.
 */
package com.renbenix.common;

/**
 * A STUN/TURN server with its credentials.
 */
public class IceServer {
	private String uri;
	private String username;
	public String password;

	public IceServer(String uri, String username, String password) {
		this.uri = uri;
		this.username = username;
		this.password = password;
	}

	public String getUri() {
		return uri;
	}

	public String getUsername() {
		return username;
	}
}
