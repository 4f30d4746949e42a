package demo.webauthn.data;

import demo.webauthn.data.validator.IsJWT;

import lombok.NoArgsConstructor;

import org.json.JSONObject;

/**
 * JWT class.
 */
@NoArgsConstructor
public class JWTToken {
	/**
	 * The JWT token.
	 */
	@IsJWT(message="error_invalid_session")
	private String token;

	/**
	 * Constructor.
	 *
	 * @param obj JSON Object contains JWT token.
	 */
	public JWTToken(JSONObject obj) {
		// A missing "token" leaves null. IsJWT is the only constraint on it.
		if (obj.has("token"))
			this.token = obj.getString("token");
	}

	/**
	 * Stores the token unchecked.
	 */
	public JWTToken(String token) {
		this.token = token;
	}

	/**
	 * Return JWT token.
	 *
	 * @return JWT token.
	 */
	public String getToken() {
		return this.token;
	}
}
