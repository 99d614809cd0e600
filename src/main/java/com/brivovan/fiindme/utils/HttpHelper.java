/*
 * Sends HTTP GET and POST requests through the Apache HttpClient and returns each response body as
 * one string. Every request goes through a freshly built DefaultHttpClient, blocks the calling
 * thread in execute, and hands the entity stream to read, which buffers the whole body. The Bundle
 * overload of doGet folds parameters into the query string and delegates to doGet(String), doPost
 * sends them as a form body, and the Context overload checks connectivity first and shows a toast
 * instead when offline.
 */
package com.brivovan.fiindme.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.brivovan.fiindme.gcm.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpHelper {

    public static final String TAG = "HttpHelper";

    /**
     * Every Bundle value becomes text through String.valueOf, so a null value is sent as the text
     * null; with a null Bundle the POST goes out with no body.
     */
    public static String doPost(String url, Bundle params) throws ClientProtocolException, IOException {
        Log.d(TAG, "POST: " + url);

        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        if (params != null) {
            List<BasicNameValuePair> pa = new ArrayList<BasicNameValuePair>();
            for (String key : params.keySet()) {
                String value = String.valueOf(params.get(key));
                pa.add(new BasicNameValuePair(key, value));
            }
            UrlEncodedFormEntity ent = new UrlEncodedFormEntity(pa);
            post.setEntity(ent);
        }
        HttpResponse response = client.execute(post);
        InputStream in = response.getEntity().getContent();
        String ret = read(in);
        return ret;
    }

    /**
     * Appends the pairs as a query string: for a URL ending in /p with a=1 and b="x y", the result
     * ends /p?a=1&b=x+y, though Bundle key order is not fixed. An empty or null Bundle leaves the
     * URL unchanged.
     */
    public static String doGet(String url, Bundle params) throws ClientProtocolException, IOException {
        if (params != null) {
            boolean first = true;
            for (String key : params.keySet()) {
                String value = String.valueOf(params.get(key));
                // The first flag puts ? before only the opening pair, and skips it when the URL
                // already ends with one; every later pair is preceded by &.
                if (first) {
                    if (!url.endsWith("?")) {
                        url += "?";
                    }
                    first = false;
                }
                else url += "&";
                // Only the value is percent-encoded, using ISO-8859-1; the key is appended as it
                // stands.
                url += key + "=" + URLEncoder.encode(value, "ISO-8859-1");
            }
        }
        return doGet(url);
    }

    public static String doGet(String url) throws ClientProtocolException, IOException {
        Log.d(TAG, "GET: " + url);
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);
        HttpResponse response = client.execute(get);
        InputStream in = response.getEntity().getContent();
        String ret = read(in);
        return ret;
    }

    public static String doGet(String url, Context cntx) throws ClientProtocolException, IOException {
        Log.d(TAG, "GET: " + url);
        String ret = "";
        // When offline, no request is made and the caller gets an empty string, the same result as
        // an empty response body.
        if(NetworkUtils.isNetworkConnectionOn(cntx))
        {
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(url);
            HttpResponse response = client.execute(get);
            InputStream in = response.getEntity().getContent();
            ret = read(in);
        }else
        {
            FireToast.makeToast(cntx, "Please check internet connection!");
        }

        return ret;
    }

    /**
     * Keeps reading until read returns -1, then decodes the whole body at once as UTF-8, Android's
     * default charset, so a character split across two reads stays whole.
     */
    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buff = new ByteArrayOutputStream();
        while (true) {
            byte b[] = new byte[1024];
            int gotBytes = in.read(b);
            if (gotBytes == -1) break;
            buff.write(b, 0, gotBytes);
        }
        return buff.toString("UTF-8");
    }
}
