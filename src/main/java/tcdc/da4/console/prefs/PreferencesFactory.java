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
			instance = new XStreamPreferences();
		}
		return instance;
	}
	
	public static void setPreferences(Preferences inst)
	{
		instance = inst;
	}
}
