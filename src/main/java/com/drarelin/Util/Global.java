/*
 * Gives each screen its preferences, server address, an SSL setup for AsyncHttpClient and a
 * timestamp. A Global is built per screen from that screen's Context. With a null context,
 * sharedPreferences and baseUrl stay null. The image loader is static: it is built on the first
 * request and shared by every instance after that.
 */
package com.drarelin.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.MySSLSocketFactory;
import com.drarelin.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * What every screen shares: the signed-in user's "id", "name" and "image" in sharedPreferences,
 * the server address, and one image loader for the whole app.
 */
public class Global {

    public SharedPreferences sharedPreferences;
    public String baseUrl;
    public boolean loadingMore = false;
    private static ImageLoader imageLoader;
    private Context context;

    public Global(Context context) {
        this.context = context;
        // Profile_Adapter may pass a null context; it then uses none of these.
        if (context != null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            baseUrl = context.getString(R.string.base_url);
        }
    }

    public ImageLoader getImageLoader() {
        // Built once; later calls return the same loader no matter which instance or context asks.
        if (imageLoader == null) {
            // Without a sizeOf override, the cache counts entries rather than bytes, so it holds
            // at most 50 bitmaps of any size.
            final LruCache<String, Bitmap> cache = new LruCache<>(50);
            // Using the application context keeps the shared queue from holding on to the screen
            // that asked first.
            imageLoader = new ImageLoader(Volley.newRequestQueue(context.getApplicationContext()), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    public void configSSL(AsyncHttpClient client) {
        // Called on each new client, before its first request.
        client.setSSLSocketFactory(MySSLSocketFactory.getFixedSocketFactory());
    }

    public String getDate() {
        // Uses the device's default time zone; HH is the 24-hour clock, so 2 p.m. shows as 14.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
