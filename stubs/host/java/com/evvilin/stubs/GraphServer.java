// Stand-in for Facebook's servers as the Facebook SDK 3.23.1 calls them: the Graph API (https://graph.<DOMAIN>/v2.2/)
// and the sign-in dialog (https://m.<DOMAIN>/v2.2/dialog/oauth). An HTTP server on 127.0.0.1, on a port it picks,
// keeping users, groups, posts, comments, likes and photos in memory; it answers from them and applies what is posted
// to it. start() routes both hosts to it (Https) and points the SDK at DOMAIN (Settings.setFacebookDomain).
// /<id>/picture redirects to the user's profile picture, kept on a PictureServer.
package com.evvilin.stubs;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.LoginActivity;
import com.facebook.Settings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class GraphServer implements HttpHandler {
	public static final String DOMAIN = "fbstub.test";
	private static final String BASE = "https://graph." + DOMAIN + "/v2.2/";
	private static final Pattern PART = Pattern.compile("name=\"([^\"]+)\".*?\r\n\r\n(.*)\r\n", Pattern.DOTALL);
	private static final Pattern ALBUM_QUERY = Pattern.compile("SELECT (.+) FROM photo WHERE aid IN \\( ?SELECT aid FROM photo"
			+ " WHERE object_id ?= ?(\\w+) ?\\) ORDER BY created DESC LIMIT (\\d+) ?, ?(\\d+)", Pattern.CASE_INSENSITIVE);
	private final HttpServer mServer;
	private final Map<String, Node> mNodes = new LinkedHashMap<>();
	private final Map<String, Node> mTokens = new HashMap<>();
	private int mSeq = 100000;

	private static class Node {
		String kind, id, name, message, picture, link, type, statusType;
		int seq;
		Node from, to, photo;
		long created;
		final List<Node> likes = new ArrayList<>(), comments = new ArrayList<>(), members = new ArrayList<>();
		final Map<Node, Integer> read = new HashMap<>();
	}

	private static class GraphError extends Exception {
		final int code;

		GraphError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final PictureServer mPictures = new PictureServer();

	private GraphServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", this);
		mServer.start();
	}

	public static GraphServer start() throws IOException {
		GraphServer server = new GraphServer();
		Https.route("graph." + DOMAIN, server.mServer.getAddress().getPort());
		Https.route("m." + DOMAIN, server.mServer.getAddress().getPort());
		Settings.setFacebookDomain(DOMAIN);
		return server;
	}

	public void stop() {
		mServer.stop(0);
		mPictures.stop();
	}

	/** A new account; returns an access token of it. */
	public synchronized String user(String name) {
		Node user = add("user", null, null);
		user.name = name;
		mPictures.add(user.id, name.hashCode() | 0xff000000);
		return token(user);
	}

	public synchronized String group(String name, String... memberTokens) {
		Node group = add("group", null, null);
		group.name = name;
		for (String token : memberTokens) group.members.add(mTokens.get(token));
		return group.id;
	}

	/** Stamps the object id (and a photo's story) with the time millis, as if it had been made then. */
	public synchronized void time(String id, long millis) {
		mNodes.get(id).created = millis;
		for (Node n : mNodes.values()) if (n.photo == mNodes.get(id)) n.created = millis;
	}

	/** Posts to the Graph API as the holder of token; returns the id of what was made. */
	public String post(String token, String path, String... keysAndValues) throws Exception {
		StringBuilder body = new StringBuilder("access_token=" + token);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			body.append('&').append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], UTF_8));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(BASE + path).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(body.toString().getBytes(UTF_8));
		return new JSONObject(read(connection)).optString("id", null);
	}

	/**
	 * Plays the person at the sign-in page: completes the SDK's LoginActivity that caller started for a result,
	 * signing in as name through the dialog's form, and hands the activity's result back to caller.
	 */
	public void signIn(Activity caller, String name) throws Exception {
		shadowOf(caller.getApplication()).grantPermissions(Manifest.permission.INTERNET); // granted at install on a phone
		ShadowActivity.IntentForResult login = shadowOf(caller).getNextStartedActivityForResult();
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, login.intent);
		shadowOf(controller.get()).setCallingPackage(caller.getPackageName());
		controller.setup();
		WebView page = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		HttpURLConnection form = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
		form.setInstanceFollowRedirects(false);
		form.setDoOutput(true);
		form.getOutputStream().write(("email=" + URLEncoder.encode(name, UTF_8)).getBytes(UTF_8));
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, form.getHeaderField("Location"));
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(caller).receiveResult(login.intent, shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
	}

	private static WebView webView(View view) {
		if (view instanceof WebView) return (WebView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	private static String read(HttpURLConnection connection) throws IOException {
		try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			return new String(in.readAllBytes(), UTF_8);
		}
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> p = params(exchange);
		String path = exchange.getRequestURI().getPath();
		String[] segments = path.substring(path.indexOf('/', 1) + 1).split("/");
		int status = 200;
		String answer;
		try {
			if (path.endsWith("/picture")) { // a profile picture: redirected to where it is stored, as Graph does
				exchange.getResponseHeaders().set("Location", mPictures.url(path.replace("/picture", ".png")));
				exchange.sendResponseHeaders(302, -1);
				exchange.close();
				return;
			}
			if (segments[0].equals("dialog")) {
				signIn(exchange, p);
				return;
			}
			// Any token this server has issued is accepted forever, although sign-in reports an
			// expires_in; the Graph API rejects expired tokens.
			Node me = mTokens.get(p.get("access_token"));
			if (me == null) throw new GraphError(190, "Invalid OAuth access token.");
			answer = answer(exchange.getRequestMethod(), me, segments, p).toString();
		} catch (GraphError e) {
			status = 400;
			answer = "{\"error\":{\"message\":" + JSONObject.quote(e.getMessage()) + ",\"type\":\"OAuthException\",\"code\":" + e.code + "}}";
		} catch (Exception e) {
			throw new IOException(e);
		}
		byte[] body = answer.getBytes(UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private Object answer(String method, Node me, String[] path, Map<String, String> p) throws Exception {
		if (path[0].equals("fql")) return fql(new JSONObject(p.get("q")));
		Node node = path[0].equals("me") ? me : mNodes.get(path[0]);
		if (node == null) throw new GraphError(803, "(#803) Some of the aliases you requested do not exist: " + path[0]);
		String edge = path.length > 1 ? path[1] : "";
		// Only these method and edge pairs are served, and any other pair, such as a DELETE on
		// likes, gets error 2500. Granted scopes are never checked before a post, like or comment,
		// whereas the Graph API requires the token to hold the needed permission.
		switch (method + " " + edge) {
		case "GET home":
			return page(feed(me, null), p, path);
		case "GET feed":
			node.read.put(me, mSeq);
			return page(feed(me, node), p, path);
		case "GET groups":
			JSONArray groups = new JSONArray();
			for (Node group : mNodes.values()) {
				if (!group.members.contains(node)) continue;
				int unread = 0;
				for (Node post : feed(node, group)) {
					if (post.from != node && post.seq > group.read.getOrDefault(node, 0)) unread++;
				}
				groups.put(ref(group).put("unread", unread).put("bookmark_order", groups.length() + 1));
			}
			return new JSONObject().put("data", groups);
		case "GET comments":
			return page(node.comments, p, path);
		case "POST likes":
			if (!node.likes.contains(me)) node.likes.add(me);
			return new JSONObject().put("success", true);
		case "POST comments":
			Node comment = add("comment", me, node);
			comment.message = p.get("message");
			node.comments.add(comment);
			return ref(comment);
		case "POST feed":
			Node post = add("post", me, node);
			post.message = p.get("message");
			post.link = p.get("link");
			post.type = post.link == null ? "status" : "link";
			post.statusType = node == me ? "mobile_status_update" : "wall_post";
			return ref(post);
		case "POST photos":
			Node album = null;
			for (Node n : mNodes.values()) {
				if (n.kind.equals("album") && n.from == me) album = n;
			}
			if (album == null) {
				album = add("album", me, me);
				album.name = "Timeline Photos";
			}
			Node photo = add("photo", me, album);
			photo.picture = p.get("url");
			photo.message = p.get("message");
			if ("true".equals(p.get("no_story"))) return ref(photo);
			Node story = add("post", me, me);
			story.type = "photo";
			story.statusType = "added_photos";
			story.message = photo.message;
			story.picture = photo.picture;
			story.name = album.name;
			story.photo = photo;
			return ref(photo).put("post_id", story.id);
		}
		throw new GraphError(2500, "Unknown path components: /" + edge);
	}

	private Node add(String kind, Node from, Node to) {
		Node node = new Node();
		node.kind = kind;
		node.seq = ++mSeq;
		node.created = System.currentTimeMillis();
		node.id = kind.equals("post") ? to.id + "_" + node.seq : kind.equals("comment") ? to.seq + "_" + node.seq : String.valueOf(node.seq);
		node.from = from;
		node.to = to;
		mNodes.put(node.id, node);
		return node;
	}

	private String token(Node user) {
		String token = "EAAB" + user.id + "x" + (++mSeq);
		mTokens.put(token, user);
		return token;
	}

	/** The news feed of me (wall == null): posts on every wall and in me's groups; or the posts on one wall or group. */
	private List<Node> feed(Node me, Node wall) {
		List<Node> posts = new ArrayList<>();
		for (Node n : mNodes.values()) {
			if (n.kind.equals("post") && (wall != null ? n.to == wall : n.to.kind.equals("user") || n.to.members.contains(me))) posts.add(n);
		}
		posts.sort((a, b) -> b.seq - a.seq);
		return posts;
	}

	private JSONObject page(List<Node> nodes, Map<String, String> p, String[] path) throws Exception {
		int limit = Integer.parseInt(p.getOrDefault("limit", "25"));
		int offset = Integer.parseInt(p.getOrDefault("offset", "0"));
		JSONArray data = new JSONArray();
		for (int i = offset; i < Math.min(nodes.size(), offset + limit); i++) data.put(json(nodes.get(i)));
		JSONObject page = new JSONObject().put("data", data);
		if (offset + limit < nodes.size()) {
			page.put("paging", new JSONObject().put("next", BASE + String.join("/", path) + "?limit=" + limit + "&offset=" + (offset + limit)
					+ "&access_token=" + p.get("access_token")));
		}
		return page;
	}

	private static JSONObject ref(Node node) throws Exception {
		return new JSONObject().put("id", node.id).put("name", node.name);
	}

	private static JSONObject list(List<Node> nodes, boolean full) throws Exception {
		JSONArray data = new JSONArray();
		for (Node node : nodes) data.put(full ? json(node) : ref(node));
		return new JSONObject().put("data", data);
	}

	/**
	 * Every object carries this fixed set of fields whatever the fields parameter asks for,
	 * whereas the Graph API returns only the requested fields.
	 */
	private static JSONObject json(Node n) throws Exception {
		JSONObject o = new JSONObject().put("id", n.id).put("from", ref(n.from)).put("message", n.message).put("created_time", time(n.created));
		if (n.kind.equals("comment")) return o.put("like_count", n.likes.size());
		o.put("type", n.type).put("status_type", n.statusType).put("picture", n.picture).put("link", n.link).put("name", n.name)
				.put("updated_time", time(n.created)).put("object_id", n.photo == null ? null : n.photo.id);
		if (n.to != n.from) o.put("to", list(List.of(n.to), false));
		if (!n.likes.isEmpty()) o.put("likes", list(n.likes, false));
		if (!n.comments.isEmpty()) o.put("comments", list(n.comments, true));
		return o;
	}

	private static String time(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(millis));
	}

	/** FQL multiquery; the one form of query served: the photos of the album holding a photo. */
	private JSONObject fql(JSONObject queries) throws Exception {
		JSONArray results = new JSONArray();
		for (Iterator<String> names = queries.keys(); names.hasNext();) {
			String name = names.next();
			Matcher m = ALBUM_QUERY.matcher(queries.getString(name).replaceAll("\\s+", " ").trim());
			if (!m.matches()) throw new GraphError(601, "(#601) Parser error: unexpected query " + queries.getString(name));
			Node photo = mNodes.get(m.group(2));
			List<Node> album = new ArrayList<>();
			for (Node n : mNodes.values()) {
				if (photo != null && n.kind.equals("photo") && n.to == photo.to) album.add(0, n);
			}
			JSONArray rows = new JSONArray();
			int offset = Integer.parseInt(m.group(3));
			for (int i = offset; i < Math.min(album.size(), offset + Integer.parseInt(m.group(4))); i++) {
				JSONObject row = new JSONObject();
				for (String column : m.group(1).split(" ?, ?")) {
					Node n = album.get(i);
					switch (column) {
					case "pid": row.put(column, n.from.id + "_" + n.seq); break;
					case "object_id": row.put(column, n.id); break;
					case "src_big": row.put(column, n.picture); break;
					case "created": row.put(column, n.created / 1000); break;
					default: throw new GraphError(602, "(#602) " + column + " is not a member of the photo table.");
					}
				}
				rows.put(row);
			}
			results.put(new JSONObject().put("name", name).put("fql_result_set", rows));
		}
		return new JSONObject().put("data", results);
	}

	/** The sign-in form: a known account posted to it is sent back to redirect_uri with a new token; else the form. */
	private void signIn(HttpExchange exchange, Map<String, String> p) throws IOException {
		Node user = null;
		for (Node n : mNodes.values()) {
			if (n.kind.equals("user") && n.name.equals(p.get("email"))) user = n;
		}
		// Only the account name is asked for, in the email field, with no password, whereas
		// Facebook's sign-in dialog also asks for a password.
		if (user == null) {
			byte[] form = "<form method=\"post\"><input name=\"email\"><input type=\"submit\"></form>".getBytes(UTF_8);
			exchange.sendResponseHeaders(200, form.length);
			exchange.getResponseBody().write(form);
		} else {
			exchange.getResponseHeaders().set("Location", p.get("redirect_uri") + "#access_token=" + token(user)
					+ "&expires_in=5184000&granted_scopes=" + p.get("scope"));
			exchange.sendResponseHeaders(302, -1);
		}
		exchange.close();
	}

	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> p = new HashMap<>();
		decode(exchange.getRequestURI().getRawQuery(), p);
		byte[] bytes = exchange.getRequestBody().readAllBytes();
		if (bytes.length > 0 && "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
			bytes = new GZIPInputStream(new ByteArrayInputStream(bytes)).readAllBytes();
		}
		String body = new String(bytes, UTF_8);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			for (String part : body.split("--" + Pattern.quote(type.substring(type.indexOf("boundary=") + 9)))) {
				Matcher m = PART.matcher(part);
				if (m.find()) p.put(m.group(1), m.group(2));
			}
		} else {
			decode(body, p);
		}
		return p;
	}

	private static void decode(String query, Map<String, String> p) {
		if (query == null || query.isEmpty()) return;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			p.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
		}
	}
}
