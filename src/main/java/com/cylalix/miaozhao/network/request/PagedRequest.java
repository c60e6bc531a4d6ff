package com.cylalix.miaozhao.network.request;

public class PagedRequest extends BaseRequest {
    // field names are sent as form parameter names, so they must not change
    protected String b;
    protected String c;
    protected int    d;

    /**
     * Fields not set stay null or 0 and are still sent as "null" or "0".
     */
    public PagedRequest(String url) {
        this.url = url;
    }

    public void setVersionCode(int versionCode) {
        this.d = versionCode;
    }

    public void setDeviceId(String deviceId) {
        this.c = deviceId;
    }

    public void setDeviceModel(String deviceModel) {
        this.b = deviceModel;
    }
}
