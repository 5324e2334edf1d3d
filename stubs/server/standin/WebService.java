/*
 * Stand-in for the app's web service (mounted under /ws/ by StandInServer): every endpoint that
 * common.ApiClient calls, plus the GCM registration post (/ws/gcm/view). Not the real service: it
 * keeps accounts with coin balances, follower/like/view orders and the follow queue built from
 * them, follows and unfollows done, gift codes, shop packs and purchases, transfers, tickets and
 * the daily follow ranking in memory, and computes each reply from the request and that state, in
 * the envelope ApiClient.parseResponse reads (result, error, dataObject, dataArray, tn). An empty
 * list is result:false, error:"EmptyResult". It accepts any "aks". Prices, gift codes and the
 * special offer come from stubs/server/webservice.properties. Purchases are credited only for a
 * token that the store stand-in (StoreService) knows as paid.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

public class WebService implements HttpHandler {

    static class Account {
        String id, name, token, banReason;
        int coins;
        boolean rated, specialBought;
        Set<String> orderedFor = new LinkedHashSet<>();
    }

    static class Order {
        int id, count, received, unfollowed, status = 2;
        String kind, target, name, bio = "", pic = "", link = "", buyer;
    }

    static class Follow {
        String user, target, date, unfollowDate;
    }

    static class Buy {
        int id, coins, status;
        String user, sku, token, date = LocalDate.now().toString();
        boolean used;
    }

    static class Transfer {
        String from, to, date;
        int count;
    }

    static class Message {
        int id, ticket, department, status;
        String user, subject, text, date = LocalDate.now().toString();
        boolean admin;
    }

    private final Properties seed = new Properties();
    private final Map<String, Account> accounts = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Follow> follows = new ArrayList<>();
    private final Map<String, Integer> giftCodes = new HashMap<>();
    private final Set<String> giftsUsed = new HashSet<>();
    private final Map<String, String> gcmTokens = new HashMap<>();
    private final List<Buy> buys = new ArrayList<>();
    private final List<Transfer> transfers = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private int nextId = 1;
    private boolean answering = true;

    public WebService() {
        try (InputStream in = new FileInputStream("stubs/server/webservice.properties")) {
            seed.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (String name : seed.stringPropertyNames()) {
            if (name.startsWith("giftCode.")) {
                giftCodes.put(name.substring(9), Integer.parseInt(seed.getProperty(name)));
            }
        }
    }

    // ---- For tests: prepare and look at the state ----

    /** Creates (or resets the name and balance of) an account, as a login does. */
    public synchronized void addAccount(String id, String name, int coins) {
        Account a = accounts.computeIfAbsent(id, k -> newAccount(k));
        a.name = name;
        a.coins = coins;
    }

    /** The account's coin balance, or -1 when the service doesn't know the account. */
    public synchronized int coins(String id) {
        Account a = accounts.get(id);
        return a == null ? -1 : a.coins;
    }

    /** Bans the account (created when unknown) with the reason its replies carry; a null reason lifts the ban. */
    public synchronized void ban(String id, String reason) {
        accounts.computeIfAbsent(id, k -> newAccount(k)).banReason = reason;
    }

    public synchronized void addGiftCode(String code, int coins) {
        giftCodes.put(code, coins);
    }

    /** While false, every request gets an empty reply with status 503, as from a service that is down. */
    public synchronized void setAnswering(boolean answering) {
        this.answering = answering;
    }

    /** Overrides a seed setting (e.g. checkFollow of the follow queue) and returns the one it replaced. */
    public synchronized String setSetting(String key, String value) {
        return (String) seed.setProperty(key, value);
    }

    /** The GCM token registered for the user, or null. */
    public synchronized String gcmToken(String userId) {
        return gcmTokens.get(userId);
    }

    // ---- The protocol ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/ws".length());
        Map<String, String> p = StandInServer.params(ex);
        String body;
        synchronized (this) {
            if (!answering) {
                StandInServer.reply(ex, 503, "");
                return;
            }
            if (path.equals("/contact_not_login")) {
                if (p.getOrDefault("message", "").trim().isEmpty()) {
                    StandInServer.reply(ex, 400, json(map("message", "Please write a message.")));
                    return;
                }
                addMessage(p.get("email"), 0, p.get("subject"), p.get("message"), 1, 0);
                body = json(map("result", true));
            } else if (path.equals("/gcm/view")) {
                boolean register = "register".equals(p.get("action")) && p.get("tokenid") != null;
                if (register) {
                    gcmTokens.put(p.get("userid"), p.get("tokenid"));
                }
                body = json(map("result", register ? 1 : 0));
            } else {
                body = json(answer(path, p));
            }
        }
        StandInServer.reply(ex, 200, body);
    }

    private Map<String, Object> answer(String path, Map<String, String> p) {
        String ui = p.getOrDefault("ui", "");
        Account me = accounts.get(ui);
        switch (path) {
            case "/login/login":
            case "/login/index": {
                Account a = accounts.computeIfAbsent(ui, k -> newAccount(k));
                a.name = p.getOrDefault("un", a.name);
                return ok(map("in", a.id, "nn", a.name, "cn", a.coins, "sp", specialOpen(a) ? 1 : 0, "bn", a.banReason == null ? 0 : 1,
                        "mn", a.banReason == null ? "" : a.banReason, "ntpi", ""), null, a.token);
            }
            case "/switch_user_info":
                return me == null ? error("loginAgainError") : ok(map("in", me.id, "cn", me.coins,
                        "bn", me.banReason == null ? 0 : 1, "bnr", me.banReason == null ? "" : me.banReason, "mn", ""), null, me.token);
            case "/get_shop_off":
                return ok(null, List.<Object>of(map("vl", num("shopOff"))), null);
            case "/get_like_cost":
                return ok(null, prices("likePrices"), null);
            case "/get_view_cost":
                return ok(map("isr", running("view", ui, p.get("pl")) != null), prices("viewPrices"), null);
            case "/get_buy_follower_cost":
                return ok(map("isr", running("follow", ui, null) == null), prices("buyFollowerPrices"), null);
            case "/get_follower_cost_and_user_order_info": {
                Order o = find("follow", ui, null);
                Account target = accounts.get(ui);
                String ban = target == null ? null : target.banReason;
                Map<String, Object> info = map("unf", num("unfollowCheckDays"), "cm", me != null && !me.rated,
                        "ct", o == null ? 0 : o.count, "os", o == null ? 0 : o.status, "in", ban == null ? "0" : "1",
                        "us", ban == null ? 0 : 1, "usr", ban == null ? "" : ban);
                if (me != null) {
                    info.put("cn", me.coins);
                }
                return ok(info, prices("followerPrices"), null);
            }
            case "/get_user_statistics":
                return statistics(ui, p.get("pt"));
            case "/set_order_error":
            case "/da_order": {
                Order o = find("follow", path.equals("/da_order") ? p.get("fi") : ui, null);
                if (o != null) {
                    o.status = path.equals("/da_order") ? 7 : 8;
                }
                return ok(null, null, null);
            }
            case "/submit_order":
                return submitOrder(p);
            case "/save_shop_pack": {
                Buy b = new Buy();
                b.id = nextId++;
                b.user = ui;
                b.sku = p.get("su");
                buys.add(b);
                return ok(map("id", b.id), null, null);
            }
            case "/get_special_off":
                return ok(map("st", specialOpen(me), "shd", true, "pk", seed.getProperty("specialOff.pack"),
                        "py", seed.getProperty("specialOff.payment"), "mg", seed.getProperty("specialOff.message")), null, null);
            case "/save_user_special_off":
                return saveBuy(accounts.get(p.get("pt")), p, true);
        }
        if (me == null) {
            return error("UserNotFound");
        }
        switch (path) {
            case "/user_check_condition":
                return ok(map("cn", me.coins), null, null);
            case "/get_list_for_follow":
                return followQueue(me, "finished".equals(p.get("lt")));
            case "/set_followed_order":
                for (String target : p.getOrDefault("lt", "").split(",")) {
                    Order o = find("follow", target, null);
                    if (o != null && !target.equals(me.id) && followOf(me.id, target) == null) {
                        Follow f = new Follow();
                        f.user = me.id;
                        f.target = target;
                        f.date = LocalDate.now().toString();
                        follows.add(f);
                        me.coins += num("followAddCoin");
                        if (++o.received >= o.count && o.status == 2) {
                            o.status = 5;
                        }
                    }
                }
                return ok(null, null, null);
            case "/save_unfollow": {
                List<Object> list = new ArrayList<>();
                for (String target : p.getOrDefault("lt", "").split(",")) {
                    Follow f = followOf(me.id, target);
                    if (f != null) {
                        f.unfollowDate = LocalDate.now().toString();
                        me.coins -= num("followAddCoin");
                        Order o = find("follow", target, null);
                        if (o != null) {
                            o.received--;
                            o.unfollowed++;
                        }
                        list.add(map("ui", target, "ad", f.date));
                    }
                }
                return ok(null, list, null);
            }
            case "/get_unfollow_date": {
                Map<String, Integer> days = new LinkedHashMap<>();
                int total = 0;
                for (Follow f : follows) {
                    if (f.user.equals(me.id) && f.unfollowDate != null) {
                        days.merge(f.unfollowDate, num("followAddCoin"), Integer::sum);
                        total += num("followAddCoin");
                    }
                }
                List<Object> list = new ArrayList<>();
                days.forEach((day, coins) -> list.add(map("dt", day, "ct", coins)));
                return ok(map("dc", total), list, null);
            }
            case "/get_gift_coin": {
                String code = p.getOrDefault("cd", "").trim();
                Integer gift = giftCodes.get(code);
                if (gift == null) {
                    return error("This gift code is not valid.");
                }
                if (!giftsUsed.add(code + "/" + me.id)) {
                    return error("You have already used this gift code.");
                }
                me.coins += gift;
                return ok(map("cn", me.coins, "gcn", gift), null, null);
            }
            case "/set_user_rated":
                me.rated = true;
                return ok(null, null, null);
            case "/start_pause_order": {
                Order o = find("follow", ui, null);
                int st = Integer.parseInt(p.getOrDefault("st", "0"));
                if (o == null || (o.status != 2 && o.status != 9) || (st != 2 && st != 9)) {
                    return error("This order can't be changed.");
                }
                o.status = st;
                return ok(null, null, null);
            }
            case "/get_user_order_list": {
                List<Object> list = new ArrayList<>();
                int skip = Math.max(0, Integer.parseInt(p.getOrDefault("st", "0")));
                for (String target : me.orderedFor) {
                    Order o = find("follow", target, null);
                    if (o != null && skip-- <= 0 && list.size() < 20) {
                        list.add(map("ui", o.target, "un", o.name, "bo", o.bio, "upc", o.pic, "cn", o.count));
                    }
                }
                return ok(null, list, null);
            }
            case "/remove_user_from_list":
                me.orderedFor.remove(p.get("uid"));
                return ok(null, null, null);
            case "/submit_like_order":
            case "/submit_view_order":
                return submitMediaOrder(me, path.equals("/submit_like_order") ? "like" : "view", p);
            case "/get_like_order_list":
            case "/get_view_order_list": {
                List<Object> list = new ArrayList<>();
                for (Order o : orders) {
                    if (o.kind.equals(path.contains("like") ? "like" : "view") && o.buyer.equals(me.id)) {
                        list.add(map("id", o.id, "img", o.pic, "ct", o.count, "rv", o.received, "st", o.status));
                    }
                }
                return ok(null, list, null);
            }
            case "/recheck_like_order":
            case "/recheck_view_order":
                for (Order o : orders) {
                    if (String.valueOf(o.id).equals(p.get("id")) && o.buyer.equals(me.id) && path.contains(o.kind)) {
                        o.status = 1;
                        return ok(null, null, null);
                    }
                }
                return error("Order not found.");
            case "/save_user_buy":
                return saveBuy(me, p, false);
            case "/submit_buy_follower_order": {
                Buy b = paidBuy(p.get("tn"), "buyfolower");
                if (b == null) {
                    return error("PurchaseNotFound");
                }
                b.used = true;
                p.put("ct", String.valueOf(digits(b.sku)));
                addFollowOrder(ui, me.id, p);
                return ok(map("cn", me.coins), null, null);
            }
            case "/get_shop_history": {
                List<Object> list = new ArrayList<>();
                for (Buy b : buys) {
                    if (b.user.equals(me.id)) {
                        int type = b.sku.startsWith("insta") ? 1 : b.sku.contains("follow") || b.sku.startsWith("buyfolower") ? 2 : 3;
                        list.add(map("dt", b.date, "pk", b.sku, "cn", type == 1 ? b.coins : digits(b.sku), "tp", type, "st", b.status));
                    }
                }
                return ok(null, list, null);
            }
            case "/transfer_coin": {
                Account to = accounts.get(p.get("sui"));
                int count = Integer.parseInt(p.getOrDefault("ct", "0"));
                if (to == null || to == me) {
                    return error("The receiver is not a member.");
                }
                if (count <= 0 || count > me.coins) {
                    return error("UserNotEnoughCoin");
                }
                me.coins -= count;
                to.coins += count;
                Transfer t = new Transfer();
                t.from = me.id;
                t.to = to.id;
                t.count = count;
                t.date = LocalDate.now().toString();
                transfers.add(t);
                return ok(map("in", me.id, "cn", me.coins), null, null);
            }
            case "/transfer_coin_history": {
                boolean send = "send".equals(p.get("tp"));
                List<Object> list = new ArrayList<>();
                for (Transfer t : transfers) {
                    if ((send ? t.from : t.to).equals(me.id)) {
                        list.add(map("un", accounts.get(send ? t.to : t.from).name, "dt", t.date, "ct", t.count));
                    }
                }
                return ok(null, list, null);
            }
            case "/get_today_top_follower":
            case "/get_yesterday_top_follower":
                return ranking(me, path.contains("today"));
            case "/search_user":
            case "/search_username": {
                String q = p.getOrDefault("un", "").toLowerCase();
                List<Object> list = new ArrayList<>();
                for (Account a : accounts.values()) {
                    if (!q.isEmpty() && a.name != null && a.name.toLowerCase().contains(q)) {
                        Order o = find("follow", a.id, null);
                        list.add(map("ui", a.id, "un", a.name, "bo", o == null ? "" : o.bio, "upc", o == null ? "" : o.pic, "cn", a.coins));
                    }
                }
                return ok(null, list, null);
            }
            case "/get_user_contact_list": {
                List<Object> list = new ArrayList<>();
                // Parent 0 lists the tickets (their first messages, with the latest status), else one ticket's thread.
                boolean tickets = "0".equals(p.get("pr"));
                for (Message m : messages) {
                    if ((tickets ? m.ticket == m.id : String.valueOf(m.ticket).equals(p.get("pr"))) && m.user.equals(me.id)) {
                        int status = m.status;
                        for (Message r : messages) {
                            status = tickets && r.ticket == m.ticket ? r.status : status;
                        }
                        list.add(map("id", m.id, "in", m.user, "dp", m.department, "pr", m.ticket, "sj", m.subject,
                                "mg", m.text, "dt", m.date, "st", status, "adr", m.admin ? 1 : 0));
                    }
                }
                return ok(null, list, null);
            }
            case "/send_new_contact": {
                if (p.getOrDefault("mg", "").trim().isEmpty()) {
                    return error("Please write a message.");
                }
                int ticket = Integer.parseInt(p.getOrDefault("pr", "0"));
                addMessage(me.id, ticket, p.get("sj"), p.get("mg"), Integer.parseInt(p.getOrDefault("st", "0")),
                        Integer.parseInt(p.getOrDefault("dp", "0")));
                return ok(null, null, null);
            }
        }
        return error("UnknownService");
    }

    private Map<String, Object> followQueue(Account me, boolean finished) {
        List<Object> list = new ArrayList<>();
        for (Order o : orders) {
            boolean done = o.status == 5;
            if (o.kind.equals("follow") && (finished ? done : o.status == 2) && !o.target.equals(me.id)
                    && followOf(me.id, o.target) == null && list.size() < 20) {
                list.add(map("ui", o.target, "un", o.name, "bo", o.bio, "upc", o.pic));
            }
        }
        if (list.isEmpty()) {
            return error("notfound");
        }
        Map<String, Object> settings = new LinkedHashMap<>();
        for (String key : new String[]{"submitCount", "unfollowBlockTime", "unfollowErrorCountLimit", "followAddCoin"}) {
            settings.put(key, num(key));
        }
        for (String key : new String[]{"autoFollow", "checkFollow", "checkUserInstagramBlocked", "setOrderError"}) {
            settings.put(key, Boolean.parseBoolean(seed.getProperty(key)));
        }
        return ok(settings, list, null);
    }

    private Map<String, Object> submitOrder(Map<String, String> p) {
        String ui = p.get("ui");
        Account buyer = accounts.get("0".equals(p.get("pt")) ? ui : p.get("pt"));
        if (buyer == null) {
            return error("UserNotFound");
        }
        Account target = accounts.get(ui);
        if (buyer.banReason != null || target != null && target.banReason != null) {
            return error(buyer.banReason != null ? "UserBlocked" : "SelectedUserIsBlock");
        }
        int price = price("followerPacks", "followerPrices", p.get("ct"));
        if (price < 0) {
            return error("This pack is not sold.");
        }
        if (buyer.coins < price) {
            return error("UserNotEnoughCoin");
        }
        buyer.coins -= price;
        addFollowOrder(ui, buyer.id, p);
        return ok(map("cn", buyer.coins), null, null);
    }

    private void addFollowOrder(String target, String buyerId, Map<String, String> p) {
        Order o = find("follow", target, null);
        if (o == null) {
            o = newOrder("follow", target, buyerId, p);
            o.bio = p.getOrDefault("bo", "");
            o.pic = p.getOrDefault("pic", "");
        } else {
            o.count += Integer.parseInt(p.get("ct"));
            o.status = 2;
        }
        // The buyer's own account is not listed: the select screen shows it as its first tile.
        if (!target.equals(buyerId)) {
            accounts.get(buyerId).orderedFor.add(target);
        }
    }

    private Map<String, Object> submitMediaOrder(Account me, String kind, Map<String, String> p) {
        if (kind.equals("like")) {
            int price = price("likePacks", "likePrices", p.get("ct"));
            if (price < 0) {
                return error("This pack is not sold.");
            }
            if (me.coins < price) {
                return error("UserNotEnoughCoin");
            }
            me.coins -= price;
        } else {
            Buy b = paidBuy(p.get("tn"), "view");
            if (b == null || digits(b.sku) != Integer.parseInt(p.getOrDefault("ct", "0"))) {
                return error("PurchaseNotFound");
            }
            b.used = true;
        }
        Order o = newOrder(kind, me.id, me.id, p);
        o.link = p.getOrDefault("pl", "");
        o.pic = p.getOrDefault("pu", "");
        return ok(map("cn", me.coins), null, null);
    }

    private Order newOrder(String kind, String target, String buyer, Map<String, String> p) {
        Order o = new Order();
        o.id = nextId++;
        o.kind = kind;
        o.target = target;
        o.buyer = buyer;
        o.name = p.getOrDefault("un", "");
        o.count = Integer.parseInt(p.getOrDefault("ct", "0"));
        orders.add(o);
        return o;
    }

    /** saveUserBuy / saveUserSpecialOff: records the purchase; coins only for a paid, unseen token. */
    private Map<String, Object> saveBuy(Account buyer, Map<String, String> p, boolean special) {
        if (buyer == null) {
            return error("UserNotFound");
        }
        String token = p.getOrDefault("tn", ""), sku = p.getOrDefault("su", "");
        Buy buy = null;
        for (Buy b : buys) {
            if (!token.isEmpty() && token.equals(b.token)) {
                if (b.status == 2) {
                    return ok(map("cn", buyer.coins), null, null);
                }
                buy = b;
            }
        }
        for (Buy b : buys) {
            if (buy == null && b.token == null && String.valueOf(b.id).equals(p.get("shi"))) {
                buy = b;
            }
        }
        if (buy == null) {
            buy = new Buy();
            buy.id = nextId++;
            buys.add(buy);
        }
        buy.user = buyer.id;
        buy.sku = sku;
        if (token.isEmpty() || !StandInServer.store.isPaid(sku, token)) {
            buy.status = 1;
            return error("PurchaseNotVerified");
        }
        buy.token = token;
        buy.status = "2".equals(p.get("st")) ? 2 : 1;
        if (buy.status == 2) {
            if (sku.startsWith("insta")) {
                buy.coins = digits(sku) * (special ? 100 : 100 + num("shopOff")) / 100;
                buyer.coins += buy.coins;
            } else if (special && sku.contains("follow")) {
                buy.used = true;
                addFollowOrder(p.get("ui"), buyer.id, map2("un", p.get("un"), "pic", p.get("pic"), "ct", String.valueOf(digits(sku))));
            }
            buyer.specialBought |= special;
        }
        return ok(map("cn", buyer.coins), null, null);
    }

    private Map<String, Object> statistics(String target, String viewer) {
        Order o = find("follow", target, null);
        Account v = accounts.get("0".equals(viewer) ? target : viewer);
        int added = 0, youUnfollowed = 0;
        for (Follow f : follows) {
            if (f.user.equals(target)) {
                added += num("followAddCoin");
                youUnfollowed += f.unfollowDate != null ? 1 : 0;
            }
        }
        int count = o == null ? 0 : o.count, received = o == null ? 0 : o.received;
        return ok(map("frq", "" + count, "frv", "" + received, "frm", "" + Math.max(0, count - received),
                "fof", "" + (o == null ? 0 : o.unfollowed), "fac", "" + added, "fyu", "" + youUnfollowed,
                "frc", "" + youUnfollowed * num("followAddCoin"), "st", o == null ? 0 : o.status, "cn", v == null ? 0 : v.coins), null, null);
    }

    private Map<String, Object> ranking(Account me, boolean today) {
        String day = LocalDate.now().minusDays(today ? 0 : 1).toString();
        Map<String, Integer> counts = new HashMap<>();
        for (Follow f : follows) {
            if (f.date.equals(day)) {
                counts.merge(f.user, 1, Integer::sum);
            }
        }
        List<String> users = new ArrayList<>(counts.keySet());
        users.sort((a, b) -> counts.get(b) - counts.get(a));
        List<String> awards = Arrays.asList(seed.getProperty("rankAwards").split(","));
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < users.size() && i < 10; i++) {
            list.add(map("un", accounts.get(users.get(i)).name, "fl", counts.get(users.get(i)),
                    "aw", i < awards.size() ? Integer.parseInt(awards.get(i)) : 0));
        }
        int rank = users.indexOf(me.id) + 1;
        int award = rank > 0 && rank <= Math.min(10, awards.size()) ? Integer.parseInt(awards.get(rank - 1)) : 0;
        return ok(today ? map("fl", counts.getOrDefault(me.id, 0), "ps", rank) : map("dt", day, "aw", award), list, null);
    }

    // ---- State helpers ----

    private Account newAccount(String id) {
        Account a = new Account();
        a.id = id;
        a.coins = num("newAccountCoins");
        a.token = UUID.randomUUID().toString();
        return a;
    }

    private boolean specialOpen(Account a) {
        return Boolean.parseBoolean(seed.getProperty("specialOff.active")) && (a == null || !a.specialBought);
    }

    /** The order of that kind for the target (and post link), the running one first. */
    private Order find(String kind, String target, String link) {
        Order found = null;
        for (Order o : orders) {
            if (o.kind.equals(kind) && o.target.equals(target) && (link == null || link.equals(o.link))
                    && (found == null || o.status == 2)) {
                found = o;
            }
        }
        return found;
    }

    private Order running(String kind, String target, String link) {
        Order o = find(kind, target, link);
        return o != null && o.status == 2 ? o : null;
    }

    private Follow followOf(String user, String target) {
        for (Follow f : follows) {
            if (f.user.equals(user) && f.target.equals(target) && f.unfollowDate == null) {
                return f;
            }
        }
        return null;
    }

    private Buy paidBuy(String token, String skuPrefix) {
        for (Buy b : buys) {
            if (b.token != null && b.token.equals(token) && b.status == 2 && !b.used && b.sku.startsWith(skuPrefix)) {
                return b;
            }
        }
        return null;
    }

    private void addMessage(String user, int ticket, String subject, String text, int status, int department) {
        Message m = new Message();
        m.id = nextId++;
        m.ticket = ticket > 0 ? ticket : m.id;
        m.user = user;
        m.subject = subject == null ? "" : subject;
        m.text = text;
        m.status = status;
        m.department = department;
        messages.add(m);
    }

    private int num(String key) {
        return Integer.parseInt(seed.getProperty(key).trim());
    }

    private int price(String packsKey, String pricesKey, String pack) {
        int i = Arrays.asList(seed.getProperty(packsKey).split(",")).indexOf(pack);
        return i < 0 ? -1 : Integer.parseInt(seed.getProperty(pricesKey).split(",")[i]);
    }

    private List<Object> prices(String key) {
        List<Object> list = new ArrayList<>();
        for (String price : seed.getProperty(key).split(",")) {
            list.add(map("ct", Integer.parseInt(price)));
        }
        return list;
    }

    private static int digits(String sku) {
        String d = sku == null ? "" : sku.replaceAll("\\D", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    // ---- The envelope and a small JSON writer ----

    private static Map<String, Object> ok(Map<String, Object> object, List<Object> array, String token) {
        if (array != null && array.isEmpty()) {
            return error("EmptyResult");
        }
        Map<String, Object> reply = map("result", true, "error", "");
        if (object != null) {
            reply.put("dataObject", object);
        }
        if (array != null) {
            reply.put("dataArray", array);
        }
        if (token != null) {
            reply.put("tn", token);
        }
        return reply;
    }

    private static Map<String, Object> error(String message) {
        return map("result", false, "error", message);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, String> map2(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
        }
        return map;
    }

    private static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder s = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                s.append(s.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return s.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder s = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                s.append(s.length() > 1 ? "," : "").append(json(item));
            }
            return s.append(']').toString();
        }
        if (value == null || value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        StringBuilder s = new StringBuilder("\"");
        for (char c : value.toString().toCharArray()) {
            if (c == '"' || c == '\\') {
                s.append('\\').append(c);
            } else if (c < 0x20) {
                s.append(String.format("\\u%04x", (int) c));
            } else {
                s.append(c);
            }
        }
        return s.append('"').toString();
    }
}
