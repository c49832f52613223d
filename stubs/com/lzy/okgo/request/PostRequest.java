// Stand-in for OkGo 3's PostRequest (its BodyRequest/Request bases folded in): a POST with headers, form params
// (url-encoded, or multipart once a file is added) sent through OkHttp, converted, and handed to adapt() or execute().
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.adapter.Call;
import com.lzy.okgo.adapter.CallAdapter;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class PostRequest<T> {
    /** Last good body per cache key, read back by REQUEST_FAILED_READ_CACHE when a request fails. */
    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();
    /** Upload progress reaches the callback at most this often (and once more at the end). */
    private static final long REFRESH_TIME = 300;

    private final String url;
    private Object tag;
    private String cacheKey;
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private Converter<T> converter;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, List<String>> urlParams = new LinkedHashMap<>();
    private final Map<String, List<File>> fileParams = new LinkedHashMap<>();

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    /** A null value is dropped, as OkGo does. */
    public PostRequest<T> headers(String key, String value) {
        if (key != null && value != null) {
            headers.put(key, value);
        }
        return this;
    }

    /** Replaces the values kept for key; a null value is dropped. */
    public PostRequest<T> params(String key, String value) {
        if (key != null && value != null) {
            List<String> values = new ArrayList<>();
            values.add(value);
            urlParams.put(key, values);
        }
        return this;
    }

    public PostRequest<T> params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    public PostRequest<T> params(String key, long value) {
        return params(key, String.valueOf(value));
    }

    public PostRequest<T> params(String key, boolean value) {
        return params(key, String.valueOf(value));
    }

    /** A file param makes the body multipart. */
    public PostRequest<T> params(String key, File file) {
        if (key != null && file != null) {
            List<File> files = fileParams.get(key);
            if (files == null) {
                files = new ArrayList<>();
                fileParams.put(key, files);
            }
            files.add(file);
        }
        return this;
    }

    /** Each value is sent under the same key. */
    public PostRequest<T> addUrlParams(String key, List<String> values) {
        if (key != null && values != null) {
            for (String value : values) {
                if (value == null) {
                    continue;
                }
                List<String> kept = urlParams.get(key);
                if (kept == null) {
                    kept = new ArrayList<>();
                    urlParams.put(key, kept);
                }
                kept.add(value);
            }
        }
        return this;
    }

    /** Each file is its own part under the same key. */
    public PostRequest<T> addFileParams(String key, List<File> files) {
        if (key != null && files != null) {
            for (File file : files) {
                params(key, file);
            }
        }
        return this;
    }

    public PostRequest<T> cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    public PostRequest<T> cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    public PostRequest<T> converter(Converter<T> converter) {
        this.converter = converter;
        return this;
    }

    /** Hands a not yet executed call of this request to the adapter (e.g. okrx2's ObservableBody). */
    public <E> E adapt(CallAdapter<T, E> adapter) {
        return adapter.adapt(new RequestCall(null));
    }

    /**
     * Runs the request off the main thread; the callback converts the body there, and onSuccess/onError
     * and uploadProgress are called on the main thread.
     */
    public void execute(final Callback<T> callback) {
        // Only onSuccess or onError is called here; the library's execute(callback) also calls
        // onStart before the request and onFinish after it.
        final Call<T> call = new RequestCall(callback);
        OkGo.getInstance().getOkHttpClient().dispatcher().executorService().execute(new Runnable() {
            @Override
            public void run() {
                final Response<T> response = call.execute();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccessful()) {
                            callback.onSuccess(response);
                        } else {
                            callback.onError(response);
                        }
                    }
                });
            }
        });
    }

    private Request buildRequest(Callback<T> progressCallback) {
        RequestBody body;
        if (fileParams.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<String>> entry : urlParams.entrySet()) {
                for (String value : entry.getValue()) {
                    form.add(entry.getKey(), value);
                }
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, List<String>> entry : urlParams.entrySet()) {
                for (String value : entry.getValue()) {
                    multipart.addFormDataPart(entry.getKey(), value);
                }
            }
            for (Map.Entry<String, List<File>> entry : fileParams.entrySet()) {
                for (File file : entry.getValue()) {
                    String type = URLConnection.getFileNameMap().getContentTypeFor(file.getName());
                    MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
                    multipart.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(mediaType, file));
                }
            }
            body = multipart.build();
        }
        if (progressCallback != null) {
            body = new ProgressRequestBody(body, progressCallback);
        }
        Request.Builder builder = new Request.Builder().url(url).tag(tag).post(body);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    /** One execution of this request; with a callback, the callback converts and hears upload progress. */
    private class RequestCall implements Call<T> {
        private final Callback<T> callback;
        private okhttp3.Call rawCall;
        private boolean canceled;

        RequestCall(Callback<T> callback) {
            this.callback = callback;
        }

        @Override
        public Response<T> execute() {
            Converter<T> conv = callback != null ? callback : converter;
            okhttp3.Response raw = null;
            Response<T> response;
            try {
                okhttp3.Call call = OkGo.getInstance().getOkHttpClient().newCall(buildRequest(callback));
                synchronized (this) {
                    rawCall = call;
                    if (canceled) {
                        call.cancel();
                    }
                }
                raw = call.execute();
                if (raw.code() == 404 || raw.code() >= 500) {
                    throw new IOException("network error! http response code is 404 or 5xx!");
                }
                response = Response.success(conv.convertResponse(raw), raw);
            } catch (Throwable t) {
                response = Response.error(t, raw);
            } finally {
                if (raw != null) {
                    raw.close();
                }
            }
            // This cache is a static in-memory map with no expiry, and it is lost when the process
            // ends; the library keeps cached bodies in its database, with a cache time.
            if (cacheMode == CacheMode.REQUEST_FAILED_READ_CACHE) {
                // Without a cacheKey, the URL alone is the key, so the same URL with different
                // params shares one entry; the library's default key is built from the URL plus
                // its params.
                String key = cacheKey != null ? cacheKey : url;
                if (response.isSuccessful() && response.body() != null) {
                    CACHE.put(key, response.body());
                } else if (!response.isSuccessful() && CACHE.containsKey(key)) {
                    @SuppressWarnings("unchecked")
                    T cached = (T) CACHE.get(key);
                    // The cached body comes back as an ordinary success, so execute(callback)
                    // calls onSuccess; the library's REQUEST_FAILED_READ_CACHE hands it to
                    // onCacheSuccess instead and marks it as coming from the cache.
                    response = Response.success(cached, raw);
                }
            }
            return response;
        }

        @Override
        public synchronized void cancel() {
            canceled = true;
            if (rawCall != null) {
                rawCall.cancel();
            }
        }

        @Override
        public Call<T> clone() {
            return new RequestCall(callback);
        }
    }

    /** Counts the bytes written and reports them to the callback on the main thread. */
    private static class ProgressRequestBody extends RequestBody {
        private final RequestBody delegate;
        private final Callback<?> callback;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        ProgressRequestBody(RequestBody delegate, Callback<?> callback) {
            this.delegate = delegate;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            ForwardingSink counting = new ForwardingSink(sink) {
                private long written;
                private long lastRefresh;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    long now = System.currentTimeMillis();
                    if (now - lastRefresh >= REFRESH_TIME || written == total) {
                        lastRefresh = now;
                        final Progress progress = new Progress();
                        progress.currentSize = written;
                        progress.totalSize = total;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.uploadProgress(progress);
                            }
                        });
                    }
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            delegate.writeTo(buffered);
            buffered.flush();
        }
    }
}
