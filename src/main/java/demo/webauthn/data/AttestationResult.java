package demo.webauthn.data;

import demo.webauthn.data.validator.IsBase64Url;

import javax.validation.constraints.NotBlank;

import lombok.NoArgsConstructor;

import org.json.JSONObject;

/**
 * AttestationResult class.
 */
@NoArgsConstructor
public class AttestationResult {
	/**
	 * The Credential ID.
	 */
	@NotBlank(message="error_invalid_key_id")
	@IsBase64Url(message="error_invalid_key_id")
	private String id;

	/**
	 * The Credential ID.
	 */
	@NotBlank(message="error_invalid_key_id_data")
	@IsBase64Url(message="error_invalid_key_id_data")
	private String rawId;

	/**
	 * Credential type (e.g., "public-key").
	 */
	@NotBlank(message="error_attestation_invalid_type")
	private String type;

	/**
	 * Attestation response.
	 */
	private JSONObject response;

	/**
	 * Attestation response, base64 encoded.
	 */
	private String attestationObject;

	/**
	 * Raw clientDataJSON.
	 */
	private String clientDataJSON;

	/**
	 * Metadata.
	 */
	private JSONObject metadata;

	/**
	 * Relying party id.
	 */
	private String rpId;

	/**
	 * User name.
	 */
	private String userName;

	/**
	 * Resident key flag.
	 */
	private boolean residentKey;

	/**
	 * Constructor.
	 *
	 * @param obj JSON Object for attestation result.
	 */
	public AttestationResult(JSONObject obj) {
		// Only id, rawId and type carry constraints. The other fields are taken as given and stay
		// null when absent.
		if (obj.has("id"))
			this.id = obj.getString("id");
		if (obj.has("rawId"))
			this.rawId = obj.getString("rawId");
		if (obj.has("type"))
			this.type = obj.getString("type");
		// getJSONObject throws JSONException when "response" or "metadata" is not a JSON object.
		if (obj.has("response"))
			this.response = obj.getJSONObject("response");
		// This is read from the top level of obj, not from inside "response".
		if (obj.has("attestationObject"))
			this.attestationObject = obj.getString("attestationObject");
		if (obj.has("clientDataJSON"))
			this.clientDataJSON = obj.getString("clientDataJSON");
		if (obj.has("metadata"))
			this.metadata = obj.getJSONObject("metadata");
		if (obj.has("rpId"))
			this.rpId = obj.getString("rpId");
		if (obj.has("userName"))
			this.userName = obj.getString("userName");
		// An absent "residentKey" leaves the primitive at false, so absence and an explicit false
		// look the same.
		if (obj.has("residentKey"))
			this.residentKey = obj.getBoolean("residentKey");
	}

	/**
	 * Return Credential ID.
	 *
	 * @return Credential ID object.
	 */
	public String getId() {
		return this.id;
	}

	/**
	 * Get Credential ID.
	 *
	 * @return Credential ID object.
	 */
	public String getRawId() {
		return this.rawId;
	}

	/**
	 * Get Credential Type.
	 *
	 * @return Credential Type (e.g. "public-key").
	 */
	public String getType() {
		return this.type;
	}

	/**
	 * Get attestation response.
	 *
	 * @return JSON object of attestation response.
	 */
	public JSONObject getResponse() {
		// Returns the held object itself, so changes made by a caller show in this instance.
		return this.response;
	}

	/**
	 * Get attestation response in base64.
	 *
	 * @return Attestation response in base64.
	 */
	public String getAttestationObject() {
		return this.attestationObject;
	}

	/**
	 * Get clientDataJSON.
	 *
	 * @return Raw clientDataJSON.
	 */
	public String getClientDataJSON() {
		return this.clientDataJSON;
	}

	/**
	 * Metadata.
	 *
	 * @return Metadata.
	 */
	public JSONObject getMetadata() {
		return this.metadata;
	}

	/**
	 * Relying Party ID.
	 *
	 * @return RP ID.
	 */
	public String getRpId() {
		return this.rpId;
	}

	/**
	 * User Name.
	 *
	 * @return User Name.
	 */
	public String getUserName() {
		return this.userName;
	}

	/**
	 * Resident Key flag.
	 *
	 * @return True or false.
	 */
	public boolean getResidentKey() {
		return this.residentKey;
	}
}
