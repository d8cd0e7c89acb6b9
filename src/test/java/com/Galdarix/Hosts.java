/*
 * Fixtures shared by the plugin and activity tests. Cordova builds a real PluginManager from the
 * app's config.xml and implements the Cordova interface and web view as dynamic proxies that
 * answer only a few methods and return null for the rest. Results that plugins send are queued,
 * and exec waits for the first one. Web serves an in-memory map of names to bytes over HTTP on a
 * free loopback port, counts requests, and can break one transfer. zip builds test archives and
 * delete clears the data folder.
 */
package com.Galdarix;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;

/** Test hosts: Cordova over res/xml/config.xml, and a web server on loopback. */
final class Hosts {

	/** Where the plugins keep their files. */
	static final File DATA = new File("/data/data/com.Galdarix");
	static final String WWW = DATA + "/files/www/";
	static final String ATTACHMENTS = WWW + "default/images/data/attachments/";

	/** Cordova's own ConfigXmlParser and PluginManager; the web view keeps what is sent to the page. */
	static final class Cordova {
		final BlockingQueue<PluginResult> results = new LinkedBlockingQueue<PluginResult>();
		final PluginManager plugins;

		Cordova() {
			final Context context = RuntimeEnvironment.getApplication();
			final ConfigXmlParser config = new ConfigXmlParser();
			config.parse(context);
			final ExecutorService pool = Executors.newCachedThreadPool();
			// getContext returns the Robolectric application and getThreadPool returns a cached
			// pool, so plugin work sent to the pool runs on real threads.
			CordovaInterface cordova = proxy(CordovaInterface.class, (p, m, a) -> m.getName().equals("getContext")
					? context : m.getName().equals("getThreadPool") ? pool : null);
			CordovaWebView webView = proxy(CordovaWebView.class, (p, m, a) -> {
				// Results are queued in the order they are sent; getPreferences is answered from
				// the parsed config.
				if (m.getName().equals("sendPluginResult"))
					results.add((PluginResult) a[0]);
				return m.getName().equals("getPreferences") ? config.getPreferences() : null;
			});
			plugins = new PluginManager(webView, cordova, config.getPluginEntries());
		}

		/** Makes the page's call and returns the first result sent back. */
		PluginResult exec(String service, String action, Object... args) throws InterruptedException {
			// The arguments become one JSON array string, with "cb" as the callback id.
			plugins.exec(service, action, "cb", new JSONArray(Arrays.asList(args)).toString());
			// Waits up to 10 seconds and returns null on timeout; only one result is taken, so any
			// later ones stay queued for the next exec.
			return results.poll(10, TimeUnit.SECONDS);
		}
	}

	/** Serves files on 127.0.0.1 and counts the requests; a broken file's connection drops halfway, once. */
	static final class Web {
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		final Set<String> broken = new HashSet<String>();
		final AtomicInteger requests = new AtomicInteger();
		final HttpServer server;

		Web() throws IOException {
			// Port 0 lets the system pick a free port; url reads the bound port back.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", x -> {
				requests.incrementAndGet();
				// The leading slash is dropped, so the path /pack.zip looks up the key pack.zip.
				String name = x.getRequestURI().getPath().substring(1);
				byte[] b = files.get(name);
				// remove both tests the mark and clears it, so only the first request for a broken
				// file drops.
				boolean drop = broken.remove(name);
				// A 404 sends no body (-1). A dropped file announces length 0, which this server
				// treats as chunked, then sends half its bytes (50 of 100) and throws, so the
				// transfer ends incomplete.
				x.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : drop ? 0 : b.length);
				if (b != null)
					x.getResponseBody().write(b, 0, drop ? b.length / 2 : b.length);
				if (drop) {
					x.getResponseBody().flush();
					throw new IOException("connection dropped");
				}
				x.close();
			});
			server.start();
		}

		String url(String name) {
			return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
		}
	}

	/** A zip of name, text pairs; a name ending in / is a folder. */
	static byte[] zip(String... entries) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(out);
		// The arguments must come in pairs: i steps by 2 over the names, i + 1 holds the text, and
		// a folder entry takes the empty string.
		for (int i = 0; i < entries.length; i += 2) {
			z.putNextEntry(new ZipEntry(entries[i]));
			z.write(entries[i + 1].getBytes("UTF-8"));
		}
		z.close();
		return out.toByteArray();
	}

	/**
	 * Recurses depth-first, so each folder is empty before it is deleted; a missing path lists
	 * null and its delete does nothing.
	 */
	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> c, InvocationHandler h) {
		return (T) Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[] { c }, h);
	}
}
