package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * The stand-in server's messages for users, login, registration, passwords, the personal centre and addresses.
 * Users live in seed "users"; the codes sent by SMS in seed "codes" (phone to code) until checked; the personal
 * centre counts the user's own "orders", "cart", "tickets", "balance", "coupons", "acts" and the catalogue reviews
 * that carry the user's id. Avatars are uploaded (multipart, part "file") to /upload and served back from there.
 */
final class Accounts {
	private static final String PHONE = "1[3-9]\\d{9}";

	private Accounts() {
	}

	static void register(ApiServer s) {
		s.on("getSendCodeMsg", req -> {
			String phone = ApiServer.str(req, "phone");
			if (!phone.matches(PHONE))
				throw new ApiServer.Refusal("请输入正确的手机号");
			codes(s).addProperty(phone, String.format("%06d", new Random().nextInt(1000000)));
			return null;
		});
		s.on("getCheckCodeMsg", req -> {
			String phone = ApiServer.str(req, "phone");
			JsonElement sent = codes(s).get(phone);
			if (sent == null || !sent.getAsString().equals(ApiServer.str(req, "code")))
				throw new ApiServer.Refusal("验证码错误");
			codes(s).remove(phone);
			JsonObject user = byPhone(s, phone);
			if (user == null) {
				// A new phone registers: the user sets a password next.
				JsonArray users = s.seed.getAsJsonArray("users");
				user = new JsonObject();
				user.addProperty("userinfoid", "u" + (1001 + users.size()));
				user.addProperty("mobile", phone);
				user.addProperty("username", phone);
				user.addProperty("regDate", LocalDate.now().toString());
				users.add(user);
			}
			return one(bean(s, user));
		});
		s.on("getLoginMessage", req -> {
			JsonObject user = byPhone(s, ApiServer.str(req, "phone"));
			if (user == null || !ApiServer.str(user, "password").equals(ApiServer.str(req, "password")))
				throw new ApiServer.Refusal("手机号或密码错误");
			return one(bean(s, user));
		});
		s.on("getResetPasswordMsg", req -> {
			s.user(ApiServer.str(req, "userid")).addProperty("password", ApiServer.str(req, "password"));
			return null;
		});
		s.on("getUpdatePasswordMsg", req -> {
			JsonObject user = s.user(ApiServer.str(req, "userid"));
			if (!ApiServer.str(user, "password").equals(ApiServer.str(req, "old_password")))
				throw new ApiServer.Refusal("原密码错误");
			user.addProperty("password", ApiServer.str(req, "new_password"));
			return null;
		});
		// Both forms: the one with a nickname or an avatar also changes it.
		s.on("getUserInfoMessage", req -> {
			JsonObject user = s.user(ApiServer.str(req, "userid"));
			for (String key : new String[]{"username", "faceimages_middle"})
				if (req.has(key))
					user.add(key, req.get(key));
			JsonObject info = new JsonObject();
			info.addProperty("headScul", s.img(ApiServer.str(user, "faceimages_middle")));
			info.addProperty("nickName", ApiServer.str(user, "username"));
			return info;
		});
		s.on("getUserInfoMsg", req -> counts(s, s.user(ApiServer.str(req, "userid"))));
		s.on("getMyActMsg", req -> s.pictures(ApiServer.items(ApiServer.owned(s.user(ApiServer.str(req, "userid")), "acts")),
				"actImg", "actUrl"));
		s.on("getVersionMsg", req -> {
			JsonObject version = s.seed.getAsJsonObject("version").deepCopy();
			version.addProperty("url", s.img(version.get("url").getAsString()));
			return version;
		});

		// Addresses (AddressBean shapes) in the user's "addresses".
		s.on("getAddressMsg", req -> addresses(s, req));
		s.on("getAddressDefaultMsg", req -> {
			JsonObject chosen = address(s, req, ApiServer.num(req, "post_addr_id"));
			for (JsonElement a : addresses(s, req))
				a.getAsJsonObject().addProperty("isdefault", a == chosen ? 1 : 0);
			return null;
		});
		s.on("getAddressDeleteMsg", req -> {
			addresses(s, req).remove(address(s, req, ApiServer.num(req, "post_addr_id")));
			return null;
		});
		s.on("getAddressAddMsg", req -> {
			JsonArray list = addresses(s, req);
			JsonObject a = checked(req);
			int id = 0;
			for (JsonElement e : list)
				id = Math.max(id, e.getAsJsonObject().get("post_addr_id").getAsInt());
			a.addProperty("post_addr_id", id + 1);
			list.add(a);
			return null;
		});
		s.on("getAddressUpdateMsg", req -> {
			JsonObject a = checked(req);
			JsonArray list = addresses(s, req);
			list.set(ApiServer.items(list).indexOf(address(s, req, a.get("post_addr_id").getAsInt())), a);
			return null;
		});
		s.on("getAllAreaMsg", req -> {
			JsonArray out = new JsonArray();
			for (JsonObject area : s.list("areas"))
				if (area.get("areatype").getAsInt() == ApiServer.num(req, "areatype")
						&& area.get("parendid").getAsInt() == ApiServer.num(req, "areaid"))
					out.add(area);
			return out;
		});

		// The avatar upload: POST stores the "file" part and answers its address; GET serves it.
		Map<String, byte[]> uploads = new HashMap<>();
		s.serve("/upload", ex -> {
			if (ex.getRequestMethod().equals("GET")) {
				byte[] file = uploads.get(ex.getRequestURI().getPath().substring("/upload/".length()));
				if (file == null)
					ex.sendResponseHeaders(404, -1);
				else
					ApiServer.send(ex, "image/jpeg", file);
				return;
			}
			String boundary = "--" + ex.getRequestHeaders().getFirst("Content-Type").split("boundary=")[1];
			String body = new String(ApiServer.read(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
			JsonObject reply = new JsonObject();
			reply.addProperty("resp_code", 0);
			reply.addProperty("resp_desc", "没有上传文件");
			for (String part : body.split(Pattern.quote(boundary))) {
				int head = part.indexOf("\r\n\r\n");
				if (head < 0 || !part.substring(0, head).contains("name=\"file\""))
					continue;
				String name = uploads.size() + 1 + ".jpg";
				uploads.put(name, part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
				JsonObject data = new JsonObject();
				data.addProperty("img_url", s.url() + "upload/" + name);
				reply.addProperty("resp_code", 1);
				reply.addProperty("resp_desc", "成功");
				reply.add("data", data);
			}
			ApiServer.send(ex, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		});
	}

	private static JsonObject codes(ApiServer s) {
		if (!s.seed.has("codes"))
			s.seed.add("codes", new JsonObject());
		return s.seed.getAsJsonObject("codes");
	}

	private static JsonObject byPhone(ApiServer s, String phone) {
		for (JsonObject u : s.list("users"))
			if (ApiServer.str(u, "mobile").equals(phone))
				return u;
		return null;
	}

	/** The user in the shape of UserBean (no password, no per-user lists). */
	private static JsonObject bean(ApiServer s, JsonObject u) {
		JsonObject b = new JsonObject();
		for (String key : new String[]{"userinfoid", "mobile", "username", "regDate"})
			b.addProperty(key, ApiServer.str(u, key));
		b.addProperty("faceimages_middle", s.img(ApiServer.str(u, "faceimages_middle")));
		return b;
	}

	private static JsonArray one(JsonObject o) {
		JsonArray a = new JsonArray();
		a.add(o);
		return a;
	}

	private static int count(JsonArray array, Predicate<JsonObject> test) {
		int n = 0;
		for (JsonObject o : ApiServer.items(array))
			if (test.test(o))
				n++;
		return n;
	}

	/** The personal centre's figures, each {num, url}, counted from the user's own state. */
	private static JsonObject counts(ApiServer s, JsonObject user) {
		JsonArray orders = ApiServer.owned(user, "orders");
		JsonArray tickets = ApiServer.owned(user, "tickets");
		String today = LocalDate.now().toString();
		int unreviewed = 0;
		for (JsonObject o : ApiServer.items(orders))
			if (o.get("order_status").getAsInt() == 3)
				for (JsonObject line : ApiServer.items(o.getAsJsonArray("goods_list")))
					if (!reviewed(s, line.get("goods_name").getAsString(), o.get("order_num").getAsString()))
						unreviewed++;
		int reviews = 0;
		for (JsonObject g : s.list("goods"))
			reviews += count(g.getAsJsonArray("comments"), c -> ApiServer.str(c, "userid").equals(ApiServer.str(user, "userinfoid")));
		Predicate<JsonObject> valid = Extras::valid;
		JsonObject c = new JsonObject();
		item(c, "order_all", orders.size(), "");
		// Order status: 0 unpaid, 1 paid, 2 shipped, 3 received.
		item(c, "order_unpaid", count(orders, o -> o.get("order_status").getAsInt() == 0), "");
		item(c, "order_unreceived", count(orders, o -> o.get("order_status").getAsInt() == 1 || o.get("order_status").getAsInt() == 2), "");
		item(c, "order_unevaluated", unreviewed, "");
		item(c, "cart", ApiServer.owned(user, "cart").size(), "");
		// A valid ticket made today is new.
		item(c, "ticket", count(tickets, valid), count(tickets, t -> valid.test(t) && ApiServer.str(t, "create_date").startsWith(today)) > 0 ? "1" : "0");
		item(c, "wallet", user.has("balance") ? user.get("balance").getAsString() : "0", "");
		item(c, "evaluation", reviews, "");
		item(c, "coupon", count(ApiServer.owned(user, "coupons"), k -> k.get("status").getAsInt() == 1), "");
		item(c, "activity", ApiServer.owned(user, "acts").size(), "");
		return c;
	}

	/** A goods line of a received order is reviewed once its goods holds a review of that order. */
	private static boolean reviewed(ApiServer s, String goodsName, String orderNum) {
		for (JsonObject g : s.list("goods"))
			if (g.get("name").getAsString().equals(goodsName)
					&& count(g.getAsJsonArray("comments"), c -> ApiServer.str(c, "order_num").equals(orderNum)) > 0)
				return true;
		return false;
	}

	private static void item(JsonObject c, String key, Object num, String url) {
		JsonObject item = new JsonObject();
		item.addProperty("num", String.valueOf(num));
		item.addProperty("url", url);
		c.add(key, item);
	}

	private static JsonArray addresses(ApiServer s, JsonObject req) {
		return ApiServer.owned(s.user(ApiServer.str(req, "userid")), "addresses");
	}

	private static JsonObject address(ApiServer s, JsonObject req, int id) {
		for (JsonObject a : ApiServer.items(addresses(s, req)))
			if (a.get("post_addr_id").getAsInt() == id)
				return a;
		throw new ApiServer.Refusal("地址不存在");
	}

	/** The address sent, refused when its phone is not a mobile number. */
	private static JsonObject checked(JsonObject req) {
		JsonObject a = req.getAsJsonObject("address").deepCopy();
		if (!ApiServer.str(a, "post_mobile").matches(PHONE))
			throw new ApiServer.Refusal("请输入正确的手机号");
		return a;
	}
}
