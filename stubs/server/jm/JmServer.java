/*
 * A stand-in for the app's "jm" web backend (GlobalDefine.weburl), and for WeChat Pay's
 * unified-order server and the SMS gateway behind SemdmsgServlet, written for running and
 * testing the app here. JDK only. Books, chapters, news, VIP types and seed users come from
 * catalog.txt beside this file; users, favourites, subscriptions, reading places, unlocked
 * chapters, orders and SMS codes live in memory. Nothing is ever paid through it.
 *
 * Start: java stubs/server/jm/JmServer.java [port] [version]   (from the project root)
 * In tests: JmServer s = JmServer.start(0, null); ... s.weburl() ... s.stop();
 */
package jm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

public class JmServer {

	static final long DAY = 24L * 3600 * 1000;
	static final java.nio.charset.Charset UTF8 = StandardCharsets.UTF_8;

	static class Book {
		String code, name, writer, typecode, cover, coverh, intro;
		boolean exclusive, finished;
		int click;
		Set<String> lists = new HashSet<>();
		List<Chapter> chapters = new ArrayList<>();
	}

	static class Chapter {
		String code, name;
		int price, pages; // price in cents, 0 = free
	}

	static class News {
		String id, title, source, date, image, text;
	}

	static class VipType {
		String code, name;
		int price, days, count;
	}

	static class User {
		String code, pwd, name, phone, email, photo;
		long vipEnd; // 0 = never VIP
		int surplus; // on-demand chapters left
		Set<String> favs = new LinkedHashSet<>(), subs = new LinkedHashSet<>(), unlocked = new HashSet<>();
		LinkedHashMap<String, String[]> history = new LinkedHashMap<>(); // bookcode -> chaptercode, name, innum
	}

	static class Order {
		String number, kind, user, vip, book;
		List<String> chapters = new ArrayList<>();
		int cents;
		boolean applied;
	}

	final Map<String, Book> books = new LinkedHashMap<>();
	final Map<String, Chapter> chapters = new HashMap<>();
	final Map<String, String> types = new LinkedHashMap<>(), settings = new HashMap<>();
	final List<String[]> gd = new ArrayList<>();
	final List<News> news = new ArrayList<>();
	final Map<String, VipType> vips = new LinkedHashMap<>();
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Order> orders = new HashMap<>();
	final Map<String, String> codes = new HashMap<>(), lastCodes = new HashMap<>();
	final SecureRandom rnd = new SecureRandom();
	String version, versionType, updatePath;
	byte[] png, updateFile;
	int orderSeq;
	HttpServer http;
	ExecutorService pool;

	// ---- life cycle ----

	public static JmServer start(int port, String version) {
		try {
			JmServer s = new JmServer();
			s.load(Paths.get(System.getProperty("jm.catalog", "stubs/server/jm/catalog.txt")));
			if (version != null) s.version = version;
			s.makeFiles();
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			s.pool = Executors.newFixedThreadPool(8, r -> {
				Thread t = new Thread(r, "jm-server");
				t.setDaemon(true);
				return t;
			});
			s.http.setExecutor(s.pool);
			s.http.createContext("/", s::handle);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new RuntimeException("jm server: " + e, e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String weburl() {
		return "http://127.0.0.1:" + port() + "/jm/";
	}

	public String unifiedOrderUrl() {
		return "http://127.0.0.1:" + port() + "/pay/unifiedorder";
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public synchronized String sentCode(String phone) {
		return lastCodes.get(phone);
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		JmServer s = start(port, args.length > 1 ? args[1] : null);
		System.out.println("jm server:     " + s.weburl());
		System.out.println("unified order: " + s.unifiedOrderUrl());
	}

	// ---- catalog ----

	void load(java.nio.file.Path file) throws IOException {
		int n = 0;
		for (String line : Files.readAllLines(file, UTF8)) {
			n++;
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] f = line.split("\\|");
			try {
				switch (f[0]) {
				case "version":
					version = f[1]; versionType = f[2]; updatePath = f[3];
					break;
				case "setting":
					settings.put(f[1], f[2]);
					break;
				case "type":
					types.put(f[1], f[2]);
					break;
				case "book": {
					f = line.split("\\|", 13);
					Book b = new Book();
					b.code = f[1]; b.name = f[2]; b.writer = f[3]; b.typecode = f[4];
					b.exclusive = "1".equals(f[5]); b.finished = "1".equals(f[6]);
					b.click = Integer.parseInt(f[7]);
					b.lists.addAll(Arrays.asList(f[8].split(",")));
					b.cover = f[9]; b.coverh = f[10]; b.intro = f[11];
					if (!types.containsKey(b.typecode)) throw new IllegalArgumentException("unknown type " + b.typecode);
					books.put(b.code, b);
					break;
				}
				case "chapter": {
					Chapter c = new Chapter();
					c.code = f[2]; c.name = f[3]; c.price = cents(f[4]); c.pages = Integer.parseInt(f[5]);
					if (chapters.put(c.code, c) != null) throw new IllegalArgumentException("duplicate chapter " + c.code);
					book(f[1]).chapters.add(c);
					break;
				}
				case "gd":
					book(f[1]);
					gd.add(new String[] { f[1], f[2] });
					break;
				case "news": {
					f = line.split("\\|", 7);
					News w = new News();
					w.id = f[1]; w.title = f[2]; w.source = f[3]; w.date = f[4]; w.image = f[5]; w.text = f[6];
					news.add(w);
					break;
				}
				case "vip": {
					VipType v = new VipType();
					v.code = f[1]; v.name = f[2]; v.price = cents(f[3]);
					v.days = Integer.parseInt(f[4]); v.count = Integer.parseInt(f[5]);
					vips.put(v.code, v);
					break;
				}
				case "user": {
					f = line.split("\\|", 7);
					User u = new User();
					u.code = f[1]; u.pwd = f[2]; u.name = f[3]; u.phone = f[4]; u.email = f[5]; u.photo = f[6];
					users.put(u.code, u);
					break;
				}
				default:
					throw new IllegalArgumentException("unknown record " + f[0]);
				}
			} catch (RuntimeException e) {
				throw new IllegalArgumentException(file + ":" + n + ": " + e.getMessage(), e);
			}
		}
		if (version == null) throw new IllegalArgumentException(file + ": no version line");
	}

	Book book(String code) {
		Book b = books.get(code);
		if (b == null) throw new IllegalArgumentException("unknown book " + code);
		return b;
	}

	static int cents(String yuan) {
		return new java.math.BigDecimal(yuan.trim()).movePointRight(2).intValueExact();
	}

	static String money(int cents) {
		return cents / 100 + "." + (cents % 100 < 10 ? "0" : "") + cents % 100;
	}

	void makeFiles() throws IOException {
		BufferedImage img = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x5B8DB8));
		g.fillRect(0, 0, 60, 80);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		png = out.toByteArray();
		out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("README.txt"));
			zip.write(("Stand-in update package from the jm stand-in server, version " + version + "\n").getBytes(UTF8));
			zip.closeEntry();
		}
		updateFile = out.toByteArray();
	}

	// ---- HTTP ----

	void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.equals("/pay/unifiedorder")) {
				String xml;
				synchronized (this) {
					xml = unifiedOrder("POST".equals(ex.getRequestMethod()) ? new String(body, UTF8) : "");
				}
				send(ex, 200, "text/xml; charset=UTF-8", xml.getBytes(UTF8));
				return;
			}
			String name = path.startsWith("/jm/") ? path.substring(4) : null;
			if (name != null && name.equals(updatePath)) {
				send(ex, 200, "application/vnd.android.package-archive", updateFile);
				return;
			}
			String lower = path.toLowerCase(Locale.ROOT);
			if (name != null && name.startsWith("upload/") || lower.endsWith(".jpg") || lower.endsWith(".png")) {
				send(ex, 200, "image/png", png);
				return;
			}
			Map<String, String> p = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), p);
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (body.length > 0 && (ct == null || ct.toLowerCase(Locale.ROOT).contains("x-www-form-urlencoded")))
				parse(new String(body, StandardCharsets.ISO_8859_1), p);
			Object answer = null;
			if (name != null) {
				synchronized (this) {
					answer = servlet(name, p);
				}
			}
			int status = answer == null ? 404 : 200;
			if (answer == null) answer = err("no such servlet: " + path);
			send(ex, status, "application/json; charset=UTF-8", json(answer).getBytes(UTF8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=UTF-8", json(obj("type", "error", "msg", String.valueOf(e))).getBytes(UTF8));
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", "" + data.length);
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		ex.getResponseBody().write(data);
	}

	/** Splits a query or form body; values are decoded leniently (the app sends most GET values unencoded). */
	static void parse(String s, Map<String, String> p) {
		if (s == null) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			p.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
		}
	}

	/** %XX and + are decoded; raw characters below 256 are taken as bytes (a raw UTF-8 request line), others as they are. */
	static String decode(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int h1 = i + 2 < s.length() ? Character.digit(s.charAt(i + 1), 16) : -1;
			int h2 = i + 2 < s.length() ? Character.digit(s.charAt(i + 2), 16) : -1;
			if (c == '%' && h1 >= 0 && h2 >= 0) {
				b.write(h1 * 16 + h2);
				i += 2;
			} else if (c == '+') b.write(' ');
			else if (c < 0x100) b.write(c);
			else {
				int cp = s.codePointAt(i);
				b.writeBytes(new String(Character.toChars(cp)).getBytes(UTF8));
				i += Character.charCount(cp) - 1;
			}
		}
		return new String(b.toByteArray(), UTF8);
	}

	static String param(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v.trim();
	}

	static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	// ---- JSON ----

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> err(String msg) {
		return obj("type", "error", "msg", msg);
	}

	static String json(Object v) {
		StringBuilder sb = new StringBuilder();
		json(v, sb);
		return sb.toString();
	}

	static void json(Object v, StringBuilder sb) {
		if (v == null) sb.append("null");
		else if (v instanceof Number || v instanceof Boolean) sb.append(v);
		else if (v instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				sb.append(sep);
				json(String.valueOf(e.getKey()), sb);
				sb.append(':');
				json(e.getValue(), sb);
				sep = ",";
			}
			sb.append('}');
		} else if (v instanceof Collection) {
			sb.append('[');
			String sep = "";
			for (Object x : (Collection<?>) v) {
				sb.append(sep);
				json(x, sb);
				sep = ",";
			}
			sb.append(']');
		} else {
			sb.append('"');
			for (char c : v.toString().toCharArray()) {
				switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20 || c == '\u2028' || c == '\u2029')
						sb.append(String.format("\\u%04x", (int) c));
					else sb.append(c);
				}
			}
			sb.append('"');
		}
	}

	// ---- servlets ----

	Object servlet(String name, Map<String, String> p) {
		User u = users.get(param(p, "usercode"));
		Book b = books.get(param(p, "bookcode"));
		switch (name) {
		case "VersionInfo":
			return obj("version", version, "type", versionType, "url", weburl() + updatePath);
		case "GetHomeMsgServlet":
			return obj("gd", gd.stream().map(x -> obj("bookname", books.get(x[0]).name, "bookcode", x[0], "gdurl", x[1])).collect(Collectors.toList()),
					"bltj", rows(list("5"), 3, false), "dsj", news.stream().limit(5).map(this::newsRow).collect(Collectors.toList()),
					"xzsj", rows(list("7"), 2, true), "rqzp", rows(list("8"), 3, false), "rqph", rows(list("9"), 3, true),
					"jrgx", rows(list("10"), 3, false), "vipdy", rows(list("11"), 3, false));
		case "getBookchapterMsgToMobile": {
			if (b == null) return err("no such book");
			b.click++;
			List<Object> cpr = new ArrayList<>();
			int at = 0;
			for (Chapter c : b.chapters) {
				int shown = locked(c, u) ? 1 : c.pages;
				cpr.add(obj("chaptercode", c.code, "bcpnum", "" + shown, "intbcpnum", "" + at));
				at += shown;
			}
			long col = users.values().stream().filter(x -> x.favs.contains(b.code)).count();
			return obj("srtissc", u != null && u.favs.contains(b.code) ? "1" : "0", "bookcode", b.code, "bookname", b.name,
					"bookwriter", b.writer, "bookintroduction", b.intro, "typename", types.get(b.typecode),
					"bookcover", b.cover, "bookcoverh", b.coverh, "clicknumber", "" + b.click, "collectionnumber", "" + col, "cpr", cpr);
		}
		case "Getchapterurl":
			return b == null ? err("no such book") : obj("cpr", cpr(b, u));
		case "GetBookAndUserVipMsgServlet": {
			List<Chapter> left = b == null ? List.of() : lockedOf(b.chapters, u);
			if (left.isEmpty()) return obj("msg", obj());
			return obj("msg", obj("surpluschapternumber", "" + surplus(u), "col", "" + left.size(),
					"chaptercodes", left.stream().map(c -> c.code).collect(Collectors.joining(",")),
					"allprices", money(left.stream().mapToInt(c -> c.price).sum())));
		}
		case "UserOndemandMoblieServlet":
			return ondemand(p, u, b);
		case "UserServlet":
			return user(p, u);
		case "GetDYServlet": {
			List<Book> all = new ArrayList<>(books.values());
			all.sort(Comparator.comparingLong((Book x) -> users.values().stream().filter(y -> y.subs.contains(x.code)).count()).reversed());
			return obj("dy", rows(all));
		}
		case "UserCollectionServlet":
		case "UserdyServlet":
			if (u == null || b == null || !"in".equals(param(p, "type"))) return err("no such user or book");
			(name.equals("UserdyServlet") ? u.subs : u.favs).add(b.code);
			return obj("type", "ok");
		case "UserReadHistoryServlet": {
			// The app sends a chapter code from the grid, but "1" from start reading and from the reader's page changes.
			if (u == null || b == null || param(p, "chaptercode").isEmpty() || !"in".equals(param(p, "type")))
				return err("no such user or book");
			u.history.remove(b.code);
			u.history.put(b.code, new String[] { param(p, "chaptercode"), param(p, "chaptercodename"), "" + Math.max(0, num(param(p, "innum"), 0)) });
			return obj("type", "ok");
		}
		case "GetHomeGD": {
			String t = param(p, "type");
			if (t.equals("6")) return obj("dy", news.stream().map(this::newsRow).collect(Collectors.toList()));
			return obj("dy", num(t, 0) >= 5 && num(t, 0) <= 11 ? rows(list(t)) : List.of());
		}
		case "GetSCMsg": {
			List<Object> dy = new ArrayList<>();
			if (u != null && param(p, "type").equals("sc")) dy.addAll(rows(u.favs.stream().map(books::get).collect(Collectors.toList())));
			if (u != null && param(p, "type").equals("ls")) {
				List<String> order = new ArrayList<>(u.history.keySet());
				Collections.reverse(order);
				for (String code : order) {
					Book x = books.get(code);
					String[] h = u.history.get(code);
					dy.add(obj("bookcode", x.code, "bookname", x.name, "bookwriter", x.writer, "bookcover", x.cover,
							"chaptercodename", h[1], "innum", h[2], "gxdname", zxmc(x)));
				}
			}
			return obj("dy", dy);
		}
		case "FindDmServlet": {
			String t = param(p, "type"), tc = param(p, "typecode"), q = param(p, "bookname");
			return obj("dy", rows(books.values().stream().filter(x -> t.equals("djqy") && x.exclusive || t.equals("wjzp") && x.finished
					|| t.equals("lbcx") && x.typecode.equals(tc) || t.equals("fonam") && !q.isEmpty() && x.name.contains(q))
					.collect(Collectors.toList())));
		}
		case "MyMsgServlet":
			if (u == null) return obj("rows", List.of());
			return obj("rows", List.of(obj("username", u.name, "isinvalidstr", vip(u) ? "已开通" : "未开通",
					"enddate", u.vipEnd == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd").format(new Date(u.vipEnd)),
					"surpluschapternumber", "" + surplus(u))));
		case "VipTypeServlet": {
			if (!"sechtable".equals(param(p, "action"))) return obj("rows", List.of(), "total", 0);
			int size = Math.max(1, num(param(p, "pageSize"), 10)), page = Math.max(1, num(param(p, "pageNumber"), 1));
			return obj("rows", vips.values().stream().skip((long) (page - 1) * size).limit(size)
					.map(v -> obj("vipcode", v.code, "vipname", v.name)).collect(Collectors.toList()), "total", vips.size());
		}
		case "GetzfInfoMsgServlet":
			return makeOrder(p, u, b);
		case "SetzfInfoMsgServlet": {
			Order od = orders.get(param(p, "recordnumber"));
			if (od == null) return err("订单不存在");
			if (od.applied) return err("订单已处理");
			od.applied = true;
			User x = users.get(od.user);
			if (od.kind.equals("vip")) {
				VipType v = vips.get(od.vip);
				long now = System.currentTimeMillis();
				x.surplus = vip(x) ? x.surplus + v.count : v.count; // what an expired VIP left lapses
				x.vipEnd = Math.max(now, x.vipEnd) + v.days * DAY;
			} else x.unlocked.addAll(od.chapters);
			return obj("type", "ok");
		}
		case "GetNewServletToMobile": {
			if (param(p, "atype").equals("list")) return obj("dy", news.stream().map(this::newsRow).collect(Collectors.toList()));
			for (News w : news)
				if (w.id.equals(param(p, "newid")))
					return obj("newid", w.id, "newtitle", w.title, "newcount", w.text, "newsource", w.source, "newdate", w.date, "newpageurl", w.image);
			return err("no such news");
		}
		case "SemdmsgServlet": {
			String phone = param(p, "userphone");
			if (!phone.matches("\\+?[0-9]{5,15}")) return err("手机号码不正确");
			String code = String.format("%06d", rnd.nextInt(1000000));
			codes.put(phone, code);
			lastCodes.put(phone, code);
			System.out.println("SMS to " + phone + ": " + code);
			return obj("type", "ok");
		}
		default:
			return null;
		}
	}

	/** Books of a home list: 9 = every book by clicknumber (stable), otherwise those tagged with it. */
	List<Book> list(String type) {
		List<Book> l = new ArrayList<>(books.values());
		if (type.equals("9")) l.sort(Comparator.comparingInt((Book x) -> x.click).reversed());
		else l.removeIf(x -> !x.lists.contains(type));
		return l;
	}

	/** Home rows: bookname, bookcode, bookwriter, bookcover, zxmc (+ bookintroduction). */
	List<Object> rows(List<Book> l, int max, boolean intro) {
		return l.stream().limit(max).map(x -> {
			Map<String, Object> m = obj("bookname", x.name, "bookcode", x.code, "bookwriter", x.writer, "bookcover", x.cover, "zxmc", zxmc(x));
			if (intro) m.put("bookintroduction", x.intro);
			return m;
		}).collect(Collectors.toList());
	}

	/** The dy rows of GetDYServlet and the lists. */
	List<Object> rows(List<Book> l) {
		return l.stream().map(x -> obj("bookcode", x.code, "bookname", x.name, "bookwriter", x.writer, "bookcover", x.cover,
				"bookintroduction", x.intro)).collect(Collectors.toList());
	}

	Object newsRow(News w) {
		return obj("bookcode", w.id, "bookname", w.title, "bookwriter", w.source, "bookcover", w.image,
				"bookintroduction", w.text.split("\\|")[0]);
	}

	static String zxmc(Book b) {
		return b.chapters.isEmpty() ? "" : b.chapters.get(b.chapters.size() - 1).name;
	}

	static boolean locked(Chapter c, User u) {
		return c.price > 0 && (u == null || !u.unlocked.contains(c.code));
	}

	static List<Chapter> lockedOf(List<Chapter> l, User u) {
		return l.stream().filter(c -> locked(c, u)).collect(Collectors.toList());
	}

	static boolean vip(User u) {
		return u != null && u.vipEnd > System.currentTimeMillis();
	}

	static int surplus(User u) {
		return vip(u) ? u.surplus : 0;
	}

	List<Object> cpr(Book b, User u) {
		List<Object> l = new ArrayList<>();
		for (Chapter c : b.chapters) {
			List<Object> urls = new ArrayList<>();
			if (locked(c, u)) urls.add(obj("pageurl", settings.getOrDefault("buypage", "upload/zj/buy.jpg")));
			else for (int i = 1; i <= c.pages; i++) urls.add(obj("pageurl", "upload/zj/" + b.code + "/" + c.code + "/" + i + ".jpg"));
			l.add(obj("chaptername", c.name, "ischarge", locked(c, u) ? "1" : "0", "chaptercode", c.code,
					"chapterprice", money(c.price), "churl", urls));
		}
		return l;
	}

	/** The chapters named in a comma list, all of book b; null if any is not. */
	List<Chapter> chaptersOf(Book b, String list) {
		List<Chapter> l = new ArrayList<>();
		for (String code : list.split(",")) {
			if (code.trim().isEmpty()) continue;
			Chapter c = chapters.get(code.trim());
			if (c == null || !b.chapters.contains(c)) return null;
			if (!l.contains(c)) l.add(c);
		}
		return l;
	}

	Object ondemand(Map<String, String> p, User u, Book b) {
		String type = param(p, "type");
		String list = param(p, type.equals("VIPDBALL") && !param(p, "chaptercodes").isEmpty() ? "chaptercodes" : "chaptercode");
		List<Chapter> want = b == null ? null : chaptersOf(b, list);
		if (u == null || want == null || want.isEmpty() || !type.equals("VIPDBALL") && !(type.equals("VIPDBDZ") && want.size() == 1))
			return err("点播请求不正确");
		if (u.vipEnd == 0) return obj("type", "-991", "msg", "您还不是VIP会员，请先开通VIP");
		if (!vip(u)) return obj("type", "-991", "msg", "您的VIP已过期，请续费后再点播");
		List<Chapter> left = lockedOf(want, u);
		if (left.size() > u.surplus)
			return obj("type", "-991", "msg", "剩余点播章节不足（剩余" + u.surplus + "章，需要" + left.size() + "章）");
		u.surplus -= left.size();
		for (Chapter c : left) u.unlocked.add(c.code);
		return obj("type", "ok", "cpr", cpr(b, u));
	}

	Object user(Map<String, String> p, User u) {
		String action = param(p, "action"), pwd = param(p, "pwd"), yzm = param(p, "yzm");
		Object none = List.of();
		switch (action) {
		case "login":
			return u != null && !pwd.isEmpty() && u.pwd.equals(pwd) ? obj("rows", List.of(userRow(u)), "msg", "ok") : obj("rows", none, "msg", "error");
		case "moblieadd": {
			String code = param(p, "usercode"), phone = param(p, "userphone");
			if (code.isEmpty() || pwd.isEmpty() || phone.isEmpty()) return obj("rows", none, "msg", "error");
			if (u != null) return obj("rows", none, "msg", "1");
			if (yzm.isEmpty() || !yzm.equals(codes.get(phone))) return obj("rows", none, "msg", "2");
			codes.remove(phone);
			u = new User();
			u.code = code; u.pwd = pwd; u.phone = phone; u.email = param(p, "useremail");
			u.name = param(p, "username").isEmpty() ? code : param(p, "username");
			u.photo = settings.getOrDefault("userphoto", "upload/userhead.jpg");
			users.put(code, u);
			return obj("rows", List.of(userRow(u)), "msg", "ok");
		}
		case "mobliexgmm":
			if (u == null) return obj("rows", none, "msg", "1");
			if (yzm.isEmpty() || !yzm.equals(codes.get(u.phone))) return obj("rows", none, "msg", "2");
			if (pwd.isEmpty()) return obj("rows", none, "msg", "error");
			codes.remove(u.phone);
			u.pwd = pwd;
			return obj("rows", List.of(userRow(u)), "msg", "ok");
		default:
			return obj("rows", none, "msg", "error");
		}
	}

	static Object userRow(User u) {
		return obj("usercode", u.code, "pwd", u.pwd, "username", u.name, "userphone", u.phone, "useremail", u.email, "userphoto", u.photo);
	}

	// ---- payment ----

	Object makeOrder(Map<String, String> p, User u, Book b) {
		String type = param(p, "type"), channel = param(p, "paymentchannel"), subject;
		if (u == null) return err("用户不存在");
		if (!channel.equals("1") && !channel.equals("2")) return err("不支持的支付方式");
		Order od = new Order();
		od.kind = type;
		od.user = u.code;
		if (type.equals("vip")) {
			VipType v = vips.get(param(p, "vipcode"));
			if (v == null) return err("VIP类型不存在");
			od.vip = v.code;
			od.cents = v.price;
			subject = v.name;
		} else if (type.equals("dz") || type.equals("sy")) {
			List<Chapter> want = b == null ? null : chaptersOf(b, param(p, "chaptercode"));
			if (want == null || want.isEmpty() || type.equals("dz") && want.size() != 1) return err("章节不存在");
			List<Chapter> left = lockedOf(want, u);
			if (left.isEmpty()) return err("没有需要购买的章节");
			od.book = b.code;
			for (Chapter c : left) {
				od.chapters.add(c.code);
				od.cents += c.price;
			}
			subject = b.name + " " + (left.size() == 1 ? left.get(0).name : left.size() + "章");
		} else return err("订单类型不正确");
		od.number = "JM" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%05d", ++orderSeq);
		orders.put(od.number, od);
		String notify = "http://127.0.0.1:" + port() + "/jm/SetzfInfoMsgServlet";
		String msg;
		if (channel.equals("1")) {
			Map<String, String> a = new LinkedHashMap<>();
			a.put("app_id", settings.getOrDefault("ali_app_id", ""));
			a.put("method", "alipay.trade.app.pay");
			a.put("charset", "utf-8");
			a.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			a.put("version", "1.0");
			a.put("notify_url", notify);
			a.put("out_trade_no", od.number);
			a.put("total_amount", money(od.cents));
			a.put("subject", subject);
			a.put("product_code", "QUICK_MSECURITY_PAY");
			msg = a.entrySet().stream().map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(), UTF8)).collect(Collectors.joining("&"));
		} else {
			Map<String, String> w = new TreeMap<>();
			w.put("appid", settings.getOrDefault("wx_appid", ""));
			w.put("mch_id", settings.getOrDefault("wx_mch_id", ""));
			w.put("nonce_str", nonce());
			w.put("body", subject);
			w.put("out_trade_no", od.number);
			w.put("total_fee", "" + od.cents);
			w.put("spbill_create_ip", param(p, "ipstr").isEmpty() ? "127.0.0.1" : param(p, "ipstr"));
			w.put("notify_url", notify);
			w.put("trade_type", "APP");
			w.put("sign", sign(w));
			StringBuilder x = new StringBuilder("<xml>");
			w.forEach((k, v) -> x.append('<').append(k).append('>').append(xmlText(v)).append("</").append(k).append('>'));
			msg = x.append("</xml>").toString();
		}
		return obj("type", "ok", "recordnumber", od.number, "msg", msg);
	}

	String nonce() {
		String abc = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 32; i++) sb.append(abc.charAt(rnd.nextInt(i == 0 ? 48 : abc.length())));
		return sb.toString();
	}

	/** WeChat Pay MD5 sign: sorted non-empty key=value pairs (sign left out), &key=<key>, MD5, upper-case hex. */
	String sign(Map<String, String> m) {
		StringBuilder sb = new StringBuilder();
		new TreeMap<>(m).forEach((k, v) -> {
			if (!k.equals("sign") && v != null && !v.isEmpty()) sb.append(k).append('=').append(v).append('&');
		});
		sb.append("key=").append(settings.getOrDefault("wx_key", ""));
		try {
			StringBuilder hex = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(UTF8))) hex.append(String.format("%02X", x));
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String xmlText(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The WeChat Pay unified-order stand-in: checks the request this server made, answers a fresh prepay_id. */
	String unifiedOrder(String xml) {
		Map<String, String> m = new HashMap<>();
		Matcher mt = Pattern.compile("<(\\w+)>\\s*(?:<!\\[CDATA\\[(.*?)\\]\\]>|([^<]*))\\s*</\\1>", Pattern.DOTALL).matcher(xml);
		while (mt.find())
			m.put(mt.group(1), mt.group(2) != null ? mt.group(2) : mt.group(3).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
		String fail = null;
		for (String k : new String[] { "appid", "mch_id", "nonce_str", "out_trade_no", "total_fee", "sign" })
			if (fail == null && (m.get(k) == null || m.get(k).trim().isEmpty())) fail = "缺少参数" + k;
		Order od = fail == null ? orders.get(m.get("out_trade_no")) : null;
		if (fail == null && !xml.trim().startsWith("<xml>")) fail = "XML格式错误";
		if (fail == null && !m.get("sign").equals(sign(m))) fail = "签名错误";
		if (fail == null && (!m.get("appid").equals(settings.get("wx_appid")) || !m.get("mch_id").equals(settings.get("wx_mch_id"))))
			fail = "appid或mch_id不正确";
		if (fail == null && od == null) fail = "订单不存在";
		if (fail == null && !m.get("total_fee").equals("" + od.cents)) fail = "订单金额不符";
		if (fail == null && od.applied) fail = "订单已支付";
		// Every failure here comes back as return_code FAIL with the reason in return_msg, while
		// WeChat Pay answers business failures such as an already paid order with return_code
		// SUCCESS, result_code FAIL and an err_code.
		if (fail != null)
			return "<xml><return_code><![CDATA[FAIL]]></return_code><return_msg><![CDATA[" + fail + "]]></return_msg></xml>";
		Map<String, String> r = new LinkedHashMap<>();
		r.put("return_code", "SUCCESS");
		r.put("return_msg", "OK");
		r.put("result_code", "SUCCESS");
		r.put("prepay_id", "wx" + new SimpleDateFormat("ddHHmmssSSS").format(new Date()) + nonce().substring(0, 20));
		r.put("appid", m.get("appid"));
		r.put("mch_id", m.get("mch_id"));
		r.put("nonce_str", nonce());
		r.put("trade_type", "APP");
		r.put("sign", sign(r));
		StringBuilder x = new StringBuilder("<xml>");
		r.forEach((k, v) -> x.append('<').append(k).append("><![CDATA[").append(v).append("]]></").append(k).append('>'));
		return x.append("</xml>").toString();
	}
}
