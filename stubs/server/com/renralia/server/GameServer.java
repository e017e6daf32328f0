/*
 * Stand-in for the game's server (not rebuilt): answers every endpoint the app calls (the paths of
 * AppKoiGame.setConnectUrl under /<sub domain>/v3/ggl/, the ad conversion page,
 * the still images the web pages link to) in the shapes the app's parsers read, from the data set
 * in stubs/server/data (game.json, pages.json). It keeps the uids it handed out and the stories
 * each uid bought in memory. Placeholder files (PNGs, sound bytes) are made at start-up.
 * Runs on its own (main, port argument, default 18080); tests and the start run call start().
 * Still images have a fixed host (*.ggl.*.com): the JVM's proxy settings send those requests here,
 * so the server also answers absolute-URI (proxy) requests. JSON is read and written with org.json.
 */
package com.renralia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GameServer {

	public static final int PORT = 18080;

	private static GameServer running;

	/** false: every request gets 503, which the app takes as "no answer" */
	private static volatile boolean answering = true;
	/** reply bodies set by tests, by endpoint name (e.g. "appli_check_status.cgi") */
	private static final Map<String, String> overrides = new ConcurrentHashMap<String, String>();
	/** "METHOD path?query" of the requests, latest last */
	private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private final Map<String, Object> game;
	private final Map<String, Object> pages;
	private final Map<String, Integer> fileVersions = new LinkedHashMap<String, Integer>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final AtomicInteger uidCount = new AtomicInteger();
	private final Map<String, Set<Integer>> bought = new ConcurrentHashMap<String, Set<Integer>>();

	private GameServer(int port, File data) throws IOException {
		game = object(read(new File(data, "game.json")));
		pages = object(read(new File(data, "pages.json")));
		for (Map.Entry<String, Object> e : map(game, "files").entrySet()) {
			fileVersions.put(e.getKey(), num(e.getValue()));
		}
		for (Map<String, Object> season : seasons()) {
			int s = num(season.get("m_season_id"));
			int ver = num(season.get("ver"));
			fileVersions.put(seasonImage(s), ver);
			fileVersions.put(buyImage(s), ver);
			for (int c = 1; c <= list(season, "charas").size(); c++) {
				fileVersions.put(charaImage(s, c), ver);
			}
		}
		for (String name : fileVersions.keySet()) {
			files.put(name, placeholder(name));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "game-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	/** Starts the stand-in on 18080 once per JVM (later calls return at once). */
	public static synchronized void start() {
		if (running == null) {
			try {
				running = new GameServer(PORT, dataDir());
			} catch (IOException e) {
				throw new IllegalStateException("game server stand-in: " + e, e);
			}
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		new GameServer(port, dataDir());
		System.out.println("game server stand-in: http://localhost:" + port + "/tokso/v3/ggl (data " + dataDir() + ")");
	}

	/** Tests: false makes every request fail (503) until set back or reset(). */
	public static void answer(boolean on) {
		answering = on;
	}

	/** Tests: the next replies of the endpoint name are this body (null: back to the data set). */
	public static void override(String name, String body) {
		if (body == null) {
			overrides.remove(name);
		} else {
			overrides.put(name, body);
		}
	}

	/** Tests: answering again, no overrides, request log emptied. */
	public static void reset() {
		answering = true;
		overrides.clear();
		requests.clear();
	}

	public static List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	private static File dataDir() {
		return new File(System.getProperty("tokso.server.data", "stubs/server/data"));
	}

	// ---------------------------------------------------------------- requests

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getRawPath();
			Map<String, String> q = query(uri.getRawQuery());
			String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			if (body.trim().startsWith("{")) {
				for (Map.Entry<String, Object> e : object(body).entrySet()) {
					q.put(e.getKey(), String.valueOf(e.getValue()));
				}
			}
			requests.add(ex.getRequestMethod() + " " + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
			if (requests.size() > 1000) {
				requests.remove(0);
			}
			if (!answering) {
				send(ex, 503, "text/plain", "no answer");
				return;
			}
			String name = path.substring(path.lastIndexOf('/', path.length() - 2) + 1).replace("/", "");
			String override = overrides.get(name);
			if (override != null) {
				send(ex, 200, "application/json; charset=utf-8", override);
				return;
			}
			int ggl = path.indexOf("/v3/ggl/");
			if (path.contains("/v3/common/img/download/ggl/") || path.contains("/img/banner/")) {
				send(ex, 200, "image/png", png(name, 64));
			} else if (name.equals("ad_install_conversion.cgi")) {
				String ada = new String(Base64.getUrlDecoder().decode(q.getOrDefault("ada", "")), StandardCharsets.UTF_8);
				send(ex, 200, "text/html; charset=utf-8", html("インストールありがとうございます", ada, new ArrayList<Object>(), null, ""));
			} else if (ggl < 0) {
				send(ex, 404, "text/plain", "not found");
			} else {
				String base = "http://" + ex.getRequestHeaders().getFirst("Host") + path.substring(0, ggl + 7);
				String self = base + path.substring(ggl + 7);
				String rest = path.substring(ggl + 7);
				if (rest.startsWith("/init/")) {
					byte[] file = files.get(name);
					send(ex, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
				} else if (rest.startsWith("/php/billing/comfirm_ggl_receipt.php")) {
					send(ex, 200, "text/plain", receipt(q));
				} else if (name.startsWith("view_") || rest.startsWith("/html/")) {
					String page = page(name, q, base, self);
					send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", page == null ? "not found" : page);
				} else {
					Object reply = api(name, q, base);
					send(ex, reply == null ? 404 : 200, "application/json; charset=utf-8", reply == null ? "{}" : JSONObject.wrap(reply).toString());
				}
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	private Object api(String name, Map<String, String> q, String base) {
		String uid = q.getOrDefault("dlap_uid", "");
		switch (name) {
		case "appli_user_id_create.cgi":
			return obj("data00", obj("dlap_uid", String.format("tk%08d", uidCount.incrementAndGet())));
		case "appli_check_status.cgi":
			return game.get("check_status");
		case "appli_download_list.cgi":
			Map<String, Object> list = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Integer> e : fileVersions.entrySet()) {
				list.put(key("", list.size()), obj("file_name", e.getKey(), "ver", String.valueOf(e.getValue())));
			}
			return list;
		case "appli_get_season_eco.cgi":
			Map<String, Object> seasons = new LinkedHashMap<String, Object>();
			for (Map<String, Object> season : seasons()) {
				int s = num(season.get("m_season_id"));
				seasons.put(key("", seasons.size()), obj("file_name", seasonImage(s), "sort_number", season.get("sort_number"),
						"m_season_id", s, "display_flag", season.get("display_flag"), "new_flag", season.get("new_flag"),
						"new_gstory_type_id", season.get("new_gstory_type_id")));
			}
			return obj("season", seasons);
		case "appli_get_status_eco2.cgi":
			return fill(game.get("status"), base);
		case "appli_get_popupwindow.cgi":
			return fill(game.get("popup"), base);
		case "appli_get_season_story_genre_eco.cgi":
		case "appli_get_genre_for_season.cgi":
			return seasonStories(season(q.get("season_id")), uid);
		case "appli_get_chara_for_season.cgi":
			return obj("chara", charas(season(q.get("season_id")), true));
		case "appli_get_genre_story.cgi": {
			Map<String, Object> story = story(q.get("gstory_id"));
			if (story == null) {
				return obj("chara", obj(), "story", obj());
			}
			return obj("chara", obj("chara00", obj("season_chara_id", story.get("m_season_chara_id"))),
					"story", obj("00", obj("chara00", entry(story, uid))));
		}
		case "appli_get_story_for_genre.cgi": {
			Map<String, Object> story = story(q.get("gstory_id"));
			if (story == null) {
				return obj("story", obj());
			}
			return obj("story", obj("00", obj("m_genre_id", story.get("m_genre_id"), "story_list", obj("00", entry(story, uid)))));
		}
		case "appli_get_prologue.cgi": {
			Map<String, Object> prologue = new LinkedHashMap<String, Object>();
			for (Map<String, Object> season : seasons()) {
				int s = num(season.get("m_season_id"));
				for (String genre : map(season, "stories").keySet()) {
					int g = s * 100 + num(genre) * 10;
					prologue.put(key("", prologue.size()), obj("m_season_id", s, "m_genre_id", num(genre),
							"gstory_type_id", g, "scenario_id", g * 10 + 1));
				}
			}
			return obj("prologue", prologue);
		}
		case "identify_device.cgi":
		case "appli_errorreport_handler.cgi":
		case "appli_send_error.cgi":
			return obj("result", 1);
		default:
			return null;
		}
	}

	/** comfirm_ggl_receipt.php: records the purchase (product_number, or im from the billing screen). */
	private String receipt(Map<String, String> q) {
		String product = q.containsKey("product_number") ? q.get("product_number") : q.get("im");
		for (Map<String, Object> season : seasons()) {
			for (Map<String, Object> story : stories(season)) {
				if (story.get("product_number").equals(product)) {
					boughtBy(q.getOrDefault("dlap_uid", "")).add(num(story.get("gstory_type_id")));
					return "1";
				}
			}
		}
		return "0";
	}

	// ---------------------------------------------------------------- stories

	/** {chara:{chara00:{...}}, story:{genre00:{m_genre_id, chara00:{...}}}} of a season */
	private Map<String, Object> seasonStories(Map<String, Object> season, String uid) {
		Map<String, Object> genres = new LinkedHashMap<String, Object>();
		if (season != null) {
			for (Map<String, Object> story : stories(season)) {
				String g = key("genre", num(story.get("m_genre_id")) - 1);
				if (!genres.containsKey(g)) {
					genres.put(g, obj("m_genre_id", story.get("m_genre_id")));
				}
				map(genres, g).put(key("chara", num(story.get("m_season_chara_id")) - 1), entry(story, uid));
			}
		}
		return obj("chara", charas(season, false), "story", genres);
	}

	private Map<String, Object> charas(Map<String, Object> season, boolean display) {
		Map<String, Object> charas = new LinkedHashMap<String, Object>();
		if (season != null) {
			int s = num(season.get("m_season_id"));
			for (int c = 1; c <= list(season, "charas").size(); c++) {
				Map<String, Object> chara = obj("chara_image_file_name", charaImage(s, c), "season_chara_id", c);
				if (display) {
					chara.put("display_flg", 1);
				}
				charas.put(key("chara", c - 1), chara);
			}
		}
		return charas;
	}

	/** One story as the parsers read it, for this uid: payment_flag 1 readable, buy_flag 1 can be bought. */
	private Map<String, Object> entry(Map<String, Object> story, String uid) {
		boolean free = "F".equals(story.get("kind"));
		boolean readable = free || "B".equals(story.get("kind")) || boughtBy(uid).contains(num(story.get("gstory_type_id")));
		Map<String, Object> entry = new LinkedHashMap<String, Object>(story);
		entry.remove("kind");
		entry.put("payment_flag", readable ? 1 : 0);
		entry.put("buy_flag", readable ? 0 : 1);
		entry.put("free_display_flag", free ? 1 : 0);
		return entry;
	}

	/** The stories of a season as the data set's letters give them (see game.json's _about). */
	private List<Map<String, Object>> stories(Map<String, Object> season) {
		List<Map<String, Object>> stories = new ArrayList<Map<String, Object>>();
		int s = num(season.get("m_season_id"));
		for (Map.Entry<String, Object> genre : map(season, "stories").entrySet()) {
			String kinds = (String) genre.getValue();
			for (int c = 1; c <= kinds.length(); c++) {
				int gstory = s * 100 + num(genre.getKey()) * 10 + c;
				stories.add(obj("display_flg", 1, "gstory_type_id", gstory, "m_season_chara_id", c,
						"m_genre_id", num(genre.getKey()), "story_buy_image_file_name", buyImage(s),
						"scenario_id", gstory * 10 + 1, "product_number", "tokso_" + gstory, "item_id", "ggl_" + gstory,
						"kind", String.valueOf(kinds.charAt(c - 1))));
			}
		}
		return stories;
	}

	private Map<String, Object> story(String gstory) {
		for (Map<String, Object> season : seasons()) {
			for (Map<String, Object> story : stories(season)) {
				if (String.valueOf(story.get("gstory_type_id")).equals(gstory)) {
					return story;
				}
			}
		}
		return null;
	}

	private Set<Integer> boughtBy(String uid) {
		return bought.computeIfAbsent(uid, k -> Collections.synchronizedSet(new HashSet<Integer>()));
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> seasons() {
		return (List<Map<String, Object>>) game.get("seasons");
	}

	private Map<String, Object> season(String id) {
		for (Map<String, Object> season : seasons()) {
			if (String.valueOf(season.get("m_season_id")).equals(id)) {
				return season;
			}
		}
		return null;
	}

	private static String seasonImage(int s) {
		return String.format("season_%02d.png", s);
	}

	private static String charaImage(int s, int c) {
		return String.format("chara_s%d_%02d.png", s, c);
	}

	private static String buyImage(int s) {
		return String.format("buy_button_s%d.png", s);
	}

	// ---------------------------------------------------------------- pages

	private String page(String name, Map<String, String> q, String base, String self) {
		String uid = q.getOrDefault("dlap_uid", "");
		String still = (String) game.get("still_host");
		List<Object> links = new ArrayList<Object>();
		Map<String, Object> story = story(q.get("gstory_id"));
		switch (name) {
		case "view_chapter.cgi":
			if (story == null) {
				return null;
			}
			boolean readable = num(entry(story, uid).get("payment_flag")) == 1;
			if (readable) {
				for (int n = 1; n <= num(game.get("chapters")); n++) {
					links.add(List.of("第" + n + "話", self + "?view_id=7&scenario_id=" + (num(story.get("gstory_type_id")) * 10 + n)
							+ "&gstory_id=" + story.get("gstory_type_id")));
				}
				links.add(List.of("スチル", still + "still_" + story.get("gstory_type_id") + "_1.png"));
			}
			links.add(List.of("ストーリー選択へ", self + "?view_id=3&genre_id=" + story.get("m_genre_id")));
			links.add(List.of("ロードマップへ", self + "?view_id=15&season_chara_id=" + story.get("m_season_chara_id")
					+ "&genre_id=" + story.get("m_genre_id")));
			links.add(List.of("ホームへ", self + "?view_id=1"));
			return html("ストーリー " + story.get("gstory_type_id"), readable ? "章を選んでください。" : "購入すると読めます。", links, null, uid);
		case "view_still_list.cgi":
		case "view_still_list_extra.cgi": {
			Map<String, Object> season = season(q.get("season_id"));
			for (Map<String, Object> s : story != null ? List.of(story) : season == null ? List.<Map<String, Object>>of() : stories(season)) {
				// the still list sends season_chara_id + (season - 1) * 15 (ViewWebStillList.activateWebview)
				if ((story != null || num(s.get("m_season_chara_id")) + (num(season.get("m_season_id")) - 1) * 15 == num(q.get("season_chara_id")))
						&& num(entry(s, uid).get("payment_flag")) == 1) {
					for (int n = 1; n <= num(game.get("stills")); n++) {
						links.add(List.of("スチル " + s.get("gstory_type_id") + "-" + n, still + "still_" + s.get("gstory_type_id") + "_" + n + ".png"));
					}
				}
			}
			if (name.equals("view_still_list.cgi")) {
				links.add(List.of("キャラクター選択へ", self + "?view_id=6"));
				links.add(List.of("ロードマップへ", self + "?view_id=15"));
				links.add(List.of("アルバムへ", self + "?view_id=1"));
			} else {
				links.add(List.of("ストーリー選択へ", self + "?view_id=10"));
				links.add(List.of("ストーリー紹介へ", self + "?view_id=9"));
			}
			return html("アルバム", "スチルをタップすると保存できます。", links, null, uid);
		}
		case "view_user_transfer.cgi":
			if (q.containsKey("transfer_uid")) {
				links.add(List.of("ホームへ", self + "?view_id=1"));
				return html("データ引き継ぎ", "引き継ぎが完了しました。", links, null, uid);
			}
			if (q.containsKey("code")) {
				String code = q.get("code");
				if (bought.containsKey(code) || code.matches("tk\\d{8}") && Integer.parseInt(code.substring(2)) <= uidCount.get()) {
					links.add(List.of("引き継ぐ", self + "?transfer_uid=" + uid + "&old_uid=" + code));
					return html("データ引き継ぎ", "コード " + code + " のデータを引き継ぎます。", links, null, uid);
				}
				links.add(List.of("戻る", self + "?dlap_uid=" + uid));
				return html("データ引き継ぎ", "コードが違います。", links, null, uid);
			}
			break;
		default:
			break;
		}
		String key = name + "?tf=" + q.get("tf");
		Map<String, Object> page = map(pages, pages.containsKey(key) ? key : name);
		if (page == null) {
			return null;
		}
		String text = String.valueOf(page.get("text"));
		for (Object link : (List<?>) page.get("links")) {
			List<?> pair = (List<?>) link;
			links.add(List.of(pair.get(0), pair.get(1)));
		}
		String out = html(String.valueOf(page.get("title")), text, links, (List<?>) page.get("form"), uid);
		for (Map.Entry<String, String> e : q.entrySet()) {
			out = out.replace("{q:" + e.getKey() + "}", e.getValue());
		}
		return out.replaceAll("\\{q:[a-z_]+\\}", "").replace("{base}", base).replace("{self}", self)
				.replace("{uid}", uid).replace("{still}", still);
	}

	private static String html(String title, String text, List<Object> links, List<?> form, String uid) {
		StringBuilder out = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
				.append(escape(title)).append("</title></head>\n<body>\n<h1>").append(escape(title)).append("</h1>\n<p>")
				.append(escape(text)).append("</p>\n<ul>\n");
		for (Object link : links) {
			List<?> pair = (List<?>) link;
			out.append("<li><a href=\"").append(pair.get(1)).append("\">").append(escape(String.valueOf(pair.get(0)))).append("</a></li>\n");
		}
		out.append("</ul>\n");
		if (form != null) {
			out.append("<form action=\"{self}\"><input type=\"hidden\" name=\"dlap_uid\" value=\"").append(uid)
					.append("\"><input name=\"").append(form.get(0)).append("\"><button>").append(form.get(1)).append("</button></form>\n");
		}
		return out.append("</body></html>\n").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---------------------------------------------------------------- helpers

	/** A copy of a data set object with {base} filled in its strings. */
	private static Map<String, Object> fill(Object data, String base) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (Map.Entry<?, ?> e : ((Map<?, ?>) data).entrySet()) {
			Object v = e.getValue();
			out.put(String.valueOf(e.getKey()), v instanceof String ? ((String) v).replace("{base}", base) : v);
		}
		return out;
	}

	/** Placeholder file bodies: a small PNG for images, a few marked bytes for sounds. */
	private static byte[] placeholder(String name) {
		if (name.endsWith(".png")) {
			return png(name, 16);
		}
		return ((name.endsWith(".ogg") ? "OggS" : "ID3") + " placeholder " + name).getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] png(String name, int size) {
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.4f, 0.9f);
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	private static Map<String, Object> obj(Object... pairs) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}

	/** Zero-padded keys ("00", "chara01", "genre02"): the app sorts keys as strings. */
	private static String key(String prefix, int index) {
		return String.format("%s%02d", prefix, index);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Map<String, Object> map, String name) {
		return (Map<String, Object>) map.get(name);
	}

	private static List<?> list(Map<String, Object> map, String name) {
		return (List<?>) map.get(name);
	}

	/** A JSON object (the data set's, a request's) as maps and lists; org.json reads it. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> object(String text) {
		try {
			return (Map<String, Object>) plain(new JSONObject(text));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static Object plain(Object value) {
		if (value instanceof JSONObject) {
			JSONObject json = (JSONObject) value;
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, plain(json.opt(key)));
			}
			return map;
		}
		if (value instanceof JSONArray) {
			JSONArray json = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < json.length(); i++) {
				list.add(plain(json.opt(i)));
			}
			return list;
		}
		return value;
	}

	private static int num(Object value) {
		return Integer.parseInt(String.valueOf(value));
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		return in.readAllBytes();
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
		}
		ex.close();
	}
}
