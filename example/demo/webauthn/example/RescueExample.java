/*
 * Example of the web layer's part in the account rescue flow: a rescue request as a JSON text is
 * built into RescuePlanRequest and validated; a valid one gets a rescue mail with a fresh code.
 */
package demo.webauthn.example;

import demo.webauthn.data.RescuePlanRequest;
import demo.webauthn.sendMail;

import java.security.SecureRandom;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;

import org.json.JSONObject;

public class RescueExample {
    public static void main(String[] args) throws Exception {
        RescuePlanRequest request = new RescuePlanRequest(new JSONObject(args[0]));
        Set<ConstraintViolation<RescuePlanRequest>> violations =
            Validation.buildDefaultValidatorFactory().getValidator().validate(request);
        violations.forEach(violation -> System.out.println(violation.getMessage()));
        if (violations.isEmpty()) {
            sendMail.init();
            sendMail.rescueMail(String.valueOf(100000 + new SecureRandom().nextInt(900000)), request.getEmail());
        }
    }
}
