/*
 * Builds service names by appending "name=..." to the shared "da4.services:" prefix. For example,
 * EVENT_QUEUE_NAME is "da4.services:name=EventQueue".
 */
package tcdc.da4.server;

/**
 * A listing of the service names
 */
public class ServiceNames {

	public final static String SERVICES_DOMAIN_NAME = "da4.services:";
	public final static String SCHED_MGR_NAME = SERVICES_DOMAIN_NAME + "name=SchedulerManager";
	public final static String EVENT_RUNNER_NAME = SERVICES_DOMAIN_NAME + "name=EventRunner";
	public final static String EVENT_QUEUE_NAME = SERVICES_DOMAIN_NAME + "name=EventQueue";
	public final static String MONTOR_NAME = SERVICES_DOMAIN_NAME + "name=Monitor";
	public final static String SERVER = SERVICES_DOMAIN_NAME + "name=BackupServer";
	
}
