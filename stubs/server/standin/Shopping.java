package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The stand-in server's messages for goods detail and options, reviews, the user's cart (its rows
 * under the user's "cart" key hold the choice; names, prices and flags come from the catalogue) and the
 * recommendation path, which ranks the catalogue by the categories of the goods in the user's cart and orders.
 */
final class Shopping {
	private Shopping() {
	}

	static void register(ApiServer s) {
		s.on("getGoodsIndexMsg", req -> {
			JsonObject g = s.goods(ApiServer.num(req, "ticket_id"));
			JsonObject d = new JsonObject();
			d.addProperty("ticket_id", g.get("id").getAsInt());
			d.addProperty("ticket_name", g.get("name").getAsString());
			d.addProperty("area_name", named(s.list("regions"), "region_sid", g.get("region").getAsInt(), "region_name"));
			d.addProperty("classify_name", named(s.list("categories"), "typeid", g.get("sort").getAsInt(), "type"));
			JsonArray imgs = new JsonArray();
			imgs.add(s.img(g.get("img").getAsString()));
			for (JsonObject p : s.list("pictures"))
				if (p.get("goods").getAsInt() == g.get("id").getAsInt())
					imgs.add(s.img(p.get("img").getAsString()));
			d.add("img_list", imgs);
			d.addProperty("img_url", s.img(g.get("img").getAsString()));
			d.addProperty("kc", ApiServer.stock(g) > 0);
			d.addProperty("roldOutRemark", ApiServer.stock(g) > 0 ? "" : "已售罄，共售出" + g.get("sold").getAsInt() + "件");
			List<String> names = new ArrayList<>();
			for (JsonElement t : g.getAsJsonArray("specs"))
				names.add(t.getAsJsonObject().get("name").getAsString());
			d.addProperty("selectDesc", "可选：" + String.join("、", names));
			d.addProperty("count", g.getAsJsonArray("comments").size());
			d.addProperty("avgscore", (float) ApiServer.grace(g));
			for (String k : new String[]{"price", "explain", "shaptype", "isinvoice", "ispost", "isfreepost"})
				d.add(k, g.get(k));
			return d;
		});
		s.on("getGoodsInfoMsg", req -> {
			JsonObject g = s.goods(ApiServer.num(req, "ticket_id"));
			if (g.get("shaptype").getAsInt() != 0)
				return g.getAsJsonArray("specs");
			JsonArray dates = new JsonArray();
			for (JsonElement date : g.getAsJsonArray("dates")) {
				JsonArray shops = new JsonArray();
				for (JsonObject shop : s.list("shops"))
					if (g.getAsJsonArray("shops").contains(shop.get("shopid"))) {
						JsonObject a = shop.deepCopy();
						a.remove("region");
						a.addProperty("kc", ApiServer.stock(g));
						a.add("type_list", g.getAsJsonArray("specs"));
						shops.add(a);
					}
				JsonObject d = new JsonObject();
				d.add("date", date);
				d.add("address_list", shops);
				dates.add(d);
			}
			return dates;
		});
		s.on("getStockMsg", req -> {
			JsonArray out = new JsonArray();
			out.add(spec(s.goods(ApiServer.num(req, "goods_id")), ApiServer.num(req, "get_addr_id"),
					ApiServer.str(req, "get_date"), ApiServer.str(req, "goods_spec")));
			return out;
		});
		s.on("getGoodsEvalsMsg", req -> {
			JsonObject g = s.goods(ApiServer.num(req, "ticket_id"));
			List<JsonObject> evals = new ArrayList<>();
			for (JsonElement c : g.getAsJsonArray("comments"))
				evals.add(c.getAsJsonObject());
			evals.sort(Comparator.comparing((JsonObject c) -> c.get("date").getAsString()).reversed());
			JsonObject d = new JsonObject();
			d.addProperty("count", evals.size());
			d.addProperty("avgscore", (float) ApiServer.grace(g));
			JsonArray list = new JsonArray();
			for (JsonObject c : ApiServer.page(evals, Math.max(ApiServer.num(req, "page"), 1), 10))
				list.add(c);
			d.add("list", list);
			return d;
		});
		s.on("getRecommendedGoodsMsg", req -> {
			JsonArray out = new JsonArray();
			for (JsonElement e : req.getAsJsonArray("list")) {
				JsonObject g = s.goods(e.getAsJsonObject().get("ticketed").getAsInt());
				JsonObject c = new JsonObject();
				c.addProperty("ticket_id", g.get("id").getAsString());
				c.addProperty("ticket_url", s.img(g.get("img").getAsString()));
				c.addProperty("ticket_name", g.get("name").getAsString());
				c.add("price", g.get("price"));
				out.add(c);
			}
			return out;
		});
		s.serve("/recommend/", ex -> {
			String path = ex.getRequestURI().getPath();
			JsonObject reply = new JsonObject();
			try {
				reply.addProperty("itemIds", recommend(s, s.user(path.substring(path.lastIndexOf('/') + 1))));
			} catch (ApiServer.Refusal unknown) {
				reply.add("itemIds", null);
			}
			ApiServer.send(ex, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		});

		s.on("getAddCartMsg", req -> {
			JsonArray cart = ApiServer.owned(s.user(ApiServer.str(req, "userid")), "cart");
			JsonObject g = s.goods(ApiServer.num(req, "goods_id"));
			int shop = ApiServer.num(req, "get_addr_id");
			String date = ApiServer.str(req, "get_date"), code = ApiServer.str(req, "goods_spec");
			int count = ApiServer.num(req, "goods_count");
			int max = 0;
			for (JsonObject row : ApiServer.items(cart))
				if (row.get("goods_id").getAsInt() == g.get("id").getAsInt() && ApiServer.num(row, "get_addr_id") == shop
						&& ApiServer.str(row, "get_date").equals(date) && ApiServer.str(row, "goods_spec").equals(code)) {
					checkCount(s, row, row.get("goods_count").getAsInt() + count);
					row.addProperty("goods_count", row.get("goods_count").getAsInt() + count);
					return null;
				}
			for (JsonObject row : ApiServer.items(cart))
				max = Math.max(max, row.get("cart_id").getAsInt());
			JsonObject row = new JsonObject();
			row.addProperty("cart_id", max + 1);
			row.add("goods_id", g.get("id"));
			row.addProperty("goods_spec", code);
			if (g.get("shaptype").getAsInt() == 0) {
				row.addProperty("get_addr_id", shop + "");
				row.addProperty("get_addr", ApiServer.str(req, "get_addr"));
				row.addProperty("get_date", date);
			}
			checkCount(s, row, count);
			row.addProperty("goods_count", count);
			cart.add(row);
			return null;
		});
		s.on("getCartListMsg", req -> {
			JsonArray rows = new JsonArray();
			for (JsonObject row : ApiServer.items(ApiServer.owned(s.user(ApiServer.str(req, "userid")), "cart"))) {
				JsonObject g = s.goods(row.get("goods_id").getAsInt());
				JsonObject r = row.deepCopy();
				r.add("goods_name", g.get("name"));
				r.add("goods_spec_name", spec(g, ApiServer.num(row, "get_addr_id"), ApiServer.str(row, "get_date"),
						row.get("goods_spec").getAsString()).get("name"));
				r.addProperty("goods_url", s.img(g.get("img").getAsString()));
				for (String k : new String[]{"price", "shaptype", "isinvoice", "ispost", "isfreepost"})
					r.add(k, g.get(k));
				rows.add(r);
			}
			JsonObject d = new JsonObject();
			d.add("goods_list", rows);
			return d;
		});
		s.on("getEditCartsMsg", req -> {
			JsonObject edit = req.getAsJsonObject("cart");
			JsonObject row = row(ApiServer.owned(s.user(ApiServer.str(req, "userid")), "cart"), edit.get("cart_id").getAsInt());
			checkCount(s, row, edit.get("goods_count").getAsInt());
			row.add("goods_count", edit.get("goods_count"));
			return null;
		});
		s.on("getDelCartsMsg", req -> {
			JsonArray cart = ApiServer.owned(s.user(ApiServer.str(req, "userid")), "cart");
			for (JsonElement id : req.getAsJsonArray("cart_ids"))
				cart.remove(row(cart, id.getAsJsonObject().get("cart_id").getAsInt()));
			return null;
		});
	}

	private static String named(List<JsonObject> list, String key, int id, String name) {
		for (JsonObject o : list)
			if (o.get(key).getAsInt() == id)
				return o.get(name).getAsString();
		return "";
	}

	/** A spec of the goods as {code, name, kc, limit}; its stock is 0 at a date or shop the goods has not. */
	private static JsonObject spec(JsonObject g, int shop, String date, String code) {
		for (JsonElement e : g.getAsJsonArray("specs")) {
			JsonObject t = e.getAsJsonObject().deepCopy();
			if (!t.get("code").getAsString().equals(code))
				continue;
			if (g.get("shaptype").getAsInt() == 0 && !(g.getAsJsonArray("dates").contains(new JsonPrimitive(date))
					&& g.getAsJsonArray("shops").contains(new JsonPrimitive(shop))))
				t.addProperty("kc", 0);
			return t;
		}
		throw new ApiServer.Refusal("商品规格不存在");
	}

	/** A cart quantity must be at least 1 and within the spec's stock and its limit (a limit of 0 is none). */
	private static void checkCount(ApiServer s, JsonObject row, int count) {
		JsonObject t = spec(s.goods(row.get("goods_id").getAsInt()), ApiServer.num(row, "get_addr_id"),
				ApiServer.str(row, "get_date"), ApiServer.str(row, "goods_spec"));
		int limit = t.get("limit").getAsInt();
		if (count < 1 || count > t.get("kc").getAsInt() || limit > 0 && count > limit)
			throw new ApiServer.Refusal("库存不足或超出限购数量");
	}

	private static JsonObject row(JsonArray cart, int id) {
		for (JsonObject row : ApiServer.items(cart))
			if (row.get("cart_id").getAsInt() == id)
				return row;
		throw new ApiServer.Refusal("购物车中没有该商品");
	}

	/**
	 * The ids of up to four goods the user has not had yet: first those of a category the user's cart and
	 * orders hold, then the rest, each group best-selling first.
	 */
	private static String recommend(ApiServer s, JsonObject user) {
		Set<Integer> had = new LinkedHashSet<>();
		for (JsonObject row : ApiServer.items(ApiServer.owned(user, "cart")))
			had.add(row.get("goods_id").getAsInt());
		for (JsonObject order : ApiServer.items(ApiServer.owned(user, "orders")))
			if (order.has("goods_list"))
				for (JsonObject goods : ApiServer.items(order.getAsJsonArray("goods_list")))
					if (ApiServer.num(goods, "goods_id") > 0)
						had.add(ApiServer.num(goods, "goods_id"));
		Set<Integer> sorts = new LinkedHashSet<>();
		for (int id : had)
			sorts.add(s.goods(id).get("sort").getAsInt());
		List<JsonObject> goods = new ArrayList<>();
		for (JsonObject g : s.list("goods"))
			if (!had.contains(g.get("id").getAsInt()))
				goods.add(g);
		goods.sort(Comparator.comparing((JsonObject g) -> !sorts.contains(g.get("sort").getAsInt()))
				.thenComparing(Comparator.comparingInt((JsonObject g) -> g.get("sold").getAsInt()).reversed()));
		List<String> ids = new ArrayList<>();
		for (JsonObject g : ApiServer.first(goods, 4))
			ids.add(g.get("id").getAsString());
		return ids.isEmpty() ? null : String.join(",", ids);
	}
}
