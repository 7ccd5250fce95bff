package com.android.pba.net;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * OkHttp的适配器
 */
public class OkHttpStack extends com.android.volley.toolbox.f {
	private OkHttpClient client;

	public OkHttpStack() {
		this(new OkHttpClient());
	}

	public OkHttpStack(OkHttpClient client) {
		this.client = client;
	}

	@Override
	protected HttpURLConnection a(URL url) throws IOException {
		// Each connection opens through a new OkUrlFactory over the same client, so client
		// settings apply to every request.
		return new OkUrlFactory(client).open(url);
	}
}
