/*
 * Stand-in for the vendor's access-control HTTPS API (api.service.example), which cannot be had
 * here. It serves the calls the app makes, on loopback 127.0.0.1:443, from the data in
 * stubs/vendorapi/api-data.json, with the key pair in stubs/vendorapi/api.jks. The OTP it
 * "sends" is printed to stdout in place of the SMS, and lastOtp gives it to tests.
 */
package vendorapi;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.util.*;

import javax.net.ssl.*;

public final class VendorApiServer {

    private static final Path DIR = Path.of("stubs", "vendorapi");
    private static VendorApiServer running;

    private record Otp(String code, long expiresAt) {}

    private final JsonObject data;
    private final JsonObject codes;
    private final Map<String, String> deviceOfCode = new HashMap<>();
    private final Map<String, Otp> otps = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** Starts the server once per JVM; later calls return the running one. */
    public static synchronized VendorApiServer start() {
        if (running == null) {
            try {
                running = new VendorApiServer();
            } catch (Exception e) {
                throw new IllegalStateException("vendor API stand-in could not start", e);
            }
        }
        return running;
    }

    /** The last OTP generated for the device (also after it was used or expired), or null. */
    public synchronized String lastOtp(String deviceId) {
        Otp otp = otps.get(deviceId);
        return otp == null ? null : otp.code();
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("[vendorapi] listening on https://127.0.0.1:443");
        Thread.currentThread().join();
    }

    private VendorApiServer() throws Exception {
        data = JsonParser.parseString(Files.readString(DIR.resolve("api-data.json"))).getAsJsonObject();
        codes = data.getAsJsonObject("invitationCodes");
        char[] pass = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = Files.newInputStream(DIR.resolve("api.jks"))) {
            keyStore.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(kv[0].toLowerCase(Locale.ROOT), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        String path = exchange.getRequestURI().getPath().toLowerCase(Locale.ROOT).replaceAll("/+$", "");
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        int status = 200;
        JsonObject answer;
        synchronized (this) {
            switch (path) {
                case "/api/user/getclientsettings" -> answer = clientSettings(q.get("clientid"));
                case "/api/security/getdeviceidstatus" -> answer = answer(codeOfDevice(q.get("deviceid")) != null, null, null);
                case "/api/security/getversion" -> answer = answer(true, null, data.getAsJsonObject("version"));
                case "/api/security/verifysecuritycodeuser" -> answer = verifyCode(q.get("securitycode"), q.get("deviceid"));
                case "/api/otp/generateotpuser" -> answer = generateOtp(q.get("deviceid"));
                case "/api/otp/verifyotpuser" -> answer = verifyOtp(q.get("deviceid"), q.get("otp"));
                case "/api/tag/gettagstatus" -> {
                    if (validToken(auth)) {
                        answer = tagStatus(q.get("tagno"));
                    } else {
                        status = 401;
                        answer = failure("Unauthorized");
                    }
                }
                case "/api/security/getaccesstoken" -> answer = accessToken(q.get("securitycode"));
                default -> {
                    status = 404;
                    answer = failure("Not found");
                }
            }
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject clientSettings(String clientId) {
        JsonElement settings = data.getAsJsonObject("clientSettings").get(String.valueOf(clientId));
        return settings == null ? failure("Unknown client") : answer(true, null, settings.getAsJsonObject());
    }

    private JsonObject verifyCode(String code, String deviceId) {
        if (code == null || !codes.has(code)) {
            return failure("Invalid invitation code");
        }
        if (deviceId == null || deviceId.isEmpty()) {
            return failure("Device id is missing");
        }
        String bound = deviceOfCode.get(code);
        if (bound != null && !bound.equals(deviceId)) {
            return failure("This invitation code is already registered on another device");
        }
        deviceOfCode.values().remove(deviceId);
        deviceOfCode.put(code, deviceId);
        return answer(true, "Invitation code verified", null);
    }

    private JsonObject generateOtp(String deviceId) {
        String code = codeOfDevice(deviceId);
        if (code == null) {
            return failure("Device is not registered");
        }
        int minutes = data.get("otpValidMinutes").getAsInt();
        Otp previous = otps.get(deviceId);
        String otp;
        do {  // a resend always gives a new code
            otp = String.format("%06d", random.nextInt(1_000_000));
        } while (previous != null && otp.equals(previous.code()));
        otps.put(deviceId, new Otp(otp, System.currentTimeMillis() + minutes * 60_000L));
        String mobile = codes.getAsJsonObject(code).get("mobileNumber").getAsString();
        System.out.println("[vendorapi] SMS to " + mobile + " (device " + deviceId + "): OTP " + otp);
        JsonObject answer = answer(true, "OTP sent", null);
        answer.addProperty("otpValidMin", minutes);
        return answer;
    }

    private JsonObject verifyOtp(String deviceId, String otp) {
        String code = codeOfDevice(deviceId);
        Otp sent = otps.get(deviceId);
        if (code == null || sent == null || sent.expiresAt() < System.currentTimeMillis() || !sent.code().equals(otp)) {
            return failure("Invalid or expired OTP");
        }
        otps.put(deviceId, new Otp(sent.code(), 0));  // used: kept for lastOtp, no longer valid
        JsonObject answer = answer(true, "OTP verified", codes.getAsJsonObject(code));
        answer.addProperty("deviceId", deviceId);
        answer.addProperty("token", newToken());
        return answer;
    }

    private JsonObject tagStatus(String tagNo) {
        boolean known = codes.entrySet().stream()
                .anyMatch(e -> e.getValue().getAsJsonObject().get("userId").getAsString().equals(tagNo));
        if (!known) {
            return failure("Unknown tag");
        }
        boolean blocked = data.getAsJsonArray("blockedTags").contains(new JsonPrimitive(tagNo));
        JsonObject answer = answer(true, blocked ? "Tag is blocked" : "Tag is active", null);
        answer.addProperty("isBlocked", blocked);
        return answer;
    }

    private JsonObject accessToken(String code) {
        // The app sends the secretKey it keeps (ApiRequester.fetchAccessToken); an invitation code is taken too.
        boolean isKey = code != null && codes.entrySet().stream()
                .anyMatch(e -> e.getValue().getAsJsonObject().get("secretKey").getAsString().equals(code));
        if (code == null || !(codes.has(code) || isKey)) {
            return failure("Invalid security code");
        }
        JsonObject answer = answer(true, null, null);
        answer.addProperty("token", newToken());
        return answer;
    }

    private String newToken() {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        tokens.put(token, System.currentTimeMillis() + data.get("tokenLifetimeSeconds").getAsLong() * 1000);
        return token;
    }

    private boolean validToken(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return false;
        }
        Long expiresAt = tokens.get(authorization.substring(7).trim());
        return expiresAt != null && expiresAt > System.currentTimeMillis();
    }

    private String codeOfDevice(String deviceId) {
        for (Map.Entry<String, String> e : deviceOfCode.entrySet()) {
            if (e.getValue().equals(deviceId)) {
                return e.getKey();
            }
        }
        return null;
    }

    private static JsonObject answer(boolean ok, String message, JsonObject fields) {
        JsonObject answer = new JsonObject();
        answer.addProperty("isSuccess", ok);
        if (message != null) {
            answer.addProperty("message", message);
        }
        if (fields != null) {
            fields.entrySet().forEach(e -> answer.add(e.getKey(), e.getValue().deepCopy()));
        }
        return answer;
    }

    private static JsonObject failure(String message) {
        return answer(false, message, null);
    }
}
