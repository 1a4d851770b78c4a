/*
 * Wraps an HTTP entity so that writing it reports a running byte count: writeTo hands the wrapped
 * entity a CountingOutputStream, which forwards each write to the real stream and then gives the
 * listener the total so far. The count covers every byte the wrapped entity writes, such as the
 * form fields and boundaries of a multipart body, not just the file.
 */
package com.zentetix.framework.core.uploader;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Wraps an entity and reports to the listener how many bytes of it have been written so far.
 */
public class CustomHttpEntityWrapper extends HttpEntityWrapper {

    private final ProgressListener listener;

    public CustomHttpEntityWrapper(HttpEntity wrappedEntity, ProgressListener listener) {
        super(wrappedEntity);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // A new counter is made on each call, so writing the entity again counts from zero.
        super.writeTo(new CountingOutputStream(outstream, listener));
    }

    public interface ProgressListener {
        void transferred(long transferred);
    }

    private static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long transferred;

        CountingOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // The listener hears only after the write returns, so bytes from a write that throws
            // are never counted.
            out.write(b, off, len);
            // Overriding the array form adds len once per write, e.g. 4096 for a 4096-byte chunk,
            // and does not pass each byte through write(int).
            transferred += len;
            listener.transferred(transferred);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            transferred++;
            listener.transferred(transferred);
        }
    }

}
