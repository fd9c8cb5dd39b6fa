/*
 * Reports upload progress for a multipart entity. During writeTo it wraps the output stream in one
 * that counts bytes and gives the listener the running total after each write.
 */
package cn.com.daltalix.oxygen.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class ProgressRequestBody extends MultipartEntity {
    private final ProgressListener listener;

    public ProgressRequestBody(ProgressListener listener) {
        this.listener = listener;
    }

    static public class CountingOutputStream extends FilterOutputStream {
        private long count;
        private final ProgressListener listener;

        /**
         * The count starts at 0 for each stream, and writeTo makes a new stream on every call, so
         * writing the entity again restarts from 0.
         */
        public CountingOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.count = 0L;
        }

        @Override
        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            count++;
            listener.onProgress(count);
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            out.write(buffer, offset, length);
            count += length;
            listener.onProgress(count);
        }
    }

    @Override
    public void writeTo(OutputStream sink) throws IOException {
        CountingOutputStream countingOutputStream = new CountingOutputStream(sink, listener);
        super.writeTo(countingOutputStream);
    }

    public interface ProgressListener {
        void onProgress(long progress);
    }
}
