package com.jalmerio.utils;

public class GlobalDefine {

	// The jm.weburl system property points the app at another server, e.g. the stand-in.
	public static String weburl = System.getProperty("jm.weburl", "http://203.0.113.13:12181/jm/");
	public static String VIPDBDZ = "VIPDBDZ";
	public static String VIPDBALL = "VIPDBALL";
	public static String ZFDBDZ = "ZFDBDZ";
	public static String ZFDBALL = "ZFDBALL";
	public static String ONVIPDEMANDTYPE = "1";
	public static String ONZFDEMANDTYPE = "2";
	public static String PREFS_NAME = "MyUserInfo";
	public static String APP_ID = "YOUR_WECHAT_APP_ID";
}
