package tcdc.da4.console.gui.valid;

/**
 * Backbone for validations of a specific concept.
 * A validator will add all validations to itself, the validator can ask each one which reason but such the validation has failed.
 */
public interface ValidationProvider {
	/**
	 * Returns true if this validation passes.
	 */
	boolean isValid();
	/**
	 * The reason why the validation fails
	 * @return the reason (a message)
	 */
	String getReason();
}
