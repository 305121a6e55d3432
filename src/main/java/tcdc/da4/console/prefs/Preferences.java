/*
 * Key-value preference access by name: a typed string read, a raw read and a write.
 */
package tcdc.da4.console.prefs;

public interface Preferences {
	public String getString(String string);
	public Object get(String string);
	public void put(String name, Object value);
}
