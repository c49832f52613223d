/*
 * Part of the stand-in for the app's backend (see Backend): the /user/*.do endpoints the app calls, the back-office
 * steps (/admin/*.do and methods for tests) and the state they work on, loaded from seed.json and kept in memory.
 * Answers: {"code":0,"message":..,"data":{"comeback":..,"total":N}} (plus "token" after login/register/updateMobile),
 * failures {"code":1,"message":"<reason>"}. The caller is known by the `token` header.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Api {

    // ---- state, as stored (seed.json uses the same names) ----

    static final class User {
        int id;
        String mobile, password, name = "", sex = "", job = "", introduction = "", headUrl = "";
        long createTime;
        int clerk, dealer, defDeliveryAddressID, points;
        boolean admin;
        Set<Integer> follows = new LinkedHashSet<>();
        Set<Integer> collects = new LinkedHashSet<>();
        String clerkName, clerkNo, photoUrl, dealerName, dealerInfo;
    }

    static final class Record {
        int id, userId, value, type; // type 1 income, 0 expense
        String title;
        long time;
    }

    static final class Topic {
        int id, sid;
        String title, introduction, topicpic;
        boolean visible; // open for users to publish into
    }

    static final class Article {
        int id, userId, status, readCount, tipCount; // status 0 pending, 1 published, 2 rejected
        String title, content = "", reason;
        List<Integer> topics = new ArrayList<>();
        List<String> urls = new ArrayList<>();
        long createTime;
    }

    static final class Comment {
        int id, articleId, userId;
        String content;
        long createTime;
        List<Reply> replies = new ArrayList<>();
    }

    static final class Reply {
        int id, userId, targetUserId;
        String content;
        boolean comOrRe;
        long createTime;
    }

    static final class Msg {
        int id, userId, sourceUserId; // userId 0 = for everyone (announcements)
        String tag, msgType, title, content, jumpUrl = "";
        long createTime;
    }

    static final class Banner {
        int id, sid;
        String type, url, jumpurl = "";
    }

    static final class Goods {
        int id, value, sales;
        String type, title, picUrl, detail;
        List<String> carousel = new ArrayList<>();
        boolean on;
        long createTime;
    }

    static final class Product {
        String code, title, model, batch, detail, shipAddress;
        long outTime;
        int value, scannedBy;
    }

    static final class Address {
        int id, userId;
        String recipient, mobile, area, detailAddress;
    }

    static final class Order {
        int id, userId, status; // 0 waiting for shipping, 1 shipped, 2 received
        long totalValue, createTime;
        String orderNo, buyerMessage, recipient, mobile, area, detailAddress, transNo = "", transCompany = "";
        List<Item> items = new ArrayList<>();
    }

    static final class Item {
        int goodsId, goodsValue, count;
        String goodsTitle, goodsPicUrl;
    }

    static final class Pic {
        int userId;
        String path;
        long time;
    }

    static final class Seed {
        List<User> users = new ArrayList<>();
        List<Record> records = new ArrayList<>();
        List<Topic> topics = new ArrayList<>();
        List<Article> articles = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
        List<Msg> announcements = new ArrayList<>();
        List<Banner> banners = new ArrayList<>();
        List<Goods> goods = new ArrayList<>();
        List<Product> products = new ArrayList<>();
        String agreement = "";
    }

    // ---- request / answer ----

    static final class Part {
        final String filename, type;
        final byte[] data;

        Part(String filename, String type, byte[] data) {
            this.filename = filename;
            this.type = type;
            this.data = data;
        }
    }

    static final class Req {
        final String token;
        final Map<String, List<String>> params = new HashMap<>();
        final Map<String, List<Part>> files = new HashMap<>();
        User user;
        String message = "成功", newToken;
        int total;

        Req(String token) {
            this.token = token;
        }

        String str(String... names) {
            for (String n : names) {
                List<String> v = params.get(n);
                if (v != null && !v.isEmpty()) {
                    return v.get(0);
                }
            }
            return null;
        }

        String need(String name, String reason) {
            String v = str(name);
            if (v == null || v.trim().isEmpty()) {
                throw new Fail(reason);
            }
            return v.trim();
        }

        int num(String... names) {
            Integer v = optNum(names);
            if (v == null) {
                throw new Fail("参数不完整");
            }
            return v;
        }

        Integer optNum(String... names) {
            String v = str(names);
            if (v == null || v.trim().isEmpty()) {
                return null;
            }
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new Fail("参数格式不正确");
            }
        }

        long optLong(String name, long def) {
            String v = str(name);
            try {
                return v == null || v.trim().isEmpty() ? def : Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                throw new Fail("参数格式不正确");
            }
        }

        Boolean bool(String name) {
            String v = str(name);
            return v == null || v.isEmpty() ? null : Boolean.valueOf("true".equalsIgnoreCase(v.trim()));
        }

        List<String> list(String name) {
            return params.getOrDefault(name, Collections.emptyList());
        }
    }

    static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    interface Handler {
        Object handle(Req r);
    }

    private static final Object VOID = new Object();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final File dataDir;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>(); // mobile -> code not yet used
    private final Map<String, String> sent = new HashMap<>(); // mobile -> last code sent
    private final Map<String, Integer> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final List<User> users;
    private final List<Record> records;
    private final List<Topic> topics;
    private final List<Article> articles;
    private final List<Comment> comments;
    private final List<Msg> msgs;
    private final List<Banner> banners;
    private final List<Goods> goods;
    private final List<Product> products;
    private final List<Address> addresses = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Pic> pics = new ArrayList<>();
    private final List<Map<String, Object>> withdrawals = new ArrayList<>();
    private final List<Map<String, Object>> feedbacks = new ArrayList<>();
    private final String agreement;
    private int seq = 1000;

    Api(byte[] seedJson, File dataDir) throws IOException {
        if (seedJson == null) {
            throw new IOException("seed.json not found (set -Dbackend.home to the folder of the backend)");
        }
        Seed s = GSON.fromJson(new String(seedJson, StandardCharsets.UTF_8), Seed.class);
        users = s.users;
        records = s.records;
        topics = s.topics;
        articles = s.articles;
        comments = s.comments;
        msgs = s.announcements;
        banners = s.banners;
        goods = s.goods;
        products = s.products;
        agreement = s.agreement;
        for (Record rec : records) {
            User u = user(rec.userId);
            u.points += rec.type == 1 ? rec.value : -rec.value;
        }
        for (Msg m : msgs) {
            m.tag = "announce";
            m.msgType = "announce";
        }
        this.dataDir = dataDir;
        new File(dataDir, "upload").mkdirs();
        routes();
    }

    synchronized String call(String path, Req r) {
        Handler h = routes.get(path);
        if (h == null) {
            return null;
        }
        Integer uid = r.token == null ? null : tokens.get(r.token);
        r.user = uid == null ? null : user(uid);
        try {
            Object payload = h.handle(r);
            Map<String, Object> data = new LinkedHashMap<>();
            if (payload != VOID) {
                data.put("comeback", payload);
            }
            data.put("total", r.total);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("code", 0);
            m.put("message", r.message);
            m.put("data", data);
            if (r.newToken != null) {
                m.put("token", r.newToken);
            }
            return GSON.toJson(m);
        } catch (Fail f) {
            return failure(f.getMessage());
        }
    }

    static String failure(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 1);
        m.put("message", message);
        return GSON.toJson(m);
    }

    synchronized String agreement() {
        return GSON.toJson(map("code", 0, "message", "成功", "data", map("comeback", agreement, "total", 0)));
    }

    // ---- test hooks and back office ----

    synchronized String lastCode(String mobile) {
        return sent.get(mobile);
    }

    synchronized List<Integer> pendingOrders() {
        return orders.stream().filter(o -> o.status == 0).map(o -> o.id).collect(Collectors.toList());
    }

    synchronized List<Integer> pendingArticles() {
        return articles.stream().filter(a -> a.status == 0).map(a -> a.id).collect(Collectors.toList());
    }

    synchronized void shipOrder(int orderId, String transCompany, String transNo) {
        Order o = find(orders, x -> x.id == orderId, "订单不存在");
        if (o.status != 0) {
            throw new Fail("订单已发货");
        }
        if (transCompany == null || transCompany.trim().isEmpty() || transNo == null || transNo.trim().isEmpty()) {
            throw new Fail("请填写物流公司和运单号");
        }
        o.status = 1;
        o.transCompany = transCompany.trim();
        o.transNo = transNo.trim();
        User admin = users.stream().filter(u -> u.admin).findFirst().orElse(null);
        notify(o.userId, "notice", "logistics", "订单已发货", "您兑换的" + o.items.get(0).goodsTitle + (o.items.size() > 1 ? "等商品" : "")
                + "已由" + o.transCompany + "发出,运单号" + o.transNo, String.valueOf(o.id), admin == null ? 0 : admin.id);
    }

    synchronized void verifyArticle(int articleId, boolean pass, String reason) {
        Article a = article(articleId);
        if (a.status != 0) {
            throw new Fail("文章已审核");
        }
        a.status = pass ? 1 : 2;
        a.reason = pass ? null : (reason == null || reason.trim().isEmpty() ? "内容不符合社区规范" : reason.trim());
        notify(a.userId, "notice", "articleverify", pass ? "文章审核通过" : "文章未通过审核",
                "您的文章《" + a.title + "》" + (pass ? "已通过审核" : "未通过审核:" + a.reason), String.valueOf(a.id), a.userId);
    }

    synchronized void certifyClerk(int userId, boolean pass) {
        User u = user(userId);
        if (u.clerk != 1) {
            throw new Fail("没有待审核的业务员认证");
        }
        u.clerk = pass ? 2 : 0;
    }

    synchronized void certifyDealer(int userId, boolean pass) {
        User u = user(userId);
        if (u.dealer != 1) {
            throw new Fail("没有待审核的经销商申请");
        }
        u.dealer = pass ? 2 : 0;
    }

    // ---- endpoints ----

    private void on(String name, Handler h) {
        routes.put("/user/" + name + ".do", h);
    }

    private void routes() {
        routes.put("/admin/shipOrder.do", r -> {
            shipOrder(r.num("orderID"), r.str("transCompany"), r.str("transNo"));
            return VOID;
        });
        routes.put("/admin/verifyArticle.do", r -> {
            verifyArticle(r.num("articleId"), !Boolean.FALSE.equals(r.bool("pass")), r.str("reason"));
            return VOID;
        });
        routes.put("/admin/certifyClerk.do", r -> {
            certifyClerk(r.num("userid"), !Boolean.FALSE.equals(r.bool("pass")));
            return VOID;
        });
        routes.put("/admin/certifyDealer.do", r -> {
            certifyDealer(r.num("userid"), !Boolean.FALSE.equals(r.bool("pass")));
            return VOID;
        });

        // account
        on("getCode", r -> {
            String mobile = mobile(r.need("mobile", "请输入手机号"));
            String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
            codes.put(mobile, code);
            sent.put(mobile, code);
            System.out.println("[backend] SMS to " + mobile + ": 验证码 " + code);
            r.message = "验证码已发送";
            return VOID;
        });
        on("register", r -> {
            String mobile = mobile(r.need("mobile", "请输入手机号"));
            String password = password(r.str("password"));
            if (byMobile(mobile) != null) {
                throw new Fail("该手机号已注册");
            }
            useCode(mobile, r.str("code"));
            User u = new User();
            u.id = ++seq;
            u.mobile = mobile;
            u.password = password;
            u.name = "用户" + mobile.substring(7);
            u.createTime = System.currentTimeMillis();
            users.add(u);
            r.newToken = login(u);
            r.message = "注册成功";
            return self(u);
        });
        on("login", r -> {
            User u = byMobile(r.need("mobile", "请输入手机号"));
            if (u == null) {
                throw new Fail("该手机号未注册");
            }
            if (!u.password.equals(r.str("password"))) {
                throw new Fail("密码错误");
            }
            r.newToken = login(u);
            r.message = "登录成功";
            return self(u);
        });
        on("updataPassword", r -> {
            String mobile = r.need("mobile", "请输入手机号").trim();
            User u = byMobile(mobile);
            if (u == null) {
                throw new Fail("该手机号未注册");
            }
            String password = password(r.str("newpassword"));
            useCode(mobile, r.str("code"));
            u.password = password;
            r.message = "修改密码成功";
            return self(u);
        });
        on("updateMobile", r -> {
            User me = me(r);
            String mobile = mobile(r.need("newmobile", "请输入新手机号"));
            if (byMobile(mobile) != null) {
                throw new Fail("该手机号已注册");
            }
            if (!me.password.equals(r.str("password"))) {
                throw new Fail("密码错误");
            }
            useCode(mobile, r.str("code"));
            me.mobile = mobile;
            r.newToken = login(me);
            r.message = "修改手机号成功";
            return self(me);
        });
        on("getUserInfo", r -> self(me(r)));
        on("updataInfo", r -> {
            User me = own(r);
            String name = r.str("newname"), intro = r.str("newintroduction"), sex = r.str("sex"), job = r.str("job");
            if (name != null) {
                name = name.trim();
                if (name.isEmpty() || name.length() > 7) {
                    throw new Fail("昵称为1到7个字");
                }
                me.name = name;
            } else if (intro != null) {
                if (intro.trim().length() > 40) {
                    throw new Fail("简介不能超过40个字");
                }
                me.introduction = intro.trim();
            } else if (sex != null) {
                if (!sex.equals("男") && !sex.equals("女")) {
                    throw new Fail("性别只能是男或女");
                }
                me.sex = sex;
            } else if (job != null) {
                if (!List.of("医生", "护士", "药店从业者", "其他").contains(job)) {
                    throw new Fail("职业不正确");
                }
                me.job = job;
            } else {
                throw new Fail("参数不完整");
            }
            r.message = "修改成功";
            return self(me);
        });
        on("uploadHeadPic", r -> store(me(r), r).get(0));
        on("updataHeadUrl", r -> {
            User me = own(r);
            me.headUrl = r.need("new_head_url", "请先上传头像");
            r.message = "修改成功";
            return self(me);
        });
        on("getSimpleUserInfo", r -> {
            User u = user(r.num("userid"));
            User viewer = r.user;
            Map<String, Object> m = map("name", u.name, "introduction", u.introduction, "headUrl", u.headUrl);
            m.put("articlecount", articles.stream().filter(a -> a.userId == u.id && (a.status == 1 || viewer == u)).count());
            m.put("followcount", u.follows.size());
            m.put("fanscount", users.stream().filter(x -> x.follows.contains(u.id)).count());
            m.put("follow", viewer != null && viewer.follows.contains(u.id));
            return m;
        });
        on("addFollow", r -> {
            User me = me(r);
            User u = user(r.num("follow_id"));
            if (u == me) {
                throw new Fail("不能关注自己");
            }
            if (!me.follows.add(u.id)) {
                throw new Fail("已经关注过了");
            }
            notify(u.id, "notice", "follow", "新的关注", me.name + "关注了你", "", me.id);
            r.message = "关注成功";
            return VOID;
        });
        on("desFollow", r -> {
            User me = me(r);
            if (!me.follows.remove(r.num("follow_id"))) {
                throw new Fail("尚未关注");
            }
            r.message = "已取消关注";
            return VOID;
        });
        on("getUserFollow", r -> {
            User u = user(r.num("userid"));
            return u.follows.stream().map(this::user).map(this::pub).collect(Collectors.toList());
        });
        on("getUserFans", r -> {
            int id = user(r.num("userid")).id;
            return users.stream().filter(x -> x.follows.contains(id)).map(this::pub).collect(Collectors.toList());
        });
        on("getUserArticle", r -> {
            User u = user(r.num("userid"));
            boolean all = Boolean.TRUE.equals(r.bool("all")) && r.user == u;
            return newest(articles, a -> a.userId == u.id && (all || a.status == 1)).stream().map(this::item).collect(Collectors.toList());
        });
        on("getUserCollect", r -> {
            User me = me(r);
            List<Object> list = new ArrayList<>();
            for (int id : me.collects) {
                articles.stream().filter(a -> a.id == id).findFirst().ifPresent(a -> list.add(item(a)));
            }
            Collections.reverse(list);
            return list;
        });
        on("getPersonPic", r -> {
            User me = me(r);
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
            Map<String, List<String>> m = new LinkedHashMap<>();
            pics.stream().filter(p -> p.userId == me.id).sorted(Comparator.comparingLong((Pic p) -> p.time).reversed())
                    .forEach(p -> m.computeIfAbsent(day.format(new Date(p.time)), k -> new ArrayList<>()).add(p.path));
            return m;
        });
        on("uploadWoundPic", r -> {
            User me = me(r);
            List<String> paths = store(me, r);
            for (String path : paths) {
                Pic p = new Pic();
                p.userId = me.id;
                p.path = path;
                p.time = System.currentTimeMillis();
                pics.add(p);
            }
            r.message = "上传成功";
            return paths;
        });
        on("feedBack", r -> {
            String opinion = r.need("opinion", "请输入反馈内容");
            feedbacks.add(map("userId", r.user == null ? 0 : r.user.id, "opinion", opinion, "time", System.currentTimeMillis()));
            r.message = "感谢您的反馈";
            return VOID;
        });

        // points
        on("getUserIntegral", r -> me(r).points);
        on("getTodayIntegral", r -> {
            User me = me(r);
            LocalDate today = LocalDate.now();
            long start = today.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            long end = today.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            return records.stream().filter(x -> x.userId == me.id && x.type == 1 && x.time >= start && x.time < end)
                    .mapToInt(x -> x.value).sum();
        });
        on("getIntegralRecord", r -> {
            User me = me(r);
            Integer type = r.optNum("type");
            long start = r.optLong("startTime", 0), end = r.optLong("endTime", Long.MAX_VALUE);
            return records.stream().filter(x -> x.userId == me.id && (type == null || x.type == type) && x.time >= start && x.time < end)
                    .sorted(Comparator.comparingLong((Record x) -> x.time).thenComparingInt(x -> x.id).reversed())
                    .map(x -> map("value", x.value, "type", x.type, "title", x.title, "createTime", x.time))
                    .collect(Collectors.toList());
        });
        on("applyWithdraw", r -> {
            User me = me(r);
            String name = r.need("realname", "请填写真实姓名"), account = r.need("alipaynumber", "请填写支付宝账号");
            int value = positive(r.need("value", "请填写提现积分"), "提现积分不能为0");
            if (value > me.points) {
                throw new Fail("可提现积分不足");
            }
            move(me, value, 0, "积分提现");
            withdrawals.add(map("userId", me.id, "realname", name, "alipaynumber", account, "value", value, "time", System.currentTimeMillis()));
            r.message = "提现申请已提交";
            return self(me);
        });
        on("scanCode", r -> {
            User me = me(r);
            String code = r.need("code", "无效的二维码");
            Product p = find(products, x -> x.code.equals(code), "未找到该产品");
            if (p.scannedBy != 0) {
                throw new Fail("该产品已被扫描");
            }
            p.scannedBy = me.id;
            move(me, p.value, 1, "扫码积分:" + p.title);
            r.message = "扫码成功";
            return map("value", p.value, "title", p.title, "model", p.model, "batch", p.batch,
                    "detail", p.detail, "shipAddress", p.shipAddress, "outTime", p.outTime);
        });

        // messages and certification
        on("getMsg", r -> {
            String tag = r.need("tag", "参数不完整");
            if (!tag.equals("announce") && !tag.equals("comment") && !tag.equals("notice")) {
                throw new Fail("未知的消息类型");
            }
            int uid = tag.equals("announce") ? 0 : me(r).id;
            return newest(msgs, m -> m.tag.equals(tag) && m.userId == uid).stream().map(m -> {
                Map<String, Object> j = map("msgType", m.msgType, "title", m.title, "content", m.content,
                        "jumpUrl", m.jumpUrl, "createTime", m.createTime);
                User src = m.sourceUserId == 0 ? null : user(m.sourceUserId);
                if (src != null) {
                    j.put("sourceUser", pub(src));
                }
                return j;
            }).collect(Collectors.toList());
        });
        on("applyForDealer", r -> {
            User me = me(r);
            String name = r.need("dealerName", "请填写经销商名称"), info = r.need("dealerInFo", "请填写经销商信息");
            if (me.dealer == 2) {
                throw new Fail("您已是认证经销商");
            }
            me.dealer = 1;
            System.out.println("[backend] user " + me.id + " applies as dealer");
            me.dealerName = name;
            me.dealerInfo = info;
            r.message = "申请已提交,请等待审核";
            return self(me);
        });
        on("uploadPositivePic", r -> store(me(r), r).get(0));
        on("authentication", r -> {
            User me = me(r);
            String name = r.need("clerkaname", "请填写姓名"), no = r.need("clerkno", "请填写工号");
            String photo = r.need("photo_url", "请上传证件照片");
            if (!no.matches("[0-9]+")) {
                throw new Fail("工号只能是数字");
            }
            if (me.clerk == 2) {
                throw new Fail("您已是认证业务员");
            }
            me.clerk = 1;
            System.out.println("[backend] user " + me.id + " applies as salesman");
            me.clerkName = name;
            me.clerkNo = no;
            me.photoUrl = photo;
            r.message = "认证已提交,请等待审核";
            return self(me);
        });

        // community
        on("getCarousel", r -> {
            String type = r.need("type", "参数不完整");
            return banners.stream().filter(b -> b.type.equals(type)).sorted(Comparator.comparingInt(b -> b.sid))
                    .map(b -> map("url", b.url, "jumpurl", b.jumpurl, "sid", b.sid)).collect(Collectors.toList());
        });
        on("getIndexArticle", r -> page(r, newest(articles, a -> a.status == 1)).stream().map(this::item).collect(Collectors.toList()));
        on("getTopic", r -> {
            boolean open = Boolean.TRUE.equals(r.bool("visible"));
            String title = r.str("title") == null ? "" : r.str("title").trim();
            return topics.stream().filter(t -> (!open || t.visible) && t.title.contains(title)).sorted(Comparator.comparingInt(t -> t.sid))
                    .map(t -> map("id", t.id, "title", t.title, "introduction", t.introduction, "topicpic", t.topicpic, "sid", t.sid))
                    .collect(Collectors.toList());
        });
        on("getTopicArticlePage", r -> {
            int topic = find(topics, t -> t.id == r.num("topicid"), "话题不存在").id;
            return page(r, newest(articles, a -> a.status == 1 && a.topics.contains(topic))).stream().map(this::item).collect(Collectors.toList());
        });
        on("searchUser", r -> {
            String name = r.need("name", "请输入搜索内容");
            return users.stream().filter(u -> u.name.contains(name)).map(this::pub).collect(Collectors.toList());
        });
        on("searchArticleByTitle", r -> {
            String key = r.need("keyword", "请输入搜索内容");
            return newest(articles, a -> a.status == 1 && a.title.contains(key)).stream().map(this::item).collect(Collectors.toList());
        });
        on("viewArticle", r -> {
            Article a = article(r.num("articleid", "articleId"));
            Integer uid = r.optNum("userId");
            User viewer = r.user != null ? r.user : uid == null ? null : users.stream().filter(u -> u.id == uid).findFirst().orElse(null);
            if (a.status == 1 && !Boolean.FALSE.equals(r.bool("count"))) { // the in-app article page asks with count=false
                a.readCount++;
            }
            Map<String, Object> m = map("user", pub(user(a.userId)), "title", a.title, "content", a.content,
                    "createtime", a.createTime, "url", a.urls, "status", a.status);
            m.put("follow", viewer != null && viewer.follows.contains(a.userId));
            m.put("collect", viewer != null && viewer.collects.contains(a.id));
            return m;
        });
        on("getArticleComment", r -> {
            int id = article(r.num("articleId", "article_id")).id;
            return comments.stream().filter(c -> c.articleId == id).map(this::comment).collect(Collectors.toList());
        });
        on("addComment", r -> {
            User me = me(r);
            Article a = published(r.num("articleId", "article_id"));
            Comment c = new Comment();
            c.id = ++seq;
            c.articleId = a.id;
            c.userId = me.id;
            c.content = r.need("content", "评论内容不能为空");
            c.createTime = System.currentTimeMillis();
            comments.add(c);
            if (a.userId != me.id) {
                notify(a.userId, "comment", "comment", me.name + "评论了你的文章《" + a.title + "》", c.content, String.valueOf(a.id), me.id);
            }
            r.message = "评论成功";
            return comment(c);
        });
        on("addReply", r -> {
            User me = me(r);
            int commentId = r.num("commentId");
            Comment c = find(comments, x -> x.id == commentId, "评论不存在");
            boolean toComment = !Boolean.FALSE.equals(r.bool("comOrRe"));
            int target = c.userId;
            if (!toComment) {
                int targetId = r.num("targetId");
                target = find(c.replies, x -> x.id == targetId, "回复不存在").userId;
            }
            Reply rep = new Reply();
            rep.id = ++seq;
            rep.userId = me.id;
            rep.targetUserId = target;
            rep.comOrRe = toComment;
            rep.content = r.need("content", "回复内容不能为空");
            rep.createTime = System.currentTimeMillis();
            c.replies.add(rep);
            if (target != me.id) {
                notify(target, "comment", "reply", me.name + "回复了你的评论", rep.content, String.valueOf(c.articleId), me.id);
            }
            r.message = "回复成功";
            return reply(rep);
        });
        on("addCollect", r -> {
            User me = me(r);
            Article a = published(r.num("article_id", "articleId"));
            if (!me.collects.add(a.id)) {
                throw new Fail("已经收藏过了");
            }
            if (a.userId != me.id) {
                notify(a.userId, "notice", "collect", "文章被收藏", me.name + "收藏了你的文章《" + a.title + "》", String.valueOf(a.id), me.id);
            }
            r.message = "收藏成功";
            return VOID;
        });
        on("desCollect", r -> {
            User me = me(r);
            if (!me.collects.remove(r.num("article_id", "articleId"))) {
                throw new Fail("尚未收藏");
            }
            r.message = "已取消收藏";
            return VOID;
        });
        on("deleteArticle", r -> {
            User me = me(r);
            Article a = article(r.num("article_id", "articleId"));
            if (a.userId != me.id && !me.admin) {
                throw new Fail("只能删除自己的文章");
            }
            articles.remove(a);
            comments.removeIf(c -> c.articleId == a.id);
            users.forEach(u -> u.collects.remove(a.id));
            r.message = "删除成功";
            return VOID;
        });
        on("tipArticle", r -> {
            User me = me(r);
            Article a = published(r.num("articleid", "articleId"));
            int value = positive(r.need("value", "打赏积分不能为空"), "打赏积分不能为0");
            if (a.userId == me.id) {
                throw new Fail("不能打赏自己的文章");
            }
            if (value > me.points) {
                throw new Fail("打赏积分不足");
            }
            User author = user(a.userId);
            move(me, value, 0, "打赏文章《" + a.title + "》");
            move(author, value, 1, "文章《" + a.title + "》获得打赏");
            a.tipCount++;
            notify(author.id, "notice", "tip", "收到打赏", me.name + "打赏了你的文章《" + a.title + "》" + value + "积分", String.valueOf(a.id), me.id);
            r.message = "打赏成功";
            return self(me);
        });
        on("uploadArticlePic", r -> store(me(r), r));
        on("publishArticle", r -> {
            User me = me(r);
            String title = r.need("title", "请输入标题");
            String content = r.str("content") == null ? "" : r.str("content");
            List<String> urls = r.list("urls").stream().filter(u -> u.startsWith("/")).collect(Collectors.toList());
            if (content.trim().isEmpty() && urls.isEmpty()) {
                throw new Fail("请输入内容");
            }
            List<Integer> ids = new ArrayList<>();
            for (String t : r.list("topic")) {
                Topic topic;
                try {
                    int id = Integer.parseInt(t.trim());
                    topic = find(topics, x -> x.id == id, "话题不存在");
                } catch (NumberFormatException e) {
                    throw new Fail("话题不存在");
                }
                if (!topic.visible && !me.admin) {
                    throw new Fail("话题「" + topic.title + "」不能发布文章");
                }
                ids.add(topic.id);
            }
            if (ids.isEmpty()) {
                throw new Fail("请至少选择一个话题");
            }
            Article a = new Article();
            a.id = ++seq;
            a.userId = me.id;
            a.title = title;
            a.content = content;
            a.topics = ids;
            a.urls = urls;
            a.createTime = System.currentTimeMillis();
            articles.add(a);
            System.out.println("[backend] article " + a.id + " by user " + me.id + " waits for verification");
            r.message = "发布成功,等待审核";
            return item(a);
        });

        // shop
        on("getIntegralGoods", r -> {
            String type = r.str("type");
            Boolean on = r.bool("ONorOFF"), order = r.bool("order");
            Integer min = r.optNum("minPrice"), max = r.optNum("maxPrice");
            Comparator<Goods> sort = order == null ? Comparator.comparingLong((Goods g) -> g.createTime).thenComparingInt(g -> g.id).reversed()
                    : (order ? Comparator.comparingInt((Goods g) -> g.sales) : Comparator.comparingInt((Goods g) -> g.value)).thenComparingInt(g -> g.id);
            if (order != null && !Boolean.FALSE.equals(r.bool("desc"))) { // descending unless desc=false
                sort = sort.reversed();
            }
            List<Goods> list = goods.stream().filter(g -> g.on == (on == null || on) && (type == null || type.isEmpty() || type.equals(g.type))
                    && (min == null || g.value >= min) && (max == null || max < 0 || g.value <= max)).sorted(sort).collect(Collectors.toList());
            return page(r, list).stream().map(this::goods).collect(Collectors.toList());
        });
        on("viewIntegerGoods", r -> {
            int id = r.num("goodsID");
            return goods(find(goods, g -> g.id == id, "商品不存在"));
        });
        on("getUserDeliveryAddress", r -> {
            User me = me(r);
            return addresses.stream().filter(a -> a.userId == me.id).map(a -> address(me, a)).collect(Collectors.toList());
        });
        on("addDeliveryAddress", r -> {
            User me = me(r);
            Address a = new Address();
            a.id = ++seq;
            a.userId = me.id;
            a.recipient = r.need("recipient", "请填写收货人");
            a.mobile = mobile(r.need("mobile", "请填写手机号"));
            a.area = r.need("area", "请选择所在地区");
            a.detailAddress = r.need("detailAddress", "请填写详细地址");
            addresses.add(a);
            if (Boolean.TRUE.equals(r.bool("def")) || me.defDeliveryAddressID == 0) {
                me.defDeliveryAddressID = a.id;
            }
            r.message = "添加成功";
            return address(me, a);
        });
        on("updataDeliveryAddress", r -> {
            User me = me(r);
            int id = r.num("addressID");
            Address a = find(addresses, x -> x.id == id && x.userId == me.id, "地址不存在");
            if (Boolean.TRUE.equals(r.bool("del"))) {
                addresses.remove(a);
                if (me.defDeliveryAddressID == a.id) {
                    me.defDeliveryAddressID = 0;
                }
                r.message = "删除成功";
                return address(me, a);
            }
            a.recipient = r.need("recipient", "请填写收货人");
            a.mobile = mobile(r.need("mobile", "请填写手机号"));
            a.area = r.need("area", "请选择所在地区");
            a.detailAddress = r.need("detailAddress", "请填写详细地址");
            Boolean def = r.bool("def");
            if (Boolean.TRUE.equals(def)) {
                me.defDeliveryAddressID = a.id;
            } else if (def != null && me.defDeliveryAddressID == a.id) {
                me.defDeliveryAddressID = 0;
            }
            r.message = "修改成功";
            return address(me, a);
        });
        on("placeOrder", r -> {
            User me = me(r);
            List<String> ids = r.list("goodsID"), counts = r.list("count");
            if (ids.isEmpty() || ids.size() != counts.size()) {
                throw new Fail("请选择商品");
            }
            Integer addressId = r.optNum("deliveryAddressID");
            Address a = find(addresses, x -> addressId != null && x.id == addressId && x.userId == me.id, "请选择收货地址");
            Order o = new Order();
            for (int i = 0; i < ids.size(); i++) {
                int gid, count;
                try {
                    gid = Integer.parseInt(ids.get(i).trim());
                    count = Integer.parseInt(counts.get(i).trim());
                } catch (NumberFormatException e) {
                    throw new Fail("参数格式不正确");
                }
                Goods g = find(goods, x -> x.id == gid, "商品不存在");
                if (!g.on) {
                    throw new Fail("商品「" + g.title + "」已下架");
                }
                if (count < 1) {
                    throw new Fail("商品数量不正确");
                }
                Item it = new Item();
                it.goodsId = g.id;
                it.goodsTitle = g.title;
                it.goodsValue = g.value;
                it.goodsPicUrl = g.picUrl;
                it.count = count;
                o.items.add(it);
                o.totalValue += (long) g.value * count;
            }
            if (r.str("totalValue") != null && r.optLong("totalValue", 0) != o.totalValue) {
                throw new Fail("商品积分已变动,请重新确认订单");
            }
            if (o.totalValue > me.points) {
                throw new Fail("积分不足");
            }
            move(me, (int) o.totalValue, 0, "兑换" + o.items.get(0).goodsTitle + (o.items.size() > 1 ? "等商品" : ""));
            for (Item it : o.items) {
                goods.stream().filter(g -> g.id == it.goodsId).forEach(g -> g.sales += it.count);
            }
            o.id = ++seq;
            o.userId = me.id;
            o.createTime = System.currentTimeMillis();
            o.orderNo = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date(o.createTime)) + o.id;
            o.buyerMessage = r.str("buyerMessage") == null ? "" : r.str("buyerMessage");
            o.recipient = a.recipient;
            o.mobile = a.mobile;
            o.area = a.area;
            o.detailAddress = a.detailAddress;
            orders.add(o);
            System.out.println("[backend] order " + o.id + " of user " + me.id + " waits for shipping");
            r.message = "下单成功";
            return VOID;
        });
        on("getUserExchangeRecord", r -> {
            User me = me(r);
            Integer status = r.optNum("status");
            return page(r, newest(orders, o -> o.userId == me.id && (status == null || o.status == status))).stream()
                    .map(o -> {
                        Map<String, Object> m = order(o);
                        m.put("id", o.id); // OrderEntity: the list item also names the order to open
                        return m;
                    }).collect(Collectors.toList());
        });
        on("viewOrder", r -> order(myOrder(r)));
        on("confirmReceipt", r -> {
            Order o = myOrder(r);
            if (o.status != 1) {
                throw new Fail(o.status == 0 ? "订单尚未发货" : "订单已签收");
            }
            o.status = 2;
            r.message = "已确认收货";
            return order(o);
        });
    }

    // ---- helpers ----

    private String login(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        return token;
    }

    private User me(Req r) {
        if (r.user == null) {
            throw new Fail("请先登录");
        }
        return r.user;
    }

    /** The caller, who must be the user the request names in userid. */
    private User own(Req r) {
        User me = me(r);
        if (r.num("userid") != me.id) {
            throw new Fail("只能修改自己的资料");
        }
        return me;
    }

    private User user(int id) {
        return find(users, u -> u.id == id, "用户不存在");
    }

    private User byMobile(String mobile) {
        return users.stream().filter(u -> u.mobile.equals(mobile.trim())).findFirst().orElse(null);
    }

    private Article article(int id) {
        return find(articles, a -> a.id == id, "文章不存在或已删除");
    }

    private Article published(int id) {
        Article a = article(id);
        if (a.status != 1) {
            throw new Fail("文章尚未通过审核");
        }
        return a;
    }

    private Order myOrder(Req r) {
        User me = me(r);
        int id = r.num("orderID");
        return find(orders, o -> o.id == id && o.userId == me.id, "订单不存在");
    }

    private static <T> T find(List<T> list, Predicate<T> p, String reason) {
        for (T t : list) {
            if (p.test(t)) {
                return t;
            }
        }
        throw new Fail(reason);
    }

    private static String mobile(String s) {
        s = s.trim();
        if (!s.matches("1[0-9]{10}")) {
            throw new Fail("手机号格式不正确");
        }
        return s;
    }

    private static String password(String s) {
        if (s == null || s.trim().length() < 6) {
            throw new Fail("密码至少6位");
        }
        return s.trim();
    }

    private static int positive(String s, String zeroReason) {
        int v;
        try {
            v = Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new Fail("请输入正确的积分数");
        }
        if (v <= 0) {
            throw new Fail(zeroReason);
        }
        return v;
    }

    private void useCode(String mobile, String code) {
        String expected = codes.get(mobile.trim());
        if (expected == null || code == null || !expected.equals(code.trim())) {
            throw new Fail("验证码错误");
        }
        codes.remove(mobile.trim());
    }

    private void move(User u, int value, int type, String title) {
        u.points += type == 1 ? value : -value;
        Record rec = new Record();
        rec.id = ++seq;
        rec.userId = u.id;
        rec.value = value;
        rec.type = type;
        rec.title = title;
        rec.time = System.currentTimeMillis();
        records.add(rec);
    }

    private void notify(int userId, String tag, String msgType, String title, String content, String jumpUrl, int sourceUserId) {
        Msg m = new Msg();
        m.id = ++seq;
        m.userId = userId;
        m.tag = tag;
        m.msgType = msgType;
        m.title = title;
        m.content = content;
        m.jumpUrl = jumpUrl;
        m.sourceUserId = sourceUserId;
        m.createTime = System.currentTimeMillis();
        msgs.add(m);
    }

    /** Stores the uploaded files of field "pic" under the data folder; the paths they are served at. */
    private List<String> store(User me, Req r) {
        List<Part> parts = r.files.getOrDefault("pic", Collections.emptyList());
        if (parts.isEmpty()) {
            throw new Fail("请选择图片");
        }
        List<String> paths = new ArrayList<>();
        for (Part p : parts) {
            String f = p.filename == null ? "" : p.filename.toLowerCase(Locale.ROOT);
            String ext = f.substring(f.lastIndexOf('.') + 1);
            if (!ext.matches("[a-z0-9]{1,5}") || !f.contains(".")) {
                ext = p.type.contains("png") ? "png" : "jpg";
            }
            String name = me.id + "_" + UUID.randomUUID().toString().replace("-", "") + "." + ext;
            try {
                Files.write(new File(dataDir, "upload/" + name).toPath(), p.data);
            } catch (IOException e) {
                throw new Fail("图片保存失败");
            }
            paths.add("/upload/" + name);
        }
        r.message = "上传成功";
        return paths;
    }

    private <T> List<T> page(Req r, List<T> all) {
        Integer no = r.optNum("page_no"), size = r.optNum("page_size");
        int n = no == null || no < 1 ? 1 : no, s = size == null || size < 1 ? 10 : size;
        r.total = all.size();
        int from = Math.min((n - 1) * s, all.size());
        return new ArrayList<>(all.subList(from, Math.min(from + s, all.size())));
    }

    /** Newest first (by creation time, then id). */
    private static <T> List<T> newest(List<T> list, Predicate<T> p) {
        List<T> out = list.stream().filter(p).collect(Collectors.toList());
        out.sort(Comparator.comparingLong(Api::created).thenComparingInt(Api::idOf).reversed());
        return out;
    }

    private static long created(Object o) {
        return o instanceof Article ? ((Article) o).createTime : o instanceof Order ? ((Order) o).createTime : ((Msg) o).createTime;
    }

    private static int idOf(Object o) {
        return o instanceof Article ? ((Article) o).id : o instanceof Order ? ((Order) o).id : ((Msg) o).id;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    // ---- JSON shapes (keys = the app's entity field names) ----

    /** RegisterEntity of the caller. */
    private Map<String, Object> self(User u) {
        return map("id", u.id, "name", u.name, "mobile", u.mobile, "sex", u.sex, "job", u.job, "introduction", u.introduction,
                "headUrl", u.headUrl, "createTime", u.createTime, "clerk", u.clerk, "dealer", u.dealer, "admin", u.admin,
                "defDeliveryAddressID", u.defDeliveryAddressID);
    }

    /** RegisterEntity of another user (no mobile, no account state). */
    private Map<String, Object> pub(User u) {
        return map("id", u.id, "name", u.name, "sex", u.sex, "job", u.job, "introduction", u.introduction, "headUrl", u.headUrl,
                "admin", u.admin);
    }

    /** ArticlePublishedInfo. */
    private Map<String, Object> item(Article a) {
        String summary = a.content.replace('\n', ' ').trim();
        Map<String, Object> m = map("id", a.id, "user", pub(user(a.userId)), "title", a.title,
                "summary", summary.length() > 60 ? summary.substring(0, 60) + "…" : summary, "cover", a.urls.isEmpty() ? "" : a.urls.get(0),
                "readCount", a.readCount, "commentCount", comments.stream().filter(c -> c.articleId == a.id).count(),
                "collectCount", users.stream().filter(u -> u.collects.contains(a.id)).count(), "tipCount", a.tipCount,
                "createTime", a.createTime, "itemType", a.status);
        if (a.reason != null) {
            m.put("reason", a.reason);
        }
        return m;
    }

    /** CommentEntity. */
    private Map<String, Object> comment(Comment c) {
        return map("id", c.id, "user", pub(user(c.userId)), "content", c.content, "createTime", c.createTime,
                "replies", c.replies.stream().map(this::reply).collect(Collectors.toList()));
    }

    /** ReplyEntity. */
    private Map<String, Object> reply(Reply x) {
        return map("id", x.id, "user", pub(user(x.userId)), "content", x.content, "comOrRe", x.comOrRe,
                "targetUserId", x.targetUserId, "targetUserName", user(x.targetUserId).name);
    }

    /** GoodsEntity. */
    private Map<String, Object> goods(Goods g) {
        return map("id", g.id, "title", g.title, "detail", g.detail, "picUrl", g.picUrl, "carousel", g.carousel, "value", g.value,
                "sales", g.sales, "type", g.type, "oNorOFF", g.on, "createTime", g.createTime);
    }

    /** AddressEntity. */
    private Map<String, Object> address(User me, Address a) {
        return map("id", a.id, "recipient", a.recipient, "mobile", a.mobile, "area", a.area, "detailAddress", a.detailAddress,
                "defaultAddress", me.defDeliveryAddressID == a.id);
    }

    /** OrderInfoEntity. */
    private Map<String, Object> order(Order o) {
        List<Object> items = new ArrayList<>();
        for (Item it : o.items) {
            items.add(map("goodsId", it.goodsId, "goodsTitle", it.goodsTitle, "goodsValue", it.goodsValue,
                    "goodsPicUrl", it.goodsPicUrl, "count", it.count));
        }
        return map("orderNo", o.orderNo, "status", o.status, "totalValue", o.totalValue, "createTime", o.createTime,
                "items", items, "buyerMessage", o.buyerMessage, "recipient", o.recipient, "mobile", o.mobile, "area", o.area,
                "detailAddress", o.detailAddress, "transNo", o.transNo, "transCompany", o.transCompany);
    }
}
