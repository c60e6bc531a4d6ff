package com.cylalix.miaozhao.network;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Set as the only trust manager of a TrustAllSocketFactory's SSL context; both check methods
 * return without throwing.
 */
class TrustAllManager implements X509TrustManager {
    
    TrustAllSocketFactory owner;
    
    TrustAllManager(TrustAllSocketFactory owner) {
        this.owner = owner;
    }
    
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
        return;
    }
    
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
        return;
    }
    
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
