// Stands in for the venue's own server (pairing, floor and device endpoints), with data from venue-data.json.
package com.devquake.venue.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

/** A small HTTP server on loopback that answers the app's calls from its state. */
public final class VenueServer {
  private final HttpServer http;
  private final JSONObject venue;
  private final Set<String> codes = new HashSet<>();
  private final Set<String> tokens = new HashSet<>();
  private final Map<Integer, JSONObject> staff = new HashMap<>();
  private final Map<Integer, Integer> wrongPins = new HashMap<>();
  private final Map<Integer, JSONObject> lines = new LinkedHashMap<>();
  private final JSONArray calls;
  private final SecureRandom random = new SecureRandom();
  private String deviceToken;
  private int deviceWrites;

  private VenueServer(int port) throws Exception {
    JSONObject data;
    try (InputStream in = VenueServer.class.getResourceAsStream("/com/devquake/venue/server/venue-data.json")) {
      data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
    venue = data.getJSONObject("venue");
    JSONArray list = data.getJSONArray("pairingCodes");
    for (int i = 0; i < list.length(); i++) codes.add(list.getString(i));
    list = data.getJSONArray("staff");
    for (int i = 0; i < list.length(); i++) staff.put(list.getJSONObject(i).getInt("id"), list.getJSONObject(i));
    list = data.getJSONArray("bills");
    for (int i = 0; i < list.length(); i++) {
      JSONArray billLines = list.getJSONObject(i).getJSONArray("lines");
      for (int j = 0; j < billLines.length(); j++) lines.put(billLines.getJSONObject(j).getInt("id"), billLines.getJSONObject(j));
    }
    calls = data.getJSONArray("calls");
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    http.createContext("/", this::handle);
  }

  /** Starts a server on port (0 = a free port). */
  public static VenueServer start(int port) throws Exception {
    VenueServer server = new VenueServer(port);
    server.http.start();
    return server;
  }

  public int port() {
    return http.getAddress().getPort();
  }

  public String url() {
    return "http://127.0.0.1:" + port();
  }

  public void stop() {
    http.stop(0);
  }

  /** The delivered count of a line, or null when the line is gone. */
  public synchronized Integer delivered(int lineId) {
    JSONObject line = lines.get(lineId);
    return line == null ? null : line.optInt("delivered");
  }

  public synchronized String deviceToken() {
    return deviceToken;
  }

  public synchronized int deviceWrites() {
    return deviceWrites;
  }

  public static void main(String[] args) throws Exception {
    VenueServer server = start(Integer.getInteger("venue.port", 8765));
    System.out.println("Venue stand-in listening on " + server.url());
  }

  private void handle(HttpExchange exchange) throws IOException {
    int status;
    String answer;
    try {
      String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      JSONObject body = text.isBlank() ? new JSONObject() : new JSONObject(text);
      String auth = exchange.getRequestHeaders().getFirst("Authorization");
      synchronized (this) {
        JSONObject out = new JSONObject();
        status = answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), auth, body, out);
        answer = out.toString();
      }
    } catch (Exception e) {
      status = 400;
      answer = "{\"error\":\"badRequest\"}";
    }
    byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  /** Fills answer and returns the status. */
  private int answer(String method, String path, String auth, JSONObject body, JSONObject answer) throws Exception {
    String call = method + " " + path;
    if (call.equals("POST /phone/pair")) {
      if (!codes.contains(body.optString("code"))) return fail(answer, 404, "codeUnknown");
      String token = String.format("%016x%016x", random.nextLong(), random.nextLong());
      tokens.add(token);
      answer.put("token", token).put("venue", new JSONObject(venue.toString()));
      return 200;
    }
    if (!path.startsWith("/floor/")) return fail(answer, 404, "notFound");
    if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
      return fail(answer, 401, "unauthorized");
    }
    if (call.equals("POST /floor/session")) {
      int id = body.optInt("staffId", -1);
      JSONObject member = staff.get(id);
      if (member == null) return fail(answer, 404, "staffUnknown");
      int wrong = wrongPins.getOrDefault(id, 0);
      if (wrong >= 3) return fail(answer, 429, "pinWait");
      if (!member.getString("pin").equals(body.optString("pin"))) {
        wrongPins.put(id, wrong + 1);
        return fail(answer, 403, "pinWrong");
      }
      wrongPins.remove(id);
      answer.put("staff", new JSONObject().put("id", id).put("name", member.getString("name")));
      return 200;
    }
    if (path.startsWith("/floor/lines/")) {
      JSONObject line = lines.get(Integer.parseInt(path.substring("/floor/lines/".length())));
      if (line == null) return fail(answer, 404, "lineUnknown");
      if (method.equals("PUT")) {
        line.put("delivered", body.getInt("delivered"));
        answer.put("line", new JSONObject(line.toString()));
        return 200;
      }
      if (method.equals("DELETE")) {
        lines.remove(line.getInt("id"));
        return 200;
      }
    }
    if (call.equals("GET /floor/calls")) {
      answer.put("history", new JSONArray(calls.toString()));
      return 200;
    }
    if (call.equals("PUT /floor/device")) {
      deviceToken = body.getString("token");
      deviceWrites++;
      return 200;
    }
    if (call.equals("DELETE /floor/device")) {
      deviceToken = null;
      return 200;
    }
    return fail(answer, 404, "notFound");
  }

  private static int fail(JSONObject answer, int status, String error) throws Exception {
    answer.put("error", error);
    return status;
  }
}
