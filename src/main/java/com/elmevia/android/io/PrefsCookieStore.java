/*
 * Implements java.net.CookieStore with an in-memory map mirrored to a private SharedPreferences
 * file, storing each cookie as JSON. The constructor reloads the saved cookies, turning each
 * stored absolute expiry back into a max-age, and drops any that hasExpired reports or that fail
 * to parse. add, remove and removeAll write through to both the map and the preferences.
 * getCookies prunes expired cookies on each read, and get and getURIs build on it. All public
 * methods are synchronized on the store.
 */
package com.elmevia.android.io;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CookieStore kept in SharedPreferences, one entry per cookie (domain|path|name), so cookies
 * outlive the process. A cookie is returned for every URI whose host its domain matches.
 */
public class PrefsCookieStore implements CookieStore {

    private final SharedPreferences prefs;
    /**
     * Keyed by keyOf's domain|path|name, the same string used as the preference key, so a cookie
     * with the same triple replaces the earlier one.
     */
    private final Map<String, HttpCookie> cookies = new HashMap<>();

    public PrefsCookieStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("cookies", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            try {
                JSONObject json = new JSONObject((String) entry.getValue());
                HttpCookie cookie = new HttpCookie(json.getString("name"), json.getString("value"));
                cookie.setDomain(json.optString("domain", null));
                cookie.setPath(json.optString("path", null));
                cookie.setSecure(json.optBoolean("secure"));
                cookie.setVersion(json.optInt("version"));
                long expires = json.optLong("expires", -1);
                // The stored expires is epoch milliseconds. A cookie due 60,000 ms from now gets
                // max-age 60 seconds. The value -1 keeps it a session cookie with max-age -1.
                cookie.setMaxAge(expires < 0 ? -1 : (expires - System.currentTimeMillis()) / 1000);
                if (!cookie.hasExpired()) {
                    cookies.put(entry.getKey(), cookie);
                }
            } catch (JSONException | ClassCastException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    private static String keyOf(URI uri, HttpCookie cookie) {
        // Uses the cookie's domain, then the URI host, then an empty string. For example, domain
        // ".host", path "/" and name "sid" give ".host|/|sid".
        String domain = cookie.getDomain() != null ? cookie.getDomain() : (uri != null ? uri.getHost() : "");
        return domain + "|" + cookie.getPath() + "|" + cookie.getName();
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        // The domain is filled from the URI before the key is built. This keeps the key equal to
        // later lookups that pass a null URI, such as the prune in getCookies.
        if (cookie.getDomain() == null && uri != null) {
            cookie.setDomain(uri.getHost());
        }
        String key = keyOf(uri, cookie);
        // An already-expired cookie, such as one with max-age 0, acts as a delete: it removes any
        // stored cookie under the same key and is not saved.
        if (cookie.hasExpired()) {
            cookies.remove(key);
            prefs.edit().remove(key).apply();
            return;
        }
        cookies.put(key, cookie);
        try {
            JSONObject json = new JSONObject();
            json.put("name", cookie.getName());
            json.put("value", cookie.getValue());
            json.put("domain", cookie.getDomain());
            json.put("path", cookie.getPath());
            json.put("secure", cookie.getSecure());
            json.put("version", cookie.getVersion());
            // Max-age is turned into an absolute epoch-millisecond time so the constructor can
            // work out the remaining lifetime. Max-age 3600 saved at time T stores T + 3,600,000.
            json.put("expires", cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000);
            prefs.edit().putString(key, json.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        List<HttpCookie> result = new ArrayList<>();
        for (HttpCookie cookie : getCookies()) {
            String domain = cookie.getDomain();
            // uri must be non-null. A cookie is included when its domain equals the host ignoring
            // case, or when HttpCookie.domainMatches accepts it, as for a leading-dot domain.
            if (domain.equalsIgnoreCase(uri.getHost()) || HttpCookie.domainMatches(domain, uri.getHost())) {
                result.add(cookie);
            }
        }
        return result;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> result = new ArrayList<>();
        // The loop runs over a copy because remove() changes the map inside it; iterating the live
        // values would throw ConcurrentModificationException.
        for (HttpCookie cookie : new ArrayList<>(cookies.values())) {
            if (cookie.hasExpired()) {
                // A null URI is enough here because the cookie's own domain, set in add, forms the
                // key.
                remove(null, cookie);
            } else {
                result.add(cookie);
            }
        }
        return result;
    }

    @Override
    public synchronized List<URI> getURIs() {
        List<URI> result = new ArrayList<>();
        for (HttpCookie cookie : getCookies()) {
            String domain = cookie.getDomain().startsWith(".") ? cookie.getDomain().substring(1) : cookie.getDomain();
            result.add(URI.create("http://" + domain));
        }
        return result;
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        String key = keyOf(uri, cookie);
        // The preference entry is removed whether or not the map held the key; the return value
        // reflects the map only.
        prefs.edit().remove(key).apply();
        return cookies.remove(key) != null;
    }

    @Override
    public synchronized boolean removeAll() {
        prefs.edit().clear().apply();
        // Reports whether any cookie was held in memory before clearing.
        boolean had = !cookies.isEmpty();
        cookies.clear();
        return had;
    }
}
