// A stand-in for the app's own server, written for this project, for the tests and the start. It
// answers on 127.0.0.1 every path the app calls (bean/URLs.java, under the base it sets as the
// system property URLs.SERVER_SETTING, "obbetia.server") and keeps all state in memory: accounts,
// settings, scores, study records, footmarks, feeds, PKs, messages, images. Every answer is
// computed from what the app sent and that state. Its own data are a few example sentences
// (ext packs and flaunt verses), one vocabulary update (version 2) and the score rules.
package cn.com.sollelor.obbetia.server;

import com.obbetia.vocab.VocabExtInfoProto;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class StubServer implements HttpHandler {

	/** The system property the app reads its server base from (URLs.SERVER_SETTING). */
	public static final String SETTING = "obbetia.server";

	/** Operation type → points (the ce_score_rule rows); a score entry is worth points × num. */
	private static final int[] RULES = { 1010, 1, 1011, 0, 1020, 1, 1021, 0, 1030, 1, 1031, 0, 1040, 1,
			1041, 0, 1050, 1, 1051, 0, 1060, 1, 1061, 0, 201, 3, 202, 4, 203, 5, 301, 3, 302, 4, 303, 5 };

	/** Resource pack names by level id, as ExtPropertyUtil/VoicePropertyUtil name them. */
	private static final String[] PACKS = { "", "cet4", "cet6", "junior", "senior", "graduate", "ielts",
			"toefl" };

	/** The levels' names, by level id, as the app's download titles give them. */
	private static final String[] LEVEL_NAMES = { "", "四级", "六级", "初中", "高中", "研究生", "雅思", "托福" };

	/** Vocabulary ids by level in the package the app ships (vocab-1v1): level, first id, last id. */
	private static final int[][] SHIPPED = { { 1, 1, 20 }, { 3, 21, 40 } };

	/** Vocabulary update, version 2 of language 1: id|level|word|phonetic|property|meaning. */
	private static final String[] VOCAB_2 = { "41|1|benefit|[ˈbenɪfɪt]|n.|好处；利益",
			"42|1|generous|[ˈdʒenərəs]|adj.|慷慨的；大方的", "43|3|garden|[ˈɡɑːdn]|n.|花园",
			"44|3|pencil|[ˈpensl]|n.|铅笔" };

	/** Example sentences (ext_type 4): vocab id|sentence|translation. */
	private static final String[] SENTENCES = { "1|She has the ability to learn fast.|她有快速学习的能力。",
			"2|His absence surprised everyone.|他的缺席让大家很吃惊。",
			"3|They started a campaign to save water.|他们发起了一场节约用水的运动。",
			"4|Every choice has its consequence.|每个选择都有它的后果。",
			"5|There is no evidence for that story.|那个说法没有证据。",
			"6|This is a great opportunity for you.|这对你是个好机会。",
			"21|An apple a day keeps the doctor away.|一天一苹果，医生远离我。",
			"22|I ride my bicycle to school.|我骑自行车上学。",
			"23|Look the word up in the dictionary.|在词典里查这个词。",
			"24|The Spring Festival is coming.|春节就要到了。",
			"25|My mother works in a hospital.|我妈妈在医院工作。",
			"26|Dinner is ready in the kitchen.|厨房里晚饭做好了。" };

	private static final int PAGE = 20;

	private final HttpServer http;
	/** The base URL the app is pointed at, e.g. http://127.0.0.1:40123/ce. */
	public final String base;
	private final Map<Long, JSONObject> users = new LinkedHashMap<Long, JSONObject>();
	private final List<JSONObject> marks = new ArrayList<JSONObject>();
	private final List<JSONObject> feeds = new ArrayList<JSONObject>();
	private final List<JSONObject> feedActs = new ArrayList<JSONObject>();
	private final List<JSONObject> pks = new ArrayList<JSONObject>();
	private final List<JSONObject> messages = new ArrayList<JSONObject>();
	private final List<JSONObject> errorLogs = new ArrayList<JSONObject>();
	private final Map<String, JSONObject> docs = new LinkedHashMap<String, JSONObject>();
	/** Served by GET: path under the base → bytes. */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private JSONObject release;
	/** The showExplain flag of the app config, false unless showExplain set it. */
	private boolean showExplain;
	/** The latest version of each resource pack (ext and voice alike), 0 unless updatePack raised it. */
	private final Map<String, Integer> packVersions = new HashMap<String, Integer>();

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/ce";
		files.put("/resources/images/bg_vert.png", png(320, 480));
		files.put("/resources/images/bg_horz.png", png(480, 320));
	}

	/**
	 * Binds 127.0.0.1 on a free port (the one of the previous start in this JVM if it is free, so
	 * that constants the app computed from the setting stay right), points the setting at it and
	 * returns the running server.
	 */
	public static StubServer start() throws IOException {
		StubServer server;
		try {
			Matcher m = Pattern.compile("^http://127\\.0\\.0\\.1:(\\d+)/").matcher(System.getProperty(SETTING, ""));
			server = new StubServer(m.find() ? Integer.parseInt(m.group(1)) : 0);
		} catch (IOException e) {
			server = new StubServer(0);
		}
		server.http.start();
		System.setProperty(SETTING, server.base);
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	/** Publishes a new app version: upsoftware.do then offers it and its APK is served. */
	public synchronized void release(int versionCode, String describe, byte[] apk) {
		String path = "/resources/apk/obbetia_" + versionCode + ".apk";
		files.put(path, apk);
		release = o("version", versionCode, "describe", describe, "url", base + path);
	}

	/** Sets the showExplain flag that /ws/app/config then hands out. */
	public synchronized void showExplain(boolean show) {
		showExplain = show;
	}

	/** Publishes version of a resource pack (e.g. "cet4"): its ext and voice zips are then served up to it. */
	public synchronized void updatePack(String pack, int version) {
		packVersions.put(pack, version);
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceFirst("^/ce", "");
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		Object out;
		try {
			out = "GET".equals(ex.getRequestMethod()) ? get(path)
					: post(path, buf.toByteArray(), ex.getRequestHeaders().getFirst("Content-Type"));
		} catch (Exception e) {
			out = fail(500, String.valueOf(e));
		}
		byte[] body = out instanceof byte[] ? (byte[]) out
				: out == null ? "not found".getBytes() : String.valueOf(out).getBytes(StandardCharsets.UTF_8);
		String type = out instanceof JSONObject ? "application/json; charset=UTF-8"
				: path.endsWith(".zip") ? "application/zip" : path.endsWith(".png") ? "image/png"
				: path.endsWith(".jpg") ? "image/jpeg" : path.endsWith(".apk") ? "application/vnd.android.package-archive"
				: "text/" + (path.startsWith("/flaunt/") ? "html" : "plain") + "; charset=UTF-8";
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(out == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private Object post(String path, byte[] data, String contentType) throws Exception {
		String text = new String(data, StandardCharsets.UTF_8);
		if (path.equals("/ws/data/user/upload") || path.endsWith("/document/upload.do")) {
			return upload(path, multipart(data, contentType));
		}
		if (path.equals("/ws/weibo/sina/users")) {
			// The screen name to mention: the best scorer who has bound a Sina account.
			for (JSONObject u : ranking(total(false))) {
				if (u.optString("sina_weibo_name").length() > 0) {
					return u.optString("sina_weibo_name");
				}
			}
			return "";
		}
		if (path.equals("/ws/data/pk/info/upload")) {
			return pkUpload(new JSONArray(text));
		}
		JSONObject req = text.trim().startsWith("{") ? new JSONObject(text) : new JSONObject();
		JSONObject u = users.get(req.optLong("user_id"));
		switch (path) {
		case "/ws/system/user/register":
			return register(req);
		case "/ws/system/user/login":
			return login(req);
		case "/ws/resource/update":
			return ok().put("resources", resources());
		case "/ws/app/config":
			return o("showExplain", String.valueOf(showExplain));
		case "/obbeTia/control/phone/upsoftware.do":
			boolean newer = release != null && release.getInt("version") > req.optInt("version");
			return o("res", 0, "msg", "", "sign", newer ? 1 : 0, "describe", newer ? release.get("describe") : "",
					"url", newer ? release.get("url") : "");
		case "/obbeTia/control/phone/uploaderrorlog.do":
			errorLogs.add(req);
			return ok();
		case "/ws/data/user/rank":
			return rank(ok(), u, req.optInt("count", 50), true);
		case "/ws/data/pk/info/list":
			return pkList(req);
		case "/ws/data/pk/info":
			JSONObject pk = find(pks, "pk_id", req.optLong("pk_id"));
			if (pk == null) {
				return fail(1, "PK不存在");
			}
			return o("res", 0, "msg", "", "pk_id", pk.get("pk_id"), "questions", pk.get("questions"), "defier",
					player(pk.getJSONObject("defier")), "challenger", player(pk.getJSONObject("challenger")),
					"defy_time", pk.get("defy_time"), "challenge_time", pk.get("challenge_time"));
		case "/ws/user/feed":
			return feedList(req);
		case "/ws/user/feed/interact":
			return feedInteract(req);
		case "/ws/user/feed/interact/list":
			return feedInteractList(req);
		case "/ws/vocab/update":
			int version = req.optInt("version");
			if (req.optInt("lang_id") != 1 || version >= 2) {
				return ""; // already up to date
			}
			return o("res", 0, "msg", "", "version", 2, "update_path",
					base + "/resources/vocab/1_" + version + "_2.zip");
		}
		if (path.endsWith("/document/info/fetch.do")) {
			JSONArray list = new JSONArray();
			for (String md5 : docs.keySet()) {
				list.put(o("doc_md5", md5));
			}
			return o("res", 0, "msg", "", "doc_list", list);
		}
		if (u == null) {
			return fail(1, "用户不存在，请先登录");
		}
		return user(path, req, u);
	}

	/** The requests made for one logged-in user (user_id). */
	private Object user(String path, JSONObject req, JSONObject u) throws Exception {
		long uid = u.getLong("user_id");
		switch (path) {
		case "/ws/system/user/modify":
			for (String key : new String[] { "nickname", "sex", "birthday", "stage", "education" }) {
				if (req.has(key)) {
					u.put(key, req.getString(key));
				}
			}
			return ok();
		case "/ws/system/user/push/register":
			u.put("bd_user_id", req.optString("bd_user_id")).put("bd_channel_id", req.optString("bd_channel_id"));
			return ok();
		case "/ws/data/user/flaunt/weibo":
			u.put("SINA".equals(req.optString("type")) ? "sina_weibo_name" : "qq_weibo_name", req.optString("weibo_name"));
			return ok();
		case "/ws/data/user/setting":
			JSONObject setting = new JSONObject(req.toString());
			setting.remove("user_id");
			u.put("setting", setting);
			return ok();
		case "/ws/data/user/score":
			merge(u, "scores", req.optJSONArray("items"), "guid", null);
			JSONObject rsp = o("res", 0, "msg", "", "score", String.valueOf(total(false).applyAsInt(u)));
			return rank(rsp, u, req.optInt("count", 50), req.optInt("need_rank") == 1);
		case "/ws/data/user/flaunt":
			merge(u, "scores", req.optJSONArray("items"), "guid", null);
			return flaunt(u);
		case "/ws/data/user/profile":
			return profile(u, users.get(req.optLong("from_id")));
		case "/ws/data/user/interaction/create":
			JSONObject from = users.get(req.optLong("from_id"));
			if (from == null) {
				return fail(1, "用户不存在，请先登录");
			}
			mark(req.optInt("type"), u, from, req.optString("content"));
			return ok();
		case "/ws/data/user/interaction/list":
			JSONArray list = new JSONArray();
			for (JSONObject m : page(marks, "id", req.optLong("min_id"), PAGE)) {
				if (m.getLong("user_id") == uid && (req.optInt("type") == 0 || req.optInt("type") == m.getInt("type"))) {
					list.put(footmark(m));
				}
			}
			return ok().put("interaction_info", list);
		case "/ws/system/message/list":
			JSONArray msgs = new JSONArray();
			for (JSONObject m : messages) {
				if (m.getLong("user_id") == uid && m.getLong("msg_id") > req.optLong("msg_id")) {
					msgs.put(m);
				}
			}
			return ok().put("messages", msgs);
		case "/ws/user/data/upload":
			String hw = req.optString("hardware_id");
			merge(u, "train_records", req.optJSONArray("train_records"), "guid", hw);
			merge(u, "importance_infos", req.optJSONArray("importance_infos"), "meaning_id", hw);
			merge(u, "user_badges", req.optJSONArray("user_badges"), "guid", hw);
			merge(u, "scores", req.optJSONArray("scores"), "guid", null);
			return ok();
		case "/ws/user/data/download":
			return download(req, u);
		}
		return null;
	}

	// ---------------------------------------------------------------- accounts

	private JSONObject register(JSONObject req) throws Exception {
		String name = req.optString("username").trim();
		if (name.length() == 0) {
			return fail(1, "用户名不能为空");
		}
		if (byName(name) != null) {
			return fail(2, "用户名已存在");
		}
		JSONObject u = newUser(req);
		message(u.getLong("user_id"), 0, "欢迎", "欢迎加入，" + name + "！", "");
		return ok();
	}

	private JSONObject newUser(JSONObject req) throws Exception {
		JSONObject u = o("user_id", users.size() + 1L);
		for (String key : new String[] { "username", "password", "nickname", "sex", "birthday", "stage",
				"education", "avatar" }) {
			u.put(key, req.optString(key));
		}
		users.put(users.size() + 1L, u);
		return u;
	}

	private JSONObject login(JSONObject req) throws Exception {
		JSONObject u = byName(req.optString("username"));
		if (u == null) {
			if (!"SINA".equals(req.optString("source")) && !"QQ".equals(req.optString("source"))) {
				return fail(1, "用户不存在");
			}
			u = newUser(req); // a Sina or QQ account signs up on its first login
		}
		if (!u.optString("password").equals(req.optString("password"))) {
			return fail(2, "密码错误");
		}
		JSONObject data = o("user_id", String.valueOf(u.get("user_id")), "setting", u.optJSONObject("setting"));
		for (String key : new String[] { "username", "nickname", "sex", "birthday", "stage", "education", "avatar" }) {
			data.put(key, u.optString(key));
		}
		return ok().put("data", data);
	}

	private JSONObject byName(String name) {
		for (JSONObject u : users.values()) {
			if (u.optString("username").equals(name)) {
				return u;
			}
		}
		return null;
	}

	/** Stores each row of list in u's map key under the row's id field, filling in hardware_id. */
	private static void merge(JSONObject u, String key, JSONArray list, String id, String hw) throws Exception {
		JSONObject store = u.optJSONObject(key);
		if (store == null) {
			u.put(key, store = new JSONObject());
		}
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject row = list.getJSONObject(i);
			if (hw != null && row.optString("hardware_id").length() == 0) {
				row.put("hardware_id", hw);
			}
			store.put(row.optString(id), row);
		}
	}

	private static List<JSONObject> rows(JSONObject u, String key) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONObject store = u.optJSONObject(key);
		for (Iterator<String> it = store == null ? Collections.<String>emptyIterator() : store.keys(); it.hasNext();) {
			list.add(store.optJSONObject(it.next()));
		}
		return list;
	}

	/** Rows newer, per device, than the times the app reports; oldest first, 300 at most each. */
	private JSONObject download(JSONObject req, JSONObject u) throws Exception {
		JSONObject rsp = o("res", 0, "msg", "", "user_id", String.valueOf(u.get("user_id")), "hardware_id", "");
		int total = 0;
		for (String[] kind : new String[][] { { "train_records", "add_time" }, { "importance_infos", "add_time" },
				{ "user_badges", "wintime" } }) {
			Map<String, String> since = new HashMap<String, String>();
			JSONArray conds = req.optJSONArray(kind[0]);
			for (int i = 0; conds != null && i < conds.length(); i++) {
				since.put(conds.getJSONObject(i).optString("hardware_id"), conds.getJSONObject(i).optString("time"));
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject row : rows(u, kind[0])) {
				String time = since.get(row.optString("hardware_id"));
				if (time == null || row.optString(kind[1]).compareTo(time) > 0) {
					list.add(row);
				}
			}
			list.sort((a, b) -> a.optString(kind[1]).compareTo(b.optString(kind[1])));
			total += list.size();
			rsp.put(kind[0], new JSONArray(list.subList(0, Math.min(300, list.size()))));
		}
		JSONArray rules = new JSONArray();
		for (int i = 0; i < RULES.length; i += 2) {
			rules.put(o("type", RULES[i], "score", RULES[i + 1]));
		}
		return rsp.put("total_count", String.valueOf(total)).put("score_rules", rules);
	}

	// ---------------------------------------------------------------- scores and ranks

	private static ToIntFunction<JSONObject> total(boolean today) {
		return u -> {
			int sum = 0;
			for (JSONObject e : rows(u, "scores")) {
				if (!today || e.optString("date_time").startsWith(today())) {
					for (int i = 0; i < RULES.length; i += 2) {
						sum += RULES[i] == e.optInt("type") ? RULES[i + 1] * e.optInt("num") : 0;
					}
				}
			}
			return sum;
		};
	}

	/** All users, best first (the earlier account first on a tie). */
	private List<JSONObject> ranking(ToIntFunction<JSONObject> f) {
		List<JSONObject> list = new ArrayList<JSONObject>(users.values());
		list.sort((a, b) -> f.applyAsInt(b) - f.applyAsInt(a));
		return list;
	}

	private JSONArray top(ToIntFunction<JSONObject> f, int count) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject u : ranking(f)) {
			if (f.applyAsInt(u) > 0 && list.length() < count) {
				String avatar = u.optString("avatar");
				list.put(o("user_id", String.valueOf(u.get("user_id")), "username", u.optString("username"),
						"nickname", u.optString("nickname"), "score", f.applyAsInt(u), "sex", u.optString("sex"),
						"rank", list.length() + 1, "qq_weibo_name", u.optString("qq_weibo_name"),
						"sina_weibo_name", u.optString("sina_weibo_name"), "avatar_big", avatar,
						"avatar_middle", avatar, "avatar_small", avatar));
			}
		}
		return list;
	}

	/** Adds my_* for u (if any) and, if lists, the score and PK top lists, to rsp. */
	private JSONObject rank(JSONObject rsp, JSONObject u, int count, boolean lists) throws Exception {
		if (u != null) {
			rsp.put("my_today_score", String.valueOf(total(true).applyAsInt(u)))
					.put("my_today_rank", String.valueOf(ranking(total(true)).indexOf(u) + 1))
					.put("my_history_score", String.valueOf(total(false).applyAsInt(u)))
					.put("my_history_rank", String.valueOf(ranking(total(false)).indexOf(u) + 1));
		}
		if (lists) {
			rsp.put("today_topN", top(total(true), count)).put("history_topN", top(total(false), count));
			for (boolean today : new boolean[] { true, false }) {
				JSONArray list = new JSONArray();
				for (JSONObject p : ranking(x -> pkStat(x, today)[0])) {
					int[] stat = pkStat(p, today);
					if (stat[3] > 0 && list.length() < count) {
						list.put(o("user_id", String.valueOf(p.get("user_id")), "username", p.optString("username"),
								"nickname", p.optString("nickname"), "score", stat[0], "sex", p.optString("sex"),
								"rank", list.length() + 1, "victory", stat[1], "defeated", stat[2], "avatar",
								p.optString("avatar")));
					}
				}
				rsp.put(today ? "pk_today_topN" : "pk_history_topN", list);
			}
		}
		return rsp;
	}

	/** u's PK points, victories, defeats and PKs (today's or all). */
	private int[] pkStat(JSONObject u, boolean today) {
		int[] stat = new int[4];
		for (JSONObject pk : pks) {
			String time = pk.optString("challenge_time").length() > 0 ? pk.optString("challenge_time")
					: pk.optString("defy_time");
			JSONObject d = pk.optJSONObject("defier"), c = pk.optJSONObject("challenger");
			boolean isDefier = d.optLong("user_id") == u.optLong("user_id");
			if ((isDefier || c.optLong("user_id") == u.optLong("user_id")) && (!today || time.startsWith(today()))) {
				JSONObject me = isDefier ? d : c, other = isDefier ? c : d;
				stat[0] += me.optInt("score");
				if (pk.optString("challenge_time").length() > 0) {
					stat[1] += me.optInt("score") > other.optInt("score") ? 1 : 0;
					stat[2] += me.optInt("score") < other.optInt("score") ? 1 : 0;
				}
				stat[3]++;
			}
		}
		return stat;
	}

	private JSONObject flaunt(JSONObject u) throws Exception {
		// The verse of the day comes from the example sentences, a different one for each user.
		int day = (int) (System.currentTimeMillis() / 86400000L), n = SENTENCES.length;
		JSONArray verses = new JSONArray();
		for (int i = 0; i < 5; i++) {
			String[] s = SENTENCES[(int) ((day + u.getLong("user_id") + i) % n)].split("\\|");
			verses.put(o("verse_content", s[1], "verse_cn", s[2]));
		}
		JSONArray top5 = top(total(true), 5);
		String avatar = u.optString("avatar");
		JSONObject rankInfo = o("username", u.optString("username"), "nickname", u.optString("nickname"), "rank",
				String.valueOf(ranking(total(true)).indexOf(u) + 1), "score", total(true).applyAsInt(u), "sex",
				u.optString("sex"), "qq_weibo_name", u.optString("qq_weibo_name"), "sina_weibo_name",
				u.optString("sina_weibo_name"), "avatar_big", avatar, "avatar_middle", avatar, "avatar_small", avatar,
				"top5", top5);
		return o("res", 0, "msg", "", "background", base + "/resources/images/bg_vert.png", "verse", verses.get(0),
				"rank_info", rankInfo, "custom_bg",
				o("horz", o("background", base + "/resources/images/bg_horz.png", "verse_list", verses), "vert",
						o("background", base + "/resources/images/bg_vert.png", "verse_list", verses)));
	}

	// ---------------------------------------------------------------- profile, footmarks, messages

	private JSONObject profile(JSONObject u, JSONObject from) throws Exception {
		long uid = u.getLong("user_id");
		if (from != null && from != u) {
			mark(1, u, from, ""); // a visit leaves a footmark
		}
		JSONArray recent = new JSONArray();
		int praise = 0, comment = 0;
		for (JSONObject m : page(marks, "id", 0, Integer.MAX_VALUE)) {
			if (m.getLong("user_id") == uid) {
				praise += m.getInt("type") == 2 ? 1 : 0;
				comment += m.getInt("type") == 3 ? 1 : 0;
				if (recent.length() < 6) {
					recent.put(footmark(m));
				}
			}
		}
		JSONObject setting = u.optJSONObject("setting");
		int[] stars = new int[4];
		for (JSONObject i : rows(u, "importance_infos")) {
			stars[Math.max(0, Math.min(3, i.optInt("score")))]++;
		}
		int[][] answers = new int[2][3]; // [today, all][total, right, wrong]
		for (JSONObject r : rows(u, "train_records")) {
			for (int t = r.optString("add_time").startsWith(today()) ? 0 : 1; t < 2; t++) {
				answers[t][0]++;
				answers[t][r.optInt("is_correct") == 1 ? 1 : 2]++;
			}
		}
		Map<String, int[]> badges = new LinkedHashMap<String, int[]>();
		for (JSONObject b : rows(u, "user_badges")) {
			int[] count = badges.computeIfAbsent(b.optString("b_id"), k -> new int[2]);
			count[0]++;
			count[1] += b.optString("wintime").startsWith(today()) ? 1 : 0;
		}
		JSONArray badgeInfo = new JSONArray();
		for (Map.Entry<String, int[]> e : badges.entrySet()) {
			badgeInfo.put(o("id", e.getKey(), "total_num", String.valueOf(e.getValue()[0]), "today_num",
					String.valueOf(e.getValue()[1])));
		}
		JSONObject rsp = o("res", 0, "msg", "", "praise_cnt", String.valueOf(praise), "comment_cnt",
				String.valueOf(comment), "badge_info", badgeInfo, "interaction_info", recent);
		JSONObject person = o("user_id", String.valueOf(uid));
		for (String key : new String[] { "username", "nickname", "avatar", "sex", "qq_weibo_name", "sina_weibo_name",
				"cover_image_url" }) {
			person.put(key, u.optString(key));
		}
		rsp.put("person_info", person);
		rsp.put("study_info", o("study_goal", setting == null ? "" : setting.optString("wordsId") + "#"
				+ setting.optString("unitsId") + "#" + setting.optString("exercisesId"), "onestar_num",
				String.valueOf(stars[1]), "twostar_num", String.valueOf(stars[2]), "threestar_num",
				String.valueOf(stars[3]), "error_num", String.valueOf(answers[1][2]), "total_num",
				String.valueOf(answers[1][0])));
		for (int t = 0; t < 2; t++) {
			ToIntFunction<JSONObject> f = total(t == 0);
			rsp.put(t == 0 ? "today_info" : "history_info", o("score", String.valueOf(f.applyAsInt(u)), "rank",
					String.valueOf(ranking(f).indexOf(u) + 1), "total_num", String.valueOf(answers[t][0]),
					"right_num", String.valueOf(answers[t][1]), "wrong_num", String.valueOf(answers[t][2])));
		}
		return rsp;
	}

	/** type 1 footmark (visit), 2 praise, 3 message, left on u's page by from. */
	private void mark(int type, JSONObject u, JSONObject from, String content) throws Exception {
		marks.add(o("id", marks.size() + 1, "type", type, "user_id", u.get("user_id"), "from_id", from.get("user_id"),
				"content", content, "add_time", now()));
	}

	private JSONObject footmark(JSONObject m) throws Exception {
		JSONObject from = users.get(m.getLong("from_id"));
		return o("id", m.get("id"), "type", m.get("type"), "from_id", String.valueOf(m.get("from_id")),
				"from_username", from.optString("username"), "from_nickname", from.optString("nickname"),
				"from_avatar", from.optString("avatar"), "add_time", m.get("add_time"), "content", m.get("content"));
	}

	private void message(long uid, int type, String title, String content, Object ext) throws Exception {
		messages.add(o("msg_id", messages.size() + 1, "msg_type", type, "msg_title", title, "msg_content", content, "msg_time",
				now(), "ext_field", String.valueOf(ext), "user_id", uid));
	}

	// ---------------------------------------------------------------- feeds and PKs

	private JSONObject feedList(JSONObject req) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject f : page(feeds, "feed_id", req.optLong("min_id"), Integer.MAX_VALUE)) {
			if (list.length() < req.optInt("page_count", PAGE)
					&& (req.optInt("feed_type") <= 0 || req.optInt("feed_type") == f.getInt("feed_type"))) {
				JSONObject u = users.getOrDefault(f.getLong("user_id"), new JSONObject());
				JSONObject content = f.optJSONObject("feed_content");
				if (content == null) { // a PK feed shows the PK as it stands now
					JSONObject pk = find(pks, "pk_id", f.getLong("pk_id"));
					content = o("pk_id", pk.get("pk_id"), "defier", player(pk.getJSONObject("defier")), "challenger",
							player(pk.getJSONObject("challenger")));
				}
				int likes = 0, comments = 0;
				JSONArray avatars = new JSONArray();
				for (JSONObject a : feedActs) {
					if (a.getLong("feed_id") == f.getLong("feed_id")) {
						likes += a.getInt("operation_type") == 1 ? 1 : 0;
						comments += a.getInt("operation_type") == 2 ? 1 : 0;
						JSONObject by = users.get(a.getLong("user_id"));
						if (a.getInt("operation_type") == 1 && by != null) {
							avatars.put(o("user_id", by.get("user_id"), "avatar", by.optString("avatar")));
						}
					}
				}
				list.put(o("feed_id", f.get("feed_id"), "feed_type", f.get("feed_type"), "feed_content", content,
						"user_id", f.get("user_id"), "nickname", u.optString("nickname"), "avatar",
						u.optString("avatar"), "add_time", f.get("add_time"), "comment_info",
						o("like_num", likes, "comment_num", comments, "avatar_list", avatars)));
			}
		}
		return ok().put("feed_list", list);
	}

	private JSONObject feedInteract(JSONObject req) throws Exception {
		if (find(feeds, "feed_id", req.optLong("feed_id")) == null || !users.containsKey(req.optLong("from_user_id"))) {
			return fail(1, "动态或用户不存在");
		}
		feedActs.add(o("id", feedActs.size() + 1, "feed_id", req.optLong("feed_id"), "user_id", req.optLong("from_user_id"),
				"operation_type", req.optInt("operation_type"), "content", req.optString("content"), "add_time", now()));
		return ok();
	}

	private JSONObject feedInteractList(JSONObject req) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject a : page(feedActs, "id", req.optLong("min_id"), Integer.MAX_VALUE)) {
			if (list.length() < req.optInt("page_count", PAGE) && a.getLong("feed_id") == req.optLong("feed_id")
					&& a.getInt("operation_type") == req.optInt("operation_type")) {
				JSONObject by = users.get(a.getLong("user_id"));
				list.put(o("id", a.get("id"), "avatar", by.optString("avatar"), "nickname", by.optString("nickname"),
						"add_time", a.get("add_time"), "content", a.get("content")));
			}
		}
		return ok().put("content_list", list);
	}

	/**
	 * pk_id 0: a new challenge (the defier's answers; a feed and a message to the challenged).
	 * Otherwise the challenged player's answers to that PK, and both final scores.
	 */
	private JSONObject pkUpload(JSONArray list) throws Exception {
		long uploader = 0;
		for (int i = 0; i < list.length(); i++) {
			JSONObject r = list.getJSONObject(i);
			JSONObject d = r.getJSONObject("defier"), c = r.getJSONObject("challenger");
			JSONObject pk = find(pks, "pk_id", r.optLong("pk_id"));
			if (r.optLong("pk_id") <= 0) {
				pk = o("pk_id", pks.size() + 1L, "questions", r.optJSONArray("questions"), "defier",
						d.put("leave_msg", r.optString("leave_msg")), "challenger",
						c.put("leave_msg", "").put("results", new JSONArray()), "defy_time", now(), "challenge_time", "");
				pks.add(pk);
				feeds.add(o("feed_id", feeds.size() + 1, "feed_type", 1, "pk_id", pk.get("pk_id"), "user_id", d.optLong("user_id"),
						"add_time", now()));
				message(c.optLong("user_id"), 1, "PK", player(d).optString("nickname") + " 向你发起了PK", pk.get("pk_id"));
				uploader = d.optLong("user_id");
			} else if (pk == null) {
				return fail(1, "PK不存在");
			} else {
				pk.put("challenger", c.put("leave_msg", r.optString("leave_msg"))).put("challenge_time", now());
				pk.getJSONObject("defier").put("score", d.optInt("score"));
				message(pk.getJSONObject("defier").optLong("user_id"), 2, "PK",
						player(c).optString("nickname") + " 应战了你的PK", pk.get("pk_id"));
				uploader = c.optLong("user_id");
			}
		}
		// Opponents to suggest: the PKs still waiting for the uploader, then the other players.
		JSONArray commend = new JSONArray();
		for (JSONObject pk : page(pks, "pk_id", 0, Integer.MAX_VALUE)) {
			JSONObject d = player(pk.getJSONObject("defier"));
			if (pk.getJSONObject("challenger").optLong("user_id") == uploader && pk.optString("challenge_time").isEmpty()) {
				commend.put(o("pk_id", pk.get("pk_id"), "user_id", d.get("user_id"), "nickname", d.get("nickname"),
						"avatar", d.get("avatar"), "pk_time", pk.get("defy_time")));
			}
		}
		for (JSONObject u : users.values()) {
			if (u.getLong("user_id") != uploader && commend.length() < 10) {
				commend.put(o("pk_id", 0, "user_id", u.get("user_id"), "nickname", nickname(u), "avatar",
						u.optString("avatar"), "pk_time", ""));
			}
		}
		return ok().put("commend_list", commend);
	}

	private JSONObject pkList(JSONObject req) throws Exception {
		long defier = req.optLong("defier"), challenger = req.optLong("challenger");
		JSONArray list = new JSONArray();
		for (JSONObject pk : page(pks, "pk_id", req.optLong("pk_id"), Integer.MAX_VALUE)) {
			if (list.length() < PAGE && (defier != 0 && pk.getJSONObject("defier").optLong("user_id") == defier
					|| challenger != 0 && pk.getJSONObject("challenger").optLong("user_id") == challenger)) {
				list.put(o("pk_id", pk.get("pk_id"), "defier", player(pk.getJSONObject("defier")), "challenger",
						player(pk.getJSONObject("challenger")), "defy_time", pk.get("defy_time"), "challenge_time",
						pk.get("challenge_time")));
			}
		}
		return ok().put("pk_list", list);
	}

	/** A PK side as sent, with the account's current names and avatar, and its right/wrong counts. */
	private JSONObject player(JSONObject p) throws Exception {
		JSONObject out = new JSONObject(p.toString());
		JSONObject u = users.get(p.optLong("user_id"));
		for (String key : new String[] { "username", "nickname", "avatar" }) {
			out.put(key, u != null && u.optString(key).length() > 0 ? u.optString(key) : p.optString(key));
		}
		JSONArray results = p.optJSONArray("results");
		int right = 0;
		for (int i = 0; results != null && i < results.length(); i++) {
			right += results.getJSONObject(i).optInt("hit") == 1 ? 1 : 0;
		}
		return out.put("results", results == null ? new JSONArray() : results).put("right_num", right)
				.put("wrong_num", (results == null ? 0 : results.length()) - right);
	}

	private static String nickname(JSONObject u) {
		return u.optString("nickname").length() > 0 ? u.optString("nickname") : u.optString("username");
	}

	// ---------------------------------------------------------------- files

	private JSONObject upload(String path, Map<String, Object> form) throws Exception {
		byte[] image = (byte[]) form.get(" file");
		if (image == null) {
			return fail(1, "没有文件");
		}
		String url = base + "/resources/images/" + files.size() + form.get(" ext");
		files.put(url.substring(base.length()), image);
		if (path.endsWith("/document/upload.do")) { // the document is then listed by its md5
			String md5 = String.format("%032x", new java.math.BigInteger(1,
					java.security.MessageDigest.getInstance("MD5").digest(image)));
			docs.putIfAbsent(md5, o("doc_md5", md5, "url", url));
			return ok();
		}
		JSONObject u = users.get(Long.parseLong(String.valueOf(form.get("user_id"))));
		if (u == null) {
			return fail(1, "用户不存在，请先登录");
		}
		String type = String.valueOf(form.get("type")), target = url;
		if (type.equals("avatar")) {
			u.put("avatar", url);
		} else if (type.equals("cover")) {
			u.put("cover_image_url", url);
		} else { // flaunt_image: shown in the study circle, and its page is the share target
			feeds.add(o("feed_id", feeds.size() + 1, "feed_type", 2, "user_id", u.get("user_id"), "add_time", now(),
					"feed_content", o("text", form.get("verse"), "text_cn", form.get("verse_cn"), "image", url,
							"image_thumbnail", url)));
			target = base + "/flaunt/" + feeds.size();
		}
		return ok().put("image_url", url).put("target_url", target);
	}

	/** Text fields by name; the file part as " file" with its extension as " ext". */
	private static Map<String, Object> multipart(byte[] data, String contentType) {
		Map<String, Object> form = new HashMap<String, Object>();
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		for (String part : new String(data, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"[^\"]*?(\\.\\w+)?\")?").matcher(part);
			if (split < 0 || !name.find()) {
				continue;
			}
			byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			if (name.group(2) != null) {
				form.put(" file", value);
				form.put(" ext", name.group(3) == null ? ".jpg" : name.group(3));
			} else {
				form.put(name.group(1), new String(value, StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private Object get(String path) throws Exception {
		if (files.containsKey(path)) {
			return files.get(path);
		}
		Matcher m = Pattern.compile("/resources/vocab190/(ext|voice)/(\\w+)_(\\d+)\\.zip").matcher(path);
		if (m.matches()) {
			int version = Integer.parseInt(m.group(3));
			return version > packVersions.getOrDefault(m.group(2), 0) ? null : pack(m.group(1).equals("ext"), m.group(2), version);
		}
		m = Pattern.compile("/resources/vocab/1_(\\d+)_2\\.zip").matcher(path);
		if (m.matches()) {
			return Integer.parseInt(m.group(1)) < 2 ? zip("2.json", vocabUpdate()) : null;
		}
		m = Pattern.compile("/flaunt/(\\d+)").matcher(path);
		JSONObject f = m.matches() ? find(feeds, "feed_id", Long.parseLong(m.group(1))) : null;
		if (f == null || f.optJSONObject("feed_content") == null) {
			return null;
		}
		JSONObject c = f.getJSONObject("feed_content");
		return "<html><body><img src=\"" + c.optString("image") + "\"><p>" + c.optString("text") + "</p><p>"
				+ c.optString("text_cn") + "</p></body></html>";
	}

	/**
	 * The packs served, in the fields of the app's ResourceInfo: id kind_pack, name, the zip of
	 * the latest version and its size.
	 */
	private JSONArray resources() throws Exception {
		JSONArray list = new JSONArray();
		for (int level = 1; level < PACKS.length; level++) {
			int version = packVersions.getOrDefault(PACKS[level], 0);
			for (String kind : new String[] { "voice", "ext" }) {
				byte[] zip = pack(kind.equals("ext"), PACKS[level], version);
				if (zip != null) {
					list.put(o("resId", kind + "_" + PACKS[level], "resName",
							LEVEL_NAMES[level] + (kind.equals("ext") ? "例句资源" : "语音资源"), "downloadUrl",
							base + "/resources/vocab190/" + kind + "/" + PACKS[level] + "_" + version + ".zip",
							"fileSize", zip.length));
				}
			}
		}
		return list;
	}

	/** Vocabulary ids of the pack's level: the shipped ones and those of the update. */
	private static List<Long> vocabIds(String pack) {
		List<Long> ids = new ArrayList<Long>();
		for (int[] range : SHIPPED) {
			for (long id = range[1]; PACKS[range[0]].equals(pack) && id <= range[2]; id++) {
				ids.add(id);
			}
		}
		for (String row : VOCAB_2) {
			String[] v = row.split("\\|");
			if (PACKS[Integer.parseInt(v[1])].equals(pack)) {
				ids.add(Long.parseLong(v[0]));
			}
		}
		return ids;
	}

	/**
	 * A version of a pack (each holds all the pack's words): ext = <pack>_<version>.proto, an
	 * ExtInfoList of the example sentences of its words; voice = <vocab_id>.us.mp3 for each word.
	 */
	private static byte[] pack(boolean ext, String pack, int version) throws Exception {
		List<Long> ids = vocabIds(pack);
		if (ids.isEmpty()) {
			return null;
		}
		List<Object> entries = new ArrayList<Object>();
		if (ext) {
			VocabExtInfoProto.ExtInfoList.Builder list = VocabExtInfoProto.ExtInfoList.newBuilder();
			for (String row : SENTENCES) {
				String[] s = row.split("\\|");
				if (ids.contains(Long.parseLong(s[0]))) {
					list.addExtInfo(VocabExtInfoProto.ExtInfo.newBuilder().setVocabId(Long.parseLong(s[0]))
							.setExtType(4).setContent(s[1]).setExplain(s[2]));
				}
			}
			entries.add(pack + "_" + version + ".proto");
			entries.add(list.build().toByteArray());
		} else {
			// A few frames of silence: MPEG-1 layer III, 128 kbit/s, 44.1 kHz, mono, 417 bytes a frame.
			byte[] mp3 = new byte[417 * 8];
			for (int i = 0; i < mp3.length; i += 417) {
				mp3[i] = (byte) 0xFF;
				mp3[i + 1] = (byte) 0xFB;
				mp3[i + 2] = (byte) 0x90;
				mp3[i + 3] = (byte) 0xC4;
			}
			for (long id : ids) {
				entries.add(id + ".us.mp3");
				entries.add(mp3);
			}
		}
		return zip(entries.toArray());
	}

	/** The update from version 1 to 2 in DbVersionUtils' format: one table → rows object. */
	private static byte[] vocabUpdate() throws Exception {
		JSONArray vocab = new JSONArray(), phonetic = new JSONArray(), meaning = new JSONArray(),
				level = new JSONArray();
		for (String row : VOCAB_2) {
			String[] v = row.split("\\|");
			long id = Long.parseLong(v[0]);
			vocab.put(o("id", id, "lang_id", 1, "vocab_text", v[2], "w_type", 1));
			phonetic.put(o("id", id, "vocab_id", id, "phonetic", v[3]));
			meaning.put(o("id", id, "vocab_id", id, "property", v[4], "meaning", v[5]));
			level.put(o("id", id, "vocab_id", id, "level_id", Long.parseLong(v[1]), "meaning_id", id));
		}
		return o("vocab", vocab, "phonetic", phonetic, "meaning", meaning, "meaning_level", level).toString()
				.getBytes(StandardCharsets.UTF_8);
	}

	/** A zip of name, content (String or byte[]) pairs. */
	private static byte[] zip(Object... entries) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		for (int i = 0; i < entries.length; i += 2) {
			zip.putNextEntry(new ZipEntry((String) entries[i]));
			zip.write((byte[]) entries[i + 1]);
			zip.closeEntry();
		}
		zip.close();
		return out.toByteArray();
	}

	private static byte[] png(int w, int h) throws IOException {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setPaint(new GradientPaint(0, 0, new Color(0x3F7FBF), w, h, new Color(0xBFDFFF)));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- helpers

	/** The items of list newest first (by key), those below max when max > 0, at most count. */
	private static List<JSONObject> page(List<JSONObject> list, String key, long max, int count) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = list.size() - 1; i >= 0 && out.size() < count; i--) {
			if (max <= 0 || list.get(i).optLong(key) < max) {
				out.add(list.get(i));
			}
		}
		return out;
	}

	private static JSONObject find(List<JSONObject> list, String key, long id) {
		for (JSONObject item : list) {
			if (item.optLong(key) == id) {
				return item;
			}
		}
		return null;
	}

	private static JSONObject o(Object... pairs) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				json.put((String) pairs[i], pairs[i + 1]);
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		return json;
	}

	private static JSONObject ok() {
		return o("res", 0, "msg", "");
	}

	private static JSONObject fail(int res, String msg) {
		return o("res", res, "msg", msg);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String today() {
		return now().substring(0, 10);
	}
}
