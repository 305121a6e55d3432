/*
 * Holds the map of preference entries that XStream writes to and reads from file.
 */
package tcdc.da4.console.prefs;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
class PreferencesStore
{
	private Map data = new HashMap();

	public Map getData()
	{
		return data;
	}
}
