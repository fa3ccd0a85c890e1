// Stand-in for the FastApi server that the app posts to (it can't be had here): a small HTTP server
// on the JDK's HttpServer that answers EnterpriseNameByID and BalesByPackage from a data file
// (stubs/fastapi/fastapi-data.json), in the reply shape the app reads. Start it with
//   java -cp <classes and fastjson> fastapi.FastApiServer [port] [data file]
package fastapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class FastApiServer {
    public static final String PATH = "/OneServer/FastApi/DoFastApi";

    public final HttpServer server;
    public final JSONObject data;

    public FastApiServer(int port, String dataFile) throws IOException {
        data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9091;
        FastApiServer fastApi = new FastApiServer(port, args.length > 1 ? args[1] : "stubs/fastapi/fastapi-data.json");
        fastApi.server.start();
        System.out.println("FastApi stand-in listening on 127.0.0.1:" + port + PATH);
    }

    void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            JSONObject request = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply = answer(request.getString("ApiName"), request.getJSONObject("Params"));
        } catch (RuntimeException e) {
            reply = failure("请求格式错误");
        }
        byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    JSONObject answer(String apiName, JSONObject params) {
        if ("EnterpriseNameByID".equals(apiName)) {
            String name = data.getJSONObject("enterprises").getString(params.getString("PlantNO"));
            if (name == null) {
                return failure("未找到该加工厂");
            }
            JSONObject enterprise = new JSONObject();
            enterprise.put("C_Name", name);
            return success(1, enterprise);
        }
        if ("BalesByPackage".equals(apiName)) {
            JSONArray bales = new JSONArray();
            for (Object bale : data.getJSONArray("bales")) {
                if (((JSONObject) bale).getString("PackageNo").equals(params.getString("PackageNo"))) {
                    bales.add(bale);
                }
            }
            return bales.isEmpty() ? failure("未找到该包号的条码") : success(bales.size(), bales);
        }
        return failure("未知接口 " + apiName);
    }

    static JSONObject success(int count, Object rows) {
        JSONObject rd = new JSONObject();
        rd.put("DataCount", count);
        rd.put("Data", rows);
        JSONObject resultData = new JSONObject();
        resultData.put("rd", rd);
        JSONObject reply = failure("成功");
        reply.put("ResultSuccess", true);
        reply.put("ResultData", resultData);
        return reply;
    }

    static JSONObject failure(String message) {
        JSONObject reply = new JSONObject();
        reply.put("ResultSuccess", false);
        reply.put("ResultMsg", message);
        return reply;
    }
}
