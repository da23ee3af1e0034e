// Stand-in for the holiday web API that the schedule screen asks (LocalParam.mHolidayUrl): a JDK
// HttpServer on 127.0.0.1 answering `?query=<year>&...` with the given holidays of that year (date
// "yyyy-M-d" to status, "1" a holiday, "2" a working day) in the API's form,
// {"data":[{"holiday":[{"list":[{"date":...,"status":...}]}]}]}.
package com.zenlalio.mrec.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubHolidayServer {
    private final HttpServer server;
    private final Map<String, String> holidays;

    /** The map is read at each request, so a test may fill it later. */
    public StubHolidayServer(Map<String, String> holidays) throws IOException {
        this.holidays = holidays;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api.php";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String year = ex.getRequestURI().getQuery().replaceAll("(^|.*&)query=(\\d+).*", "$2");
        List<Map<String, String>> list = new ArrayList<>();
        for (Map.Entry<String, String> day : holidays.entrySet()) {
            if (day.getKey().startsWith(year + "-")) {
                Map<String, String> item = new HashMap<>();
                item.put("date", day.getKey());
                item.put("status", day.getValue());
                list.add(item);
            }
        }
        Object answer = Collections.singletonMap("data", Collections.singletonList(Collections.singletonMap(
                "holiday", Collections.singletonList(Collections.singletonMap("list", list)))));
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
