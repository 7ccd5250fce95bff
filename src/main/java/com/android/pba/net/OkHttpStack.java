package com.android.pba.net;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * OkHttp的适配器
 */
public class OkHttpStack extends com.android.volley.toolbox.HurlStack {
	private OkHttpClient client;

	public OkHttpStack() {
		this(new OkHttpClient());
	}

	public OkHttpStack(OkHttpClient client) {
		this.client = client;
	}

	@Override
	protected HttpURLConnection createConnection(URL url) throws IOException {
		// With the system property pba.server set (e.g. http://127.0.0.1:8090), every request
		// goes to that server, keeping path and query.
		String server = System.getProperty("pba.server");
		if (server != null) {
			url = new URL(server + url.getFile());
		}
		// Each connection opens through a new OkUrlFactory over the same client, so client
		// settings apply to every request.
		return new OkUrlFactory(client).open(url);
	}
}
