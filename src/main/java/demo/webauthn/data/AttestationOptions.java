package demo.webauthn.data;

import demo.webauthn.data.validator.IsAttachmentPredefined;
import demo.webauthn.data.validator.IsBase64EncodedEmail;
import demo.webauthn.data.validator.NullOrNotBlank;

import lombok.NoArgsConstructor;

import org.json.JSONObject;

/**
 * AttestationOption
 * {
 *     "signupEmail":               "BASE64_ENCODED_EMAIL",
 *     "authenticatorAttachment":   "AUTHENTICATOR_ATTACHMENT"
 * }
 */
@NoArgsConstructor
public class AttestationOptions {
	/**
	 * User's email.
	 */
	@NullOrNotBlank(message="error_wrong_user_name")
	@IsBase64EncodedEmail(message="error_wrong_user_name")
	private String signupEmail;

	/**
	 * Allowed authenticator.
	 */
	@NullOrNotBlank(message="error_wrong_authenticator_selection_attachment")
	@IsAttachmentPredefined(message="error_wrong_authenticator_selection_attachment")
	private String authenticatorAttachment;

	/**
	 * Constructor.
	 *
	 * @param obj JSON object contain parameters for attestation options.
	 */
	public AttestationOptions(JSONObject obj) {
		// A missing key leaves the field null. A present value that is not a string makes
		// getString throw JSONException.
		if (obj.has("signupEmail"))
			this.signupEmail = obj.getString("signupEmail");
		if (obj.has("authenticatorAttachment"))
			this.authenticatorAttachment = obj.getString("authenticatorAttachment");
	}

	/**
	 * Constructor.
	 *
	 * @param signupEmail             User's email.
	 * @param authenticatorAttachment Allowed authenticator.
	 */
	public AttestationOptions(String signupEmail, String authenticatorAttachment) {
		// Values are assigned as given. The NullOrNotBlank, IsBase64EncodedEmail and
		// IsAttachmentPredefined checks apply only when a validator runs on this object.
		this.signupEmail = signupEmail;
		this.authenticatorAttachment = authenticatorAttachment;
	}

	/**
	 * Return user's email.
	 *
	 * @return User's email.
	 */
	public String getSignupEmail() {
		// May return null when the key was absent from the JSON.
		return this.signupEmail;
	}

	/**
	 * Return allowed authenticator.
	 *
	 * @return Allowed authenticator.
	 */
	public String getAuthenticatorAttachment() {
		return this.authenticatorAttachment;
	}
}
