/*
 * Stand-in for the xUtils 2 class HttpUtils, written for this app (the library is not served by
 * any registry). Requests run on a background thread over one DefaultHttpClient per instance;
 * the callbacks run on the main thread. A status of 300 or more is a failure. download writes to
 * the target path as given: autoResume and autoRename are ignored, and a partly written file is
 * deleted on failure.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("deprecation")
public class HttpUtils {

    private static final int DEFAULT_TIMEOUT = 15000;
    private static final long PROGRESS_INTERVAL_MS = 200;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "HttpUtils");
        thread.setDaemon(true);
        return thread;
    });

    private final DefaultHttpClient client;

    public HttpUtils() {
        this(DEFAULT_TIMEOUT);
    }

    public HttpUtils(int connTimeout) {
        // A pooling manager, because MyHttp shares one instance between concurrent requests.
        PoolingClientConnectionManager manager = new PoolingClientConnectionManager();
        manager.setDefaultMaxPerRoute(10);
        client = new DefaultHttpClient(manager);
        HttpConnectionParams.setConnectionTimeout(client.getParams(), connTimeout);
        HttpConnectionParams.setSoTimeout(client.getParams(), connTimeout);
    }

    public HttpClient getHttpClient() {
        return client;
    }

    public void configCookieStore(CookieStore cookieStore) {
        client.setCookieStore(cookieStore);
    }

    /** Posts params to url; the body is handed to onSuccess as a UTF-8 String. */
    public <T> void send(HttpRequest.HttpMethod method, final String url,
            final RequestParams params, final RequestCallBack<T> callBack) {
        start(callBack);
        EXECUTOR.execute(() -> {
            HttpPost post = null;
            try {
                // The method argument is ignored and every request goes out as a POST, while the
                // real send uses the method given and, for GET, puts the params into the query
                // string.
                post = new HttpPost(url);
                if (params != null) {
                    post.setEntity(new ProgressEntity(params.getEntity(), callBack));
                }
                HttpEntity entity = execute(post);
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                copy(entity, body, callBack);
                @SuppressWarnings("unchecked")
                T text = (T) new String(body.toByteArray(), StandardCharsets.UTF_8);
                succeed(callBack, text);
            } catch (Exception e) {
                if (post != null) {
                    post.abort();
                }
                fail(callBack, e);
            }
        });
    }

    /** Gets url into the file target; onSuccess receives that file. */
    public void download(final String url, final String target, boolean autoResume,
            boolean autoRename, final RequestCallBack<File> callBack) {
        start(callBack);
        EXECUTOR.execute(() -> {
            HttpGet get = null;
            File file = new File(target);
            try {
                get = new HttpGet(url);
                HttpEntity entity = execute(get);
                File parent = file.getAbsoluteFile().getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    copy(entity, out, callBack);
                } catch (IOException e) {
                    file.delete();
                    throw e;
                }
                succeed(callBack, file);
            } catch (Exception e) {
                if (get != null) {
                    get.abort();
                }
                fail(callBack, e);
            }
        });
    }

    // Runs the request; returns the body entity (may be null) of a status below 300.
    private HttpEntity execute(HttpUriRequest request) throws IOException, HttpException {
        HttpResponse response = client.execute(request);
        HttpEntity entity = response.getEntity();
        StatusLine status = response.getStatusLine();
        if (status.getStatusCode() >= 300) {
            EntityUtils.consume(entity);
            String reason = status.getReasonPhrase();
            throw new HttpException("HTTP " + status.getStatusCode()
                    + (reason == null || reason.isEmpty() ? "" : " " + reason), null);
        }
        return entity;
    }

    private static void copy(HttpEntity entity, OutputStream out, RequestCallBack<?> callBack)
            throws IOException {
        if (entity != null) {
            try (InputStream in = entity.getContent()) {
                copy(in, out, entity.getContentLength(), callBack, false);
            }
        }
    }

    private static void copy(InputStream in, OutputStream out, long total,
            RequestCallBack<?> callBack, boolean isUploading) throws IOException {
        byte[] buffer = new byte[8192];
        long current = 0;
        long lastReport = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            current += n;
            long now = SystemClock.uptimeMillis();
            // Progress is posted at most every 200 ms whatever the callback asks for, while the
            // real library uses the callback's own rate, which defaults to one second.
            if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                lastReport = now;
                loading(callBack, total, current, isUploading);
            }
        }
        loading(callBack, total, current, isUploading);
    }

    private static void start(RequestCallBack<?> callBack) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callBack.onStart();
        } else {
            MAIN.post(callBack::onStart);
        }
    }

    private static void loading(final RequestCallBack<?> callBack, final long total,
            final long current, final boolean isUploading) {
        MAIN.post(() -> callBack.onLoading(total, current, isUploading));
    }

    private static <T> void succeed(final RequestCallBack<T> callBack, T result) {
        final ResponseInfo<T> info = new ResponseInfo<>(result);
        MAIN.post(() -> callBack.onSuccess(info));
    }

    // msg is the cause's toString(), e.g. "...HttpHostConnectException: ..." for a refused
    // connection, which the app recognises by "ConnectException".
    private static void fail(final RequestCallBack<?> callBack, Exception e) {
        final HttpException error = e instanceof HttpException
                ? (HttpException) e : new HttpException(e.toString(), e);
        final String msg = error.getMessage() == null ? e.toString() : error.getMessage();
        MAIN.post(() -> callBack.onFailure(error, msg));
    }

    // Sends the request body in chunks so upload progress can be reported.
    private static class ProgressEntity extends HttpEntityWrapper {

        private final RequestCallBack<?> callBack;

        ProgressEntity(HttpEntity entity, RequestCallBack<?> callBack) {
            super(entity);
            this.callBack = callBack;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            try (InputStream in = getContent()) {
                copy(in, out, getContentLength(), callBack, true);
            }
            out.flush();
        }
    }
}
