/*
 * Binds one list row's views and loads its images. get reuses the holder stored in a recycled
 * row's tag or inflates a new row; getView caches views by id. For setImageByUrl, a memory cache
 * answers at once; otherwise the url is recorded per view in PENDING, a pool thread reads and
 * downsamples the bytes, and the main thread sets the bitmap only if that view still waits for the
 * same url. Setting a resource or bitmap directly drops the view's pending url, so a late load
 * cannot overwrite it.
 */
package ak.im.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The view holder of a BaseRecyclerAdapter row: it keeps the row's views by id and sets their
 * text and images. setImageByUrl loads a local path, a content:// or file:// uri, or an http(s)
 * URL off the main thread, scaled down to the view's size, and keeps recent images in memory; a
 * recycled view shows only the image last asked for.
 */
public class CommonViewHolder {
    /**
     * At most three images are read and decoded at once; further loads queue.
     */
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(3);
    /**
     * Results are posted here so PENDING and the views are touched on the main thread only.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * The limit is in bytes, since sizeOf returns each bitmap's byte count: one eighth of the
     * heap, e.g. 32 MB of a 256 MB heap.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** The url each image view should show now (main thread only). */
    private static final Map<ImageView, String> PENDING = new WeakHashMap<>();
    /**
     * Created on the first http(s) load, under the class lock, and then shared by all loads.
     */
    private static OkHttpClient httpClient;

    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;
    private final Context context;

    private CommonViewHolder(Context context, ViewGroup parent, int layoutId) {
        this.context = context;
        // Inflating against parent without attaching gives the row the parent's layout params; the
        // adapter adds it.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how get finds this holder again when the row is recycled.
        convertView.setTag(this);
    }

    /** The holder of convertView, or a new row of layoutId when there is none to reuse. */
    public static CommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        // A row tagged with something else is not reused, so it gets a fresh inflation.
        if (convertView == null || !(convertView.getTag() instanceof CommonViewHolder)) {
            return new CommonViewHolder(context, parent, layoutId);
        }
        return (CommonViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public CommonViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public CommonViewHolder setIamgeResource(int viewId, int drawableId) {
        ImageView view = getView(viewId);
        PENDING.remove(view);
        view.setImageResource(drawableId);
        return this;
    }

    public CommonViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView view = getView(viewId);
        PENDING.remove(view);
        view.setImageBitmap(bitmap);
        return this;
    }

    /** Loads the image at url (path, uri or http(s) URL) into the view; the view keeps its image until then. */
    public CommonViewHolder setImageByUrl(int viewId, String url) {
        ImageView view = getView(viewId);
        if (url == null || url.isEmpty()) {
            PENDING.remove(view);
            return this;
        }
        Bitmap cached = CACHE.get(url);
        if (cached != null) {
            PENDING.remove(view);
            view.setImageBitmap(cached);
            return this;
        }
        PENDING.put(view, url);
        // A view not yet laid out reports 0, so 240 px is the target size then.
        int width = view.getWidth() > 0 ? view.getWidth() : 240;
        int height = view.getHeight() > 0 ? view.getHeight() : 240;
        // The background task holds the application context, not the row's.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        LOADER.execute(() -> {
            Bitmap bitmap = load(appContext, url, width, height);
            if (bitmap != null) {
                // The bitmap is cached even if the view has since moved on, so a later request for
                // this url is served at once.
                CACHE.put(url, bitmap);
            }
            MAIN.post(() -> {
                // A recycled view that was asked for another url since then no longer matches, so
                // this result is dropped for it; a failed load leaves the view's image as it was.
                if (url.equals(PENDING.get(view))) {
                    PENDING.remove(view);
                    if (bitmap != null) {
                        view.setImageBitmap(bitmap);
                    }
                }
            });
        });
        return this;
    }

    private static Bitmap load(Context context, String url, int reqWidth, int reqHeight) {
        try {
            byte[] data = read(context, url);
            if (data == null) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            // The sample doubles while both halved sides still reach the target; e.g. 2000x1500
            // for 240x240 stops at 4 (500x375), since 1500/8 is below 240.
            while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (IOException | OutOfMemoryError e) {
            return null;
        }
    }

    private static byte[] read(Context context, String url) throws IOException {
        // The lowercase copy is only for the scheme test; the url itself is used unchanged.
        String lower = url.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            synchronized (CommonViewHolder.class) {
                if (httpClient == null) {
                    httpClient = new OkHttpClient();
                }
            }
            try (Response response = httpClient.newCall(new Request.Builder().url(url).build()).execute()) {
                ResponseBody body = response.body();
                // Only a successful response with a body gives bytes; other statuses give null.
                return response.isSuccessful() && body != null ? body.bytes() : null;
            }
        }
        InputStream in;
        if (lower.startsWith("content://")) {
            in = context.getContentResolver().openInputStream(Uri.parse(url));
        } else {
            File file = new File(lower.startsWith("file://") ? url.substring(7) : url);
            if (!file.isFile()) {
                return null;
            }
            in = new FileInputStream(file);
        }
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when reading fails.
            in.close();
        }
    }
}
