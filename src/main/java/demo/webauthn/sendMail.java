/*
 * Builds plain-text notification mails and posts them through a SendGrid client held in static
 * fields. init creates the single instance, and its constructor reads the API client and the
 * comma-separated internal receiver list from the environment into shared static state that every
 * mail method reads. Each public method picks a subject, and sometimes a link, by matching
 * NODE_ENV. It then fills a Mail with one Personalization per recipient and one text/plain
 * Content, and hands it to send, which posts it to the mail/send endpoint. Exceptions from send
 * are caught and logged inside each method instead of reaching the caller.
 */
package demo.webauthn;

import com.authentrend.webauthn.extension.appid.InvalidAppIdException;
import com.sendgrid.Method;
import com.sendgrid.Request;
import com.sendgrid.Response;
import com.sendgrid.SendGrid;
import com.sendgrid.helpers.mail.Mail;
import com.sendgrid.helpers.mail.objects.Attachments;
import com.sendgrid.helpers.mail.objects.Content;
import com.sendgrid.helpers.mail.objects.Email;
import com.sendgrid.helpers.mail.objects.Personalization;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All state lives in static fields and every mail method is static, so the instance only marks
 * that init has run; the mail methods never go through getInstance.
 */
public class sendMail {
    /**
     * Assigned once by init under the class lock; getInstance reads it without locking and fails
     * with an AssertionError while it is still null.
     */
    private static sendMail singleton = null;

    private static final Logger logger = LoggerFactory.getLogger(sendMail.class);

    /**
     * Starts as an empty array, so until the constructor parses SYSTEM_EMAIL_RECEIVER the internal
     * notice mails are built with no recipients at all.
     */
    private static String[] SYSTEM_EMAIL_RECEIVER = new String[0];

    /**
     * Client used by send; it stays null until init runs and also when no API key is set, and send
     * checks it before every request.
     */
    private static SendGrid sgMail = null;

    // with no SENDGRID_API_KEY no client is configured, so sending is skipped; SENDGRID_HOST
    // (host:port) points the client at that server over plain http
    private static SendGrid getSendGridClient() {
        String apiKey = System.getenv("SENDGRID_API_KEY");
        String host = System.getenv("SENDGRID_HOST");
        SendGrid sgMail = null;
        if (apiKey != null) {
            sgMail = new SendGrid(apiKey, host != null);
            if (host != null) sgMail.setHost(host);
        }
        return sgMail;
    }

    /**
     * Private so that only init builds the instance; it overwrites the static client and receiver
     * list, so every static method sees the values read here from then on.
     */
    private sendMail() {

        sgMail = getSendGridClient();
        String receivers = System.getenv("SYSTEM_EMAIL_RECEIVER");
        // The pattern removes whitespace around each comma, so "a@x , b@y" gives the two entries
        // a@x and b@y; an unset variable keeps the empty array.
        if (receivers != null) SYSTEM_EMAIL_RECEIVER = receivers.split("\\s*,\\s*");
    }

    /**
     * synchronized so that two threads calling it together cannot both build an instance and read
     * the environment twice; later calls return the first instance without rereading, so
     * environment changes after init are not seen.
     */
    public static synchronized sendMail init() throws InvalidAppIdException, CertificateException {
        if (singleton != null) {
            return singleton;
        } else {
            singleton = new sendMail();
        }
        return singleton;
    }

    /**
     * Never builds the instance, unlike init; init must have returned at least once before this is
     * called.
     */
    public static sendMail getInstance() throws InvalidAppIdException, CertificateException {
        if (singleton == null) {
            throw new AssertionError("run init first");
        }
        return singleton;
    }

    /**
     * Inserted straight after the host in the test-branch links; while it is empty, that link has
     * the same host part as the default one.
     */
    private static String DEPLOY_PORT = "";
    private static final String AUTHFI_SENDER_EMAIL = "support@mailer.example";

    /**
     * Indexed by month minus one in invoices, so month 1 gives January and 12 gives December; a
     * month outside 1 to 12 throws IndexOutOfBoundsException, which the try in that method catches
     * and logs.
     */
    private static final List<String> Months = new ArrayList<>(List.of(
        "January",
        "February",
        "March",
        "April",
        "May",
        "June",
        "July",
        "August",
        "September",
        "October",
        "November",
        "December")
    );
    
    /**
     * Expected values of the form key in expiry notifications; a form that matches neither leaves
     * the duration text empty.
     */
    private static final String NOTIFY_FORM_30_DAYS   = "30days";
    private static final String NOTIFY_FORM_7_DAYS    = "7days";

    private static final int SENDMAIL_TIMEOUT = 5000;
    
    // send email using sendGrid API
    private static int send(Mail mail) throws IOException {
        // With no client, the mail is not sent and 201 is reported. Callers that check the
        // status, like rescueMail, treat the skipped send as a success. Until init runs, sgMail is
        // also null, so the static methods can be called before init and take this same path.
        if (sgMail == null) return 201;

        Request request = new Request();
        request.setMethod(Method.POST);
        request.setEndpoint("mail/send");
        request.setBody(mail.build());
        Response response = sgMail.api(request);
        // The status code and response body are written to the log on every real send, whatever
        // the outcome.
        logger.error("send by sendgrid: status code: {}, status response: {}", 
        response.getStatusCode(), response.getBody());

        return response.getStatusCode();
    }

    public static void newRegisterMail(String verificationCode, String targetEmail, String companyName) {

        String tokenValue = Base64.getUrlEncoder().encodeToString(targetEmail.getBytes(StandardCharsets.UTF_8));
        // Copied into a list only for the loop further down; an empty receiver array leaves the
        // notice mail with no personalizations.
        ArrayList<String> notifyReceiver = new ArrayList<>(List.of(SYSTEM_EMAIL_RECEIVER));

        String mailTitle;
        String notifyMailTitle;
        // Default link used by the named environments; only the test branch rebuilds it, adding
        // DEPLOY_PORT after the host.
        String mailRedirectURL = String.format("https://%s/login?signupEmail=%s",
               System.getenv("SERVER_URL"), tokenValue);

        // A switch on a String compares with equals, so NODE_ENV must match a case exactly, letter
        // case included; any value that matches no case takes the test branch.
        switch (System.getenv("NODE_ENV")) {
            case "development":  //stage
                mailTitle = "[AT.AuthFi - Stage] Please verify your email to get started";
                notifyMailTitle = String.format("[AT.AuthFi - Stage]【Customer Register】 \"%s\" is trying to register a new account", targetEmail);
                break;
            case "production_jp_mirror_1":  //production (jp)
                mailTitle = "[AT.AuthFi] Please verify your email to get started";
                notifyMailTitle = String.format("[AT.AuthFi]【Customer Register】 \"%s\" is trying to register a new account", targetEmail);
                break;
            case "production_europe":  //production (europe)
                mailTitle = "[AT.AuthFi] Please verify your email to get started";
                notifyMailTitle = String.format("[AT.AuthFi Europe]【Customer Register】 \"%s\" is trying to register a new account", targetEmail);
                break;
            case "on_premise":  //on_premise
                mailTitle = "[AT.AuthFi On Premise] Please verify your email to get started";
                notifyMailTitle = String.format("[AT.AuthFi On Premise]【Customer Register】 \"%s\" is trying to register a new account", targetEmail);
                break;
            default:  //test
                mailTitle = "[AT.AuthFi Test] Please verify your email to get started";
                notifyMailTitle = String.format("[AT.AuthFi Test]【Customer Register】 \"%s\" is trying to register a new account", targetEmail);
                // The test link puts DEPLOY_PORT between the SERVER_URL host and the path.
                mailRedirectURL = String.format("https://%s%s/login?signupEmail=%s",
                System.getenv("SERVER_URL"), DEPLOY_PORT, tokenValue);
        }

        Mail msgMail = new Mail();
        msgMail.setFrom(new Email(AUTHFI_SENDER_EMAIL));
        msgMail.setSubject(mailTitle);
        Personalization personalizationMsg = new Personalization();
        personalizationMsg.addTo(new Email(targetEmail));
        msgMail.addPersonalization(personalizationMsg);
        // The greeting names companyName, not the recipient, and the same code and link appear in
        // the body.
        String msg = String.format("Hi %s,\n\n"+
        "Welcome to AT.AuthFi! Please enter the code below to continue with your AT.AuthFi account:\n" +
        "Email Verification Code: [%s]\n" +
        "Please note the code will expire in 48 hours.\n" +
        "Please contact our customer service team if you have any questions.\n" +
        "Redirect URL: %s\n\n" +
        "Sincerely,\n" +
        "ExampleCorp, AT.AuthFi\n", 
        companyName, verificationCode, mailRedirectURL);
        
        Content content = new Content();
        content.setType("text/plain");
        content.setValue(msg);
        msgMail.addContent(content);

        Mail notifyMail = new Mail();
        notifyMail.setFrom(new Email(AUTHFI_SENDER_EMAIL));
        notifyMail.setSubject(notifyMailTitle);
        // One Personalization per receiver, so SendGrid delivers a separate copy to each address
        // instead of listing them all in one To field.
        for(String notifyName : notifyReceiver) {
            Personalization personalizationNotify = new Personalization();
            personalizationNotify.addTo(new Email(notifyName));
            notifyMail.addPersonalization(personalizationNotify);
        }
        String notifyMsg = String.format("Hi ExampleCorp,\n\n" +
        "This is a notify from AuthFi service.\n" +
        "There is a user email\n" +
        "%s\n" +
        "just signup on AuthFi for company %s.\n\n" +
        "Sincerely,\n" +
        "ExampleCorp, AT.AuthFi\n", 
        targetEmail, companyName);

        Content notifyContent = new Content();
        notifyContent.setType("text/plain");
        notifyContent.setValue(notifyMsg);
        notifyMail.addContent(notifyContent);

        // Both sends share one try, so an exception from the first means the notice is never sent;
        // the returned status codes are not checked here.
        try {
            send(msgMail);
            send(notifyMail);
        } catch (Exception e) {
            logger.error("send new customer register email to {} failed: {}", targetEmail, e.getMessage());
        }
    }

    /**
     * Mails only the internal receivers, asking them to activate the named relying party; the
     * subject and body both show rpName followed by hostname in parentheses.
     */
    public static void applyActiveMail(String rpName, String hostname) {
        String mailTitle;

        // Same exact-match environment choice as the register mail; only the subject prefix
        // differs between branches.
        switch (System.getenv("NODE_ENV")) {
            case "development":  //stage
                mailTitle = String.format("[AT.AuthFi - Stage]【Active Request】 To apply for an active account: %s(%s)", rpName, hostname);
                break;
            case "production_jp_mirror_1":  //production (jp)
                mailTitle = String.format("[AT.AuthFi]【Active Request】 To apply for an active account: %s(%s)", rpName, hostname);
                break;
            case "production_europe":  //production (europe)
                mailTitle = String.format("[AT.AuthFi Europe]【Active Request】 To apply for an active account: %s(%s)", rpName, hostname);
                break;
            case "on_premise":  //on_premise
                mailTitle = String.format("[AT.AuthFi On Premise]【Active Request】 To apply for an active account: %s(%s)", rpName, hostname);
                break;
            default:  //test
                mailTitle = String.format("[AT.AuthFi Test]【Active Request】 To apply for an active account: %s(%s)", rpName, hostname);
        }
        Mail msgMail = new Mail();
        msgMail.setFrom(new Email(AUTHFI_SENDER_EMAIL));
        msgMail.setSubject(mailTitle);
        // Iterates the shared array directly; with no receivers configured, the mail carries no
        // personalization.
        for(String notifyName : SYSTEM_EMAIL_RECEIVER) {
            Personalization personalizationMsg = new Personalization();
            personalizationMsg.addTo(new Email(notifyName));
            msgMail.addPersonalization(personalizationMsg);
        }
        String msg = String.format("Your customer %s(%s) would like to request an active account,\n" +
        "Please confirm with the customer and set it up on the AT.AuthFi website.\n\n" +
        "Sincerely,\n" +
        "ExampleCorp, AT.AuthFi\n",
        rpName, hostname);
        Content content = new Content();
        content.setType("text/plain");
        content.setValue(msg);
        msgMail.addContent(content);
        try {
            send(msgMail);
        } catch (Exception e) {
            logger.error("send contact ExampleCorp email for {} failed: {}", hostname, e.getMessage());
        }
    }

    /**
     * The whole build and send sits inside one try, so an encoding or formatting error, such as a
     * null targetEmail, is logged the same way as a failed send.
     */
    public static void rescueMail(String verificationCode, String targetEmail) {

        try {
            String tokenValue = Base64.getUrlEncoder().encodeToString(targetEmail.getBytes(StandardCharsets.UTF_8));

            String mailTitle;
            // The named environments link to the rescue page, while the test branch in the switch
            // below builds a login-page link instead.
            String mailRedirectURL = String.format("https://%s/rescue?signupEmail=%s",
               System.getenv("SERVER_URL"), tokenValue);

            switch (System.getenv("NODE_ENV")) {
                case "development":  //stage
                    mailTitle = "[AT.AuthFi - Stage] Please verify your email to rescue your account";
                    break;
                case "production_jp_mirror_1":  //production (jp)
                    mailTitle = "[AT.AuthFi] Please verify your email to rescue your account";
                    break;
                case "production_europe":  //production (europe)
                    mailTitle = "[AT.AuthFi] Please verify your email to rescue your account";
                    break;
                case "on_premise":  //on_premise
                    mailTitle = "[AT.AuthFi On Premise] Please verify your email to rescue your account";
                    break;
                default:  //test
                    mailTitle = "[AT.AuthFi Test] Please verify your email to rescue your account";
                    mailRedirectURL = String.format("https://%s%s/login?signupEmail=%s",
                    System.getenv("SERVER_URL"), DEPLOY_PORT, tokenValue);
            }

            Mail msgMail = new Mail();
            msgMail.setFrom(new Email(AUTHFI_SENDER_EMAIL));
            msgMail.setSubject(mailTitle);
            Personalization personalizationMsg = new Personalization();
            personalizationMsg.addTo(new Email(targetEmail));
            msgMail.addPersonalization(personalizationMsg);
            String msg = String.format("Your verification code is %s.\nPlease check\n%s\n\nSincerely,\nExampleCorp, AT.AuthFi\n", verificationCode, mailRedirectURL);
            Content content = new Content();
            content.setType("text/plain");
            content.setValue(msg);
            msgMail.addContent(content);

            // Only 200, 201 and 202 (queued) count as success. Any other status is turned into an
            // exception so that it reaches the log below.
            int status = send(msgMail);
            if(status != 200 && status != 201 && status != 202) {
                throw new RuntimeException("error_send_email_fail");
            }
        } catch (Exception e) {
            logger.error("send lost key rescue email to {} failed: {}", targetEmail, e.getMessage());
        }
    }

    /**
     * Uses the same body layout as the register mail, but with a fixed greeting name and a
     * rescue-page link; nothing goes to the internal receivers, and the send status is not
     * checked.
     */
    public static void newAdminMail(String verificationCode, String targetEmail) {

        String tokenValue = Base64.getUrlEncoder().encodeToString(targetEmail.getBytes(StandardCharsets.UTF_8));

        String mailTitle;
        // As in rescueMail, only the test branch below replaces this rescue link with a login link
        // that includes DEPLOY_PORT.
        String mailRedirectURL = String.format("https://%s/rescue?signupEmail=%s",
               System.getenv("SERVER_URL"), tokenValue);
        
        switch (System.getenv("NODE_ENV")) {
            case "development":  //stage
                mailTitle = "[AT.AuthFi - Stage] Please verify your email to get started as an admin in ExampleCorp";
                break;
            case "production_jp_mirror_1":  //production (jp)
                mailTitle = "[AT.AuthFi] Please verify your email to get started as an admin in ExampleCorp";
                break;
            case "production_europe":  //production (europe)
                mailTitle = "[AT.AuthFi] Please verify your email to get started as an admin in ExampleCorp";
                break;
            case "on_premise":  //on_premise
                mailTitle = "[AT.AuthFi - On Premise] Please verify your email to get started as an admin in ExampleCorp";
                break;
            default:  //test
                mailTitle = "[AT.AuthFi Test] Please verify your email to get started as an admin in ExampleCorp";
                mailRedirectURL = String.format("https://%s%s/login?signupEmail=%s",
                System.getenv("SERVER_URL"), DEPLOY_PORT, tokenValue);
        }

        Mail msgMail = new Mail();
        msgMail.setFrom(new Email(AUTHFI_SENDER_EMAIL));
        msgMail.setSubject(mailTitle);
        Personalization personalizationMsg = new Personalization();
        personalizationMsg.addTo(new Email(targetEmail));
        msgMail.addPersonalization(personalizationMsg);
        String msg = String.format("Hi %s,\n\n"+
        "Welcome to AT.AuthFi! Please enter the code below to continue with your AT.AuthFi account:\n" +
        "Email Verification Code: [%s]\n" +
        "Please note the code will expire in 48 hours.\n" +
        "Please contact our customer service team if you have any questions.\n" +
        "Redirect URL: %s\n\n" +
        "Sincerely,\n" +
        "ExampleCorp, AT.AuthFi\n", 
        "ExampleCorp", verificationCode, mailRedirectURL);
        Content content = new Content();
        content.setType("text/plain");
        content.setValue(msg);
        msgMail.addContent(content);

        try {
            send(msgMail);
        } catch (Exception e) {
            logger.error("send new admin email to {} failed: {}", targetEmail, e.getMessage());
        }
    }

    /**
     * Unlike the other builders it does not read NODE_ENV, so the subject and the rescue-page link
     * are the same in every environment; companyName fills the greeting.
     */
    public static void newManagerMail(String verificationCode, String targetEmail, String companyName) {

        String tokenValue = Base64.getUrlEncoder().encodeToString(targetEmail.getBytes(StandardCharsets.UTF_8));

        String mailTitle;
        String mailRedirectURL = String.format("https://%s/rescue?signupEmail=%s",
           System.getenv("SERVER_URL"), tokenValue);
        
        mailTitle = "[AT.AuthFi] Please verify your email to get started as an admin in AuthFi";
        
        Mail msgMail = new Mail();
        msgMail.setFrom(new Email(AUTHFI_SENDER_EMAIL));
        msgMail.setSubject(mailTitle);
        Personalization personalizationMsg = new Personalization();
        personalizationMsg.addTo(new Email(targetEmail));
        msgMail.addPersonalization(personalizationMsg);
        String msg = String.format("Hi %s,\n\n"+
        "Welcome to AT.AuthFi! Please enter the code below to continue with your AT.AuthFi account:\n" +
        "Email Verification Code: [%s]\n" +
        "Please note the code will expire in 48 hours.\n" +
        "Please contact our customer service team if you have any questions.\n" +
        "Redirect URL: %s\n\n" +
        "Sincerely,\n" +
        "ExampleCorp, AT.AuthFi\n", 
        companyName, verificationCode, mailRedirectURL);
        Content content = new Content();
        content.setType("text/plain");
        content.setValue(msg);
        msgMail.addContent(content);

        try {
            send(msgMail);
        } catch (Exception e) {
            logger.error("send new manager email to {} failed: {}", targetEmail, e.getMessage());
        }
    }

    /**
     * Each element is cast to JSONObject and must hold rpName, filePath, fileName, month, year,
     * companyName and rpOrigin; each invoice is mailed on its own to the internal receivers, with
     * the file attached as a PDF.
     */
    public static void invoices(JSONArray invoiceFiles) {
        // toLowerCase makes this early return case-insensitive, so any spelling of on_premise
        // returns before any file is read; the switch below needs an exact match.
        if(System.getenv("NODE_ENV").toLowerCase().equals("on_premise")){
            return;
        }
        // The try covers only the file read, mail build and send. A missing rpName key throws
        // while the subject is built, outside the try, which ends the loop over the remaining
        // invoices.
        invoiceFiles.forEach(invoice -> {
            String invoiceReceiveEmail;
            String serviceName;
            String mailTitle;
            switch (System.getenv("NODE_ENV")) {
                case "development":  //stage
                    serviceName = "AuthFi Stage";
                    mailTitle = String.format("[AT.AuthFi - Stage]【Monthly Bill】 Invoice for %s", ((JSONObject) invoice).getString("rpName"));
                    break;
                case "production_jp_mirror_1":  //production (jp)
                    invoiceReceiveEmail = "billing.contact@mailer.example";
                    serviceName = "AuthFi";
                    mailTitle = String.format("[AT.AuthFi]【Monthly Bill】 Invoice for %s", ((JSONObject) invoice).getString("rpName"));
                    break;
                case "production_europe":  //production (europe)
                    invoiceReceiveEmail = "billing.contact@mailer.example";
                    serviceName = "AuthFi";
                    mailTitle = String.format("[AT.AuthFi Europe]【Monthly Bill】 Invoice for %s", ((JSONObject) invoice).getString("rpName"));
                    break;
                case "on_premise":  //on_premise
                    invoiceReceiveEmail = "billing.contact@mailer.example";
                    serviceName = "AuthFi";
                    mailTitle = String.format("[AT.AuthFi On Premise]【Monthly Bill】 Invoice for %s", ((JSONObject) invoice).getString("rpName"));
                    break;
                default:  //test
                    serviceName = "AuthFi Test";
                    mailTitle = String.format("[AT.AuthFi Test]【Monthly Bill】 Invoice for %s", ((JSONObject) invoice).getString("rpName"));
            }
            try{
                // Read the file and get the Base64-encoded content
                Path file = Paths.get(((JSONObject) invoice).getString("filePath"));
                byte[] fileContentBytes = Files.readAllBytes(file);
                // SendGrid expects attachment content as standard Base64, so the plain encoder is
                // used here instead of the URL-safe one used for links.
                String fileContentString = Base64.getEncoder().encodeToString(fileContentBytes);

                Attachments attachments = new Attachments();
                attachments.setType("application/pdf");
                attachments.setContent(fileContentString);
                attachments.setDisposition("attachment");
                // .pdf is always appended, so fileName is expected without an extension; for
                // example, inv-3 becomes inv-3.pdf.
                attachments.setFilename(((JSONObject) invoice).getString("fileName") + ".pdf");

                Mail msgMail = new Mail();
                msgMail.setFrom(new Email(AUTHFI_SENDER_EMAIL));
                msgMail.setSubject(mailTitle);
                for(String notifyName : SYSTEM_EMAIL_RECEIVER) {
                    Personalization personalizationMsg = new Personalization();
                    personalizationMsg.addTo(new Email(notifyName));
                    msgMail.addPersonalization(personalizationMsg);
                }
                String msg = String.format(
                    "Hi ExampleCorp,\n\n" +
                    "%s has generated %s %s invoices.\n\n" +
                    "Company: %s\n" + 
                    "Name: %s\n" + 
                    "host: %s\n\n\n" +
                    "Sincerely,\n" +
                    "AT.AuthFi\n",
                    serviceName,
                    Months.get(((JSONObject) invoice).getInt("month") - 1),
                    ((JSONObject) invoice).getInt("year"),
                    ((JSONObject) invoice).getString("companyName"),
                    ((JSONObject) invoice).getString("rpName"),
                    ((JSONObject) invoice).getString("rpOrigin")
                );
                Content content = new Content();
                content.setType("text/plain");
                content.setValue(msg);
                msgMail.addContent(content);
                msgMail.addAttachments(attachments);
                // The status returned by send is ignored; only exceptions reach the log below, and
                // the loop then goes on to the next invoice.
                send(msgMail);
            } catch(Exception e) {
                logger.error("send invoices email failed: {}", e.getMessage());
            }
        });
    }

    /**
     * Sends one notice per entry to the internal receivers, each naming a relying party whose
     * subscription ends soon; entries need form, rpOrigin, rpName and companyName keys.
     */
    public static void NotifyWhenSubscriptionExpire(JSONArray waitToSendNotification) {
        // Case-insensitive early return, as in invoices, so no expiry notices go out in any
        // spelling of on_premise.
        if(System.getenv("NODE_ENV").toLowerCase().equals("on_premise")){
            return;
        }
        String notifyReceiver;
        String mailTitle;
        // Only the subject prefix chosen here is shared by every notice in the loop below; it is
        // picked once, before the loop starts.
        switch (System.getenv("NODE_ENV")) {
            case "development":  //stage
                mailTitle = "[AuthFi - Stage] Relying Party";
                break;
            case "production_jp_mirror_1":  //production (jp)
                notifyReceiver = "billing.contact@mailer.example";
                mailTitle = "[AuthFi] Relying Party";
                break;
            case "production_europe":  //production (europe)
                notifyReceiver = "billing.contact@mailer.example";
                mailTitle = "[AuthFi Europe] Relying Party";
                break;
            case "on_premise":  //on_premise
                notifyReceiver = "billing.contact@mailer.example";
                mailTitle = "[AuthFi On Premise] Relying Party";
                break;
            default:  //test
                mailTitle = "[AuthFi - Test] Relying Party";
        }

        // Only the send is wrapped in a try. A missing form, rpOrigin, rpName or companyName key
        // throws out of forEach and skips the remaining notifications.
        waitToSendNotification.forEach(notification -> {
            // Starts empty, so a form that matches neither constant leaves the body reading "will
            // expire in ." with no duration.
            String duration = "";
            // The form is compared case-insensitively with the NOTIFY_FORM_* constants' values.
            if(((JSONObject) notification).getString("form").equalsIgnoreCase(NOTIFY_FORM_30_DAYS)) {
                duration = "30 days";
            } else if(((JSONObject) notification).getString("form").equalsIgnoreCase(NOTIFY_FORM_7_DAYS)) {
                duration = "7 days";
            }
            Mail msgMail = new Mail();
            msgMail.setFrom(new Email(AUTHFI_SENDER_EMAIL));
            // The subject joins the prefix, a space and the origin; for example, prefix P and
            // rpOrigin O give "P O will be expire soon".
            msgMail.setSubject(String.format("%s %s will be expire soon", mailTitle, ((JSONObject) notification).getString("rpOrigin")));
            for(String notifyName : SYSTEM_EMAIL_RECEIVER) {
                Personalization personalizationMsg = new Personalization();
                personalizationMsg.addTo(new Email(notifyName));
                msgMail.addPersonalization(personalizationMsg);
            }
            String msg = String.format(
                "Hello manager,\n\n" +
                "You customer: %s%s\n" + 
                "under company: %s\n" + 
                "WebAuthn service subscription will expire in %s.\n\n" +
                "If this service will go on, please login to AuthFi system and extend\n" +
                "relying party subscription expire date.\n\n\n" +
                "Sincerely,\n" +
                "AuthFi.\n",
                ((JSONObject) notification).getString("rpName"),
                ((JSONObject) notification).getString("rpOrigin"),
                ((JSONObject) notification).getString("companyName"),
                duration
            );
            Content content = new Content();
            content.setType("text/plain");
            content.setValue(msg);
            msgMail.addContent(content);
            try {
                // A failed send is logged and forEach moves on to the next notification; the
                // status code is not checked.
                send(msgMail);
            } catch (Exception e) {
                logger.error("send subscription end up email failed: {}", e.getMessage());
            }
        });
    }
}
