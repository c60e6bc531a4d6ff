/*
 * Turns JSON answer strings into UploadResult, DownloadResult or TypeInfo objects, returning null
 * instead of a partly filled object when parsing fails.
 */
package com.cylalix.miaozhao.parser;

import com.cylalix.miaozhao.model.DownloadResult;
import com.cylalix.miaozhao.model.TypeInfo;
import com.cylalix.miaozhao.model.UploadResult;

import org.json.JSONObject;

public class ResponseParser {

	/**
	 * 解析上传结果
	 */
	public static UploadResult parseUploadResult(String response) {
		UploadResult result = new UploadResult();
		try  
        {  
            JSONObject object = new JSONObject(response);  
            // optBoolean gives false when "succed" is missing or not a boolean, so a bad flag
            // never fails the parse.
            result.setSucceed(object.optBoolean("succed"));  
            // get throws JSONException when mid or ext is missing, and the String cast throws
            // ClassCastException for a number such as 12; either exception is caught below and the
            // result becomes null.
            result.setMid((String) object.get("mid"));   
            result.setExt((String) object.get("ext"));   

        } catch (org.json.JSONException ex)  
        {  
        	ex.printStackTrace();
        	result = null;
        } catch (Exception ex)  
        {  
        	ex.printStackTrace();
        	result = null;
        }  
		
		return result;
	}
	
	/**
	 * 解析下载结果
	 */
	public static DownloadResult parseDownloadResult(String response) {
		DownloadResult result = new DownloadResult();
		try  
        {  
            JSONObject object = new JSONObject(response);  
            // Same rules as the upload parser: a missing flag reads as false, while a missing or
            // non-string mid or ext yields null.
            result.setSucceed(object.optBoolean("succed"));  
            result.setMid((String) object.get("mid"));   
            result.setExt((String) object.get("ext"));   

        } catch (org.json.JSONException ex)  
        {  
        	ex.printStackTrace();
        	result = null;
        } catch (Exception ex)  
        {  
        	ex.printStackTrace();
        	result = null;
        }  
		
		return result;
	}
	/**
	 * 解析TypeInfo
	 */
	public static TypeInfo parseTypeInfo(String response) {
		TypeInfo info = new TypeInfo();
		try {
			JSONObject object = new JSONObject(response);
			// getString throws JSONException on a missing ID or type, which is caught below so the
			// method returns null.
			info.setIdentifier(object.getString("ID"));
			info.setType(object.getString("type"));

		} catch (org.json.JSONException ex) {
			ex.printStackTrace();
			info = null;
		}
		return info;
	}

}
