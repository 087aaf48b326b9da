/*
 * Sends signed REST requests (GET, POST, PUT, DELETE) to one of several base URLs and returns the
 * response parsed as a JSONObject, either blocking the caller or through a callback run by an
 * AsyncTask on a shared pool. Each public method gets a connection from initConnection, which
 * picks the base URL at curUrlIndex, appends URL-encoded query parameters and an HMAC-SHA1 "sign"
 * parameter, sets common headers and applies the SSLContext built in the constructor when there is
 * one. A null or unparseable response calls tryNextBaseUrl, which advances the shared index
 * round-robin, and initConnection temporarily returns to the first URL once about 300 seconds have
 * passed. The request method must be set on the connection before it reaches HttpWorker, which
 * dispatches on getRequestMethod.
 */
package com.dalrira.serversdk.custom;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class RestClient {
    
    private String TAG = "SDKRestClient";
    /**
     * Must hold at least one URL: initConnection indexes it directly and tryNextBaseUrl takes the
     * index modulo its length.
     */
    private String[] restBaseUrl;
    private String hostHeader = null;
    /**
     * Volatile because it is read by request threads and advanced from callbacks and synchronous
     * callers; it is written only inside tryNextBaseUrl.
     */
    private volatile int curUrlIndex = 0;
    /**
     * Time in units of 1024 ms (millis >> 10), so the 300-unit window in initConnection is about
     * 307 seconds.
     */
    private volatile long lastRetryTime = 0;
    /**
     * Static, so all RestClient instances share these 20 threads; each async request runs one
     * HttpWorker here.
     */
    private static ExecutorService exec = Executors.newFixedThreadPool(20);
    /**
     * Stays null when no keystore path and no CA certificates are given, and connections then keep
     * the platform's default trust.
     */
    private  SSLContext sslContext = null;
        
    /**
     * Chooses the trust source in priority order: the keystore file when key_store is non-empty,
     * otherwise the certificates in Config.CA_CERTS, otherwise none. key_store must not be null
     * because isEmpty is called on it.
     */
    public RestClient(String key_store, String host_header, String[] base_urls) throws Exception {
        restBaseUrl = base_urls;
        curUrlIndex = 0;
        hostHeader = host_header;

        if (!key_store.isEmpty()) {
            // The platform's own keystore type: Android has no JKS provider.
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            // The stream is closed in finally so the file is released even when load throws; that
            // exception then propagates out of the constructor.
            InputStream in = null;
            try {
                in = new FileInputStream(key_store);
                ks.load(in, "changeit".toCharArray());
            } finally {
                if (in != null)
                    in.close();
            }

            String algorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(algorithm);
            tmf.init(ks);
            SSLContext ctx = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is presented; only the trust managers
            // from the loaded keystore are used.
            ctx.init(null, tmf.getTrustManagers(), null);
            sslContext = ctx;
        } else if (Config.CA_CERTS.length != 0) {
            // Create a KeyStore containing our trusted CAs
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty keystore, which is required before entries can be
            // added.
            keyStore.load(null, null);
            for (int i=0; i<Config.CA_CERTS.length; i++) {
                // Each entry is certificate text turned into bytes with the platform default
                // charset; Config.CA_NAMES must be at least as long as Config.CA_CERTS.
                InputStream caInput = new ByteArrayInputStream(Config.CA_CERTS[i].getBytes());
                Certificate ca;
                try {
                    ca = cf.generateCertificate(caInput);
                } finally {
                    caInput.close();
                }
                // The alias is the name plus the certificate's hash code, so entries sharing a
                // name still get distinct aliases; an equal alias would overwrite the earlier
                // entry.
                keyStore.setCertificateEntry(Config.CA_NAMES[i] + ca.hashCode(), ca);
            }

            //   Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            //Create an SSLContext that uses our TrustManager
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, tmf.getTrustManagers(), null);
            sslContext = ctx;
        }
    }

    /**
     * Moves the network I/O off the calling thread: doInBackground runs on the shared pool and
     * onPostExecute parses the text and invokes the callback on the thread AsyncTask posts results
     * to.
     */
    class HttpWorker extends AsyncTask<AsyncHandler, Integer, AsyncHandler> {
        
        @Override
        protected AsyncHandler doInBackground(AsyncHandler ... handlers) {
            String res = null;
            AsyncHandler handler = null;

            // Only the first handler is used; an empty array returns null, which onPostExecute
            // only logs.
            if (0 < handlers.length) {
                handler = handlers[0];
                // Dispatch on method (GET, POST, PUT or DELETE)
                String method = handler.con.getRequestMethod();
                // GET is HttpURLConnection's default method, which is why Get never calls
                // setRequestMethod; any method not listed leaves res null.
                if (method.equals("GET"))
                    res = internalGet(handler.con);
                else if (method.equals("PUT"))
                    res = internalPut(handler.con, handler.dataOut);
                else if (method.equals("POST"))
                    res = internalPost(handler.con, handler.dataOut);
                else if (method.equals("DELETE"))
                    res = internalDelete(handler.con);
                // The handler's dataOut field is reused to carry the response text back, replacing
                // the body that was sent.
                handler.dataOut = res;
            }
            return handler;
        }

        @Override
        protected void onPostExecute(AsyncHandler result) {
            JSONObject jsobj = null;
            if (result == null) {
                Log.i(TAG, "Null Result Input");
            } else {
                if (result.dataOut != null) {
                    try {
                        jsobj = new JSONObject(result.dataOut);
                    } catch (JSONException e) {
                        Log.i(TAG, "Parse Response To Json Failed: ");
                    }
                }
                // Rotation happens for both a failed read and a non-JSON body, yet the callback is
                // still invoked, with null, so the caller always gets an answer.
                if (jsobj == null) {
                    tryNextBaseUrl();
                }
                result.cb.resHandler(jsobj);
            }
        }
    }
    
    /**
     * Synchronized so failures reported at the same time from pool, main and caller threads each
     * advance the index once. With three URLs the index goes 0, 1, 2, 0; the time is recorded only
     * when leaving index 0.
     */
    private synchronized void tryNextBaseUrl() {
        if(curUrlIndex == 0) {
            lastRetryTime = System.currentTimeMillis() >> 10;
        }

        curUrlIndex = (curUrlIndex + 1) % restBaseUrl.length;
    }
    
    /**
     * Each byte becomes exactly two lowercase hex digits, so the result is twice the input length:
     * 0x0a gives "0a" through the zero pad, and -1 masks to 0xff and gives "ff".
     */
    private String byteArrayToHexString(byte[] b) {
        int len = b.length;
        StringBuffer hexString = new StringBuffer();

        for (int i=0; i < len; i++){
            int intVal = b[i] & 0xff;
            if (intVal < 0x10)
                hexString.append("0");
            hexString.append(Integer.toHexString(intVal));
        }
        return hexString.toString();
    }		

    /**
     * Signs the bytes of cmd in the platform default charset with a fixed key; a 20-byte SHA-1 MAC
     * yields 40 hex characters.
     */
    private String calcHmac(String cmd) throws Exception {
        byte[] key = "HMAC_KEY_PLACEHOLDER".getBytes();
        Mac mac = Mac.getInstance("HmacSHA1");
        SecretKeySpec sk = new SecretKeySpec(key,mac.getAlgorithm());
        mac.init(sk);
        byte[] result = mac.doFinal(cmd.getBytes());
        return byteArrayToHexString(result);
    }

    /**
     * Used by Get, Put and Delete, so their signature covers only the query string.
     */
    private HttpURLConnection initConnection(String resource_url, Map<String, String> params) {
        return initConnection(resource_url, params, null);
    }

    /**
     * Returns null when signing fails or the URL cannot be opened; callers then skip the request
     * and do not rotate.
     */
    private HttpURLConnection initConnection(String resource_url, Map<String, String> params, String bodyString) {
        HttpURLConnection urlConnection = null;
        int i = curUrlIndex;
        StringBuilder url_str = new StringBuilder();

        /*If first API failed > 5m, change to use first API instead of 2nd API*/
        long now = System.currentTimeMillis() >> 10;
        // Example: with curUrlIndex 1 and lastRetryTime 1000, a request at now 1300 uses URL 0 and
        // sets lastRetryTime to 1300; curUrlIndex stays 1, so later requests use URL 1 again until
        // another 300 units pass.
        if( (i > 0) && (now >= (lastRetryTime + 300))) {
            i = 0;
            lastRetryTime = now;
        }

        url_str.append(restBaseUrl[i]);
        // Joins base and resource with exactly one slash when the resource has none in front: a
        // base ending in "/v1" and resource "items" give ".../v1/items".
        if (!(restBaseUrl[i].endsWith(("/")))) {
            url_str.append("/");
        }
        url_str.append(resource_url);

        if ((params != null)) {
            boolean first = true;
            int sign_start = -1;
            for(Map.Entry<String, String> entry : params.entrySet()){
                if (!first) {
                    url_str.append("&");
                } else {
                    url_str.append("?");
                    // sign_start marks the first character after "?", so the signed text is the
                    // query exactly as sent, for example "a=1&b=x+y", in the map's iteration
                    // order.
                    sign_start = url_str.length();
                    first = false;
                }
                url_str.append(entry.getKey());
                url_str.append("=");
                try {
                    // Only values are encoded; keys go into the URL as given. On an encoding
                    // failure the value is left out but "key=" remains.
                    url_str.append(java.net.URLEncoder.encode(entry.getValue(), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    Log.i(TAG, "UrlEncode param to UTF-8 Failed");
                }
            }
            int sign_end = url_str.length();

            String hmac = null;
            // sign_start stays -1 only for an empty map, in which case no "?" and no sign
            // parameter are added.
            if (sign_start >= 0) {
                try {
                    if (bodyString == null) {
                        hmac = calcHmac(url_str.substring(sign_start, sign_end));
                    } else {
                        // For POST the body text is appended after the query before hashing, so
                        // the signature covers the body as well.
                        hmac = calcHmac(url_str.substring(sign_start, sign_end) + bodyString);
                    }
                } catch (Exception e) {
                    Log.i(TAG, "Calc Url Sign Failed: ");
                    return null;
                }

                // The sign parameter is appended after sign_end, so it is never part of its own
                // input.
                url_str.append("&sign=");
                url_str.append(hmac);
            }
        }
        try {
            URL url = new URL(url_str.toString());
            urlConnection = (HttpURLConnection) url.openConnection();
        } catch (MalformedURLException e) {
            Log.i(TAG, "Malformed URL ");
        } catch (IOException e) {
            Log.i(TAG, "Open Connection failed ");
        }
        if (urlConnection == null) {
            urlConnection = null;
        } else {
            // The custom socket factory is applied only to HTTPS connections; plain HTTP ignores
            // sslContext.
            if(urlConnection instanceof HttpsURLConnection && sslContext != null) {
                ((HttpsURLConnection)(urlConnection)).setSSLSocketFactory(sslContext.getSocketFactory());
            }
            // Asks the server to close after each response; every request opens and disconnects
            // its own connection.
            urlConnection.setRequestProperty("Connection", "Close");
            // Timeouts are in milliseconds: 10 s to read, 15 s to connect.
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setDoInput(true);
            urlConnection.setRequestProperty("Accept-Encoding", "gzip");
            urlConnection.setRequestProperty("Accept-Charset", "utf-8");
            urlConnection.setRequestProperty("Accept", "application/json,text/plain;q=0.8");

            if (hostHeader != null) {
                // Replaces the Host header derived from the base URL with the configured value.
                urlConnection.setRequestProperty("Host", hostHeader);
            }
        }
        return urlConnection;
    }
    
    /**
     * Reads the whole body into one string, dropping line separators, which is harmless for JSON.
     * Any exception, such as an error status making getInputStream throw, yields null. The
     * connection is always disconnected, so it cannot be read twice.
     */
    private String internalReadResponse(HttpURLConnection urlConnection) {
        String result = null;
        StringBuilder sb = new StringBuilder();
        InputStream is = null;

        try {
            // Read the response body, unzipping it if gzip encoded
            if ("gzip".equals(urlConnection.getHeaderField("Content-Encoding"))) {
                is = new BufferedInputStream(new GZIPInputStream(urlConnection.getInputStream()));
            } else {
                is = new BufferedInputStream(urlConnection.getInputStream());
            }
            // InputStreamReader uses the platform default charset to decode the body.
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String inputLine = "";
            while ((inputLine = br.readLine()) != null)
                sb.append(inputLine);
            result = sb.toString();
        } catch (Exception e) {
            Log.i(TAG, "Error read InputStream");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.i(TAG, "Error Closing InputStream");
                }
            }
            urlConnection.disconnect();
        }
        return result;
    }

    /**
     * GET and DELETE send no body, so both only read the response.
     */
    private String internalGet(HttpURLConnection urlConnection) {
        return internalReadResponse(urlConnection);
    }

    private String internalDelete(HttpURLConnection urlConnection) {
        return internalReadResponse(urlConnection);
    }

    /**
     * Content-Length is the UTF-8 byte count, not the character count, and it must be set before
     * getOutputStream starts the request. dataOut must not be null.
     */
    private String internalPut(HttpURLConnection urlConnection, String dataOut) {
        boolean ok = true;
        DataOutputStream wr = null;

        try {
            byte[] out = dataOut.getBytes("UTF-8");
            urlConnection.setRequestProperty("Content-Length", String.valueOf(out.length));

            wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.write(out);
            wr.flush();
        } catch (Exception e) {
            Log.i(TAG, "Put Data To Server Failed");
            ok = false;
        } finally {
            if (wr != null) {
                try {
                    wr.close();
                } catch (IOException e) {
                    Log.i(TAG, "Error Closing OutputStream");
                }
            }
        }
        // The response is read only if the body was fully written; otherwise the connection is
        // released and null is returned.
        if (!ok) {
            urlConnection.disconnect();
        }
        // The response is read only after a complete write; otherwise null comes back, as for a
        // failed read.
        return !ok ? null: internalReadResponse(urlConnection);
    }

    /**
     * Same write-then-read sequence as internalPut; a failed write disconnects and returns null.
     */
    private String internalPost(HttpURLConnection urlConnection, String dataOut) {
        boolean ok = true;
        DataOutputStream wr = null;

        try {
            byte[] out = dataOut.getBytes("UTF-8");
            urlConnection.setRequestProperty("Content-Length", String.valueOf(out.length));

            wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.write(out);
            wr.flush();
        } catch (Exception e) {
            Log.i(TAG, "Post Data To Server Failed");
            ok = false;
        } finally {
            if (wr != null) {
                try {
                    wr.close();
                } catch (IOException e) {
                    Log.i(TAG, "Error Closing OutputStream");
                }
            }
        }
        if (!ok) {
            urlConnection.disconnect();
        }
        return !ok ? null: internalReadResponse(urlConnection);
    }

    /**
     * With a callback the request runs on the pool and this returns null at once; without one it
     * blocks the calling thread and returns the parsed JSON or null.
     */
    public JSONObject Get(String resource_url, Map<String, String> params, RestClientResponseCallback async_handler) {
        JSONObject obj = null;
        HttpURLConnection urlConnection = initConnection(resource_url, params);

        if (urlConnection != null) {
            if (async_handler != null) {
                AsyncHandler ah = new AsyncHandler(async_handler, urlConnection, null);
                try {
                    // A fresh HttpWorker is created per call; if execution is refused the callback
                    // is never invoked.
                    new HttpWorker().executeOnExecutor(exec, ah);
                } catch (IllegalStateException e) {
                    Log.i(TAG, "Execute HttpWorker On Thread Pool Failed");
                }
            } else {
                String result = internalGet(urlConnection);
                if (result != null) {
                    try {
                        obj = new JSONObject(result);
                    } catch (JSONException e) {
                        Log.i(TAG, "Parse Response To Json Failed: ");
                    }
                }
                if (obj == null) {
                    // Rotation is driven by the response; a null connection from initConnection
                    // returns null without rotating.
                    tryNextBaseUrl();
                }
            }
        }
        return obj;
    }

    public JSONObject Post(String resource_url, Map<String, String> params, JSONObject post_out, RestClientResponseCallback async_handler){
        JSONObject obj = null;
        // The body text is passed here for signing and built again below, so JSONObject.toString
        // must give the same text both times; post_out must not be null.
        HttpURLConnection urlConnection = initConnection(resource_url, params, post_out.toString());

        if(urlConnection == null){
            obj = null;
        } else {
            try {
                // The method has to be set before the async handoff because HttpWorker dispatches
                // on getRequestMethod.
                urlConnection.setRequestMethod("POST");
            } catch (ProtocolException e) {
                Log.i(TAG, "Set Connection Method To DELETE Failed");
            }
            String dataout = post_out.toString();
            urlConnection.setRequestProperty("Charset", "UTF-8");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            // Enabling output is required before internalPost can get the connection's output
            // stream.
            urlConnection.setDoOutput(true);
            if(async_handler != null){
                AsyncHandler ah = new AsyncHandler(async_handler, urlConnection, dataout);
                try {
                    new HttpWorker().executeOnExecutor(exec, ah);
                } catch (IllegalStateException e) {
                    Log.i(TAG, "Execute HttpWorker On Thread Pool Failed");
                }
            }else{
                String result = internalPost(urlConnection, dataout);
                if(result != null){
                    try{
                        obj = new JSONObject(result);
                    }catch(JSONException e){
                        Log.i(TAG, "Parse Response To Json Failed: ");
                    }
                }
                if(obj == null){
                    tryNextBaseUrl();
                }
            }
        }
        return obj;
    }

    public JSONObject Put(String resource_url, Map<String, String> params, JSONObject put_out, RestClientResponseCallback async_handler) {
        JSONObject obj = null;
        // Unlike Post, no body is passed, so only the query string is signed.
        HttpURLConnection urlConnection = initConnection(resource_url, params);

        if (urlConnection == null) {
            obj = null;
        } else {
            try {
                urlConnection.setRequestMethod("PUT");
            } catch (ProtocolException e) {
                Log.i(TAG, "Set Connection Method To DELETE Failed");
            }
            String dataout = put_out.toString();
            urlConnection.setRequestProperty("Charset", "UTF-8");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setDoOutput(true);
            if (async_handler != null) {
                AsyncHandler ah = new AsyncHandler(async_handler, urlConnection, dataout);
                try {
                    new HttpWorker().executeOnExecutor(exec, ah);
                } catch (IllegalStateException e) {
                    Log.i(TAG, "Execute HttpWorker On Thread Pool Failed");
                }
            }
            else {
                String result = internalPut(urlConnection, dataout);
                if (result != null) {
                    try {
                        obj = new JSONObject(result);
                    } catch (JSONException e) {
                        Log.i(TAG, "Parse Response To Json Failed: ");
                    }
                }
                if (obj == null) {
                    tryNextBaseUrl();
                }
            }
        }
        return obj;
    }

    public JSONObject Delete(String resource_url, Map<String, String> params, RestClientResponseCallback async_handler) {
        JSONObject obj = null;
        HttpURLConnection urlConnection = initConnection(resource_url, params);

        if (urlConnection != null) {
            try {
                urlConnection.setRequestMethod("DELETE");
            } catch (ProtocolException e) {
                Log.i(TAG, "Set Connection Method To DELETE Failed");
            }
            // The handler is built for every call but used only on the async branch.
            AsyncHandler ah = new AsyncHandler(async_handler, urlConnection, null);
            if (async_handler != null) {
                try {
                    new HttpWorker().executeOnExecutor(exec, ah);
                } catch (IllegalStateException e) {
                    Log.i(TAG, "Execute HttpWorker On Thread Pool Failed");
                }
            } else {
                String result = internalDelete(urlConnection);
                if (result != null) {
                    try {
                        obj = new JSONObject(result);
                    } catch (JSONException e) {
                        Log.i(TAG, "Parse Response To Json Failed: ");
                    }
                }
                if (obj == null) {
                    tryNextBaseUrl();
                }
            }
        }
        return obj;
    }
}
