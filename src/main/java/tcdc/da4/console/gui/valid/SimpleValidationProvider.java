/*
 * A provider whose failure reason is set by hand, where a null reason means valid. It registers
 * with its validator on construction and tells it of every reason change.
 */
package tcdc.da4.console.gui.valid;

public class SimpleValidationProvider implements ValidationProvider {
	
	private String reason;
	private Validator validator;
	
	public SimpleValidationProvider(Validator validator) {
		if (validator == null) {
			throw new RuntimeException("The validator cannot be null");
		}
		this.validator = validator;
		validator.addProvider(this);
	}

	public boolean isValid() {
		return reason == null;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
		validator.stateChanged();
	}
	
}
