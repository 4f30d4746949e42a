package demo.webauthn.data.validator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Base64;

import javax.validation.Constraint;
import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.Payload;

/**
 * The text is null, empty, or URL-safe Base64.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = IsEmptyOrBase64Encoded.Validator.class)
public @interface IsEmptyOrBase64Encoded {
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
	class Validator implements ConstraintValidator<IsEmptyOrBase64Encoded, String> {
		/**
		 * Checks one value.
		 *
		 * @param value   The field's text.
		 * @param context Validation context.
		 * @return True when the text follows the rule.
		 */
		@Override
		public boolean isValid(String value, ConstraintValidatorContext context) {
			return value == null || value.isEmpty() || Base64Text.decode(Base64.getUrlDecoder(), value) != null;
		}
	}
}
