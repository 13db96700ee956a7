/*
 * Stand-in for the app's server (not available here): a small HTTP server holding its state in
 * memory. It answers each call the app's config names with {resultCode, resultMsg, data,
 * currentTime}, doing the real work on accounts (CoreApi) and, through one handler class per part
 * of its API, on the rest. Started alone (main), or in-process by the tests and the start command
 * (start(port)).
 */
package com.sk.weichat.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class StubServer {
    /** A required parameter is missing. */
    public static final int CODE_PARAM_MISSING = 1010101;
    /** The call needs a login and its access token is missing or unknown. */
    public static final int CODE_TOKEN_INVALID = 1030101;

    public final Accounts accounts = new Accounts();
    /** The config's switches (hideForgetPassword, appNotice, ...); the URLs are added by route(). */
    public final JSONObject config = new JSONObject();
    private final Map<String, String> configUrls = new LinkedHashMap<>();
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer http;

    // The call handlers, one class per part of the API, each made in the constructor.
    public final CoreApi core;
    public final ChatServer chat;
    public final PayApi pay;
    public final FriendApi friends;
    public final WalletApi wallet;
    public final AccountApi account;
    public final GroupApi group;
    public final TransferApi transfers;

    /** Answers one call: returns its data (anything fastjson writes, or null), or throws Failure. */
    public interface Handler {
        Object handle(Request request);
    }

    /** An answer with a result code other than 1. */
    public static class Failure extends RuntimeException {
        public final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * One call as it arrived: its path, its parameters (query and form body together) and its
     * body (e.g. an uploaded file's bytes, which are not parsed as a form).
     */
    public static class Request {
        private final StubServer server;
        public final String path;
        public final Map<String, String> params;
        public final byte[] body;

        Request(StubServer server, String path, Map<String, String> params, byte[] body) {
            this.server = server;
            this.path = path;
            this.params = params;
            this.body = body;
        }

        /** @return the parameter, or null */
        public String param(String name) {
            return params.get(name);
        }

        /** @return the parameter; a missing or empty one fails the call */
        public String require(String name) {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                throw new Failure(CODE_PARAM_MISSING, name + " is required");
            }
            return value;
        }

        /** @return the account whose access token the call carries; none fails the call */
        public Accounts.Account account() {
            Accounts.Account account = server.accounts.byToken(param("access_token"));
            if (account == null) {
                throw new Failure(CODE_TOKEN_INVALID, "Please log in again");
            }
            return account;
        }
    }

    private StubServer(HttpServer http) throws IOException {
        this.http = http;
        http.createContext("/", this::serve);
        core = new CoreApi(this);
        chat = new ChatServer(this);
        pay = new PayApi(this);
        friends = new FriendApi(this);
        wallet = new WalletApi(this);
        account = new AccountApi(this);
        group = new GroupApi(this);
        transfers = new TransferApi(this);
    }

    /** Starts on the port (0 for any free one) of this machine. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(HttpServer.create(new InetSocketAddress("localhost", port), 0));
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        chat.stop();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** e.g. "http://localhost:8092/" */
    public String baseUrl() {
        return "http://localhost:" + port() + "/";
    }

    /**
     * Answers {@code baseUrl() + path} with the handler, and names that URL in the config as
     * {@code configField} (null: not in the config).
     */
    public synchronized void route(String path, String configField, Handler handler) {
        routes.put("/" + path, handler);
        if (configField != null) {
            configUrls.put(configField, path);
        }
    }

    /** Serves {@code baseUrl() + path} as a web page, e.g. the user agreement. */
    public void page(String path, String html) {
        byte[] body = html.getBytes(StandardCharsets.UTF_8);
        http.createContext("/" + path, exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /**
     * Serves {@code baseUrl() + prefix + "/" + name} with the bytes {@code files} gives for name
     * (null: 404), as they are, not as an answer.
     */
    public void serveFiles(String prefix, Function<String, byte[]> files) {
        http.createContext("/" + prefix + "/", exchange -> {
            byte[] bytes;
            synchronized (this) {
                bytes = files.apply(exchange.getRequestURI().getPath().substring(prefix.length() + 2));
            }
            exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (bytes != null) {
                    out.write(bytes);
                }
            }
        });
    }

    /** The config as the app fetches it: the switches and every call's URL. */
    public synchronized JSONObject configJson() {
        JSONObject json = new JSONObject(new LinkedHashMap<>(config));
        for (Map.Entry<String, String> e : configUrls.entrySet()) {
            json.put(e.getKey(), baseUrl() + e.getValue());
        }
        return json;
    }

    /** The calls received so far on that path (e.g. "user/login"), oldest first. */
    public List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        synchronized (requests) {
            for (Request r : requests) {
                if (r.path.equals("/" + path)) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] sent = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(sent, StandardCharsets.UTF_8), params);
        }
        Request request = new Request(this, path, params, sent);
        requests.add(request);

        JSONObject answer = new JSONObject(new LinkedHashMap<>());
        int status = 200;
        synchronized (this) {
            Handler handler = routes.get(path);
            if (handler == null) {
                status = 404;
            } else {
                try {
                    answer.put("resultCode", 1);
                    answer.put("resultMsg", "");
                    answer.put("data", handler.handle(request));
                } catch (Failure f) {
                    answer.put("resultCode", f.code);
                    answer.put("resultMsg", f.getMessage());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    status = 500;
                }
            }
        }
        answer.put("currentTime", System.currentTimeMillis());
        byte[] body = JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /**
     * Starts the stand-in: {@code StubServer PORT [AREACODE:PHONE:PASSWORD:NICKNAME ...]}, each
     * further argument an account to create.
     */
    public static void main(String[] args) throws IOException {
        StubServer server = start(Integer.parseInt(args[0]));
        for (int i = 1; i < args.length; i++) {
            server.accounts.add(args[i]);
        }
        System.out.println("stand-in server at " + server.baseUrl());
    }
}
