// Stand-in for Android's https URL stack, which the JVM lacks: https://<host>/ for a host routed here goes over plain
// http to the stand-in server on 127.0.0.1 that answers for it; any other host is refused. As Android's URLConnection
// does, it applies setChunkedStreamingMode only to a request that sends a body (the JDK's then refuses every GET).
// The handler is installed once per JVM; routes are kept in system properties so every test class can set them.
package com.evvilin.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

public class Https extends URLStreamHandler {
	private static final String ROUTE = "com.evvilin.stubs.https.";

	/** Sends https://host/... to 127.0.0.1:port. */
	public static synchronized void route(String host, int port) {
		if (System.getProperty(ROUTE) == null) {
			URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Https() : null);
			System.setProperty(ROUTE, "installed");
		}
		System.setProperty(ROUTE + host, "127.0.0.1:" + port);
	}

	@Override
	protected URLConnection openConnection(URL url) throws IOException {
		String to = System.getProperty(ROUTE + url.getHost());
		if (to == null) throw new UnknownHostException(url.getHost());
		return new Connection(url, (HttpURLConnection) new URL("http://" + to + url.getFile()).openConnection());
	}

	private static class Connection extends HttpURLConnection {
		private final HttpURLConnection mTo;
		private int mChunk = -1;

		Connection(URL url, HttpURLConnection to) {
			super(url);
			mTo = to;
		}

		@Override
		public void setChunkedStreamingMode(int chunk) {
			mChunk = chunk;
		}

		@Override
		public OutputStream getOutputStream() throws IOException {
			if (mChunk >= 0 && mTo.getDoOutput()) mTo.setChunkedStreamingMode(mChunk);
			return mTo.getOutputStream();
		}

		@Override public void setDoOutput(boolean doOutput) { mTo.setDoOutput(doOutput); }
		@Override public boolean getDoOutput() { return mTo.getDoOutput(); }
		@Override public void setRequestMethod(String method) throws ProtocolException { mTo.setRequestMethod(method); }
		@Override public String getRequestMethod() { return mTo.getRequestMethod(); }
		@Override public void setRequestProperty(String key, String value) { mTo.setRequestProperty(key, value); }
		@Override public void addRequestProperty(String key, String value) { mTo.addRequestProperty(key, value); }
		@Override public void setInstanceFollowRedirects(boolean follow) { mTo.setInstanceFollowRedirects(follow); }
		@Override public void setConnectTimeout(int timeout) { mTo.setConnectTimeout(timeout); }
		@Override public void setReadTimeout(int timeout) { mTo.setReadTimeout(timeout); }
		@Override public void setUseCaches(boolean useCaches) { mTo.setUseCaches(useCaches); }
		@Override public void connect() throws IOException { mTo.connect(); }
		@Override public InputStream getInputStream() throws IOException { return mTo.getInputStream(); }
		@Override public InputStream getErrorStream() { return mTo.getErrorStream(); }
		@Override public int getResponseCode() throws IOException { return mTo.getResponseCode(); }
		@Override public String getResponseMessage() throws IOException { return mTo.getResponseMessage(); }
		@Override public String getHeaderField(String name) { return mTo.getHeaderField(name); }
		@Override public String getHeaderField(int n) { return mTo.getHeaderField(n); }
		@Override public String getHeaderFieldKey(int n) { return mTo.getHeaderFieldKey(n); }
		@Override public Map<String, List<String>> getHeaderFields() { return mTo.getHeaderFields(); }
		@Override public void disconnect() { mTo.disconnect(); }
		@Override public boolean usingProxy() { return false; }
	}
}
