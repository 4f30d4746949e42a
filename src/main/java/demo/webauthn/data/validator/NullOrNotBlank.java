package demo.webauthn.data.validator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.Payload;

/**
 * The text is null, or holds a character that is not white space.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = NullOrNotBlank.Validator.class)
public @interface NullOrNotBlank {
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
	class Validator implements ConstraintValidator<NullOrNotBlank, String> {
		/**
		 * Checks one value.
		 *
		 * @param value   The field's text.
		 * @param context Validation context.
		 * @return True when the text follows the rule.
		 */
		@Override
		public boolean isValid(String value, ConstraintValidatorContext context) {
			return value == null || !value.isBlank();
		}
	}
}
