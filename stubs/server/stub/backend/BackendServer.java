// Stand-in for the app's backend (hosts carapp.example, carhelper.example, api.example), which
// can't be had here. The JVM's http and https proxy settings send the app's requests to it.
package stub.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * POST /carApp/app/NAME answers {code, msg, data}; any other path serves the file of that name
 * from files/. Config, banners and notices come from data.json; it ships no account. The secret
 * key login and the renewal are licence checks and are always refused. https:// requests reach
 * it through a CONNECT tunnel, with a certificate for the three hosts that keytool makes at
 * start; the JVM's https clients are made to trust it.
 */
public class BackendServer {

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    public final JSONObject data;
    /** The device's account; null until a test's own call sets one. */
    public JSONObject account;
    public final List<JSONObject> records = new ArrayList<>();
    /** The API calls that came over https. */
    public final Set<String> overTls = ConcurrentHashMap.newKeySet();
    private final HttpServer server;
    private final HttpsServer tlsServer;
    private final ServerSocket tunnel;
    private final SSLContext tls;

    private BackendServer(int port) throws Exception {
        data = JSON.parseObject(new String(read("data.json"), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        tls = tlsContext();
        tlsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        tlsServer.createContext("/", this::handle);
        tlsServer.start();
        tunnel = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket client = tunnel.accept();
                    new Thread(() -> connect(client)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    /**
     * A key and certificate for the backend's hosts, made by the JDK's keytool; trusted as well.
     */
    private static SSLContext tlsContext() throws Exception {
        File store = new File(Files.createTempDirectory("backend").toFile(), "backend.p12");
        char[] password = "backend".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=carhelper.example", "-ext", "SAN=dns:carapp.example,dns:carhelper.example,dns:api.example",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", new String(password)).inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return context;
    }

    /**
     * A proxy's CONNECT: answers it, then passes the bytes both ways to the https server.
     */
    private void connect(Socket client) {
        try (Socket c = client; Socket target = new Socket(InetAddress.getLoopbackAddress(), tlsServer.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            for (int last = 0, b; last != 0x0d0a0d0a; last = (last << 8) | b) {
                if ((b = in.read()) < 0) {
                    return;
                }
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = new Thread(() -> {
                try {
                    in.transferTo(target.getOutputStream());
                    target.shutdownOutput();
                } catch (IOException ignored) {
                }
            });
            up.start();
            target.getInputStream().transferTo(c.getOutputStream());
            up.join();
        } catch (IOException | InterruptedException ignored) {
        }
    }

    /**
     * Starts on the given loopback port (0: a free one) and points the JVM's http and https
     * proxies at it.
     */
    public static BackendServer start(int port) throws Exception {
        BackendServer backend = new BackendServer(port);
        backend.useAsProxy();
        return backend;
    }

    /**
     * Points the JVM's http and https proxy settings at this server, and has https trust it.
     */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    public static void main(String[] args) throws Exception {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend on 127.0.0.1:" + backend.server.getAddress().getPort()
                + ", its https proxy on 127.0.0.1:" + backend.tunnel.getLocalPort());
    }

    private static byte[] read(String name) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream(name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] reply;
        if (path.startsWith("/carApp/app/")) {
            if (exchange instanceof HttpsExchange) {
                overTls.add(name);
            }
            JSONObject body = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (this) {
                reply = JSON.toJSONString(api(name, body == null ? new JSONObject() : body)).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        } else {
            reply = name.isEmpty() ? null : read("files/" + name);
        }
        exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length);
        if (reply != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        }
        exchange.close();
    }

    private JSONObject api(String name, JSONObject body) {
        switch (name) {
            case "getConfig":
                return ok(data.getJSONObject("config"));
            case "bannerList":
                return ok(data.getJSONArray("banners"));
            case "noticeList":
                return ok(data.getJSONArray("notices"));
            case "login":
                return fail("密钥无效");
            case "renewalContract":
                return fail("续约版序列号无效");
            case "userQuit":
                account = null;
                records.clear();
                return ok(null);
            default:
        }
        if (account == null) {
            return fail("用户不存在，请重新登录");
        }
        String now = new SimpleDateFormat(TIME, Locale.CHINA).format(new Date());
        switch (name) {
            case "userInfo":
                return ok(account);
            case "updateOnlineTime":
                account.put("onlineTime", now);
                return ok(null);
            case "reminderRecordSave":
                JSONObject record = new JSONObject();
                record.put("createTime", now);
                record.put("keyType", account.getIntValue("keyType"));
                records.add(0, record);
                return ok(null);
            case "reminderRecordList":
                int page = Math.max(1, body.getIntValue("page"));
                JSONObject list = new JSONObject();
                list.put("remainingTime", remainingDays());
                list.put("reminderCount", records.size());
                list.put("reminderRecordList", new JSONArray(new ArrayList<>(
                        records.subList(Math.min(records.size(), (page - 1) * 10), Math.min(records.size(), page * 10)))));
                return ok(list);
            case "updateCarNum":
                return update("carNum", body.getString("carNum"), 2, 2);
            case "updatePhone":
                return update("phoneNum", body.getString("phoneNum"), 3, 4);
            default:
                return fail("接口不存在");
        }
    }

    private long remainingDays() {
        try {
            long left = new SimpleDateFormat(TIME, Locale.CHINA).parse(account.getString("endTime")).getTime() - System.currentTimeMillis();
            return Math.max(0, TimeUnit.MILLISECONDS.toDays(left));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Stores the value and its masked form: the first and last characters kept, the rest as *.
     */
    private JSONObject update(String key, String value, int head, int tail) {
        if (value == null || value.isEmpty()) {
            return fail("参数不能为空");
        }
        account.put(key, value);
        account.put(key + "Encryption", value.length() <= head + tail ? value
                : value.substring(0, head) + "*".repeat(value.length() - head - tail) + value.substring(value.length() - tail));
        return ok(null);
    }

    private static JSONObject ok(Object data) {
        JSONObject reply = new JSONObject();
        reply.put("code", 200);
        reply.put("msg", "操作成功");
        reply.put("data", data);
        return reply;
    }

    private static JSONObject fail(String msg) {
        JSONObject reply = new JSONObject();
        reply.put("code", 500);
        reply.put("msg", msg);
        return reply;
    }
}
