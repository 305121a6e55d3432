/*
 * Serializable holder of server settings: the mail notification policy, SMTP server, recipient,
 * whether exceptions are included, and the WINS server that agents pass into their CIFS
 * properties.
 */
package tcdc.da4.server;

import java.io.Serializable;

public class Configuration implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Values intended for notificationType. The setter does no range check, so any int can be
	 * stored.
	 */
	public static final int NOTIFICATION_NEVER = 0;
	public static final int NOTIFICATION_UPON_WARNING = 1;
	public static final int NOTIFICATION_ALWAYS = 2;
	
	/**
	 * Defaults to 0, which equals NOTIFICATION_NEVER.
	 */
	private int notificationType;
	private boolean includeExceptions;
	private String smtpServer;
	private String recipient;
	private String WINSServer;
	
	public String getWINSServer() {
		return WINSServer;
	}

	public void setWINSServer(String server) {
		WINSServer = server;
	}

	public int getNotificationType() {
		return notificationType;
	}

	public void setNotificationType(int notificationType) {
		this.notificationType = notificationType;
	}

	public String getSmtpServer() {
		return smtpServer;
	}

	public void setSmtpServer(String smtpServer) {
		this.smtpServer = smtpServer;
	}

	public String getRecipient() {
		return recipient;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public boolean isIncludeExceptions() {
		return includeExceptions;
	}

	public void setIncludeExceptions(boolean includeExceptions) {
		this.includeExceptions = includeExceptions;
	}
}
