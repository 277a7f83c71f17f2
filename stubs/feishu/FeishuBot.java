/*
 * Stand-in for the Feishu custom bot webhook, an outside server that can't be reached here.
 * It checks each message's sign against its secret and keeps the messages that pass.
 */
package feishu;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class FeishuBot {
    public static final List<JSONObject> received = new CopyOnWriteArrayList<>();

    public static HttpServer start(int port, String secret) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String answer = "{\"code\":19021,\"msg\":\"sign match fail\"}";
            try {
                JSONObject body = JSONObject.parseObject(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8));
                Mac mac = Mac.getInstance("HmacSHA256");
                // Only the sign is checked, not the timestamp's age, unlike Feishu, which also
                // refuses timestamps over an hour off.
                String key = body.getString("timestamp") + "\n" + secret;
                mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
                if (Base64.getEncoder().encodeToString(mac.doFinal()).equals(body.getString("sign"))) {
                    received.add(body);
                    System.out.println("FeishuBot received: " + body);
                    answer = "{\"code\":0,\"msg\":\"success\"}";
                }
            }
            catch (Exception e) {
                // a body that can't be read is refused like a wrong sign
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), args[1]);
    }
}
