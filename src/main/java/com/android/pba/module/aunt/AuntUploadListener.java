package com.android.pba.module.aunt;

import com.android.volley.VolleyError;

/**
 * Result of AuntDao.uploadAuntData: the server's data text ("1" on success), or the error.
 */
public interface AuntUploadListener {

	void doUploadAuntData(String result, VolleyError error);
}
