/*
 * Contract for named rule change events: a data object and a context code, one of the constants 1
 * to 5 or 7.
 */
package tcdc.da4.event;

public interface NamedRuleModelChange {
	public Object getData();
	public int getContext();

	public static final int NAMED_RULE_ADDED = 1;
	public static final int NAMED_RULE_DELETED = 2;
	public static final int NAMED_RULE_SELECTED = 3;
	public static final int NAMED_RULE_REFRESH = 4;
	public static final int INCLUDE_EXPR_SELECTED = 5;
	public static final int EXCLUDE_EXPR_SELECTED = 7;

}
