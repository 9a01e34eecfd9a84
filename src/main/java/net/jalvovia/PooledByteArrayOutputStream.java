package net.jalvovia;

import com.android.volley.toolbox.ByteArrayPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * ByteArrayOutputStream whose backing array is borrowed from and returned to a ByteArrayPool.
 * Using it after close fails because buf is null.
 */
public final class PooledByteArrayOutputStream extends ByteArrayOutputStream {

    public final ByteArrayPool pool;

    public PooledByteArrayOutputStream(ByteArrayPool pool, int size) {
        this.pool = pool;
        buf = pool.getBuf(Math.max(size, 256));
    }

    @Override
    public final void close() throws IOException {
        pool.returnBuf(buf);
        buf = null;
        super.close();
    }

    @Override
    public final void finalize() {
        pool.returnBuf(buf);
    }

    /**
     * Grows to twice the needed size. For example, count 200 plus 100 more into a 256-byte buffer
     * takes a 600-byte buffer. The old buffer is copied first, then returned to the pool.
     */
    public final void ensureCapacity(int count) {
        if ((this.count + count) <= buf.length) {
            return;
        }
        // it's time to re-alloc
        byte[] bytes = pool.getBuf((this.count + count) * 2);
        // copying the old data to the new location
        System.arraycopy(buf, 0, bytes, 0, this.count);
        // return the origin buffer back in the pool
        pool.returnBuf(buf);
        // using the new buffer
        buf = bytes;
    }

    /**
     * Capacity is ensured here so super.write never allocates an array outside the pool.
     */
    @Override
    public final synchronized void write(int val) {
        ensureCapacity(1);
        super.write(val);
    }

    @Override
    public final synchronized void write(byte[] bytes, int offset, int len) {
        ensureCapacity(len);
        // after ensuring the capacity, it's safe to write now
        super.write(bytes, offset, len);
    }
}
