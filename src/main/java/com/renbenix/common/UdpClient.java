/*
 * Holds one integer client id behind a plain getter and setter.
 */
package com.renbenix.common;

public class UdpClient {
	int clientid;


	public int getClientid() {
		return clientid;
	}

	public void setClientid(int clientid) {
		this.clientid = clientid;
	}
	
	
}
