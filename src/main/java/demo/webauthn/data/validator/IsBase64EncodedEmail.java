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

/**
 * The text is null, or the URL-safe Base64 of one address of the form local@domain.tld.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = IsBase64EncodedEmail.Validator.class)
public @interface IsBase64EncodedEmail {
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
	class Validator implements ConstraintValidator<IsBase64EncodedEmail, String> {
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
				return true;
			byte[] decoded = Base64Text.decode(Base64.getUrlDecoder(), value);
			return decoded != null
				&& new String(decoded, StandardCharsets.UTF_8).matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
		}
	}
}
