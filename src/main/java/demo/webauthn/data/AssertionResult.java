package demo.webauthn.data;

import demo.webauthn.data.validator.IsBase64;
import demo.webauthn.data.validator.IsBase64Url;
import demo.webauthn.data.validator.IsEmptyOrBase64Encoded;
import demo.webauthn.data.validator.IsValidToken;
import demo.webauthn.data.validator.NullOrNotBlank;

import javax.validation.constraints.NotBlank;

import lombok.NoArgsConstructor;

import org.json.JSONObject;

/**
 * AssertionResult
 * {
 *     "token":    "TOKEN"
 *     "id":       "KEY_ID",
 *     "response": {
 *         "clientDataJSON": "CLIENT_HASH",
 *         "authenticatorData": "AUTHENTICATOR_DATA",
 *         "signature": "SIGNATURE",
 *         "userHandle": "USER_HASH",
 *     }
 * }
 */
@NoArgsConstructor
public class AssertionResult {
	/**
	 * Token for user.
	 */
	@NullOrNotBlank(message="error_wrong_qrcode_token")
	@IsValidToken(message="error_wrong_qrcode_token")
	private String token;

	/**
	 * Authenticator ID data.
	 */
	@NotBlank(message="error_assertion_id_missing")
	@IsBase64Url(message="error_assertion_invalid_id_type")
	private String id;

	/**
	 * Signed data.
	 */
	@NotBlank(message="error_assertion_clientDataJSON_missing")
	@IsBase64Url(message="error_assertion_invalid_clientDataJSON")
	private String clientDataJSON;

	/**
	 * Signed data.
	 */
	@NotBlank(message="error_assertion_authenticatorData_missing")
	@IsBase64(message="error_assertion_invalid_authenticatorData")
	private String authenticatorData;

	/**
	 * Signature.
	 */
	@NotBlank(message="error_assertion_signature_missing")
	@IsBase64(message="error_assertion_invalid_signature")
	private String signature;

	/**
	 * User's hash.
	 */
	@IsEmptyOrBase64Encoded(message="error_assertion_invalid_userHandle")
	private String userHandle;

	/**
	 * Constructor.
	 *
	 * @param obj JSON object contain parameters for assertion result.
	 */
	public AssertionResult(JSONObject obj) {
		if (obj.has("token"))
			this.token = obj.getString("token");
		// A missing "id" stays null, which @NotBlank rejects. A missing token is left to
		// NullOrNotBlank and IsValidToken.
		if (obj.has("id"))
			this.id    = obj.getString("id");
		// Without "response" the four signed fields stay null. @NotBlank then rejects
		// clientDataJSON, authenticatorData and signature as missing.
		if (obj.has("response")) {
			// This is a plain cast, so a non-object "response" throws ClassCastException rather
			// than the JSONException thrown by the other reads.
			JSONObject response = (JSONObject) obj.get("response");
			if (response.has("clientDataJSON"))
				this.clientDataJSON     = response.getString("clientDataJSON");
			if (response.has("authenticatorData"))
				this.authenticatorData  = response.getString("authenticatorData");
			if (response.has("signature"))
				this.signature          = response.getString("signature");
			// userHandle has no @NotBlank, so whether it may be absent rests on
			// IsEmptyOrBase64Encoded alone.
			if (response.has("userHandle"))
				this.userHandle         = response.getString("userHandle");
		}
	}

	/**
	 * Constructor.
	 *
	 * @param token             Token for user.
	 * @param id                Credential ID.
	 * @param clientDataJSON    Client's data.
	 * @param authenticatorData Authenticator's data.
	 * @param signature         User's signature.
	 * @param userHandle        User's identity.
	 */
	public AssertionResult(String token, String id, String clientDataJSON, String authenticatorData, String signature, String userHandle) {
		// Fields are assigned unchecked. The annotations apply only when a validator is run on the
		// object.
		this.token              = token;
		this.id                 = id;
		this.clientDataJSON     = clientDataJSON;
		this.authenticatorData  = authenticatorData;
		this.signature          = signature;
		this.userHandle         = userHandle;
	}

	/**
	 * Get token.
	 *
	 * @return Token for user.
	 */
	public String getToken() {
		return this.token;
	}

	/**
	 * Get Credential ID.
	 *
	 * @return Credential ID.
	 */
	public String getId() {
		return this.id;
	}

	/**
	 * Get client's data.
	 *
	 * @return Client data.
	 */
	public String getClientDataJSON() {
		return this.clientDataJSON;
	}

	/**
	 * Get authenticator's data.
	 *
	 * @return Authenticator's data.
	 */
	public String getAuthenticatorData() {
		return this.authenticatorData;
	}

	/**
	 * Get signature.
	 *
	 * @return User's signature.
	 */
	public String getSignature() {
		return this.signature;
	}

	/**
	 * Get user's hash.
	 *
	 * @return User's hash.
	 */
	public String getUserHandle() {
		return this.userHandle;
	}
}
