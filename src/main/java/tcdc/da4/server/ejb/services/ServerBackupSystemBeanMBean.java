/*
 * JMX management interface that exposes only the server shutdown operation.
 */
package tcdc.da4.server.ejb.services;

public interface ServerBackupSystemBeanMBean {
	public abstract void shutdownServer() throws Exception;
}
