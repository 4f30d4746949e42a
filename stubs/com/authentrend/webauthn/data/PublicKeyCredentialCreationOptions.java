/*
 * Stand-in for the WebAuthn library's PublicKeyCredentialCreationOptions, which no registry
 * serves: a plain placeholder, as nothing in this project calls a member of it.
 */
package com.authentrend.webauthn.data;

public final class PublicKeyCredentialCreationOptions {
}
