package net.elrenor.enterprisestore.entities;

import java.io.Serializable;

/**
 * Plain serializable value holder. Every String field starts as "" and every int as 0, except
 * status, so a new instance returns no null until a setter is given one.
 */
public class EnterpriseStoreAppEntities implements Serializable{

	public void setOrder(int order) {
		this.order = order;
	}
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setLockMode(int lockMode) {
		this.lockMode = lockMode;
	}
	public void setPinCode(String pinCode) {
		this.pinCode = pinCode;
	}
	String sessionKey 	= "";
	String serverUrl	= "";
	String deviceId 	= "";
	String password		= "";
	int lockMode 		= 0;
	String pinCode		= "";
	String appVersion	= "";
	String appName		= "";
	/**
	 * status starts at -1, unlike the other ints, so an untouched instance can be told apart from
	 * one whose status was set to 0.
	 */
	int status			= -1;
	int count			= 0;
	int limit			= 0;
	int order			= 0;
	int priority		= 0;
	int retryCount		= 0;
	int timeout			= 0;
	String message		= "";
	String label = "";

	public void setLabel(String label) {
		this.label = label;
	}

	public String getSessionKey() {
		return sessionKey;
	}
	public String getServerUrl() {
		return serverUrl;
	}

	public String getAppName() {
		return appName;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public int getCount() {
		return count;
	}
	public int getLimit() {
		return limit;
	}
	public int getOrder() {
		return order;
	}
	public int getTimeout() {
		return timeout;
	}
	public int getRetryCount() {
		return retryCount;
	}
	public int getPriority() {
		return priority;
	}
	public int getStatus() {
		return status;
	}
	public String getPassword() {
		return password;
	}
	public String getMessage() {
		return message;
	}
	public int getLockMode() {
		return lockMode;
	}
	public String getPinCode() {
		return pinCode;
	}

	public String getLabel() {
		return label;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setLimit(int limit) {
		this.limit = limit;
	}
	public void setUnusedLevel(int unusedLevel) {}
	public void setUnusedNote(String unusedNote) {}

}
