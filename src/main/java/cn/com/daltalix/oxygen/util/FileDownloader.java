/*
 * Downloads one URL asynchronously with OkHttp and saves the body in a directory chosen by a
 * numeric type code. The constructor builds a client whose network interceptor wraps each response
 * body in ProgressResponseBody, which reports running byte counts to progressListener.
 * startDownload or download enqueues the request. On OkHttp's callback thread the body is streamed
 * to disk, and the ResultCallback receives the file's absolute path, or null when the request,
 * status or copy fails.
 */
package cn.com.daltalix.oxygen.util;

import com.nostra13.universalimageloader.utils.IoUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class FileDownloader {
    private String url;
    /**
     * Every progress report from ProgressResponseBody arrives here and is ignored.
     */
    ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(long bytesRead, long contentLength, boolean done) {
            // 不处理下载进度
        }
    };

    private OkHttpClient client;
    /**
     * Receives a String absolute path on success and null on failure, on OkHttp's worker thread,
     * not the UI thread.
     */
    private ResultCallback callback;

    /**
     * 类型，参考{@link FileDownloader#getDirectory(int)}
     * Type of the down-loaded file
     */
    private int type;

    public FileDownloader(String url, int type, ResultCallback callback) {
        this.url = url;
        this.type = type;
        this.callback = callback;
        // Each instance builds its own client. A network interceptor is used so progress counts
        // bytes as they come off the wire.
        client = new OkHttpClient().newBuilder().addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(), progressListener)).build();
            }
        }).build();
    }

    /**
     * Each FileUtils getter creates its directory if missing. Any code outside 1000–1007 falls
     * back to the base directory.
     */
    public static String getDirectory(int type) {
        String directory = null;
        switch (type) {
            case 1000:
                directory = FileUtils.getImgDir();
                break;
            case 1001:
                directory = FileUtils.getApkDir();
                break;
            case 1002:
                directory = FileUtils.getFhrDir();
                break;
            case 1003:
                directory = FileUtils.getPdfDir();
                break;
            case 1004:
                directory = FileUtils.getOxyDir();
                break;
            case 1005:
                directory = FileUtils.getBmpDir();
                break;
            case 1006:
                directory = FileUtils.getTempDir();
                break;
            case 1007:
                directory = FileUtils.getTxtDir();
                break;
            default:
                directory = FileUtils.getBaseDir();
        }
        return directory;
    }

    public void startDownload() {
        // The name is the text after the last "/", so ".../files/report.pdf" is saved as
        // "report.pdf".
        String fileName = FileUtils.getFileName(url); // 文件名从url中获取
        download(fileName);
    }

    /**
     * 下载文件并以指定的文件名保存
     *
     * @param fileName 文件名
     */
    public void download(final String fileName) {
        Request request = new Request.Builder().url(url)
                .build();
        // enqueue returns at once. Exactly one of the two callbacks below runs later on an OkHttp
        // thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onResult(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An error status, such as not found, is reported as null like a failed request.
                if (!response.isSuccessful()) {
                    response.close();
                    callback.onResult(null);
                    return;
                }
                // The body is copied to disk in 2048-byte chunks.
                byte[] buffer = new byte[2048];
                InputStream is = response.body().byteStream();
                // new File(dir, name) adds the separator that the directory getters leave off. An
                // existing file with the same name is truncated and overwritten.
                File file = new File(getDirectory(type), fileName);
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    int len = 0;
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                    fos.close();
                    is.close();
                } catch (IOException e) {
                    // A read or write error closes both streams and reports null.
                    IoUtils.closeSilently(fos);
                    IoUtils.closeSilently(is);
                    callback.onResult(null);
                    return;
                }
                // The path is reported only after the whole body has been written and both streams
                // closed.
                callback.onResult(file.getAbsolutePath());
            }
        });
    }

    interface ProgressListener {
        void onProgress(long bytesRead, long contentLength, boolean done);
    }

    /**
     * Delegates type and length to the real body, but hands out a source that counts bytes as they
     * pass through.
     */
    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody delegate;
        private final ProgressListener listener;

        ProgressResponseBody(ResponseBody delegate, ProgressListener listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        private Source wrapSource(Source source) {
            return new ForwardingSource(source) {
                // The running total belongs to this one wrapped source, which is why source()
                // caches it.
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // contentLength is -1 when the server sends no length. done is true only on
                    // the read that reaches the end.
                    listener.onProgress(totalBytesRead, delegate.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            };
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() {
            return delegate.contentLength();
        }

        /**
         * Caching means repeated source() calls share one buffered stream and one byte count,
         * instead of wrapping the delegate again.
         */
        private BufferedSource cachedSource;

        @Override
        public BufferedSource source() {
            if (cachedSource == null) {
                cachedSource = Okio.buffer(wrapSource(delegate.source()));
            }
            return cachedSource;
        }
    }
}
