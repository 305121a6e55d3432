/*
 * Keeps providers in registration order; stateChanged notifies observers with this validator as
 * data, and the query methods recompute from each provider's current state on every call.
 */
package tcdc.da4.console.gui.valid;

import java.util.ArrayList;
import java.util.List;

import tcdc.da4.console.gui.SWTSubject;

/**
 * Collects validation providers and notifies observers when their state changes.
 */
public class Validator extends SWTSubject {
	
	private List<ValidationProvider> providers = new ArrayList<ValidationProvider>();

	public void addProvider(ValidationProvider provider) {
		providers.add(provider);
	}

	public void stateChanged() {
		doNotify(this, new ValidationEvent(ValidationEvent.VALIDATION_STATE_CHANGE,this));
	}
	
	/**
	 * Returns the reason of the earliest-added failing provider, or null when all pass or none are
	 * registered.
	 */
	public String getFirstReason() {
		for (ValidationProvider provider : providers) {
			if (!provider.isValid()) {
				return provider.getReason();
			}
		}
		return null;
	}
	
	public boolean isValid() {
		for (ValidationProvider provider : providers) {
			if (!provider.isValid()) {
				return false;
			}
		}
		return true;
	}
	
	public String[] getReasons() {
		List<String> reasons = new ArrayList<String>();
		for (ValidationProvider provider : providers) {
			if (!provider.isValid()) {
				reasons.add(provider.getReason());
			}
		}
		// The array is empty when every provider passes.
		return reasons.toArray(new String[] { });
	}
}
