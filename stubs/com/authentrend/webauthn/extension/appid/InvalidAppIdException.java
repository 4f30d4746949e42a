/*
 * Stand-in for the WebAuthn library's InvalidAppIdException, which no registry serves: a plain
 * checked exception.
 */
package com.authentrend.webauthn.extension.appid;

public class InvalidAppIdException extends Exception {
}
