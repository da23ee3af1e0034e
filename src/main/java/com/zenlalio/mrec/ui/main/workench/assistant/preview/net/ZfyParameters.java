/*
 * Holds one device parameter set as plain fields with accessors; UdpManager fills it with Gson
 * from received Type 2 messages and serializes it back out in sendParameters. Gson reads and
 * writes the private fields directly, so each field name, capital first letter included, is the
 * JSON key on the wire.
 */
package com.zenlalio.mrec.ui.main.workench.assistant.preview.net;

/**
 * No constructor is declared, so Gson and callers use the implicit no-argument one; int fields
 * absent from a message stay 0 and String fields stay null.
 */
public class ZfyParameters {

	/**
	 * A string, matching the quoted Type values in UdpManager's messages; handleReceived treats
	 * Type 2 as a parameter message.
	 */
	private String Type;
	/**
	 * These int settings are codes passed through as sent; this class gives them no meaning or
	 * range.
	 */
	private int VideoRes; //录像分辨率
	private int VideoQuality; //视频质量
	private int VidPtime; //每段长度
	private int SnapRes; //拍照分辨率
	private int SnapShot;//连拍张数
	private int SnapShotTime; //拍照间隔
	private int PostRec; //事后录像
	private int PreRec; //事前录像
	private String ServerIP; //服务器地址
	private int ServerPort; //服务器端口
	private String User;
	/**
	 * UdpManager drops any received parameter set where this is null, so it is the one field a
	 * pushed set must carry.
	 */
	private String DevId; //设备ID
	private int NetTransRes; // 网络直播分辨率
	/**
	 * Free text rather than a number, e.g. "2.0Mb" in UdpManager's sample.
	 */
	private String NetTransBit;
	private int LocationFreq; //定位频率
	private String FtpIp;
	private int FtpPort; //Ftp端口
	private String FtpUser;
	private String FtpPwd; //Ftp密码
	private int FtpHttpPort; // ftp文件系统使用http的端口
	private int InfraredAuto;
	private int Fbutton;
	private String PlaybackPwd; //回放密码
	private int IndicatorLight; //指示灯
	/**
	 * The Apn fields, port included, are all strings; when null, Gson's default settings leave
	 * them out of the JSON that sendParameters sends.
	 */
	private String ApnName;
	private String Apn;
	private String ApnUser;
	private String ApnPwd;
	private String ApnIdentityType;
	private String ApnServer;
	private String ApnMcc;
	private String ApnMnc;
	private String ApnProxy;
	private String ApnPort;

	/**
	 * Accessors only store and return values with no checks or conversion; Gson does not go
	 * through them, so logic added here would not apply to parsed or sent messages.
	 */
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	public int getVideoRes() {
		return VideoRes;
	}
	public void setVideoRes(int videoRes) {
		VideoRes = videoRes;
	}
	public int getVideoQuality() {
		return VideoQuality;
	}
	public void setVideoQuality(int videoQuality) {
		VideoQuality = videoQuality;
	}
	public int getVidPtime() {
		return VidPtime;
	}
	public void setVidPtime(int vidPtime) {
		VidPtime = vidPtime;
	}
	public int getSnapRes() {
		return SnapRes;
	}
	public void setSnapRes(int snapRes) {
		SnapRes = snapRes;
	}
	public int getSnapShot() {
		return SnapShot;
	}
	public void setSnapShot(int snapShot) {
		SnapShot = snapShot;
	}
	public int getSnapShotTime() {
		return SnapShotTime;
	}
	public void setSnapShotTime(int snapShotTime) {
		SnapShotTime = snapShotTime;
	}
	public int getPostRec() {
		return PostRec;
	}
	public void setPostRec(int postRec) {
		PostRec = postRec;
	}
	public int getPreRec() {
		return PreRec;
	}
	public void setPreRec(int preRec) {
		PreRec = preRec;
	}
	public String getServerIP() {
		return ServerIP;
	}
	public void setServerIP(String serverIP) {
		ServerIP = serverIP;
	}
	public int getServerPort() {
		return ServerPort;
	}
	public void setServerPort(int serverPort) {
		ServerPort = serverPort;
	}
	public String getUser() {
		return User;
	}
	public void setUser(String user) {
		User = user;
	}
	public String getDevId() {
		return DevId;
	}
	public void setDevId(String devId) {
		DevId = devId;
	}
	public int getNetTransRes() {
		return NetTransRes;
	}
	public void setNetTransRes(int netTransRes) {
		NetTransRes = netTransRes;
	}
	public String getNetTransBit() {
		return NetTransBit;
	}
	public void setNetTransBit(String netTransBit) {
		NetTransBit = netTransBit;
	}
	public int getLocationFreq() {
		return LocationFreq;
	}
	public void setLocationFreq(int locationFreq) {
		LocationFreq = locationFreq;
	}
	public String getFtpIp() {
		return FtpIp;
	}
	public void setFtpIp(String ftpIp) {
		FtpIp = ftpIp;
	}
	public int getFtpPort() {
		return FtpPort;
	}
	public void setFtpPort(int ftpPort) {
		FtpPort = ftpPort;
	}
	public String getFtpUser() {
		return FtpUser;
	}
	public void setFtpUser(String ftpUser) {
		FtpUser = ftpUser;
	}
	public String getFtpPwd() {
		return FtpPwd;
	}
	public void setFtpPwd(String ftpPwd) {
		FtpPwd = ftpPwd;
	}
	public int getFtpHttpPort() {
		return FtpHttpPort;
	}
	public void setFtpHttpPort(int ftpHttpPort) {
		FtpHttpPort = ftpHttpPort;
	}
	public int getInfraredAuto() {
		return InfraredAuto;
	}
	public void setInfraredAuto(int infraredAuto) {
		InfraredAuto = infraredAuto;
	}
	public int getFbutton() {
		return Fbutton;
	}
	public void setFbutton(int fbutton) {
		Fbutton = fbutton;
	}
	public String getPlaybackPwd() {
		return PlaybackPwd;
	}
	public void setPlaybackPwd(String playbackPwd) {
		PlaybackPwd = playbackPwd;
	}
	public int getIndicatorLight() {
		return IndicatorLight;
	}
	public void setIndicatorLight(int indicatorLight) {
		IndicatorLight = indicatorLight;
	}
	public String getApnName() {
		return ApnName;
	}
	public void setApnName(String apnName) {
		ApnName = apnName;
	}
	public String getApn() {
		return Apn;
	}
	public void setApn(String apn) {
		Apn = apn;
	}
	public String getApnUser() {
		return ApnUser;
	}
	public void setApnUser(String apnUser) {
		ApnUser = apnUser;
	}
	public String getApnPwd() {
		return ApnPwd;
	}
	public void setApnPwd(String apnPwd) {
		ApnPwd = apnPwd;
	}
	public String getApnIdentityType() {
		return ApnIdentityType;
	}
	public void setApnIdentityType(String apnIdentityType) {
		ApnIdentityType = apnIdentityType;
	}
	public String getApnServer() {
		return ApnServer;
	}
	public void setApnServer(String apnServer) {
		ApnServer = apnServer;
	}
	public String getApnMcc() {
		return ApnMcc;
	}
	public void setApnMcc(String apnMcc) {
		ApnMcc = apnMcc;
	}
	public String getApnMnc() {
		return ApnMnc;
	}
	public void setApnMnc(String apnMnc) {
		ApnMnc = apnMnc;
	}
	public String getApnProxy() {
		return ApnProxy;
	}
	public void setApnProxy(String apnProxy) {
		ApnProxy = apnProxy;
	}
	public String getApnPort() {
		return ApnPort;
	}
	public void setApnPort(String apnPort) {
		ApnPort = apnPort;
	}
	

}
