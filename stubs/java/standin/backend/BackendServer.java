/*
 * Stand-in back-end (not the real server): a small HTTP server on 127.0.0.1 that answers the
 * calls of the login sequence and of table sync from its own store (BackendStore), seeded from a
 * JSON file. Form-encoded POSTs in, a JSON object with server_time out.
 * Start: mvn -q compile exec:java -Dexec.mainClass=standin.backend.BackendServer -Dexec.args="<port> stubs/backend/seed.json"
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    private final HttpServer server;
    private final BackendStore store;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public BackendServer(int port, BackendStore store) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The store this server answers from (a test puts what another terminal pushed there). */
    public BackendStore getStore() {
        return store;
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(Integer.parseInt(args[0]), BackendStore.load(Paths.get(args[1])));
        backend.start();
        System.out.println("stand-in back-end listening on " + backend.getUrl());
    }

    /** An answer: HTTP status and JSON body. */
    private static final class Answer {
        final int status;
        final JsonObject body;

        Answer(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }
    }

    private static Answer ok(JsonObject body) {
        return new Answer(200, body);
    }

    private static Answer error(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        return new Answer(status, body);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> form = parseForm(readBody(exchange.getRequestBody()));
            if (exchange.getRequestURI().getRawQuery() != null) {
                form.putAll(parseForm(exchange.getRequestURI().getRawQuery()));
            }
            answer = route(path, form, "http://" + exchange.getRequestHeaders().getFirst("Host"), exchange.getRequestMethod());
        } catch (RuntimeException e) {
            answer = error(400, "bad request: " + e);
        }
        answer.body.addProperty("server_time", BackendStore.now());
        byte[] bytes = answer.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Answer route(String path, Map<String, String> form, String selfUrl, String method) {
        switch (path) {
            case "api/get_grant_key":
                return grantKey(form);
            case "api/pull_user_locations":
                return pullUserLocations(form);
            case "api/anchor_terminal":
                return anchorTerminal(form, selfUrl);
            case "api/pull_table":
            case "api/full_sync_pull_table":
                return pullTable(form);
            case "api/push_table":
                return pushTable(form);
            case "api/compare_sync_order":
                return compareSyncOrder(form);
            case "api/invoice_number":
                return invoiceNumber(form);
            case "api/deposits":
                return deposits(form);
            case "api/loyalty_cards":
                return findLoyaltyCard(form);
            case "api/loyalty_cards/charge":
                return changeLoyaltyPoints(form, -1);
            case "api/loyalty_cards/add_points":
                return changeLoyaltyPoints(form, 1);
            case "api/loyalty_cards/details":
                return loyaltyHistory(form);
            case "api/loyalty_cards/remove":
                return removeLoyaltyCard(form);
            case "api/loyalty_cards/update":
                return updateLoyaltyCard(form);
            case "api/records":
                return assignCode(form);
            case "api/reservations":
                return reservations(form);
            case "api/orders":
                return orderByNumber(form);
            case "api/notifications":
                return authorizations(form);
            case "api/drivers/coordinates":
                return driversCoordinates(form);
            case "api/coordinates":
                return coordinates(form);
            case "api/locations/update_coordinates":
                return updateLocationCoordinates(form);
            case "api/locations/delivery_cost":
                return deliveryCost(form);
            case "api/cash_reports":
                return cashReport(form);
            case "api/cash_reports/find_or_create":
                return findOrCreateCashReport(form);
            case "api/carts":
                return carts(form);
            case "api/carts/count":
                return cartsCount(form);
            case "api/delivery/confirm_cart":
                return confirmCart(form);
            case "api/clients/block":
                return blockClient(form);
            case "api/demo":
                return demo(form);
            case "api/pins":
                return pagerPin(form);
            default:
                if (path.startsWith("api/deposits/")) {
                    return settleDeposit(path.substring("api/deposits/".length()), form);
                }
                if (path.startsWith("api/carts/") || path.startsWith("api/delivery/carts/")) {
                    return submitCart(path.substring(path.lastIndexOf('/') + 1), form);
                }
                if (path.matches("api/orders/[^/]+/buzzer")) {
                    return orderBuzzer(path.split("/")[2], form);
                }
                if (path.startsWith("api/reservations/")) {
                    return submitReservation(path.substring("api/reservations/".length()), form);
                }
                if (path.startsWith("api/deligoo/")) {
                    return deligoo(path, method, form);
                }
                if (path.startsWith("api/stava/")) {
                    return stava(path, method, form);
                }
                if (path.startsWith("api/loyalty_cards/index/")) {
                    return clientLoyaltyCards(path.substring("api/loyalty_cards/index/".length()), form);
                }
                if (path.startsWith("api/clients/") && path.endsWith("/data")) {
                    return companyData(path.substring("api/clients/".length(), path.length() - "/data".length()), form);
                }
                return error(404, "no such endpoint: " + path);
        }
    }

    private Answer grantKey(Map<String, String> form) {
        String userId = store.checkPassword(form.get("email"), form.get("password"));
        if (userId == null) {
            return error(401, "invalid e-mail or password");
        }
        JsonObject body = new JsonObject();
        body.addProperty("grant_key", store.issueGrantKey(userId));
        body.addProperty("user_id", userId);
        return ok(body);
    }

    /**
     * The demo access form (GetDemoAccessDataRequest): a new e-mail is kept and answered status
     * true; one that has an account or asked before gets status false and the server's message.
     */
    private Answer demo(Map<String, String> form) {
        JsonObject body = new JsonObject();
        boolean added = store.addDemoRequest(form.get("email"), form.get("name"), form.get("phone"));
        body.addProperty("status", added);
        if (!added) {
            body.addProperty("message", "Account with given email address already exists!");
        }
        return ok(body);
    }

    /** The POS pager PIN of the cashier (POSPagerPinRequest): status true with the PIN as data. */
    private Answer pagerPin(Map<String, String> form) {
        BackendStore.Terminal terminal = store.terminalFor(form.get("private_token"));
        if (terminal == null) {
            return error(401, "invalid token");
        }
        String pin = store.pagerPin(terminal, form.get("cashier_id"));
        JsonObject body = new JsonObject();
        body.addProperty("status", pin != null);
        if (pin != null) {
            body.addProperty("data", pin);
        } else {
            body.addProperty("message", "unknown cashier");
        }
        return ok(body);
    }

    private Answer pullUserLocations(Map<String, String> form) {
        if (!store.checkGrant(form.get("grant_key"), form.get("user_id"))) {
            return error(401, "invalid grant key");
        }
        JsonObject body = new JsonObject();
        body.add("results", store.userLocations(form.get("user_id")));
        return ok(body);
    }

    private Answer anchorTerminal(Map<String, String> form, String selfUrl) {
        if (!store.checkGrant(form.get("grant_key"), form.get("user_id"))) {
            return error(401, "invalid grant key");
        }
        BackendStore.Terminal terminal = store.anchor(form.get("user_id"), form.get("location_id"));
        if (terminal == null) {
            return error(403, "location not available to this user");
        }
        JsonObject body = new JsonObject();
        body.addProperty("terminal_short_id", terminal.shortId);
        body.addProperty("private_token", terminal.privateToken);
        body.addProperty("access_token", terminal.accessToken);
        body.addProperty("server_url", selfUrl);
        body.addProperty("assets_url", selfUrl + "/assets");
        body.addProperty("upmenu_url", selfUrl + "/upmenu");
        body.addProperty("min_date", store.getMinDate());
        JsonObject pusher = new JsonObject();
        pusher.addProperty("key", terminal.locationId);
        pusher.addProperty("host", "127.0.0.1");
        pusher.addProperty("ssl", false);
        pusher.addProperty("client_port", Integer.parseInt(selfUrl.replaceFirst(".*:", "")));
        body.add("pusher_data", pusher);
        return ok(body);
    }

    private Answer pullTable(Map<String, String> form) {
        BackendStore.Terminal terminal = store.terminalFor(form.get("private_token"));
        if (terminal == null) {
            return error(401, "invalid token");
        }
        JsonElement asked = JsonParser.parseString(form.getOrDefault("tables", "{}"));
        Map<String, Long> lastOrders = new LinkedHashMap<>();
        if (asked.isJsonObject()) {
            for (Map.Entry<String, JsonElement> table : asked.getAsJsonObject().entrySet()) {
                lastOrders.put(table.getKey(), table.getValue().isJsonNull() ? 0L : table.getValue().getAsLong());
            }
        } else {
            for (JsonElement table : asked.getAsJsonArray()) {
                lastOrders.put(table.getAsString(), 0L);
            }
        }
        JsonObject results = new JsonObject();
        int left = 0;
        if ("true".equals(form.get("filter_by_order_ids"))) {
            Set<String> orderIds = new HashSet<>();
            for (JsonElement id : JsonParser.parseString(form.get("order_ids")).getAsJsonArray()) {
                orderIds.add(id.getAsString());
            }
            store.pullByOrderIds(terminal, lastOrders.keySet(), orderIds, results);
        } else {
            left = store.pull(terminal, lastOrders, results);
        }
        int total = 0;
        StringBuilder summary = new StringBuilder();
        for (Map.Entry<String, JsonElement> table : results.entrySet()) {
            int count = table.getValue().getAsJsonArray().size();
            total += count;
            summary.append(summary.length() == 0 ? "" : ", ").append(table.getKey()).append(": ").append(count);
        }
        JsonObject body = new JsonObject();
        body.add("results", results);
        body.add("payload", new JsonArray());
        body.addProperty("tablesSummary", summary.toString());
        body.addProperty("total_rows", total);
        body.addProperty("main_rows_left", left);
        return ok(body);
    }

    private Answer pushTable(Map<String, String> form) {
        if (store.terminalFor(form.get("private_token")) == null) {
            return error(401, "invalid token");
        }
        int stored = store.push(JsonParser.parseString(form.getOrDefault("data_rows", "[]")).getAsJsonArray());
        JsonObject body = new JsonObject();
        body.addProperty("status", true);
        body.addProperty("stored_rows", stored);
        return ok(body);
    }

    private Answer compareSyncOrder(Map<String, String> form) {
        BackendStore.Terminal terminal = store.terminalFor(form.get("private_token"));
        if (terminal == null) {
            return error(401, "invalid token");
        }
        JsonObject data = JsonParser.parseString(form.getOrDefault("data", "{}")).getAsJsonObject();
        long order = data.has("sync_order") ? data.get("sync_order").getAsLong() : 0L;
        JsonObject body = new JsonObject();
        body.addProperty("sync_order", store.currentSyncOrder());
        body.add("tables", store.tablesChangedAfter(order, terminal));
        return ok(body);
    }

    /** The next number of the location's invoices (or the one the invoice already has), formatted by its invoice settings. */
    private Answer invoiceNumber(Map<String, String> form) {
        BackendStore.Terminal terminal = store.terminalFor(form.get("private_token"));
        if (terminal == null) {
            return error(401, "invalid token");
        }
        String number = store.invoiceNumber(terminal, form.get("invoice_id"));
        JsonObject body = new JsonObject();
        body.addProperty("status", number != null);
        if (number != null) {
            body.addProperty("result", number);
        } else {
            body.addProperty("code", "no_invoice_settings");
        }
        return ok(body);
    }

    /**
     * The clients with unsettled deposits (ClientDepositRequest), each client's columns with its
     * deposits[] (id, gross_price_total, terminal_short_id, order_no, paid_at, cashier_id), matching
     * the filter, from offset, at most limit.
     */
    private Answer deposits(Map<String, String> form) {
        BackendStore.Terminal terminal = store.terminalFor(form.get("private_token"));
        if (terminal == null) {
            return error(401, "invalid token");
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", true);
        body.add("data", store.clientsWithDeposits(terminal, form.get("filter"),
                Integer.parseInt(form.getOrDefault("offset", "0")), Integer.parseInt(form.getOrDefault("limit", "40"))));
        return ok(body);
    }

    /** Settles the deposit taken on this order (ClientDepositSettleRequest): status true, or false with the code not_found. */
    private Answer settleDeposit(String orderId, Map<String, String> form) {
        BackendStore.Terminal terminal = store.terminalFor(form.get("private_token"));
        if (terminal == null) {
            return error(401, "invalid token");
        }
        boolean settled = store.settleDeposit(terminal, orderId);
        JsonObject body = new JsonObject();
        body.addProperty("status", settled);
        if (!settled) {
            body.addProperty("code", "not_found");
            body.addProperty("message", "no unsettled deposit " + orderId);
        }
        return ok(body);
    }

    /** A loyalty card by id or number, with its client and card type. */
    private Answer findLoyaltyCard(Map<String, String> form) {
        if (store.terminalFor(form.get("private_token")) == null) {
            return error(401, "invalid token");
        }
        return ok(loyaltyAnswer(store.findLoyaltyCard(form.get("id"), form.get("number")), null));
    }

    /** Takes points off a card (sign -1, refused beyond its balance) or adds them (sign 1). */
    private Answer changeLoyaltyPoints(Map<String, String> form, int sign) {
        if (store.terminalFor(form.get("private_token")) == null) {
            return error(401, "invalid token");
        }
        JsonObject card = store.findLoyaltyCard(null, form.get("number"));
        String refusal = card == null ? null : store.changeLoyaltyPoints(card, sign * Double.parseDouble(form.get("value")));
        return ok(loyaltyAnswer(card == null ? null : store.findLoyaltyCard(null, form.get("number")), refusal));
    }

    /** A card holder's orders: the last one with its lines, the most ordered items, the count and the total. */
    private Answer loyaltyHistory(Map<String, String> form) {
        if (store.terminalFor(form.get("private_token")) == null) {
            return error(401, "invalid token");
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", true);
        body.add("data", store.loyaltyHistory(form.get("client_id")));
        return ok(body);
    }

    /** GET api/loyalty_cards/index/{clientId}: the client's active cards as the find answers them, in "data". */
    private Answer clientLoyaltyCards(String clientId, Map<String, String> form) {
        if (store.terminalFor(form.get("private_token")) == null) {
            return error(401, "invalid token");
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", true);
        body.add("data", store.clientLoyaltyCards(clientId));
        return ok(body);
    }

    /** POST api/loyalty_cards/remove: the card with the number is made inactive (Find refuses it since); card_not_found if none. */
    private Answer removeLoyaltyCard(Map<String, String> form) {
        if (store.terminalFor(form.get("private_token")) == null) {
            return error(401, "invalid token");
        }
        return outcome(store.removeLoyaltyCard(form.get("number"), form.get("cashier_id")) ? null : "card_not_found");
    }

    /** POST api/loyalty_cards/update: the card's number, type and expiry and its client's fields from "loyalty_card"; answers as the find. */
    private Answer updateLoyaltyCard(Map<String, String> form) {
        if (store.terminalFor(form.get("private_token")) == null) {
            return error(401, "invalid token");
        }
        JsonObject sent = JsonParser.parseString(form.getOrDefault("loyalty_card", "{}")).getAsJsonObject();
        String id = store.updateLoyaltyCard(sent, form.get("number"));
        return ok(loyaltyAnswer(id == null ? null : store.findLoyaltyCard(id, null), null));
    }

    /**
     * PUT api/records: sets the column of the table's row to the code ("value"; left out: clears it);
     * a code another row already carries is refused with conflicting_record, an unknown row with not_found.
     */
    private Answer assignCode(Map<String, String> form) {
        if (store.terminalFor(form.get("private_token")) == null) {
            return error(401, "invalid token");
        }
        return outcome(store.assignCode(form.get("table"), form.get("id"), form.get("column"), form.get("value")));
    }

    /** GET api/clients/{nip}/data: the company of the tax id from the stand-in's registry (the seed's company_registry); not_found if none. */
    private Answer companyData(String nip, Map<String, String> form) {
        if (store.terminalFor(form.get("private_token")) == null) {
            return error(401, "invalid token");
        }
        JsonObject company = store.company(nip);
        JsonObject body = new JsonObject();
        body.addProperty("status", company != null);
        if (company != null) {
            body.add("data", company);
        } else {
            body.addProperty("code", "not_found");
        }
        return ok(body);
    }

    private static JsonObject loyaltyAnswer(JsonObject card, String refusal) {
        JsonObject body = new JsonObject();
        if (card == null) {
            body.addProperty("status", false);
            body.addProperty("code", "card_not_found");
        } else if (BackendStore.isExpired(card)) {
            body.addProperty("status", false);
            body.addProperty("code", "card_expired");
            body.add("data", card);
        } else if (refusal != null) {
            body.addProperty("status", false);
            body.addProperty("code", refusal);
        } else {
            body.addProperty("status", true);
            body.add("data", card);
        }
        return body;
    }

    /** Online (public) reservations of the terminal's location with the asked status, a page of them. */
    private Answer reservations(Map<String, String> form) {
        BackendStore.Terminal terminal = store.terminalFor(form.get("private_token"));
        if (terminal == null) {
            return error(401, "invalid token");
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", true);
        body.add("data", store.rowsWithStatus("public_reservations", form.get("status"), terminal,
                Integer.parseInt(form.getOrDefault("offset", "0")), Integer.parseInt(form.getOrDefault("limit", "100"))));
        return ok(body);
    }

    /**
     * GET api/orders with order_no as typed in the order history ("1 12": terminal and number, or
     * "112" run together): the stored order with its child rows; status false for none.
     */
    private Answer orderByNumber(Map<String, String> form) {
        BackendStore.Terminal terminal = store.terminalFor(form.get("private_token"));
        if (terminal == null) {
            return error(401, "invalid token");
        }
        JsonObject order = store.orderByNumber(terminal, form.get("order_no"));
        JsonObject body = new JsonObject();
        body.addProperty("status", order != null);
        if (order != null) {
            body.add("order", order);
        } else {
            body.addProperty("code", "order_not_found");
        }
        return ok(body);
    }

    /**
     * POST api/orders/{id}/buzzer: the stand-in plays the pager system: a stored order with pager
     * details has its call recorded (BackendStore.pagerCalls) and gets status true; an unknown
     * order or one without pager details is refused with status false and the reason as code.
     */
    private Answer orderBuzzer(String orderId, Map<String, String> form) {
        BackendStore.Terminal terminal = store.terminalFor(form.get("private_token"));
        if (terminal == null) {
            return error(401, "invalid token");
        }
        return outcome(store.callPager(terminal, orderId));
    }

    /**
     * GET api/notifications: the authorizations (pushed user_notifications of that type), newest
     * first, filtered by from / to (created_at), sender_user_id, cashier_id and action + subject,
     * a page of limit from offset; status false with code not_found when none is left.
     */
    private Answer authorizations(Map<String, String> form) {
        BackendStore.Terminal terminal = store.terminalFor(form.get("private_token"));
        if (terminal == null) {
            return error(401, "invalid token");
        }
        JsonArray found = store.authorizations(terminal, form,
                Integer.parseInt(form.getOrDefault("offset", "0")), Integer.parseInt(form.getOrDefault("limit", "20")));
        JsonObject body = new JsonObject();
        body.addProperty("status", found.size() > 0);
        if (found.size() > 0) {
            body.add("notifications", found);
        } else {
            body.addProperty("code", "not_found");
        }
        return ok(body);
    }

    /**
     * PUT api/reservations/{id}: a terminal accepts or rejects a pending web reservation; the row
     * takes the status (and reject_note); an accepted one becomes a booking (order_reservations)
     * with its client, both answered in data. 404 for no such reservation; status false with code
     * already_submitted for one no longer pending.
     */
    private Answer submitReservation(String id, Map<String, String> form) {
        BackendStore.Terminal terminal = store.terminalFor(form.get("private_token"));
        if (terminal == null) {
            return error(401, "invalid token");
        }
        JsonObject data = store.submitPublicReservation(terminal, id, form);
        if (data == null) {
            return error(404, "no such reservation: " + id);
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", !data.has("code"));
        if (data.has("code")) {
            body.add("code", data.get("code"));
        } else {
            body.add("data", data);
        }
        return ok(body);
    }

    /**
     * The drivers out on a delivery (a delivery with no end): each driver, the orders of that
     * delivery still on the way, and the driver's last reported route node as coordinates.
     */
    private Answer driversCoordinates(Map<String, String> form) {
        BackendStore.Terminal terminal = store.terminalFor(form.get("private_token"));
        if (terminal == null) {
            return error(401, "invalid token");
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", true);
        body.add("data", store.driversOnTheWay(terminal));
        return ok(body);
    }

    /**
     * The stand-in's geocoder (the real back-end asks an outside one): the coordinates of the
     * address sent (street, building_number, city) from its geocoder_addresses table; status false
     * for an address it doesn't know.
     */
    private Answer coordinates(Map<String, String> form) {
        if (store.terminalFor(form.get("private_token")) == null) {
            return error(401, "invalid token");
        }
        JsonObject found = store.geocode(form.get("street"), form.get("building_number"), form.get("city"));
        if (found == null) {
            return refusal("address_not_found");
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", true);
        body.add("data", found);
        return ok(body);
    }

    /** Keeps the latitude and longitude sent on the terminal's location (the next sync brings them back). */
    private Answer updateLocationCoordinates(Map<String, String> form) {
        BackendStore.Terminal terminal = store.terminalFor(form.get("private_token"));
        if (terminal == null) {
            return error(401, "invalid token");
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", store.setLocationCoordinates(terminal,
                Double.parseDouble(form.get("latitude")), Double.parseDouble(form.get("longitude"))));
        return ok(body);
    }

    /**
     * The delivery charge for a point: the location's delivery zone holding its distance from the
     * location answers min_delivery_price and the delivery-charge meal_size_id; beyond the last band
     * code address_out_of_range, a location without coordinates location_without_coordinates.
     */
    private Answer deliveryCost(Map<String, String> form) {
        BackendStore.Terminal terminal = store.terminalFor(form.get("private_token"));
        if (terminal == null) {
            return error(401, "invalid token");
        }
        JsonObject location = store.row("locations", terminal.locationId);
        if (location == null || text(location, "latitude").isEmpty() || text(location, "longitude").isEmpty()) {
            return refusal("location_without_coordinates");
        }
        JsonObject zone = store.deliveryZone(terminal, Double.parseDouble(form.get("latitude")), Double.parseDouble(form.get("longitude")));
        if (zone == null) {
            return refusal("address_out_of_range");
        }
        JsonObject data = new JsonObject();
        data.add("min_delivery_price", zone.get("min_order_value"));
        data.add("meal_size_id", zone.get("meal_size_id"));
        JsonObject body = new JsonObject();
        body.addProperty("status", true);
        body.add("data", data);
        return ok(body);
    }

    /**
     * Deligoo, the courier company, played plainly: POST api/deligoo/order/{orderId} sends the order
     * (a deligoo_orders row with a first deligoo_order_webhooks row), PUT cancels the delivery, GET
     * answers it; GET api/deligoo/status/{orderId} answers its status rows.
     */
    private Answer deligoo(String path, String method, Map<String, String> form) {
        BackendStore.Terminal terminal = store.terminalFor(form.get("private_token"));
        if (terminal == null) {
            return error(401, "invalid token");
        }
        String orderId = path.substring(path.lastIndexOf('/') + 1);
        List<JsonObject> sent = store.activeRowsWhere(terminal, "deligoo_orders", "order_id", orderId);
        JsonObject delivery = sent.isEmpty() ? null : sent.get(sent.size() - 1);
        if (path.startsWith("api/deligoo/status/")) {
            return delivery == null ? refusal("order_not_exist")
                    : rows(store.activeRowsWhere(terminal, "deligoo_order_webhooks", "deligoo_order_id", text(delivery, "id")));
        } else if ("POST".equals(method)) {
            String refusal = courierRefusal(terminal, "deligoo_settings", delivery, form.get("order"), orderId);
            if (refusal != null) {
                return refusal.equals("tooFar") ? tooFar() : refusal(refusal);
            }
            JsonObject row = new JsonObject();
            row.addProperty("order_id", orderId);
            row.addProperty("external_deligoo_order_id", "DG-" + orderId.substring(0, 8));
            row.addProperty("order_status", "new");
            row.addProperty("kind", "delivery");
            row.addProperty("state", "new");
            row.addProperty("canceled", false);
            row.addProperty("returned", false);
            delivery = store.save(terminal, "deligoo_orders", row);
            deligooHook(terminal, delivery, "new", "The order reached Deligoo");
            return rows(null);
        } else if ("PUT".equals(method)) {
            if (delivery == null) {
                return refusal("order_not_exist");
            } else if (flag(delivery, "canceled")) {
                return refusal("order_already_canceled");
            }
            delivery.addProperty("canceled", true);
            delivery.addProperty("canceled_reason", "Canceled at the terminal");
            delivery.addProperty("order_status", "canceled");
            delivery.addProperty("state", "canceled");
            deligooHook(terminal, store.save(terminal, "deligoo_orders", delivery), "canceled", "The delivery was canceled");
            return rows(null);
        }
        if (delivery == null) {
            return refusal("order_not_exist");
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", true);
        body.add("data", delivery);
        return ok(body);
    }

    private void deligooHook(BackendStore.Terminal terminal, JsonObject delivery, String status, String text) {
        JsonObject hook = new JsonObject();
        hook.add("deligoo_order_id", delivery.get("id"));
        hook.add("external_deligoo_order_id", delivery.get("external_deligoo_order_id"));
        hook.addProperty("order_status", status);
        hook.addProperty("order_type", "delivery");
        hook.addProperty("pos_text", text);
        hook.addProperty("text", text);
        store.save(terminal, "deligoo_order_webhooks", hook);
    }

    /**
     * Stava, the courier company, played plainly: POST api/stava/order/{orderId} sends the order (a
     * stava_orders row with a first stava_webhooks row), GET answers its status rows, PUT cancels it
     * while its status allows.
     */
    private Answer stava(String path, String method, Map<String, String> form) {
        BackendStore.Terminal terminal = store.terminalFor(form.get("private_token"));
        if (terminal == null) {
            return error(401, "invalid token");
        }
        String orderId = path.substring(path.lastIndexOf('/') + 1);
        List<JsonObject> sent = store.activeRowsWhere(terminal, "stava_orders", "order_id", orderId);
        JsonObject delivery = sent.isEmpty() ? null : sent.get(sent.size() - 1);
        if ("POST".equals(method)) {
            String refusal = courierRefusal(terminal, "stava_settings", delivery, form.get("order"), orderId);
            if (refusal != null) {
                return refusal.equals("tooFar") ? tooFar() : refusal(refusal);
            }
            JsonObject row = new JsonObject();
            row.addProperty("order_id", orderId);
            row.addProperty("external_stava_order_id", "ST-" + orderId.substring(0, 8));
            row.add("venue_uuid", store.activeRowsWhere(terminal, "stava_settings", null, null).get(0).get("stava_id"));
            row.addProperty("status", "CREATED");
            row.addProperty("canceled", false);
            delivery = store.save(terminal, "stava_orders", row);
            stavaHook(terminal, delivery);
            return rows(null);
        } else if (delivery == null) {
            return refusal("order_not_exist");
        } else if ("PUT".equals(method)) {
            if (flag(delivery, "canceled")) {
                return refusal("order_already_canceled");
            } else if (!List.of("CREATED", "WAIT_FOR_ACCEPTATION", "ACCEPTED", "TO_PICKUP_POINT").contains(text(delivery, "status"))) {
                return refusal("order_cannot_be_canceled");
            }
            delivery.addProperty("canceled", true);
            delivery.addProperty("status", "CANCELLED");
            stavaHook(terminal, store.save(terminal, "stava_orders", delivery));
            return rows(null);
        }
        return rows(store.activeRowsWhere(terminal, "stava_webhooks", "stava_order_id", text(delivery, "id")));
    }

    private void stavaHook(BackendStore.Terminal terminal, JsonObject delivery) {
        JsonObject hook = new JsonObject();
        hook.add("stava_order_id", delivery.get("id"));
        hook.add("external_stava_order_id", delivery.get("external_stava_order_id"));
        hook.add("order_id", delivery.get("order_id"));
        hook.add("status", delivery.get("status"));
        store.save(terminal, "stava_webhooks", hook);
    }

    /**
     * Why a courier refuses an order sent to it, or null: no active settings at the location, the
     * order already sent (and not canceled), an order that isn't the path's, a recipient without
     * coordinates (missing_client_data), or one beyond the location's delivery zones (tooFar).
     */
    private String courierRefusal(BackendStore.Terminal terminal, String settings, JsonObject delivery, String order, String orderId) {
        if (store.activeRowsWhere(terminal, settings, null, null).isEmpty()) {
            return "integration_disabled";
        } else if (delivery != null && !flag(delivery, "canceled")) {
            return "order_already_sent";
        }
        JsonObject sent = JsonParser.parseString(order == null ? "{}" : order).getAsJsonObject();
        if (!orderId.equals(text(sent, "id"))) {
            return "order_not_exist";
        } else if (text(sent, "latitude").isEmpty() || text(sent, "longitude").isEmpty()) {
            return "missing_client_data";
        }
        return store.deliveryZone(terminal, number(sent, "latitude"), number(sent, "longitude")) == null ? "tooFar" : null;
    }

    /** status false with the code, as the app's tasks read a refusal. */
    /** Status true when nothing refused it, else the refusal with its code. */
    private static Answer outcome(String refusal) {
        if (refusal != null) {
            return refusal(refusal);
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", true);
        return ok(body);
    }

    private static Answer refusal(String code) {
        JsonObject body = new JsonObject();
        body.addProperty("status", false);
        body.addProperty("code", code);
        return ok(body);
    }

    /** A courier's refusal of a recipient beyond its reach: missing_client_data with extraInfo tooFar. */
    private static Answer tooFar() {
        Answer answer = refusal("missing_client_data");
        answer.body.addProperty("extraInfo", "tooFar");
        return answer;
    }

    /** status true with the rows as data (none: an empty array). */
    private static Answer rows(List<JsonObject> rows) {
        JsonArray data = new JsonArray();
        if (rows != null) {
            rows.forEach(data::add);
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", true);
        body.add("data", data);
        return ok(body);
    }

    /** POST api/carts (a "carts" JSON array) stores the carts; GET lists the location's carts with a status. */
    private Answer carts(Map<String, String> form) {
        BackendStore.Terminal terminal = store.terminalFor(form.get("private_token"));
        if (terminal == null) {
            return error(401, "invalid token");
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", true);
        if (form.containsKey("carts")) {
            body.add("data", store.addCarts(terminal, JsonParser.parseString(form.get("carts")).getAsJsonArray()));
        } else {
            body.add("data", store.carts(terminal, form.get("status"),
                    Integer.parseInt(form.getOrDefault("offset", "0")), Integer.parseInt(form.getOrDefault("limit", "100"))));
        }
        return ok(body);
    }

    /** GET api/carts/count: how many of the location's carts have the status. */
    private Answer cartsCount(Map<String, String> form) {
        BackendStore.Terminal terminal = store.terminalFor(form.get("private_token"));
        if (terminal == null) {
            return error(401, "invalid token");
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", true);
        body.addProperty("data", store.carts(terminal, form.get("status"), 0, Integer.MAX_VALUE).size());
        return ok(body);
    }

    /** PUT api/carts/{id} (or api/delivery/carts/{id}): a terminal accepts or rejects a cart. */
    private Answer submitCart(String id, Map<String, String> form) {
        BackendStore.Terminal terminal = store.terminalFor(form.get("private_token"));
        if (terminal == null) {
            return error(401, "invalid token");
        }
        JsonObject cart = store.submitCart(terminal, id, form);
        if (cart == null) {
            return error(404, "no such cart: " + id);
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", true);
        if ("rejected".equals(form.get("status"))) {
            // CartSubmitTask reads the code of every answer that isn't an accepted one; a rejected cart makes no order
            body.addProperty("code", "cart_rejected");
        } else {
            body.add("data", cart);
        }
        return ok(body);
    }

    /**
     * PUT api/delivery/confirm_cart (id): confirms a cart the terminal accepted (a delivery or
     * takeaway one), so the terminal makes its order; status false with a code for a cart the
     * location lacks (cart_not_found) or one not accepted (cart_not_accepted).
     */
    private Answer confirmCart(Map<String, String> form) {
        BackendStore.Terminal terminal = store.terminalFor(form.get("private_token"));
        if (terminal == null) {
            return error(401, "invalid token");
        }
        return outcome(store.confirmCart(terminal, form.get("id")));
    }

    /**
     * PUT api/clients/block (client_user_id, blocked): blocks or unblocks the web shop's guest who
     * placed carts at the location; status false (client_not_found) for a user no cart names.
     */
    private Answer blockClient(Map<String, String> form) {
        BackendStore.Terminal terminal = store.terminalFor(form.get("private_token"));
        if (terminal == null) {
            return error(401, "invalid token");
        }
        return outcome(store.blockClient(terminal, form.get("client_user_id"), Boolean.parseBoolean(form.get("blocked"))) ? null : "client_not_found");
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int read;
        while ((read = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        return buffer.toString(StandardCharsets.UTF_8.name());
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return form;
    }

    /**
     * A cash report's figures, counted from the stored rows as the app's own offline count
     * (CashReportAsyncTask.loadOfflineEntries) counts them from its tables, for what the report
     * covers (see coveredBy) from "from" to "to": the paid payments (not deposits) by payment method
     * and receipt type with their tips, and the orders they pay (order_count); refunds' payments
     * (refunded_payments). A driver's reports stop there, with the drivers' delivery orders for a
     * drivers' shift. The others add the pending deposits (deposits) and the settled ones, the
     * refundable deposits' items and payments, the discounts and increases on the paid orders, the
     * open orders made in the window, the guests and receipt statuses of the orders paid in it, the
     * delivery orders by driver where the location counts drivers in, and paid in / paid out from
     * the report's own cash entries (a shift's from its cashiers' reports).
     */
    private Answer cashReport(Map<String, String> form) {
        BackendStore.Terminal terminal = store.terminalFor(form.get("private_token"));
        if (terminal == null) {
            return error(401, "invalid token");
        }
        String type = String.valueOf(form.get("type"));
        String from = form.get("from");
        String to = form.get("to");
        boolean driverReport = type.startsWith("driver");
        JsonObject location = store.row("locations", terminal.locationId);
        boolean driversIn = location == null || !location.has("cashier_includes_driver")
                || location.get("cashier_includes_driver").isJsonNull() || flag(location, "cashier_includes_driver");
        Map<String, Map<String, JsonObject>> groups = new LinkedHashMap<>();
        Set<String> paidOrders = new HashSet<>();
        Map<String, JsonObject> coveredPayments = new HashMap<>();
        for (JsonObject payment : store.paymentsBetween(terminal, from, to)) {
            if (!coveredBy(form, payment)) {
                continue;
            }
            String status = text(payment, "status");
            boolean deposit = flag(payment, "deposit");
            JsonObject order = store.row("orders", text(payment, "order_id"));
            boolean leftOut = !driverReport && !driversIn && order != null && driverDelivery(order);
            String method = text(payment, "payment_method_name");
            String receiptType = text(payment, "receipt_type");
            // the payment counted in the list's group of its method and receipt type
            java.util.function.Function<String, JsonObject> byMethod = list -> sum(groups, list, method + "\u0000" + receiptType,
                    "payment_sum", number(payment, "subtotal_amount"), "payment_count", "payment_method_name", method,
                    "receipt_type", receiptType);
            if ("paid".equals(status) && !deposit && !(leftOut && !"shift".equals(type))) {
                JsonObject group = byMethod.apply("payments");
                double tip = number(payment, "tip_amount");
                if (!group.has("tip_sum")) {
                    group.addProperty("tip_sum", 0.0);
                    group.addProperty("tip_count", 0);
                }
                if (tip > 0 && !leftOut) {
                    group.addProperty("tip_sum", group.get("tip_sum").getAsDouble() + tip);
                    group.addProperty("tip_count", group.get("tip_count").getAsInt() + 1);
                }
                paidOrders.add(text(payment, "order_id"));
            } else if ("refunded".equals(status) && !deposit && !leftOut) {
                byMethod.apply("refunded_payments");
            }
            if (driverReport || leftOut) {
                continue;
            }
            coveredPayments.put(text(payment, "id"), payment);
            if ("deposit".equals(status)) {
                byMethod.apply("deposits");
            } else if (deposit && !"deposit_cancelled".equals(status)) {
                byMethod.apply("settled_deposits");
            } else if (!deposit && status.endsWith("_refundable_deposit")) {
                String entryType = status.replace("_refundable_deposit", "_refundable_deposits_payment");
                sum(groups, "refundable_deposits_payments", entryType + "\u0000" + method, "payment_sum",
                        number(payment, "subtotal_amount"), "payment_count", "payment_method_name", method,
                        "receipt_type", receiptType, "status", entryType);
            }
        }
        JsonObject data = new JsonObject();
        data.add("payments", list(groups, "payments"));
        data.add("refunded_payments", list(groups, "refunded_payments"));
        data.addProperty("order_count", paidOrders.size());
        if (!driverReport) {
            countOrders(form, terminal, driversIn, coveredPayments, groups, data);
        }
        if ("driver_shift".equals(type) || (!driverReport && driversIn && !moduleDisabled(terminal, "delivery_settlement"))) {
            List<JsonObject> payments = store.rowsFor(terminal, "payments");
            for (JsonObject order : store.rowsFor(terminal, "orders")) {
                if (flag(order, "active") && "delivery".equals(text(order, "target")) && "paid".equals(text(order, "status"))
                        && BackendStore.between(order, "driver_took_at", from, to) && (driverReport || coveredBy(form, order))) {
                    JsonObject driver = store.row("users", text(order, "driver_id"));
                    for (JsonObject payment : payments) {
                        if (flag(payment, "active") && text(payment, "order_id").equals(text(order, "id"))
                                && (driver != null || !driverDelivery(order))) {
                            String method = text(payment, "payment_method_name");
                            String name = driver == null ? method : driverName(driver) + " - " + method;
                            sum(groups, driver == null ? "no_driver_delivery_orders" : "driver_orders", name, "order_sum",
                                    number(payment, "subtotal_amount"), "order_count", "driver_name", name);
                        }
                    }
                }
            }
            data.add("driver_orders", list(groups, "driver_orders"));
            data.add("no_driver_delivery_orders", list(groups, "no_driver_delivery_orders"));
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", true);
        body.add("data", data);
        return ok(body);
    }

    /**
     * The order figures of a cashier's, tablet's or shift report, into data: discounts and
     * increases applied to the orders of the covered payments (weighted by each payment's share of
     * its order), the open orders made in the window, the guests and the receipt statuses of the
     * orders paid in it, the refundable deposits' items paid and refunded in it, paid in and out.
     */
    private void countOrders(Map<String, String> form, BackendStore.Terminal terminal, boolean driversIn,
                             Map<String, JsonObject> payments, Map<String, Map<String, JsonObject>> groups, JsonObject data) {
        String from = form.get("from");
        String to = form.get("to");
        double increaseSum = 0;
        int increaseCount = 0;
        for (JsonObject discount : store.rowsFor(terminal, "applied_discounts")) {
            if (!flag(discount, "active")) {
                continue;
            }
            boolean increase = flag(discount, "increase");
            double value = 0;
            boolean applied = false;
            for (JsonObject payment : payments.values()) {
                if (text(payment, "order_id").equals(text(discount, "order_id"))) {
                    value += number(payment, "total_price_fraction") * number(discount, "value");
                    applied = true;
                }
            }
            if (!applied) {
                continue;
            } else if (increase) {
                increaseSum += value;
                increaseCount++;
            }
            JsonObject group = sum(groups, "discounts", text(discount, "discount_id"), "value_sum", 0, "discount_count",
                    "name", text(discount, "name"));
            group.addProperty("value_sum", group.get("value_sum").getAsDouble() + (increase ? value : Math.abs(value)));
        }
        data.add("discounts", list(groups, "discounts"));
        data.addProperty("discount_increase_total_sum", increaseSum);
        data.addProperty("discount_increase_count", increaseCount);
        int openCount = 0;
        double openPrice = 0;
        int guests = 0;
        Map<String, JsonObject> orders = new HashMap<>();
        for (JsonObject order : store.rowsFor(terminal, "orders")) {
            orders.put(text(order, "id"), order);
            if (!coveredBy(form, order) || (!driversIn && driverDelivery(order))) {
                continue;
            }
            if (flag(order, "active") && "open".equals(text(order, "status")) && !"rejected".equals(text(order, "progress_status"))
                    && BackendStore.between(order, "created_at", from, to)) {
                openCount++;
                openPrice += number(order, "gross_price_total");
            } else if ("paid".equals(text(order, "status")) && BackendStore.between(order, "paid_at", from, to)) {
                guests += (int) number(order, "guests_count");
                if (!text(order, "receipt_status").isEmpty()) {
                    sum(groups, "receipt_status_orders", text(order, "receipt_status"), "payment_sum",
                            number(order, "gross_price_total"), "orders_count", "receipt_status", text(order, "receipt_status"));
                }
            }
        }
        data.addProperty("open_orders_count", openCount);
        data.addProperty("open_orders_price", openPrice);
        data.addProperty("guests_count", guests);
        data.add("receipt_status_orders", list(groups, "receipt_status_orders"));
        for (JsonObject item : store.rowsFor(terminal, "order_items")) {
            JsonObject order = orders.get(text(item, "order_id"));
            String status = text(item, "status");
            if (order != null && flag(order, "active") && coveredBy(form, order) && "refundable_deposit".equals(text(item, "type"))
                    && status.endsWith("_refundable_deposit") && BackendStore.between(item, "paid_at", from, to)) {
                // the app counts a refunded deposit's value negated
                double value = number(item, "gross_price_total_with_global_discount") * (status.startsWith("refunded") ? -1 : 1);
                JsonObject group = sum(groups, status + "s", text(item, "meal_size_id"), "value_sum", value, "lines",
                        "name", text(item, "item_name") + " (" + text(item, "meal_size_name") + ")");
                // the items' count is their quantities' sum, made positive
                double quantity = (group.has("quantity") ? group.get("quantity").getAsDouble() : 0) + number(item, "quantity");
                group.addProperty("quantity", quantity);
                group.addProperty("items_count", Math.abs((int) quantity));
            }
        }
        for (String list : new String[] {"deposits", "settled_deposits", "refundable_deposits_payments",
                "paid_refundable_deposits", "refunded_refundable_deposits"}) {
            data.add(list, list(groups, list));
        }
        // paid in (positive) and paid out (the rest) from the report's cash entries; a shift's from its cashiers' reports
        Set<String> reports = new HashSet<>();
        reports.add(form.get("id"));
        if ("shift".equals(form.get("type"))) {
            for (JsonObject report : store.rowsFor(terminal, "cash_reports")) {
                if (flag(report, "active") && "cashier".equals(text(report, "type")) && BackendStore.between(report, "starts_at", from, to)) {
                    reports.add(text(report, "id"));
                }
            }
        }
        double paidIn = 0;
        double paidOut = 0;
        int inCount = 0;
        int outCount = 0;
        for (JsonObject entry : store.rowsFor(terminal, "cash_report_entries")) {
            if (flag(entry, "active") && "entry".equals(text(entry, "type")) && reports.contains(text(entry, "cash_report_id"))) {
                if (number(entry, "value") > 0) {
                    paidIn += number(entry, "value");
                    inCount++;
                } else {
                    paidOut += number(entry, "value");
                    outCount++;
                }
            }
        }
        data.addProperty("paid_in", paidIn);
        data.addProperty("paid_out", paidOut);
        data.addProperty("paid_in_count", inCount);
        data.addProperty("paid_out_count", outCount);
    }

    /** The group of the list under key (made with the given names and values), its sum raised by value and its count by one. */
    private static JsonObject sum(Map<String, Map<String, JsonObject>> groups, String list, String key, String sumName,
                                  double value, String countName, String... fields) {
        JsonObject group = groups.computeIfAbsent(list, k -> new LinkedHashMap<>()).computeIfAbsent(key, k -> {
            JsonObject g = new JsonObject();
            for (int i = 0; i + 1 < fields.length; i += 2) {
                g.addProperty(fields[i], fields[i + 1]);
            }
            g.addProperty(sumName, 0.0);
            g.addProperty(countName, 0);
            return g;
        });
        group.addProperty(sumName, group.get(sumName).getAsDouble() + value);
        group.addProperty(countName, group.get(countName).getAsInt() + 1);
        return group;
    }

    private static JsonArray list(Map<String, Map<String, JsonObject>> groups, String list) {
        JsonArray array = new JsonArray();
        groups.getOrDefault(list, new LinkedHashMap<>()).values().forEach(array::add);
        return array;
    }

    /** A true or 1 under the name (an unset active counts as true). */
    private static boolean flag(JsonObject row, String name) {
        if (!row.has(name) || row.get(name).isJsonNull()) {
            return "active".equals(name);
        }
        JsonElement value = row.get(name);
        return value.getAsJsonPrimitive().isBoolean() ? value.getAsBoolean() : value.getAsDouble() != 0;
    }

    /** A delivery order a driver took, which a location that counts no drivers in leaves out of its cashiers' reports. */
    private static boolean driverDelivery(JsonObject order) {
        return "delivery".equals(text(order, "target")) && !text(order, "driver_id").isEmpty();
    }

    private boolean moduleDisabled(BackendStore.Terminal terminal, String module) {
        for (JsonObject row : store.rowsFor(terminal, "disabled_modules")) {
            if (flag(row, "active") && module.equals(text(row, "name"))) {
                return true;
            }
        }
        return false;
    }

    /** "Name Surname", either alone, else the e-mail, as the app names a driver. */
    private static String driverName(JsonObject user) {
        String name = (text(user, "name") + " " + text(user, "surname")).trim();
        return name.isEmpty() ? text(user, "email") : name;
    }

    /**
     * Whether a report of the form's type counts the payment, as the app's own offline count does:
     * a cashier report that cashier's payments (cashier_id), a driver report those of the orders
     * the driver took (the order's driver_id), a tablet report its terminal's (terminal_short_id);
     * shift reports every payment.
     */
    private boolean coveredBy(Map<String, String> form, JsonObject payment) {
        switch (String.valueOf(form.get("type"))) {
            case "cashier":
                return text(payment, "cashier_id").equals(form.get("cashier_id"));
            case "driver":
                JsonObject order = store.row("orders", text(payment, "order_id"));
                return order != null && text(order, "driver_id").equals(form.get("cashier_id"));
            case "tablet":
                return text(payment, "terminal_short_id").equals(form.get("terminal_short_id"));
            default:
                return true;
        }
    }

    private static String text(JsonObject row, String name) {
        return row.has(name) && !row.get(name).isJsonNull() ? row.get(name).getAsString() : "";
    }

    private static double number(JsonObject row, String name) {
        return row.has(name) && !row.get(name).isJsonNull() ? row.get(name).getAsDouble() : 0;
    }

    /**
     * A terminal starts a cashier's report of a type (driver, driver_shift, cashier ...): the
     * cashier's open report of that type at the terminal's location, else a new one from
     * starts_at; answers its id and start.
     */
    private Answer findOrCreateCashReport(Map<String, String> form) {
        BackendStore.Terminal terminal = store.terminalFor(form.get("private_token"));
        if (terminal == null) {
            return error(401, "invalid token");
        }
        if (form.get("type") == null || form.get("cashier_id") == null) {
            return error(400, "type and cashier_id are required");
        }
        JsonObject report = store.findOrCreateCashReport(terminal, form.get("type"), form.get("cashier_id"),
                form.get("cashier_name"), form.get("starts_at"));
        JsonObject data = new JsonObject();
        data.add("id", report.get("id"));
        data.add("starts_at", report.get("starts_at"));
        JsonObject body = new JsonObject();
        body.addProperty("status", true);
        body.add("data", data);
        return ok(body);
    }
}
