/*
 * Stand-in for the app's API server, for the tests and the start only: MockWebServer on 127.0.0.1
 * does the HTTP. It serves the storage JSON (initial.json, whose apiDomain is this server), the
 * Firebase value "todo" (todo.json), and the API: device registration with its app id, voucher
 * redemption and the device's profile. Every voucher is refused as unpaid unless a test's own call
 * to payVoucher registered it; an expired one is refused.
 */
package online.renrara.stubs;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class ApiServer extends Dispatcher {
    public final MockWebServer server = new MockWebServer();
    /** The Firebase value "todo"; null when the database has none. */
    public String firebaseValue;
    private final Map<String, String> appIds = new HashMap<>();
    private final Map<String, String> redeemed = new HashMap<>();
    private final Map<String, JsonObject> vouchers = new HashMap<>();

    public ApiServer start() throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    /** Registers a paid voucher (expiry yyyy-MM-dd) with the profile, as JSON, that it gives. */
    public synchronized void payVoucher(String code, String expiredAt, String profile) {
        JsonObject voucher = new JsonObject();
        voucher.addProperty("code", code);
        voucher.addProperty("expiredAt", expiredAt);
        voucher.add("profile", new JsonParser().parse(profile));
        vouchers.put(code, voucher);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        Map<String, String> form = new HashMap<>();
        for (String pair : request.getBody().readUtf8().split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(kv[0], URLDecoder.decode(kv[1]));
            }
        }
        String device = form.get("deviceId");
        JsonObject data = new JsonObject();
        switch (request.getPath()) {
            case "/todo.json":
                return json(firebaseValue == null ? JsonNull.INSTANCE : new JsonPrimitive(firebaseValue));
            case "/initial.json":
                data.addProperty("apiDomain", url());
                return json(data);
            case "/device":
                if (device == null) {
                    return refuse("No device id");
                }
                if (!appIds.containsKey(device)) {
                    appIds.put(device, "app-" + (appIds.size() + 1));
                }
                data.addProperty("appId", appIds.get(device));
                JsonObject active = active(device);
                if (active != null) {
                    data.add("vocuher", voucherOf(active));
                }
                return ok(data);
            case "/voucher":
                if (!registered(device, form)) {
                    return refuse("Device not registered");
                }
                JsonObject voucher = vouchers.get(form.get("voucher"));
                if (voucher == null) {
                    return refuse("Voucher not valid");
                }
                if (expired(voucher)) {
                    return refuse("Voucher expired");
                }
                redeemed.put(device, form.get("voucher"));
                data.add("profile", voucher.get("profile"));
                data.add("vocuher", voucherOf(voucher));
                return ok(data);
            case "/profile":
                JsonObject current = active(device);
                if (!registered(device, form) || current == null) {
                    return refuse("No active voucher");
                }
                data.add("profile", current.get("profile"));
                return ok(data);
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private boolean registered(String device, Map<String, String> form) {
        return device != null && appIds.containsKey(device) && appIds.get(device).equals(form.get("appId"));
    }

    private JsonObject active(String device) {
        JsonObject voucher = vouchers.get(redeemed.get(device));
        return voucher == null || expired(voucher) ? null : voucher;
    }

    private static boolean expired(JsonObject voucher) {
        return LocalDate.parse(voucher.get("expiredAt").getAsString()).isBefore(LocalDate.now());
    }

    private static JsonObject voucherOf(JsonObject voucher) {
        JsonObject result = new JsonObject();
        result.add("code", voucher.get("code"));
        result.add("expiredAt", voucher.get("expiredAt"));
        return result;
    }

    private static MockResponse ok(JsonObject data) {
        JsonObject body = new JsonObject();
        body.addProperty("status", true);
        body.add("data", data);
        return json(body);
    }

    private static MockResponse refuse(String message) {
        JsonObject body = new JsonObject();
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        body.addProperty("status", false);
        body.add("error", error);
        return json(body);
    }

    private static MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
