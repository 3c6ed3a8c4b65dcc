/*
 * Stand-in for the identity service that the SDK calls (it can't be had here): a small working
 * HTTP server on loopback that takes the SDK's form posts to /admin/sdk/index/ and answers, always
 * with HTTP 200, {"apiResult": {"result": {...}}}, code "10000" on success and otherwise another
 * code with sub_msg. Its apps and people come from a data file (stubs/server/data.json). Matching
 * two faces is what no served package can do here: two valid images match.
 *
 * Alone: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=identityservice.IdentityServer [-Dexec.args="PORT DATAFILE"]
 */
package identityservice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class IdentityServer {
    public static final String OK = "10000";

    public final HttpServer server;
    public final JSONObject data;
    public final Path dataDir;
    /** authKey -> the app and person it was issued for. */
    public final Map<String, JSONObject> authKeys = new ConcurrentHashMap<>();
    /** The tmcv.live.auth.log entries of this run. */
    public final List<JSONObject> authLogs = new ArrayList<>();
    /** Every request's body as sent, and its form fields, in order. */
    public final List<String> bodies = new ArrayList<>();
    public final List<Map<String, String>> requests = new ArrayList<>();

    public IdentityServer(int port, Path dataFile) throws IOException {
        data = JSON.parseObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        dataDir = dataFile.toAbsolutePath().getParent();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/admin/sdk/index/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        IdentityServer server = new IdentityServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                Paths.get(args.length > 1 ? args[1] : "stubs/server/data.json"));
        System.out.println("identity service stand-in on " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JSONObject result;
        synchronized (this) {
            bodies.add(body);
            requests.add(form);
            result = answer(form);
        }
        JSONObject apiResult = new JSONObject();
        apiResult.put("result", result);
        JSONObject reply = new JSONObject();
        reply.put("apiResult", apiResult);
        byte[] out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    public JSONObject answer(Map<String, String> form) throws IOException {
        for (String field : new String[]{"appId", "appAuthToken", "method", "version", "httpMethod", "bizContent"}) {
            if (form.get(field) == null) {
                return refuse("40001", "缺少参数 " + field);
            }
        }
        JSONObject app = find(data.getJSONArray("apps"), "appId", form.get("appId"), "appAuthToken", form.get("appAuthToken"));
        if (app == null) {
            return refuse("40002", "应用认证失败");
        }
        JSONObject biz = JSON.parseObject(form.get("bizContent"));
        String method = form.get("method");
        if (method.equals("tmcv.auth.sdk.init")) {
            if (biz.getString("perCard") == null || biz.getString("perName") == null) {
                return refuse("40001", "缺少人员信息");
            }
            String authKey = UUID.randomUUID().toString().replace("-", "");
            JSONObject issued = new JSONObject();
            issued.put("appId", app.getString("appId"));
            issued.put("perCard", biz.getString("perCard"));
            issued.put("perName", biz.getString("perName"));
            authKeys.put(authKey, issued);
            JSONObject result = success();
            result.put("authKey", authKey);
            result.put("process", app.getString("process"));
            return result;
        }
        JSONObject issued = biz.getString("authKey") == null ? null : authKeys.get(biz.getString("authKey"));
        if (issued == null || !issued.getString("appId").equals(app.getString("appId"))) {
            return refuse("40003", "认证密钥无效");
        }
        if (method.equals("tmcv.cert.cardphoto.query")) {
            JSONObject person = find(data.getJSONArray("people"), "perCard", biz.getString("perCard"), "perName", biz.getString("perName"));
            if (person == null) {
                return refuse("40004", "未找到该人员");
            }
            JSONObject result = success();
            result.put("authType", person.getString("authType"));
            if (person.getString("photo") != null) {
                result.put("photoHex", Base64.getEncoder().encodeToString(Files.readAllBytes(dataDir.resolve(person.getString("photo")))));
            }
            return result;
        }
        if (method.equals("tmcv.compare.face.comparison")) {
            if (!isImage(biz.getString("imageBestBase64")) || !isImage(biz.getString("imageIdcardBase64"))) {
                return refuse("40005", "照片无效");
            }
            JSONObject result = success();
            result.put("msg", "比对通过");
            return result;
        }
        if (method.equals("tmcv.live.auth.log")) {
            if (biz.getString("authResult") == null) {
                return refuse("40001", "缺少参数 authResult");
            }
            biz.put("perCard", issued.getString("perCard"));
            authLogs.add(biz);
            System.out.println("auth log: " + biz.toJSONString());
            return success();
        }
        return refuse("40006", "未知方法 " + method);
    }

    public static boolean isImage(String base64) {
        try {
            return base64 != null && Base64.getDecoder().decode(base64).length > 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static JSONObject find(JSONArray rows, String key1, String value1, String key2, String value2) {
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.getString(key1).equals(value1) && row.getString(key2).equals(value2)) {
                return row;
            }
        }
        return null;
    }

    public static JSONObject success() {
        JSONObject result = new JSONObject();
        result.put("code", OK);
        return result;
    }

    public static JSONObject refuse(String code, String subMsg) {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("sub_msg", subMsg);
        return result;
    }
}
