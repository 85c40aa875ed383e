/*
 * Stand-in for the app's REST backend (the server behind AppConst.RequestURLs.URL_src), which can't be had here.
 * A small in-memory HTTP server on plain sockets (the JDK's HttpServer refuses the "//" paths the client builds),
 * answering JSON through Gson. The settings dictionary and the shows a new company starts with come from
 * stubs/server/seed.json; users, companies, memberships, departments, leads, customers, contacts, follow-ups and files
 * are made only through the API. Its SMS gateway is a stand-in too: each message is printed to the log and kept in an
 * outbox (securityCode).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class BackendServer {

	static final Gson GSON = new Gson();
	static final String COOKIE = "ZTSESSION";
	static final String DOWNLOAD = "file/download/";
	static final String SHOW_PAGE = "m/s/index/";
	/** Keys of a record the client may not set: the server fills them. */
	static final Set<String> SERVER_KEYS = new HashSet<>(Arrays.asList("Id", "CreateTime", "ECompanyId",
			"ECompanyUserId", "ECompanyUserName", "DepartmentName", "MemberCardUrl", "FollowRecords", "CRMCustomerName", "mLetter"));

	interface Handler {
		Object run(Req r) throws Exception;
	}

	/** An error answered in the envelope: {Code, Message}. */
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** A reply that is not the envelope: a bare JSON array, a file, a page. */
	static class Raw {
		final int status;
		final String type;
		final byte[] body;

		Raw(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	static class User {
		String id, login, password, name = "", phone, email, memo, avatarId, title;
		boolean confirmed;
		int current;
	}

	static class Company {
		int id;
		String name;
	}

	/** A user's place in one company: its id is the "company uid" (ComanyUid, ECompanyUserId, SearchUid...). */
	static class Member {
		int id, company, dept;
		String user;
		boolean active;
	}

	static class Dept {
		int id, company, manager;
		String name;
	}

	static class StoredFile {
		String type;
		byte[] data;
	}

	final ServerSocket socket;
	final ExecutorService pool;
	final SecureRandom random = new SecureRandom();
	final Map<String, Handler> routes = new HashMap<>();
	int nextId = 1;

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<Integer, Company> companies = new LinkedHashMap<>();
	final Map<Integer, Member> members = new LinkedHashMap<>();
	final Map<Integer, Dept> depts = new LinkedHashMap<>();
	/** Leads and customers, one id space: a customer has "_customer" and "_since" (keys with "_" are never sent). */
	final Map<Integer, JsonObject> records = new LinkedHashMap<>();
	final Map<Integer, JsonObject> contacts = new LinkedHashMap<>();
	/** Follow-ups, each with its comments in "_comments". */
	final Map<Integer, JsonObject> follows = new LinkedHashMap<>();
	final Map<Integer, JsonObject> shows = new LinkedHashMap<>();
	final Map<String, StoredFile> files = new HashMap<>();
	/** The SMS stand-in's outbox (the code in the last text per phone and purpose) and the security codes still valid. */
	final Map<String, String> outbox = new HashMap<>();
	final Map<String, String> codes = new HashMap<>();
	final Map<String, String> sessions = new HashMap<>();
	final JsonArray settings = new JsonArray();
	final List<JsonObject> showSeeds = new ArrayList<>();

	public static BackendServer start(int port) throws IOException {
		return new BackendServer(port);
	}

	private BackendServer(int port) throws IOException {
		seed(Paths.get("stubs", "server", "seed.json"));
		routes();
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stand-in");
			t.setDaemon(true);
			return t;
		});
		pool.execute(() -> {
			while (!socket.isClosed())
				try {
					Socket s = socket.accept();
					pool.execute(() -> connection(s));
				} catch (IOException e) {
					// closed by stop()
				}
		});
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + socket.getLocalPort() + "/";
	}

	/** The last code the SMS stand-in sent to a phone for a purpose (0 register, 1 reset password, 2 invitation's initial password). */
	public synchronized String securityCode(String phone, int type) {
		return outbox.get(phone + "#" + type);
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException ignored) {
		}
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Backend stand-in serving at " + server.baseUrl());
		Thread.currentThread().join();
	}

	// ------------------------------------------------------------------ seed

	void seed(Path file) throws IOException {
		JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
		for (Map.Entry<String, JsonElement> group : seed.getAsJsonObject("settings").entrySet()) {
			JsonObject g = group.getValue().getAsJsonObject();
			JsonArray items = g.getAsJsonArray("items");
			for (int key = 0; key < items.size(); key++) {
				JsonObject item = new JsonObject();
				item.addProperty("SettingKey", key);
				item.addProperty("ValueDescription", items.get(key).getAsString());
				item.addProperty("GroupKeyCode", group.getKey());
				item.addProperty("GroupName", g.get("name").getAsString());
				settings.add(item);
			}
		}
		for (JsonElement e : seed.getAsJsonArray("shows")) {
			JsonObject show = e.getAsJsonObject();
			if (show.has("Poster")) {
				Path poster = file.resolveSibling(show.get("Poster").getAsString());
				show.addProperty("PosterUrl", "/" + DOWNLOAD + store(poster.getFileName().toString(), null, Files.readAllBytes(poster)));
			}
			showSeeds.add(show);
		}
	}

	// ------------------------------------------------------------------ HTTP

	static class Req {
		/** Request headers, names in lower case; Set-Cookie values of the reply. */
		Map<String, String> headers = new HashMap<>();
		List<String> setCookies = new ArrayList<>();
		String arg;
		Map<String, String> query = new HashMap<>();
		byte[] raw;
		JsonElement body;
		User user;

		/** A parameter from the JSON body or the query string; names are matched case-insensitively. */
		String s(String name) {
			if (body != null && body.isJsonObject())
				for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet())
					if (e.getKey().equalsIgnoreCase(name) && e.getValue().isJsonPrimitive())
						return e.getValue().getAsString();
			return query.get(name.toLowerCase(Locale.ROOT));
		}

		Integer opt(String name) {
			String v = s(name);
			if (v == null || v.isEmpty())
				return null;
			try {
				return (int) Double.parseDouble(v);
			} catch (NumberFormatException e) {
				throw new Fail(2, "参数错误：" + name);
			}
		}

		int i(String name, int def) {
			Integer v = opt(name);
			return v == null ? def : v;
		}

		double d(String name, double def) {
			String v = s(name);
			try {
				return v == null || v.isEmpty() ? def : Double.parseDouble(v);
			} catch (NumberFormatException e) {
				throw new Fail(2, "参数错误：" + name);
			}
		}

		String need(String name, String what) {
			String v = s(name);
			if (v == null || v.trim().isEmpty())
				throw new Fail(2, "请输入" + what);
			return v.trim();
		}

		JsonObject obj() {
			if (body == null || !body.isJsonObject())
				throw new Fail(2, "请求内容错误");
			return body.getAsJsonObject();
		}
	}

	/** One request per connection (answered with Connection: close): HTTP/1.1 with Content-Length or chunked bodies. */
	void connection(Socket s) {
		try (Socket sock = s) {
			sock.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(sock.getInputStream());
			OutputStream out = sock.getOutputStream();
			String[] line = readLine(in).split(" ");
			if (line.length != 3)
				return;
			Req r = new Req();
			for (String h; !(h = readLine(in)).isEmpty();) {
				int colon = h.indexOf(':');
				if (colon > 0)
					r.headers.merge(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim(), (a, b) -> a + "; " + b);
			}
			if ("chunked".equalsIgnoreCase(r.headers.get("transfer-encoding"))) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in))
					body.write(read(in, size));
				while (!readLine(in).isEmpty()) {
					// trailers
				}
				r.raw = body.toByteArray();
			} else {
				r.raw = read(in, Integer.parseInt(r.headers.getOrDefault("content-length", "0").trim()));
			}
			Raw res = serve(r, line[1]);
			StringBuilder head = new StringBuilder("HTTP/1.1 " + res.status + (res.status == 200 ? " OK" : res.status == 404 ? " Not Found" : " Error")
					+ "\r\nContent-Type: " + res.type + "\r\nContent-Length: " + res.body.length + "\r\nConnection: close\r\n");
			for (String c : r.setCookies)
				head.append("Set-Cookie: ").append(c).append("\r\n");
			out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
			out.write(res.body);
			out.flush();
		} catch (IOException | RuntimeException e) {
			// the client went away or sent no HTTP
		}
	}

	Raw serve(Req r, String target) {
		try {
			// Paths are matched without case and with "//" folded, as the client builds some with a doubled slash.
			int mark = target.indexOf('?');
			String path = (mark < 0 ? target : target.substring(0, mark)).replaceAll("/+", "/").replaceAll("^/|/$", "");
			String key = path.toLowerCase(Locale.ROOT);
			if (mark >= 0)
				for (String pair : target.substring(mark + 1).split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0)
						r.query.put(decode(pair.substring(0, eq)).toLowerCase(Locale.ROOT), decode(pair.substring(eq + 1)));
				}
			Handler h = routes.get(key);
			for (String prefix : new String[] { DOWNLOAD, SHOW_PAGE })
				if (h == null && key.startsWith(prefix)) {
					h = routes.get(prefix);
					r.arg = decode(path.substring(prefix.length()));
				}
			return h == null ? json(404, envelope(-1, "没有这个接口：" + path, null)) : call(h, r, key);
		} catch (Exception e) {
			e.printStackTrace();
			return json(500, envelope(-1, "服务器错误：" + e, null));
		}
	}

	Raw call(Handler h, Req r, String key) throws Exception {
		String type = r.headers.get("content-type");
		String text = new String(r.raw, StandardCharsets.UTF_8).trim();
		synchronized (this) {
			try {
				if (!text.isEmpty() && (type == null || !type.startsWith("multipart/"))) {
					try {
						r.body = JsonParser.parseString(text);
					} catch (RuntimeException e) {
						throw new Fail(2, "请求内容不是JSON");
					}
				}
				if (key.startsWith("api/m")) {
					r.user = users.get(sessions.get(cookie(r)));
					if (r.user == null)
						throw new Fail(100, "请先登录");
				}
				Object data = h.run(r);
				return data instanceof Raw ? (Raw) data : json(200, envelope(0, "成功", data));
			} catch (Fail f) {
				return json(200, envelope(f.code, f.getMessage(), null));
			}
		}
	}

	static JsonObject envelope(int code, String message, Object data) {
		JsonObject o = new JsonObject();
		o.addProperty("Code", code);
		o.addProperty("Message", message);
		if (data != null)
			o.add("Data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
		return o;
	}

	static Raw json(int status, JsonElement e) {
		return new Raw(status, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
	}

	static String cookie(Req r) {
		for (String c : r.headers.getOrDefault("cookie", "").split(";")) {
			String[] kv = c.trim().split("=", 2);
			if (kv.length == 2 && kv[0].equals(COOKIE))
				return kv[1];
		}
		return "";
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static byte[] read(InputStream in, int length) throws IOException {
		byte[] data = new byte[length];
		for (int n = 0, got; n < length; n += got)
			if ((got = in.read(data, n, length - n)) < 0)
				throw new IOException("body cut short");
		return data;
	}

	/** A header line without its CRLF; "" at the end of the stream. */
	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0 && b != '\n';)
			if (b != '\r')
				line.write(b);
		return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	// ------------------------------------------------------------------ routes

	void routes() {
		routes.put("api/auth/auth", this::login);
		routes.put("api/auth/getphonesecuritycode", this::sendCode);
		routes.put("api/auth/verifysecuritycode", r -> {
			checkCode(r.need("PhoneNumber", "手机号"), r.i("Type", 0), r.s("SecurityCode"));
			return null;
		});
		routes.put("api/auth/register", this::register);
		routes.put("api/auth/resetpassword", this::resetPassword);
		routes.put("api/auth/getinitsettings", r -> settings);

		routes.put("api/muser/setpassword", this::setPassword);
		routes.put("api/muser/setuseractive", r -> {
			mine(r, "companyUid").active = true;
			return null;
		});
		routes.put("api/muser/edituserinfo", this::editUser);
		routes.put("api/muser/getcompanybyuid", this::myCompanies);

		routes.put("api/mcompany/getcompanycontacts", this::colleagues);
		routes.put("api/mcompany/getmydepartment", r -> {
			Dept d = depts.get(mine(r, "companyuid").dept);
			return d == null ? null : department(d);
		});
		routes.put("api/mcompany/invitefriends", this::invite);
		routes.put("api/mcompany/getstatisticsbycompany", this::statistics);

		routes.put("api/mshow/getallavaibleshows", r -> {
			Member me = inCompany(r, "companyId");
			return page(r, filter(shows.values(), s -> s.get("_company").getAsInt() == me.company), this::strip);
		});
		routes.put(SHOW_PAGE, this::showPage);

		routes.put("api/mcrmcustomer/searchcrmcustomerbycondition", this::searchCustomers);
		routes.put("api/mcrmcustomer/getcrmcustomerdetailbyid", r -> view(record(r, r.i("id", 0))));
		routes.put("api/mcrmcustomer/createcrmcustomer", r -> createRecord(r, true));
		routes.put("api/mcrmcustomer/updatecrmcustomer", this::updateRecord);
		routes.put("api/mcrmcustomer/deletecrmcustomer", this::deleteRecord);
		routes.put("api/mcrmcustomer/setfollowstatus", r -> setStatus(r, "CustomerId", "FStatus"));
		routes.put("api/mcrmcustomer/getnearbycustomers", this::nearby);
		routes.put("api/mcrmcustomer/transfercustomertoother", this::transfer);

		routes.put("api/mcrmcustomercontacter/searchcrmcustomercontactbycondition", this::searchContacts);
		routes.put("api/mcrmcustomercontacter/getcontactsbycustomerid", r -> {
			int customer = record(r, r.i("customerId", 0)).get("Id").getAsInt();
			return list(sorted(filter(contacts.values(), c -> c.get("ECRMCustomerId").getAsInt() == customer), 1, "Name"), this::viewContact);
		});
		routes.put("api/mcrmcustomercontacter/getcustomercontacterdetailbyid", r -> viewContact(contact(r, r.i("id", 0))));
		routes.put("api/mcrmcustomercontacter/createcustomercontact", r -> saveContact(r, true));
		routes.put("api/mcrmcustomercontacter/updatecustomercontact", r -> saveContact(r, false));
		routes.put("api/mcrmcustomercontacter/deletecrmcustomercontact", r -> {
			contacts.remove(contact(r, r.i("id", 0)).get("Id").getAsInt());
			return null;
		});

		routes.put("api/msalesleads/searchsalesleadsbycondition", this::searchLeads);
		routes.put("api/msalesleads/getsalesleadsdetailbyid", r -> view(record(r, r.i("id", 0))));
		routes.put("api/msalesleads/createsalesleads", r -> createRecord(r, false));
		routes.put("api/msalesleads/updatesalesleads", this::updateRecord);
		routes.put("api/msalesleads/deletesalesleads", this::deleteRecord);
		routes.put("api/msalesleads/settracestatus", r -> setStatus(r, "SalesLeadsId", "TStatus"));
		routes.put("api/msalesleads/transfersalesleadstocustomer", this::toCustomer);

		routes.put("api/mfollowup/getfollowuprecordsbysalesid", r -> {
			int id = record(r, r.i("SalesId", 0)).get("Id").getAsInt();
			return list(sorted(filter(follows.values(), f -> f.get("ESalesLeadsId").getAsInt() == id), 0, null), this::viewFollow);
		});
		routes.put("api/mfollowup/getfollowupdetailinfo", r -> {
			JsonObject f = follow(r, r.i("id", 0));
			JsonObject v = viewFollow(f);
			JsonArray comments = f.getAsJsonArray("_comments"), newestFirst = new JsonArray();
			for (int i = comments.size() - 1; i >= 0; i--)
				newestFirst.add(comments.get(i).deepCopy());
			v.add("UserComments", newestFirst);
			return v;
		});
		routes.put("api/mfollowup/createfollowuprecord", this::createFollow);
		routes.put("api/mfollowup/createcommnet", this::comment);
		// FollowupRecordService.delte: POST api/MFollowup/?id= (the id is its JSON body too).
		routes.put("api/mfollowup", r -> {
			follows.remove(follow(r, r.i("id", 0)).get("Id").getAsInt());
			return null;
		});

		routes.put("file/upload", this::upload);
		routes.put("file/uploadresize", this::upload);
		routes.put(DOWNLOAD, r -> {
			StoredFile f = files.get(r.arg);
			return f == null ? new Raw(404, "text/plain; charset=utf-8", "没有这个文件".getBytes(StandardCharsets.UTF_8))
					: new Raw(200, f.type, f.data);
		});
	}

	// ------------------------------------------------------------------ auth

	Object login(Req r) {
		User u = byLogin(r.s("UserName"));
		if (u == null || !u.password.equals(r.s("Password")))
			throw new Fail(100001, "用户名或密码错误");
		return signIn(r, u);
	}

	Object sendCode(Req r) {
		String phone = r.need("PhoneNumber", "手机号");
		int type = r.i("Type", 0);
		if (type == 0 && byLogin(phone) != null)
			throw new Fail(-1, "该手机号已注册");
		if (type == 1 && byLogin(phone) == null)
			throw new Fail(-1, "该手机号尚未注册");
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone + "#" + type, code);
		sms(phone, type, code, (type == 0 ? "注册" : "找回密码") + "验证码：" + code);
		return null;
	}

	void checkCode(String phone, int type, String code) {
		if (code == null || !code.equals(codes.get(phone + "#" + type)))
			throw new Fail(-1, "验证码错误");
	}

	Object register(Req r) {
		String phone = r.need("PhoneNumber", "手机号");
		checkCode(phone, 0, r.s("SecurityCode"));
		if (byLogin(phone) != null)
			throw new Fail(-1, "该手机号已注册");
		String companyName = r.need("CompanyName", "公司名称");
		User u = new User();
		u.id = "u" + nextId++;
		u.login = u.phone = phone;
		u.password = password(r.s("Password"));
		u.name = r.s("TrueName") == null ? "" : r.s("TrueName").trim();
		u.confirmed = true;
		users.put(u.id, u);
		codes.remove(phone + "#0");

		Company c = new Company();
		c.id = nextId++;
		c.name = companyName;
		companies.put(c.id, c);
		Member m = join(u, c.id, 0, true);
		Dept d = new Dept();
		d.id = nextId++;
		d.company = c.id;
		d.manager = m.id;
		d.name = companyName;
		depts.put(d.id, d);
		m.dept = d.id;
		for (JsonObject seed : showSeeds) {
			JsonObject show = new JsonObject();
			int id = nextId++;
			show.addProperty("Id", id);
			for (String k : new String[] { "Name", "Description", "PosterUrl" })
				if (seed.has(k))
					show.add(k, seed.get(k));
			show.addProperty("QRImageUrl", "/" + DOWNLOAD + store("qr.png", null, qrCode(baseUrl() + SHOW_PAGE + id)));
			show.addProperty("ViewCount", 0);
			show.addProperty("TotalFollowCount", 0);
			show.addProperty("_company", c.id);
			shows.put(id, show);
		}
		return signIn(r, u);
	}

	Object resetPassword(Req r) {
		String phone = r.need("PhoneNumber", "手机号");
		checkCode(phone, 1, r.s("SecurityCode"));
		User u = byLogin(phone);
		if (u == null)
			throw new Fail(-1, "该手机号尚未注册");
		u.password = password(r.s("Password"));
		u.confirmed = true;
		codes.remove(phone + "#1");
		return null;
	}

	Object setPassword(Req r) {
		r.user.password = password(r.s("NewPassword"));
		r.user.confirmed = true;
		return null;
	}

	static String password(String pw) {
		if (pw == null || pw.length() < 6)
			throw new Fail(2, "密码长度至少为6位");
		return pw;
	}

	/**
	 * Opens a session for the user: the cookie lives ten years, so a saved login goes on working. Expires is written
	 * in the Netscape form (dd-MMM-yyyy), the one the client's HttpClient cookie spec reads.
	 */
	JsonObject signIn(Req r, User u) {
		byte[] token = new byte[18];
		random.nextBytes(token);
		String id = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(token);
		sessions.put(id, u.id);
		r.setCookies.add(COOKIE + "=" + id + "; Path=/; Max-Age=315360000; Expires="
				+ format(new Date(System.currentTimeMillis() + 315360000000L), "EEE, dd-MMM-yyyy HH:mm:ss 'GMT'") + "; HttpOnly");
		return mobileUser(u, current(u));
	}

	void sms(String phone, int type, String code, String text) {
		outbox.put(phone + "#" + type, code);
		System.out.println("[SMS to " + phone + "] " + text);
	}

	User byLogin(String login) {
		for (User u : users.values())
			if (u.login.equals(login))
				return u;
		return null;
	}

	// ------------------------------------------------------------------ users and companies

	Member join(User u, int company, int dept, boolean active) {
		Member m = new Member();
		m.id = nextId++;
		m.company = company;
		m.dept = dept;
		m.user = u.id;
		m.active = active;
		members.put(m.id, m);
		if (current(u) == null)
			u.current = m.id;
		return m;
	}

	/** The company the user last worked in. */
	Member current(User u) {
		Member m = members.get(u.current);
		if (m != null && m.user.equals(u.id))
			return m;
		for (Member other : members.values())
			if (other.user.equals(u.id))
				return other;
		return null;
	}

	Member memberOf(User u, int company) {
		for (Member m : members.values())
			if (m.company == company && m.user.equals(u.id))
				return m;
		return null;
	}

	/** The session user's membership named by a parameter; using it makes it the user's current company. */
	Member mine(Req r, String param) {
		Member m = members.get(r.i(param, 0));
		if (m == null || !m.user.equals(r.user.id))
			throw new Fail(-1, "请先选择您所在的公司");
		r.user.current = m.id;
		return m;
	}

	Member inCompany(Req r, String param) {
		Member m = memberOf(r.user, r.i(param, 0));
		if (m == null)
			throw new Fail(-1, "您不是该公司的成员");
		r.user.current = m.id;
		return m;
	}

	static String avatarUrl(User u) {
		return u.avatarId == null || u.avatarId.isEmpty() ? null : DOWNLOAD + u.avatarId;
	}

	static String displayName(User u) {
		return u.name.isEmpty() ? u.phone : u.name;
	}

	JsonObject mobileUser(User u, Member m) {
		JsonObject o = new JsonObject();
		o.addProperty("Id", u.id);
		o.addProperty("IsPhoneConfirmed", u.confirmed);
		o.addProperty("TrueName", u.name);
		o.addProperty("Phone", u.phone);
		o.addProperty("Email", u.email);
		o.addProperty("Memo", u.memo);
		o.addProperty("AvatarId", u.avatarId);
		o.addProperty("AvatarUrl", avatarUrl(u));
		o.addProperty("Title", u.title);
		if (m != null) {
			o.addProperty("CurrentCompnayId", m.company);
			o.addProperty("CurrentComanyUid", m.id);
			o.addProperty("CompanyName", companies.get(m.company).name);
			o.addProperty("IsUserActive", m.active);
		}
		return o;
	}

	Object editUser(Req r) {
		User u = r.user;
		if (r.s("TrueName") != null)
			u.name = r.s("TrueName").trim();
		if (r.s("Phone") != null && !r.s("Phone").trim().isEmpty())
			u.phone = r.s("Phone").trim();
		if (r.s("Email") != null)
			u.email = r.s("Email");
		if (r.s("Title") != null)
			u.title = r.s("Title");
		if (r.s("Memo") != null)
			u.memo = r.s("Memo");
		if (r.s("AvatarId") != null && !r.s("AvatarId").isEmpty()) {
			if (!files.containsKey(r.s("AvatarId")))
				throw new Fail(2, "头像文件不存在");
			u.avatarId = r.s("AvatarId");
		}
		Member m = memberOf(u, r.i("CurrentCompnayId", 0));
		return mobileUser(u, m != null ? m : current(u));
	}

	Object myCompanies(Req r) {
		if (!r.user.id.equals(r.s("userId")))
			throw new Fail(-1, "只能查看自己的公司");
		JsonArray out = new JsonArray();
		for (Member m : members.values())
			if (m.user.equals(r.user.id)) {
				JsonObject c = new JsonObject();
				c.addProperty("CompanyId", m.company);
				c.addProperty("ComanyUid", m.id);
				c.addProperty("Name", companies.get(m.company).name);
				c.addProperty("IsUserActive", m.active);
				out.add(c);
			}
		return out;
	}

	Object colleagues(Req r) {
		Member me = inCompany(r, "companyId");
		return page(r, filter(members.values(), m -> m.company == me.company), m -> mobileUser(users.get(m.user), m));
	}

	JsonObject department(Dept d) {
		JsonObject o = new JsonObject();
		o.addProperty("Id", d.id);
		o.addProperty("Name", d.name);
		return o;
	}

	/**
	 * Each friend joins the inviter's company (and department) as an inactive member. A phone that has no account yet
	 * gets one, unconfirmed, whose initial password goes out by SMS (outbox purpose 2).
	 */
	Object invite(Req r) {
		Member inviter = mine(r, "companyUid");
		JsonArray friends = r.obj().getAsJsonArray("Friends");
		if (friends == null || friends.size() == 0)
			throw new Fail(2, "请选择要邀请的人");
		for (JsonElement e : friends) {
			JsonObject f = e.getAsJsonObject();
			String phone = f.has("phoneNumber") ? f.get("phoneNumber").getAsString().replaceAll("[\\s-]", "") : "";
			if (phone.isEmpty())
				throw new Fail(2, "手机号不能为空");
			User u = byLogin(phone);
			if (u != null && memberOf(u, inviter.company) != null)
				throw new Fail(-1, phone + " 已在公司中");
			if (u == null) {
				u = new User();
				u.id = "u" + nextId++;
				u.login = u.phone = phone;
				u.name = f.has("name") ? f.get("name").getAsString() : "";
				u.password = String.format("%06d", random.nextInt(1000000));
				users.put(u.id, u);
				sms(phone, 2, u.password, displayName(r.user) + "邀请您加入" + companies.get(inviter.company).name
						+ "，登录账号为本手机号，初始密码：" + u.password);
			}
			join(u, inviter.company, inviter.dept, false);
		}
		return null;
	}

	/** New customers, leads and follow-ups of the company since midnight (server time). */
	Object statistics(Req r) {
		Member me = inCompany(r, "companyId");
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		String today = iso(midnight.getTime());
		int customers = 0, leads = 0, followups = 0;
		for (JsonObject o : records.values())
			if (o.get("ECompanyId").getAsInt() == me.company) {
				if (o.has("_customer") && o.get("_since").getAsString().compareTo(today) >= 0)
					customers++;
				if (!o.has("_customer") && o.get("CreateTime").getAsString().compareTo(today) >= 0)
					leads++;
			}
		for (JsonObject f : follows.values())
			if (records.get(f.get("ESalesLeadsId").getAsInt()).get("ECompanyId").getAsInt() == me.company
					&& f.get("CreateTime").getAsString().compareTo(today) >= 0)
				followups++;
		JsonObject o = new JsonObject();
		o.addProperty("IncrementalCustomerCount", customers);
		o.addProperty("IncrementalSalesLeadsCount", leads);
		o.addProperty("IncrementalFollowCount", followups);
		return o;
	}

	/** The show's page for the app's WebView and for sharing; each visit counts as a view. */
	Object showPage(Req r) {
		JsonObject s;
		try {
			s = shows.get(Integer.parseInt(r.arg));
		} catch (NumberFormatException e) {
			s = null;
		}
		if (s == null)
			return new Raw(404, "text/html; charset=utf-8", "<!DOCTYPE html><html><body><p>展会不存在</p></body></html>".getBytes(StandardCharsets.UTF_8));
		s.addProperty("ViewCount", s.get("ViewCount").getAsInt() + 1);
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + html(s.get("Name").getAsString()) + "</title></head><body>"
				+ (s.has("PosterUrl") ? "<img src=\"" + html(s.get("PosterUrl").getAsString()) + "\" style=\"width:100%\">" : "")
				+ "<h1>" + html(s.get("Name").getAsString()) + "</h1>"
				+ "<p>" + html(s.has("Description") ? s.get("Description").getAsString() : "") + "</p>"
				+ "<p>" + html(companies.get(s.get("_company").getAsInt()).name) + " · 浏览 " + s.get("ViewCount").getAsInt() + " 次</p>"
				+ "</body></html>";
		return new Raw(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ------------------------------------------------------------------ leads and customers

	/** A lead or customer of one of the session user's companies. */
	JsonObject record(Req r, int id) {
		JsonObject o = records.get(id);
		if (o == null || memberOf(r.user, o.get("ECompanyId").getAsInt()) == null)
			throw new Fail(-1, "记录不存在或已删除");
		return o;
	}

	Object createRecord(Req r, boolean customer) {
		JsonObject b = r.obj();
		Member me = mine(r, "ECompanyUserId");
		JsonObject o = new JsonObject();
		int id = nextId++;
		o.addProperty("Id", id);
		o.addProperty("CreateTime", now());
		o.addProperty("ECompanyId", me.company);
		o.addProperty("ECompanyUserId", me.id);
		if (customer) {
			o.addProperty("_customer", true);
			o.addProperty("_since", now());
		}
		fill(o, b, me.company);
		records.put(id, o);
		return null;
	}

	/** Updates what the client may change; the owner changes only by transfer. */
	Object updateRecord(Req r) {
		JsonObject b = r.obj();
		JsonObject o = record(r, b.has("Id") ? b.get("Id").getAsInt() : 0);
		fill(o, b, o.get("ECompanyId").getAsInt());
		return null;
	}

	/** Copies the client's fields into a lead, customer or contact and stamps the change. */
	void fill(JsonObject o, JsonObject b, int company) {
		for (Map.Entry<String, JsonElement> e : b.entrySet())
			if (!SERVER_KEYS.contains(e.getKey()) && !e.getKey().startsWith("_"))
				o.add(e.getKey(), e.getValue().deepCopy());
		touch(o);
		Integer dept = integer(o, "OwnDepartmentId");
		if (dept != null && (depts.get(dept) == null || depts.get(dept).company != company))
			o.remove("OwnDepartmentId");
		if (o.has("Birthday"))
			o.addProperty("Birthday", lenientDate(str(o, "Birthday")));
	}

	Object deleteRecord(Req r) {
		int id = record(r, r.i("id", 0)).get("Id").getAsInt();
		records.remove(id);
		follows.values().removeIf(f -> f.get("ESalesLeadsId").getAsInt() == id);
		contacts.values().removeIf(c -> c.get("ECRMCustomerId").getAsInt() == id);
		return null;
	}

	Object setStatus(Req r, String idParam, String field) {
		JsonObject o = record(r, r.i(idParam, 0));
		o.addProperty(field, r.i("Status", 0));
		touch(o);
		return null;
	}

	Object toCustomer(Req r) {
		JsonObject o = record(r, r.i("SalesLeadsId", 0));
		if (o.has("_customer"))
			throw new Fail(-1, "该线索已转为客户");
		String name = r.s("CustomerName");
		o.addProperty("CustomerName", name == null || name.trim().isEmpty() ? str(o, "Name") : name.trim());
		o.addProperty("_customer", true);
		o.addProperty("_since", now());
		touch(o);
		return null;
	}

	/** Hands a lead or customer to a colleague of the same company. */
	Object transfer(Req r) {
		JsonObject o = record(r, r.i("CustomerId", 0));
		Member to = members.get(r.i("ResponseUid", 0));
		if (to == null || to.company != o.get("ECompanyId").getAsInt())
			throw new Fail(-1, "请选择本公司的同事");
		o.addProperty("ECompanyUserId", to.id);
		touch(o);
		return null;
	}

	/** Marks the record changed last (by a sequence, so that changes in the same second keep their order). */
	void touch(JsonObject o) {
		o.addProperty("_changed", nextId++);
	}

	Object searchCustomers(Req r) {
		Member me = mine(r, "SearchUid");
		Integer status = r.opt("FStatus"), type = r.opt("CType");
		List<JsonObject> found = filter(scope(me, records.values(), r.i("CRRange", 0)), o -> o.has("_customer")
				&& matches(r, o, "CustomerName", "Name", "MobilePhone", "Telphone")
				&& (status == null || status == code(o, "FStatus")) && (type == null || type == code(o, "Type")));
		return page(r, sorted(found, r.i("SOrder", 2), "CustomerName"), this::view);
	}

	Object searchLeads(Req r) {
		Member me = mine(r, "SearchUid");
		Integer status = r.opt("TStatus");
		List<JsonObject> found = filter(scope(me, records.values(), r.i("SRange", 0)), o -> !o.has("_customer")
				&& matches(r, o, "Name", "CompnayName", "MobilePhone", "Telphone")
				&& (status == null || status == code(o, "TStatus")));
		return page(r, sorted(found, r.i("SOrder", 2), "Name"), this::view);
	}

	/**
	 * Customers with a location within "distance" metres of the point, nearest first. A customer's location is the
	 * one the client sent in SaleAddress or, failing that, the first located follow-up recorded for it.
	 */
	Object nearby(Req r) {
		Member me = mine(r, "uid");
		double lat = r.d("latitude", 0), lng = r.d("longtitude", 0), max = r.d("distance", 10000);
		Map<JsonObject, Double> distance = new HashMap<>();
		for (JsonObject o : records.values()) {
			JsonObject a = o.getAsJsonObject("SaleAddress");
			Double oLat = number(a, "latitude"), oLng = number(a, "longtitude");
			if (o.has("_customer") && o.get("ECompanyId").getAsInt() == me.company && oLat != null && oLng != null && oLat > 0 && oLng > 0) {
				double m = metres(lat, lng, oLat, oLng);
				if (m <= max)
					distance.put(o, m);
			}
		}
		List<JsonObject> found = new ArrayList<>(distance.keySet());
		found.sort(Comparator.comparing(distance::get));
		return list(found, this::view);
	}

	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** A lead or customer as the client reads it, with the owner's and department's names filled in. */
	JsonObject view(JsonObject o) {
		JsonObject v = strip(o);
		v.addProperty("ECompanyUserName", displayName(users.get(members.get(o.get("ECompanyUserId").getAsInt()).user)));
		Dept d = depts.get(code(o, "OwnDepartmentId"));
		v.addProperty("DepartmentName", d == null ? null : d.name);
		String card = str(o, "MemberCardLocalServerUrlId");
		v.addProperty("MemberCardUrl", card == null ? null : DOWNLOAD + card);
		return v;
	}

	// ------------------------------------------------------------------ contacts

	JsonObject contact(Req r, int id) {
		JsonObject c = contacts.get(id);
		if (c == null || memberOf(r.user, c.get("ECompanyId").getAsInt()) == null)
			throw new Fail(-1, "联系人不存在或已删除");
		return c;
	}

	Object saveContact(Req r, boolean create) {
		JsonObject b = r.obj();
		JsonObject c;
		if (create) {
			Member me = mine(r, "ECompanyUserId");
			c = new JsonObject();
			c.addProperty("Id", nextId++);
			c.addProperty("CreateTime", now());
			c.addProperty("ECompanyId", me.company);
			c.addProperty("ECompanyUserId", me.id);
		} else {
			c = contact(r, b.has("Id") ? b.get("Id").getAsInt() : 0);
		}
		JsonObject customer = records.get(b.has("ECRMCustomerId") ? b.get("ECRMCustomerId").getAsInt() : 0);
		if (customer == null || !customer.has("_customer") || customer.get("ECompanyId").getAsInt() != c.get("ECompanyId").getAsInt())
			throw new Fail(2, "请选择客户");
		fill(c, b, c.get("ECompanyId").getAsInt());
		contacts.put(c.get("Id").getAsInt(), c);
		return null;
	}

	Object searchContacts(Req r) {
		Member me = mine(r, "SearchUid");
		List<JsonObject> found = filter(scope(me, contacts.values(), r.i("SearchRange", 0)),
				c -> matches(r, c, "Name", "MobilePhone", "Telphone"));
		return page(r, sorted(found, 1, "Name"), this::viewContact);
	}

	JsonObject viewContact(JsonObject c) {
		JsonObject v = strip(c);
		v.add("CRMCustomerName", records.get(c.get("ECRMCustomerId").getAsInt()).get("CustomerName"));
		return v;
	}

	// ------------------------------------------------------------------ follow-ups

	JsonObject follow(Req r, int id) {
		JsonObject f = follows.get(id);
		if (f == null)
			throw new Fail(-1, "跟进记录不存在或已删除");
		record(r, f.get("ESalesLeadsId").getAsInt());
		return f;
	}

	/** Records a follow-up of a lead or customer; its author is the session user, whatever the client sent. */
	Object createFollow(Req r) {
		JsonObject b = r.obj();
		JsonObject target = record(r, b.has("ESalesLeadsId") ? b.get("ESalesLeadsId").getAsInt() : 0);
		JsonObject f = new JsonObject();
		int id = nextId++;
		f.addProperty("Id", id);
		f.addProperty("CreateTime", now());
		f.add("ESalesLeadsId", target.get("Id"));
		for (String k : new String[] { "Comment", "Type", "Address", "latitude", "longtitude" })
			if (b.has(k))
				f.add(k, b.get(k));
		f.addProperty("FollowupUserName", displayName(r.user));
		f.addProperty("FollowupUserAvater", avatarUrl(r.user) == null ? "" : avatarUrl(r.user));
		JsonArray medias = new JsonArray();
		for (JsonElement e : b.getAsJsonArray("Medias")) {
			JsonObject media = new JsonObject();
			for (String k : new String[] { "MType", "LocalServerUrlId" })
				media.add(k, e.getAsJsonObject().get(k));
			if (!files.containsKey(str(media, "LocalServerUrlId")))
				throw new Fail(2, "附件不存在");
			medias.add(media);
		}
		if (str(f, "Comment") == null && medias.size() == 0)
			throw new Fail(2, "请输入跟进内容");
		f.add("Medias", medias);
		f.add("_comments", new JsonArray());
		follows.put(id, f);
		touch(target);
		JsonObject address = target.getAsJsonObject("SaleAddress");
		Double lat = number(f, "latitude"), lng = number(f, "longtitude");
		if (lat != null && lng != null && lat > 0 && lng > 0 && (number(address, "latitude") == null || number(address, "latitude") <= 0)) {
			address.addProperty("latitude", lat);
			address.addProperty("longtitude", lng);
		}
		return viewFollow(f);
	}

	Object comment(Req r) {
		JsonObject f = follow(r, r.i("EFollowupRecordId", 0));
		String text = r.need("CommentContent", "评论内容");
		JsonObject c = new JsonObject();
		c.addProperty("CommentContent", text);
		c.addProperty("CommentUserName", displayName(r.user));
		f.getAsJsonArray("_comments").add(c);
		return null;
	}

	JsonObject viewFollow(JsonObject f) {
		JsonObject v = strip(f);
		v.addProperty("CommentCount", f.getAsJsonArray("_comments").size());
		return v;
	}

	// ------------------------------------------------------------------ files

	/** Stores the multipart part "picture" (any file: photos, cards, recordings); answers a bare array. */
	Object upload(Req r) {
		String type = r.headers.get("content-type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		JsonObject item = new JsonObject();
		item.addProperty("Code", 400);
		item.addProperty("Error", "没有上传文件");
		if (at >= 0) {
			byte[] delimiter = ("--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
			for (int start = indexOf(r.raw, delimiter, 0); start >= 0;) {
				int next = indexOf(r.raw, delimiter, start + delimiter.length);
				int headEnd = indexOf(r.raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				if (next < 0 || headEnd < 0 || headEnd > next)
					break;
				String head = new String(r.raw, start, headEnd - start, StandardCharsets.UTF_8);
				String name = header(head, "filename");
				if (name != null && "picture".equals(header(head, "name"))) {
					byte[] data = Arrays.copyOfRange(r.raw, headEnd + 4, next - 2);
					String partType = null;
					for (String line : head.split("\r\n"))
						if (line.toLowerCase(Locale.ROOT).startsWith("content-type:"))
							partType = line.substring(13).trim();
					String id = store(name, partType, data);
					item = new JsonObject();
					item.addProperty("FileID", id);
					item.addProperty("Code", 200);
					break;
				}
				start = next;
			}
		}
		JsonArray out = new JsonArray();
		out.add(item);
		return json(200, out);
	}

	String store(String name, String type, byte[] data) {
		byte[] id = new byte[9];
		random.nextBytes(id);
		StoredFile f = new StoredFile();
		f.type = URLConnection.guessContentTypeFromName(name);
		if (f.type == null)
			f.type = type != null ? type : "application/octet-stream";
		f.data = data;
		String key = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(id);
		files.put(key, f);
		return key;
	}

	/** A PNG QR code of the text, as the real backend serves for each show's share page. */
	static byte[] qrCode(String text) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			MatrixToImageWriter.writeToStream(new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200), "PNG", out);
			return out.toByteArray();
		} catch (WriterException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static String header(String head, String attribute) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + attribute + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ------------------------------------------------------------------ searching and paging

	/** Range 0: the whole company; 1: mine; 2: my subordinates, the other members of the departments I head. */
	List<JsonObject> scope(Member me, Collection<JsonObject> all, int range) {
		Set<Integer> subordinates = new HashSet<>();
		for (Member m : members.values())
			if (m.id != me.id && depts.containsKey(m.dept) && depts.get(m.dept).manager == me.id)
				subordinates.add(m.id);
		return filter(all, o -> {
			int owner = o.get("ECompanyUserId").getAsInt();
			return o.get("ECompanyId").getAsInt() == me.company
					&& (range == 1 ? owner == me.id : range == 2 ? subordinates.contains(owner) : true);
		});
	}

	/** The search every list shares: NameToSearch, a part of any of the given fields (none: all match). */
	static boolean matches(Req r, JsonObject o, String... fields) {
		String name = r.s("NameToSearch");
		if (name == null || name.trim().isEmpty())
			return true;
		for (String f : fields) {
			String v = str(o, f);
			if (v != null && v.toLowerCase(Locale.ROOT).contains(name.trim().toLowerCase(Locale.ROOT)))
				return true;
		}
		return false;
	}

	/** SOrder 0: newest first (ids grow); 1: by name (Chinese collation), then newest first; 2 (default): last changed first. */
	static List<JsonObject> sorted(List<JsonObject> list, int order, String nameField) {
		Comparator<JsonObject> c = Comparator.comparing(o -> -o.get(order == 2 ? "_changed" : "Id").getAsInt());
		if (order == 1)
			c = Comparator.comparing((JsonObject o) -> str(o, nameField) == null ? "" : str(o, nameField), Collator.getInstance(Locale.CHINA)).thenComparing(c);
		list.sort(c);
		return list;
	}

	/** pageIndex counts from 1; pageSize defaults to 20. */
	static <T> JsonArray page(Req r, List<T> list, java.util.function.Function<T, JsonObject> view) {
		int size = r.i("pageSize", 20) > 0 ? r.i("pageSize", 20) : 20, from = (Math.max(r.i("pageIndex", 1), 1) - 1) * size;
		return list(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())), view);
	}

	static <T> JsonArray list(List<T> list, java.util.function.Function<T, JsonObject> view) {
		JsonArray out = new JsonArray();
		for (T t : list)
			out.add(view.apply(t));
		return out;
	}

	static <T> List<T> filter(Collection<T> all, Predicate<T> p) {
		List<T> out = new ArrayList<>();
		for (T t : all)
			if (p.test(t))
				out.add(t);
		return out;
	}

	// ------------------------------------------------------------------ JSON and dates

	/** A copy without the server's own "_" keys. */
	JsonObject strip(JsonObject o) {
		JsonObject v = new JsonObject();
		for (Map.Entry<String, JsonElement> e : o.entrySet())
			if (!e.getKey().startsWith("_"))
				v.add(e.getKey(), e.getValue().deepCopy());
		return v;
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || !e.isJsonPrimitive() || e.getAsString().trim().isEmpty() ? null : e.getAsString();
	}

	static Integer integer(JsonObject o, String key) {
		Double d = number(o, key);
		return d == null ? null : d.intValue();
	}

	/** A settings code of a record: absent means 0, the default of the client's models. */
	static int code(JsonObject o, String key) {
		Integer v = integer(o, key);
		return v == null ? 0 : v;
	}

	static Double number(JsonObject o, String key) {
		try {
			return str(o, key) == null ? null : Double.valueOf(str(o, key));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Dates go out in UTC as yyyy-MM-dd'T'HH:mm:ss'Z', the form the client's Gson reads. */
	static String now() {
		return iso(new Date());
	}

	static String iso(Date d) {
		return format(d, "yyyy-MM-dd'T'HH:mm:ss'Z'");
	}

	static String format(Date d, String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(d);
	}

	/** A date the client's Gson wrote ("Jan 5, 2016, 3:04:05 PM", in its own zone, this machine's); null if unreadable. */
	static String lenientDate(String s) {
		try {
			return iso(new SimpleDateFormat("MMM d, yyyy, h:mm:ss a", Locale.US).parse(s.replace('\u202f', ' ')));
		} catch (ParseException e) {
			return null;
		}
	}
}
