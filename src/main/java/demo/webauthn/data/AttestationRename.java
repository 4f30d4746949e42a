package demo.webauthn.data;

import demo.webauthn.data.validator.IsBase64EncodedEmail;
import demo.webauthn.data.validator.IsBase64Url;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;

import lombok.NoArgsConstructor;

import org.json.JSONObject;

@NoArgsConstructor
public class AttestationRename {
	@NotBlank(message="error_invalid_key_id")
	@IsBase64Url(message="error_invalid_key_id")
	private String credentialId;

	@Size(max=49, message="error_invalid_key_name")
	private String friendlyName;

	@IsBase64EncodedEmail(message="error_wrong_email_token")
	private String signupEmail;

	/**
	 * Constructor.
	 *
	 * @param obj JSON object contain parameters for renaming a key.
	 */
	public AttestationRename(JSONObject obj) {
		if (obj.has("credentialId"))
			this.credentialId = obj.getString("credentialId");

		if (obj.has("friendlyName"))
			this.friendlyName = obj.getString("friendlyName");

		if (obj.has("signupEmail"))
			this.signupEmail = obj.getString("signupEmail");
	}

	/**
	 * Returns the credential ID of the key to rename.
	 *
	 * @return Credential ID.
	 */
	public String getCredentialId() {
		return this.credentialId;
	}

	/**
	 * New name for public key.
	 *
	 * @return Name of public key.
	 */
	public String getFriendlyName() {
		return this.friendlyName;
	}

	/**
	 * User's email.
	 *
	 * @return User's email.
	 */
	public String getSignupEmail() {
		return this.signupEmail;
	}
}
