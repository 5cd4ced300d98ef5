// Written for this project, for the payment stand-ins (LianLian, Alipay, WeChat): what their services tell
// the merchant's server once an order is paid goes, here, to the stand-in server (api.url) under the same path.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class PaymentNotice {
	private PaymentNotice() {
	}

	/** Posts the body to the path of the given address on the stand-in server. */
	public static void post(String address, String body) {
		try {
			URL to = new URL(new URL(System.getProperty("api.url")), new URL(new URL("http://x/"), address).getPath());
			HttpURLConnection conn = (HttpURLConnection) to.openConnection();
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			conn.getInputStream().close();
		} catch (IOException e) {
			// Unheard, as when the merchant's server is down: the payer's answer stays the same.
		}
	}
}
