/* Part of the stub server (README): the notice page, listing data/notices.json. */
package stubs;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

class Notices {
    /**
     * Reads notices.json afresh on each call, so edits show on the next request; every notice
     * needs date, title, text and link, or getString throws and the request gets 500.
     */
    static String page() throws Exception {
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"></head><body>\n");
        String json = new String(Files.readAllBytes(StubServer.HOME.resolve("data/notices.json")), StandardCharsets.UTF_8);
        for (JSONObject notice : RouteService.each(new org.json.JSONArray(json))) {
            // Each notice gives a date-and-title heading, then its text and its link, shown as its
            // own text.
            html.append("<h3>").append(notice.getString("date")).append(" ").append(notice.getString("title")).append("</h3>\n<p>")
                    .append(notice.getString("text")).append(" <a href=\"").append(notice.getString("link")).append("\">")
                    .append(notice.getString("link")).append("</a></p>\n");
        }
        return html.append("</body></html>\n").toString();
    }
}
