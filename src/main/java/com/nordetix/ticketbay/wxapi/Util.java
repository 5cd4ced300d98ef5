package com.nordetix.ticketbay.wxapi;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP helper for the WeChat unified-order request.
 */
public class Util {

	/** POSTs entity (UTF-8) to url; returns the reply body, or an empty one on any failure. */
	public static byte[] httpPost(String url, String entity) {
		// Blocks the calling thread; Android rejects network access on the main thread.
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Each timeout is 15 s, so a dead server can hold the thread about 30 s before the
			// empty result comes back.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			// UTF-8 here must match the charset named in Content-Type.
			out.write(entity.getBytes("UTF-8"));
			out.close();
			// Only 200 counts; any other code, other 2xx included, gives the same empty array as
			// an empty body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return new byte[0];
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			return bytes.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return new byte[0];
		}
	}
}
