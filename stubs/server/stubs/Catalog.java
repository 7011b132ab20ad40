/*
 * Backend stand-in (test scope): the mall's read-only shop data - products and SKUs, categories, stores,
 * topics, layouts, areas and site settings - loaded from the seed JSON under /stubdata/ and shaped into
 * the JSON objects the app's parsers read. Stands in for the product, category and layout databases.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import static stubs.BackendServer.obj;

final class Catalog {

    /** Image host of the placeholder PNGs (served by BackendServer). */
    static final String IMG = "http://img.shop.example/img/";

    /** One SKU; its stock goes down with orders and back up with cancellations. */
    static final class Product {
        long id;
        String name, spu, color, size, ads, img = "product";
        int cid, store, sales, stock, useUbit, type, receiptWay;
        int limit = 99, minLimit = 1, toPay = 1;
        double price, market;
        Double jd;
        boolean synchro;
        Map<String, Integer> areaStock = new LinkedHashMap<>();
        Map<String, Double> areaPrice = new LinkedHashMap<>();

        double priceIn(int province) {
            Double p = areaPrice.get(String.valueOf(province));
            return p != null ? p : price;
        }

        int stockIn(int province) {
            Integer s = areaStock.get(String.valueOf(province));
            return s != null ? s : stock;
        }

        void take(int province, int n) {
            if (areaStock.containsKey(String.valueOf(province))) {
                areaStock.put(String.valueOf(province), stockIn(province) - n);
            } else {
                stock -= n;
            }
        }

        String imgUrl() {
            return IMG + img + ".png";
        }
    }

    final Map<Long, Product> products = new LinkedHashMap<>();
    final List<JsonArray> categories = new ArrayList<>();
    final Map<Integer, JsonObject> stores = new LinkedHashMap<>();
    final List<JsonObject> topics = new ArrayList<>();
    final JsonObject layouts, site;
    final List<JsonArray> areas = new ArrayList<>();
    final String categoryVersion, areaVersion;

    Catalog() {
        Gson gson = new Gson();
        for (JsonElement e : load("products.json").getAsJsonArray("products")) {
            Product p = gson.fromJson(e, Product.class);
            products.put(p.id, p);
        }
        JsonObject c = load("catalog.json");
        categoryVersion = c.get("categoryVersion").getAsString();
        c.getAsJsonArray("categories").forEach(e -> categories.add(e.getAsJsonArray()));
        c.getAsJsonArray("stores").forEach(e -> stores.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject()));
        c.getAsJsonArray("topics").forEach(e -> topics.add(e.getAsJsonObject()));
        layouts = load("layouts.json");
        JsonObject a = load("areas.json");
        areaVersion = a.get("areaVersion").getAsString();
        a.getAsJsonArray("areas").forEach(e -> areas.add(e.getAsJsonArray()));
        site = load("site.json");
    }

    static JsonObject load(String name) {
        try (InputStream in = resource(name)) {
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException(name, e);
        }
    }

    static InputStream resource(String name) {
        InputStream in = Catalog.class.getResourceAsStream("/stubdata/" + name);
        if (in == null) {
            throw new IllegalStateException("missing /stubdata/" + name);
        }
        return in;
    }

    // ---- categories -------------------------------------------------------------------------

    Map<String, Object> category(JsonArray c, int order) {
        return obj("cid", c.get(0).getAsInt(), "fid", c.get(1).getAsInt(), "level", c.get(2).getAsInt(),
                "name", c.get(3).getAsString(), "titleColor", c.get(4).getAsString(), "orderSort", order,
                "icon", IMG + "icon.png");
    }

    /** True when category cid is root or one of its descendants. */
    boolean under(int cid, int root) {
        for (int guard = 0; guard < 5 && cid != 0; guard++) {
            if (cid == root) {
                return true;
            }
            int parent = 0;
            for (JsonArray c : categories) {
                if (c.get(0).getAsInt() == cid) {
                    parent = c.get(1).getAsInt();
                }
            }
            cid = parent;
        }
        return false;
    }

    // ---- areas ------------------------------------------------------------------------------

    JsonArray area(int id) {
        for (JsonArray a : areas) {
            if (a.get(0).getAsInt() == id) {
                return a;
            }
        }
        return null;
    }

    String areaName(int id) {
        JsonArray a = area(id);
        return a == null ? "" : a.get(1).getAsString();
    }

    /** The province of an area id (a province, city or district), or -1. */
    int provinceOf(int id) {
        JsonArray a = area(id);
        while (a != null && a.get(3).getAsInt() > 1) {
            a = area(a.get(2).getAsInt());
        }
        return a == null ? -1 : a.get(0).getAsInt();
    }

    // ---- products ---------------------------------------------------------------------------

    /** The flat product row of the list replies (topic, category, phone topic). */
    Map<String, Object> view(Product p, int position, int province) {
        return obj("productId", p.id, "title", p.name, "imgUrl", p.imgUrl(), "fromPartner", String.valueOf(p.store),
                "position", position, "videoUrl", "", "videoImgUrl", "", "synchro", p.synchro,
                "price", p.priceIn(province), "marketPrice", p.market, "salesNum", p.sales);
    }

    Map<String, Object> price(Product p, int province) {
        return obj("productId", p.id, "price", p.priceIn(province), "marketPrice", p.market, "type", p.type,
                "limit", p.limit, "minLimit", p.minLimit, "toPay", p.toPay, "useUbit", p.useUbit,
                "receiptWay", p.receiptWay);
    }

    Map<String, Object> detail(Product p, int province) {
        Map<String, Object> d = price(p, province);
        d.remove("productId");
        d.putAll(obj("id", p.id, "name", p.name, "imagePath", p.imgUrl(), "isCollect", false,
                "promotions", p.useUbit > 0 ? "优币兑换" : "", "sales", p.sales, "videoUrl", "", "videoBigUrl", "",
                "wdis", "<p>" + p.name + "</p><p><img src=\"" + p.imgUrl() + "\"/></p>",
                "fromPartner", String.valueOf(p.store), "cid", p.cid, "stockState", p.stockIn(province) > 0,
                "colorList", variants(p, true), "sizeList", variants(p, false)));
        return d;
    }

    /** The other SKUs of the same product: one per colour (same size) or one per size (same colour). */
    private List<Object> variants(Product p, boolean byColor) {
        Map<String, Object> found = new LinkedHashMap<>();
        if (p.spu != null) {
            for (Product q : products.values()) {
                String key = byColor ? q.color : q.size;
                if (!p.spu.equals(q.spu) || key == null) {
                    continue;
                }
                // prefer the SKU that keeps the other attribute of this one
                if (!found.containsKey(key) || Objects.equals(byColor ? q.size : q.color, byColor ? p.size : p.color)) {
                    found.put(key, obj("name", key, "skuId", q.id));
                }
            }
        }
        return new ArrayList<>(found.values());
    }

    /** One tile of a layout; a bare number stands for a product tile. */
    Map<String, Object> tile(JsonElement e, int position) {
        Map<String, Object> t = obj("itemId", position + 1, "position", position, "colspan", 1, "rowspan", 1,
                "viewType", 0, "localId", 0, "videoUrl", "", "linkUrl", "");
        if (e.isJsonPrimitive()) {
            Product p = products.get(e.getAsLong());
            t.putAll(obj("itemType", 1, "fromId", p.id, "title", p.name, "imgUrl", p.imgUrl(),
                    "fromPartner", String.valueOf(p.store),
                    "synchroInfo", obj("productId", p.id, "synchro", p.synchro,
                            "price", obj("productId", p.id, "price", p.price, "marketPrice", p.market),
                            "stock", obj("productId", p.id, "salesNum", p.sales, "stockNum", p.stock,
                                    "status", p.stock > 0 ? 1 : 0))));
        } else {
            JsonObject o = e.getAsJsonObject();
            t.putAll(obj("itemType", o.get("itemType").getAsInt(), "fromId", o.get("fromId").getAsLong(),
                    "title", o.get("title").getAsString(), "fromPartner", "",
                    "imgUrl", IMG + (o.has("img") ? o.get("img").getAsString() : "icon") + ".png"));
        }
        return t;
    }

    JsonObject topic(int id) {
        for (JsonObject t : topics) {
            if (t.get("id").getAsInt() == id) {
                return t;
            }
        }
        return null;
    }

    /** Products of a topic, of one catalog of it (cid) or of all its catalogs (cid -1), without repeats. */
    List<Product> topicProducts(JsonObject topic, int cid) {
        List<Product> list = new ArrayList<>();
        for (JsonElement c : topic.getAsJsonArray("catalog")) {
            if (cid == -1 || c.getAsJsonObject().get("cid").getAsInt() == cid) {
                for (JsonElement id : c.getAsJsonObject().getAsJsonArray("items")) {
                    Product p = products.get(id.getAsLong());
                    if (!list.contains(p)) {
                        list.add(p);
                    }
                }
            }
        }
        return list;
    }
}
