/**
 * Stands in for the app's backend server (HttpUtil.SERVER_ADDRESS and IMAGE_ADDRESS_PREFIX): an
 * HTTP server on 127.0.0.1 keeping users, published items, comments, friends, messages and uploaded
 * images in memory; reference data comes from stubs/backend-data.json (system property backend.data).
 */
package com.lz.frame.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
	private static final double NEARBY_KM = 20;
	private static final Set<String> INT_KEYS = new HashSet<String>(Arrays.asList("sdId", "sdType", "sdCount",
			"expiryDay", "category", "city", "area", "streetId", "cityId", "areaId", "jobId", "recruitId",
			"recruitCount", "resumeId", "birthYear", "space", "companyId"));
	private static final Set<String> DOUBLE_KEYS = new HashSet<String>(Arrays.asList("lon", "lat", "buyPrice",
			"salePrice", "price", "productCount"));

	private HttpServer mServer;
	private String mRoot;
	private JSONObject mData;
	private int mLastId;
	private Map<String, List<JSONObject>> mStore = new HashMap<String, List<JSONObject>>();
	private Map<String, Integer> mTokens = new HashMap<String, Integer>();
	private Map<String, byte[]> mImages = new HashMap<String, byte[]>();
	// "city:510100" -> 成都, likewise area:, street:, cat:, code:, job:, info:
	private Map<String, String> mNames = new HashMap<String, String>();

	/** A refusal answered as {"code":code,"message":message}. */
	private static class Refused extends RuntimeException {
		String mCode;

		Refused(String code, String message) {
			super(message);
			mCode = code;
		}
	}

	public static BackendServer start() {
		final BackendServer s = new BackendServer();
		try {
			String path = System.getProperty("backend.data", "stubs/backend-data.json");
			s.mData = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
			s.index();
			s.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			s.mRoot = "http://127.0.0.1:" + s.mServer.getAddress().getPort() + "/";
			// one daemon thread answers every request, so the state needs no locks
			s.mServer.setExecutor(Executors.newSingleThreadExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "backend-stub");
					t.setDaemon(true);
					return t;
				}
			}));
			s.mServer.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					s.handle(exchange);
				}
			});
			// the server's dispatcher thread takes its daemon flag from the thread that starts it
			Thread starter = new Thread(new Runnable() {
				@Override
				public void run() {
					s.mServer.start();
				}
			});
			starter.setDaemon(true);
			starter.start();
			starter.join();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return s;
	}

	public String getServerAddress() {
		return mRoot + "zdapp/";
	}

	public String getImageAddress() {
		return mRoot + "hwt/img/";
	}

	/** Publishes a release: getLatestVersion answers this version code from now on. */
	public void setLatestVersion(int versionCode) throws JSONException {
		mData.getJSONObject("appVersion").put("versionCode", versionCode);
	}

	private void index() throws JSONException {
		JSONArray cities = mData.getJSONArray("cities");
		for (int i = 0; i < cities.length(); i++) {
			JSONObject c = cities.getJSONObject(i);
			mNames.put("city:" + c.getString("cityId"), c.getString("cityName"));
			JSONArray areas = c.getJSONArray("areas");
			for (int j = 0; j < areas.length(); j++) {
				JSONObject a = areas.getJSONObject(j);
				mNames.put("area:" + a.getString("areaId"), a.getString("area"));
				JSONArray streets = a.getJSONArray("streets");
				for (int k = 0; k < streets.length(); k++) {
					mNames.put("street:" + streets.getJSONObject(k).getInt("id"), streets.getJSONObject(k).getString("shortname"));
				}
			}
		}
		JSONArray cats = mData.getJSONArray("categories");
		for (int i = 0; i < cats.length(); i++) {
			List<JSONObject> level = new ArrayList<JSONObject>();
			level.add(cats.getJSONObject(i));
			JSONArray children = cats.getJSONObject(i).getJSONArray("children");
			for (int j = 0; j < children.length(); j++) {
				level.add(children.getJSONObject(j));
			}
			for (JSONObject c : level) {
				mNames.put("cat:" + c.getInt("catId"), c.getString("name"));
				mNames.put("code:" + c.getInt("catId"), c.getString("code"));
			}
		}
		JSONArray types = mData.getJSONArray("jobTypes");
		for (int i = 0; i < types.length(); i++) {
			JSONArray jobs = types.getJSONObject(i).getJSONArray("jobs");
			for (int j = 0; j < jobs.length(); j++) {
				mNames.put("job:" + jobs.getJSONObject(j).getInt("jobId"), jobs.getJSONObject(j).getString("name"));
			}
		}
		JSONObject infoTypes = mData.getJSONObject("infoTypes");
		for (Iterator<String> it = infoTypes.keys(); it.hasNext(); ) {
			String k = it.next();
			mNames.put("info:" + k, infoTypes.getString(k));
		}
		JSONArray infos = mData.getJSONArray("infomations");
		for (int i = 0; i < infos.length(); i++) {
			all("info").add(new JSONObject(infos.getJSONObject(i).toString()).put("infoId", ++mLastId));
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String type = "application/json; charset=utf-8";
		int status = 200;
		byte[] body;
		try {
			if (path.startsWith("/hwt/img/")) {
				body = mImages.get(path.substring("/hwt/img/".length()));
				String guess = URLConnection.guessContentTypeFromName(path);
				type = guess != null ? guess : "application/octet-stream";
				if (body == null) {
					status = 404;
					body = new byte[0];
				}
			} else {
				JSONObject reply;
				try {
					reply = path.startsWith("/zdapp/") ? answer(path.substring("/zdapp/".length()), params(ex)) : null;
					if (reply == null) {
						status = 404;
						reply = error("404", "接口不存在");
					}
				} catch (Refused r) {
					reply = error(r.mCode, r.getMessage());
				}
				body = reply.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = ("{\"code\":\"500\",\"message\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	/** Query string and body fields; a multipart file part is kept as ISO-8859-1 text, its name under "<part>Name". */
	private Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		decode(p, ex.getRequestURI().getRawQuery());
		byte[] raw = ex.getRequestBody().readAllBytes();
		String contentType = ex.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]*)\"?.*", "$1");
			Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
			Pattern fileName = Pattern.compile("filename=\"([^\"]*)\"");
			for (String part : new String(raw, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
				int split = part.indexOf("\r\n\r\n");
				if (split < 0) {
					continue;
				}
				String head = part.substring(0, split);
				String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
				Matcher n = name.matcher(head);
				Matcher f = fileName.matcher(head);
				if (!n.find()) {
					continue;
				}
				if (f.find()) {
					p.put(n.group(1), value);
					p.put(n.group(1) + "Name", f.group(1));
				} else {
					p.put(n.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				}
			}
		} else {
			decode(p, new String(raw, StandardCharsets.UTF_8));
		}
		return p;
	}

	private void decode(Map<String, String> p, String form) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			p.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private JSONObject answer(String path, Map<String, String> p) throws Exception {
		JSONObject item;
		List<JSONObject> l;
		switch (path) {
		case "client/common/getApiUrl.json":
			return ok().put("apiUrl", mRoot + "zdapp").put("imgUrl", mRoot + "hwt/img");
		case "client/common/uploadImg.json": {
			need(p, "file", "请选择文件");
			String fileName = p.containsKey("fileName") ? p.get("fileName") : "";
			String name = "upload/" + (++mLastId) + (fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "");
			mImages.put(name, p.get("file").getBytes(StandardCharsets.ISO_8859_1));
			return ok().put("result", name);
		}
		case "client/common/getLocationInfo.json":
			return location(p);

		case "client/user/regist.json":
			need(p, "mobile", "请输入手机号");
			need(p, "password", "请输入密码");
			if (first("user", "mobile", p.get("mobile")) != null) {
				throw new Refused("1", "该手机号已注册");
			}
			item = new JSONObject().put("userId", ++mLastId).put("mobile", p.get("mobile"))
					.put("password", p.get("password"));
			all("user").add(item);
			return login(item);
		case "client/user/login.json":
			need(p, "mobile", "请输入手机号");
			need(p, "password", "请输入密码");
			item = first("user", "mobile", p.get("mobile"));
			if (item == null) {
				throw new Refused("1", "该手机号未注册");
			}
			if (!item.getString("password").equals(p.get("password"))) {
				throw new Refused("1", "密码错误");
			}
			return login(item);
		case "client/user/saveUser.json":
			item = me(p);
			store(item, p);
			return ok().put("user", userOut(item));
		case "client/user/getUserCompany.json":
			item = first("company", "createUser", me(p).getInt("userId"));
			if (item == null) {
				throw new Refused("3", "请先完善企业信息");
			}
			return ok().put("company", out(item));
		case "client/user/saveClientCompany.json": {
			JSONObject me = me(p);
			need(p, "name", "请输入企业名称");
			item = first("company", "createUser", me.getInt("userId"));
			if (item != null) {
				p.put("companyId", String.valueOf(item.getInt("companyId")));
			}
			return ok().put("company", out(save("company", "companyId", p, me)));
		}
		case "client/user/getWeatherInfo.json": {
			need(p, "location", "请选择城市");
			String weather = mData.getJSONObject("weather").optString(p.get("location").replace("市", ""));
			if (weather.isEmpty()) {
				throw new Refused("4", "暂无该城市的天气信息");
			}
			return ok().put("obj", weather);
		}
		case "client/user/queryMyMessage.json":
			l = outs("message");
			keep(l, "toUserId", me(p).getInt("userId"));
			return rows(l, p);
		case "client/user/query.json":
			l = outs("user");
			like(l, p.get("keyword"), "unick", "mobile", "companyName");
			return rows(l, p);
		case "client/user/addFriend.json": {
			JSONObject me = me(p);
			need(p, "friendId", "请选择好友");
			item = first("user", "userId", p.get("friendId"));
			if (item == null) {
				throw new Refused("4", "用户不存在");
			}
			if (item == me) {
				throw new Refused("1", "不能添加自己为好友");
			}
			if (friend(me, item)) {
				friend(item, me);
				message(item.getInt("userId"), me, "新的好友", nick(me) + " 添加你为好友");
			}
			return ok();
		}
		case "client/user/myFriends.json": {
			int me = me(p).getInt("userId");
			l = new ArrayList<JSONObject>();
			for (JSONObject f : outs("friend")) {
				if (f.getInt("userId") == me) {
					l.add(userOut(first("user", "userId", f.getInt("friendId"))));
				}
			}
			return rows(l, p);
		}
		case "client/user/aboutInfo.json":
			return ok().put("message", mData.getJSONObject("about").getString("message"))
					.put("copyright", mData.getJSONObject("about").getString("copyright"));
		case "client/user/getLatestVersion.json": {
			JSONObject version = new JSONObject(mData.getJSONObject("appVersion").toString());
			return ok().put("appVersion", version.put("downloadUrl", mRoot + version.getString("downloadUrl")));
		}

		case "client/supply_demand/getCategory.json": {
			JSONArray cats = mData.getJSONArray("categories");
			if (empty(p.get("code"))) {
				return ok().put("result", cats);
			}
			JSONArray result = new JSONArray();
			for (int i = 0; i < cats.length(); i++) {
				if (cats.getJSONObject(i).getString("code").equals(p.get("code"))) {
					result.put(cats.getJSONObject(i));
				}
			}
			return ok().put("result", result);
		}
		case "client/supply_demand/saveSupplyDemand.json": {
			JSONObject me = meWithCompany(p);
			need(p, "name", "请输入产品名称");
			return saved(save("sd", "sdId", p, me));
		}
		case "client/supply_demand/querySupplyDemand.json":
			l = outs("sd");
			eq(l, p, "sdType", "createUser");
			prefix(l, p.get("categoryCode"), "categoryCode");
			return rows(l, p);
		case "client/supply_demand/getSupplyDemandDetail.json":
			item = visit("sd", "sdId", p);
			return ok().put("company", companyOf(item)).put("reult", out(item));

		case "client/mould/publish.json": {
			JSONObject me = me(p);
			need(p, "name", "请填写模具名称");
			return saved(fromCompany(save("mould", "mouldId", p, me), "city", "area", "lon", "lat"));
		}
		case "client/mould/query.json":
			l = outs("mould");
			eq(l, p, "mouldType", "city", "area", "createUser");
			return rows(near(l, p), p);
		case "client/mould/detail.json": {
			item = visit("mould", "mouldId", p);
			JSONObject company = companyOf(item);
			return ok().put("company", company).put("result", out(item).putOpt("product", company.opt("product")));
		}

		case "client/resale/publish.json": {
			JSONObject me = me(p);
			need(p, "title", "请输入标题");
			return saved(save("resale", "marketId", p, me));
		}
		case "client/resale/query.json":
			l = outs("resale");
			like(l, p.get("keyword"), "title", "content");
			eq(l, p, "goodType", "brand", "city", "area", "createUser");
			range(l, p.get("priceMin"), p.get("priceMax"), "salePrice");
			return rows(near(l, p), p);
		case "client/resale/getGoodType.json":
			return ok().put("types", mData.getJSONArray("goodTypes")).put("brands", mData.getJSONArray("brands"));

		case "client/outsource/publish.json": {
			JSONObject me = me(p);
			need(p, "product", "请输入产品");
			return saved(fromCompany(save("outsource", "oid", p, me), "city", "area", "lon", "lat"));
		}
		case "client/outsource/query.json":
			l = outs("outsource");
			like(l, p.get("keyword"), "product", "prodConstruct", "requirement");
			eq(l, p, "city", "area", "createUser");
			return rows(near(l, p), p);

		case "client/workshoplet/publish.json": {
			JSONObject me = me(p);
			need(p, "title", "请输入标题");
			return saved(save("hire", "letId", p, me));
		}
		case "client/workshoplet/query.json":
			l = outs("hire");
			like(l, p.get("keyword"), "title", "detail", "address");
			eq(l, p, "workshopType", "letType", "city", "area", "createUser");
			return rows(near(l, p), p);

		case "client/company/query.json":
			l = outs("company");
			like(l, p.get("keyWord"), "name", "product", "companyDesc");
			eq(l, p, "companyType", "city", "area");
			return rows(near(l, p), p);
		case "client/company/detail.json":
			return ok().put("result", out(visit("company", "companyId", p)));
		case "client/company/queryProduct.json":
			item = first("company", "companyId", p.get("companyId"));
			if (item == null) {
				throw new Refused("4", "企业不存在");
			}
			l = outs("mould");
			keep(l, "createUser", item.getInt("createUser"));
			return rows(l, p);

		case "client/recruit/saveRecruit.json": {
			JSONObject me = meWithCompany(p);
			need(p, "name", "请输入职位名称");
			item = save("recruit", "recruitId", p, me);
			JSONObject company = first("company", "createUser", me.getInt("userId"));
			item.put("companyId", company.getInt("companyId")).putOpt("address", company.opt("address"));
			return saved(fromCompany(item, "lon", "lat"));
		}
		case "client/recruit/queryRecruit.json":
			l = outs("recruit");
			like(l, p.get("name"), "name", "jobName");
			eq(l, p, "workYear", "salaryDesc", "cityId", "areaId", "jobId", "companyId", "createUser");
			return rows(near(l, p), p);
		case "client/recruit/getRecruitDetail.json":
			item = visit("recruit", "recruitId", p);
			return ok().put("company", companyOf(item)).put("recruit", out(item));

		case "client/resume/getJobTypes.json":
			return ok().put("jobTypes", mData.getJSONArray("jobTypes"));
		case "client/resume/saveResume.json": {
			JSONObject me = me(p);
			need(p, "name", "请输入姓名");
			// one resume per user, found by the token
			item = first("resume", "createUser", me.getInt("userId"));
			if (item != null) {
				p.put("resumeId", String.valueOf(item.getInt("resumeId")));
			}
			return saved(save("resume", "resumeId", p, me));
		}
		case "client/resume/getMyResumeDetail.json":
			item = first("resume", "createUser", me(p).getInt("userId"));
			return item == null ? ok() : ok().put("resume", out(item));
		case "client/resume/queryResume.json":
			l = outs("resume");
			like(l, p.get("name"), "name", "jobName");
			eq(l, p, "expectedSalary", "workYear", "degree", "cityId", "jobId");
			return rows(l, p);
		case "client/resume/getResumeDetail.json":
			return ok().put("resume", out(visit("resume", "resumeId", p)));

		case "client/infomations/queryInfomations.json":
			l = outs("info");
			like(l, p.get("title"), "title", "content");
			eq(l, p, "infoType");
			return rows(l, p);
		case "client/infomations/visitInfos.json":
			return ok().put("infomations", out(visit("info", "infoId", p)));
		case "client/infomations/querySearchInfo.json": {
			l = new ArrayList<JSONObject>();
			String[][] kinds = { { "sd", "SUPPLY_DEMAND", "sdId", "name" }, { "info", "INFO", "infoId", "title" },
					{ "resume", "RESUME", "resumeId", "name" }, { "recruit", "RECRUIT", "recruitId", "name" } };
			for (String[] k : kinds) {
				for (JSONObject o : outs(k[0])) {
					l.add(new JSONObject().put("dataType", k[1]).put("infoId", o.getInt(k[2])).put("name", o.optString(k[3])));
				}
			}
			like(l, p.get("keyWord"), "name");
			return rows(l, p);
		}

		case "client/cycle/publish.json": {
			JSONObject me = me(p);
			need(p, "content", "请输入内容");
			return saved(save("cycle", "cycleId", p, me).put("comments", new JSONArray()));
		}
		case "client/cycle/query.json":
			return rows(outs("cycle"), p);
		case "client/cycle/comment.json":
			return comment("cycle", "cycleId", p);
		case "client/cycle/hasNew.json": {
			long lastTime = p.containsKey("lastTime") ? Long.parseLong(p.get("lastTime")) : 0;
			int count = 0;
			for (JSONObject o : all("cycle")) {
				if (o.getLong("_ms") > lastTime) {
					count++;
				}
			}
			return ok().put("obj", count);
		}

		case "client/forum/publish.json": {
			JSONObject me = me(p);
			int parentId = p.containsKey("parentId") ? Integer.parseInt(p.get("parentId")) : 0;
			JSONObject parent = parentId > 0 ? first("forum", "forumId", parentId) : null;
			if (parentId > 0 && parent == null) {
				throw new Refused("4", "帖子不存在");
			}
			if (parent == null) {
				need(p, "title", "请输入标题");
			}
			need(p, "content", "请输入内容");
			item = save("forum", "forumId", p, me);
			item.put("parentId", parentId).put("comments", new JSONArray()).put("commentTimes", 0).put("visitTimes", 0);
			if (parent != null) {
				parent.put("commentTimes", parent.getInt("commentTimes") + 1);
				message(parent.getInt("createUser"), me, "新的回复", nick(me) + " 回复了你的帖子：" + p.get("content"));
			}
			return saved(item);
		}
		case "client/forum/query.json": {
			l = outs("forum");
			// without parentId only the top-level posts
			keep(l, "parentId", p.containsKey("parentId") ? p.get("parentId") : "0");
			eq(l, p, "forumType", "createUser");
			like(l, p.get("keyword"), "title", "content");
			if ("visitTimes".equals(p.get("sort"))) {
				sortDesc(l, "visitTimes");
			} else if (p.containsKey("parentId") && empty(p.get("sort"))) {
				// replies read as floors, oldest first
				Collections.reverse(l);
			}
			return rows(l, p);
		}
		case "client/forum/detail.json":
			return ok().put("result", out(visit("forum", "forumId", p)));
		case "client/forum/comment.json":
			return comment("forum", "forumId", p);
		case "client/forum/index.json": {
			JSONArray groups = new JSONArray();
			for (String forumType : new String[] { "10", "20", "30" }) {
				JSONArray group = new JSONArray();
				for (JSONObject o : outs("forum")) {
					if (forumType.equals(o.optString("forumType")) && o.getInt("parentId") == 0 && group.length() < 2) {
						group.put(o);
					}
				}
				groups.put(group);
			}
			return ok().put("result", new JSONObject().put("rows", groups));
		}
		}
		return null;
	}

	private JSONObject login(JSONObject user) throws JSONException {
		String token = UUID.randomUUID().toString();
		mTokens.put(token, user.getInt("userId"));
		return ok().put("user", userOut(user).put("token", token));
	}

	private JSONObject me(Map<String, String> p) throws JSONException {
		Integer userId = mTokens.get(p.get("token"));
		if (userId == null) {
			throw new Refused("2", "请先登录");
		}
		return first("user", "userId", userId);
	}

	private JSONObject meWithCompany(Map<String, String> p) throws JSONException {
		JSONObject me = me(p);
		if (first("company", "createUser", me.getInt("userId")) == null) {
			throw new Refused("3", "请先完善企业信息");
		}
		return me;
	}

	private void need(Map<String, String> p, String key, String message) {
		if (empty(p.get(key))) {
			throw new Refused("1", message);
		}
	}

	/** Creates the item, or updates the one whose id the params give; the creator is the token's user. */
	private JSONObject save(String entity, String idKey, Map<String, String> p, JSONObject me) throws JSONException {
		JSONObject item;
		if (p.containsKey(idKey)) {
			item = first(entity, idKey, p.get(idKey));
			if (item == null) {
				throw new Refused("4", "信息不存在");
			}
			if (item.getInt("createUser") != me.getInt("userId")) {
				throw new Refused("1", "只能修改自己发布的信息");
			}
		} else {
			item = new JSONObject().put(idKey, ++mLastId).put("createUser", me.getInt("userId"))
					.put("createTime", now()).put("_ms", System.currentTimeMillis());
			all(entity).add(item);
		}
		store(item, p);
		return item.put("updateTime", now());
	}

	private void store(JSONObject item, Map<String, String> p) throws JSONException {
		for (Map.Entry<String, String> e : p.entrySet()) {
			String k = e.getKey();
			if (k.equals("token") || k.equals("createUser")) {
				continue;
			}
			if (INT_KEYS.contains(k)) {
				item.put(k, Integer.parseInt(e.getValue()));
			} else if (DOUBLE_KEYS.contains(k)) {
				item.put(k, Double.parseDouble(e.getValue()));
			} else {
				item.put(k, e.getValue());
			}
		}
	}

	private JSONObject saved(JSONObject item) throws JSONException {
		return ok().put("result", out(item));
	}

	/** Copies the given keys from the creator's company, where it has them. */
	private JSONObject fromCompany(JSONObject item, String... keys) throws JSONException {
		JSONObject company = first("company", "createUser", item.getInt("createUser"));
		for (String k : keys) {
			if (company != null && company.has(k)) {
				item.put(k, company.get(k));
			}
		}
		return item;
	}

	private JSONObject companyOf(JSONObject item) throws JSONException {
		JSONObject company = first("company", "createUser", item.getInt("createUser"));
		return company == null ? new JSONObject() : out(company);
	}

	private JSONObject visit(String entity, String idKey, Map<String, String> p) throws JSONException {
		JSONObject item = first(entity, idKey, p.get(idKey));
		if (item == null) {
			throw new Refused("4", "信息不存在");
		}
		return item.put("visitTimes", item.optInt("visitTimes") + 1);
	}

	private JSONObject comment(String entity, String idKey, Map<String, String> p) throws JSONException {
		JSONObject me = me(p);
		need(p, "content", "请输入评论内容");
		JSONObject item = first(entity, idKey, p.get(idKey));
		if (item == null) {
			throw new Refused("4", "信息不存在");
		}
		int target = p.containsKey("targetUser") ? Integer.parseInt(p.get("targetUser")) : item.getInt("createUser");
		item.getJSONArray("comments").put(new JSONObject().put("createUser", me.getInt("userId")).put("content", p.get("content")));
		item.put("commentTimes", item.optInt("commentTimes") + 1);
		message(target, me, "新的评论", nick(me) + " 评论了你：" + p.get("content"));
		return ok();
	}

	/** Records friend in user's contacts; false if it was there already. */
	private boolean friend(JSONObject user, JSONObject friend) throws JSONException {
		for (JSONObject f : all("friend")) {
			if (f.getInt("userId") == user.getInt("userId") && f.getInt("friendId") == friend.getInt("userId")) {
				return false;
			}
		}
		all("friend").add(new JSONObject().put("userId", user.getInt("userId")).put("friendId", friend.getInt("userId")));
		return true;
	}

	private void message(int toUser, JSONObject from, String title, String content) throws JSONException {
		if (toUser > 0 && toUser != from.getInt("userId")) {
			all("message").add(new JSONObject().put("toUserId", toUser).put("title", title).put("content", content)
					.put("createTime", now()));
		}
	}

	private JSONObject location(Map<String, String> p) throws JSONException {
		double lon = number(p.get("lon")), lat = number(p.get("lat"));
		String cityName = empty(p.get("cityName")) ? null : p.get("cityName").replace("市", "");
		JSONArray cities = mData.getJSONArray("cities");
		JSONObject city = null;
		double best = Double.MAX_VALUE;
		for (int i = 0; i < cities.length(); i++) {
			JSONObject c = cities.getJSONObject(i);
			double d = distance(lat, lon, c.getDouble("lat"), c.getDouble("lon"));
			// by name when one is sent, else the city nearest the position
			if (cityName != null ? cityName.equals(c.getString("cityName")) : d < best) {
				city = c;
				best = d;
			}
		}
		if (city == null) {
			throw new Refused("4", "暂不支持该城市");
		}
		JSONObject info = new JSONObject().put("cityId", Integer.parseInt(city.getString("cityId")));
		best = Double.MAX_VALUE;
		JSONArray areas = city.getJSONArray("areas");
		for (int i = 0; i < areas.length(); i++) {
			JSONArray streets = areas.getJSONObject(i).getJSONArray("streets");
			for (int j = 0; j < streets.length(); j++) {
				JSONObject s = streets.getJSONObject(j);
				double d = distance(lat, lon, s.getDouble("lat"), s.getDouble("lon"));
				if (d < best) {
					best = d;
					info.put("areaId", Integer.parseInt(areas.getJSONObject(i).getString("areaId")))
							.put("areaName", areas.getJSONObject(i).getString("area"))
							.put("streetId", s.getInt("id")).put("streetName", s.getString("shortname"));
				}
			}
		}
		return ok().put("result", new JSONObject().put("city", city).put("locationInfo", info));
	}

	private List<JSONObject> all(String entity) {
		List<JSONObject> l = mStore.get(entity);
		if (l == null) {
			l = new ArrayList<JSONObject>();
			mStore.put(entity, l);
		}
		return l;
	}

	private JSONObject first(String entity, String key, Object value) {
		for (JSONObject o : all(entity)) {
			if (String.valueOf(o.opt(key)).equals(String.valueOf(value))) {
				return o;
			}
		}
		return null;
	}

	/** Copies of the stored items as the app reads them, newest first. */
	private List<JSONObject> outs(String entity) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : all(entity)) {
			l.add(0, entity.equals("user") ? userOut(o) : out(o));
		}
		return l;
	}

	/** A copy without internal keys, with the names the lists show derived from the ids. */
	private JSONObject out(JSONObject item) throws JSONException {
		JSONObject o = new JSONObject(item.toString());
		o.remove("_ms");
		o.remove("password");
		name(o, "category", "categoryName", "cat:");
		name(o, "category", "categoryCode", "code:");
		name(o, "city", "cityName", "city:");
		name(o, "cityId", "cityName", "city:");
		name(o, "area", "areaName", "area:");
		name(o, "areaId", "areaName", "area:");
		name(o, "streetId", "streetName", "street:");
		name(o, "jobId", "jobName", "job:");
		name(o, "infoType", "infoTypeName", "info:");
		JSONObject user = first("user", "userId", o.opt("createUser"));
		if (user != null) {
			o.put("userNick", nick(user)).putOpt("photoUrl", user.opt("photoUrl"));
			JSONObject company = first("company", "createUser", user.getInt("userId"));
			if (company != null) {
				o.put("companyName", company.getString("name"));
			}
		}
		JSONArray comments = o.optJSONArray("comments");
		for (int i = 0; comments != null && i < comments.length(); i++) {
			comments.put(i, out(comments.getJSONObject(i)));
		}
		return o;
	}

	private JSONObject userOut(JSONObject user) throws JSONException {
		JSONObject o = out(user);
		JSONObject company = first("company", "createUser", user.getInt("userId"));
		if (company != null) {
			o.put("companyName", company.getString("name")).putOpt("companyType", company.opt("companyType"));
		}
		return o;
	}

	private void name(JSONObject o, String idKey, String nameKey, String prefix) throws JSONException {
		if (o.has(idKey)) {
			o.putOpt(nameKey, mNames.get(prefix + o.get(idKey)));
		}
	}

	private String nick(JSONObject user) {
		return empty(user.optString("unick")) ? user.optString("mobile") : user.optString("unick");
	}

	/** Keeps the items whose key equals each of these params that is sent. */
	private void eq(List<JSONObject> l, Map<String, String> p, String... keys) {
		for (String k : keys) {
			if (!empty(p.get(k))) {
				keep(l, k, p.get(k));
			}
		}
	}

	private void keep(List<JSONObject> l, String key, Object value) {
		for (Iterator<JSONObject> it = l.iterator(); it.hasNext(); ) {
			if (!String.valueOf(value).equals(String.valueOf(it.next().opt(key)))) {
				it.remove();
			}
		}
	}

	private void like(List<JSONObject> l, String keyword, String... keys) {
		if (empty(keyword)) {
			return;
		}
		for (Iterator<JSONObject> it = l.iterator(); it.hasNext(); ) {
			JSONObject o = it.next();
			boolean found = false;
			for (String k : keys) {
				found |= o.optString(k).contains(keyword);
			}
			if (!found) {
				it.remove();
			}
		}
	}

	private void prefix(List<JSONObject> l, String prefix, String key) {
		for (Iterator<JSONObject> it = l.iterator(); !empty(prefix) && it.hasNext(); ) {
			if (!it.next().optString(key).startsWith(prefix)) {
				it.remove();
			}
		}
	}

	private void range(List<JSONObject> l, String min, String max, String key) {
		for (Iterator<JSONObject> it = l.iterator(); it.hasNext(); ) {
			double v = it.next().optDouble(key, 0);
			if (!empty(min) && v < number(min) || !empty(max) && v > number(max)) {
				it.remove();
			}
		}
	}

	/** With lat and lon sent: only the items within NEARBY_KM, nearest first. */
	private List<JSONObject> near(List<JSONObject> l, Map<String, String> p) {
		final double lat = number(p.get("lat")), lon = number(p.get("lon"));
		if (lat == 0 || lon == 0) {
			return l;
		}
		for (Iterator<JSONObject> it = l.iterator(); it.hasNext(); ) {
			JSONObject o = it.next();
			if (!o.has("lat") || !o.has("lon") || distance(lat, lon, o.optDouble("lat"), o.optDouble("lon")) > NEARBY_KM) {
				it.remove();
			}
		}
		Collections.sort(l, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Double.compare(distance(lat, lon, a.optDouble("lat"), a.optDouble("lon")),
						distance(lat, lon, b.optDouble("lat"), b.optDouble("lon")));
			}
		});
		return l;
	}

	private void sortDesc(List<JSONObject> l, final String key) {
		Collections.sort(l, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Integer.compare(b.optInt(key), a.optInt(key));
			}
		});
	}

	/** One page of the list as result.rows, page from 1, rows 10 unless sent. */
	private JSONObject rows(List<JSONObject> l, Map<String, String> p) throws JSONException {
		int rows = empty(p.get("rows")) ? 10 : Integer.parseInt(p.get("rows"));
		int page = empty(p.get("page")) ? 1 : Math.max(1, Integer.parseInt(p.get("page")));
		JSONArray a = new JSONArray();
		for (int i = (page - 1) * rows; i < Math.min(l.size(), page * rows); i++) {
			a.put(l.get(i));
		}
		return ok().put("result", new JSONObject().put("rows", a));
	}

	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.asin(Math.sqrt(h));
	}

	private static double number(String s) {
		return empty(s) ? 0 : Double.parseDouble(s);
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("code", "0");
	}

	private static JSONObject error(String code, String message) throws JSONException {
		return new JSONObject().put("code", code).put("message", message);
	}
}
