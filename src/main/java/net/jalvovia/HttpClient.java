/*
 * Process-wide HTTP client that sends form-encoded or multipart POST requests through one OkHttp
 * client. Each URL may be redirected by serverUrl, and the request is passed to the callback's
 * onStart before being enqueued. It completes through CallbackDispatcher, which posts the outcome
 * to mainHandler.
 */
package net.jalvovia;

import app.support.DebugLog;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpClient {
    public static final MediaType FORM_TYPE = MediaType.parse("application/x-www-form-urlencoded");
    public static OkHttpClient client;
    public Handler mainHandler;

    public enum HttpMethod {
        GET,
        POST
    }

    public static class SingletonHolder {
        public static final HttpClient INSTANCE = new HttpClient(null);
    }

    public static HttpClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public HttpClient(CallbackDispatcher dispatcher) {
        // RetryInterceptor(2) allows up to three attempts for an unsuccessful response, and
        // connect, read and write each time out after 15 seconds.
        client = new OkHttpClient().newBuilder().addInterceptor(new RetryInterceptor(2)).readTimeout(15, TimeUnit.SECONDS).writeTimeout(15, TimeUnit.SECONDS).connectTimeout(15, TimeUnit.SECONDS).build();
        // Bound to the main looper, so posted notifiers run on the UI thread whatever thread
        // created the client.
        mainHandler = new Handler(Looper.getMainLooper());
    }


    /**
     * With the system property tmcv.server set (e.g. http://127.0.0.1:8089), a request goes to that
     * scheme, host and port with the path of the given URL; unset, the URL stays as given.
     */
    public static String serverUrl(String url) {
        // Read on every call, so setting or clearing the property affects later requests, and an
        // unparsable value makes HttpUrl.get throw IllegalArgumentException.
        String server = System.getProperty("tmcv.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        HttpUrl target = HttpUrl.get(server);
        return HttpUrl.get(url).newBuilder().scheme(target.scheme()).host(target.host())
                .port(target.port()).build().toString();
    }

    public void postForm(String url, Map<String, String> params, HttpCallback callback) {
        HttpMethod method = HttpMethod.POST;
        Request.Builder builder = new Request.Builder();
        String requestUrl = serverUrl(url);
        builder.url(requestUrl);
        DebugLog.logDebug("RequestUrl:" + requestUrl);
        // TreeMap sorts keys, so AuthHelper's envelope is sent as appAuthToken, appId, bizContent,
        // httpMethod, method, version.
        Map<String, String> sortedParams = new TreeMap<>();
        sortedParams.putAll(params);
        StringBuilder b = new StringBuilder();

        try {
            for (Map.Entry<String, String> entry : sortedParams.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Only values are URL-encoded as UTF-8, so a space becomes '+'; keys are appended
                // as they are.
                value = URLEncoder.encode(value, "utf-8");
                b.append(key).append("=");
                b.append(value).append("&");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Drops the trailing '&' left by the loop, so "a=1&b=2&" becomes "a=1&b=2".
        b.delete(b.length() - 1, b.length());
        String formBody = b.toString();
        DebugLog.logDebug("RequestParams:" + formBody);

        if (method == HttpMethod.GET) {
            builder.get();
        } else if (method == HttpMethod.POST) {

                builder.post(RequestBody.create(formBody, FORM_TYPE));
        }

        Request request = builder.build();
        // onStart runs on the caller's thread before enqueue, so a dialog shown there appears
        // before any response can arrive.
        callback.onStart(request);
        client.newCall(request).enqueue(new CallbackDispatcher(this, callback));
    }

    public void postMultipart(String url, Map<String, String> params, String key, File file, HttpCallback callback) {
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        // Unlike postForm, these fields keep the map's iteration order and are not sorted.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            bodyBuilder.addFormDataPart(entry.getKey(), entry.getValue());
        }

        RequestBody body = RequestBody.create(file, MediaType.parse("application/octet-stream"));
        bodyBuilder.setType(MultipartBody.FORM).addFormDataPart(key, file.getName(),body);


        MultipartBody multipartBody = bodyBuilder.build();
        okhttp3.Request request = new okhttp3.Request.Builder().url(serverUrl(url)).post(multipartBody).build();

        callback.onStart(request);
        client.newCall(request).enqueue(new CallbackDispatcher(this, callback));
    }

}
