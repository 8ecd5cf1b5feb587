/*
 * Signs and sends Twitter REST and OAuth 1.0a requests over HttpURLConnection. A client holds the
 * consumer key and secret plus a user token pair. restore loads the pair, getAuthorizeUrl and
 * getAccessToken set it, getAccessToken saves it to default shared preferences, and logout clears
 * it. Sign-in calls getAuthorizeUrl first, which fetches a request token, then getAccessToken with
 * the verifier, which swaps that token for the access token. Every call goes through send, which
 * builds an HMAC-SHA1 Authorization header with authorization and returns the body or throws
 * IOException on a non-2xx status.
 */
package com.evvilin.core.Twitter;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Twitter {

	public static final String API_URL = "https://api.twitter.com/1.1/";
	public static final String OAUTH_URL = "https://api.twitter.com/oauth/";
	public static final String API_URL_PROPERTY = "twitter.api.url";
	public static final String OAUTH_URL_PROPERTY = "twitter.oauth.url";
	public static final String TOKEN_KEY = "TWITTERUSERKEY";
	public static final String TOKEN_SECRET_KEY = "TWITTERUSERSECRET";

	/**
	 * One shared generator supplies the random part of every nonce.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	private final String mConsumerKey;
	private final String mConsumerSecret;
	/**
	 * The token fields stay null until restore or a sign-in step sets them; while mToken is null,
	 * requests are signed without oauth_token.
	 */
	private String mToken;
	private String mTokenSecret;

	public Twitter(String consumerKey, String consumerSecret) {
		mConsumerKey = consumerKey;
		mConsumerSecret = consumerSecret;
	}

	/**
	 * A twitter.api.url system property, when set, replaces the default; path is appended
	 * directly, so the value needs the trailing slash that API_URL has.
	 */
	public static String getApiUrl() {
		return System.getProperty(API_URL_PROPERTY, API_URL);
	}

	public static String getOAuthUrl() {
		return System.getProperty(OAUTH_URL_PROPERTY, OAUTH_URL);
	}

	public void restore(Context context) {
		mToken = PreferenceManager.getDefaultSharedPreferences(context).getString(TOKEN_KEY, null);
		mTokenSecret = PreferenceManager.getDefaultSharedPreferences(context).getString(TOKEN_SECRET_KEY, null);
	}

	/**
	 * Both the token and its secret must be non-null and non-empty.
	 */
	public boolean isSessionValid() {
		return mToken != null && mToken.length() > 0 && mTokenSecret != null && mTokenSecret.length() > 0;
	}

	public String request(String path, Bundle params, String method) throws IOException {
		return request(path, params, null, method);
	}

	public String requestPost(String path, Bundle params, List<NameValuePair> body) throws IOException {
		return request(path, params, body, "POST");
	}

	public String request(String path, Bundle params, List<NameValuePair> body, String method) throws IOException {
		List<NameValuePair> query = new ArrayList<NameValuePair>();
		if (params != null) {
			for (String key : params.keySet()) {
				// Each Bundle value is turned into text with String.valueOf, so a null value
				// becomes "null".
				query.add(new BasicNameValuePair(key, String.valueOf(params.get(key))));
			}
		}
		// The query pairs go into both the URL and the signature base string; no OAuth parameters
		// are added beyond the standard set.
		return send(method, getApiUrl() + path, query, body, Collections.<String, String>emptyMap());
	}

	/** Gets a request token for the callback and returns the authorize address to open. */
	public String getAuthorizeUrl(String callback) throws IOException {
		// The old pair is cleared first, so the request_token call is signed with the consumer
		// secret alone and sends no oauth_token.
		mToken = null;
		mTokenSecret = null;
		// setToken throws IOException if the response lacks either token field.
		setToken(send("POST", getOAuthUrl() + "request_token", null, null, Collections.singletonMap("oauth_callback", callback)));
		return getOAuthUrl() + "authorize?oauth_token=" + encode(mToken);
	}

	public void getAccessToken(Context context, String verifier) throws IOException {
		// Needs the request token from getAuthorizeUrl still held in this instance: it is sent as
		// oauth_token and its secret is part of the signing key.
		setToken(send("POST", getOAuthUrl() + "access_token", null, null, Collections.singletonMap("oauth_verifier", verifier)));
		// The pair is saved only after setToken has accepted the response; commit writes
		// synchronously.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(TOKEN_KEY, mToken).putString(TOKEN_SECRET_KEY, mTokenSecret).commit();
	}

	public void logout(Context context) {
		mToken = null;
		mTokenSecret = null;
		PreferenceManager.getDefaultSharedPreferences(context).edit().remove(TOKEN_KEY).remove(TOKEN_SECRET_KEY).commit();
	}

	private void setToken(String response) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		// For example, "oauth_token=abc&oauth_token_secret=x%2By" gives token "abc" and secret
		// "x+y"; a pair with no "=" maps to an empty value.
		for (String pair : response.split("&")) {
			String[] kv = pair.split("=", 2);
			values.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		mToken = values.get("oauth_token");
		mTokenSecret = values.get("oauth_token_secret");
		// The raw response becomes the exception message; the fields keep whatever was parsed.
		if (!isSessionValid()) throw new IOException(response);
	}

	private String send(String method, String url, List<NameValuePair> query, List<NameValuePair> body, Map<String, String> oauthExtra) throws IOException {
		String queryString = formEncode(query);
		String bodyString = formEncode(body);
		// The query string goes only into the URL; authorization gets the bare url and signs the
		// pairs separately.
		HttpURLConnection conn = (HttpURLConnection) new URL(queryString.length() > 0 ? url + "?" + queryString : url).openConnection();
		try {
			conn.setRequestMethod(method);
			// The header is rebuilt on every call, so each request gets a fresh nonce and
			// timestamp.
			conn.setRequestProperty("Authorization", authorization(method, url, query, body, oauthExtra));
			// Only POST writes a form body, even when it is empty.
			if (method.equals("POST")) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(bodyString.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			// On a non-2xx status the error stream is read so its body can go into the exception
			// message; that stream may be null, hence the check below.
			InputStream in = code >= 200 && code < 300 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			if (in != null) {
				byte[] b = new byte[4096];
				for (int n; (n = in.read(b)) != -1;) buf.write(b, 0, n);
				in.close();
			}
			String response = buf.toString("UTF-8");
			// The message is the status code and body, for example "401 " followed by the server's
			// text.
			if (code < 200 || code >= 300) throw new IOException(code + " " + response);
			return response;
		} finally {
			conn.disconnect(); // also closes the streams an exception left open
		}
	}

	private String authorization(String method, String url, List<NameValuePair> query, List<NameValuePair> body, Map<String, String> oauthExtra) throws IOException {
		// The TreeMap keeps the OAuth keys sorted, so the header lists them in key order; the
		// callback or verifier entry is merged in here.
		Map<String, String> oauth = new TreeMap<String, String>(oauthExtra);
		oauth.put("oauth_consumer_key", mConsumerKey);
		// The nonce is a random long in hex followed by System.nanoTime in hex.
		oauth.put("oauth_nonce", Long.toHexString(RANDOM.nextLong()) + Long.toHexString(System.nanoTime()));
		oauth.put("oauth_signature_method", "HMAC-SHA1");
		// The timestamp is in whole seconds since the epoch.
		oauth.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		oauth.put("oauth_version", "1.0");
		// oauth_token is left out while no token is held, as in the request_token step.
		if (mToken != null) oauth.put("oauth_token", mToken);

		List<String[]> params = new ArrayList<String[]>();
		// Names and values are percent-encoded before sorting; the comparator sorts by name, then
		// by value, so two pairs with the same name come out in value order.
		for (Map.Entry<String, String> e : oauth.entrySet()) params.add(new String[] { encode(e.getKey()), encode(e.getValue()) });
		List<NameValuePair> all = new ArrayList<NameValuePair>();
		if (query != null) all.addAll(query);
		if (body != null) all.addAll(body);
		for (NameValuePair p : all) params.add(new String[] { encode(p.getName()), encode(p.getValue()) });
		Collections.sort(params, new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				int c = a[0].compareTo(b[0]);
				return c != 0 ? c : a[1].compareTo(b[1]);
			}
		});
		StringBuilder normalized = new StringBuilder();
		for (String[] p : params) {
			if (normalized.length() > 0) normalized.append('&');
			normalized.append(p[0]).append('=').append(p[1]);
		}
		// The base string is the method, the encoded URL and the encoded, sorted parameter string,
		// joined by "&".
		String base = method + "&" + encode(url) + "&" + encode(normalized.toString());
		// The signing key is the encoded consumer secret and token secret joined by "&"; the token
		// part is left empty while no token is held.
		String key = encode(mConsumerSecret) + "&" + encode(mTokenSecret == null ? "" : mTokenSecret);
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			oauth.put("oauth_signature", Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP));
		} catch (Exception e) {
			// Any crypto failure is wrapped in IOException, so callers handle a single exception
			// type.
			throw new IOException(e);
		}

		StringBuilder header = new StringBuilder("OAuth ");
		for (Map.Entry<String, String> e : oauth.entrySet()) {
			// "OAuth " is six characters, so a separator comes before every entry except the
			// first.
			if (header.length() > 6) header.append(", ");
			header.append(encode(e.getKey())).append("=\"").append(encode(e.getValue())).append('"');
		}
		return header.toString();
	}

	private static String formEncode(List<NameValuePair> list) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (NameValuePair p : list) {
				if (sb.length() > 0) sb.append('&');
				sb.append(encode(p.getName())).append('=').append(encode(p.getValue()));
			}
		}
		return sb.toString();
	}

	private static String encode(String s) throws IOException {
		// URLEncoder does form encoding; these replacements turn it into plain percent-encoding:
		// "a b*~" becomes "a%20b%2A~". A literal "+" was already encoded as "%2B", so the first
		// replace only touches spaces.
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}
}
