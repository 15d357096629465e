/*
 * Sends POST requests to the server in three forms: a form-encoded JSON call, a multipart file
 * upload and a download saved to a file. Each overload builds its own DefaultHttpClient, sets
 * timeouts and resolves the address through HttpSetting.server. It attaches Common.SESSIONID as a
 * JSESSIONID cookie when that is non-empty and shuts the connection manager down in finally. The
 * request object's "e" field picks DES mode, where the payload is encrypted with a key derived
 * from "tok", or PLAIN mode. The JSON overloads decode gzip or plain bodies and, in DES mode,
 * decrypt the reply with the same key.
 */
package com.evvetra.cloudorder.base.network;

import android.os.Environment;
import android.util.Log;

import com.evvetra.cloudorder.base.Common;
import com.evvetra.cloudorder.base.util.DES;
import com.evvetra.cloudorder.base.util.Md5Util;
import com.evvetra.cloudorder.base.util.TokenUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * @Description http/https方式请求
 */
public class BaseRequest {
    private static String TAG = BaseRequest.class.getSimpleName();

    /**
     * Sent in Accept-Encoding and compared case-insensitively with the response Content-Encoding
     * to choose how the body is read.
     */
    private static String GZIP = "gzip";

    /**
     * @Description 发送加密的POST请求
     */
    public static JSONObject doRequest(
            final JSONObject pJsObj, final String url, final int timeout) throws Exception {
        // timeout is used for both connect and read. A non-200 status leaves result null, so the
        // method returns null; network and JSON errors propagate after the client is shut down.
        // secretKey lives outside the try because the reply is decrypted with it after the
        // connection closes.
        DefaultHttpClient hc = new DefaultHttpClient();
        String result = null;
        String secretKey = "";

        try {
            int timeoutConnection = timeout;
            HttpConnectionParams.setConnectionTimeout(hc.getParams(),
                    timeoutConnection);
            int timeoutSocket = timeout;
            HttpConnectionParams.setSoTimeout(hc.getParams(), timeoutSocket);
            HttpPost hp = new HttpPost(HttpSetting.server(url));
            hp.addHeader("Accept-Encoding", GZIP);

            if (!"".equals(Common.SESSIONID)) {
                hp.setHeader("Cookie", "JSESSIONID=" + Common.SESSIONID);
            }

            Log.i(TAG, "request[" + url + "]:" + pJsObj.toString());

            List<NameValuePair> formparams = new ArrayList<NameValuePair>();

            // DES mode posts d, tok, sign and e, where d is the DES text of the "d" object and
            // sign = md5(tok + md5(d)). PLAIN mode posts only the "biz" object as "d". Any other
            // "e" posts an empty form.
            if (RequestUtil.DES.equals(pJsObj.optString("e"))) {
                String tok = pJsObj.optString("tok");
                secretKey = TokenUtil.tokenDesSecretKey(tok);
                String temp = DES.encryptDES(
                        pJsObj.optJSONObject("d").toString(), secretKey);
                formparams.add(new BasicNameValuePair("d", temp));
                formparams.add(new BasicNameValuePair("tok", tok));
                formparams.add(new BasicNameValuePair("sign", Md5Util.md5(tok+ Md5Util.md5(temp))));
                formparams.add(new BasicNameValuePair("e", RequestUtil.DES));
            } else if (RequestUtil.PLAIN.equals(pJsObj.optString("e"))) {
                formparams.add(new BasicNameValuePair("d", pJsObj
                        .optJSONObject("biz").toString()));
            }
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams,
                    HTTP.UTF_8);
            hp.setEntity(entity);
            HttpResponse hr = hc.execute(hp);
            if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity hent = hr.getEntity();
                // Gzip bodies are inflated in 1 KB chunks, and both streams are closed even if
                // reading fails.
                if (hent.getContentEncoding() != null
                        && GZIP.equalsIgnoreCase(hent.getContentEncoding()
                        .getValue())) { // 使用gzip压缩
                    InputStream is = new GZIPInputStream(hent.getContent());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    try {
                        byte[] buffer = new byte[1024];
                        int length = 0;
                        while ((length = is.read(buffer)) != -1) {
                            baos.write(buffer, 0, length);
                        }
                    } finally {
                        baos.close();
                        is.close();
                    }
                    result = new String(baos.toByteArray());
                } else {
                    result = EntityUtils.toString(hent, HTTP.UTF_8);
                }
            }
        } finally {
            hc.getConnectionManager().shutdown();
        }

        Log.i(TAG, "respons[" + url + "]:" + result);

        JSONObject object = null;
        // A missing body gives null. A DES reply is decrypted, and if it has a "biz" member that
        // member is returned instead of the whole envelope; a null decryption gives null. A PLAIN
        // reply is parsed as is, so malformed text throws JSONException.
        if (result == null) {
            object = null;
        } else if (RequestUtil.DES.equals(pJsObj.optString("e"))) {
            Log.i(TAG, "unPack respons[" + url + "]:"
                    + DES.decryptDES(result, secretKey));

            String str = DES.decryptDES(result, secretKey);

            if (str != null) {
                object = new JSONObject(str);
                if (object.has("biz")) {
                    object = object.optJSONObject("biz");
                }
            } else {
                object = null;
            }

        } else {
            object = new JSONObject(result);
        }
        return object;
    }

    /**
     * @Description 上传文件,加密
     */
    public static JSONObject doRequest(
            final JSONObject pJsObj, final File[] files, final String url,
            final int timeout) throws Exception {
        // The connect timeout is fixed at 3000 ms; only the read timeout comes from timeout. Text
        // parts are UTF-8 in browser-compatible multipart mode.
        DefaultHttpClient hc = new DefaultHttpClient();
        String result = null;
        String secretKey = "";
        try {
            int timeoutConnection = 3000;
            HttpConnectionParams.setConnectionTimeout(hc.getParams(),
                    timeoutConnection);
            int timeoutSocket = timeout;
            HttpConnectionParams.setSoTimeout(hc.getParams(), timeoutSocket);
            HttpPost hp = new HttpPost(HttpSetting.server(url));
            hp.addHeader("Accept-Encoding", GZIP);

            if (!"".equals(Common.SESSIONID)) {
                hp.setHeader("Cookie", "JSESSIONID=" + Common.SESSIONID);
            }

            Log.i(TAG, "request[" + url + "]:" + pJsObj.toString());

            MultipartEntity entity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE, null,
                    Charset.forName(HTTP.UTF_8));

            // Here "d" is read as a string, encrypted and sent with tok; unlike the JSON overload,
            // no sign or e part is added.
            if (RequestUtil.DES.equals(pJsObj.optString("e"))) {
                String tok = pJsObj.optString("tok");
                secretKey = TokenUtil.tokenDesSecretKey(tok);
                entity.addPart("d", new StringBody(DES.encryptDES(
                        pJsObj.optString("d"), secretKey), Charset
                        .forName(HTTP.UTF_8)));
                entity.addPart("tok", new StringBody(tok, Charset
                        .forName(HTTP.UTF_8)));
            } else if (RequestUtil.PLAIN.equals(pJsObj.optString("e"))) {
                entity.addPart("d", new StringBody(pJsObj.optString("d"),
                        Charset.forName(HTTP.UTF_8)));
            }

            // Example: two files give FILES=2 followed by parts FILE0 and FILE1 in array order; a
            // null array sends FILES=0 and no file parts.
            if (files != null) {
                entity.addPart("FILES", new StringBody("" + files.length));
                for (int i = 0; i < files.length; i++) {
                    entity.addPart("FILE" + i, new FileBody(files[i]));
                }
            } else {
                entity.addPart("FILES", new StringBody("0"));
            }

            hp.setEntity(entity);
            HttpResponse hr = hc.execute(hp);

            if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity hent = hr.getEntity();
                if (hent.getContentEncoding() != null
                        && GZIP.equalsIgnoreCase(hent.getContentEncoding()
                        .getValue())) { // 使用gzip压缩
                    InputStream is = new GZIPInputStream(hent.getContent());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    try {
                        byte[] buffer = new byte[1024];
                        int length = 0;
                        while ((length = is.read(buffer)) != -1) {
                            baos.write(buffer, 0, length);
                        }
                    } finally {
                        baos.close();
                        is.close();
                    }
                    result = new String(baos.toByteArray());
                } else {
                    result = EntityUtils.toString(hent, HTTP.UTF_8);
                }
            }
        } finally {
            hc.getConnectionManager().shutdown();
        }

        Log.i(TAG, "respons[" + url + "]:" + result);

        JSONObject object = null;
        // An empty body is treated like no body. DES replies are decrypted but, unlike the JSON
        // overload, not unwrapped from "biz".
        if (result == null) {
            object = null;
        } else if (result.equals("")) {
            object = null;
        } else if (RequestUtil.DES.equals(pJsObj.optString("e"))) {
            Log.i(
                    TAG,
                    "unPack respons[" + url + "]:"
                            + DES.decryptDES(result, secretKey));

            String str = DES.decryptDES(result, secretKey);

            object = str != null ? new JSONObject(str) : null;
        } else {
            object = new JSONObject(result);
        }

        return object;
    }

    /**
     * @Description 保存网络文件，加密
     */
    public static File doRequest(
            final JSONObject pJsObj, final String url, final HttpFileRequest.FileLoadRequestListener
            listener)
            throws Exception {
        // Connect timeout is 3000 ms and read timeout 600000 ms, ten minutes of socket inactivity,
        // so long downloads are not cut off.
        DefaultHttpClient hc = new DefaultHttpClient();
        try {
            int timeoutConnection = 3000;
            HttpConnectionParams.setConnectionTimeout(hc.getParams(),
                    timeoutConnection);
            int timeoutSocket = 600000;
            HttpConnectionParams.setSoTimeout(hc.getParams(), timeoutSocket);
            HttpPost hp = new HttpPost(HttpSetting.server(url));
            hp.addHeader("Accept-Encoding", GZIP);

            if (!"".equals(Common.SESSIONID)) {
                hp.setHeader("Cookie", "JSESSIONID=" + Common.SESSIONID);
            }

            List<NameValuePair> formparams = new ArrayList<NameValuePair>();

            // DES mode sends the encrypted "d" string with tok and e but no sign; PLAIN mode
            // expects "d" to be a JSON object.
            if (RequestUtil.DES.equals(pJsObj.optString("e"))) {
                String tok = pJsObj.optString("tok");
                String secretKey = TokenUtil.tokenDesSecretKey(tok);
                String d = pJsObj.optString("d");
                formparams.add(new BasicNameValuePair("d", DES.encryptDES(d,
                        secretKey)));
                formparams.add(new BasicNameValuePair("tok", tok));
                formparams.add(new BasicNameValuePair("e", RequestUtil.DES));
            } else if (RequestUtil.PLAIN.equals(pJsObj.optString("e"))) {
                formparams.add(new BasicNameValuePair("d", pJsObj.optJSONObject("d")
                        .toString()));
            }
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams,
                    HTTP.UTF_8);
            hp.setEntity(entity);
            HttpResponse hr = hc.execute(hp);
            // Unlike the JSON overloads, which return null, a non-200 status here throws with the
            // status line.
            if (hr.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new Exception("download failed: " + hr.getStatusLine());
            }
            HttpEntity hent = hr.getEntity();
            long size = hent.getContentLength();
            System.out.println("file length --> " + size);
            InputStream is = hent.getContent();
            // The file is written to the external storage root, named with the current time in
            // milliseconds.
            File dir = Environment.getExternalStorageDirectory();
            File ziptemp = new File(dir, String.valueOf(System
                    .currentTimeMillis()));
            FileOutputStream fos = new FileOutputStream(ziptemp);
            boolean done = false;
            try {
                byte[] buf = new byte[1024 * 10];
                int numread = 0;
                int len = 0;
                while ((len = is.read(buf, 0, buf.length)) != -1) {
                    fos.write(buf, 0, len);
                    numread += len;
                    // progress is only known when the server sends a content length
                    if (size > 0 && numread / size < 1) {
                        int per = (int) (numread * 100L / size);
                        System.out.println("download file --> " + per + "%");
                        if (listener != null) {
                            listener.onProgress(per);
                        }
                    }
                }
                // Set only after the whole body is copied; on any exception the finally block
                // deletes the partial file and the exception propagates.
                done = true;
            } finally {
                fos.close();
                is.close();
                if (!done) {
                    ziptemp.delete();
                }
            }

            return ziptemp;
        } finally {
            hc.getConnectionManager().shutdown();
        }
    }
}
