package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The stand-in server's messages for tickets, the lottery, feedback. A user's tickets (under
 * "tickets", TicketBean shapes plus the detail fields) are valid up to their valid_date and expired after
 * it. The lottery actions are catalogue data ("draws") with their participants; a user's lottery codes are
 * kept under "draw_codes" ({activityId, expiryCode, order_number}). Feedback is kept under "feedback".
 */
final class Extras {
	private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	private Extras() {
	}

	static void register(ApiServer s) {
		s.on("getMyTicketMsg", req -> {
			boolean valid = ApiServer.num(req, "status") == 1;
			List<JsonObject> tickets = new ArrayList<>();
			for (JsonElement e : ApiServer.owned(byMobile(s, ApiServer.str(req, "phone")), "tickets"))
				if (valid(e.getAsJsonObject()) == valid)
					tickets.add(e.getAsJsonObject());
			tickets.sort(Comparator.comparingInt((JsonObject t) -> t.get("card_id").getAsInt()).reversed());
			JsonArray maplist = new JsonArray();
			for (JsonObject t : ApiServer.page(tickets, Math.max(ApiServer.num(req, "page"), 1), 10))
				maplist.add(ticket(s, t));
			JsonObject data = new JsonObject();
			data.addProperty("count", tickets.size());
			data.add("maplist", maplist);
			return data;
		});
		s.on("getMyTicketDetailMsg", req -> {
			for (JsonObject u : s.list("users"))
				for (JsonElement e : ApiServer.owned(u, "tickets"))
					if (ApiServer.str(e.getAsJsonObject(), "orderdetailsid").equals(ApiServer.str(req, "orderdetailsid")))
						return ticket(s, e.getAsJsonObject());
			throw new ApiServer.Refusal("票券不存在");
		});
		s.on("getAction", req -> {
			JsonObject a = draw(s, req).deepCopy();
			a.remove("participants");
			a.addProperty("img_url", s.img(a.get("img_url").getAsString()));
			a.addProperty("goodsImg", s.img(a.get("goodsImg").getAsString()));
			return a;
		});
		s.on("getDrawPeople", req -> {
			List<JsonObject> people = new ArrayList<>();
			for (JsonElement p : draw(s, req).getAsJsonArray("participants"))
				people.add(p.getAsJsonObject());
			people.sort(Comparator.comparing((JsonObject p) -> p.get("date").getAsString()));
			JsonObject data = new JsonObject();
			data.addProperty("count", people.size());
			if (!people.isEmpty()) {
				JsonObject last = people.get(people.size() - 1);
				String phone = last.get("phone").getAsString();
				data.addProperty("latestPartPhone", phone.substring(0, 3) + "****" + phone.substring(7));
				data.addProperty("latestPartDate", ago(LocalDateTime.parse(last.get("date").getAsString(), MINUTE)));
			}
			return data;
		});
		s.on("getMyCode", req -> {
			String order = ApiServer.str(req, "order_number");
			JsonArray codes = new JsonArray();
			for (JsonElement e : ApiServer.owned(s.user(ApiServer.str(req, "userid")), "draw_codes")) {
				JsonObject c = e.getAsJsonObject();
				if (!order.isEmpty() && !order.equals(ApiServer.str(c, "order_number")))
					continue;
				JsonObject a = draw(s, c);
				JsonObject code = new JsonObject();
				code.addProperty("goodsName", a.get("acivityTitle").getAsString());
				code.addProperty("img_url", s.img(a.get("img_url").getAsString()));
				code.addProperty("expiryCode", c.get("expiryCode").getAsString());
				code.addProperty("pubDate", a.get("publishDate").getAsString());
				codes.add(code);
			}
			return codes;
		});
		s.on("getFeedbackMsg", req -> {
			if (ApiServer.str(req, "content").trim().isEmpty())
				throw new ApiServer.Refusal("反馈内容不能为空");
			if (!ApiServer.str(req, "userid").isEmpty())
				s.user(ApiServer.str(req, "userid"));
			JsonObject feedback = req.deepCopy();
			feedback.remove("cmd");
			feedback.addProperty("date", LocalDateTime.now().format(MINUTE));
			if (!s.seed.has("feedback"))
				s.seed.add("feedback", new JsonArray());
			s.seed.getAsJsonArray("feedback").add(feedback);
			return null;
		});
	}

	private static JsonObject byMobile(ApiServer s, String mobile) {
		for (JsonObject u : s.list("users"))
			if (u.get("mobile").getAsString().equals(mobile))
				return u;
		throw new ApiServer.Refusal("用户不存在");
	}

	static boolean valid(JsonObject ticket) {
		return !LocalDate.parse(ticket.get("valid_date").getAsString()).isBefore(LocalDate.now());
	}

	/** A ticket as the list and the detail read it: status by date, the detail's names from the list's. */
	private static JsonObject ticket(ApiServer s, JsonObject t) {
		JsonObject out = t.deepCopy();
		out.addProperty("status", valid(t) ? "未使用" : "已过期");
		out.addProperty("img", s.img(t.get("img").getAsString()));
		out.addProperty("img_url", s.img(t.get("img").getAsString()));
		out.addProperty("get_shop_logo", s.img(t.get("get_shop_logo").getAsString()));
		out.add("ticketname", out.get("card_name"));
		out.add("get_shop_name", out.get("get_addr"));
		out.add("get_shop_id", out.get("get_addr_id"));
		out.add("spec_goods_name", out.get("goods_spec_name"));
		return out;
	}

	/** The lottery action a request or a code names by activityId. */
	private static JsonObject draw(ApiServer s, JsonObject req) {
		for (JsonObject a : s.list("draws"))
			if (a.get("activityId").getAsString().equals(ApiServer.str(req, "activityId")))
				return a;
		throw new ApiServer.Refusal("抽奖活动不存在");
	}

	/** How long ago a time was, as the lottery's notice says it ("5分钟", "3小时", "2天"). */
	private static String ago(LocalDateTime time) {
		long minutes = Math.max(Duration.between(time, LocalDateTime.now()).toMinutes(), 0);
		return minutes < 60 ? minutes + "分钟" : minutes < 24 * 60 ? minutes / 60 + "小时" : minutes / (24 * 60) + "天";
	}
}
