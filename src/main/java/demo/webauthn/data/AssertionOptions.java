package demo.webauthn.data;

import demo.webauthn.data.validator.IsBase64EncodedEmail;
import demo.webauthn.data.validator.IsStringPredefined;
import demo.webauthn.data.validator.IsValidToken;
import demo.webauthn.data.validator.NullOrNotBlank;

import lombok.NoArgsConstructor;

import org.json.JSONObject;

/**
 * Carries optional login inputs. Any field may be null, because the constraints are checked only
 * when a validator runs, not on construction.
 */
@NoArgsConstructor
public class AssertionOptions {
	/**
	 * User's email.
	 */
	@NullOrNotBlank(message="error_wrong_user_name")
	@IsBase64EncodedEmail(message="error_wrong_user_name")
	private String email;

	/**
	 * Token for user.
	 */
	@NullOrNotBlank(message="error_wrong_qrcode_token 1")
	@IsValidToken(message="error_wrong_qrcode_token 2")
	private String token;

	/**
	 * User verification.
	 */
	@NullOrNotBlank(message="error_wrong_authenticator_selection_user_verification 1")
	@IsStringPredefined(message="error_wrong_authenticator_selection_user_verification 2")
	private String uv;

	/**
	 * Constructor.
	 *
	 * @param obj JSON object contain parameters for assertion options.
	 */
	public AssertionOptions(JSONObject obj) {
		// A missing key leaves its field null. A present value that is not a string makes
		// getString throw JSONException.
		if (obj.has("email"))
			this.email = obj.getString("email");
		if (obj.has("token"))
			this.token = obj.getString("token");
		if (obj.has("uv"))
			this.uv = obj.getString("uv");
	}

	/**
	 * Constructor.
	 *
	 * @param email         User's email.
	 * @param token         Token for user.
	 * @param uv           User verification.
	 */
	public AssertionOptions(String email, String token, String uv) {
		// Values are stored as given, without the checks the field annotations declare.
		this.email          = email;
		this.token          = token;
		this.uv             = uv;
	}

	/**
	 * Get email.
	 *
	 * @return User's email.
	 */
	public String getEmai() {
		return this.email;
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
	 * Get user verification.
	 *
	 * @return User verification.
	 */
	public String getUv() {
		return this.uv;
	}
}
