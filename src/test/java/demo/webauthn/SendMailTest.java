/*
 * Tests sendMail's mail jobs against a local SendGridStandIn server. The server starts once, on
 * the port taken from SENDGRID_HOST, and sendMail is then initialized. Each test runs one job and
 * inspects the JSON mails the server kept in SendGridStandIn.received, which is emptied before
 * every test. Helpers pull the recipients and the first content value out of a kept mail. logOf
 * captures System.err while a job runs, so a test can check what the job wrote there.
 */
package demo.webauthn;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sendgrid.SendGridStandIn;

/**
 * Each mail job sent through the SendGrid stand-in that Surefire's settings point sendMail at.
 */
class SendMailTest {
    private static final List<String> SYSTEM_RECEIVERS = List.of("ops@example.com", "billing@example.com");

    private static HttpServer server;

    @BeforeAll
    static void start() throws Exception {
        // SENDGRID_HOST must read host:port, because the text after the first colon is parsed as
        // the port. A value without a colon throws before the server starts.
        server = SendGridStandIn.start(Integer.parseInt(System.getenv("SENDGRID_HOST").split(":")[1]));
        sendMail.init();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    @BeforeEach
    void clear() {
        // received is static and shared by every test, so it is cleared before each one. Otherwise
        // size checks such as onlyMail's would also count mails from earlier tests.
        SendGridStandIn.received.clear();
    }

    /**
     * Flattens every personalization's to list into one list of addresses, in order. A mail
     * without personalizations or a to array makes getJSONArray throw.
     */
    private static List<String> recipients(JSONObject mail) {
        List<String> recipients = new ArrayList<>();
        for (Object personalization : mail.getJSONArray("personalizations")) {
            for (Object to : ((JSONObject) personalization).getJSONArray("to")) {
                recipients.add(((JSONObject) to).getString("email"));
            }
        }
        return recipients;
    }

    /**
     * Reads only the first content entry's value and ignores any other entries.
     */
    private static String text(JSONObject mail) {
        return mail.getJSONArray("content").getJSONObject(0).getString("value");
    }

    /**
     * Fails unless exactly one mail was kept, so it also proves the job sent no extra mail.
     */
    private static JSONObject onlyMail() {
        assertEquals(1, SendGridStandIn.received.size());
        return SendGridStandIn.received.get(0);
    }

    /**
     * System.err is swapped for an in-memory stream and restored in finally, even if the job
     * throws, so later output goes back to the real stream. The captured bytes are read as UTF-8,
     * matching the PrintStream's charset.
     */
    private static String logOf(Runnable job) {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            job.run();
        } finally {
            System.setErr(err);
        }
        return log.toString(StandardCharsets.UTF_8);
    }

    @Test
    void clientFromSettings() throws Exception {
        // The client returned by init and the one getInstance hands out afterwards must be the
        // same object.
        assertSame(sendMail.init(), sendMail.getInstance());
    }

    @Test
    void signUp() {
        sendMail.newRegisterMail("123456", "new@example.com", "Acme");
        List<JSONObject> mails = SendGridStandIn.received;
        // A sign-up sends two mails in this order: first the code to the user, then a notice to
        // both system receivers.
        assertEquals(2, mails.size());
        assertEquals(List.of("new@example.com"), recipients(mails.get(0)));
        assertTrue(text(mails.get(0)).contains("[123456]"));
        assertTrue(text(mails.get(0)).contains("https://auth.example.com/login?signupEmail="
            + Base64.getUrlEncoder().encodeToString("new@example.com".getBytes(StandardCharsets.UTF_8))));
        assertEquals(SYSTEM_RECEIVERS, recipients(mails.get(1)));
        assertTrue(text(mails.get(1)).contains("new@example.com\njust signup on"));
        assertTrue(text(mails.get(1)).contains("for company Acme."));
    }

    @Test
    void activationRequest() {
        sendMail.applyActiveMail("Acme RP", "rp.example.com");
        JSONObject mail = onlyMail();
        assertEquals(SYSTEM_RECEIVERS, recipients(mail));
        assertTrue(text(mail).contains("Acme RP(rp.example.com) would like to request an active account"));
    }

    @Test
    void accountRescue() {
        // The log must not hold the failure line for this address. So a mail the server kept, but
        // that sendMail reported as failed, still fails the test.
        String log = logOf(() -> sendMail.rescueMail("654321", "user@example.com"));
        assertEquals(List.of("user@example.com"), recipients(onlyMail()));
        assertTrue(text(onlyMail()).startsWith("Your verification code is 654321."));
        assertFalse(log.contains("rescue email to user@example.com failed"), log);
    }

    @Test
    void newAdmin() {
        sendMail.newAdminMail("111111", "admin@example.com");
        assertEquals(List.of("admin@example.com"), recipients(onlyMail()));
        assertTrue(text(onlyMail()).contains("Email Verification Code: [111111]"));
    }

    @Test
    void newManager() {
        sendMail.newManagerMail("222222", "manager@example.com", "Acme");
        assertEquals(List.of("manager@example.com"), recipients(onlyMail()));
        assertTrue(text(onlyMail()).startsWith("Hi Acme,"));
        assertTrue(text(onlyMail()).contains("Email Verification Code: [222222]"));
    }

    @Test
    void monthlyInvoices(@TempDir Path folder) throws Exception {
        // The bytes include zeros, so the Base64 round trip at the end checks binary content and
        // not just text.
        byte[] pdf = {'%', 'P', 'D', 'F', 0, 1, 2};
        Files.write(folder.resolve("INV-2.pdf"), pdf);
        // org.json's lenient parser accepts unquoted keys and single-quoted strings, so this
        // template parses. Month 3 is expected to show as its name in the mail text.
        String invoice = "{rpName:'Acme RP', filePath:'%s', fileName:'%s', month:3, year:2026, companyName:'Acme', rpOrigin:'rp.example.com'}";
        // The first invoice points at a file that is never written, so its failure is expected in
        // the log. The second invoice still goes out as the only mail, with INV-2.pdf as its first
        // attachment.
        JSONArray invoices = new JSONArray()
            .put(new JSONObject(String.format(invoice, folder.resolve("missing.pdf"), "INV-1")))
            .put(new JSONObject(String.format(invoice, folder.resolve("INV-2.pdf"), "INV-2")));
        String log = logOf(() -> sendMail.invoices(invoices));
        assertTrue(log.contains("send invoices email failed"), log);
        JSONObject mail = onlyMail();
        assertEquals(SYSTEM_RECEIVERS, recipients(mail));
        assertTrue(text(mail).contains("March 2026 invoices"));
        JSONObject attachment = mail.getJSONArray("attachments").getJSONObject(0);
        assertEquals("INV-2.pdf", attachment.getString("filename"));
        assertArrayEquals(pdf, Base64.getDecoder().decode(attachment.getString("content")));
    }

    @Test
    void subscriptionExpiry() {
        String notice = "{form:'%s', rpName:'Acme RP', rpOrigin:'rp.example.com', companyName:'Acme'}";
        // Two notices give two mails in the same order. Only the second mail's recipients are
        // checked against the system receivers.
        sendMail.NotifyWhenSubscriptionExpire(new JSONArray()
            .put(new JSONObject(String.format(notice, "30days")))
            .put(new JSONObject(String.format(notice, "7days"))));
        List<JSONObject> mails = SendGridStandIn.received;
        assertEquals(2, mails.size());
        assertEquals(SYSTEM_RECEIVERS, recipients(mails.get(1)));
        assertTrue(text(mails.get(0)).contains("will expire in 30 days."));
        assertTrue(text(mails.get(1)).contains("will expire in 7 days."));
    }
}
