package demo.webauthn.data;

import javax.validation.constraints.Email;
import javax.validation.constraints.NotBlank;

import lombok.NoArgsConstructor;

import org.json.JSONObject;

/**
 * RescuePlan request
 */
@NoArgsConstructor
public class RescuePlanRequest {
	@NotBlank(message="error_wrong_user_name")
	@Email(message="error_wrong_user_name")
	private String email;

	/**
	 * Constructor.
	 *
	 * @param obj JSON object contain parameters for rescue plan request.
	 */
	public RescuePlanRequest(JSONObject obj) {
		if (obj.has("email"))
			this.email = obj.getString("email");
	}

	/**
	 * Constructor.
	 *
	 * @param email User's email.
	 */
	public RescuePlanRequest(String email) {
		this.email = email;
	}

	/**
	 * Return user's email.
	 *
	 * @return User's email.
	 */
	public String getEmail() {
		return this.email;
	}
}
