/*
 * Serializable holder for one store app's record: its APK name, path and download URL, package,
 * version code and name, size, display name, job id, web id, a set of is* status ints and download
 * progress. It has getters and setters only and no logic, so nothing ties one field to another. A
 * caller fills an instance through the setters and reads it back through the getters, and any
 * consistency between fields, such as between isAppDownloaded and downloadProgress, is up to that
 * caller.
 */
package net.elrenor.enterprisestore.entities;

import java.io.Serializable;

/**
 * Plain serializable value holder. Every String field starts as "" and every int as 0, except
 * jobId, so a new instance returns no null until a setter is given one.
 */
public class EnterpriseStoreAppEntities implements Serializable{

	/**
	 * Setters store the value exactly as given, with no range check. An is* field can therefore
	 * hold any int, not just 0 or 1, and a String field can be set to null.
	 */
	public void setIsAppInstalled(int isAppInstalled) {
		this.isAppInstalled = isAppInstalled;
	}
	public void setIsAppInstalledInDevice(int isAppInstalledInDevice) {
		this.isAppInstalledInDevice = isAppInstalledInDevice;
	}
	public void setIsSingleModeActive(int isSingleModeActive) {
		this.isSingleModeActive = isSingleModeActive;
	}
	public void setIsUpdateAvailable(int isUpdateAvailable) {
		this.isUpdateAvailable = isUpdateAvailable;
	}
	public void setJobId(int jobId) {
		this.jobId = jobId;
	}
	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}
	public void setSingleModePkg(String singleModePkg) {
		this.singleModePkg = singleModePkg;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	/**
	 * Fields have package access, so other classes in this package can read or overwrite them
	 * directly and bypass the setters.
	 */
	String apkName 	= "";
	String apkPath	= "";
	String downloadUrl 	= "";
	String appPackageName		= "";
	int versionCode 		= 0;
	String versionName		= "";
	String appSize	= "";
	String appName		= "";
	/**
	 * jobId starts at -1, unlike the other ints, so an untouched instance can be told apart from
	 * one whose jobId was set to 0.
	 */
	int jobId			= -1;
	int flag			= 0;
	int isAppDownloaded			= 0;
	int isAppInstalled			= 0;
	int isUpdateAvailable		= 0;
	int isSingleModeActive		= 0;
	int isAppInstalledInDevice			= 0;
	String singleModePkg		= "";
	String webId = "";

	public void setWebId(String webId) {
		this.webId = webId;
	}

	public String getApkName() {
		return apkName;
	}
	public String getApkPath() {
		return apkPath;
	}

	public String getAppName() {
		return appName;
	}
	public String getAppSize() {
		return appSize;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public int getFlag() {
		return flag;
	}
	public int getIsAppDownloaded() {
		return isAppDownloaded;
	}
	public int getIsAppInstalled() {
		return isAppInstalled;
	}
	public int getIsAppInstalledInDevice() {
		return isAppInstalledInDevice;
	}
	public int getIsSingleModeActive() {
		return isSingleModeActive;
	}
	public int getIsUpdateAvailable() {
		return isUpdateAvailable;
	}
	public int getJobId() {
		return jobId;
	}
	public String getAppPackageName() {
		return appPackageName;
	}
	public String getSingleModePkg() {
		return singleModePkg;
	}
	public int getVersionCode() {
		return versionCode;
	}
	public String getVersionName() {
		return versionName;
	}

	public String getWebId() {
		return webId;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}
	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public void setIsAppDownloaded(int isAppDownloaded) {
		this.isAppDownloaded = isAppDownloaded;
	}
	/**
	 * downloadedSize is kept as text, like appSize, so its unit and format are whatever the caller
	 * writes, while downloadProgress is a plain int.
	 */
	String downloadedSize = "";
	int downloadProgress = 0;
	public void setDownloadedSize(String downloadedSize) {
		this.downloadedSize = downloadedSize;
	}
	public void setDownloadProgress(int downloadProgress) {
		this.downloadProgress = downloadProgress;
	}
	public void setUnusedLevel(int unusedLevel) {}
	public void setUnusedNote(String unusedNote) {}

}
