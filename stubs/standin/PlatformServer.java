/*
 * Stand-in for the payment platform's server (not served here), on the JDK's com.sun.net.httpserver.
 * Each request is a signed form (net.drarara.pay.utils.SignUtil with the shared key); answers are JSON
 * {"code", "msg"} with NCPPayResultStatus's errCode values:
 *   POST /order/query  business_no -> 1 paid (only once markPaid was called for it), -99 unpaid,
 *                      -18 no business_no; a wrong request sign -> -16
 *   POST /token/check  user_token, user_token_sign -> 1 valid, -36 no token,
 *                      -41 when user_token_sign is not SignUtil's sign of {user_token} with the key
 * By hand: java -cp target/classes standin.PlatformServer [port] [key]  (defaults: 18088, the key of strings.xml)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.drarara.pay.utils.SignUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PlatformServer implements HttpHandler {

    private final HttpServer server;
    private final String key;
    private final Set<String> paidOrders = Collections.synchronizedSet(new HashSet<String>());

    public PlatformServer(int port, String key) throws IOException {
        this.key = key;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public void markPaid(String businessNo) {
        paidOrders.add(businessNo);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = form(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        int code;
        String msg;
        if (!SignUtil.sign(params, key).equals(params.get("sign"))) {
            code = -16;
            msg = "签名错误";
        } else if (path.endsWith("/order/query")) {
            String businessNo = params.get("business_no");
            code = businessNo == null || businessNo.isEmpty() ? -18 : paidOrders.contains(businessNo) ? 1 : -99;
            msg = code == -18 ? "订单号为空" : code == 1 ? "已支付" : "未支付";
        } else if (path.endsWith("/token/check")) {
            String token = params.get("user_token");
            boolean empty = token == null || token.isEmpty();
            code = empty ? -36 : SignUtil.sign(Collections.singletonMap("user_token", token), key)
                    .equals(params.get("user_token_sign")) ? 1 : -41;
            msg = empty ? "token不存在" : code == 1 ? "token有效" : "token无效";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = ("{\"code\":" + code + ",\"msg\":\"" + msg + "\"}").getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18088;
        PlatformServer server = new PlatformServer(port, args.length > 1 ? args[1] : "xq_drarara_pay_test_key");
        server.start();
        System.out.println("stand-in platform server on http://127.0.0.1:" + port + "/");
    }
}
