/*
 * Makes authenticated HTTP calls with Jsoup: getAuthToken posts account credentials to a token URL
 * and cuts the token out of the reply, and request sends that token in a GoogleLogin Authorization
 * header, appends the parameters as a query string and returns the cleaned response text.
 */
package com.evvilin.core;

import android.os.Bundle;

import com.evvilin.core.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class HttpAuth {
	public static final String AUTH_TOKEN = "access_token";
	/**
	 * Jsoup timeouts are in milliseconds, so this is 100 seconds.
	 */
	private static final int _TIMEOUT = 100000;
	private static final String _AUTHPARAMS = "GoogleLogin auth=";
	private static final String _USERAGENT = "Mozilla";

	public static String request(String _URL, Bundle params, String httpMethod)	throws UnsupportedEncodingException, IOException {
		String result = "";

		String param = Utils.encodeUrl(params);
		// An empty encoded string leaves the URL unchanged.
		if (!param.equals("")) {
			_URL += "?" + param;
		}
			
		// httpMethod must be non-null, and for calls other than GET it must be the exact name of a
		// Jsoup Connection.Method constant such as POST, or valueOf throws
		// IllegalArgumentException.
		if (httpMethod.equals("GET")) {
			// GET parses the reply as HTML and keeps only its text, while the other methods return
			// the raw body; if params holds no token, string concatenation sends the literal text
			// null after the prefix.
			Document doc = Jsoup.connect(_URL)
					.header("Authorization", _AUTHPARAMS+ params.get(AUTH_TOKEN))
					.userAgent(_USERAGENT)
					.timeout(_TIMEOUT)
					.get();		
			result = removeHtmlTag(doc.text());
		} else {
			Connection.Response httpResponse = Jsoup.connect(_URL)
					.method(Connection.Method.valueOf(httpMethod))
					.header("Authorization", _AUTHPARAMS+ params.get(AUTH_TOKEN))
					.userAgent(_USERAGENT)
					.timeout(_TIMEOUT)
					.execute();
			result = removeHtmlTag(httpResponse.body());
		}

		return result;
	}
	
	private static String removeHtmlTag(String html)
	{
		// The three quote replacements swap the two forms: a'b&quot;c becomes a''b&quot;c, then
		// a''b'c, then a&quot;b'c.
		return html.trim().replace("<body>", "").replace("</body>", "").replace("'", "''").replace("&quot;", "'").replace("''", "&quot;").replace("<br><br>", "<br>").replace("<br><p", "<p");
	}

	public static String getAuthToken(String _TOKEN_URL, String _ACCOUNT_TYPE,
			String _USERNAME, String _PASSWORD, String _SERVICE, String _CLIENT)
			throws UnsupportedEncodingException, IOException {
		String Token = "";

		Document doc = Jsoup.connect(_TOKEN_URL)
				.data("accountType", _ACCOUNT_TYPE, "Email", _USERNAME,
						"Passwd", _PASSWORD, "service", _SERVICE, "client",
						_CLIENT).userAgent(_USERAGENT).timeout(_TIMEOUT)
				.post();
		// The body text must contain Auth=, or indexOf returns -1 and substring throws; everything
		// from that point to the end is kept, and every Auth= in it is removed.
		Token = doc
				.body()
				.text()
				.substring(doc.body().text().indexOf("Auth="),
						doc.body().text().length()).replace("Auth=", "");

		return Token;
	}
}
