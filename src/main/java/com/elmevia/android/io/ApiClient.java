package com.elmevia.android.io;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import c.af;
import c.ah;
import c.am;
import c.ap;
import c.x;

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

    /**
     * Must name the same host as the request URL built in execute, because the shared cookies are
     * stored against this URI.
     */
    public static final URI apiUri = URI.create("https://mobile-api.catalog.example");
    private static CookieManager cookieManager;
    // parent domain of the API host, so cookies are shared with its subdomains
    public static final String cookieDomain = "." + "https://mobile-api.catalog.example".split("\\.", 2)[1];

    /**
     * The manager is created once and shared by all requests, so cookies persist through
     * PrefsCookieStore; only the first caller's context is used.
     */
    private static CookieManager getCookieManager(Context context) {
        if(cookieManager == null)
            cookieManager = new CookieManager(new PrefsCookieStore(context), CookiePolicy.ACCEPT_ALL);
        return cookieManager;
    }

    public static ApiResponse request(Context context, int method, String path, Map<String,String> params) {
        return execute(context, method, path, params, false);
    }

    /**
     * refreshAuth is true only on the single retry after a 401, which adds the refresh-token
     * headers.
     */
    private static ApiResponse execute(Context context, int method, String path, Map<String,String> params, boolean refreshAuth) {

        CookieManager cookieManager = getCookieManager(context);
        ah.a_2 clientBuilder = new ah.a_2()
                .a(15, TimeUnit.SECONDS)
                .a(new af(cookieManager));
        ah client = clientBuilder.a();

        if(FtbApplication.isDebug) {
            addCookie(cookieManager, "ftb_emp", "1");
        }
        // Both cookies are added again on every request.
        addCookie(cookieManager, "ltc", FtbApplication.userAgent);

        String url = "https://mobile-api.catalog.example/API/m" + path;
        am.a_2 requestBuilder = new am.a_2();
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
                requestBuilder.a(url).a();
                Log.i("url", url);
                break;
            }
            case 2: {
                // parameters go into a form body
                Log.i("url", url);
                x.a_2 bodyBuilder = new x.a_2();
                if (params != null) {
                    Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
                    while(iter.hasNext()) {
                        Map.Entry<String, String> param = iter.next();
                        bodyBuilder.a(param.getKey(), param.getValue());
                    }
                }
                x body = bodyBuilder.a();
                requestBuilder.a(url)
                        .a(body);
                break;
            }
            // Any method other than 1 or 2 returns null instead of an ApiResponse, so callers must
            // handle null.
            default: return null;
        }


        // The headers are sent only when a stored token and a positive user id both exist.
        if(refreshAuth) {
            // send tokens
            String token = LastLocationProvider.getRefreshToken(context);
            int userId = LastLocationProvider.getUserId(context);
            if(token != null && userId > 0) {
                requestBuilder.b("Refresh-Token", token);
                requestBuilder.b("User-Id", "" + userId);
            }
        }

        requestBuilder.b("User-Agent", "FTBAndroid");
        requestBuilder.b(context.getResources().getString(R.string.API_SECRET_KEY), context.getResources().getString(R.string.API_SECRET_VALUE));

        ApiResponse response = new ApiResponse();

        try {
            ap res = client.a(requestBuilder.b()).a();
            // A 401 is retried once with refreshAuth set. The !refreshAuth check stops the retry
            // from recursing again, so a second 401 is returned as is.
            if(res.b() == HttpURLConnection.HTTP_UNAUTHORIZED
                    && !refreshAuth && LastLocationProvider.getRefreshToken(context)!=null && LastLocationProvider.getUserId(context)>0) {
                response = execute(context, method, path, params, true);

            } else {

                // A rotated token in any response that is not retried replaces the stored one.
                String newToken = res.a("Refresh-Token");
                if(newToken != null) {
                    Log.i("ApiClient", "Got new refresh token");
                    LastLocationProvider.saveRefreshToken(context, newToken);
                }

                response.statusCode = res.b();
                response.body = res.e().e();
            }
        } catch (IOException e) {
            // On IOException the response keeps its defaults: an empty body and statusCode -1.
            e.printStackTrace();
        }

        return response;

    }

    private static void addCookie(CookieManager cookieManager, String name, String value) {
        HttpCookie cookie = new HttpCookie(name, value);
        cookie.setDomain(cookieDomain);
        cookieManager.getCookieStore().add(apiUri, cookie);
    }

    /**
     * Defaults are "" and -1, so a failed call can be told apart from any HTTP status.
     */
    public static class ApiResponse {
        public String body = "";
        public int statusCode = -1;
    }

}
