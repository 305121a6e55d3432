/*
 * Holds the console's outlook bar model: a single "Backup" category with six items, each with a
 * normal and a mouse-over image. When an item is chosen, it records the selection and notifies
 * observers with that item. Its veto methods ask canEventBeProcessed and invert the answer, so a
 * refused event vetoes the selection. Selecting an item from code passes it to the OutlookBar,
 * which must be set beforehand through setBar.
 */
package tcdc.da4.console.model;

import outlookbar.Category;
import outlookbar.Item;
import outlookbar.OutlookBar;

import tcdc.da4.console.gui.SWTSubject;
import tcdc.da4.console.gui.outlook.SimpleCategory;
import tcdc.da4.console.gui.outlook.SimpleItem;

public class PlasticineOutlookDataImpl extends SWTSubject implements PlasticineOutlookData{
	
	/**
	 * Normal images sit under BASE and mouse-over images under HBASE, with the same file names, so
	 * each pair differs only in folder.
	 */
	private static final String BASE= "/images/outlook/normal";
	private static final String HBASE = "/images/outlook/mouseover";
	private static final String OVERVIEW = BASE + "/overview.png";
	private static final String OVERVIEW_MO = HBASE + "/overview.png"; 
	private static final String OPTIONS = BASE + "/configure.png";
	private static final String OPTIONS_MO = HBASE + "/configure.png";
	private static final String SERVER_LOG = BASE + "/openterm.png";
	private static final String SERVER_LOG_MO = HBASE + "/openterm.png";
	private static final String JOBS = BASE + "/jobs.png"; 
	private static final String JOBS_MO = HBASE + "/jobs.png";
	private static final String ACTIVITY = BASE + "/messagebox_info.png"; 
	private static final String ACTIVITY_MO = HBASE + "/messagebox_info.png";
	private static final String DEFAULT_IMAGE_NAME = BASE + "/default.png"; 
	private static final String DEFAULT_IMAGE_NAME_MO = HBASE + "/default.png";
	/**
	 * SimpleItem is given the label, then the mouse-over image, then the normal image.
	 */
	public Item overView = new SimpleItem("Overview", OVERVIEW_MO,
			OVERVIEW);
	public Item jobItem = new SimpleItem("Jobs", JOBS_MO, JOBS);
	public Item devicesItem = new SimpleItem("Devices",
			DEFAULT_IMAGE_NAME_MO, DEFAULT_IMAGE_NAME);
	public Item backupOptions = new SimpleItem("Options",
			OPTIONS_MO, OPTIONS);
	public Item serverLog = new SimpleItem("Server Log",
			SERVER_LOG_MO, SERVER_LOG);
	public Item activityLog = new SimpleItem("Backup Logs",
			ACTIVITY_MO, ACTIVITY);
	private Category[] categories;
	/**
	 * Field initializers run in the order they are written, so the items must come first or this
	 * array would hold nulls. The order here is the order the items appear in the bar.
	 */
	private Item[] jobItems = new Item[] { overView, devicesItem,
			jobItem, backupOptions, activityLog, serverLog };
	private Category currentSelectedCategory;
	private Item currentSelectedItem;
	public SimpleCategory backupCategory = new SimpleCategory("Backup", jobItems);
	public SimpleCategory reportCategory;
	public SimpleCategory restoreCategory;
	private OutlookBar bar;
	
	public PlasticineOutlookDataImpl(){
		// Runs after the field initializers, so backupCategory already exists here.
		categories = new Category[] { backupCategory };
	}

	public Item getOverView() {
		return overView;
	}
	public Item getJobItem() {
		return jobItem;
	}
	public Item getDevicesItem() {
		return devicesItem;
	}
	public Item getBackupOptions() {
		return backupOptions;
	}
	/**
	 * Replaces only this field; jobItems and backupCategory keep the item they were built with.
	 */
	public void setDevicesItem(Item devicesItem) {
		this.devicesItem = devicesItem;
	}

	public Item getServerLog() {
		return serverLog;
	}

	public Item getActivityLog() {
		return activityLog;
	}
	
	public Category[] getCategories() {
		return categories;
	}
	
	/**
	 * Only records the category; unlike itemSelected, it sends no notification.
	 */
	public void categorySelected(Category category) {
		currentSelectedCategory = category;
	}

	public void itemSelected(Category category, Item item) {
		currentSelectedCategory = category;
		currentSelectedItem = item;
		doNotify(this, item);
	}

	public boolean vetoCategorySelection(Category category) {
		// Returns true, a veto, when the event is refused.
		boolean canProceed = canEventBeProcessed(this, category);
		return !canProceed;
	}

	public boolean vetoItemSelection(Category category, Item item) {
		boolean canProceed = canEventBeProcessed(this, item);
		return !canProceed;
	}

	public void setSelectedItem(Item item) {
		// setBar must have been called first; otherwise this throws a RuntimeException.
		if(bar == null)
			throw new RuntimeException("No outlook bar has been set - cannot set the selected item");
		bar.setSelectedItem(item); 
	}

	public OutlookBar getBar() {
		return bar;
	}

	public void setBar(OutlookBar bar) {
		this.bar = bar;
	}

}
