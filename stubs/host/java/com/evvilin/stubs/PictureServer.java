// Stand-in for the web servers that pictures are downloaded from: an HTTP server on 127.0.0.1, on a port it
// picks, serving the PNG pictures added to it by name (404 for any other path).
package com.evvilin.stubs;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PictureServer {
	private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
	private final HttpServer server;

	public PictureServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] png = pictures.get(exchange.getRequestURI().getPath());
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			exchange.sendResponseHeaders(png == null ? 404 : 200, png == null ? -1 : png.length);
			if (png != null) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(png);
				}
			}
			exchange.close();
		});
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Adds an 8x8 picture of one colour at /name.png and returns its URL. */
	public String add(String name, int color) {
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		pictures.put("/" + name + ".png", png.toByteArray());
		return url("/" + name + ".png");
	}

	public void stop() {
		server.stop(0);
	}
}
