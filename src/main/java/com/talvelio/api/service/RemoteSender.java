/*
 * Posts JSON to a server whose base URL comes from SharedConfig, always on TaskExecutor threads:
 * records are sent with failures only logged, while a MOF key request reports ok and msg to its
 * callback. Both go through post, which reads the whole reply as JSON and resyncs TimeManager when
 * the reply has time. getInstance keeps one instance, built with the first context given.
 */
package com.talvelio.api.service;

import android.content.Context;

import com.talvelio.api.config.SharedConfig;
import com.talvelio.api.lling.key.MofSendCallback;
import com.talvelio.api.lling.utils.Logger;
import com.talvelio.api.lling.utils.time.TimeManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 与开门云服务通信：上传开门记录、下发MOF钥匙。都在后台线程，请求与应答都是 JSON，
 * 应答 {"ok":..,"msg":..,"time":服务器毫秒}。
 */
public class RemoteSender {
	// 服务器地址的设置项；默认是本机，正式地址由应用写入此设置
	public static final String KEY_SERVER_URL = "KEY_SERVER_URL";
	private static final String DEFAULT_SERVER_URL = "http://localhost:8080";
	private static RemoteSender instance = null;
	private Context context;

	private RemoteSender(Context context) {
		this.context = context;
	}

	public static synchronized RemoteSender getInstance(Context context) {
		if (instance == null) {
			instance = new RemoteSender(context);
		}
		return instance;
	}

	// 上传开门记录（AppUtils.buildRecord）
	public void send(final String record) {
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					post("/record", record);
				} catch (Exception e) {
					Logger.logError("上传开门记录失败:" + e);
				}
			}
		});
	}

	// 请服务器把MOF钥匙下发到门锁
	public void send(final String lockMac, final String llingId, final MofSendCallback callback) {
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Any exception leaves ok false and puts the exception text in msg, so the
				// callback still fires once.
				boolean ok = false;
				String msg;
				try {
					JSONObject reply = post("/key/send",
							new JSONObject().put("mac", lockMac).put("llingId", llingId).toString());
					// A reply lacking these fields counts as failure with an empty message.
					ok = reply.optBoolean("ok");
					msg = reply.optString("msg");
				} catch (Exception e) {
					msg = String.valueOf(e);
				}
				callback.onResult(ok, msg);
			}
		});
	}

	private JSONObject post(String path, String json) throws Exception {
		// Read on every request, so a changed setting takes effect on the next call; path is
		// appended to it as is.
		String server = SharedConfig.getInstance(context).getString(KEY_SERVER_URL, DEFAULT_SERVER_URL);
		HttpURLConnection conn = (HttpURLConnection) new URL(server + path).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();
			// An HTTP error status makes getInputStream throw, so such replies reach the caller's
			// catch unparsed.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			in.close();
			JSONObject reply = new JSONObject(buf.toString("UTF-8"));
			// 应答带服务器时间
			if (reply.has("time")) {
				TimeManager.setServerTime(reply.getLong("time"));
			}
			return reply;
		} finally {
			// Runs even when writing, reading or parsing throws.
			conn.disconnect();
		}
	}
}
