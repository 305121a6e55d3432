package tcdc.da4.console.gui;

/**
 * These are constants used in the building of menu items and categories.  
 */
public class MenuConstants
{

	/* Main menu headers */
	public static final String MENU_FILE = "&File";
	/**
	 * A leading ampersand marks the next letter as the keyboard mnemonic.
	 */
	public static final String MENU_JOBS = "&Jobs";
	public static final String MENU_DEVICE = "&Devices";
	public static final String MENU_VIEW= "&View";
	
	/* Positiosn in the item category location */
	public static final int FILE_MENU_POSITION = 10;
	/**
	 * Menus are ordered by these values; gaps of 10 leave room to insert menus between them.
	 */
	public static final int JOBS_MENU_POSITION = 20;
	public static final int DEVICE_MENU_POSITION = 30;
	public static final int VIEW_MENU_POSITION = 40;
}
