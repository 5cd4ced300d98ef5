package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** The stand-in server's messages for the category tab, all categories and goods search. */
final class Search {
	private Search() {
	}

	static void register(ApiServer s) {
		// All categories: each seeded group with its categories (SortDetailsBean: type, list of SortBean).
		s.on("getSortData", req -> {
			JsonArray groups = new JsonArray();
			for (JsonObject g : s.list("sort_groups")) {
				List<JsonObject> sorts = new ArrayList<>();
				for (JsonElement id : g.getAsJsonArray("sorts"))
					for (JsonObject sort : s.list("categories"))
						if (sort.get("typeid").getAsInt() == id.getAsInt())
							sorts.add(sort);
				JsonObject group = new JsonObject();
				group.addProperty("type", g.get("type").getAsString());
				group.add("list", s.pictures(sorts, "typelog"));
				groups.add(group);
			}
			return groups;
		});
		// The region's goods whose name holds the key, in the category (0: any), ten a page.
		s.on("getSearchGoodsMsg", req -> {
			String key = ApiServer.str(req, "key");
			int sortid = ApiServer.num(req, "sortid");
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject g : s.inRegion("goods", ApiServer.num(req, "areaid")))
				if (g.get("name").getAsString().contains(key) && (sortid == 0 || g.get("sort").getAsInt() == sortid))
					found.add(g);
			return s.goodsBeans(ApiServer.page(found, Math.max(ApiServer.num(req, "page"), 1), 10));
		});
	}
}
