/*
 * Meets NamedRuleModelChange through the getters it inherits from AbstractEvent.
 */
package tcdc.da4.event;

public class NamedRuleModelChangeImpl extends AbstractEvent implements NamedRuleModelChange {

	private static final long serialVersionUID = 1L;

	public NamedRuleModelChangeImpl(int context, Object data) {
		super(context, data);
	}

}
