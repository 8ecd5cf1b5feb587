// Stand-in for the Twitter REST API v1.1 and its OAuth 1.0a sign-in (api.twitter.com), which can't be had here:
// an HTTP server on 127.0.0.1 that checks each request's OAuth signature, keeps users, tweets and direct messages
// in memory and answers the timelines, mentions and message lists from them, applies posts, retweets and messages,
// and signs in at once as the user set in signInAs (its sign-in page approves without asking).
package com.evvilin.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitterServer {
	public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";

	public static class User {
		public final long id;
		public final String screenName, name;
		User(long id, String screenName, String name) { this.id = id; this.screenName = screenName; this.name = name; }
	}

	public static class Tweet {
		public final long id, time;
		public final User user;
		public final String text, picture;
		public final Tweet retweeted;
		Tweet(long id, User user, String text, String picture, Tweet retweeted) {
			this.id = id; this.user = user; this.text = text; this.picture = picture; this.retweeted = retweeted;
			time = System.currentTimeMillis();
		}
	}

	public static class Message {
		public final long id, time = System.currentTimeMillis();
		public final User sender, recipient;
		public final String text;
		Message(long id, User sender, User recipient, String text) { this.id = id; this.sender = sender; this.recipient = recipient; this.text = text; }
	}

	private static class Token {
		final String secret = UUID.randomUUID().toString();
		String callback, verifier;
		User user;
	}

	public final List<User> users = new ArrayList<>();
	public final List<Tweet> tweets = new ArrayList<>();
	public final List<Message> messages = new ArrayList<>();
	public User signInAs;
	private final Map<String, Token> requestTokens = new HashMap<>();
	private final Map<String, Token> accessTokens = new HashMap<>();
	private long lastId = 240859602684612608L;
	private final HttpServer server;
	public final String url;

	public TwitterServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized User user(String screenName, String name) {
		User u = new User(++lastId, screenName, name);
		users.add(u);
		return u;
	}

	public synchronized Tweet tweet(User user, String text, String picture) {
		Tweet t = new Tweet(++lastId, user, text, picture, null);
		tweets.add(t);
		return t;
	}

	public synchronized Tweet retweet(User user, Tweet tweet) {
		Tweet t = new Tweet(++lastId, user, tweet.text, null, tweet);
		tweets.add(t);
		return t;
	}

	public synchronized Message message(User sender, User recipient, String text) {
		Message m = new Message(++lastId, sender, recipient, text);
		messages.add(m);
		return m;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			synchronized (this) {
				route(ex);
			}
		} catch (Exception e) {
			reply(ex, 500, e.toString());
		}
		ex.close();
	}

	private void route(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		// Every profile image or picture URL gets a 48×48 PNG of one flat color taken from the
		// path's hash, not a stored image.
		if (path.startsWith("/img/")) {
			BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
			Graphics g = img.getGraphics();
			g.setColor(new Color(path.hashCode()));
			g.fillRect(0, 0, 48, 48);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			ex.sendResponseHeaders(200, png.size());
			ex.getResponseBody().write(png.toByteArray());
			return;
		}
		Map<String, String> params = new HashMap<>();
		List<String[]> signed = new ArrayList<>();
		decode(ex.getRequestURI().getRawQuery(), params, signed);
		if ("POST".equals(ex.getRequestMethod())) decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params, signed);
		// Unlike Twitter, whose authorize page asks the user to approve the app, this stub
		// approves at once for the user set in signInAs and redirects straight to the callback
		// with a verifier.
		if (path.equals("/oauth/authorize")) {
			Token rt = requestTokens.get(params.get("oauth_token"));
			if (rt == null || signInAs == null) { reply(ex, 401, "Invalid request token."); return; }
			rt.user = signInAs;
			rt.verifier = UUID.randomUUID().toString();
			ex.getResponseHeaders().add("Location", rt.callback + "?oauth_token=" + params.get("oauth_token") + "&oauth_verifier=" + rt.verifier);
			ex.sendResponseHeaders(302, -1);
			return;
		}
		Map<String, String> oauth = new HashMap<>();
		String header = ex.getRequestHeaders().getFirst("Authorization");
		Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header == null ? "" : header);
		while (m.find()) {
			String v = URLDecoder.decode(m.group(2), "UTF-8");
			oauth.put(m.group(1), v);
			if (!m.group(1).equals("oauth_signature")) signed.add(new String[] { pct(m.group(1)), pct(v) });
		}
		Map<String, Token> tokens = path.equals("/oauth/access_token") ? requestTokens : accessTokens;
		Token token = tokens.get(oauth.get("oauth_token"));
		if (!CONSUMER_KEY.equals(oauth.get("oauth_consumer_key")) || (token == null) != path.equals("/oauth/request_token")) {
			error(ex, 401, 89, "Invalid or expired token.");
			return;
		}
		signed.sort((a, b) -> a[0].equals(b[0]) ? a[1].compareTo(b[1]) : a[0].compareTo(b[0]));
		StringBuilder norm = new StringBuilder();
		for (String[] p : signed) norm.append(norm.length() > 0 ? "&" : "").append(p[0]).append('=').append(p[1]);
		String base = ex.getRequestMethod() + "&" + pct("http://" + ex.getRequestHeaders().getFirst("Host") + path) + "&" + pct(norm.toString());
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec((pct(CONSUMER_SECRET) + "&" + (token == null ? "" : pct(token.secret))).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		if (!java.util.Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8))).equals(oauth.get("oauth_signature"))) {
			error(ex, 401, 32, "Could not authenticate you.");
			return;
		}
		if (path.equals("/oauth/request_token")) {
			Token rt = new Token();
			rt.callback = oauth.get("oauth_callback");
			String key = UUID.randomUUID().toString();
			requestTokens.put(key, rt);
			reply(ex, 200, "oauth_token=" + key + "&oauth_token_secret=" + rt.secret + "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/access_token")) {
			if (token.verifier == null || !token.verifier.equals(oauth.get("oauth_verifier"))) { reply(ex, 401, "Invalid oauth_verifier."); return; }
			requestTokens.remove(oauth.get("oauth_token"));
			Token at = new Token();
			at.user = token.user;
			String key = at.user.id + "-" + UUID.randomUUID();
			accessTokens.put(key, at);
			reply(ex, 200, "oauth_token=" + key + "&oauth_token_secret=" + at.secret + "&user_id=" + at.user.id + "&screen_name=" + at.user.screenName);
		} else {
			api(ex, path.substring("/1.1/".length()), params, token.user);
		}
	}

	private void api(HttpExchange ex, String call, Map<String, String> params, User me) throws Exception {
		long since = Long.parseLong(params.getOrDefault("since_id", "0"));
		int count = Math.min(200, Integer.parseInt(params.getOrDefault("count", "20")));
		JSONArray list = new JSONArray();
		if (call.equals("statuses/home_timeline.json") || call.equals("statuses/mentions_timeline.json")) {
			for (int i = tweets.size() - 1; i >= 0 && list.length() < count; i--) {
				Tweet t = tweets.get(i);
				// The home timeline here returns every stored tweet from any user, whereas
				// Twitter's holds only the user's own tweets and those of accounts they follow.
				// Mentions are found by a case-insensitive search of the text for @screen_name,
				// not from parsed mention entities.
				if (t.id > since && (call.startsWith("statuses/home") || t.user != me && t.text.toLowerCase().contains("@" + me.screenName.toLowerCase()))) list.put(json(t, me));
			}
		} else if (call.equals("direct_messages.json") || call.equals("direct_messages/sent.json")) {
			for (int i = messages.size() - 1; i >= 0 && list.length() < count; i--) {
				Message dm = messages.get(i);
				if (dm.id > since && (call.equals("direct_messages.json") ? dm.recipient : dm.sender) == me) list.put(json(dm));
			}
		} else if (call.equals("statuses/update.json")) {
			String text = params.getOrDefault("status", "");
			if (text.isEmpty()) { error(ex, 403, 170, "Missing required parameter: status."); return; }
			// Twitter counts each link as a fixed t.co length, but this stub counts only the code
			// points of the raw text.
			if (text.codePointCount(0, text.length()) > 140) { error(ex, 403, 186, "Status is over 140 characters."); return; }
			reply(ex, 200, json(tweet(me, text, null), me).toString());
			return;
		} else if (call.matches("statuses/retweet/\\d+\\.json")) {
			Tweet t = find(Long.parseLong(call.replaceAll("\\D", "")));
			if (t == null) { error(ex, 404, 144, "No status found with that ID."); return; }
			reply(ex, 200, json(retweet(me, t.retweeted != null ? t.retweeted : t), me).toString());
			return;
		} else if (call.equals("direct_messages/new.json")) {
			User to = null;
			for (User u : users) if (String.valueOf(u.id).equals(params.get("user_id")) || u.screenName.equals(params.get("screen_name"))) to = u;
			if (to == null) { error(ex, 404, 34, "Sorry, that page does not exist."); return; }
			reply(ex, 200, json(message(me, to, params.getOrDefault("text", ""))).toString());
			return;
		} else {
			error(ex, 404, 34, "Sorry, that page does not exist.");
			return;
		}
		reply(ex, 200, list.toString());
	}

	private Tweet find(long id) {
		for (Tweet t : tweets) if (t.id == id) return t;
		return null;
	}

	private JSONObject json(User u) throws JSONException {
		return new JSONObject().put("id", u.id).put("id_str", String.valueOf(u.id)).put("name", u.name)
				.put("screen_name", u.screenName).put("profile_image_url", url + "img/" + u.screenName + ".png");
	}

	private JSONObject json(Tweet t, User me) throws JSONException {
		boolean retweetedByMe = false;
		for (Tweet o : tweets) retweetedByMe |= o.user == me && o.retweeted == (t.retweeted != null ? t.retweeted : t);
		JSONObject media = new JSONObject();
		// entities holds only a media list when the tweet has a picture. Twitter's also carries
		// hashtags, urls and user_mentions lists, so a client that reads those finds nothing here.
		if (t.picture != null) media.put("media", new JSONArray().put(new JSONObject().put("type", "photo").put("media_url", url + "img/" + t.picture)));
		// Twitter reports the real client app in source and the user's own like in favorited; this
		// stub always gives web and false.
		JSONObject o = new JSONObject().put("created_at", date(t.time)).put("id", t.id).put("id_str", String.valueOf(t.id))
				.put("text", t.retweeted != null ? "RT @" + t.retweeted.user.screenName + ": " + t.text : t.text).put("source", "web")
				.put("user", json(t.user)).put("retweeted", retweetedByMe).put("favorited", false).put("entities", media);
		return t.retweeted != null ? o.put("retweeted_status", json(t.retweeted, me)) : o;
	}

	private JSONObject json(Message m) throws JSONException {
		return new JSONObject().put("created_at", date(m.time)).put("id", m.id).put("id_str", String.valueOf(m.id)).put("text", m.text)
				.put("sender", json(m.sender)).put("sender_id_str", String.valueOf(m.sender.id)).put("sender_screen_name", m.sender.screenName)
				.put("recipient", json(m.recipient)).put("recipient_id_str", String.valueOf(m.recipient.id)).put("recipient_screen_name", m.recipient.screenName);
	}

	private static String date(long time) {
		SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(time));
	}

	private static void decode(String form, Map<String, String> params, List<String[]> signed) throws IOException {
		if (form == null || form.isEmpty()) return;
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			String k = URLDecoder.decode(kv[0], "UTF-8"), v = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
			params.put(k, v);
			signed.add(new String[] { pct(k), pct(v) });
		}
	}

	/** RFC 3986 percent-encoding, as OAuth 1.0a signs with. */
	static String pct(String s) {
		StringBuilder b = new StringBuilder();
		for (byte x : s.getBytes(StandardCharsets.UTF_8)) {
			int c = x & 0xff;
			if (c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || "-._~".indexOf(c) >= 0) b.append((char) c);
			else b.append(String.format("%%%02X", c));
		}
		return b.toString();
	}

	private static void error(HttpExchange ex, int status, int code, String message) throws Exception {
		reply(ex, status, new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("code", code).put("message", message))).toString());
	}

	private static void reply(HttpExchange ex, int status, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
	}
}
