/*
 * Fetches a device's location from the cloud through one pooled HttpClient shared by the
 * singleton. getDeviceLocation runs a GET on a new thread and flattens the JSON answer into a
 * string map. It posts onSuccess or onError to the main looper through a Handler. TlsSocketFactory
 * serves https: it connects a plain socket, wraps it with the platform's default SSL factory,
 * handshakes, then checks the host name before the pool uses it.
 */
package com.callatix.smasterFitment.http;

import android.os.Handler;
import android.os.Looper;

import com.callatix.smasterFitment.utl.BaseVolume;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

/**
 * Asks the cloud (BaseVolume.CLOUD_URL) about devices. Each request runs on its own thread; the
 * callback is called on the main thread.
 */
public class HttpManage {
	private static HttpManage instance;
	/**
	 * Android carries old copies of some org.apache.http.conn.ssl classes that win over the
	 * library's, and SSLConnectionSocketFactory fails against them. So https gets its own factory.
	 */
	private final CloseableHttpClient client = HttpClients.custom()
			.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory())
					.register("https", new TlsSocketFactory())
					.build()))
			.build();

	/**
	 * Synchronized so two threads asking at once share one instance and one connection pool.
	 */
	public static synchronized HttpManage getInstance() {
		if (instance == null) {
			instance = new HttpManage();
		}
		return instance;
	}

	public interface ResultCallback<T> {
		/** headers are those of the answer, empty when none came. */
		void onError(Header[] headers, Error error);

		void onSuccess(int code, T result);
	}

	public static class Error {
		private final String msg;

		public Error(String msg) {
			this.msg = msg;
		}

		public String getMsg() {
			return msg;
		}
	}

	/**
	 * Where the device is: a map with device_id, lon, lat, update_time, country, province, city and
	 * district, as the cloud gives them.
	 */
	public void getDeviceLocation(String productId, int deviceId, final ResultCallback<Map<String, String>> callback) {
		// For example, productId "p" and deviceId 7 give CLOUD_URL +
		// "/v2/product/p/device/7/geography".
		final String url = BaseVolume.CLOUD_URL + "/v2/product/" + productId + "/device/" + deviceId + "/geography";
		// Bound to the main looper, not the calling thread, so any thread may call this and
		// callbacks still reach the main thread.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays empty when the request fails before an answer arrives, so onError then
				// gets an empty array.
				Header[] headers = new Header[0];
				try {
					HttpResponse response = client.execute(new HttpGet(url));
					headers = response.getAllHeaders();
					final int code = response.getStatusLine().getStatusCode();
					String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
					// A non-2xx answer becomes an error whose message is the code and body, e.g.
					// "404 " followed by the body. The body is read first so it can be included.
					if (code < 200 || code >= 300) {
						postError(mainHandler, callback, headers, code + " " + body);
						return;
					}
					JSONObject json = new JSONObject(body);
					final Map<String, String> map = new HashMap<String, String>();
					Iterator<String> keys = json.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						// JSON nulls are left out of the map. Numbers, nested objects and arrays
						// are stored as their text.
						if (!json.isNull(key)) {
							map.put(key, json.get(key).toString());
						}
					}
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(code, map);
						}
					});
				} catch (Exception e) {
					// Catches network failures and a body that is not a JSON object alike,
					// reporting e.toString() with whatever headers arrived.
					postError(mainHandler, callback, headers, e.toString());
				}
			}
		}).start();
	}

	private static class TlsSocketFactory implements LayeredConnectionSocketFactory {
		@Override
		public Socket createSocket(HttpContext context) {
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
				InetSocketAddress localAddress, HttpContext context) throws IOException {
			// The pool passes a socket from createSocket or null; null gets a fresh one.
			Socket sock = socket != null ? socket : createSocket(context);
			if (localAddress != null) {
				sock.bind(localAddress);
			}
			sock.connect(remoteAddress, connectTimeout);
			// Passes the host name, not the resolved address, so the TLS layer and the certificate
			// check below use the name.
			return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
			// autoClose true makes closing the SSL socket close the plain one under it.
			SSLSocket ssl = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory().createSocket(socket, target, port, true);
			// The handshake runs here so the session's certificate is there for the name check.
			ssl.startHandshake();
			// A mismatch closes the socket and throws, which execute passes up and
			// getDeviceLocation turns into onError.
			if (!new DefaultHostnameVerifier().verify(target, ssl.getSession())) {
				ssl.close();
				throw new SSLPeerUnverifiedException("certificate does not match " + target);
			}
			return ssl;
		}
	}

	/**
	 * Builds the Error on the worker thread and delivers it on the main thread.
	 */
	private static void postError(Handler mainHandler, final ResultCallback<?> callback, final Header[] headers, String msg) {
		final Error error = new Error(msg);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(headers, error);
			}
		});
	}
}
