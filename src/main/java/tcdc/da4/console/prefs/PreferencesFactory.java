package tcdc.da4.console.prefs;

public class PreferencesFactory
{
	private static Preferences instance = null;
		
	private PreferencesFactory()
	{
		
	}
	
	public synchronized static Preferences getPreferences()
	{		
		if(instance == null)
		{
			// Shares the one instance WindowSettings uses, so neither overwrites the other's entries.
			instance = XStreamPreferences.getPreferences();
		}
		return instance;
	}
	
	public static void setPreferences(Preferences inst)
	{
		instance = inst;
	}
}
