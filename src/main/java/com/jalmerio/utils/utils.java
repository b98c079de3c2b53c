/*
 * JSON helpers: getJSONType classifies a string as object, array or neither, and getJsonValue
 * reads a string from a JSONObject, returning an empty string when the key is absent or reading
 * fails.
 */
package com.jalmerio.utils;

import android.text.TextUtils;

import org.json.JSONObject;

public class utils{
	public enum JSON_TYPE {
		/** JSONObject */  
		JSON_TYPE_OBJECT,
		/** JSONArray */  
		JSON_TYPE_ARRAY,
		/** Not JSON */  
		JSON_TYPE_ERROR
	};
	/** 
	 * 判断json字符串JsonValue的类型
	 * @param str
	 * @return JSON_TYPE 类型
	 */
	public static JSON_TYPE getJSONType(String str){ 
		if(TextUtils.isEmpty(str)) { 
			return JSON_TYPE.JSON_TYPE_ERROR;
		} 
		final char[] strChar = str.substring(0,1).toCharArray();
		final char firstChar = strChar[0];

		
		// Only the first character is checked, so " {}" with a leading space counts as an error,
		// while any text starting with "{" counts as an object.
		return (firstChar=='{') ? JSON_TYPE.JSON_TYPE_OBJECT :
				(firstChar=='[') ? JSON_TYPE.JSON_TYPE_ARRAY :
					JSON_TYPE.JSON_TYPE_ERROR;
	 } 
	
	public String getJsonValue(JSONObject v, String key) {
		String fileurl = "";
		try {
			if (v.has(key)) { 
				fileurl = v.getString(key);
			}else {
				fileurl = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			fileurl = "";
		}
		return fileurl;
	}
	
}
