/*
 * Carries a Base64-encoded signup email and a numeric verification code, filled from a JSON object
 * or given directly, for bean validation to check that the code has six digits and that the email
 * is present.
 */
package demo.webauthn.data;

import demo.webauthn.data.validator.IsBase64EncodedEmail;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;

import lombok.NoArgsConstructor;

import org.json.JSONObject;

@NoArgsConstructor
public class RescueVerificationCodeRequest {
	@Min(value=100000, message="error_verification_code_is_incorrect")
	@Max(value=999999, message="error_verification_code_is_incorrect")
	private int veriCode;

	@NotBlank(message="error_wrong_email_token")
	@IsBase64EncodedEmail(message="error_wrong_email_token")
	private String signupEmail;

	/**
	 * Constructor.
	 *
	 * @param obj Object contain signup email and verification code.
	 */
	public RescueVerificationCodeRequest(JSONObject obj) {
		if (obj.has("signupEmail")) {
			this.signupEmail = obj.getString("signupEmail");
		}
		if (obj.has("veriCode")) {
			// org.json throws JSONException here if the value cannot be read as an int.
			this.veriCode = obj.getInt("veriCode");
		}
	}

	public RescueVerificationCodeRequest(String signupEmail, int veriCode) {
		this.veriCode = veriCode;
		this.signupEmail = signupEmail;
	}

	/**
	 * Returns veriCode.
	 *
	 * @return verification code.
	 */
	public int getVeriCode() {
		return this.veriCode;
	}

	/**
	 * Returns signup email.
	 *
	 * @return email.
	 */
	public String getSignupEmail() {
		return this.signupEmail;
	}
}
