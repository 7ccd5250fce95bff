/*
 * Posts a comment built from the caller's params while a loading dialog is shown, and closes the
 * dialog whichever way the request ends. On success the raw response is passed on to the caller's
 * listener. On failure only a toast appears, so the caller's listener is never called for errors.
 */
package com.android.pba.logic;

import com.android.pba.dialog.LoadDialog;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.ToastUtils;
import com.android.volley.VolleyError;

import java.util.Map;

public class CommentSubmitter {

	private PBABaseActivity activity;
	private Map<String, String> params;
	private LoadDialog loadDialog;
	
	public CommentSubmitter(PBABaseActivity activity, Map<String, String> params) {
		this.activity = activity;
		this.params = params;
		this.loadDialog = new LoadDialog(activity);
	}
	
	public void submit(final ResponseListener<String> listener) {
		loadDialog.show();
		VolleyManager.getInstance().post("http://app.shop.example/api/comment/add/", params, new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {
				loadDialog.dismiss();
				if (listener != null) 
					listener.onResponse(response);
			}
		}, new ErrorListener() {
			@Override
			public void onError(VolleyError error) {
				loadDialog.dismiss();
				ToastUtils.showShortToast(VolleyManager.getErrorMessage(error));
			}
		}, 
		"CommentDao_doSendComment");
		// Registers with the activity the same tag string passed to post above, so both names must
		// stay identical.
		activity.addVolleyTag("CommentDao_doSendComment");
	}
	
}
