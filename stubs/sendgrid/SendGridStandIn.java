/*
 * Stand-in for SendGrid's mail API, whose servers can't be reached here: a small HTTP server that
 * takes POST /v3/mail/send with the bearer key of its own SENDGRID_API_KEY, checks the mail's
 * required fields, answers 202 to a good mail, keeps it for a test in the same JVM and prints it.
 */
package sendgrid;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendGridStandIn {
    /** The mails accepted so far, in order. */
    public static final List<JSONObject> received = new CopyOnWriteArrayList<>();

    /** Starts the server on localhost at the given port. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", SendGridStandIn::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("SendGrid stand-in listening on localhost:" + args[0]);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String key = System.getenv("SENDGRID_API_KEY");
        int status = 202;
        String field = null;
        if (!exchange.getRequestMethod().equals("POST") || !exchange.getRequestURI().getPath().equals("/v3/mail/send")) {
            status = 404;
        } else if (key == null || !("Bearer " + key).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
            field = "authorization";
        } else {
            JSONObject mail = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            field = missingField(mail);
            if (field != null) {
                status = 400;
            } else {
                received.add(mail);
                print(mail);
            }
        }
        byte[] body = field == null ? new byte[0] : new JSONObject().put("errors", new JSONArray()
            .put(new JSONObject().put("field", field).put("message", "missing or invalid"))).toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Names the first required field that the mail lacks, or null. */
    private static String missingField(JSONObject mail) {
        // Checks only these fields and names just the first gap, with one fixed message;
        // SendGrid's own API also requires a type on each content entry.
        JSONObject from = mail.optJSONObject("from");
        if (from == null || from.optString("email").isEmpty()) return "from.email";
        if (mail.optString("subject").isEmpty()) return "subject";
        JSONArray personalizations = mail.optJSONArray("personalizations", new JSONArray());
        if (personalizations.isEmpty()) return "personalizations";
        for (Object personalization : personalizations) {
            if (((JSONObject) personalization).optJSONArray("to", new JSONArray()).isEmpty()) return "personalizations.to";
        }
        JSONArray contents = mail.optJSONArray("content", new JSONArray());
        if (contents.isEmpty() || contents.getJSONObject(0).optString("value").isEmpty()) return "content";
        for (Object attachment : mail.optJSONArray("attachments", new JSONArray())) {
            if (((JSONObject) attachment).optString("filename").isEmpty()) return "attachments.filename";
            try {
                Base64.getDecoder().decode(((JSONObject) attachment).optString("content"));
            } catch (IllegalArgumentException e) {
                return "attachments.content";
            }
        }
        return null;
    }

    private static void print(JSONObject mail) {
        System.out.println("From: " + mail.getJSONObject("from").getString("email"));
        for (Object personalization : mail.getJSONArray("personalizations")) {
            for (Object to : ((JSONObject) personalization).getJSONArray("to")) {
                System.out.println("To: " + ((JSONObject) to).getString("email"));
            }
        }
        System.out.println("Subject: " + mail.getString("subject"));
        System.out.println(mail.getJSONArray("content").getJSONObject(0).getString("value"));
        for (Object attachment : mail.optJSONArray("attachments", new JSONArray())) {
            System.out.println("Attachment: " + ((JSONObject) attachment).getString("filename") + ", "
                + Base64.getDecoder().decode(((JSONObject) attachment).getString("content")).length + " bytes");
        }
    }
}
