/*
 * Backend stand-in (test scope): the mall backend's answers and its in-memory state - users, tokens and SMS
 * codes, balances and U-bit accounts, addresses, orders, recharge codes and price/stock reports - on top of
 * the shop data in Catalog. Stands in for the broker, skubase, crm, store, sms, search, JD, OTA and
 * pay-callback services. Billing is not rebuilt: nothing here turns a payment into "paid" except spending
 * the stand-in's own balances or a test's call to BackendServer.setOrderPaid.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;

import static stubs.BackendServer.obj;

final class Mall {

    static final class User {
        String uid, phone, password, token;
        double balance, bindBalance;
        int ubits;
        long lastTrade;
    }

    static final class Address {
        int addressId, provinceId, cityId, areaId;
        String uid, receiver, phone, provinceName, cityName, areaName, address, zipCode;
        boolean isDefault;
    }

    static final class Line {
        long id, skuId;
        String name, img, from;
        double price;
        int number, useUbit, province;
    }

    static final class Order {
        String id, uid, buyTime, payTime = "", address = "", prepayId;
        int type, state, dealStatus, payType = -1, ubits;
        double goods, fare, total, use, useBalance;
        final List<Line> lines = new ArrayList<>();
    }

    private static final int PAGE_SIZE = 10;

    final Catalog cat = new Catalog();
    final Map<String, Function<BackendServer.Req, Object>> methods = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, Object[]> rechargeCodes = new HashMap<>();
    final List<Address> addresses = new ArrayList<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Object> priceReports = new ArrayList<>(), stockReports = new ArrayList<>();
    final Random random = new Random();
    final double ubitRate;
    boolean jdPriceDown;
    int priceDelay;
    int latestCode, nextUid = 10001, nextAddress = 1, nextOrder = 1, payCallbacks;
    String latestName;

    Mall() {
        ubitRate = cat.site.get("ubitRate").getAsDouble();
        JsonObject latest = cat.site.getAsJsonObject("latest");
        latestCode = latest.get("versionCode").getAsInt();
        latestName = latest.get("versionName").getAsString();

        on(r -> ok("systemTime", System.currentTimeMillis()), "com.sofagou.mall.sys.timestamp.get");
        on(this::interfaces, "com.sofagou.mall.global.inter.url");
        on(this::homeInfo, "com.sofagou.mall.home.info.get");
        on(this::ads, "com.sofagou.mall.home.ads.get");
        on(this::layout, "com.sofagou.mall.layout.page.get");
        on(this::phoneTopics, "com.sofagou.mall.topic.phone.list.get");
        on(this::categoryProducts, "com.sofagou.skubase.category.product.page.get");
        on(this::topicProducts, "com.sofagou.mall.promotion.product.list.get");
        on(this::topicCatalog, "com.sofagou.mall.topic.catalog.list.get");
        on(this::prices, "com.sofagou.skubase.product.price.list.get");
        on(this::detail, "com.sofagou.mall.product.detail.get", "com.sofagou.skubase.product.detail.get");
        on(this::stores, "com.sofagou.store.base.info.get");
        on(this::priceReport, "com.sofagou.skubase.product.price.report");
        on(this::stockReport, "com.sofagou.skubase.product.area.stock.report");
        on(r -> ok("areaVersion", cat.areaVersion, "areaList", map(cat.areas, a -> obj("id", a.get(0).getAsInt(),
                "name", a.get(1).getAsString(), "fid", a.get(2).getAsInt(), "level", a.get(3).getAsInt()))),
                "com.sofagou.mall.user.area-info.get");
        on(this::smsCode, "com.sofagou.sms.valicode");
        on(this::register, "com.sofagou.crm.user.register");
        on(this::reset, "com.sofagou.crm.user.reset");
        on(this::login, "com.sofagou.crm.user.login");
        on(r -> tokens.remove(String.valueOf(r.s("token"))) != null ? ok() : fail(1, "未登录"),
                "com.sofagou.crm.user.logout");
        on(r -> user(r) == null ? fail(1, "用户不存在", "ubitRate", ubitRate) : ok(member(user(r), user(r).token)),
                "com.sofagou.mall.user.member.get");
        on(this::balance, "com.sofagou.crm.user.balance.get");
        on(this::ubitAccount, "com.sofagou.crm.ubit.account.get");
        on(this::recharge, "com.sofagou.crm.ubit.code.recharge");
        on(this::addressList, "com.sofagou.crm.user.address.get");
        on(this::addressSet, "com.sofagou.crm.user.address.set");
        on(r -> submit(r, false), "com.sofagou.mall.order.submit", "com.sofagou.mall.order.handle.submit");
        on(r -> submit(r, true), "com.sofagou.mall.order.ubit.submit");
        on(this::orderList, "com.sofagou.mall.order.list.get");
        on(this::orderGoods, "com.sofagou.mall.order.detail.get");
        on(this::payType, "com.sofagou.mall.order.change.paytype");
        on(this::orderStatus, "com.sofagou.mall.order.status.post");
        on(this::dealStatus, "com.sofagou.mall.order.handle.post");
        on(this::orderDelete, "com.sofagou.mall.order.delete");
        on(this::wxPrepay, "com.sofagou.mall.order.pay.wechat.app.prepayid.get");
        on(this::ota, "com.sofagou.mall.sys.init");
    }

    private void on(Function<BackendServer.Req, Object> handler, String... names) {
        for (String n : names) {
            methods.put(n, handler);
        }
    }

    // ---- helpers ----------------------------------------------------------------------------

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = obj("statusCode", 0, "statusMessage", "成功");
        m.putAll(obj(kv));
        return m;
    }

    static Map<String, Object> ok(Map<String, Object> body) {
        Map<String, Object> m = ok();
        m.putAll(body);
        return m;
    }

    static Map<String, Object> fail(int code, String message, Object... kv) {
        Map<String, Object> m = obj("statusCode", code, "statusMessage", message);
        m.putAll(obj(kv));
        return m;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static <T> List<Object> map(Iterable<T> items, Function<T, Object> f) {
        List<Object> out = new ArrayList<>();
        items.forEach(t -> out.add(f.apply(t)));
        return out;
    }

    /** One page of a list, with the paging keys every paged parser reads. */
    static <T> Map<String, Object> page(List<T> all, int page, int pageSize, Function<T, Object> f) {
        page = Math.max(page, 1);
        pageSize = pageSize > 0 ? pageSize : PAGE_SIZE;
        int from = Math.min((page - 1) * pageSize, all.size());
        return ok("page", page, "pageSize", pageSize, "totalCount", all.size(),
                "totalPage", (all.size() + pageSize - 1) / pageSize,
                "pageData", map(all.subList(from, Math.min(from + pageSize, all.size())), f));
    }

    private User user(BackendServer.Req r) {
        return users.get(String.valueOf(r.s("uid")));
    }

    User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private Address defaultAddress(String uid) {
        Address first = null;
        for (Address a : addresses) {
            if (a.uid.equals(uid)) {
                if (a.isDefault) {
                    return a;
                }
                first = first == null ? a : first;
            }
        }
        return first;
    }

    /** The province a request is priced in: its provinceId or cityId, else the user's default address. */
    private int province(BackendServer.Req r) {
        int p = r.i("provinceId", -1);
        if (p <= 0 && r.i("cityId", -1) > 0) {
            p = cat.provinceOf(r.i("cityId", -1));
        }
        Address a = p > 0 || user(r) == null ? null : defaultAddress(user(r).uid);
        return a != null ? a.provinceId : p;
    }

    private Catalog.Product product(String id) {
        try {
            return cat.products.get(Long.parseLong(id.replace("J_", "").trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- site, layouts, categories, products -----------------------------------------------

    private Object interfaces(BackendServer.Req r) {
        List<String> want = r.s("interNums") == null ? null : Arrays.asList(r.s("interNums").split(","));
        List<Object> list = new ArrayList<>();
        for (JsonElement e : cat.site.getAsJsonArray("interfaces")) {
            JsonArray a = e.getAsJsonArray();
            if (want == null || want.contains(a.get(0).getAsString())) {
                String host = a.get(1).getAsString().replaceFirst("^http://(api\\.)?", "");
                list.add(obj("interNumber", a.get(0).getAsInt(), "serverPath", a.get(1).getAsString(),
                        "methodName", a.get(2).getAsString(), "belongProject", host.substring(0, host.indexOf('.')),
                        "status", 1, "remark", ""));
            }
        }
        return ok("interList", list);
    }

    private Object homeInfo(BackendServer.Req r) {
        JsonObject h = cat.site.getAsJsonObject("home");
        User u = user(r);
        Address a = u == null ? null : defaultAddress(u.uid);
        int province = a != null ? a.provinceId : h.get("currentProvinceId").getAsInt();
        int city = a != null ? a.cityId : h.get("currentCityId").getAsInt();
        return ok("currentProvinceId", province, "currentProvinceName", cat.areaName(province),
                "currentCityId", city, "currentCityName", cat.areaName(city), "jdProvinceId", province,
                "jdCityId", city, "hotline", h.get("hotline").getAsString(),
                "logoUrl", Catalog.IMG + h.get("logo").getAsString() + ".png", "subTitle", h.get("subTitle").getAsString(),
                "noticeContent", h.get("noticeContent").getAsString(), "userName", u == null ? "" : name(u));
    }

    private Object ads(BackendServer.Req r) {
        JsonArray ads = cat.site.getAsJsonArray("ads");
        // ads take turns by day
        JsonObject ad = ads.get((int) (System.currentTimeMillis() / 86400000L % ads.size())).getAsJsonObject();
        String img = Catalog.IMG + ad.get("img").getAsString() + ".png";
        return ok("adsId", ad.get("adsId").getAsInt(), "bigImgUrl", img, "smallImgUrl", img,
                "pauseTime", ad.get("pauseTime").getAsInt());
    }

    private Object layout(BackendServer.Req r) {
        // tbkhome is where the app loads more of the recommended feed that phonehome begins
        String name = "tbkhome".equals(r.s("layoutName")) ? "phonehome" : String.valueOf(r.s("layoutName"));
        if (!cat.layouts.has(name) || name.startsWith("_")) {
            return fail(3, "没有该布局: " + name, "pageData", new ArrayList<>());
        }
        List<JsonElement> items = new ArrayList<>();
        cat.layouts.getAsJsonArray(name).forEach(items::add);
        return page(items, r.i("page", 1), r.i("pageSize", 30), e -> cat.tile(e, items.indexOf(e)));
    }

    private Object phoneTopics(BackendServer.Req r) {
        int type = r.i("topicType", 1);
        List<Object> list = new ArrayList<>();
        for (JsonObject t : cat.topics) {
            if (t.get("type").getAsInt() == type) {
                // a home topic row carries the first page of its products; "more" pages on from there
                List<Catalog.Product> all = cat.topicProducts(t, -1), ps = all.subList(0, Math.min(PAGE_SIZE, all.size()));
                list.add(obj("pId", t.get("id").getAsInt(), "pName", t.get("name").getAsString(),
                        "icon", Catalog.IMG + "icon.png", "pList", map(ps, p -> cat.view(p, ps.indexOf(p), -1))));
            }
        }
        return ok("ptList", list);
    }

    Object categoryAll(BackendServer.Req r) {
        // a client that already holds this version gets no categories
        List<JsonArray> list = cat.categoryVersion.equals(r.s("version")) ? new ArrayList<>() : cat.categories;
        return ok("version", cat.categoryVersion, "catelogys", map(list, c -> cat.category(c, cat.categories.indexOf(c))));
    }

    private static final Map<String, Comparator<Catalog.Product>> SORTS = Map.of(
            "sales", Comparator.comparingInt(p -> p.sales), "price", Comparator.comparingDouble(p -> p.price));

    private Object categoryProducts(BackendServer.Req r) {
        int cid = r.i("cid", 0), province = province(r);
        String filter = r.s("filterId");
        List<Catalog.Product> list = new ArrayList<>();
        for (Catalog.Product p : cat.products.values()) {
            if (cat.under(p.cid, cid) && (filter == null || Arrays.asList(filter.split(",")).contains("" + p.store))) {
                list.add(p);
            }
        }
        // sortType: 0 as listed, 1 best selling, 2 cheapest first, 3 dearest first
        int sort = r.i("sortType", 0);
        if (sort == 1) {
            list.sort(SORTS.get("sales").reversed());
        } else if (sort == 2 || sort == 3) {
            list.sort(sort == 2 ? SORTS.get("price") : SORTS.get("price").reversed());
        }
        return page(list, r.i("page", 1), PAGE_SIZE, p -> cat.view(p, list.indexOf(p), province));
    }

    private Object topicProducts(BackendServer.Req r) {
        JsonObject t = cat.topic(r.i("promotionId", 0));
        if (t == null && r.i("promotionId", 0) != -1) {
            return fail(3, "专题不存在", "pageData", new ArrayList<>());
        }
        // topic -1 (none chosen) stands for all U-bit products
        List<Catalog.Product> list = t != null ? cat.topicProducts(t, r.i("groupId", -1))
                : cat.products.values().stream().filter(p -> p.useUbit > 0).toList();
        return page(list, r.i("page", 1), PAGE_SIZE, p -> cat.view(p, list.indexOf(p), -1));
    }

    private Object topicCatalog(BackendServer.Req r) {
        JsonObject t = cat.topic(r.i("topicId", 0));
        if (t == null) {
            return fail(3, "专题不存在", "catalogList", new ArrayList<>());
        }
        return ok("catalogList", map(t.getAsJsonArray("catalog"), e -> obj("topicId", t.get("id").getAsInt(),
                "cid", e.getAsJsonObject().get("cid").getAsInt(), "name", e.getAsJsonObject().get("name").getAsString(),
                "iconUrl", Catalog.IMG + "icon.png")));
    }

    private void waitPriceDelay() {
        try {
            Thread.sleep(priceDelay);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private Object prices(BackendServer.Req r) {
        waitPriceDelay();
        int province = province(r);
        List<Object> list = new ArrayList<>();
        for (String id : String.valueOf(r.s("skuIds")).split(",")) {
            Catalog.Product p = product(id);
            if (p != null) {
                list.add(cat.price(p, province));
            }
        }
        return ok("priceList", list);
    }

    private Object detail(BackendServer.Req r) {
        Catalog.Product p = product(String.valueOf(r.s("skuId")));
        if (p == null) {
            return fail(3, "商品不存在", "productInfoList", new ArrayList<>());
        }
        return ok("productInfoList", List.of(cat.detail(p, province(r))));
    }

    private Object stores(BackendServer.Req r) {
        List<Object> list = new ArrayList<>();
        for (String id : String.valueOf(r.s("storeIds")).split(",")) {
            // "SFG" and "JD" are the old codes of stores 1 and 2
            id = id.trim().replace("SFG", "1").replace("JD", "2");
            JsonObject s = cat.stores.get(id.matches("\\d+") ? Integer.parseInt(id) : -1);
            if (s != null && !list.contains(s)) {
                list.add(s);
            }
        }
        return ok("storeInfoList", map(list, o -> {
            JsonObject s = (JsonObject) o;
            Map<String, Object> m = obj("logoUrl", Catalog.IMG + "logo.png", "shopSignUrl", Catalog.IMG + "banner.png");
            s.entrySet().forEach(e -> m.put(e.getKey(), e.getValue()));
            return m;
        }));
    }

    private Object priceReport(BackendServer.Req r) {
        // SyncStockRequest also calls this method name, with productId and status
        if (r.json == null && r.s("productId") != null) {
            return stockReport(r);
        }
        if (r.json == null || !r.json.isJsonArray()) {
            return fail(2, "缺少价格列表");
        }
        r.json.getAsJsonArray().forEach(priceReports::add);
        return ok();
    }

    private Object stockReport(BackendServer.Req r) {
        if (product(String.valueOf(r.s("productId"))) == null) {
            return fail(3, "商品不存在");
        }
        stockReports.add(obj("productId", r.l("productId", 0), "status", r.i("status", 0), "time", now()));
        return ok();
    }

    Object search(BackendServer.Req r) {
        long start = System.currentTimeMillis();
        String wd = String.valueOf(r.s("wd")).toLowerCase();
        List<Catalog.Product> list = new ArrayList<>();
        for (Catalog.Product p : cat.products.values()) {
            if (p.name.toLowerCase().contains(wd) || (p.ads != null && p.ads.contains(wd))) {
                list.add(p);
            }
        }
        // the search service pages by 8
        Map<String, Object> pg = page(list, r.i("pi", 1), 8, p -> obj("id", p.id, "docId", list.indexOf(p) + 1,
                "name", p.name, "adsWord", p.ads == null ? "" : p.ads, "catelogoryId", p.cid, "imgPath", p.imgUrl(),
                "marketPrice", p.market, "fromPartner", String.valueOf(p.store)));
        return ok("wd", r.s("wd"), "currentPage", pg.get("page"), "pages", pg.get("totalPage"), "pageSize", 8,
                "totalCount", list.size(), "useTime", System.currentTimeMillis() - start, "skuInfoList", pg.get("pageData"));
    }

    // ---- JD and OTA -------------------------------------------------------------------------

    Object jd(BackendServer.Req r, String method) {
        Catalog.Product p = product(String.valueOf(r.s("sku_id", "skuId")));
        if (p == null || !p.synchro || jdPriceDown && method.equals("jingdong.ware.price.get")) {
            return obj("error_response", obj("code", "10400", "zh_desc", "商品不存在", "en_desc", "no such sku"));
        }
        if (method.equals("jingdong.ware.price.get")) {
            waitPriceDelay();
            return obj("jingdong_ware_price_get_responce", obj("code", "0", "price_changes",
                    List.of(obj("sku_id", "J_" + p.id, "price", p.jd != null ? p.jd : p.price, "market_price", p.market))));
        }
        return obj("jingdong_ware_product_stock_list_get_responce", obj("code", "0",
                "productStock", obj("skuId", p.id, "flag", p.stockIn(r.i("provinceId", -1)) > 0)));
    }

    Object jdWebPrice(BackendServer.Req r) {
        Catalog.Product p = product(String.valueOf(r.s("skuId")));
        String[] area = String.valueOf(r.s("area")).split("_");
        int province = area.length > 1 && area[1].matches("\\d+") ? Integer.parseInt(area[1]) : -1;
        double price = p == null ? -1 : p.jd != null ? p.jd : p.priceIn(province);
        return List.of(obj("id", r.s("skuId"), "p", String.format("%.2f", price),
                "m", String.format("%.2f", p == null ? -1 : p.market)));
    }

    String latestFile() {
        return cat.site.getAsJsonObject("latest").get("file").getAsString();
    }

    private Object ota(BackendServer.Req r) {
        if (r.i("versionCode", 0) >= latestCode) {
            return obj("status", "204", "reason", "已是最新版本", "version", latestName);
        }
        String file = latestFile();
        byte[] data;
        try (java.io.InputStream in = Catalog.resource(file)) {
            data = in.readAllBytes();
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                md5.append(String.format("%02x", b));
            }
            return obj("status", "200", "reason", "发现新版本", "version", latestName, "url", "http://ota.shop.example/apk/" + file,
                    "length", (long) data.length, "md5", md5.toString(),
                    "description", cat.site.getAsJsonObject("latest").get("description").getAsString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- users ------------------------------------------------------------------------------

    /** A new login token for the user. */
    private String issue(User u) {
        u.token = "t" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        tokens.put(u.token, u.uid);
        return u.token;
    }

    private static String name(User u) {
        return u.phone.substring(0, 3) + "****" + u.phone.substring(7);
    }

    private Map<String, Object> member(User u, String token) {
        Address a = defaultAddress(u.uid);
        return obj("uid", u.uid, "token", token, "memberName", name(u),
                "bindPhone", u.phone, "memberLevel", 0, "score", u.ubits, "discountBalance", u.bindBalance,
                "receiver", a == null ? "" : a.receiver, "address", a == null ? "" : fullAddress(a), "ubitRate", ubitRate);
    }

    private Object smsCode(BackendServer.Req r) {
        String phone = r.s("phone");
        if (phone == null || !phone.trim().matches("1\\d{10}")) {
            return fail(2, "手机号码格式不正确");
        }
        // This stub writes the code to the console and sends no text message; a real SMS service
        // delivers it to the phone.
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone.trim(), code);
        System.out.println("[SMS to " + phone.trim() + "] 您的验证码是 " + code + "，请勿泄露。");
        return ok();
    }

    /** Checks and uses up the code sent to the phone; null when valid, else the failure answer. */
    private Object checkCode(BackendServer.Req r) {
        String phone = String.valueOf(r.s("mobile")), password = r.s("password");
        if (r.s("code") == null || !r.s("code").equals(smsCodes.get(phone))) {
            return fail(1, "验证码错误");
        }
        if (password == null || password.length() < 6) {
            return fail(2, "密码至少6位");
        }
        smsCodes.remove(phone);
        return null;
    }

    private Object register(BackendServer.Req r) {
        if (userByPhone(String.valueOf(r.s("mobile"))) != null) {
            return fail(2, "该手机号已注册");
        }
        Object failed = checkCode(r);
        if (failed != null) {
            return failed;
        }
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        u.phone = r.s("mobile");
        u.password = r.s("password");
        users.put(u.uid, u);
        return ok(member(u, issue(u)));
    }

    private Object reset(BackendServer.Req r) {
        User u = userByPhone(String.valueOf(r.s("mobile")));
        Object failed = u == null ? fail(3, "该手机号未注册") : checkCode(r);
        if (failed != null) {
            return failed;
        }
        u.password = r.s("password");
        tokens.values().removeIf(u.uid::equals);
        return ok(member(u, issue(u)));
    }

    private Object login(BackendServer.Req r) {
        if (r.s("mobile") != null) {
            User u = userByPhone(r.s("mobile"));
            if (u == null || !u.password.equals(r.s("password"))) {
                return fail(1, "手机号或密码错误", "ubitRate", ubitRate);
            }
            return ok(member(u, issue(u)));
        }
        String uid = tokens.get(String.valueOf(r.s("token")));
        return uid == null ? fail(1, "登录已失效，请重新登录", "ubitRate", ubitRate) : ok(member(users.get(uid), r.s("token")));
    }

    private Object balance(BackendServer.Req r) {
        User u = user(r);
        return u == null ? fail(1, "用户不存在")
                : ok("balance", money(u.balance), "bindBalance", money(u.bindBalance), "bindMonthBalance", 0.0);
    }

    private Object ubitAccount(BackendServer.Req r) {
        User u = user(r) != null ? user(r) : userByPhone(String.valueOf(r.s("phone")));
        if (u == null) {
            return fail(1, "用户不存在");
        }
        int frozen = 0;
        String expiry = (Integer.parseInt(now().substring(0, 4)) + 1) + "-12-31";
        return ok("uid", u.uid, "ubitTotal", u.ubits, "ubitAvailable", u.ubits - frozen, "ubitFrozen", frozen,
                "lastTradeTime", u.lastTrade, "ubitExpiryDate", expiry, "accountExpiryDate", expiry);
    }

    private Object recharge(BackendServer.Req r) {
        Object[] c = rechargeCodes.remove(String.valueOf(r.s("code")));
        User u = c == null ? null : userByPhone((String) c[0]);
        if (u == null) {
            return fail(3, "充值码无效");
        }
        u.ubits += (Integer) c[1];
        u.lastTrade = System.currentTimeMillis();
        return ok();
    }

    // ---- addresses --------------------------------------------------------------------------

    private static String fullAddress(Address a) {
        return a.provinceName + a.cityName + a.areaName + a.address;
    }

    /** "address" is the whole address, region first, as the app shows it; the editor strips the region off. */
    private Map<String, Object> address(Address a) {
        return obj("addressId", a.addressId, "receiver", a.receiver, "phone", a.phone, "provinceId", a.provinceId,
                "provinceName", a.provinceName, "cityId", a.cityId, "cityName", a.cityName, "areaId", a.areaId,
                "areaName", a.areaName, "address", fullAddress(a), "zipCode", a.zipCode, "isDefault", a.isDefault);
    }

    private List<Address> addressesOf(String uid) {
        List<Address> list = new ArrayList<>();
        for (Address a : addresses) {
            if (a.uid.equals(uid)) {
                list.add(a.isDefault ? 0 : list.size(), a);
            }
        }
        return list;
    }

    private Address ownAddress(User u, int id) {
        for (Address a : addressesOf(u.uid)) {
            if (a.addressId == id) {
                return a;
            }
        }
        return null;
    }

    private Object addressList(BackendServer.Req r) {
        User u = user(r);
        return u == null ? fail(1, "请先登录", "deliveryAddressList", new ArrayList<>())
                : ok("deliveryAddressList", map(addressesOf(u.uid), this::address));
    }

    private Object addressSet(BackendServer.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(1, "请先登录", "deliveryAddressList", new ArrayList<>());
        }
        int action = r.i("action", 1);
        Address a = action == 1 ? new Address() : ownAddress(u, r.i("addressId", -1));
        if (a == null) {
            return fail(3, "地址不存在", "deliveryAddressList", new ArrayList<>());
        }
        if (action == 2) {
            addresses.remove(a);
            Address next = defaultAddress(u.uid);
            if (a.isDefault && next != null) {
                next.isDefault = true;
            }
            return ok("deliveryAddressList", map(addressesOf(u.uid), this::address));
        }
        if (r.s("receiver") == null || r.s("phone") == null || r.s("address") == null || r.i("provinceId", 0) <= 0) {
            return fail(2, "请填写完整的收货信息", "deliveryAddressList", new ArrayList<>());
        }
        a.uid = u.uid;
        a.receiver = r.s("receiver");
        a.phone = r.s("phone");
        a.address = r.s("address");
        a.zipCode = r.s("zipCode") == null ? "" : r.s("zipCode");
        a.provinceId = r.i("provinceId", 0);
        a.cityId = r.i("cityId", 0);
        a.areaId = r.i("areaId", 0);
        a.provinceName = r.s("provinceName") != null ? r.s("provinceName") : cat.areaName(a.provinceId);
        a.cityName = r.s("cityName") != null ? r.s("cityName") : cat.areaName(a.cityId);
        a.areaName = r.s("areaName") != null ? r.s("areaName") : cat.areaName(a.areaId);
        if (action == 1) {
            a.addressId = nextAddress++;
            a.isDefault = defaultAddress(u.uid) == null;
            addresses.add(a);
        }
        if ("true".equals(r.s("isDefault")) || "1".equals(r.s("isDefault"))) {
            setDefault(u, a);
        }
        return ok("deliveryAddressList", List.of(address(a)));
    }

    private void setDefault(User u, Address a) {
        addressesOf(u.uid).forEach(x -> x.isDefault = x == a);
    }

    // ---- orders -----------------------------------------------------------------------------

    private Map<String, Object> line(Line l) {
        return obj("id", l.id, "skuId", l.skuId, "name", l.name, "price", l.price, "number", l.number,
                "fromPartner", l.from, "imgPath", l.img);
    }

    private Map<String, Object> orderEntity(Order o) {
        User u = users.get(o.uid);
        int count = 0;
        for (Line l : o.lines) {
            count += l.number;
        }
        // no detailList: the app reads a missing one as no refused lines
        return ok("orderId", o.id, "payOrderId", "P" + o.id, "buyTime", o.buyTime, "orderType", o.type,
                "state", o.state, "productCount", count, "fare", o.fare, "discount", 0.0, "totalAmount", o.total,
                "useScore", o.ubits, "scores", o.ubits, "useable", money(u.balance), "use", o.use,
                "discountBalance", money(u.bindBalance), "useBalance", o.useBalance,
                "needPay", o.state == 0 ? money(o.total - o.use - o.useBalance) : 0.0);
    }

    private Object submit(BackendServer.Req r, boolean ubitOrder) {
        User u = user(r);
        if (u == null || r.json == null || !r.json.isJsonObject()) {
            return fail(1, "请先登录");
        }
        JsonObject in = r.json.getAsJsonObject();
        Address address = ownAddress(u, r.i("addressId", -1));
        int province = address == null ? -1 : address.provinceId;
        Order o = new Order();
        List<Object> refused = new ArrayList<>(), noStock = new ArrayList<>();
        double cash = 0, fee = 0;
        Map<Integer, Double> perStore = new LinkedHashMap<>();
        for (JsonElement e : in.has("details") ? in.getAsJsonArray("details") : new JsonArray()) {
            JsonObject d = e.getAsJsonObject();
            Line l = new Line();
            l.id = d.has("id") ? d.get("id").getAsLong() : 0;
            l.skuId = d.has("skuId") && d.get("skuId").getAsLong() > 0 ? d.get("skuId").getAsLong() : l.id;
            l.number = d.has("count") ? d.get("count").getAsInt() : d.has("number") ? d.get("number").getAsInt() : 1;
            Catalog.Product p = cat.products.get(l.skuId);
            if (p == null || p.priceIn(province) <= 0 || (p.useUbit > 0) != ubitOrder
                    || l.number < p.minLimit || l.number > p.limit || (p.receiptWay == 0 && address == null)) {
                l.name = d.has("name") ? d.get("name").getAsString() : "";
                refused.add(line(l));
                continue;
            }
            l.name = p.name;
            l.img = p.imgUrl();
            l.from = String.valueOf(p.store);
            l.price = p.priceIn(province);
            l.useUbit = p.useUbit;
            l.province = province;
            if (p.stockIn(province) < l.number) {
                noStock.add(line(l));
            }
            o.lines.add(l);
            o.goods += l.price * l.number;
            o.ubits += l.useUbit * l.number;
            cash += (l.price - l.useUbit / 100.0) * l.number;
            fee += 0.15 * l.useUbit * l.number / 100;
            perStore.merge(p.store, l.price * l.number, Double::sum);
        }
        if (o.lines.isEmpty() && refused.isEmpty()) {
            return fail(2, "没有要购买的商品");
        }
        if (!refused.isEmpty()) {
            return ok("detailList", refused, "statusMessage", "部分商品无法购买");
        }
        if (!noStock.isEmpty()) {
            return fail(304, "商品库存不足", "detailList", noStock);
        }
        if (ubitOrder && u.ubits < o.ubits) {
            return fail(2, "优币不足");
        }
        if (!ubitOrder) {
            // postage per store below its free-postage amount, as the cart shows it
            perStore.forEach((store, sum) -> {
                JsonObject s = cat.stores.get(store);
                if (sum < s.get("freePostage").getAsDouble()) {
                    o.fare += s.get("postage").getAsDouble();
                }
            });
        }
        o.id = String.format("SO%s%04d", now().replaceAll("\\D", ""), nextOrder++);
        o.uid = u.uid;
        o.buyTime = now();
        o.goods = money(o.goods);
        o.total = ubitOrder ? money(cash + fee) : money(o.goods + o.fare);
        o.type = ubitOrder ? 5 : o.lines.stream().allMatch(l -> cat.products.get(l.skuId).type == 1) ? 2 : 0;
        o.address = address == null ? "" : address.receiver + " " + address.phone + " " + fullAddress(address);
        o.lines.forEach(l -> cat.products.get(l.skuId).take(province, l.number));
        if (ubitOrder) {
            u.ubits -= o.ubits;
            u.lastTrade = System.currentTimeMillis();
        }
        if (o.total <= 0) {
            o.state = 1;
            o.payTime = now();
        }
        orders.put(o.id, o);
        return orderEntity(o);
    }

    private Order ownOrder(BackendServer.Req r) {
        Order o = orders.get(String.valueOf(r.s("orderId")));
        User u = user(r);
        return o == null || u == null || !o.uid.equals(u.uid) ? null : o;
    }

    private static boolean unpaid(Order o) {
        return o.dealStatus != -1 && (o.state == 0 || o.state == 4 || o.state == 5);
    }

    private Object orderList(BackendServer.Req r) {
        User u = user(r);
        if (u == null) {
            return fail(1, "请先登录", "pageData", new ArrayList<>());
        }
        int type = r.i("orderType", 0);
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.uid.equals(u.uid) && (type == 1 ? o.type != 5 : type != 2 || o.type == 5)) {
                list.add(0, o);
            }
        }
        return page(list, r.i("page", 1), PAGE_SIZE, o -> obj("orderId", o.id, "buyTime", o.buyTime, "payTime", o.payTime,
                "type", o.type, "state", o.state, "dealStatus", o.dealStatus, "productCount", o.lines.stream()
                        .mapToInt(l -> l.number).sum(), "fare", o.fare, "discount", 0.0, "totalGoodsAmount", o.goods,
                "totalAmount", o.total, "useUbit", o.ubits, "buyerAddress", o.address, "virtualCode", "",
                "logisticsStatus", o.dealStatus == -1 ? "已取消" : o.state == 0 ? "待付款" : o.state == 2 ? "已发货" : "待发货"));
    }

    private Object orderGoods(BackendServer.Req r) {
        Order o = ownOrder(r);
        if (o == null) {
            return fail(3, "订单不存在", "pageData", new ArrayList<>());
        }
        return page(o.lines, r.i("page", 1), PAGE_SIZE, l -> {
            Map<String, Object> m = line(l);
            m.putAll(obj("logisticsName", "", "logisticsNo", ""));
            return m;
        });
    }

    private Object payType(BackendServer.Req r) {
        Order o = ownOrder(r);
        if (o == null || !unpaid(o)) {
            return fail(3, o == null ? "订单不存在" : "订单无需支付");
        }
        User u = users.get(o.uid);
        // 5 gift balance, 4 recharge balance, 6 both (gift first), -1 neither
        o.payType = r.i("payType", -1);
        o.useBalance = o.payType == 5 || o.payType == 6 ? Math.min(money(u.bindBalance), o.total) : 0;
        o.use = o.payType == 4 || o.payType == 6 ? Math.min(money(u.balance), money(o.total - o.useBalance)) : 0;
        return orderEntity(o);
    }

    private Object orderStatus(BackendServer.Req r) {
        Order o = ownOrder(r);
        if (o == null || r.i("status", 0) != 1 || !unpaid(o)) {
            return fail(2, o == null ? "订单不存在" : "订单状态不能修改");
        }
        User u = users.get(o.uid);
        if (money(o.total - o.use - o.useBalance) > 0 || u.balance < o.use || u.bindBalance < o.useBalance) {
            return fail(3, "订单尚未支付");
        }
        u.balance -= o.use;
        u.bindBalance -= o.useBalance;
        o.state = 1;
        o.payTime = now();
        return ok("webUrl", "http://m.shop.example/pay/done.html?orderId=" + o.id);
    }

    private Object dealStatus(BackendServer.Req r) {
        Order o = ownOrder(r);
        int deal = r.i("dealStatus", 0);
        if (o == null || (deal == -1 && !unpaid(o))) {
            return fail(2, o == null ? "订单不存在" : "订单已支付，不能取消");
        }
        if (deal == -1) {
            // give back the stock and the U-bits spent
            o.lines.forEach(l -> cat.products.get(l.skuId).take(l.province, -l.number));
            users.get(o.uid).ubits += o.ubits;
        }
        o.dealStatus = deal;
        return ok();
    }

    private Object orderDelete(BackendServer.Req r) {
        Order o = orders.get(String.valueOf(r.s("orderId")));
        if (o == null || !(o.dealStatus == -1 || unpaid(o))) {
            return fail(2, o == null ? "订单不存在" : "订单不能删除");
        }
        orders.remove(o.id);
        return ok("statusMessage", "订单已删除");
    }

    private Object wxPrepay(BackendServer.Req r) {
        Order o = ownOrder(r);
        if (o == null || !unpaid(o)) {
            return fail(3, o == null ? "订单不存在" : "订单无需支付");
        }
        // The prepay id here is a random local string that WeChat Pay never issued, so the app
        // cannot complete a real WeChat payment with it.
        o.prepayId = "wx" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        return ok("prepayId", o.prepayId);
    }

    Object payCallback(BackendServer.Req r) {
        // the body is encrypted with a key the stand-in does not have: it can only say "still waiting"
        payCallbacks++;
        return fail(3, "支付结果确认中", "webUrl", "");
    }
}
