/*
 * Collects the fields of a login request: phone number, device serial, password, user and login
 * type, device and registration ids, session id, video server address and an iOS token. The
 * constructor sets only the client and plugin versions, so every other String starts null and
 * every int starts 0 until its setter is called.
 */
package com.renbenix.common.c2s;

public class LoginInfo {
	
	String user_tel;
	String device_serial_num;
	String user_pwd;
	/**
	 * Left unset, this 0 equals EnumDefine.USER_TYPE_UNDEFINE.
	 */
	int user_type;
	int service_provider_flag;
	String dev_id;
	String registration_id;
	/**
	 * Left unset, this is 0, which matches neither LOGIN_TYPE_NORMAL (1) nor LOGIN_TYPE_AUTO (2).
	 */
	int login_type;
	String client_version;
	String plugin_version;
	/**
	 * Kept apart from InitSessionResult's SessionId; nothing here copies one into the other.
	 */
	String sessionid;
	String video_server_ip;
	String iosToken;
    /**
     * There is no no-arg constructor, so every creator must pass both version strings, which may
     * themselves be null.
     */
    public LoginInfo(String client_version, String plugin_version){
        this.client_version = client_version;
        this.plugin_version = plugin_version;
    }

	public String getIosToken() {
		return iosToken;
	}

	public void setIosToken(String iosToken) {
		this.iosToken = iosToken;
	}

	public String getVideo_server_ip() {
		return video_server_ip;
	}

	public void setVideo_server_ip(String video_server_ip) {
		this.video_server_ip = video_server_ip;
	}

	
	

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	
	public String getClient_version() {
		return client_version;
	}



	public void setClient_version(String client_version) {
		this.client_version = client_version;
	}



	public String getPlugin_version() {
		return plugin_version;
	}



	public void setPlugin_version(String plugin_version) {
		this.plugin_version = plugin_version;
	}



	public int getLogin_type() {
		return login_type;
	}



	public void setLogin_type(int login_type) {
		this.login_type = login_type;
	}



	public String getDev_id() {
		return dev_id;
	}



	public void setDev_id(String dev_id) {
		this.dev_id = dev_id;
	}



	public String getRegistration_id() {
		return registration_id;
	}



	public void setRegistration_id(String registration_id) {
		this.registration_id = registration_id;
	}



	public String getUser_tel() {
		return user_tel;
	}



	public void setUser_tel(String user_tel) {
		this.user_tel = user_tel;
	}



	public String getDevice_serial_num() {
		return device_serial_num;
	}



	public void setDevice_serial_num(String device_serial_num) {
		this.device_serial_num = device_serial_num;
	}



	public String getUser_pwd() {
		return user_pwd;
	}



	public void setUser_pwd(String user_pwd) {
		this.user_pwd = user_pwd;
	}



	public int getUser_type() {
		return user_type;
	}



	public void setUser_type(int user_type) {
		this.user_type = user_type;
	}

	public int getService_provider_flag() {
		return service_provider_flag;
	}

	public void setService_provider_flag(int service_provider_flag) {
		this.service_provider_flag = service_provider_flag;
	}
}
