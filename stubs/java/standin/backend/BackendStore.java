/*
 * Stand-in back-end (not the real server): the in-memory store behind BackendServer. It holds
 * the accounts, the synced tables (rows keyed by id, each with a sync_order_column), the grant
 * keys and the anchored terminals, seeded from a JSON file (stubs/backend/seed.json), and the
 * demo access requests (api/demo) it is sent and the POS pager PINs it gives users (api/pins).
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public class BackendStore {

    /** Rows per table in one pull answer; the app pulls again while it receives 100 rows or more. */
    public static final int PAGE_SIZE = 100;

    /** A terminal anchored to a location; its two tokens authorize the table calls. */
    public static final class Terminal {
        public final String shortId;
        public final String locationId;
        public final String userId;
        public final String privateToken;
        public final String accessToken;

        Terminal(String shortId, String locationId, String userId, String privateToken, String accessToken) {
            this.shortId = shortId;
            this.locationId = locationId;
            this.userId = userId;
            this.privateToken = privateToken;
            this.accessToken = accessToken;
        }
    }

    private final List<JsonObject> accounts = new ArrayList<>();
    private final Map<String, LinkedHashMap<String, JsonObject>> tables = new HashMap<>();
    private final Map<String, String> grantKeys = new HashMap<>();
    private final Map<String, Terminal> terminalsByToken = new HashMap<>();
    private final long minDate;
    private long syncOrder = 0;
    private int terminalCount = 0;
    private final Map<String, Integer> invoiceCounters = new HashMap<>();
    private final List<JsonObject> demoRequests = new ArrayList<>();
    private final Map<String, String> pagerPins = new HashMap<>();
    private final java.util.Random random = new java.security.SecureRandom();

    public BackendStore(JsonObject seed) {
        minDate = seed.has("min_date") ? seed.get("min_date").getAsLong() : 0L;
        for (JsonElement account : seed.getAsJsonArray("accounts")) {
            accounts.add(account.getAsJsonObject());
        }
        JsonObject seededTables = seed.getAsJsonObject("tables");
        for (String table : seededTables.keySet()) {
            for (JsonElement row : seededTables.getAsJsonArray(table)) {
                JsonObject copy = row.getAsJsonObject().deepCopy();
                markChanged(copy);
                rows(table).put(copy.get("id").getAsString(), copy);
            }
        }
    }

    public static BackendStore load(Path seedFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            return new BackendStore(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    public static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    public long getMinDate() {
        return minDate;
    }

    /** A stored or changed row takes the next sync order, so the location's terminals pull it. */
    private void markChanged(JsonObject row) {
        row.addProperty("sync_order_column", ++syncOrder);
        row.addProperty("sync_record_last_update", now());
    }

    private LinkedHashMap<String, JsonObject> rows(String table) {
        return tables.computeIfAbsent(table, t -> new LinkedHashMap<>());
    }

    /** Returns the user id of the account with this e-mail and password, or null. */
    public synchronized String checkPassword(String email, String password) {
        for (JsonObject account : accounts) {
            if (account.get("email").getAsString().equalsIgnoreCase(String.valueOf(email))
                    && account.get("password").getAsString().equals(password)) {
                return account.get("user_id").getAsString();
            }
        }
        return null;
    }

    /**
     * Keeps a demo access request (api/demo) with its e-mail, name and phone; false, and nothing
     * kept, when an account or an earlier request has that e-mail.
     */
    public synchronized boolean addDemoRequest(String email, String name, String phone) {
        List<JsonObject> taken = new ArrayList<>(accounts);
        taken.addAll(demoRequests);
        for (JsonObject known : taken) {
            if (known.get("email").getAsString().equalsIgnoreCase(String.valueOf(email))) {
                return false;
            }
        }
        JsonObject request = new JsonObject();
        request.addProperty("email", email);
        request.addProperty("name", name);
        request.addProperty("phone", phone);
        request.addProperty("created_at", now());
        demoRequests.add(request);
        return true;
    }

    public synchronized String issueGrantKey(String userId) {
        String grantKey = UUID.randomUUID().toString().replace("-", "");
        grantKeys.put(grantKey, userId);
        return grantKey;
    }

    /** True when the grant key was issued to this user. */
    public synchronized boolean checkGrant(String grantKey, String userId) {
        return grantKey != null && userId != null && userId.equals(grantKeys.get(grantKey));
    }

    /** The location rows the user's account may anchor a terminal to. */
    public synchronized JsonArray userLocations(String userId) {
        JsonArray result = new JsonArray();
        for (JsonObject account : accounts) {
            if (account.get("user_id").getAsString().equals(userId)) {
                for (JsonElement locationId : account.getAsJsonArray("location_ids")) {
                    JsonObject location = rows("locations").get(locationId.getAsString());
                    if (location != null) {
                        result.add(location.deepCopy());
                    }
                }
            }
        }
        return result;
    }

    public synchronized Terminal anchor(String userId, String locationId) {
        boolean allowed = false;
        for (JsonElement location : userLocations(userId)) {
            allowed |= location.getAsJsonObject().get("id").getAsString().equals(locationId);
        }
        if (!allowed) {
            return null;
        }
        Terminal terminal = new Terminal(String.valueOf(++terminalCount), locationId, userId,
                UUID.randomUUID().toString().replace("-", ""), UUID.randomUUID().toString().replace("-", ""));
        terminalsByToken.put(terminal.privateToken, terminal);
        terminalsByToken.put(terminal.accessToken, terminal);
        return terminal;
    }

    public synchronized Terminal terminalFor(String token) {
        return token == null ? null : terminalsByToken.get(token);
    }

    private static boolean visibleTo(JsonObject row, Terminal terminal) {
        JsonElement locationId = row.get("location_id");
        return locationId == null || locationId.isJsonNull()
                || locationId.getAsString().equals(terminal.locationId);
    }

    /**
     * Rows of each asked table newer than the sync order given for it, oldest first, at most
     * PAGE_SIZE per table. Fills results, and returns the count left behind the page.
     */
    public synchronized int pull(Terminal terminal, Map<String, Long> lastOrders, JsonObject results) {
        int left = 0;
        for (Map.Entry<String, Long> asked : lastOrders.entrySet()) {
            List<JsonObject> newer = new ArrayList<>();
            for (JsonObject row : rows(asked.getKey()).values()) {
                if (row.get("sync_order_column").getAsLong() > asked.getValue() && visibleTo(row, terminal)) {
                    newer.add(row);
                }
            }
            newer.sort((a, b) -> Long.compare(a.get("sync_order_column").getAsLong(), b.get("sync_order_column").getAsLong()));
            JsonArray page = new JsonArray();
            for (int i = 0; i < newer.size() && i < PAGE_SIZE; i++) {
                page.add(newer.get(i).deepCopy());
            }
            left += Math.max(0, newer.size() - PAGE_SIZE);
            results.add(asked.getKey(), page);
        }
        return left;
    }

    /** Rows of the asked tables that are the given orders or belong to them (order_id). */
    public synchronized void pullByOrderIds(Terminal terminal, Set<String> tableNames, Set<String> orderIds, JsonObject results) {
        for (String table : tableNames) {
            JsonArray found = new JsonArray();
            for (JsonObject row : rows(table).values()) {
                JsonElement orderId = row.get("order_id");
                boolean match = table.equals("orders") ? orderIds.contains(row.get("id").getAsString())
                        : orderId != null && !orderId.isJsonNull() && orderIds.contains(orderId.getAsString());
                if (match && visibleTo(row, terminal)) {
                    found.add(row.deepCopy());
                }
            }
            results.add(table, found);
        }
    }

    /**
     * Stores pushed collections ({table_name, attributes, data:[{key, row, type, relations}]}):
     * each row's values are laid over the stored row under the attribute names, with a new sync
     * order, so the next pull returns it. Rows typed "ignored" are skipped. Returns the count stored.
     */
    public synchronized int push(JsonArray collections) {
        int stored = 0;
        for (JsonElement element : collections) {
            JsonObject collection = element.getAsJsonObject();
            String table = collection.get("table_name").getAsString();
            JsonArray attributes = collection.has("attributes") ? collection.getAsJsonArray("attributes") : new JsonArray();
            for (JsonElement dataElement : collection.getAsJsonArray("data")) {
                JsonObject data = dataElement.getAsJsonObject();
                if (data.has("type") && "ignored".equals(data.get("type").getAsString())) {
                    continue;
                }
                String key = data.get("key").getAsString();
                JsonObject row = rows(table).containsKey(key) ? rows(table).get(key) : new JsonObject();
                JsonArray values = data.getAsJsonArray("row");
                for (int i = 0; i < attributes.size() && i < values.size(); i++) {
                    row.add(attributes.get(i).getAsString(), values.get(i));
                }
                row.addProperty("id", key);
                markChanged(row);
                rows(table).put(key, row);
                stored++;
                if (table.equals("orders") || table.equals("order_print_events")) {
                    updateReceiptStatus(table.equals("orders") ? key : text(row, "order_id"));
                }
                if (data.has("relations")) {
                    stored += push(data.getAsJsonArray("relations"));
                }
            }
            if (table.equals("orders") || table.equals("order_clients")) {
                updateClientStatistics();
                creditLoyaltyPoints();
            }
        }
        return stored;
    }

    /**
     * Gives a stored order its receipt_status from its print events, as the app reads them: the
     * status of its latest active receipt event, else not_printed. A changed one takes the next
     * sync order, so the terminals pull the order again.
     */
    private void updateReceiptStatus(String orderId) {
        JsonObject order = orderId == null ? null : rows("orders").get(orderId);
        if (order == null) {
            return;
        }
        JsonObject latest = null;
        java.time.Instant latestAt = null;
        for (JsonObject event : rows("order_print_events").values()) {
            java.time.Instant at = instant(text(event, "created_at"));
            if (orderId.equals(text(event, "order_id")) && "receipt".equals(text(event, "type")) && !"false".equals(text(event, "active"))
                    && (latest == null || at != null && (latestAt == null || at.isAfter(latestAt)))) {
                latest = event;
                latestAt = at;
            }
        }
        String status = latest == null || text(latest, "receipt_status") == null ? "not_printed" : text(latest, "receipt_status");
        if (!status.equals(text(order, "receipt_status"))) {
            order.addProperty("receipt_status", status);
            markChanged(order);
        }
    }

    /**
     * Keeps each client's client_statistics row from the active orders linked to it (order_clients,
     * each order once): their count and gross total, all and those created this month (UTC). A row
     * whose figures changed takes the next sync order, so the next pull brings it.
     */
    private void updateClientStatistics() {
        Map<String, JsonObject> statistics = new HashMap<>();
        for (JsonObject statistic : rows("client_statistics").values()) {
            statistics.put(text(statistic, "client_id"), statistic);
        }
        Set<String> clientIds = new java.util.HashSet<>(statistics.keySet());
        for (JsonObject orderClient : rows("order_clients").values()) {
            if (isSet(orderClient, "client_id")) {
                clientIds.add(text(orderClient, "client_id"));
            }
        }
        java.time.YearMonth thisMonth = java.time.YearMonth.now(java.time.ZoneOffset.UTC);
        for (String clientId : clientIds) {
            int count = 0;
            int monthlyCount = 0;
            double total = 0;
            double monthlyTotal = 0;
            for (JsonObject order : ordersOf(clientId)) {
                if ("false".equals(text(order, "active"))) {
                    continue;
                }
                double price = isSet(order, "gross_price_total") ? order.get("gross_price_total").getAsDouble() : 0;
                java.time.Instant createdAt = instant(text(order, "created_at"));
                count++;
                total += price;
                if (createdAt != null && java.time.YearMonth.from(createdAt.atZone(java.time.ZoneOffset.UTC)).equals(thisMonth)) {
                    monthlyCount++;
                    monthlyTotal += price;
                }
            }
            JsonObject statistic = statistics.get(clientId);
            if (statistic == null) {
                statistic = new JsonObject();
                statistic.addProperty("id", UUID.randomUUID().toString());
                statistic.addProperty("client_id", clientId);
                statistic.addProperty("created_at", now());
                statistic.addProperty("active", true);
            }
            JsonObject figures = new JsonObject();
            figures.addProperty("distinct_orders_count", count);
            figures.addProperty("distinct_orders_total", Math.round(total * 100) / 100.0);
            figures.addProperty("monthly_distinct_orders_count", monthlyCount);
            figures.addProperty("monthly_distinct_orders_total", Math.round(monthlyTotal * 100) / 100.0);
            boolean changed = false;
            for (String column : figures.keySet()) {
                changed |= !figures.get(column).equals(statistic.get(column));
                statistic.add(column, figures.get(column));
            }
            if (changed) {
                statistic.addProperty("updated_at", now());
                markChanged(statistic);
                rows("client_statistics").put(statistic.get("id").getAsString(), statistic);
            }
        }
    }

    /**
     * The invoice number for an invoice of the terminal's location: the one the stored invoice
     * already has, else the location's next one, formatted by its active invoice settings
     * (number_format with {prefix}, {number}, {month}, {year}); a stored invoice keeps it and so
     * takes the number, without one (or one not stored yet) the next number is only shown.
     * Null when the location has no invoice settings.
     */
    public synchronized String invoiceNumber(Terminal terminal, String invoiceId) {
        JsonObject settings = null;
        for (JsonObject row : rows("invoice_settings").values()) {
            if (row.get("active").getAsBoolean() && visibleTo(row, terminal)) {
                settings = row;
            }
        }
        if (settings == null) {
            return null;
        }
        JsonObject invoice = invoiceId == null ? null : rows("invoices").get(invoiceId);
        if (invoice != null && invoice.has("number") && !invoice.get("number").isJsonNull()) {
            return invoice.get("number").getAsString();
        }
        int next = invoiceCounters.getOrDefault(terminal.locationId, 0) + 1;
        Date now = new Date();
        String format = settings.has("number_format") && !settings.get("number_format").isJsonNull()
                ? settings.get("number_format").getAsString() : "{prefix}/{number}/{year}";
        String number = format
                .replace("{prefix}", settings.has("prefix") && !settings.get("prefix").isJsonNull() ? settings.get("prefix").getAsString() : "")
                .replace("{number}", String.valueOf(next))
                .replace("{month}", new SimpleDateFormat("MM", Locale.ENGLISH).format(now))
                .replace("{year}", new SimpleDateFormat("yyyy", Locale.ENGLISH).format(now));
        if (invoice != null) {
            invoiceCounters.put(terminal.locationId, next);
            invoice.addProperty("number", number);
            markChanged(invoice);
        }
        return number;
    }

    /**
     * The terminal's location's unsettled deposits: active orders with an active payment of status
     * deposit and no deposit_settled_at, by order id.
     */
    private Map<String, JsonObject> openDeposits(Terminal terminal) {
        Map<String, JsonObject> deposits = new LinkedHashMap<>();
        for (JsonObject payment : rows("payments").values()) {
            JsonObject order = isSet(payment, "order_id") ? rows("orders").get(text(payment, "order_id")) : null;
            if (order != null && "deposit".equals(text(payment, "status")) && !"false".equals(text(payment, "active"))
                    && !"false".equals(text(order, "active")) && !isSet(order, "deposit_settled_at") && visibleTo(order, terminal)) {
                deposits.put(text(order, "id"), order);
            }
        }
        return deposits;
    }

    /**
     * The clients (linked through active order_clients rows) of the unsettled deposits, each a
     * copy of its row with deposits[]: the order's id, gross_price_total, terminal_short_id,
     * order_no, paid_at and cashier_id (the payment's when the order has none). Only clients whose
     * name, phone, e-mail or tax id holds the filter (any case) when one is given; from offset,
     * at most limit.
     */
    public synchronized JsonArray clientsWithDeposits(Terminal terminal, String filter, int offset, int limit) {
        Map<String, JsonObject> deposits = openDeposits(terminal);
        Map<String, JsonObject> clients = new LinkedHashMap<>();
        for (JsonObject link : rows("order_clients").values()) {
            JsonObject order = deposits.get(text(link, "order_id"));
            JsonObject client = isSet(link, "client_id") ? rows("clients").get(text(link, "client_id")) : null;
            if (order == null || client == null || "false".equals(text(link, "active"))) {
                continue;
            }
            String needle = filter == null ? "" : filter.toLowerCase(Locale.ROOT);
            boolean matches = false;
            for (String column : new String[] {"name", "phone", "email", "nip"}) {
                matches |= String.valueOf(text(client, column)).toLowerCase(Locale.ROOT).contains(needle);
            }
            JsonObject listed = clients.get(text(client, "id"));
            if (!matches || (listed != null && containsDeposit(listed, text(order, "id")))) {
                continue;
            }
            if (listed == null) {
                listed = client.deepCopy();
                listed.add("deposits", new JsonArray());
                clients.put(text(client, "id"), listed);
            }
            JsonObject deposit = new JsonObject();
            deposit.addProperty("id", text(order, "id"));
            deposit.add("gross_price_total", order.get("gross_price_total"));
            deposit.add("terminal_short_id", order.get("terminal_short_id"));
            deposit.add("order_no", order.get("order_no"));
            deposit.add("paid_at", order.get("paid_at"));
            String cashierId = text(order, "cashier_id");
            for (JsonObject payment : rows("payments").values()) {
                if (cashierId == null && text(order, "id").equals(text(payment, "order_id"))) {
                    cashierId = text(payment, "cashier_id");
                }
            }
            deposit.addProperty("cashier_id", cashierId);
            listed.getAsJsonArray("deposits").add(deposit);
        }
        JsonArray page = new JsonArray();
        int skipped = 0;
        for (JsonObject client : clients.values()) {
            if (skipped++ >= offset && page.size() < limit) {
                page.add(client);
            }
        }
        return page;
    }

    private static boolean containsDeposit(JsonObject client, String orderId) {
        for (JsonElement deposit : client.getAsJsonArray("deposits")) {
            if (orderId.equals(deposit.getAsJsonObject().get("id").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** Marks the unsettled deposit of this order settled (deposit_settled_at), so it is listed no more; false when there is none. */
    public synchronized boolean settleDeposit(Terminal terminal, String orderId) {
        JsonObject order = openDeposits(terminal).get(orderId);
        if (order == null) {
            return false;
        }
        // the devices keep no such column, so nothing new is pulled
        order.addProperty("deposit_settled_at", now());
        return true;
    }

    /** A copy of the active loyalty card with this id or number, with its client and card type; null if none. */
    public synchronized JsonObject findLoyaltyCard(String id, String number) {
        for (JsonObject card : rows("loyalty_cards").values()) {
            if ("false".equals(text(card, "active"))) {
                continue;
            }
            if ((id != null && id.equals(card.get("id").getAsString()))
                    || (number != null && number.equals(card.get("number").getAsString()))) {
                JsonObject copy = card.deepCopy();
                JsonObject client = rows("clients").get(card.get("client_id").getAsString());
                if (client != null) {
                    copy.add("client", client.deepCopy());
                }
                JsonObject type = rows("loyalty_card_types").get(card.get("loyalty_card_type_id").getAsString());
                if (type != null) {
                    copy.add("loyalty_card_type", type.deepCopy());
                }
                return copy;
            }
        }
        return null;
    }

    /**
     * Adds points to the stored card (negative: takes them off). Returns null when done, or the
     * reason it was refused: not_enough_points when the balance does not cover the charge.
     */
    public synchronized String changeLoyaltyPoints(JsonObject found, double points) {
        JsonObject card = rows("loyalty_cards").get(found.get("id").getAsString());
        double balance = card.get("points").getAsDouble();
        if (balance + points < -0.005) {
            return "not_enough_points";
        }
        card.addProperty("points", Math.round((balance + points) * 100) / 100.0);
        card.addProperty("updated_at", now());
        markChanged(card);
        return null;
    }

    /** The orders a client's order_clients rows link to, each once. */
    private List<JsonObject> ordersOf(String clientId) {
        List<JsonObject> orders = new ArrayList<>();
        for (JsonObject orderClient : rows("order_clients").values()) {
            JsonObject order = orderClient.has("order_id") && !orderClient.get("order_id").isJsonNull()
                    ? rows("orders").get(orderClient.get("order_id").getAsString()) : null;
            if (order != null && String.valueOf(clientId).equals(text(orderClient, "client_id")) && !orders.contains(order)) {
                orders.add(order);
            }
        }
        return orders;
    }

    /**
     * The orders of a client (its order_clients rows), newest by sync order last: the newest with
     * its lines' names, quantities and sizes, the three items ordered most; the count and the sum of
     * the card's orders as the client's loyalty card holds them (as the card's find answers).
     */
    public synchronized JsonObject loyaltyHistory(String clientId) {
        List<JsonObject> orders = ordersOf(clientId);
        orders.sort((a, b) -> Long.compare(a.get("sync_order_column").getAsLong(), b.get("sync_order_column").getAsLong()));
        Map<String, JsonObject> counted = new LinkedHashMap<>();
        JsonObject last = null;
        for (JsonObject order : orders) {
            last = new JsonObject();
            last.addProperty("total_price", order.has("gross_price_total") && !order.get("gross_price_total").isJsonNull() ? order.get("gross_price_total").getAsDouble() : 0);
            JsonArray names = new JsonArray();
            JsonArray quantities = new JsonArray();
            JsonArray sizes = new JsonArray();
            for (JsonObject line : rows("order_items").values()) {
                if (order.get("id").getAsString().equals(text(line, "order_id")) && !"false".equals(text(line, "active"))) {
                    double quantity = line.has("quantity") && !line.get("quantity").isJsonNull() ? line.get("quantity").getAsDouble() : 1;
                    names.add(String.valueOf(text(line, "item_name")));
                    quantities.add(quantity);
                    sizes.add(String.valueOf(text(line, "meal_size_id")));
                    JsonObject item = counted.computeIfAbsent(String.valueOf(text(line, "item_name")), name -> {
                        JsonObject entry = new JsonObject();
                        entry.addProperty("item_name", name);
                        entry.addProperty("count", 0);
                        entry.addProperty("meal_size_id", String.valueOf(text(line, "meal_size_id")));
                        return entry;
                    });
                    item.addProperty("count", item.get("count").getAsInt() + (int) Math.round(quantity));
                }
            }
            last.add("item_names", names);
            last.add("item_quantities", quantities);
            last.add("item_meal_size_ids", sizes);
        }
        List<JsonObject> frequent = new ArrayList<>(counted.values());
        frequent.sort((a, b) -> Integer.compare(b.get("count").getAsInt(), a.get("count").getAsInt()));
        JsonArray most = new JsonArray();
        for (int i = 0; i < frequent.size() && i < 3; i++) {
            most.add(frequent.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("last_order", last);
        data.add("most_frequent_item", most);
        for (JsonObject card : rows("loyalty_cards").values()) {
            if (String.valueOf(clientId).equals(text(card, "client_id"))) {
                data.add("orders_count", card.get("orders_count"));
                data.add("purchase_value_total", card.get("purchase_value_total"));
            }
        }
        return data;
    }

    /** The client's active loyalty cards (copies). */
    public synchronized JsonArray clientLoyaltyCards(String clientId) {
        JsonArray cards = new JsonArray();
        for (JsonObject card : rows("loyalty_cards").values()) {
            if (String.valueOf(clientId).equals(text(card, "client_id")) && !"false".equals(text(card, "active"))) {
                cards.add(card.deepCopy());
            }
        }
        return cards;
    }

    /** Makes the active card with this number inactive (the next pull brings it so); false when there is none. */
    public synchronized boolean removeLoyaltyCard(String number, String cashierId) {
        JsonObject found = findLoyaltyCard(null, number);
        if (found == null || number == null) {
            return false;
        }
        JsonObject card = rows("loyalty_cards").get(found.get("id").getAsString());
        card.addProperty("active", false);
        card.addProperty("deleted_by_user_id", cashierId);
        card.addProperty("updated_at", now());
        markChanged(card);
        return true;
    }

    private static final String[] CARD_COLUMNS = {"number", "loyalty_card_type_id", "expires_at"};
    private static final String[] CLIENT_COLUMNS = {"name", "city", "email", "nip", "note", "phone", "post_code",
            "post_office", "street", "apartment_number", "floor_number", "building_number"};

    /**
     * Lays the sent card ({id, number, loyalty_card_type_id, expires_at, client: {...}}; the id, else
     * the card's number before) over the stored active card and the sent fields of its client over the
     * stored client. Returns the card's id, or null when there is no such card.
     */
    public synchronized String updateLoyaltyCard(JsonObject sent, String numberBefore) {
        JsonObject found = findLoyaltyCard(text(sent, "id"), text(sent, "id") == null ? numberBefore : null);
        if (found == null) {
            return null;
        }
        JsonObject card = rows("loyalty_cards").get(found.get("id").getAsString());
        for (String column : CARD_COLUMNS) {
            if (sent.has(column)) {
                card.add(column, sent.get(column));
            }
        }
        card.addProperty("updated_at", now());
        markChanged(card);
        JsonObject sentClient = sent.has("client") && sent.get("client").isJsonObject() ? sent.getAsJsonObject("client") : null;
        JsonObject client = rows("clients").get(text(card, "client_id"));
        if (sentClient != null && client != null) {
            for (String column : CLIENT_COLUMNS) {
                if (sentClient.has(column)) {
                    client.add(column, sentClient.get(column));
                }
            }
            client.addProperty("updated_at", now());
            markChanged(client);
        }
        return card.get("id").getAsString();
    }

    /** The columns that carry a scanned code, by table: a code is assigned to one row of them at a time. */
    private static final String[][] CODE_COLUMNS = {{"items", "barcode"}, {"item_sets", "barcode"}, {"meal_sizes", "barcode"},
            {"user_roles", "barcode"}, {"tables", "code"}, {"orders", "code"}, {"loyalty_cards", "number"}};

    /**
     * Sets the column of the table's row to the code (null or empty: clears it), so the next pull
     * brings it. Returns null when done, or why it was refused: not_found (no such row or code column),
     * conflicting_record (another active row carries the code).
     */
    public synchronized String assignCode(String table, String id, String column, String code) {
        boolean codeColumn = false;
        for (String[] pair : CODE_COLUMNS) {
            codeColumn |= pair[0].equals(table) && pair[1].equals(column);
        }
        JsonObject row = codeColumn && id != null ? rows(table).get(id) : null;
        if (row == null) {
            return "not_found";
        }
        boolean clear = code == null || code.isEmpty();
        if (!clear) {
            for (String[] pair : CODE_COLUMNS) {
                for (JsonObject other : rows(pair[0]).values()) {
                    if (other != row && code.equals(text(other, pair[1])) && !"false".equals(text(other, "active"))) {
                        return "conflicting_record";
                    }
                }
            }
        }
        if (clear) {
            row.add(column, com.google.gson.JsonNull.INSTANCE);
        } else {
            row.addProperty(column, code);
        }
        row.addProperty("updated_at", now());
        markChanged(row);
        return null;
    }

    /** The company with this tax id in the stand-in's registry (company_registry) as the lookup answers it; null if none. */
    public synchronized JsonObject company(String nip) {
        for (JsonObject row : rows("company_registry").values()) {
            if (nip != null && nip.trim().equals(text(row, "nip")) && !"false".equals(text(row, "active"))) {
                JsonObject company = new JsonObject();
                for (String column : new String[] {"name", "street", "building_number", "apartment_number", "city", "regon"}) {
                    company.add(column, row.has(column) ? row.get(column) : com.google.gson.JsonNull.INSTANCE);
                }
                company.add("postcode", row.has("post_code") ? row.get("post_code") : com.google.gson.JsonNull.INSTANCE);
                return company;
            }
        }
        return null;
    }

    /** Paid orders whose points were credited to their loyalty card (each once), with the points and when. */
    private final Map<String, JsonObject> credits = new LinkedHashMap<>();

    /**
     * Credits each paid, active order linked to an active loyalty card (its order_clients row's
     * loyalty_card_id) once, by the app's rule (LoyaltyCardCalc.getAddedPoints for an order with the
     * card): for a type that adds points (points_threshold > 0 and count_points or credit) the gross
     * total over the threshold, rounded to 2 places (down to a whole one with full_points_only), plus
     * each line's quantity times its meal size's loyalty_card_points where its item adds loyalty
     * points; for a type that only supports points (count_points, subscription, credit or gift) those
     * lines' points alone. The card's points, purchase total and order count grow; its daily and
     * monthly load values are the points credited to it this day and this month (UTC).
     */
    private void creditLoyaltyPoints() {
        for (JsonObject orderClient : rows("order_clients").values()) {
            JsonObject order = isSet(orderClient, "order_id") ? rows("orders").get(text(orderClient, "order_id")) : null;
            JsonObject card = isSet(orderClient, "loyalty_card_id") ? rows("loyalty_cards").get(text(orderClient, "loyalty_card_id")) : null;
            if (order == null || card == null || credits.containsKey(text(order, "id")) || !"paid".equals(text(order, "status"))
                    || "false".equals(text(order, "active")) || "false".equals(text(orderClient, "active")) || "false".equals(text(card, "active"))) {
                continue;
            }
            JsonObject type = rows("loyalty_card_types").get(text(card, "loyalty_card_type_id"));
            double gross = isSet(order, "gross_price_total") ? order.get("gross_price_total").getAsDouble() : 0;
            double points = type == null ? 0 : addedPoints(order, type, gross);
            JsonObject credit = new JsonObject();
            credit.addProperty("card_id", text(card, "id"));
            credit.addProperty("points", points);
            credit.addProperty("at", now());
            credits.put(text(order, "id"), credit);
            card.addProperty("points", round2(number(card, "points") + points));
            card.addProperty("purchase_value_total", round2(number(card, "purchase_value_total") + gross));
            card.addProperty("orders_count", (int) number(card, "orders_count") + 1);
            double daily = 0;
            double monthly = 0;
            for (JsonObject earlier : credits.values()) {
                if (text(card, "id").equals(text(earlier, "card_id"))) {
                    String at = text(earlier, "at");
                    daily += at.substring(0, 10).equals(now().substring(0, 10)) ? number(earlier, "points") : 0;
                    monthly += at.substring(0, 7).equals(now().substring(0, 7)) ? number(earlier, "points") : 0;
                }
            }
            card.addProperty("daily_load_value", round2(daily));
            card.addProperty("month_load_value", round2(monthly));
            card.addProperty("updated_at", now());
            markChanged(card);
        }
    }

    /** LoyaltyCardCalc.getAddedPoints for an order that carries the card. */
    private double addedPoints(JsonObject order, JsonObject type, double gross) {
        double threshold = number(type, "points_threshold");
        boolean countPoints = "true".equals(text(type, "count_points"));
        boolean credit = "true".equals(text(type, "credit"));
        double linePoints = 0;
        for (JsonObject line : rows("order_items").values()) {
            JsonObject item = isSet(line, "item_id") ? rows("items").get(text(line, "item_id")) : null;
            JsonObject size = isSet(line, "meal_size_id") ? rows("meal_sizes").get(text(line, "meal_size_id")) : null;
            if (text(order, "id").equals(text(line, "order_id")) && !"false".equals(text(line, "active"))
                    && item != null && "true".equals(text(item, "add_loyalty_points")) && size != null) {
                linePoints += round2(number(line, "quantity") * number(size, "loyalty_card_points"));
            }
        }
        if (threshold > 0 && (countPoints || credit)) {
            double divPoints = round2(gross / threshold);
            if ("true".equals(text(type, "full_points_only"))) {
                divPoints = Math.floor(divPoints);
            }
            return round2(divPoints + linePoints);
        }
        if (countPoints || credit || "true".equals(text(type, "subscription")) || "true".equals(text(type, "gift"))) {
            return linePoints;
        }
        return 0;
    }

    private static double number(JsonObject row, String name) {
        return row.has(name) && !row.get(name).isJsonNull() ? row.get(name).getAsDouble() : 0;
    }

    /** Rounded half up to 2 places, as PBLUtils.round. */
    private static double round2(double value) {
        return new java.math.BigDecimal(Double.toString(value)).setScale(2, java.math.RoundingMode.HALF_UP).doubleValue();
    }

    private static String text(JsonObject row, String name) {
        return row.has(name) && !row.get(name).isJsonNull() ? row.get(name).getAsString() : null;
    }

    /** True when the card's expires_at has passed. */
    public static boolean isExpired(JsonObject card) {
        return card.has("expires_at") && !card.get("expires_at").isJsonNull()
                && card.get("expires_at").getAsString().compareTo(now()) < 0;
    }

    public synchronized long currentSyncOrder() {
        return syncOrder;
    }

    /** Names of the tables holding rows newer than the given sync order. */
    public synchronized JsonArray tablesChangedAfter(long order, Terminal terminal) {
        JsonArray names = new JsonArray();
        for (Map.Entry<String, LinkedHashMap<String, JsonObject>> table : tables.entrySet()) {
            for (JsonObject row : table.getValue().values()) {
                if (row.has("sync_order_column") && row.get("sync_order_column").getAsLong() > order && visibleTo(row, terminal)) {
                    names.add(table.getKey());
                    break;
                }
            }
        }
        return names;
    }

    /** Active rows of a table with the given status (all when null) that the terminal may see, from offset, at most limit. */
    public synchronized JsonArray rowsWithStatus(String table, String status, Terminal terminal, int offset, int limit) {
        JsonArray found = new JsonArray();
        int skipped = 0;
        for (JsonObject row : rows(table).values()) {
            boolean active = !row.has("active") || row.get("active").isJsonNull() || row.get("active").getAsBoolean();
            boolean matches = status == null || (row.has("status") && !row.get("status").isJsonNull()
                    && status.equals(row.get("status").getAsString()));
            if (active && matches && visibleTo(row, terminal) && skipped++ >= offset && found.size() < limit) {
                found.add(row.deepCopy());
            }
        }
        return found;
    }

    /** The stored order the order history's number names, with its child rows as the app reads them; null for none. */
    public synchronized JsonObject orderByNumber(Terminal terminal, String orderNo) {
        String typed = orderNo == null ? "" : orderNo.trim();
        String[] parts = typed.split(" ");
        JsonObject found = null;
        for (JsonObject order : rows("orders").values()) {
            String shortId = String.valueOf(text(order, "terminal_short_id"));
            String number = String.valueOf(text(order, "order_no"));
            if (number.endsWith(".0")) {
                number = number.substring(0, number.length() - 2);
            }
            // two words are the terminal and the number, one word both run together (as the app matches its own list)
            boolean match = parts.length == 2 ? parts[0].equals(shortId) && parts[1].equals(number) : typed.equals(shortId + number);
            if (match && !"false".equals(text(order, "active")) && visibleTo(order, terminal)
                    && (found == null || String.valueOf(text(order, "created_at")).compareTo(String.valueOf(text(found, "created_at"))) > 0)) {
                found = order;
            }
        }
        if (found == null) {
            return null;
        }
        String id = found.get("id").getAsString();
        JsonObject answer = found.deepCopy();
        String[][] children = {{"orderItems", "order_items"}, {"orderTaxTotalizers", "order_tax_totalizers"},
                {"orderItemIngredients", "order_item_ingredients"}, {"appliedDiscounts", "applied_discounts"},
                {"payments", "payments"}, {"orderClients", "order_clients"}, {"orderPrintEvents", "order_print_events"}};
        for (String[] child : children) {
            JsonArray list = new JsonArray();
            for (JsonObject row : rows(child[1]).values()) {
                if (id.equals(text(row, "order_id"))) {
                    list.add(row.deepCopy());
                }
            }
            answer.add(child[0], list);
        }
        return answer;
    }

    /** The pager calls the terminals made (api/orders/{id}/buzzer), oldest first. */
    private final List<JsonObject> pagerCalls = new ArrayList<>();

    /**
     * Calls the pager of a stored order (the stand-in is the pager system): an order with pager
     * details has the call recorded; else the refusal (order_not_found, no_pager_details).
     */
    public synchronized String callPager(Terminal terminal, String orderId) {
        JsonObject order = rows("orders").get(orderId);
        if (order == null || !visibleTo(order, terminal)) {
            return "order_not_found";
        }
        String details = text(order, "pager_details");
        if (details == null || details.trim().isEmpty() || details.trim().equals("{}")) {
            return "no_pager_details";
        }
        JsonObject call = new JsonObject();
        call.addProperty("order_id", orderId);
        call.add("pager_no", order.get("pager_no"));
        call.addProperty("pager_details", details);
        call.addProperty("terminal_short_id", terminal.shortId);
        call.addProperty("called_at", now());
        pagerCalls.add(call);
        return null;
    }

    /** Copies of the pager calls recorded, oldest first. */
    public synchronized List<JsonObject> pagerCalls() {
        List<JsonObject> calls = new ArrayList<>();
        pagerCalls.forEach(call -> calls.add(call.deepCopy()));
        return calls;
    }

    /**
     * The active authorization notifications (user_notifications typed authorization) the
     * terminal may see, newest first, that match the asked from / to (created_at),
     * sender_user_id, cashier_id and action with subject (the last three from the payload), from
     * offset, at most limit.
     */
    public synchronized JsonArray authorizations(Terminal terminal, Map<String, String> filters, int offset, int limit) {
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject row : rows("user_notifications").values()) {
            if (!"authorization".equals(text(row, "notification_type")) || "false".equals(text(row, "active"))
                    || !visibleTo(row, terminal)) {
                continue;
            }
            JsonObject payload = new JsonObject();
            try {
                payload = JsonParser.parseString(String.valueOf(text(row, "payload"))).getAsJsonObject();
            } catch (RuntimeException e) {
                // no readable payload: no cashier, action or subject to match
            }
            boolean dated = filters.get("from") == null && filters.get("to") == null
                    || between(row, "created_at", filters.get("from"), filters.get("to"));
            if (dated && matches(filters.get("sender_user_id"), text(row, "sender_user_id"))
                    && matches(filters.get("cashier_id"), text(payload, "cashier_id"))
                    && matches(filters.get("action"), text(payload, "action"))
                    && matches(filters.get("subject"), text(payload, "subject"))) {
                matching.add(row);
            }
        }
        matching.sort((a, b) -> {
            java.time.Instant at = instant(text(a, "created_at"));
            java.time.Instant bt = instant(text(b, "created_at"));
            return at == null || bt == null ? 0 : bt.compareTo(at);
        });
        JsonArray page = new JsonArray();
        for (int i = offset; i < matching.size() && page.size() < limit; i++) {
            page.add(matching.get(i).deepCopy());
        }
        return page;
    }

    /** True when no value is asked for, or the row's value is the one asked. */
    private static boolean matches(String asked, String value) {
        return asked == null || asked.equals(value);
    }

    /**
     * A terminal accepts or rejects a pending web reservation (public_reservations): the row
     * takes the status, its cashier and terminal (and the reject note) with the next sync order.
     * An accepted one becomes a booking (order_reservations) at the asked room, table, time and
     * people count, for the client of the guest's web user (made from the guest when the location
     * has none); answers {order_reservation, client}. Rejected: {public_reservation}. A row no
     * longer pending: {code: already_submitted}; null when there is no such reservation.
     */
    public synchronized JsonObject submitPublicReservation(Terminal terminal, String id, Map<String, String> form) {
        JsonObject reservation = rows("public_reservations").get(id);
        if (reservation == null || !visibleTo(reservation, terminal)) {
            return null;
        }
        JsonObject answer = new JsonObject();
        if (!"pending".equals(text(reservation, "status"))) {
            answer.addProperty("code", "already_submitted");
            return answer;
        }
        String now = now();
        boolean accepted = "accepted".equals(form.get("status"));
        reservation.addProperty("status", accepted ? "accepted" : "rejected");
        reservation.addProperty("reject_note", accepted ? null : form.get("reject_note"));
        reservation.addProperty("cashier_id", form.get("cashier_id"));
        reservation.addProperty("terminal_short_id", form.get("terminal_short_id"));
        reservation.addProperty("updated_at", now);
        markChanged(reservation);
        if (!accepted) {
            answer.add("public_reservation", reservation.deepCopy());
            return answer;
        }
        JsonObject client = null;
        String userId = text(reservation, "user_id");
        for (JsonObject row : rows("clients").values()) {
            if (userId != null && userId.equals(text(row, "user_id")) && visibleTo(row, terminal)) {
                client = row;
            }
        }
        JsonObject guest = isSet(reservation, "direct_user") ? reservation.getAsJsonObject("direct_user") : new JsonObject();
        if (client == null) {
            client = new JsonObject();
            client.addProperty("id", UUID.randomUUID().toString());
            client.addProperty("name", (String.valueOf(text(guest, "name")) + " " + String.valueOf(text(guest, "surname"))).replace("null", "").trim());
            client.addProperty("email", text(guest, "email"));
            client.addProperty("phone", text(guest, "phone"));
            client.addProperty("user_id", userId);
            client.addProperty("location_id", terminal.locationId);
            client.addProperty("source", text(reservation, "source"));
            client.addProperty("distance", 0.0);
            client.addProperty("blocked", false);
            client.addProperty("created_at", now);
            client.addProperty("updated_at", now);
            client.addProperty("active", true);
            markChanged(client);
            rows("clients").put(client.get("id").getAsString(), client);
        }
        JsonObject booking = new JsonObject();
        booking.addProperty("id", UUID.randomUUID().toString());
        booking.addProperty("people_count", form.containsKey("people_count") ? Integer.valueOf(form.get("people_count"))
                : reservation.get("guests_count").getAsInt());
        booking.addProperty("starts_at", utc(form.containsKey("starts_at") ? form.get("starts_at") : text(reservation, "requested_at")));
        booking.addProperty("ends_at", utc(form.get("ends_at")));
        for (String column : new String[] {"table_id", "table_name", "room_id", "room_code", "room_name", "priority"}) {
            booking.addProperty(column, form.get(column));
        }
        booking.addProperty("table_number", form.containsKey("table_number") ? Integer.valueOf(form.get("table_number")) : null);
        booking.addProperty("status", "accepted");
        booking.addProperty("client_id", client.get("id").getAsString());
        booking.addProperty("client_name", text(client, "name"));
        booking.addProperty("comment", text(reservation, "note"));
        booking.addProperty("created_by_user_id", form.get("cashier_id"));
        booking.addProperty("source", text(reservation, "source"));
        booking.addProperty("location_id", terminal.locationId);
        booking.addProperty("created_at", now);
        booking.addProperty("updated_at", now);
        booking.addProperty("active", true);
        markChanged(booking);
        rows("order_reservations").put(booking.get("id").getAsString(), booking);
        answer.add("order_reservation", booking.deepCopy());
        answer.add("client", client.deepCopy());
        return answer;
    }

    /** An ISO date as UTC ("...Z"), as the booking task reads it; null stays null. */
    private static String utc(String iso) {
        java.time.Instant at = instant(iso);
        return at == null ? iso : java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .withZone(java.time.ZoneOffset.UTC).format(at);
    }

    private static boolean isSet(JsonObject row, String column) {
        return row.has(column) && !row.get(column).isJsonNull();
    }

    /** Drivers with an open delivery: {driver, driver_route: {coordinates}, orders on the way}. */
    public synchronized JsonArray driversOnTheWay(Terminal terminal) {
        JsonArray drivers = new JsonArray();
        for (JsonObject delivery : rows("deliveries").values()) {
            boolean active = !isSet(delivery, "active") || delivery.get("active").getAsBoolean();
            if (!active || isSet(delivery, "ends_at") || !isSet(delivery, "driver_id")) {
                continue;
            }
            String driverId = delivery.get("driver_id").getAsString();
            JsonObject driver = rows("users").get(driverId);
            if (driver == null) {
                continue;
            }
            JsonArray orders = new JsonArray();
            for (JsonObject order : rows("orders").values()) {
                if (isSet(order, "delivery_id") && order.get("delivery_id").getAsString().equals(delivery.get("id").getAsString())
                        && isSet(order, "progress_status") && "on_the_way".equals(order.get("progress_status").getAsString())
                        && visibleTo(order, terminal)) {
                    orders.add(order.deepCopy());
                }
            }
            JsonObject lastNode = null;
            for (JsonObject node : rows("route_nodes").values()) {
                if (isSet(node, "user_id") && node.get("user_id").getAsString().equals(driverId)
                        && (lastNode == null || node.get("sync_order_column").getAsLong() > lastNode.get("sync_order_column").getAsLong())) {
                    lastNode = node;
                }
            }
            JsonObject route = new JsonObject();
            if (lastNode != null && isSet(lastNode, "latitude") && isSet(lastNode, "longitude")) {
                JsonObject coordinates = new JsonObject();
                coordinates.add("latitude", lastNode.get("latitude"));
                coordinates.add("longitude", lastNode.get("longitude"));
                route.add("coordinates", coordinates);
            } else {
                route.add("coordinates", com.google.gson.JsonNull.INSTANCE);
            }
            JsonObject entry = new JsonObject();
            entry.add("driver", driver.deepCopy());
            entry.add("driver_route", route);
            entry.add("orders", orders);
            drivers.add(entry);
        }
        return drivers;
    }

    /** The geocoder's {latitude, longitude} of an address (street with its number and city, case and spaces aside), or null. */
    public synchronized JsonObject geocode(String street, String buildingNumber, String city) {
        String wanted = plain(street) + " " + plain(buildingNumber);
        for (JsonObject row : rows("geocoder_addresses").values()) {
            if (plain(plain(text(row, "street")) + " " + plain(text(row, "building_number"))).equals(plain(wanted))
                    && plain(text(row, "city")).equals(plain(city))) {
                JsonObject coordinates = new JsonObject();
                coordinates.add("latitude", row.get("latitude"));
                coordinates.add("longitude", row.get("longitude"));
                return coordinates;
            }
        }
        return null;
    }

    private static String plain(String text) {
        return text == null ? "" : text.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    }

    /** Straight-line distance in km between two points (haversine). */
    public static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Keeps coordinates on the terminal's location, so the next pull brings them; false without such a location. */
    public synchronized boolean setLocationCoordinates(Terminal terminal, double latitude, double longitude) {
        JsonObject location = rows("locations").get(terminal.locationId);
        if (location == null) {
            return false;
        }
        location.addProperty("latitude", latitude);
        location.addProperty("longitude", longitude);
        location.addProperty("updated_at", now());
        markChanged(location);
        return true;
    }

    /**
     * The location's active delivery zone (delivery_zones: distance_from <= km < distance_to) holding a
     * point, measured from the location's coordinates; null beyond the last band or without coordinates.
     */
    public synchronized JsonObject deliveryZone(Terminal terminal, double latitude, double longitude) {
        JsonObject location = rows("locations").get(terminal.locationId);
        if (location == null || !isSet(location, "latitude") || !isSet(location, "longitude")) {
            return null;
        }
        double km = distanceKm(location.get("latitude").getAsDouble(), location.get("longitude").getAsDouble(), latitude, longitude);
        for (JsonObject zone : rows("delivery_zones").values()) {
            boolean active = !isSet(zone, "active") || zone.get("active").getAsBoolean();
            if (active && visibleTo(zone, terminal) && km >= zone.get("distance_from").getAsDouble() && km < zone.get("distance_to").getAsDouble()) {
                return zone.deepCopy();
            }
        }
        return null;
    }

    /** Copies of the table's active rows the terminal may see whose column holds the value, oldest first. */
    public synchronized List<JsonObject> activeRowsWhere(Terminal terminal, String table, String column, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : rows(table).values()) {
            boolean active = !isSet(row, "active") || row.get("active").getAsBoolean();
            if (active && visibleTo(row, terminal) && (column == null || String.valueOf(value).equals(text(row, column)))) {
                found.add(row.deepCopy());
            }
        }
        return found;
    }

    /** Stores a new row (an id, the terminal's location and the times added) or lays the values over the stored one; the next pull brings it. */
    public synchronized JsonObject save(Terminal terminal, String table, JsonObject values) {
        if (!isSet(values, "id")) {
            values.addProperty("id", UUID.randomUUID().toString());
            values.addProperty("location_id", terminal.locationId);
            values.addProperty("created_at", now());
            values.addProperty("active", true);
        }
        JsonObject row = rows(table).computeIfAbsent(values.get("id").getAsString(), id -> new JsonObject());
        for (Map.Entry<String, JsonElement> value : values.entrySet()) {
            row.add(value.getKey(), value.getValue());
        }
        row.addProperty("updated_at", now());
        markChanged(row);
        return row.deepCopy();
    }

    /** A copy of the stored row of the table with this id, or null. */
    public synchronized JsonObject row(String table, String id) {
        JsonObject row = rows(table).get(id);
        return row == null ? null : row.deepCopy();
    }

    /** Active payments the terminal may see whose created_at lies between from and to (ISO dates; an unreadable bound is left open). */
    public synchronized List<JsonObject> paymentsBetween(Terminal terminal, String from, String to) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : rows("payments").values()) {
            boolean active = !row.has("active") || row.get("active").isJsonNull() || row.get("active").getAsBoolean();
            // a payment without a readable created_at counts in
            boolean dated = isSet(row, "created_at") && instant(row.get("created_at").getAsString()) != null;
            if (active && visibleTo(row, terminal) && (!dated || between(row, "created_at", from, to))) {
                found.add(row.deepCopy());
            }
        }
        return found;
    }

    /** Copies of the stored rows of the table that the terminal may see. */
    public synchronized List<JsonObject> rowsFor(Terminal terminal, String table) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : rows(table).values()) {
            if (visibleTo(row, terminal)) {
                found.add(row.deepCopy());
            }
        }
        return found;
    }

    /** Whether the row's date column is set and lies between from and to (ISO dates; an unreadable bound is left open). */
    public static boolean between(JsonObject row, String column, String from, String to) {
        java.time.Instant at = isSet(row, column) ? instant(row.get(column).getAsString()) : null;
        java.time.Instant start = instant(from);
        java.time.Instant end = instant(to);
        return at != null && (start == null || !at.isBefore(start)) && (end == null || !at.isAfter(end));
    }

    private static java.time.Instant instant(String iso) {
        if (iso == null) {
            return null;
        }
        try {
            return java.time.OffsetDateTime.parse(iso).toInstant();
        } catch (RuntimeException e) {
            try {
                return java.time.OffsetDateTime.parse(iso, java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS]XX")).toInstant();
            } catch (RuntimeException e2) {
                return null;
            }
        }
    }

    /** The carts guests and web shops sent (api/carts), kept apart from the synced tables. */
    private static final String CARTS = "api/carts";

    /** Stores the pushed carts for the terminal's location; returns each cart's id with its new cart number. */
    public synchronized JsonObject addCarts(Terminal terminal, JsonArray carts) {
        JsonObject numbers = new JsonObject();
        for (JsonElement element : carts) {
            JsonObject cart = element.getAsJsonObject().deepCopy();
            String id = cart.get("id").getAsString();
            JsonObject old = rows(CARTS).get(id);
            int cartNo = old != null ? old.get("cart_no").getAsInt() : rows(CARTS).size() + 1;
            cart.addProperty("cart_no", cartNo);
            cart.addProperty("location_id", terminal.locationId);
            cart.addProperty("updated_at", now());
            rows(CARTS).put(id, cart);
            numbers.addProperty(id, cartNo);
        }
        return numbers;
    }

    /** Sets a stored cart's status (with the cashier and terminal that set it); null when no such cart. */
    public synchronized JsonObject submitCart(Terminal terminal, String id, Map<String, String> form) {
        JsonObject cart = rows(CARTS).get(id);
        if (cart == null || !visibleTo(cart, terminal)) {
            return null;
        }
        cart.addProperty("status", form.get("status"));
        cart.addProperty("cashier_id", form.get("cashier_id"));
        cart.addProperty("terminal_short_id", form.get("terminal_short_id"));
        if (form.get("reject_note") != null) {
            cart.addProperty("reject_note", form.get("reject_note"));
        }
        if (form.get("requested_at") != null) {
            cart.addProperty("requested_at", form.get("requested_at"));
        }
        cart.addProperty("updated_at", now());
        return cart.deepCopy();
    }

    /** The location's stored carts with the status (all when null), from offset, at most limit. */
    public synchronized JsonArray carts(Terminal terminal, String status, int offset, int limit) {
        JsonArray carts = rowsWithStatus(CARTS, status, terminal, offset, limit);
        // the user who placed a cart (pushed as "user") is listed to the terminals as its direct_user
        for (int i = 0; i < carts.size(); i++) {
            JsonObject cart = carts.get(i).getAsJsonObject();
            if (isSet(cart, "user")) {
                cart.add("direct_user", cart.get("user"));
            }
        }
        return carts;
    }

    /**
     * Confirms an accepted cart of the terminal's location (api/delivery/confirm_cart), stamping
     * confirmed_at; null when done, else why not: cart_not_found, cart_not_accepted.
     */
    public synchronized String confirmCart(Terminal terminal, String id) {
        JsonObject cart = id == null ? null : rows(CARTS).get(id);
        if (cart == null || !visibleTo(cart, terminal)) {
            return "cart_not_found";
        }
        if (!"accepted".equals(text(cart, "status"))) {
            return "cart_not_accepted";
        }
        cart.addProperty("confirmed_at", now());
        cart.addProperty("updated_at", now());
        return null;
    }

    /**
     * Blocks (or unblocks) the guest who placed the location's carts (api/clients/block): the
     * user stored with each of that user's carts gets blocked; false when no cart has that user.
     */
    public synchronized boolean blockClient(Terminal terminal, String userId, boolean blocked) {
        boolean found = false;
        for (JsonObject cart : rows(CARTS).values()) {
            if (userId != null && userId.equals(text(cart, "user_id")) && isSet(cart, "user") && visibleTo(cart, terminal)) {
                cart.getAsJsonObject("user").addProperty("blocked", blocked);
                cart.addProperty("updated_at", now());
                found = true;
            }
        }
        return found;
    }

    /**
     * The cashier's open (active, unfinished) cash report of the type at the terminal's location,
     * else a new one of that terminal starting at startsAt (now when absent), stored with the
     * next sync order so the location's terminals pull it. A copy of the row.
     */
    public synchronized JsonObject findOrCreateCashReport(Terminal terminal, String type, String cashierId,
                                                         String cashierName, String startsAt) {
        for (JsonObject row : rows("cash_reports").values()) {
            if (type.equals(text(row, "type")) && cashierId.equals(text(row, "cashier_id")) && visibleTo(row, terminal)
                    && !(isSet(row, "finished") && row.get("finished").getAsBoolean())
                    && !(isSet(row, "active") && !row.get("active").getAsBoolean())) {
                return row.deepCopy();
            }
        }
        String now = now();
        JsonObject report = new JsonObject();
        report.addProperty("id", UUID.randomUUID().toString());
        report.addProperty("type", type);
        report.addProperty("cashier_id", cashierId);
        report.addProperty("cashier_name", cashierName);
        report.addProperty("starts_at", startsAt != null ? startsAt : now);
        report.addProperty("terminal_short_id", terminal.shortId);
        report.addProperty("location_id", terminal.locationId);
        report.addProperty("comment", "");
        report.addProperty("finished", false);
        for (String column : new String[] {"orders_count", "payments_count", "paid_in_count", "paid_out_count",
                "initial_value", "income", "final_value", "counted", "final_value_total", "paid_in", "paid_out",
                "discount_count", "discount_total_sum", "discount_increase_count", "discount_increase_total_sum",
                "guests_count", "average_order_price", "average_order_price_per_guest", "open_orders_price",
                "credit_card_count", "credit_card_value"}) {
            report.addProperty(column, 0);
        }
        report.addProperty("created_at", now);
        report.addProperty("updated_at", now);
        report.addProperty("active", true);
        markChanged(report);
        rows("cash_reports").put(report.get("id").getAsString(), report);
        return report.deepCopy();
    }

    /**
     * The POS pager PIN of a user the terminal may see (api/pins): four digits, made on the first
     * request and no other user's, the same one after; null for a user the store lacks.
     */
    public synchronized String pagerPin(Terminal terminal, String cashierId) {
        JsonObject user = cashierId == null ? null : rows("users").get(cashierId);
        if (user == null || !visibleTo(user, terminal)) {
            return null;
        }
        String pin = pagerPins.get(cashierId);
        while (pin == null || (!pagerPins.containsKey(cashierId) && pagerPins.containsValue(pin))) {
            pin = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        }
        pagerPins.put(cashierId, pin);
        return pin;
    }
}
