package demo.webauthn.data.validator;

import java.util.Base64;

/**
 * Decoding shared by the Base64 constraints.
 */
final class Base64Text {
	/**
	 * Not instantiated.
	 */
	private Base64Text() {
	}

	/**
	 * Decodes a text, and never throws.
	 *
	 * @param decoder Decoder of the alphabet the text must use.
	 * @param text    Text to decode.
	 * @return The decoded bytes, or null when the text does not decode.
	 */
	static byte[] decode(Base64.Decoder decoder, String text) {
		try {
			return decoder.decode(text);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
