package app.eltalin.android.inc;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.util.concurrent.TimeUnit;

/**
 * Singleton Class for Network Requests
 */

public class RequestManager {

    /**
     * One instance per process, built from the application context of the first caller.
     */
    private static RequestManager instance;
    private RequestQueue requestQueue;
    private static Context appContext;

    private ImageLoader imageLoader;

    private RequestManager(Context context) {
        // appContext is static, so the first caller's application context is kept, never an
        // activity; getRequestQueue builds the queue from it.
        appContext = context.getApplicationContext();
        requestQueue = getRequestQueue();

        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // Bitmaps are cached in memory by URL and shared by every load through
            // getImageLoader().
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);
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

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext(), new HurlStack(RequestManager::rewriteUrl));
        }
        return requestQueue;
    }

    /**
     * The setting eltalin.server (a system property such as http://127.0.0.1:8080) points the
     * scheme and host of every request at that server; unset, every URL stays as written.
     */
    static String rewriteUrl(String url) {
        String server = System.getProperty("eltalin.server");
        if (server == null || server.isEmpty())
            return url;
        return url.replaceFirst("^[a-z]+://[^/]+", server);
    }

    /**
     * No retries by default.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        // Default timeout with 0 retries
        addToRequestQueue(req, 0);
    }

    public <T> void addToRequestQueue(Request<T> req, int retries){
        // Each attempt gets 30 s (30000 ms), with the given retry count and a factor of 1f.
        req.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(30), retries, 1f));
        getRequestQueue().add(req);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
