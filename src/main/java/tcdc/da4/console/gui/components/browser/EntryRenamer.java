package tcdc.da4.console.gui.components.browser;

import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

import tcdc.common.beans.device.Entry;
import tcdc.common.util.URIUtils;
import tcdc.da4.agent.RemoteAgent;
import tcdc.da4.agent.RemoteAgentImpl;
import tcdc.da4.console.IObjectFactory;
import tcdc.da4.console.model.server.BackupSystem;
import tcdc.da4.factory.LookupException;
import tcdc.da4.server.ejb.agent.AgentException;

/**
 * <p>Allow the user to type a new name for the directory or file. The corresponding
 * <code>Rename</code> action is performed on the Agent that hosts the File Entry.</p>
 */
public class EntryRenamer implements FileBrowserItemEditor {
	private static final Logger log = Logger.getLogger(EntryRenamer.class);
	private IObjectFactory objectFactory;
	private Refreshable refreshable;
	private URIUtils utils;
	private final BackupSystem system;

	public EntryRenamer(IObjectFactory objectFactory, Refreshable browser,
			BackupSystem system) {
		this.objectFactory = objectFactory;
		this.refreshable = browser;
		this.system = system;
		utils = new URIUtils();
	}

	public Class getEditedClass() {
		return Entry.class;
	}

	public String getValueFor(Object element) {
		Entry entry = (Entry) element;
		// The editor is prefilled with the full name.
		return entry.getFullName();
	}

	public void edit(Object selectedThing, String oldValue, String newValue)
			throws EditingException {
		if (!(selectedThing instanceof Entry)) {
			log
					.warn("Edit was not performed because the selected "
							+ "object ("
							+ selectedThing
							+ ") is not a Entry");
			return;
		}

		Entry entry = (Entry) selectedThing;
		URI uri;
		try {
			uri = entry.toURI();
		} catch (Exception e) {
			throw new EditingException("Unable to get the URI for entry "
					+ entry, e);
		}

		// An empty or null name is refused before any agent is contacted.
		if (newValue == null || newValue.length() == 0) {
			throw new EditingException("The new name cannot be empty");
		}

		try {
			RemoteAgent remoteAgent = null;
			// A remote entry is renamed by the agent on its URI's host.
			if (utils.isURLRemote(uri)) {
				remoteAgent = getRemoteAgentForURI(uri);
			} else {
				/*
				 * Local FTP or SMB entries are renamed through the agent
				 * running on the server host; any other local entry is
				 * renamed by a local agent.
				 */
				if (uri.getScheme().equalsIgnoreCase("ftp") ||
					uri.getScheme().equalsIgnoreCase("smb"))
				{
					String targetServer = pickAddressForServer();
					// A file URI for the server's root is built only to locate the agent on that
					// host.
					remoteAgent = getRemoteAgentForURI(new URI("file", targetServer, "/", null));
				}
				else {
					remoteAgent = new RemoteAgentImpl();
				}
			}
			
			remoteAgent.rename(uri, newValue);
			// The refresh happens only after a successful rename. Any failure, including the agent
			// lookup, becomes an EditingException that names both names.
			refreshable.refresh();
		} catch (Exception e) {
			throw new EditingException("Cannot rename "
					+ entry.getFullName() + " to " + newValue, e);
		}
	}

	private String pickAddressForServer() throws UnknownHostException {
		String targetServer = system.getServerAddress();
		if (targetServer.equals("127.0.0.1") || targetServer.equals("localhost")) {
			targetServer = InetAddress.getLocalHost().getCanonicalHostName();
		}
		return targetServer;
	}

	/**
	 * Asks the remote object locator for the agent that runs on the host of
	 * the given URI.
	 * @param uri
	 * @return
	 */
	private RemoteAgent getRemoteAgentForURI(URI uri)
			throws EditingException, AgentException, LookupException {
		RemoteAgent remoteAgent;
		// A URI with a null or empty host cannot be mapped to an agent and is refused.
		if (uri.getHost() != null && uri.getHost().length() != 0) {
			remoteAgent = objectFactory
					.getRemoteObjectLocator()
					.getRemoteAgent(uri);
		} else {
			throw new EditingException("Unable to edit the entry " + uri
					+ ", this entry has no host, so I don't know how"
					+ " to rename the entry correctly");
		}
		return remoteAgent;
	}

}
