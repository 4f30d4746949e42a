package demo.webauthn.data.validator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.validation.Constraint;
import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.Payload;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The text is a JWT: three URL-safe Base64 parts split by dots, the first two JSON objects.
 * Null fails, as a session without its token is invalid.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = IsJWT.Validator.class)
public @interface IsJWT {
	/**
	 * Message key of a violation.
	 */
	String message();

	/**
	 * Validation groups.
	 */
	Class<?>[] groups() default {};

	/**
	 * Payload.
	 */
	Class<? extends Payload>[] payload() default {};

	/**
	 * Applies the rule to a field's text.
	 */
	class Validator implements ConstraintValidator<IsJWT, String> {
		/**
		 * Checks one value.
		 *
		 * @param value   The field's text.
		 * @param context Validation context.
		 * @return True when the text follows the rule.
		 */
		@Override
		public boolean isValid(String value, ConstraintValidatorContext context) {
			if (value == null)
				return false;
			String[] parts = value.split("\\.", -1);
			if (parts.length != 3)
				return false;
			for (int i = 0; i < parts.length; i++) {
				byte[] decoded = Base64Text.decode(Base64.getUrlDecoder(), parts[i]);
				if (decoded == null || (i < 2 && !isJsonObject(new String(decoded, StandardCharsets.UTF_8))))
					return false;
			}
			return true;
		}

		/**
		 * Tells whether a text is a JSON object.
		 *
		 * @param text Decoded part of the token.
		 * @return True when it parses as a JSON object.
		 */
		private static boolean isJsonObject(String text) {
			try {
				new JSONObject(text);
				return true;
			} catch (JSONException e) {
				return false;
			}
		}
	}
}
