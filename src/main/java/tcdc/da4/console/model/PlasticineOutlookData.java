/*
 * Observable outlook data with named access to the six console items and the bar they appear in.
 */
package tcdc.da4.console.model;

import outlookbar.Item;
import outlookbar.OutlookBar;

public interface PlasticineOutlookData extends ObservableOutlookData {
	public Item getOverView() ;
	public Item getJobItem();
	public Item getDevicesItem();
	public Item getBackupOptions();
	Item getServerLog();
	Item getActivityLog();
	void setBar(OutlookBar bar);
}
