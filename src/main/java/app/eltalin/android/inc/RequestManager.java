package app.eltalin.android.inc;

import android.content.Context;
import android.graphics.Bitmap;

import com.a.a.a.k;
import com.a.a.a.p;
import com.a.a.n;
import com.a.a.o;

import java.util.concurrent.TimeUnit;

/**
 * Singleton Class for Network Requests
 */

public class RequestManager {

    /**
     * One instance per process, built from the context of the first caller.
     */
    private static RequestManager instance;
    private o requestQueue;
    private static Context appContext;

    private k imageLoader;

    private RequestManager(Context context) {
        // appContext is static, so the first context is kept; getRequestQueue builds the queue
        // from its application context.
        appContext = context;
        requestQueue = getRequestQueue();

        imageLoader = new k(requestQueue, new k.b_2() {
            // Bitmaps are cached in memory by URL and shared by every load through
            // getImageLoader().
            private final androidx.c.e_2<String, Bitmap> cache = new androidx.c.e_2<>(20);
            @Override
            public Bitmap a(String url) {
                return cache.get(url);
            }

            @Override
            public void a(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public o getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = p.a(appContext.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * No retries by default.
     */
    public <T> void addToRequestQueue(n<T> req) {
        // Default timeout with 0 retries
        addToRequestQueue(req, 0);
    }

    public <T> void addToRequestQueue(n<T> req, int retries){
        // Each attempt gets 30 s (30000 ms), with the given retry count and a factor of 1f.
        req.a(new com.a.a.e_2((int) TimeUnit.SECONDS.toMillis(30), retries, 1f));
        getRequestQueue().a(req);
    }

    public k getImageLoader() {
        return imageLoader;
    }
}
