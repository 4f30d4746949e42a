package demo.webauthn.data;

import com.authentrend.webauthn.data.ByteArray;
import com.authentrend.webauthn.data.PublicKeyCredentialCreationOptions;

import java.util.Optional;

import lombok.Value;

/**
 * <pre>
 * The data required to start a new registration ceremony.
 * </pre>
 */
@Value
public class RegistrationRequest {
    String username;
    Optional<String> credentialNickname;
    ByteArray requestId;
    PublicKeyCredentialCreationOptions publicKeyCredentialCreationOptions;
    Optional<ByteArray> sessionToken;
}
