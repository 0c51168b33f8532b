package com.cydelix.http.cookie;

import com.cydelix.http.cookie.cache.SetCookieCache;
import com.cydelix.http.cookie.persistence.GnetSharedPrefsCookiePersistor;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Cookies of the meeting servers: the session's in the cache, the persistent ones also in the
 * persistor, from which a new jar starts.
 */
public class PersistentCookieJar implements CookieJar {
    private final SetCookieCache cache;
    private final GnetSharedPrefsCookiePersistor persistor;

    public PersistentCookieJar(SetCookieCache cache, GnetSharedPrefsCookiePersistor persistor) {
        this.cache = cache;
        this.persistor = persistor;
        cache.addAll(persistor.loadAll());
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cache.addAll(cookies);
        persistor.saveAll(cookies);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> expired = new ArrayList<>();
        List<Cookie> valid = cache.valid();
        for (Cookie cookie : persistor.loadAll()) {
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                expired.add(cookie);
            }
        }
        persistor.removeAll(expired);
        List<Cookie> matching = new ArrayList<>();
        for (Cookie cookie : valid) {
            if (cookie.matches(url)) {
                matching.add(cookie);
            }
        }
        return matching;
    }
}
