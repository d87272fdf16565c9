/*
 * Builds and sends HTTP requests to the API host and returns a small status and body pair. request
 * is the entry point, and execute does the work. execute creates a new OkHttp client on each call,
 * but every call shares one lazily created CookieManager backed by PrefsCookieStore, so cookies
 * carry over between calls. Method code 1 sends a GET with query parameters and code 2 sends a
 * POST with a form body. On a 401, if a refresh token and a positive user id are stored, the
 * request is retried once with both sent as headers; a Refresh-Token header on a response that is
 * not retried is saved.
 */
package com.elmevia.android.io;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import okhttp3.FormBody;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.application.FtbApplication;
import com.elmevia.android.util.LastLocationProvider;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ApiClient {

    // Set through the system property api.base.url; defaults to the production host.
    public static final String baseUrl = System.getProperty("api.base.url", "https://mobile-api.catalog.example/API/m");
    /**
     * The root of the base URL, found by resolving "/" against it; added cookies are stored under
     * this URI.
     */
    public static final URI apiUri = URI.create(baseUrl).resolve("/");
    /**
     * Created on first use and shared by every request, so cookies set by earlier responses are
     * sent on later ones.
     */
    private static CookieManager cookieManager;
    // parent domain of the API host, so cookies are shared with its subdomains
    public static final String cookieDomain = "." + apiUri.getHost().split("\\.", 2)[1];

    /**
     * Only the context passed on the first call is used to build the cookie store; later contexts
     * are ignored.
     */
    private static CookieManager getCookieManager(Context context) {
        if(cookieManager == null)
            cookieManager = new CookieManager(new PrefsCookieStore(context), CookiePolicy.ACCEPT_ALL);
        return cookieManager;
    }

    /**
     * Always starts without the refresh headers, so execute can decide whether a retry is needed.
     * Returns null for a method code other than 1 or 2.
     */
    public static ApiResponse request(Context context, int method, String path, Map<String,String> params) {
        return execute(context, method, path, params, false);
    }

    /**
     * refreshAuth marks the retry pass: it adds the stored refresh token and user id as headers
     * and rules out a further retry, so one request makes at most two network calls.
     */
    private static ApiResponse execute(Context context, int method, String path, Map<String,String> params, boolean refreshAuth) {

        CookieManager cookieManager = getCookieManager(context);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .cookieJar(new JavaNetCookieJar(cookieManager))
                .build();

        if(FtbApplication.isDebug) {
            addCookie(cookieManager, "ftb_emp", "1");
        }
        // These cookies are added to the store on every call, before the request is built.
        addCookie(cookieManager, "ltc", FtbApplication.userAgent);

        // path is joined to baseUrl with no separator, so callers supply the leading slash; for
        // example "/items" gives ".../API/m/items".
        String url = baseUrl + path;
        Request.Builder requestBuilder = new Request.Builder();
        switch (method) {
            case 1: {
                // parameters go into the query string
                Uri.Builder builder = Uri.parse(url).buildUpon();
                if (params != null) {
                    Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
                    while(iter.hasNext()) {
                        Map.Entry<String, String> param = iter.next();
                        builder.appendQueryParameter(param.getKey(), param.getValue());
                    }
                }
                url = builder.build().toString();
                requestBuilder.url(url).get();
                Log.i("url", url);
                break;
            }
            case 2: {
                // parameters go into a form body
                Log.i("url", url);
                FormBody.Builder bodyBuilder = new FormBody.Builder();
                if (params != null) {
                    Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
                    while(iter.hasNext()) {
                        Map.Entry<String, String> param = iter.next();
                        bodyBuilder.add(param.getKey(), param.getValue());
                    }
                }
                requestBuilder.url(url)
                        .post(bodyBuilder.build());
                break;
            }
            // An unknown method code returns null before any network call, but the cookies above
            // have already been added.
            default: return null;
        }


        if(refreshAuth) {
            // send tokens
            String token = LastLocationProvider.getRefreshToken(context);
            int userId = LastLocationProvider.getUserId(context);
            // The headers are added only when both values are present; otherwise the retry is sent
            // like the first attempt.
            if(token != null && userId > 0) {
                requestBuilder.header("Refresh-Token", token);
                requestBuilder.header("User-Id", "" + userId);
            }
        }

        requestBuilder.header("User-Agent", "FTBAndroid");
        requestBuilder.header(context.getResources().getString(R.string.API_SECRET_KEY), context.getResources().getString(R.string.API_SECRET_VALUE));

        // The defaults (empty body, status -1) stay in place if the call throws, so a failed call
        // gives a response object rather than null.
        ApiResponse response = new ApiResponse();

        try {
            Response res = client.newCall(requestBuilder.build()).execute();
            // A 401 on the first pass with stored credentials triggers the single retry. A 401 on
            // the retry pass, or a 401 without credentials, falls through and is returned like any
            // other status.
            if(res.code() == HttpURLConnection.HTTP_UNAUTHORIZED
                    && !refreshAuth && LastLocationProvider.getRefreshToken(context)!=null && LastLocationProvider.getUserId(context)>0) {
                // The first response is closed before recursing, so its connection is released
                // before the second call.
                res.close();
                response = execute(context, method, path, params, true);

            } else {

                String newToken = res.header("Refresh-Token");
                if(newToken != null) {
                    Log.i("ApiClient", "Got new refresh token");
                    LastLocationProvider.saveRefreshToken(context, newToken);
                }

                response.statusCode = res.code();
                // string() reads the whole body into memory and closes the response. If reading
                // fails, statusCode is already set and body stays "".
                response.body = res.body().string();
            }
        } catch (IOException e) {
            // IOException from the call or from reading the body is only printed, and the partly
            // filled response is still returned.
            e.printStackTrace();
        }

        return response;

    }

    /**
     * Scopes the cookie to cookieDomain and path "/" and stores it under apiUri, so the cookie jar
     * can attach it to requests for hosts under that domain.
     */
    private static void addCookie(CookieManager cookieManager, String name, String value) {
        HttpCookie cookie = new HttpCookie(name, value);
        cookie.setDomain(cookieDomain);
        cookie.setPath("/");
        cookieManager.getCookieStore().add(apiUri, cookie);
    }

    /**
     * A statusCode of -1 with an empty body means no response was read.
     */
    public static class ApiResponse {
        public String body = "";
        public int statusCode = -1;
    }

}
