/*
 * Builds each request type of the data package from JSON text and runs the default Bean Validation
 * validator on it. Each test compares the set of violation messages, which are message keys, with
 * the expected set. Valid cases expect an empty set, and invalid ones mostly vary one field at a
 * time so each key can be tied to one input. Addresses go in as unpadded URL-safe Base64 through
 * url, and JSON is written with single quotes, which org.json accepts. One test checks that
 * RegistrationRequest compares by the content of its ByteArray.
 */
package demo.webauthn.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.authentrend.webauthn.data.ByteArray;
import com.authentrend.webauthn.data.PublicKeyCredentialCreationOptions;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Each request built from JSON and checked by the default Validator, as the web layer does.
 */
class RequestValidationTest {
	/**
	 * Built once and shared by every test.
	 */
	private static final Validator validator = Validation.buildDefaultValidatorFactory().getValidator();

	private static final String EMAIL = url("user@example.com");

	private static String url(String text) {
		// Padding is dropped. Java's Base64 decoders accept input without padding, so these texts
		// still count as valid Base64.
		return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	private static JSONObject json(String text) {
		return new JSONObject(text);
	}

	private static Set<String> messages(Object request) {
		// Collecting into a Set drops order and duplicates, so tests compare which keys fired, not
		// how often.
		return validator.validate(request).stream().map(ConstraintViolation::getMessage).collect(Collectors.toSet());
	}

	private static String assertion(String token, String id, String clientData, String authenticatorData, String userHandle) {
		// signature is fixed to q+/w, which uses the standard alphabet's + and /. loginResult
		// swaps it for a URL-safe text to provoke the signature error.
		return String.format("{token:'%s', id:'%s', response:{clientDataJSON:'%s', authenticatorData:'%s', signature:'q+/w', userHandle:'%s'}}",
			token, id, clientData, authenticatorData, userHandle);
	}

	@Test
	void loginOptions() {
		// An empty object passes as well, so none of these three fields is required.
		assertEquals(Set.of(), messages(new AssertionOptions(json("{email:'" + EMAIL + "', token:'dG9rZW4', uv:'preferred'}"))));
		assertEquals(Set.of(), messages(new AssertionOptions(json("{}"))));
		// 'always' is not among the accepted values, so only this key fires.
		assertEquals(Set.of("error_wrong_authenticator_selection_user_verification 2"),
			messages(new AssertionOptions(json("{uv:'always'}"))));
	}

	@Test
	void loginResult() {
		// An empty userHandle passes. id uses the URL-safe characters - and _, while
		// authenticatorData uses the standard + and /, so each field is held to its own alphabet.
		assertEquals(Set.of(), messages(new AssertionResult(json(assertion("dG9rZW4", "AQ-_", "eyJ9", "q+/w", "")))));
		JSONObject badSignature = json(assertion("dG9rZW4", "AQ-_", "eyJ9", "q+/w", "dXNlcg"));
		badSignature.getJSONObject("response").put("signature", "AQ-_");
		// AQ-_ is not standard Base64, so only the signature key fires.
		assertEquals(Set.of("error_assertion_invalid_signature"), messages(new AssertionResult(badSignature)));
		// A response missing all three fields gives one missing-key for each, while id AQID alone
		// passes.
		assertEquals(Set.of("error_assertion_clientDataJSON_missing", "error_assertion_authenticatorData_missing",
			"error_assertion_signature_missing"), messages(new AssertionResult(json("{id:'AQID'}"))));
	}

	@Test
	void registrationOptions() {
		assertEquals(Set.of(), messages(new AttestationOptions(json("{signupEmail:'" + EMAIL + "', authenticatorAttachment:'cross-platform'}"))));
		assertEquals(Set.of("error_wrong_authenticator_selection_attachment"),
			messages(new AttestationOptions(json("{signupEmail:'" + EMAIL + "', authenticatorAttachment:'usb'}"))));
	}

	@Test
	void keyRename() {
		String rename = "{credentialId:'AQID', signupEmail:'" + EMAIL + "', friendlyName:'%s'}";
		// 49 characters pass and 50 fail, so the name limit sits between the two.
		assertEquals(Set.of(), messages(new AttestationRename(json(String.format(rename, "k".repeat(49))))));
		assertEquals(Set.of("error_invalid_key_name"), messages(new AttestationRename(json(String.format(rename, "k".repeat(50))))));
	}

	@Test
	void registrationResult() {
		AttestationResult result = new AttestationResult(json("{id:'AQID', rawId:'AQID', type:'public-key', response:{attestationObject:'o2N'},"
			+ " clientDataJSON:'eyJ9', metadata:{}, rpId:'example.com', userName:'user', residentKey:true}"));
		assertEquals(Set.of(), messages(result));
		// The response object is kept as JSON, so its fields are read exactly as given.
		assertEquals("o2N", result.getResponse().getString("attestationObject"));
		assertTrue(result.getResidentKey());
		// With type missing and rawId AQ+/ outside the URL-safe alphabet, exactly these two keys
		// fire; the other absent fields raise nothing.
		assertEquals(Set.of("error_attestation_invalid_type", "error_invalid_key_id_data"),
			messages(new AttestationResult(json("{id:'AQID', rawId:'AQ+/'}"))));
	}

	@Test
	void sessionToken() {
		// Header and payload are unpadded URL-safe JSON objects, and the third part is any
		// URL-safe Base64. A missing token is rejected rather than skipped.
		String jwt = url("{\"alg\":\"HS256\"}") + "." + url("{\"sub\":\"1\"}") + ".c2ln";
		assertEquals(Set.of(), messages(new JWTToken(json("{token:'" + jwt + "'}"))));
		assertEquals(Set.of("error_invalid_session"), messages(new JWTToken(json("{}"))));
	}

	@Test
	void rescuePlan() {
		// The email here is a plain address, not Base64. A missing email is rejected too, unlike
		// the Base64 address fields.
		assertEquals(Set.of(), messages(new RescuePlanRequest(json("{email:'user@example.com'}"))));
		assertEquals(Set.of("error_wrong_user_name"), messages(new RescuePlanRequest(json("{email:'not-an-address'}"))));
		assertEquals(Set.of("error_wrong_user_name"), messages(new RescuePlanRequest(json("{}"))));
	}

	@Test
	void rescueCode() {
		// 100000 passes and 99999 fails, so the lower edge of the code is six digits. In the next
		// check, 999999 passes its code rule and only the missing signupEmail fires.
		assertEquals(Set.of(), messages(new RescueVerificationCodeRequest(json("{veriCode:100000, signupEmail:'" + EMAIL + "'}"))));
		assertEquals(Set.of("error_verification_code_is_incorrect"),
			messages(new RescueVerificationCodeRequest(json("{veriCode:99999, signupEmail:'" + EMAIL + "'}"))));
		assertEquals(Set.of("error_wrong_email_token"), messages(new RescueVerificationCodeRequest(json("{veriCode:999999}"))));
	}

	@Test
	void registrationCeremonyData() {
		PublicKeyCredentialCreationOptions options = new PublicKeyCredentialCreationOptions();
		// Requests built from equal byte arrays must be equal and hash alike, and must differ when
		// one byte differs. This relies on ByteArray comparing by content.
		Function<byte[], RegistrationRequest> request =
			id -> new RegistrationRequest("user", Optional.of("key"), new ByteArray(id), options, Optional.empty());
		assertEquals(request.apply(new byte[] {1, 2}), request.apply(new byte[] {1, 2}));
		assertEquals(request.apply(new byte[] {1, 2}).hashCode(), request.apply(new byte[] {1, 2}).hashCode());
		assertNotEquals(request.apply(new byte[] {1, 2}), request.apply(new byte[] {1, 3}));
	}

	@Test
	void blankAndEmptyText() {
		// A blank email fails instead of counting as absent. An empty token trips two constraints,
		// each with its own key.
		assertEquals(Set.of("error_wrong_user_name"), messages(new AssertionOptions(json("{email:' '}"))));
		assertEquals(Set.of("error_wrong_qrcode_token 1", "error_wrong_qrcode_token 2"), messages(new AssertionOptions(json("{token:''}"))));
		// An empty id gives only the missing-id key.
		assertEquals(Set.of("error_assertion_id_missing"), messages(new AssertionResult(json(assertion("dG9rZW4", "", "eyJ9", "q+/w", "")))));
	}

	@Test
	void base64Alphabets() {
		// Swapping the alphabets fails both fields: id must be URL-safe and authenticatorData
		// standard Base64.
		assertEquals(Set.of("error_assertion_invalid_id_type", "error_assertion_invalid_authenticatorData"),
			messages(new AssertionResult(json(assertion("dG9rZW4", "q+/w", "eyJ9", "AQ-_", "")))));
		// A ! in the token, a space in clientDataJSON and a space in userHandle fall outside both
		// alphabets, and each field reports its own key.
		assertEquals(Set.of("error_assertion_invalid_clientDataJSON", "error_assertion_invalid_userHandle", "error_wrong_qrcode_token"),
			messages(new AssertionResult(json(assertion("dG9r!", "AQID", "not base64", "q+/w", "a b")))));
	}

	@Test
	void encodedAddress() {
		// Each text decodes but is not one address: one has no @, one has no dot after the @, and
		// one holds two addresses split by a space.
		for (String text : new String[] {"not-an-address", "user@example", "user@example.com other@example.com"})
			assertEquals(Set.of("error_wrong_user_name"), messages(new AttestationOptions(json("{signupEmail:'" + url(text) + "'}"))), text);
		// '@' and '.' are outside the URL-safe alphabet, so decoding fails and the email-token key
		// fires instead of the user-name key.
		assertEquals(Set.of("error_wrong_email_token"), messages(new AttestationRename(json("{credentialId:'AQID', signupEmail:'user@example.com'}"))));
	}

	@Test
	void jwtShape() {
		String header = url("{\"alg\":\"HS256\"}");
		// Each token breaks one rule: the first has only two parts, the second has a JSON array as
		// payload, and the third has a + in its last part.
		for (String token : new String[] {header + "." + url("{}"), header + "." + url("[1]") + ".c2ln", header + ".e30.c2l+"})
			assertEquals(Set.of("error_invalid_session"), messages(new JWTToken(json("{token:'" + token + "'}"))), token);
	}
}
