/*
 * Collects written bytes in arrays taken from the given pool instead of letting the stream grow
 * its own arrays. When a write would overflow, it takes a larger array, copies the bytes written
 * so far and returns the old array to the pool. close also hands the current array back.
 */
package com.alibaba.android.volley.helpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 高效的使用内存，通过byte数组的内存复用和复制，避免自动扩展byte数组带来的内存申请
 */
public class PooledByteArrayOutputStream extends ByteArrayOutputStream {
	
	private final MakeupAdapter pool;
	
	public PooledByteArrayOutputStream(MakeupAdapter pool, int size) {
		this.pool = pool;
		// The starting array is at least 256 bytes, even when size is smaller.
		this.buf = this.pool.acquire(Math.max(size, 256));
	}
	
	@Override
	public void close() throws IOException {
		pool.release(buf);
		buf = null;
		super.close();
	}

	@Override
	protected void finalize() throws Throwable {
		pool.release(buf);
		super.finalize();
	}

	private void ensureCapacity(int capacity) {
		if (count + capacity > buf.length) {
			// The request is double the needed length, e.g. count 200 and len 100 against a
			// 256-byte buffer asks the pool for 600.
			final byte[] newbuf = pool.acquire((count + capacity) * 2);
			System.arraycopy(buf, 0, newbuf, 0, count);
			pool.release(buf);
			buf = newbuf;
		}
	}

	@Override
	public synchronized void write(byte[] buffer, int offset, int len) {
		ensureCapacity(len);
		super.write(buffer, offset, len);
	}

	@Override
	public synchronized void write(int oneByte) {
		ensureCapacity(1);
		super.write(oneByte);
	}
}
