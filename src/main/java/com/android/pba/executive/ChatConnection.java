package com.android.pba.executive;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.android.pba.entity.CustomerMsgEntity;
import com.android.pba.util.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Connection to the customer-service chat server, run on its own thread. Messages travel as one
 * JSON object (CustomerMsgEntity) per line. The server is the one the system property "pba.chat"
 * names ("host:port"); without it no chat server can be reached and the failure is reported.
 * Results go to the handler: what 0 a received message (obj), 1 connected (send the login now),
 * 2 the connection failed or dropped (obj null), 3 a message could not be sent (obj the message).
 */
public class ChatConnection extends Thread {

	public static final int MSG_RECEIVED = 0;
	public static final int MSG_CONNECTED = 1;
	public static final int MSG_CONNECT_FAILED = 2;
	public static final int MSG_SEND_FAILED = 3;

	private static final String TAG = "ChatConnection";
	private static final int CONNECT_TIMEOUT_MS = 10000;

	private final Gson gson = new Gson();
	private final LinkedBlockingQueue<CustomerMsgEntity> outbox = new LinkedBlockingQueue<CustomerMsgEntity>();
	private volatile boolean running;
	private volatile Handler handler;
	private volatile Socket socket;
	private Thread sender;

	/**
	 * The context is the screen or service that owns the connection.
	 */
	public ChatConnection(Context context) {
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Queues a message; it is written once the connection is up.
	 */
	public void addMessage(CustomerMsgEntity msg) {
		if (msg != null) {
			outbox.offer(msg);
		}
	}

	public void send(CustomerMsgEntity msg) {
		addMessage(msg);
	}

	private void post(int what, Object obj) {
		Handler h = handler;
		if (h != null) {
			h.sendMessage(h.obtainMessage(what, obj));
		}
	}

	@Override
	public void run() {
		String address = System.getProperty("pba.chat");
		if (TextUtils.isEmpty(address) || address.indexOf(':') < 0) {
			Logger.logWarn(TAG, "no chat server set (pba.chat)");
			post(MSG_CONNECT_FAILED, null);
			return;
		}
		Socket s = new Socket();
		try {
			String host = address.substring(0, address.lastIndexOf(':'));
			int port = Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
			s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
			socket = s;
		} catch (IOException | NumberFormatException e) {
			Logger.logError(TAG, "connect: " + e);
			post(MSG_CONNECT_FAILED, null);
			return;
		}
		startSender();
		post(MSG_CONNECTED, null);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			String line;
			while (running && (line = reader.readLine()) != null) {
				try {
					CustomerMsgEntity msg = gson.fromJson(line, CustomerMsgEntity.class);
					if (msg != null) {
						post(MSG_RECEIVED, msg);
					}
				} catch (JsonParseException e) {
					Logger.logWarn(TAG, "bad message: " + line);
				}
			}
		} catch (IOException e) {
			Logger.logError(TAG, "read: " + e);
		}
		if (running) {
			// the server closed the connection
			post(MSG_CONNECT_FAILED, null);
		}
		close();
	}

	private void startSender() {
		final Socket s = socket;
		if (s == null) {
			return;
		}
		sender = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Writer writer = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
					while (running) {
						CustomerMsgEntity msg = outbox.take();
						try {
							writer.write(gson.toJson(msg));
							writer.write('\n');
							writer.flush();
						} catch (IOException e) {
							post(MSG_SEND_FAILED, msg);
						}
					}
				} catch (IOException | InterruptedException e) {
					Logger.logDebug(TAG, "sender ends: " + e);
				}
			}
		}, TAG + "-send");
		sender.start();
	}

	/**
	 * Ends the connection and both threads.
	 */
	public void close() {
		running = false;
		if (sender != null) {
			sender.interrupt();
		}
		Socket s = socket;
		socket = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				Logger.logDebug(TAG, "close: " + e);
			}
		}
	}
}
