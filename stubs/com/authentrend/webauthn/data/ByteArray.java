/*
 * Stand-in for the WebAuthn library's ByteArray, which no registry serves: it holds the bytes
 * given to its constructor and is equal and hashed by their content.
 */
package com.authentrend.webauthn.data;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;

@AllArgsConstructor
@EqualsAndHashCode
public final class ByteArray {
    private final byte[] bytes;
}
