// Stand-in for the store's API server, for the start command and the tests. It answers every
// action the app sends from the data file stubs/data.json (filtering, ranking and paging computed
// here) and serves placeholder icons, apk bodies and the speed test body.
package com.teltafen.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreServer implements HttpHandler {
	/** Bytes of the speed test body. */
	static final int SPEED_BODY = 2 * 1024 * 1024;
	private final JSONObject data;

	StoreServer(JSONObject data) {
		this.data = data;
	}

	/** Serves stubs/data.json on 127.0.0.1:port (0 for any free port). */
	public static HttpServer start(int port) throws IOException, JSONException {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new StoreServer(data));
		server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("store server on http://127.0.0.1:" + server.getAddress().getPort() + "/api");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		String type = "application/json; charset=utf-8";
		int status = 200;
		try {
			if (path.equals("/api")) {
				String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
				body = answer(query(exchange.getRequestURI().getRawQuery()), base).getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/icon/") || path.startsWith("/ad/")) {
				body = Files.readAllBytes(Paths.get(path.startsWith("/ad/") ? "stubs/ad.png" : "stubs/icon.png"));
				type = "image/png";
			} else if (path.startsWith("/apk/")) {
				body = new byte[apkSize(path.substring(5, path.indexOf(".apk")))];
				type = "application/vnd.android.package-archive";
			} else if (path.equals("/speed")) {
				body = new byte[SPEED_BODY];
				type = "application/octet-stream";
			} else {
				status = 404;
				body = "not found".getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 400;
			body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static Map<String, String> query(String raw) {
		Map<String, String> params = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
			}
		return params;
	}

	String answer(Map<String, String> q, String base) throws JSONException {
		String action = q.get("action");
		if ("get_cat_list".equals(action))
			return data.getJSONArray("categories").toString();
		if ("get_app_list_by_subject_name_id".equals(action))
			return new JSONObject().put("data_list", appsById(data.getJSONObject("subjects").getJSONArray(q.get("name_id")), base)).toString();
		if ("get_ad_list_by_nameid".equals(action)) {
			JSONArray items = new JSONArray();
			for (Object id : toList(data.getJSONObject("ads").getJSONArray(q.get("name_id")))) {
				JSONObject app = app(String.valueOf(id), base);
				items.put(new JSONObject().put("app_id", String.valueOf(id)).put("package", app.getString("package"))
						.put("image_url_v2", base + "/ad/" + id + ".png"));
			}
			return new JSONObject().put("items", items).toString();
		}
		if ("get_product_by_package".equals(action)) {
			JSONObject product = new JSONObject(data.getJSONObject("product").toString());
			if (!product.getString("package").equals(q.get("package")) || q.get("channel") == null)
				throw new JSONException("no product " + q.get("package"));
			return product.put("icon_url", base + "/icon/0.png").put("download_url", base + "/apk/0.apk").toString();
		}
		if ("get_app_detail".equals(action))
			return app(q.get("app_id"), base).toString();
		if ("get_update_list".equals(action)) {
			List<String> packages = Arrays.asList(q.get("packages").split(","));
			JSONArray list = new JSONArray();
			for (JSONObject app : apps(base))
				if (packages.contains(app.getString("package")))
					list.put(app);
			return new JSONObject().put("data_list", list).toString();
		}
		if (!Arrays.asList("search", "get_list_by_cid_rank", "get_va_list_by_rank").contains(action))
			throw new JSONException("unknown action " + action);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject app : apps(base)) {
			if (action.equals("search") ? matches(app, q.get("keyword"))
					: inCategory(app, action.equals("get_list_by_cid_rank") ? Integer.parseInt(q.get("cid")) : data.getInt("video_category")))
				found.add(app);
		}
		return page(found, q);
	}

	private static boolean matches(JSONObject app, String keyword) throws JSONException {
		String k = keyword.toLowerCase();
		return app.getString("title").toLowerCase().contains(k) || app.getString("package").toLowerCase().contains(k);
	}

	/** Whether the app is in category cid or in one of its children. */
	private boolean inCategory(JSONObject app, int cid) throws JSONException {
		int appCid = app.getInt("cid");
		if (appCid == cid)
			return true;
		JSONArray tree = data.getJSONArray("categories");
		for (int i = 0; i < tree.length(); i++) {
			JSONObject parent = tree.getJSONObject(i);
			if (parent.getInt("id") != cid)
				continue;
			JSONArray child = parent.getJSONArray("child");
			for (int j = 0; j < child.length(); j++)
				if (child.getJSONObject(j).getInt("id") == appCid)
					return true;
		}
		return false;
	}

	/** Orders by rank_type (rank: most downloads; time: newest id) and cuts page P of per_num. */
	private static String page(List<JSONObject> apps, Map<String, String> q) throws JSONException {
		final String key = "time".equals(q.get("rank_type")) ? "app_id" : "download_num";
		Collections.sort(apps, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Integer.compare(b.optInt(key), a.optInt(key));
			}
		});
		int perNum = Integer.parseInt(q.get("per_num"));
		int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * perNum; i < Math.min(apps.size(), page * perNum); i++)
			list.put(apps.get(i));
		return new JSONObject().put("page_total", (apps.size() + perNum - 1) / perNum).put("data_list", list).toString();
	}

	private List<JSONObject> apps(String base) throws JSONException {
		List<JSONObject> apps = new ArrayList<JSONObject>();
		JSONArray all = data.getJSONArray("apps");
		for (int i = 0; i < all.length(); i++) {
			JSONObject app = new JSONObject(all.getJSONObject(i).toString());
			int id = app.getInt("app_id");
			apps.add(app.put("icon_url", base + "/icon/" + id + ".png").put("download_url", base + "/apk/" + id + ".apk"));
		}
		return apps;
	}

	private JSONObject app(String id, String base) throws JSONException {
		for (JSONObject app : apps(base))
			if (String.valueOf(app.getInt("app_id")).equals(id))
				return app;
		throw new JSONException("no app " + id);
	}

	private JSONArray appsById(JSONArray ids, String base) throws JSONException {
		JSONArray list = new JSONArray();
		for (Object id : toList(ids))
			list.put(app(String.valueOf(id), base));
		return list;
	}

	private static List<Object> toList(JSONArray array) {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++)
			list.add(array.opt(i));
		return list;
	}

	private int apkSize(String id) throws JSONException {
		return id.equals("0") ? 150000 : app(id, "").getInt("size");
	}
}
