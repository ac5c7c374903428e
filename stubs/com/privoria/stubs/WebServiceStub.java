// Stand-in for the app's web service, which can't be had here; the app reaches it through
// APIHelper's address setting (system property phone2phone.server.url) pointed at this machine.
// The access-code check always refuses. Transfer records and uploaded logs are kept in memory, and
// each answer comes from what was stored. Endpoints are matched at the end of the path, whatever
// prefix the address has. Run alone: java ... com.privoria.stubs.WebServiceStub PORT
package com.privoria.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

public class WebServiceStub extends NanoHTTPD {
    /**
     * The refusal the access check gives, one of those the app understands.
     */
    public static final String REFUSAL = "TOKEN_INVALID";

    /**
     * Transfer records by token, as JSON.
     */
    public final Map<String, String> records = new LinkedHashMap<>();
    /**
     * Uploaded logs: the text of each of their parts (typeTransaction, version, udid, file) by name.
     */
    public final java.util.List<Map<String, String>> logs = new java.util.ArrayList<>();
    public int accessChecks;

    public WebServiceStub(int port) throws IOException {
        super("127.0.0.1", port);
        start(SOCKET_READ_TIMEOUT, false);
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        String path = session.getUri();
        try {
            Map<String, String> files = new HashMap<>();
            if (session.getMethod() == Method.POST) {
                session.parseBody(files);
            }
            if (session.getMethod() == Method.POST && path.endsWith("/acces")) {
                accessChecks++;
                return newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT, REFUSAL);
            }
            if (session.getMethod() == Method.PUT && path.endsWith("/acte/transfert")) {
                String token = UUID.randomUUID().toString();
                records.put(token, body(session));
                return json(token);
            }
            String[] parts = path.split("/");
            if (session.getMethod() == Method.PATCH && path.endsWith("/transfert") && parts.length >= 3 && "actes".equals(parts[parts.length - 3])) {
                String token = parts[parts.length - 2];
                if (!records.containsKey(token)) {
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "unknown token " + token);
                }
                records.put(token, body(session));
                return json(token);
            }
            if (session.getMethod() == Method.POST && path.endsWith("/api/upload_log")) {
                // NanoHTTPD keeps every part that has a content type, text ones included, as a file.
                Map<String, String> log = new HashMap<>();
                for (String part : files.keySet()) {
                    log.put(part, body(files, part));
                }
                logs.add(log);
                return json(String.valueOf(logs.size()));
            }
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no endpoint " + path);
        } catch (IOException | ResponseException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.getMessage());
        }
    }

    private static String body(IHTTPSession session) throws IOException {
        byte[] body = new byte[Integer.parseInt(session.getHeaders().getOrDefault("content-length", "0"))];
        new java.io.DataInputStream(session.getInputStream()).readFully(body);
        return new String(body, StandardCharsets.UTF_8);
    }

    private static String body(Map<String, String> files, String key) throws IOException {
        String file = files.get(key);
        return file == null ? "" : new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
    }

    private static Response json(String value) {
        return newFixedLengthResponse(Response.Status.OK, "application/json", "\"" + value + "\"");
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        new WebServiceStub(Integer.parseInt(args[0]));
        System.out.println("web service stand-in on http://127.0.0.1:" + args[0] + "/");
        Thread.currentThread().join();
    }
}
