package com.android.pba.util;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtil {

	/**
	 * Closes the stream if there is one; a failure to close is only logged.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			Logger.logWarn("StreamUtil", "close failed: " + e);
		}
	}
}
