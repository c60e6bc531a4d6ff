/*
 * Parses an update-check JSON reply, copying four string fields of its "ServiceResponse" object
 * into a ProfileInfo.
 */
package com.cylalix.miaozhao.util;

import com.cylalix.miaozhao.model.ProfileInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateParser
{
    public static ProfileInfo parseUpdateResponse(String result)
    {
        ProfileInfo updateInfo = null;
        try
        {
            updateInfo = new ProfileInfo();
            JSONObject jsonObject = new JSONObject(result);
            JSONObject rootObject = jsonObject
                    .optJSONObject("ServiceResponse");
            // Without a ServiceResponse object the ProfileInfo comes back with no fields set;
            // optString gives "" for absent keys.
            if (rootObject != null)
            {
                updateInfo.setMsgType(rootObject.optString("MsgType"));
                updateInfo.setAppVersion(rootObject.optString("appVersion"));
                updateInfo.setDownLink(rootObject.optString("downLink"));
                updateInfo.setIsChange(rootObject.optString("isChange"));
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
            // Malformed JSON yields null rather than an empty object.
            updateInfo = null;
        }
        return updateInfo;
    }
}
