/*
 * Wraps Apache HttpClient for multipart upload, reflective form POSTs, plain GETs and byte-range
 * GETs. All requests except the upload share one lazily built client, whose thread-safe connection
 * manager serves http on port 80 and https on port 443. The upload builds its own client with
 * 10-second timeouts and shuts it down afterwards. Callers of the methods returning an
 * HttpResponse own its entity and must consume or release it, so that the pooled connection goes
 * back to the shared manager.
 */
package com.cylalix.miaozhao.network;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.cylalix.miaozhao.network.request.Request;
import com.cylalix.miaozhao.util.AppLog;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
    
    private static HttpClient client;
    
    /**
     * Returns the response body as a string only for a 200 status; any other status, or an I/O or
     * protocol failure, yields null.
     */
    public static String uploadFile(String url, File file, String mimeType, String fieldName) {
        String result = null;
        HttpPost request = new HttpPost(url);
        MultipartEntity multiPartEntity = new MultipartEntity();
        FileBody fileBody = new FileBody(file, mimeType);
        String fileName = file.getName();
        if (fileName.contains(".")) {
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
        }
        multiPartEntity.addPart(fieldName, fileBody);
        request.setEntity(multiPartEntity);
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
        HttpConnectionParams.setSoTimeout(httpParameters, 10000);
        HttpClient httpClient = new DefaultHttpClient(httpParameters);
        try {
            HttpResponse response = httpClient.execute(request);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                result = EntityUtils.toString(response.getEntity());
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Shutting down closes this single-use client's connections whatever the outcome.
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }
    
    // every field declared by the request's class is sent as a form parameter named after the field
    public static HttpResponse postRequest(Request request) throws IOException, IllegalAccessException {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // getDeclaredFields covers only the runtime class's own fields, not inherited ones such as
        // url in Request. Each value goes through String.valueOf, so a null field is sent as the
        // text null.
        for (Field field : request.getClass().getDeclaredFields()) {
            field.setAccessible(true);
            nameValuePairs.add(new BasicNameValuePair(field.getName(), String.valueOf(field.get(request))));
        }
        HttpPost httpPost = new HttpPost(request.getUrl());
        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
        return getClient().execute(httpPost);
    }
    
    public static HttpResponse get(String url) throws IOException {
        HttpClient client = getClient();
        HttpGet request = new HttpGet(url);
        HttpResponse response = client.execute(request);
        // Logs the status code at error level on every call, whether or not the request succeeded.
        AppLog.logError("  //code:" + response.getStatusLine().getStatusCode());
        return response;
    }
    
    public static HttpResponse getRange(String url, long start, long end) throws IOException {
        String value;
        Map<String, String> headers = new HashMap<String, String>();
        // A positive end gives a closed range such as bytes=1000-5000; zero or less asks for
        // everything from start, as in bytes=1000-.
        if (end > 0)
            value = String.format(Locale.getDefault(), "bytes=%d-%d", start, end);
        else
            value = String.format(Locale.getDefault(), "bytes=%d-", start);
        headers.put("Range", value);
        
        return getWithHeaders(url, headers);
    }
    
    public static HttpResponse getWithHeaders(String url, Map<String, String> headers) throws IOException {
        HttpClient client = getClient();
        HttpGet request = new HttpGet(url);
        // setHeader replaces any earlier header with the same name on this request.
        for (String key : headers.keySet()) {
            request.setHeader(key, headers.get(key));
        }
        return client.execute(request);
    }
    
    /**
     * Synchronized so that concurrent first calls build a single shared client.
     */
    public static synchronized HttpClient getClient() {
        if (client == null) {
            try {
                // server certificates and host names are checked against the system trust store
                SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
                
                HttpParams params = new BasicHttpParams();
                // The client waits at most 5 seconds for a pooled connection, 1 second to connect
                // and 5 seconds between reads.
                ConnManagerParams.setTimeout(params, 5000L);
                HttpConnectionParams.setConnectionTimeout(params, 1000);
                HttpConnectionParams.setSoTimeout(params, 5000);
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
                
                SchemeRegistry schReg = new SchemeRegistry();
                schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                schReg.register(new Scheme("https", sf, 443));
                
                ClientConnectionManager conManager = new ThreadSafeClientConnManager(params, schReg);
                client = new DefaultHttpClient(conManager, params);
            } catch (Exception e) {
                AppLog.logException(e.toString(), e);
                // The fallback client is not stored in the field, so the next call tries again to
                // build the shared one.
                return new DefaultHttpClient();
            }
        }
        return client;
    }
}
