package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pribevan.zjnews.net.data.AdInfoResult;
import com.pribevan.zjnews.net.data.BaseResult;
import com.pribevan.zjnews.net.data.BindSinaResult;
import com.pribevan.zjnews.net.data.CancelCollectResult;
import com.pribevan.zjnews.net.data.ContributeSubmitResult;
import com.pribevan.zjnews.net.data.GetAppsResult;
import com.pribevan.zjnews.net.data.GetChannelListResult;
import com.pribevan.zjnews.net.data.GetCollectResult;
import com.pribevan.zjnews.net.data.GetFocusNewsListResult;
import com.pribevan.zjnews.net.data.GetMagazineDetailResult;
import com.pribevan.zjnews.net.data.GetMagazineStageResult;
import com.pribevan.zjnews.net.data.GetMagzineListResult;
import com.pribevan.zjnews.net.data.GetMyCommentResult;
import com.pribevan.zjnews.net.data.GetNewsCommentResult;
import com.pribevan.zjnews.net.data.GetNewsListResult;
import com.pribevan.zjnews.net.data.GetPMResult;
import com.pribevan.zjnews.net.data.GetPushResult;
import com.pribevan.zjnews.net.data.GetSpecialListResult;
import com.pribevan.zjnews.net.data.GetVoteDetailResult;
import com.pribevan.zjnews.net.data.GetVotesResult;
import com.pribevan.zjnews.net.data.GoodResult;
import com.pribevan.zjnews.net.data.LabelResult;
import com.pribevan.zjnews.net.data.LoginResult;
import com.pribevan.zjnews.net.data.NewsDetailsResult;
import com.pribevan.zjnews.net.data.OtherNewsDetailResult;
import com.pribevan.zjnews.net.data.SearchNewsResult;
import com.pribevan.zjnews.net.data.SubmitCollectionResult;
import com.pribevan.zjnews.net.data.SubmitCommentResult;
import com.pribevan.zjnews.net.data.SubmitVotesResult;
import com.pribevan.zjnews.net.data.UnBindSinaResult;
import com.pribevan.zjnews.net.data.UpdateDeviceInfoResult;
import com.pribevan.zjnews.net.data.UploadFileResult;
import com.pribevan.zjnews.net.data.WeatherResult;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's news server, which can't be had here. It serves the servlets the app
 * calls (UserServlet, NewsServlet, ChannelServlet, MagazineServlet, SystemServlet, APPServlet,
 * ADServlet, UploadServlet) on any host and path prefix, routed on the servlet name and the
 * "action" field, plus the static article JSON, the weather feed, placeholder pictures, videos
 * and the ad/app pages. Every answer is computed from the data loaded from seed.json at start
 * and from what earlier requests did, and is written through the app's own net.data result
 * classes (Gson), so the field names are the app's.
 *
 * <p>{@link #start()} binds 127.0.0.1 on a free port and points the JVM's HTTP proxy settings at
 * it, so the app's HttpURLConnection requests to http://&lt;any host&gt;:82/... reach it.
 * {@link #stop()} undoes that.
 */
public class NewsServer {

	/** Page sizes: news lists, comments, push messages; magazines. */
	public static final int PAGE = 10;
	public static final int MAGAZINE_PAGE = 4;
	/** Base of the URLs of uploaded files: FILE_URL + fileid + ".jpg". */
	public static final String FILE_URL = "http://api.news.example:82/upload/file/";
	/** The user id the app sends when nobody is logged in. */
	public static final String ANONYMOUS = "-100";

	private static final String TIME = "yyyy-MM-dd HH:mm:ss";
	private static final String[] SERVLETS = { "UserServlet", "NewsServlet", "ChannelServlet",
			"MagazineServlet", "SystemServlet", "APPServlet", "ADServlet", "UploadServlet" };
	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	// ------------------------------------------------------------------ records tests can read

	public static class User {
		public String userid, loginname, username, password, phone = "", gender = "";
		public String portrait = "", protraitUrl = "", sinaaccount = "", tencentaccount = "";
		/** Every session id handed out by a login or registration, the latest last. */
		public List<String> sessions = new ArrayList<String>();

		public String sessionid() {
			return sessions.isEmpty() ? "" : sessions.get(sessions.size() - 1);
		}
	}

	public static class Comment {
		public int commentid;
		public long newsid;
		public String userid = ANONYMOUS;
		/** 0 for a comment on the news itself, else the commentid replied to. */
		public int replyid;
		public String content, address = "", addtime;
		double hoursAgo;
	}

	public static class Collect {
		public String collectid, userid, collecttime;
		public long newsid;
		double hoursAgo;
	}

	public static class Contribution {
		public long contributeid;
		public String userid, title, content, address, addtime;
		public List<Long> pictures = new ArrayList<Long>();
	}

	public static class Device {
		public String devicetoken, channelids, devicetype, pushstate, siteid, updatetime;
	}

	public static class Upload {
		public long fileid;
		public String filename, url;
		public byte[] bytes;
	}

	public static class Request {
		public String method, host, path, servlet, action;
		/** The fields of the query string and of the JSON (or form) body together. */
		public JsonObject params;
		public int status;
		/** The JSON answered to a servlet call (null for static files). */
		public String answer;

		public String param(String key) {
			return str(params, key);
		}

		@Override
		public String toString() {
			return method + " " + host + path + " " + params + " -> " + status;
		}
	}

	// ------------------------------------------------------------------ seed data

	public static class Channel {
		public String channelid, channelname, parentid;
		public int template = 1, commentstyle = 2, isdefault = 1, sortid;
	}

	public static class News {
		public long newsid;
		public String channelid;
		/** 1 article, 2 picture set, 3 article. */
		public int type = 1;
		/** 1 news, 2 special topic (newsid is then the special id). */
		public int datafrom = 1;
		public String title, source = "", author = "", showlabel = "", introduction = "", content = "";
		public List<String> pics = new ArrayList<String>();
		/** Shown in the channel's headline carousel. */
		public boolean focus;
		/** 0 follow the channel, 1 off, 2 on, 3 on after review. */
		public int commentstyle;
		public int likecount;
		public List<Long> related = new ArrayList<Long>();
		double hoursAgo;
		public transient String publishtime;
		/** Paging cursor: larger is newer. */
		public transient int sortid;
	}

	public static class Special {
		public long specialid;
		public String channelid, title, toppic, introduction = "", editorNote = "", editorName = "", showlabel = "";
		public boolean focus;
		public List<Long> items = new ArrayList<Long>();
		double hoursAgo;
	}

	public static class PollOption {
		public int optionid, count;
		public String optiontitle, optioncontent = "", pic = "";
	}

	public static class Poll {
		public long voteid, newsid;
		public String channelid = "03030000", title, pic = "", votestitle, newsabstract = "";
		/** 1 single choice, 2 multiple choice. */
		public int votestype = 1;
		/** Voters counted before the seed's own votes map. */
		public int voters;
		public List<PollOption> options = new ArrayList<PollOption>();
		/** userid -> option ids chosen (one vote per user). */
		public Map<String, List<Integer>> votes = new LinkedHashMap<String, List<Integer>>();
		double startDaysAgo, endDaysAhead;
		public transient String starttime, endtime;
		transient long start, end;
	}

	public static class Magazine {
		public long magazineid;
		public String magazinename, cover;
		public List<Issue> issues = new ArrayList<Issue>();
	}

	public static class Issue {
		public long dataid;
		public String issuename;
		public List<Page> pages = new ArrayList<Page>();
		double daysAgo;
		public transient String addtime;
	}

	public static class Page {
		public String img, txtdetail;
	}

	public static class App {
		public String appname, iconUrl, recommend, packagename, downloadurl, type = "1";
	}

	public static class Ad {
		public String title, picUrl, info, type = "2";
	}

	public static class Label {
		public int labelid;
		public String labelname, picUrl;
	}

	public static class Weather {
		public String pm;
		public List<Day> days = new ArrayList<Day>();
	}

	public static class Day {
		public String weather, wind;
		public int high, low;
	}

	public static class Push {
		public long pushnewsid, dataid;
		/** Days before today, and the time of day "HH:mm:ss". */
		public int day;
		public String time;
		public transient String pushtime;
	}

	static class Seed {
		List<User> users;
		List<Label> labels;
		List<Channel> channels;
		List<News> news;
		List<Special> specials;
		List<Comment> comments;
		List<Poll> polls;
		List<Magazine> magazines;
		List<App> apps;
		List<Ad> ads;
		Map<String, Weather> weather;
		List<Push> pushes;
		List<Collect> collections;
	}

	/** A refusal: answered as {code, message}. */
	static class Refuse extends RuntimeException {
		final int code;

		Refuse(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	// ------------------------------------------------------------------ state

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private HttpServer http;
	private ExecutorService pool;
	private String oldProxyHost, oldProxyPort, oldNonProxyHosts;

	private long now;
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final List<Channel> channels = new ArrayList<Channel>();
	private final Map<Long, News> news = new LinkedHashMap<Long, News>();
	private final Map<Long, Special> specials = new LinkedHashMap<Long, Special>();
	private final List<Comment> comments = new ArrayList<Comment>();
	private final Map<Long, Poll> polls = new LinkedHashMap<Long, Poll>();
	private final List<Magazine> magazines = new ArrayList<Magazine>();
	private final List<App> apps = new ArrayList<App>();
	private final List<Ad> ads = new ArrayList<Ad>();
	private final List<Label> labels = new ArrayList<Label>();
	private final Map<String, Weather> weather = new LinkedHashMap<String, Weather>();
	private final List<Push> pushes = new ArrayList<Push>();
	private final List<Collect> collects = new ArrayList<Collect>();
	private final List<Contribution> contributions = new ArrayList<Contribution>();
	private final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	private final Map<Long, Upload> uploads = new LinkedHashMap<Long, Upload>();
	/** newsid -> user ids that praised it ("-100" once per anonymous praise). */
	private final Map<Long, List<String>> praises = new HashMap<Long, List<String>>();
	private final List<Request> requests = new ArrayList<Request>();
	private final List<String> warnings = new ArrayList<String>();
	private long nextFileid, nextCollect, nextContribution;
	private int nextComment, nextUser;

	// ------------------------------------------------------------------ start / stop

	/** Starts on a free port of 127.0.0.1 and sends the JVM's http:// traffic to it. */
	public static NewsServer start() throws IOException {
		return start(0, true);
	}

	/** Starts on the given port (0 = free); useProxy sets http.proxyHost/http.proxyPort. */
	public static NewsServer start(int port, boolean useProxy) throws IOException {
		NewsServer server = new NewsServer();
		server.load();
		server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		server.pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "news-server");
				t.setDaemon(true);
				return t;
			}
		});
		server.http.setExecutor(server.pool);
		final NewsServer s = server;
		server.http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				s.handle(exchange);
			}
		});
		server.http.start();
		if (useProxy) {
			server.oldProxyHost = System.getProperty("http.proxyHost");
			server.oldProxyPort = System.getProperty("http.proxyPort");
			server.oldNonProxyHosts = System.getProperty("http.nonProxyHosts");
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
			System.clearProperty("http.nonProxyHosts");
		}
		return server;
	}

	/** Stops the server and puts the proxy settings back as they were. */
	public void stop() {
		if (http == null) {
			return;
		}
		String port = String.valueOf(port());
		http.stop(0);
		pool.shutdownNow();
		try {
			pool.awaitTermination(2, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		http = null;
		if (port.equals(System.getProperty("http.proxyPort"))) {
			restore("http.proxyHost", oldProxyHost);
			restore("http.proxyPort", oldProxyPort);
			restore("http.nonProxyHosts", oldNonProxyHosts);
		}
	}

	private static void restore(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** Runs the server on its own: java stubserver.NewsServer [port]. */
	public static void main(String[] args) throws Exception {
		NewsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, false);
		System.out.println("news server on 127.0.0.1:" + server.port()
				+ " (use it as the HTTP proxy for http://<any host>:82/...)");
		Thread.currentThread().join();
	}

	// ------------------------------------------------------------------ state for tests

	/** Drops everything the requests did and loads seed.json again. */
	public synchronized void reset() {
		load();
	}

	public synchronized List<User> users() {
		return new ArrayList<User>(users.values());
	}

	public synchronized User user(String loginname) {
		for (User u : users.values()) {
			if (u.loginname.equals(loginname)) {
				return u;
			}
		}
		return null;
	}

	public synchronized User userById(String userid) {
		return users.get(userid);
	}

	public synchronized List<Channel> channels(String parentid) {
		List<Channel> list = new ArrayList<Channel>();
		for (Channel c : channels) {
			if (c.parentid.equals(parentid)) {
				list.add(c);
			}
		}
		return list;
	}

	public synchronized News news(long newsid) {
		return news.get(newsid);
	}

	/** The news of a channel (specials included), newest first. */
	public synchronized List<News> newsOf(String channelid) {
		return channelNews(channelid);
	}

	public synchronized List<Comment> comments() {
		return new ArrayList<Comment>(comments);
	}

	public synchronized List<Comment> commentsOf(long newsid) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : comments) {
			if (c.newsid == newsid) {
				list.add(c);
			}
		}
		return list;
	}

	public synchronized Poll poll(long voteid) {
		return polls.get(voteid);
	}

	/** userid -> chosen option ids of a poll. */
	public synchronized Map<String, List<Integer>> votes(long voteid) {
		Poll p = polls.get(voteid);
		return p == null ? new HashMap<String, List<Integer>>() : new LinkedHashMap<String, List<Integer>>(p.votes);
	}

	public synchronized int optionCount(long voteid, int optionid) {
		Poll p = polls.get(voteid);
		return p == null ? 0 : count(p, optionid);
	}

	public synchronized List<Collect> collections() {
		return new ArrayList<Collect>(collects);
	}

	public synchronized List<Contribution> contributions() {
		return new ArrayList<Contribution>(contributions);
	}

	public synchronized List<Device> devices() {
		return new ArrayList<Device>(devices.values());
	}

	public synchronized List<Upload> uploads() {
		return new ArrayList<Upload>(uploads.values());
	}

	public synchronized int likeCount(long newsid) {
		News n = news.get(newsid);
		return n == null ? 0 : likes(n);
	}

	public synchronized List<Request> requests() {
		return new ArrayList<Request>(requests);
	}

	public synchronized Request lastRequest() {
		return requests.isEmpty() ? null : requests.get(requests.size() - 1);
	}

	/** The last request with this action (compared ignoring case), or null. */
	public synchronized Request lastRequest(String action) {
		for (int i = requests.size() - 1; i >= 0; i--) {
			if (action.equalsIgnoreCase(requests.get(i).action)) {
				return requests.get(i);
			}
		}
		return null;
	}

	/** Requests whose path contains the text. */
	public synchronized List<Request> requestsTo(String pathPart) {
		List<Request> list = new ArrayList<Request>();
		for (Request r : requests) {
			if (r.path.contains(pathPart)) {
				list.add(r);
			}
		}
		return list;
	}

	/** Fields an answer held that the app's result class does not have (should stay empty). */
	public synchronized List<String> warnings() {
		return new ArrayList<String>(warnings);
	}

	// ------------------------------------------------------------------ loading

	private void load() {
		Seed seed;
		InputStream in = NewsServer.class.getResourceAsStream("/stubserver/seed.json");
		if (in == null) {
			throw new IllegalStateException("stubserver/seed.json is not on the class path");
		}
		try {
			Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
			seed = gson.fromJson(reader, Seed.class);
			reader.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		now = System.currentTimeMillis();
		users.clear();
		channels.clear();
		news.clear();
		specials.clear();
		comments.clear();
		polls.clear();
		magazines.clear();
		apps.clear();
		ads.clear();
		labels.clear();
		weather.clear();
		pushes.clear();
		collects.clear();
		contributions.clear();
		devices.clear();
		uploads.clear();
		praises.clear();
		requests.clear();
		warnings.clear();

		nextUser = 1;
		for (User u : seed.users) {
			// The seed holds the plain passwords; the app sends (and the server keeps) their MD5.
			u.password = md5(u.password);
			users.put(u.userid, u);
			nextUser = Math.max(nextUser, Integer.parseInt(u.userid) + 1);
		}
		labels.addAll(seed.labels);
		channels.addAll(seed.channels);
		for (News n : seed.news) {
			n.publishtime = format(now - (long) (n.hoursAgo * 3600000L));
			if (news.put(n.newsid, n) != null) {
				throw new IllegalStateException("seed.json: news id " + n.newsid + " twice");
			}
		}
		for (Special s : seed.specials) {
			specials.put(s.specialid, s);
			// A special shows in its channel's list as a news row with datafrom 2.
			News n = new News();
			n.newsid = s.specialid;
			n.channelid = s.channelid;
			n.datafrom = 2;
			n.type = 1;
			n.title = s.title;
			n.introduction = s.introduction;
			n.showlabel = s.showlabel;
			n.focus = s.focus;
			n.pics.add(s.toppic);
			n.hoursAgo = s.hoursAgo;
			n.publishtime = format(now - (long) (s.hoursAgo * 3600000L));
			if (news.put(n.newsid, n) != null) {
				throw new IllegalStateException("seed.json: special id " + n.newsid + " is also a news id");
			}
		}
		List<News> byTime = new ArrayList<News>(news.values());
		Collections.sort(byTime, new Comparator<News>() {
			@Override
			public int compare(News a, News b) {
				int c = Double.compare(b.hoursAgo, a.hoursAgo);
				return c != 0 ? c : Long.compare(a.newsid, b.newsid);
			}
		});
		for (int i = 0; i < byTime.size(); i++) {
			byTime.get(i).sortid = i + 1;
		}
		nextComment = 1;
		for (Comment c : seed.comments) {
			c.addtime = format(now - (long) (c.hoursAgo * 3600000L));
			comments.add(c);
			nextComment = Math.max(nextComment, c.commentid + 1);
		}
		for (Poll p : seed.polls) {
			p.start = now - (long) (p.startDaysAgo * 86400000L);
			p.end = now + (long) (p.endDaysAhead * 86400000L);
			p.starttime = format(p.start);
			p.endtime = format(p.end);
			polls.put(p.voteid, p);
		}
		for (Magazine m : seed.magazines) {
			for (Issue i : m.issues) {
				i.addtime = format(now - (long) (i.daysAgo * 86400000L));
			}
			Collections.sort(m.issues, new Comparator<Issue>() {
				@Override
				public int compare(Issue a, Issue b) {
					return b.addtime.compareTo(a.addtime);
				}
			});
			magazines.add(m);
		}
		apps.addAll(seed.apps);
		ads.addAll(seed.ads);
		weather.putAll(seed.weather);
		int todayIndex = 0;
		for (Push p : seed.pushes) {
			p.pushtime = pushTime(p, todayIndex);
			if (p.day == 0) {
				todayIndex++;
			}
			pushes.add(p);
		}
		nextCollect = 1;
		for (Collect c : seed.collections) {
			c.collecttime = format(now - (long) (c.hoursAgo * 3600000L));
			collects.add(c);
			nextCollect = Math.max(nextCollect, Long.parseLong(c.collectid) + 1);
		}
		nextFileid = 80001;
		nextContribution = 1;
	}

	/** The day's time from the seed; today's never lie in the future (nor before midnight). */
	private String pushTime(Push p, int todayIndex) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		String[] hms = p.time.split(":");
		c.add(Calendar.DAY_OF_MONTH, -p.day);
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hms[0]));
		c.set(Calendar.MINUTE, Integer.parseInt(hms[1]));
		c.set(Calendar.SECOND, Integer.parseInt(hms[2]));
		c.set(Calendar.MILLISECOND, 0);
		long t = c.getTimeInMillis();
		if (p.day == 0 && t > now) {
			Calendar midnight = Calendar.getInstance();
			midnight.setTimeInMillis(now);
			midnight.set(Calendar.HOUR_OF_DAY, 0);
			midnight.set(Calendar.MINUTE, 0);
			midnight.set(Calendar.SECOND, 0);
			midnight.set(Calendar.MILLISECOND, 0);
			long span = now - midnight.getTimeInMillis();
			// Spread the moved ones over the part of today that has passed, keeping their order.
			t = midnight.getTimeInMillis() + span * (20 - Math.min(todayIndex, 19)) / 21;
			t -= t % 1000;
		}
		return format(t);
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) throws IOException {
		Request r = new Request();
		int status = 500;
		byte[] out = new byte[0];
		String type = "text/plain; charset=UTF-8";
		try {
			URI uri = ex.getRequestURI();
			r.method = ex.getRequestMethod();
			r.host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
			r.path = uri.getPath() == null ? "/" : uri.getPath();
			byte[] body = readAll(ex.getRequestBody());
			String last = r.path.substring(r.path.lastIndexOf('/') + 1);
			r.servlet = servletName(last);
			r.params = new JsonObject();
			addQuery(r.params, uri.getRawQuery());

			if ("UploadServlet".equals(r.servlet)) {
				synchronized (this) {
					r.answer = upload(str(r.params, "filename"), body);
				}
				status = 200;
				type = "application/json; charset=UTF-8";
				out = r.answer.getBytes(StandardCharsets.UTF_8);
			} else if (r.servlet != null) {
				addBody(r.params, body);
				r.action = str(r.params, "action");
				synchronized (this) {
					r.answer = servlet(r.servlet, r.action == null ? "" : r.action, r.params);
				}
				status = 200;
				type = "application/json; charset=UTF-8";
				out = r.answer.getBytes(StandardCharsets.UTF_8);
			} else {
				Object[] file;
				synchronized (this) {
					file = staticFile(r.path);
				}
				if (file == null) {
					status = 404;
					out = ("no such file: " + r.path).getBytes(StandardCharsets.UTF_8);
				} else {
					status = 200;
					type = (String) file[0];
					out = (byte[]) file[1];
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
			status = 500;
			out = String.valueOf(t).getBytes(StandardCharsets.UTF_8);
		}
		r.status = status;
		synchronized (this) {
			requests.add(r);
			if (requests.size() > 2000) {
				requests.remove(0);
			}
		}
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
			if (out.length > 0) {
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			}
		} finally {
			ex.close();
		}
	}

	private static String servletName(String last) {
		for (String s : SERVLETS) {
			if (s.equalsIgnoreCase(last)) {
				return s;
			}
		}
		return null;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}

	private static void addQuery(JsonObject params, String raw) throws IOException {
		if (raw == null || raw.length() == 0) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			params.addProperty(key, value);
		}
	}

	/** A JSON object body (mode 1), or a form-encoded one. */
	private static void addBody(JsonObject params, byte[] body) throws IOException {
		String text = new String(body, StandardCharsets.UTF_8).trim();
		if (text.startsWith("{")) {
			JsonObject json = JsonParser.parseString(text).getAsJsonObject();
			for (Map.Entry<String, JsonElement> e : json.entrySet()) {
				params.add(e.getKey(), e.getValue());
			}
		} else if (text.contains("=")) {
			addQuery(params, text);
		}
	}

	// ------------------------------------------------------------------ servlets

	private String servlet(String servlet, String action, JsonObject p) {
		String a = action.toLowerCase(Locale.ROOT);
		try {
			if ("UserServlet".equals(servlet)) {
				if (a.equals("register")) return register(p);
				if (a.equals("login")) return login(p);
				if (a.equals("updateuserinfo")) return updateUserInfo(p);
				if (a.equals("bindsina")) return bind(p, true, true);
				if (a.equals("bindtencent")) return bind(p, false, true);
				if (a.equals("unbindsina")) return bind(p, true, false);
				if (a.equals("unbindtencent")) return bind(p, false, false);
				if (a.equals("getusercollect")) return userCollect(p);
				if (a.equals("getmycomment")) return myComments(p, false);
				if (a.equals("getotherscomment")) return myComments(p, true);
				if (a.equals("getpushlist")) return pushList(p);
				if (a.equals("updatedeviceinfo")) return deviceInfo(p);
			} else if ("NewsServlet".equals(servlet)) {
				if (a.equals("") || a.equals("getnewsbychannel") || a.equals("getnewslist")) return newsList(p);
				if (a.equals("getpicnewsbychannel")) return focusList(p);
				if (a.equals("getvotelist")) return voteList(p);
				if (a.equals("getvotes")) return voteDetail(p);
				if (a.equals("submitvotes")) return submitVotes(p);
				if (a.equals("getnewsdetail")) return newsDetailDynamic(p);
				if (a.equals("praisenews")) return praise(p);
				if (a.equals("collect")) return collect(p);
				if (a.equals("cancelcollect")) return cancelCollect(p);
				if (a.equals("getnewscomment")) return newsComments(p);
				if (a.equals("newscomment")) return submitComment(p);
				if (a.equals("searchnews")) return search(p);
				if (a.equals("getspeciallist")) return specialList(p);
				if (a.equals("contributesubmit")) return contribute(p);
			} else if ("ChannelServlet".equals(servlet)) {
				if (a.equals("gettitlechannels")) return channelList("00000000");
				if (a.equals("getchildchannels")) return channelList(str(p, "channelid"));
				if (a.equals("")) {
					String parent = str(p, "channelid");
					return channelList(parent == null || parent.length() == 0 ? "00000000" : parent);
				}
			} else if ("MagazineServlet".equals(servlet)) {
				if (a.equals("") || a.equals("getmagazinelist")) return magazineList(p);
				if (a.equals("getissuebyid")) return issueList(p);
				if (a.equals("getmagazinecontent")) return magazineContent(p);
			} else if ("SystemServlet".equals(servlet)) {
				if (a.equals("getpm")) return pm(p);
				if (a.equals("getlabel")) return labelList();
			} else if ("APPServlet".equals(servlet)) {
				if (a.equals("getapps")) return appList(p);
			} else if ("ADServlet".equals(servlet)) {
				if (a.equals("getadinfo")) return adList(p);
			}
			throw new Refuse(0, "不支持的操作：" + servlet + " " + action);
		} catch (Refuse refuse) {
			return answer(BaseResult.class, result(refuse.code, refuse.getMessage()));
		}
	}

	// ---- users

	private String register(JsonObject p) {
		String loginname = trim(str(p, "loginname"));
		String password = str(p, "password");
		String phone = trim(str(p, "phone"));
		if (loginname.length() < 2 || loginname.length() > 10) {
			throw new Refuse(0, "用户名长度应为2到10个字符");
		}
		if (password == null || password.length() == 0) {
			throw new Refuse(0, "请输入密码");
		}
		if (phone.length() > 0 && !phone.matches("[0-9]{11}")) {
			throw new Refuse(0, "请输入11位手机号码");
		}
		for (User u : users.values()) {
			if (u.loginname.equalsIgnoreCase(loginname)) {
				throw new Refuse(0, "该用户名已被注册");
			}
		}
		User u = new User();
		u.userid = String.valueOf(nextUser++);
		u.loginname = loginname;
		u.username = loginname;
		u.password = password;
		u.phone = phone;
		users.put(u.userid, u);
		u.sessions.add(newSession());
		JsonObject tree = result(1, "注册成功");
		tree.add("UserInfo", userInfo(u));
		return answer(LoginResult.class, tree);
	}

	private String login(JsonObject p) {
		String loginname = trim(str(p, "loginname"));
		String password = trim(str(p, "password"));
		if (loginname.length() == 0 || password.length() == 0) {
			throw new Refuse(0, "请输入用户名和密码");
		}
		User u = user(loginname);
		if (u == null || !u.password.equalsIgnoreCase(password)) {
			throw new Refuse(0, "用户名或密码错误");
		}
		u.sessions.add(newSession());
		JsonObject tree = result(1, "登录成功");
		tree.add("UserInfo", userInfo(u));
		return answer(LoginResult.class, tree);
	}

	private String updateUserInfo(JsonObject p) {
		User u = auth(p);
		String username = str(p, "username");
		String portrait = str(p, "portrait");
		String password = str(p, "password");
		if (username != null) {
			username = username.trim();
			if (username.length() < 2 || username.length() > 10) {
				throw new Refuse(0, "昵称长度应为2到10个字符");
			}
		}
		Upload file = null;
		if (portrait != null && portrait.length() > 0 && !portrait.equals(u.portrait)) {
			file = uploads.get(parseLong(portrait, -1));
			if (file == null) {
				throw new Refuse(0, "头像文件不存在，请重新上传");
			}
		}
		if (password != null && password.trim().length() == 0) {
			throw new Refuse(0, "请输入新密码");
		}
		if (username != null) {
			u.username = username;
		}
		if (file != null) {
			u.portrait = String.valueOf(file.fileid);
			u.protraitUrl = file.url;
		}
		if (password != null) {
			u.password = password.trim();
		}
		JsonObject tree = result(1, password != null ? "密码修改成功" : "资料修改成功");
		JsonObject info = userInfo(u);
		info.addProperty("sessionid", str(p, "sessionid"));
		tree.add("UserInfo", info);
		return answer(LoginResult.class, tree);
	}

	private String bind(JsonObject p, boolean sina, boolean bind) {
		User u = auth(p);
		String account = trim(str(p, sina ? "sinaaccount" : "tencentaccount"));
		String name = sina ? "新浪微博" : "QQ";
		if (bind) {
			if (account.length() == 0) {
				throw new Refuse(0, "未获取到" + name + "账号");
			}
			for (User other : users.values()) {
				if (other != u && account.equals(sina ? other.sinaaccount : other.tencentaccount)) {
					throw new Refuse(0, "该" + name + "账号已绑定其他用户");
				}
			}
		} else {
			String bound = sina ? u.sinaaccount : u.tencentaccount;
			if (bound == null || bound.length() == 0) {
				throw new Refuse(0, "尚未绑定" + name + "账号");
			}
			if (account.length() > 0 && !account.equals(bound)) {
				throw new Refuse(0, "与已绑定的" + name + "账号不符");
			}
			account = "";
		}
		if (sina) {
			u.sinaaccount = account;
		} else {
			u.tencentaccount = account;
		}
		JsonObject tree = result(1, bind ? "绑定成功" : "解除绑定成功");
		return bind ? answer(BindSinaResult.class, tree) : answer(UnBindSinaResult.class, tree);
	}

	private String deviceInfo(JsonObject p) {
		String token = trim(str(p, "devicetoken"));
		if (token.length() == 0) {
			throw new Refuse(0, "缺少设备标识");
		}
		Device d = new Device();
		d.devicetoken = token;
		d.channelids = trim(str(p, "channelids"));
		d.devicetype = trim(str(p, "devicetype"));
		d.pushstate = trim(str(p, "pushstate"));
		d.siteid = trim(str(p, "siteid"));
		d.updatetime = format(System.currentTimeMillis());
		devices.put(token, d);
		return answer(UpdateDeviceInfoResult.class, result(1, "设备信息已更新"));
	}

	private String userCollect(JsonObject p) {
		User u = auth(p);
		String type = trim(str(p, "type"));
		List<Collect> list = new ArrayList<Collect>();
		for (Collect c : collects) {
			News n = news.get(c.newsid);
			if (c.userid.equals(u.userid) && n != null
					&& (type.length() == 0 || type.equals(String.valueOf(collectType(n))))) {
				list.add(c);
			}
		}
		Collections.sort(list, new Comparator<Collect>() {
			@Override
			public int compare(Collect a, Collect b) {
				int c = b.collecttime.compareTo(a.collecttime);
				return c != 0 ? c : Long.compare(Long.parseLong(b.collectid), Long.parseLong(a.collectid));
			}
		});
		JsonArray array = new JsonArray();
		for (Collect c : list) {
			News n = news.get(c.newsid);
			JsonObject o = new JsonObject();
			o.addProperty("newsid", String.valueOf(n.newsid));
			o.addProperty("userid", c.userid);
			o.addProperty("collectid", c.collectid);
			o.addProperty("collecttime", c.collecttime);
			o.addProperty("newstype", collectType(n));
			o.addProperty("newstitle", n.title);
			o.addProperty("newspicUrl", join(n.pics));
			array.add(o);
		}
		JsonObject tree = result(1, "");
		tree.add("CollectList", array);
		tree.addProperty("total", list.size());
		return answer(GetCollectResult.class, tree);
	}

	/** The favourites tabs: 1 articles (type 1 and 3), 2 picture sets. */
	private static int collectType(News n) {
		return n.type == 2 ? 2 : 1;
	}

	private String myComments(JsonObject p, boolean replies) {
		User u = auth(p);
		int cursor = (int) parseLong(str(p, "commentid"), 0);
		List<Comment> mine = new ArrayList<Comment>();
		for (Comment c : comments) {
			if (c.userid.equals(u.userid) && (!replies || !repliesFromOthers(c).isEmpty())) {
				mine.add(c);
			}
		}
		sortNewestFirst(mine);
		List<Comment> rest = after(mine, cursor);
		List<Comment> page = rest.subList(0, Math.min(PAGE, rest.size()));
		JsonArray array = new JsonArray();
		for (Comment c : page) {
			JsonObject o = commentJson(c);
			JsonArray nested = new JsonArray();
			// Replies to me: the others' answers to this comment; my comments: what it answered.
			for (Comment r : replies ? repliesFromOthers(c) : chain(c)) {
				nested.add(commentJson(r));
			}
			o.add("CommentList", nested);
			array.add(o);
		}
		JsonObject tree = result(1, "");
		tree.add("CommentList", array);
		tree.addProperty("total", rest.size() - page.size());
		return answer(GetMyCommentResult.class, tree);
	}

	private List<Comment> repliesFromOthers(Comment mine) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : comments) {
			if (c.replyid == mine.commentid && !c.userid.equals(mine.userid)) {
				list.add(c);
			}
		}
		return list;
	}

	private String pushList(JsonObject p) {
		String cursor = trim(str(p, "pushtime"));
		List<Push> list = new ArrayList<Push>(pushes);
		Collections.sort(list, new Comparator<Push>() {
			@Override
			public int compare(Push a, Push b) {
				int c = b.pushtime.compareTo(a.pushtime);
				return c != 0 ? c : Long.compare(b.pushnewsid, a.pushnewsid);
			}
		});
		List<Push> rest = new ArrayList<Push>();
		for (Push push : list) {
			if (cursor.length() == 0 || push.pushtime.compareTo(cursor) < 0) {
				rest.add(push);
			}
		}
		List<Push> page = rest.subList(0, Math.min(PAGE, rest.size()));
		JsonArray array = new JsonArray();
		for (Push push : page) {
			News n = news.get(push.dataid);
			JsonObject o = new JsonObject();
			o.addProperty("pushnewsid", push.pushnewsid);
			o.addProperty("newstitle", n == null ? "" : n.title);
			o.addProperty("showlabel", n == null ? "" : n.showlabel);
			o.addProperty("newspic", n == null || n.pics.isEmpty() ? "" : n.pics.get(0));
			o.addProperty("pushtime", push.pushtime);
			o.addProperty("newstype", n == null ? 1 : n.type);
			o.addProperty("datafrom", n == null ? 1 : n.datafrom);
			o.addProperty("dataid", push.dataid);
			array.add(o);
		}
		JsonObject tree = result(1, "");
		tree.add("PushList", array);
		tree.addProperty("total", rest.size() - page.size());
		return answer(GetPushResult.class, tree);
	}

	// ---- channels and news lists

	private String channelList(String parent) {
		JsonArray array = new JsonArray();
		if (parent != null) {
			List<Channel> list = channels(parent);
			Collections.sort(list, new Comparator<Channel>() {
				@Override
				public int compare(Channel a, Channel b) {
					return a.sortid - b.sortid;
				}
			});
			for (Channel c : list) {
				JsonObject o = new JsonObject();
				o.addProperty("channelid", c.channelid);
				o.addProperty("channelname", c.channelname);
				o.addProperty("template", c.template);
				o.addProperty("commentstyle", c.commentstyle);
				o.addProperty("isdefault", c.isdefault);
				o.addProperty("sortid", c.sortid);
				array.add(o);
			}
		}
		JsonObject tree = result(1, "");
		tree.add("ChannelList", array);
		return answer(GetChannelListResult.class, tree);
	}

	private Channel channel(String channelid) {
		for (Channel c : channels) {
			if (c.channelid.equals(channelid)) {
				return c;
			}
		}
		return null;
	}

	private List<News> channelNews(String channelid) {
		List<News> list = new ArrayList<News>();
		for (News n : news.values()) {
			if (n.channelid.equals(channelid)) {
				list.add(n);
			}
		}
		Collections.sort(list, new Comparator<News>() {
			@Override
			public int compare(News a, News b) {
				return b.sortid - a.sortid;
			}
		});
		return list;
	}

	private String newsList(JsonObject p) {
		String channelid = trim(str(p, "channelid"));
		int cursor = (int) parseLong(str(p, "sortid"), 0);
		List<News> rest = new ArrayList<News>();
		for (News n : channelNews(channelid)) {
			if (cursor <= 0 || n.sortid < cursor) {
				rest.add(n);
			}
		}
		List<News> page = rest.subList(0, Math.min(PAGE, rest.size()));
		JsonArray list = new JsonArray();
		for (News n : page) {
			list.add(newsData(n));
		}
		JsonObject tree = result(1, "");
		tree.add("NewsList", list);
		// The carousel comes with the first page only.
		tree.add("PicNewsList", cursor <= 0 ? focus(channelid) : new JsonArray());
		tree.addProperty("remaindCount", rest.size() - page.size());
		return answer(GetNewsListResult.class, tree);
	}

	private String focusList(JsonObject p) {
		JsonObject tree = result(1, "");
		tree.add("NewsList", focus(trim(str(p, "channelid"))));
		return answer(GetFocusNewsListResult.class, tree);
	}

	private JsonArray focus(String channelid) {
		JsonArray array = new JsonArray();
		for (News n : channelNews(channelid)) {
			if (n.focus) {
				JsonObject o = new JsonObject();
				o.addProperty("channelid", channelid);
				o.addProperty("dataid", n.newsid);
				o.addProperty("datafrom", String.valueOf(n.datafrom));
				o.addProperty("type", n.type);
				o.addProperty("title", n.title);
				o.addProperty("picUrl", n.pics.isEmpty() ? "" : n.pics.get(0));
				array.add(o);
			}
		}
		return array;
	}

	private JsonObject newsData(News n) {
		JsonObject o = new JsonObject();
		o.addProperty("newsid", n.newsid);
		o.addProperty("type", n.type);
		o.addProperty("title", n.title);
		o.addProperty("channelid", n.channelid);
		o.addProperty("datafrom", n.datafrom);
		o.addProperty("showlabel", n.showlabel);
		o.addProperty("newspic", join(n.pics));
		o.addProperty("commentcount", commentsOf(n.newsid).size());
		o.addProperty("likecount", likes(n));
		o.addProperty("sortid", n.sortid);
		o.addProperty("favflg", 0);
		o.addProperty("commentstyle", n.commentstyle);
		List<Comment> list = commentsOf(n.newsid);
		sortNewestFirst(list);
		o.addProperty("commentcotent", list.isEmpty() ? "" : list.get(0).content);
		o.addProperty("commentusername", list.isEmpty() ? "" : userName(list.get(0).userid));
		o.addProperty("introduction", n.introduction);
		return o;
	}

	private int likes(News n) {
		List<String> list = praises.get(n.newsid);
		return n.likecount + (list == null ? 0 : list.size());
	}

	/** The news' own comment style, or its channel's when it follows the channel (0). */
	private int commentStyle(News n) {
		if (n.commentstyle != 0) {
			return n.commentstyle;
		}
		Channel c = channel(n.channelid);
		return c == null ? 2 : c.commentstyle;
	}

	// ---- article

	private JsonObject newsDetail(News n) {
		JsonObject o = new JsonObject();
		o.addProperty("newsid", n.newsid);
		o.addProperty("channelid", n.channelid);
		o.addProperty("type", n.type);
		o.addProperty("title", n.title);
		o.addProperty("newspic", join(n.pics));
		o.addProperty("source", n.source);
		o.addProperty("publishtime", n.publishtime);
		o.addProperty("author", n.author);
		o.addProperty("content", n.content);
		JsonArray related = new JsonArray();
		for (long id : n.related) {
			News r = news.get(id);
			if (r != null && r.datafrom == 1) {
				JsonObject item = new JsonObject();
				item.addProperty("dataid", String.valueOf(r.newsid));
				item.addProperty("type", String.valueOf(r.type));
				item.addProperty("title", r.title);
				related.add(item);
			}
		}
		// A JSON array held as text.
		o.addProperty("relationnews", related.size() == 0 ? "" : related.toString());
		o.addProperty("commentstyle", commentStyle(n));
		o.addProperty("commentcount", commentsOf(n.newsid).size());
		return o;
	}

	private JsonArray latelyPicNews(long except) {
		List<News> list = new ArrayList<News>();
		for (News n : news.values()) {
			if (n.type == 2 && n.datafrom == 1 && n.newsid != except) {
				list.add(n);
			}
		}
		Collections.sort(list, new Comparator<News>() {
			@Override
			public int compare(News a, News b) {
				return b.sortid - a.sortid;
			}
		});
		JsonArray array = new JsonArray();
		for (News n : list.subList(0, Math.min(4, list.size()))) {
			JsonObject o = new JsonObject();
			o.addProperty("newsid", n.newsid);
			o.addProperty("channelid", n.channelid);
			o.addProperty("type", n.type);
			o.addProperty("title", n.title);
			o.addProperty("newspic", join(n.pics));
			o.addProperty("publishtime", n.publishtime);
			array.add(o);
		}
		return array;
	}

	private JsonArray latestComments(long newsid, int max) {
		List<Comment> list = commentsOf(newsid);
		sortNewestFirst(list);
		JsonArray array = new JsonArray();
		for (Comment c : list.subList(0, Math.min(max, list.size()))) {
			array.add(commentWithChain(c));
		}
		return array;
	}

	/** GET .../newsdetail/<id>.json */
	private byte[] newsDetailStatic(long newsid) {
		News n = news.get(newsid);
		if (n == null || n.datafrom != 1) {
			return null;
		}
		JsonObject tree = result(1, "");
		tree.add("NewsDetail", newsDetail(n));
		tree.add("latelyPicNews", latelyPicNews(newsid));
		tree.add("CommentList", latestComments(newsid, 5));
		return answer(NewsDetailsResult.class, tree).getBytes(StandardCharsets.UTF_8);
	}

	private String newsDetailDynamic(JsonObject p) {
		News n = existingNews(str(p, "newsid"));
		JsonObject tree = result(1, "");
		tree.addProperty("commentcount", commentsOf(n.newsid).size());
		tree.add("CommentList", latestComments(n.newsid, 5));
		tree.add("LatelyPicNews", latelyPicNews(n.newsid));
		return answer(OtherNewsDetailResult.class, tree);
	}

	private News existingNews(String newsid) {
		News n = news.get(parseLong(newsid, -1));
		if (n == null || n.datafrom != 1) {
			throw new Refuse(0, "该新闻不存在或已删除");
		}
		return n;
	}

	private String praise(JsonObject p) {
		News n = existingNews(str(p, "newsid"));
		String userid = trim(str(p, "userid"));
		List<String> list = praises.get(n.newsid);
		if (list == null) {
			list = new ArrayList<String>();
			praises.put(n.newsid, list);
		}
		if (userid.length() == 0 || ANONYMOUS.equals(userid)) {
			userid = ANONYMOUS;
		} else {
			User u = auth(p);
			if (list.contains(u.userid)) {
				throw new Refuse(0, "您已经赞过了");
			}
		}
		list.add(userid);
		return answer(GoodResult.class, result(1, "点赞成功"));
	}

	private String collect(JsonObject p) {
		User u = auth(p);
		News n = existingNews(str(p, "newsid"));
		for (Collect c : collects) {
			if (c.userid.equals(u.userid) && c.newsid == n.newsid) {
				return answer(SubmitCollectionResult.class, result(1, "已收藏"));
			}
		}
		Collect c = new Collect();
		c.collectid = String.valueOf(nextCollect++);
		c.userid = u.userid;
		c.newsid = n.newsid;
		c.collecttime = format(System.currentTimeMillis());
		collects.add(c);
		return answer(SubmitCollectionResult.class, result(1, "收藏成功"));
	}

	private String cancelCollect(JsonObject p) {
		User u = auth(p);
		String collectid = trim(str(p, "collectid"));
		for (int i = 0; i < collects.size(); i++) {
			Collect c = collects.get(i);
			if (c.collectid.equals(collectid) && c.userid.equals(u.userid)) {
				collects.remove(i);
				return answer(CancelCollectResult.class, result(1, "已取消收藏"));
			}
		}
		throw new Refuse(0, "该收藏不存在");
	}

	// ---- comments

	private String newsComments(JsonObject p) {
		News n = existingNews(str(p, "newsid"));
		int cursor = (int) parseLong(str(p, "commentid"), 0);
		List<Comment> all = commentsOf(n.newsid);
		sortNewestFirst(all);
		List<Comment> rest = after(all, cursor);
		List<Comment> page = rest.subList(0, Math.min(PAGE, rest.size()));
		JsonArray list = new JsonArray();
		for (Comment c : page) {
			list.add(commentWithChain(c));
		}
		// Hot comments (first page only): those answered most, at least twice.
		JsonArray great = new JsonArray();
		if (cursor <= 0) {
			List<Comment> hot = new ArrayList<Comment>();
			final Map<Integer, Integer> answers = new HashMap<Integer, Integer>();
			for (Comment c : all) {
				int count = 0;
				for (Comment r : all) {
					if (r.replyid == c.commentid) {
						count++;
					}
				}
				if (count >= 2) {
					answers.put(c.commentid, count);
					hot.add(c);
				}
			}
			Collections.sort(hot, new Comparator<Comment>() {
				@Override
				public int compare(Comment a, Comment b) {
					int c = answers.get(b.commentid) - answers.get(a.commentid);
					return c != 0 ? c : b.commentid - a.commentid;
				}
			});
			for (Comment c : hot.subList(0, Math.min(3, hot.size()))) {
				great.add(commentWithChain(c));
			}
		}
		JsonObject tree = result(1, "");
		tree.add("CommentList", list);
		tree.add("GreatCommentList", great);
		tree.addProperty("total", rest.size() - page.size());
		return answer(GetNewsCommentResult.class, tree);
	}

	private String submitComment(JsonObject p) {
		News n = existingNews(str(p, "newsid"));
		String content = trim(str(p, "content"));
		if (content.length() == 0) {
			throw new Refuse(0, "评论内容不能为空");
		}
		if (commentStyle(n) == 1) {
			throw new Refuse(0, "该新闻已关闭评论");
		}
		String userid = trim(str(p, "userid"));
		if (userid.length() == 0 || ANONYMOUS.equals(userid)) {
			userid = ANONYMOUS;
		} else {
			userid = auth(p).userid;
		}
		int replyid = (int) parseLong(str(p, "replyid"), 0);
		if (replyid != 0) {
			Comment target = commentById(replyid);
			if (target == null || target.newsid != n.newsid) {
				throw new Refuse(0, "回复的评论不存在");
			}
		}
		Comment c = new Comment();
		c.commentid = nextComment++;
		c.newsid = n.newsid;
		c.userid = userid;
		c.replyid = replyid;
		c.content = content;
		c.address = trim(str(p, "address"));
		c.addtime = format(System.currentTimeMillis());
		comments.add(c);
		return answer(SubmitCommentResult.class,
				result(1, commentStyle(n) == 3 ? "评论已提交，等待审核" : "评论成功"));
	}

	private Comment commentById(int commentid) {
		for (Comment c : comments) {
			if (c.commentid == commentid) {
				return c;
			}
		}
		return null;
	}

	/** The comments a reply answers, the first one on the news first. */
	private List<Comment> chain(Comment c) {
		List<Comment> list = new ArrayList<Comment>();
		Comment at = c.replyid == 0 ? null : commentById(c.replyid);
		while (at != null && list.size() < 20) {
			list.add(0, at);
			at = at.replyid == 0 ? null : commentById(at.replyid);
		}
		return list;
	}

	private JsonObject commentWithChain(Comment c) {
		JsonObject o = commentJson(c);
		JsonArray nested = new JsonArray();
		for (Comment q : chain(c)) {
			nested.add(commentJson(q));
		}
		o.add("CommentList", nested);
		return o;
	}

	private JsonObject commentJson(Comment c) {
		News n = news.get(c.newsid);
		User u = users.get(c.userid);
		JsonObject o = new JsonObject();
		o.addProperty("commentid", c.commentid);
		o.addProperty("userid", c.userid);
		o.addProperty("replyid", c.replyid);
		o.addProperty("username", userName(c.userid));
		o.addProperty("userportrait", u == null ? "" : u.protraitUrl);
		o.addProperty("addtime", c.addtime);
		o.addProperty("content", c.content);
		o.addProperty("newsid", c.newsid);
		o.addProperty("newstitle", n == null ? "" : n.title);
		o.addProperty("newstype", n == null ? 1 : n.type);
		o.add("CommentList", new JsonArray());
		return o;
	}

	private String userName(String userid) {
		User u = users.get(userid);
		if (u == null) {
			return "";
		}
		return u.username != null && u.username.length() > 0 ? u.username : u.loginname;
	}

	private static void sortNewestFirst(List<Comment> list) {
		Collections.sort(list, new Comparator<Comment>() {
			@Override
			public int compare(Comment a, Comment b) {
				return b.commentid - a.commentid;
			}
		});
	}

	/** The comments after the cursor (a commentid; 0 = from the start) of a newest-first list. */
	private static List<Comment> after(List<Comment> newestFirst, int cursor) {
		List<Comment> rest = new ArrayList<Comment>();
		for (Comment c : newestFirst) {
			if (cursor <= 0 || c.commentid < cursor) {
				rest.add(c);
			}
		}
		return rest;
	}

	// ---- search, specials, contributions

	private String search(JsonObject p) {
		String key = trim(str(p, "searchkey"));
		if (key.length() == 0) {
			throw new Refuse(0, "请输入搜索关键字");
		}
		List<News> found = new ArrayList<News>();
		for (News n : news.values()) {
			if (n.datafrom == 1 && n.title.toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT))) {
				found.add(n);
			}
		}
		Collections.sort(found, new Comparator<News>() {
			@Override
			public int compare(News a, News b) {
				return b.sortid - a.sortid;
			}
		});
		JsonArray array = new JsonArray();
		for (News n : found.subList(0, Math.min(50, found.size()))) {
			JsonObject o = new JsonObject();
			o.addProperty("newsid", n.newsid);
			o.addProperty("type", String.valueOf(n.type));
			o.addProperty("title", n.title);
			o.addProperty("source", n.source);
			o.addProperty("publishtime", n.publishtime);
			array.add(o);
		}
		JsonObject tree = result(1, found.isEmpty() ? "没有找到相关新闻" : "");
		tree.add("NewsList", array);
		return answer(SearchNewsResult.class, tree);
	}

	private String specialList(JsonObject p) {
		Special s = specials.get(parseLong(str(p, "specialid"), -1));
		JsonArray normal = new JsonArray();
		JsonArray pictures = new JsonArray();
		JsonObject tree;
		if (s == null) {
			tree = result(0, "该专题不存在");
		} else {
			tree = result(1, "");
			tree.addProperty("toppic", s.toppic);
			tree.addProperty("introduction", s.introduction);
			tree.addProperty("editorNote", s.editorNote);
			tree.addProperty("editorName", s.editorName);
			for (long id : s.items) {
				News n = news.get(id);
				if (n == null || n.datafrom != 1) {
					continue;
				}
				JsonObject o = new JsonObject();
				o.addProperty("newsid", n.newsid);
				o.addProperty("title", n.title);
				o.addProperty("picUrl", n.pics.isEmpty() ? "" : n.pics.get(0));
				o.addProperty("showlabel", n.showlabel);
				o.addProperty("type", n.type);
				(n.type == 2 ? pictures : normal).add(o);
			}
		}
		// Both lists always: the app iterates them without looking at the code.
		tree.add("NewsList", normal);
		tree.add("PicNewsList", pictures);
		return answer(GetSpecialListResult.class, tree);
	}

	private String contribute(JsonObject p) {
		User u = auth(p);
		String title = trim(str(p, "title"));
		String content = trim(str(p, "content"));
		if (title.length() == 0) {
			throw new Refuse(0, "请输入标题");
		}
		if (content.length() == 0) {
			throw new Refuse(0, "请输入内容");
		}
		Contribution c = new Contribution();
		for (String id : trim(str(p, "pictures")).split(",")) {
			if (id.trim().length() == 0) {
				continue;
			}
			Upload file = uploads.get(parseLong(id.trim(), -1));
			if (file == null) {
				throw new Refuse(0, "图片不存在，请重新上传");
			}
			c.pictures.add(file.fileid);
		}
		c.contributeid = nextContribution++;
		c.userid = u.userid;
		c.title = title;
		c.content = content;
		c.address = trim(str(p, "address"));
		c.addtime = format(System.currentTimeMillis());
		contributions.add(c);
		return answer(ContributeSubmitResult.class, result(1, "投稿成功，感谢您的来稿"));
	}

	// ---- polls

	private String voteList(JsonObject p) {
		String channelid = trim(str(p, "channelid"));
		List<Poll> list = new ArrayList<Poll>();
		for (Poll poll : polls.values()) {
			if (channelid.length() == 0 || channelid.equals(poll.channelid)) {
				list.add(poll);
			}
		}
		Collections.sort(list, new Comparator<Poll>() {
			@Override
			public int compare(Poll a, Poll b) {
				return Long.compare(b.start, a.start);
			}
		});
		JsonArray array = new JsonArray();
		for (Poll poll : list) {
			JsonObject o = new JsonObject();
			o.addProperty("voteid", poll.voteid);
			o.addProperty("picUrl", poll.pic);
			o.addProperty("totalvotes", voters(poll));
			o.addProperty("title", poll.title);
			array.add(o);
		}
		JsonObject tree = result(1, "");
		tree.add("VotesList", array);
		return answer(GetVotesResult.class, tree);
	}

	private String voteDetail(JsonObject p) {
		Poll poll = polls.get(parseLong(str(p, "voteid"), -1));
		if (poll == null) {
			throw new Refuse(0, "该投票不存在");
		}
		String userid = trim(str(p, "userid"));
		News n = poll.newsid == 0 ? null : news.get(poll.newsid);
		JsonObject d = new JsonObject();
		d.addProperty("voteid", poll.voteid);
		d.addProperty("newsid", n == null ? 0 : n.newsid);
		d.addProperty("newstype", n == null ? 1 : n.type);
		d.addProperty("newstitle", n == null ? poll.title : n.title);
		d.addProperty("newsabstract", poll.newsabstract.length() > 0 || n == null ? poll.newsabstract : n.introduction);
		d.addProperty("votestitle", poll.votestitle);
		d.addProperty("starttime", poll.starttime);
		d.addProperty("endtime", poll.endtime);
		d.addProperty("votescount", voters(poll));
		d.addProperty("votestype", poll.votestype);
		d.addProperty("dateFlg", open(poll) ? 1 : 0);
		d.addProperty("votesflg", poll.votes.containsKey(userid) ? 1 : 0);
		JsonArray options = new JsonArray();
		for (PollOption option : poll.options) {
			JsonObject o = new JsonObject();
			o.addProperty("optionid", option.optionid);
			o.addProperty("voteid", poll.voteid);
			o.addProperty("optiontitle", option.optiontitle);
			o.addProperty("optioncontent", option.optioncontent);
			o.addProperty("count", count(poll, option.optionid));
			o.addProperty("pic", option.pic);
			o.addProperty("optionpicUrl", option.pic);
			options.add(o);
		}
		d.add("OptionList", options);
		JsonObject tree = result(1, "");
		tree.add("VoteDetail", d);
		return answer(GetVoteDetailResult.class, tree);
	}

	private String submitVotes(JsonObject p) {
		User u = auth(p);
		Poll poll = polls.get(parseLong(str(p, "voteid"), -1));
		if (poll == null) {
			throw new Refuse(0, "该投票不存在");
		}
		if (!open(poll)) {
			throw new Refuse(0, System.currentTimeMillis() < poll.start ? "投票尚未开始" : "投票已结束");
		}
		if (poll.votes.containsKey(u.userid)) {
			throw new Refuse(2, "您已经投过票了");
		}
		List<Integer> chosen = new ArrayList<Integer>();
		for (String id : trim(str(p, "optionid")).split(",")) {
			if (id.trim().length() == 0) {
				continue;
			}
			int optionid = (int) parseLong(id.trim(), -1);
			boolean known = false;
			for (PollOption option : poll.options) {
				known |= option.optionid == optionid;
			}
			if (!known) {
				throw new Refuse(0, "投票选项不存在");
			}
			if (!chosen.contains(optionid)) {
				chosen.add(optionid);
			}
		}
		if (chosen.isEmpty()) {
			throw new Refuse(0, "请选择投票选项");
		}
		if (poll.votestype != 2 && chosen.size() > 1) {
			throw new Refuse(0, "单选投票只能选择一项");
		}
		poll.votes.put(u.userid, chosen);
		return answer(SubmitVotesResult.class, result(1, "投票成功"));
	}

	private boolean open(Poll poll) {
		long t = System.currentTimeMillis();
		return t >= poll.start && t <= poll.end;
	}

	private static int voters(Poll poll) {
		return poll.voters + poll.votes.size();
	}

	private static int count(Poll poll, int optionid) {
		int count = 0;
		for (PollOption option : poll.options) {
			if (option.optionid == optionid) {
				count = option.count;
			}
		}
		for (List<Integer> chosen : poll.votes.values()) {
			if (chosen.contains(optionid)) {
				count++;
			}
		}
		return count;
	}

	// ---- magazines

	private String magazineList(JsonObject p) {
		String cursor = trim(str(p, "addtime"));
		List<Magazine> list = new ArrayList<Magazine>();
		for (Magazine m : magazines) {
			if (!m.issues.isEmpty() && (cursor.length() == 0 || m.issues.get(0).addtime.compareTo(cursor) < 0)) {
				list.add(m);
			}
		}
		Collections.sort(list, new Comparator<Magazine>() {
			@Override
			public int compare(Magazine a, Magazine b) {
				return b.issues.get(0).addtime.compareTo(a.issues.get(0).addtime);
			}
		});
		List<Magazine> page = list.subList(0, Math.min(MAGAZINE_PAGE, list.size()));
		JsonArray array = new JsonArray();
		for (Magazine m : page) {
			JsonObject o = new JsonObject();
			o.addProperty("magazineid", m.magazineid);
			o.addProperty("magazinename", m.magazinename);
			o.addProperty("latelyissue", m.issues.get(0).issuename);
			o.addProperty("addtime", m.issues.get(0).addtime);
			o.addProperty("picUrl", m.cover);
			array.add(o);
		}
		JsonObject tree = result(1, "");
		tree.add("magazineList", array);
		tree.addProperty("total", list.size() - page.size());
		return answer(GetMagzineListResult.class, tree);
	}

	private Magazine magazine(long magazineid) {
		for (Magazine m : magazines) {
			if (m.magazineid == magazineid) {
				return m;
			}
		}
		return null;
	}

	private String issueList(JsonObject p) {
		Magazine m = magazine(parseLong(str(p, "magazineid"), -1));
		if (m == null) {
			throw new Refuse(0, "该刊物不存在");
		}
		JsonArray array = new JsonArray();
		for (Issue i : m.issues) {
			JsonObject o = new JsonObject();
			o.addProperty("dataid", i.dataid);
			o.addProperty("issuename", i.issuename);
			o.addProperty("magazineid", String.valueOf(m.magazineid));
			o.addProperty("addtime", i.addtime);
			array.add(o);
		}
		JsonObject tree = result(1, "");
		tree.add("issueList", array);
		return answer(GetMagazineStageResult.class, tree);
	}

	private String magazineContent(JsonObject p) {
		long issueid = parseLong(str(p, "issueid"), -1);
		for (Magazine m : magazines) {
			for (Issue i : m.issues) {
				if (i.dataid == issueid) {
					JsonArray pages = new JsonArray();
					for (Page page : i.pages) {
						JsonObject o = new JsonObject();
						o.addProperty("img", page.img);
						o.addProperty("txtdetail", page.txtdetail);
						pages.add(o);
					}
					JsonObject tree = result(1, "");
					// A JSON array held as text.
					tree.addProperty("content", pages.toString());
					return answer(GetMagazineDetailResult.class, tree);
				}
			}
		}
		throw new Refuse(0, "该期刊物不存在");
	}

	// ---- system, apps, ads

	private String pm(JsonObject p) {
		String city = trim(str(p, "cityname"));
		for (Channel c : channels("04000000")) {
			if (c.channelname.equals(city) && weather.containsKey(c.channelid)) {
				JsonObject tree = result(1, "");
				tree.addProperty("pm", weather.get(c.channelid).pm);
				return answer(GetPMResult.class, tree);
			}
		}
		throw new Refuse(0, "暂无该城市的PM2.5数据");
	}

	private String labelList() {
		JsonArray array = new JsonArray();
		for (Label l : labels) {
			JsonObject o = new JsonObject();
			o.addProperty("labelid", l.labelid);
			o.addProperty("labelname", l.labelname);
			o.addProperty("picUrl", l.picUrl);
			array.add(o);
		}
		JsonObject tree = result(1, "");
		tree.add("LabelList", array);
		return answer(LabelResult.class, tree);
	}

	private String appList(JsonObject p) {
		String type = trim(str(p, "type"));
		JsonArray array = new JsonArray();
		for (App a : apps) {
			if (type.length() == 0 || type.equals(a.type)) {
				JsonObject o = new JsonObject();
				o.addProperty("appname", a.appname);
				o.addProperty("iconUrl", a.iconUrl);
				o.addProperty("recommend", a.recommend);
				o.addProperty("packagename", a.packagename);
				o.addProperty("downloadurl", a.downloadurl);
				array.add(o);
			}
		}
		JsonObject tree = result(1, "");
		tree.add("APPList", array);
		return answer(GetAppsResult.class, tree);
	}

	private String adList(JsonObject p) {
		String type = trim(str(p, "type"));
		JsonArray array = new JsonArray();
		for (Ad a : ads) {
			if (type.length() == 0 || type.equals(a.type)) {
				JsonObject o = new JsonObject();
				o.addProperty("picUrl", a.picUrl);
				o.addProperty("title", a.title);
				o.addProperty("info", a.info);
				array.add(o);
			}
		}
		JsonObject tree = result(1, "");
		tree.add("ADList", array);
		return answer(AdInfoResult.class, tree);
	}

	// ---- upload

	private String upload(String filename, byte[] body) {
		if (body.length == 0) {
			return answer(UploadFileResult.class, result(0, "上传的文件为空"));
		}
		Upload file = new Upload();
		file.fileid = nextFileid++;
		file.filename = filename == null ? "" : filename;
		file.bytes = body;
		file.url = FILE_URL + file.fileid + ".jpg";
		uploads.put(file.fileid, file);
		JsonObject tree = result(1, "上传成功");
		tree.addProperty("fileid", file.fileid);
		return answer(UploadFileResult.class, tree);
	}

	// ------------------------------------------------------------------ static files

	private static final Pattern DETAIL = Pattern.compile(".*/newsdetail/(\\d+)\\.json");
	private static final Pattern WEATHER = Pattern.compile(".*/data/(\\d*)\\.html");
	private static final Pattern FILE = Pattern.compile(".*/upload/file/(\\d+)\\.\\w+");

	/** {content type, bytes}, or null for 404. */
	private Object[] staticFile(String path) {
		Matcher m = FILE.matcher(path);
		if (m.matches()) {
			Upload file = uploads.get(Long.parseLong(m.group(1)));
			return file == null ? null : new Object[] { "image/jpeg", file.bytes };
		}
		m = DETAIL.matcher(path);
		if (m.matches()) {
			byte[] json = newsDetailStatic(Long.parseLong(m.group(1)));
			return json == null ? null : new Object[] { "application/json; charset=UTF-8", json };
		}
		m = WEATHER.matcher(path);
		if (m.matches()) {
			byte[] json = weatherFeed(m.group(1));
			return json == null ? null : new Object[] { "application/json; charset=UTF-8", json };
		}
		String lower = path.toLowerCase(Locale.ROOT);
		if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".gif")) {
			int w = 240, h = 160;
			if (lower.contains("/label/")) {
				w = 48;
				h = 24;
			} else if (lower.contains("portrait") || lower.contains("/icon/")) {
				w = h = 96;
			} else if (lower.contains("/magazine/")) {
				w = 180;
				h = 240;
			}
			return new Object[] { "image/png", Png.solid(path, w, h) };
		}
		if (lower.endsWith(".mp4")) {
			return new Object[] { "video/mp4", video(path) };
		}
		if (lower.endsWith(".html") || lower.endsWith(".htm")) {
			byte[] page = page(path);
			return page == null ? null : new Object[] { "text/html; charset=UTF-8", page };
		}
		return null;
	}

	/** Weather of the city whose channel id is the code. */
	private byte[] weatherFeed(String code) {
		Weather w = weather.get(code);
		Channel city = channel(code);
		if (w == null || city == null || w.days.size() < 4) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		JsonObject info = new JsonObject();
		info.addProperty("city", city.channelname);
		info.addProperty("date_y", c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月"
				+ c.get(Calendar.DAY_OF_MONTH) + "日");
		info.addProperty("week", WEEK[c.get(Calendar.DAY_OF_WEEK) - 1]);
		info.addProperty("pm", w.pm);
		String[] imgKeys = { "img_title1", "img_title3", "img_title5", "img_title7" };
		for (int i = 0; i < 4; i++) {
			Day d = w.days.get(i);
			info.addProperty("weather" + (i + 1), d.weather);
			info.addProperty("temp" + (i + 1), d.high + "℃~" + d.low + "℃");
			info.addProperty("wind" + (i + 1), d.wind);
			info.addProperty(imgKeys[i], d.weather);
		}
		JsonObject tree = result(1, "");
		tree.add("weatherinfo", info);
		return answer(WeatherResult.class, tree).getBytes(StandardCharsets.UTF_8);
	}

	/** An ad's page or an app's download page, named by its URL in the seed. */
	private byte[] page(String path) {
		String title = null, text = null;
		for (Ad a : ads) {
			if (a.info != null && a.info.endsWith(path)) {
				title = a.title;
				text = a.title;
			}
		}
		for (App a : apps) {
			if (a.downloadurl != null && a.downloadurl.endsWith(path)) {
				title = a.appname;
				text = a.recommend + "（" + a.packagename + "）";
			}
		}
		if (title == null) {
			return null;
		}
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
				+ "<body><h2>" + title + "</h2><p>" + text + "</p></body></html>";
		return html.getBytes(StandardCharsets.UTF_8);
	}

	/** A file that starts like an MP4 (an ftyp box and a free box naming the path). */
	private static byte[] video(String path) {
		// A playable MP4 also needs a moov box describing the tracks and an mdat box holding the
		// media, which this does not write, so a player finds no frames in these bytes.
		byte[] name = path.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] ftyp = { 0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm',
				'p', '4', '1' };
		out.write(ftyp, 0, ftyp.length);
		int size = 8 + name.length;
		out.write((size >>> 24) & 0xff);
		out.write((size >>> 16) & 0xff);
		out.write((size >>> 8) & 0xff);
		out.write(size & 0xff);
		out.write('f');
		out.write('r');
		out.write('e');
		out.write('e');
		out.write(name, 0, name.length);
		return out.toByteArray();
	}

	// ------------------------------------------------------------------ helpers

	/** The user of userid when sessionid is one the server handed out to that user. */
	private User auth(JsonObject p) {
		String userid = trim(str(p, "userid"));
		String sessionid = trim(str(p, "sessionid"));
		if (userid.length() == 0 || ANONYMOUS.equals(userid)) {
			throw new Refuse(0, "请先登录");
		}
		User u = users.get(userid);
		if (u == null) {
			throw new Refuse(0, "用户不存在");
		}
		if (sessionid.length() == 0 || !u.sessions.contains(sessionid)) {
			throw new Refuse(0, "登录已失效，请重新登录");
		}
		return u;
	}

	private JsonObject userInfo(User u) {
		JsonObject o = new JsonObject();
		o.addProperty("userid", u.userid);
		o.addProperty("loginname", u.loginname);
		o.addProperty("username", u.username);
		o.addProperty("password", u.password);
		o.addProperty("portrait", u.portrait);
		o.addProperty("protraitUrl", u.protraitUrl);
		o.addProperty("gender", u.gender);
		o.addProperty("phone", u.phone);
		o.addProperty("tencentaccount", u.tencentaccount);
		o.addProperty("sinaaccount", u.sinaaccount);
		o.addProperty("sessionid", u.sessionid());
		return o;
	}

	private static String newSession() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static JsonObject result(int code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("message", message);
		return o;
	}

	/**
	 * Passes the tree through the app's result class (Gson both ways), so only the class's own
	 * fields, with its types, go out; fields the class lacks are noted in warnings().
	 */
	private String answer(Class<?> resultClass, JsonObject tree) {
		Object value = gson.fromJson(tree, resultClass);
		JsonElement out = gson.toJsonTree(value);
		compare(resultClass.getSimpleName(), tree, out);
		return gson.toJson(out);
	}

	private void compare(String where, JsonElement sent, JsonElement kept) {
		if (sent.isJsonObject()) {
			JsonObject keptObject = kept != null && kept.isJsonObject() ? kept.getAsJsonObject() : new JsonObject();
			for (Map.Entry<String, JsonElement> e : sent.getAsJsonObject().entrySet()) {
				JsonElement k = keptObject.get(e.getKey());
				if (k == null && !(e.getValue() instanceof JsonNull)) {
					String warning = where + "." + e.getKey() + " is not a field of the app's class";
					if (!warnings.contains(warning)) {
						warnings.add(warning);
						System.err.println("stubserver: " + warning);
					}
				} else if (k != null) {
					compare(where + "." + e.getKey(), e.getValue(), k);
				}
			}
		} else if (sent.isJsonArray() && kept != null && kept.isJsonArray() && sent.getAsJsonArray().size() > 0
				&& kept.getAsJsonArray().size() > 0) {
			compare(where + "[]", sent.getAsJsonArray().get(0), kept.getAsJsonArray().get(0));
		}
	}

	static String str(JsonObject p, String key) {
		if (p == null) {
			return null;
		}
		JsonElement e = p.get(key);
		if (e == null || e.isJsonNull()) {
			return null;
		}
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static String trim(String s) {
		return s == null ? "" : s.trim();
	}

	private static long parseLong(String s, long fallback) {
		if (s == null || s.trim().length() == 0) {
			return fallback;
		}
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			try {
				return (long) Double.parseDouble(s.trim());
			} catch (NumberFormatException e2) {
				return fallback;
			}
		}
	}

	private static String join(List<String> list) {
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(s);
		}
		return sb.toString();
	}

	private static String format(long millis) {
		return new SimpleDateFormat(TIME, Locale.ROOT).format(new Date(millis));
	}

	/** Lower-case hex MD5 of the UTF-8 bytes, as the app sends passwords. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
