/*
 * Part of the API server stand-in (see ApiServer): the goods endpoints, seeded from stubs/resources/server/goods.json:
 * categories, goods (货源 type "0", 代选 type "1"), hot keywords, regions, banners and wish suggestions. Lists are
 * filtered, sorted and paged by the params sent (10 a page); collects are kept per user, wishes are stored.
 */
package com.zalviren.goods.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;

public class GoodsApi {
    static final int PAGE_SIZE = 10;
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final Map<ApiServer, GoodsApi> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    private final JsonObject seed = ApiServer.seed("goods");
    private final List<JsonObject> goods = new ArrayList<>();
    /** Goods ids collected, by user ide. */
    private final Map<String, Set<Integer>> collects = new HashMap<>();
    /** Saved wishes {desc, uid, time}. */
    private final List<JsonObject> wishes = new ArrayList<>();

    private GoodsApi() {
        long now = System.currentTimeMillis();
        for (JsonElement element : seed.getAsJsonArray("goods")) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            item.addProperty("publishTime", now - (long) (item.remove("publishedDaysAgo").getAsDouble() * DAY));
            item.addProperty("expireTime", now + (long) (item.remove("expireDays").getAsDouble() * DAY));
            goods.add(item);
        }
    }

    /** The wishes saved on this server, oldest first. */
    public static List<JsonObject> wishes(ApiServer server) {
        GoodsApi api = BY_SERVER.get(server);
        synchronized (api.wishes) {
            return new ArrayList<>(api.wishes);
        }
    }

    static void install(ApiServer server) {
        GoodsApi api = new GoodsApi();
        BY_SERVER.put(server, api);

        server.route("catalog/index", call -> {
            JsonObject data = new JsonObject();
            data.add("categoryList", api.seed.getAsJsonArray("categoryList"));
            return data;
        });
        server.route("catalog/current", call -> {
            JsonElement groups = api.seed.getAsJsonObject("currentCategory").get(call.param("id"));
            if (groups == null) {
                throw new ApiServer.ApiException(ApiServer.ERROR, "分类不存在");
            }
            JsonObject data = new JsonObject();
            data.add("currentCategory", groups);
            return data;
        });
        server.route("goods/list", api::list);
        server.route("goods/hyIndex", call -> api.index(call, "0"));
        server.route("goods/jxIndex", call -> api.index(call, "1"));
        server.route("collect/addordelete", api::collect);
        server.route("search/keywords", call -> {
            JsonObject data = new JsonObject();
            data.add("hotKeywordList", api.seed.getAsJsonArray("hotKeywordList"));
            return data;
        });
        server.route("region/provinceList", call -> api.regions("provinces", null));
        server.route("region/cityList", call -> api.regions("cities", requireParam(call, "parentId")));
        server.route("region/countyList", call -> api.regions("counties", requireParam(call, "parentId")));
        server.route("index/banner", call -> {
            JsonObject data = new JsonObject();
            data.add("banner", api.seed.getAsJsonArray("banner"));
            return data;
        });
        server.route("goods/wishList", call -> {
            JsonObject data = new JsonObject();
            data.add("list", api.seed.getAsJsonArray("wishList"));
            return data;
        });
        server.route("goods/saveWish", call -> {
            String desc = call.param("desc").trim();
            if (desc.isEmpty()) {
                throw new ApiServer.ApiException(ApiServer.ERROR, "请输入您的愿望");
            }
            JsonObject wish = new JsonObject();
            wish.addProperty("desc", desc);
            wish.addProperty("uid", call.user == null ? "0" : call.user.get("ide").getAsString());
            wish.addProperty("time", System.currentTimeMillis());
            synchronized (api.wishes) {
                api.wishes.add(wish);
            }
            return new JsonObject();
        });
    }

    private static String requireParam(ApiServer.Call call, String key) throws ApiServer.ApiException {
        String value = call.param(key);
        if (value.isEmpty()) {
            throw new ApiServer.ApiException(ApiServer.ERROR, "缺少参数" + key);
        }
        return value;
    }

    /** goods/list: the goods matching every filter sent, sorted, one page. */
    private Object list(ApiServer.Call call) throws ApiServer.ApiException {
        List<Predicate<JsonObject>> filters = new ArrayList<>();
        String title = call.param("title").trim().toLowerCase();
        if (!title.isEmpty()) {
            filters.add(g -> g.get("title").getAsString().toLowerCase().contains(title));
        }
        for (String key : new String[]{"type", "cityName", "regionId", "postfee", "brand"}) {
            String value = call.param(key);
            if (!value.isEmpty()) {
                filters.add(g -> value.equals(g.get(key).getAsString()));
            }
        }
        String categoryId = call.param("categoryId");
        if (!categoryId.isEmpty()) {
            filters.add(g -> categoryId.equals(g.get("categoryId").getAsString())
                    || categoryId.equals(String.valueOf(parentOf(g.get("categoryId").getAsInt()))));
        }
        double startPrice = price(call, "startPrice", Double.NEGATIVE_INFINITY);
        double endPrice = price(call, "endPrice", Double.POSITIVE_INFINITY);
        filters.add(g -> shownPrice(g) >= startPrice && shownPrice(g) <= endPrice);

        Comparator<JsonObject> order;
        String sort = call.param("sort");
        if ("price".equals(sort)) {
            order = Comparator.comparingDouble(GoodsApi::shownPrice);
        } else if ("publishTime".equals(sort)) {
            order = Comparator.comparingLong(g -> g.get("publishTime").getAsLong());
        } else if (sort.isEmpty()) {
            // 综合排序: the most popular first
            order = Comparator.comparingInt((JsonObject g) -> g.get("hot").getAsInt()).reversed();
        } else {
            throw new ApiServer.ApiException(ApiServer.ERROR, "不支持的排序: " + sort);
        }
        if ("desc".equals(call.param("order")) && !sort.isEmpty()) {
            order = order.reversed();
        }
        return page(call, filters, order);
    }

    /** goods/hyIndex and goods/jxIndex: the goods of one type under a home tab ("-1" 推荐, "-2" 热门, "-3" 上新, or a category). */
    private Object index(ApiServer.Call call, String type) throws ApiServer.ApiException {
        List<Predicate<JsonObject>> filters = new ArrayList<>();
        filters.add(g -> type.equals(g.get("type").getAsString()));
        Comparator<JsonObject> newest = Comparator.comparingLong((JsonObject g) -> g.get("publishTime").getAsLong()).reversed();
        Comparator<JsonObject> order = newest;
        String categoryId = requireParam(call, "categoryId");
        switch (categoryId) {
            case "-1":
                filters.add(g -> g.get("recommend").getAsInt() == 1);
                break;
            case "-2":
                order = Comparator.comparingInt((JsonObject g) -> g.get("hot").getAsInt()).reversed();
                break;
            case "-3":
                break;
            default:
                filters.add(g -> categoryId.equals(String.valueOf(parentOf(g.get("categoryId").getAsInt()))));
        }
        return page(call, filters, order);
    }

    /** {count: all matches, list: the page asked for (page 1 when none is sent)}, each goods with the caller's collect. */
    private JsonObject page(ApiServer.Call call, List<Predicate<JsonObject>> filters, Comparator<JsonObject> order)
            throws ApiServer.ApiException {
        int page = 1;
        if (!call.param("page").isEmpty()) {
            try {
                page = Integer.parseInt(call.param("page"));
            } catch (NumberFormatException e) {
                throw new ApiServer.ApiException(ApiServer.ERROR, "页码不正确");
            }
        }
        if (page < 1) {
            throw new ApiServer.ApiException(ApiServer.ERROR, "页码不正确");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject g : goods) {
            if (filters.stream().allMatch(f -> f.test(g))) {
                found.add(g);
            }
        }
        found.sort(order);
        Set<Integer> mine = collectsOf(call);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            JsonObject item = found.get(i).deepCopy();
            synchronized (collects) {
                item.addProperty("collect", mine.contains(item.get("id").getAsInt()) ? "1" : "0");
            }
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", found.size());
        data.add("list", list);
        return data;
    }

    /** collect/addordelete: collects the goods valueId for the user, or takes it back; type "add" or "delete". */
    private Object collect(ApiServer.Call call) throws ApiServer.ApiException {
        call.requireUser();
        if (!"0".equals(call.param("typeId"))) {
            throw new ApiServer.ApiException(ApiServer.ERROR, "不支持的收藏类型");
        }
        int id;
        try {
            id = Integer.parseInt(call.param("valueId"));
        } catch (NumberFormatException e) {
            throw new ApiServer.ApiException(ApiServer.ERROR, "商品不存在");
        }
        if (goods.stream().noneMatch(g -> g.get("id").getAsInt() == id)) {
            throw new ApiServer.ApiException(ApiServer.ERROR, "商品不存在");
        }
        Set<Integer> mine = collectsOf(call);
        JsonObject data = new JsonObject();
        synchronized (collects) {
            boolean added = mine.add(id);
            if (!added) {
                mine.remove(id);
            }
            data.addProperty("type", added ? "add" : "delete");
        }
        return data;
    }

    private Set<Integer> collectsOf(ApiServer.Call call) {
        if (call.user == null) {
            return Collections.emptySet();
        }
        synchronized (collects) {
            return collects.computeIfAbsent(call.user.get("ide").getAsString(), k -> new HashSet<>());
        }
    }

    /** {list: the regions of kind ("provinces", "cities", "counties") under parentId (all when null)}. */
    private Object regions(String kind, String parentId) {
        JsonArray list = new JsonArray();
        for (JsonElement region : seed.getAsJsonArray(kind)) {
            if (parentId == null || parentId.equals(region.getAsJsonObject().get("parentId").getAsString())) {
                list.add(region);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /** The first-level category a sub category belongs to (0 for none). */
    private int parentOf(int subCategoryId) {
        for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject("currentCategory").entrySet()) {
            for (JsonElement group : entry.getValue().getAsJsonArray()) {
                for (JsonElement sub : group.getAsJsonObject().getAsJsonArray("subCategoryList")) {
                    if (sub.getAsJsonObject().get("id").getAsInt() == subCategoryId) {
                        return Integer.parseInt(entry.getKey());
                    }
                }
            }
        }
        return 0;
    }

    /** The price a goods list shows: the 货源 price (batchfee) of type "0", the price of type "1". */
    private static double shownPrice(JsonObject g) {
        return Double.parseDouble(g.get("0".equals(g.get("type").getAsString()) ? "batchfee" : "price").getAsString());
    }

    private static double price(ApiServer.Call call, String key, double none) throws ApiServer.ApiException {
        String value = call.param(key).trim();
        if (value.isEmpty()) {
            return none;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new ApiServer.ApiException(ApiServer.ERROR, "价格格式不正确");
        }
    }
}
