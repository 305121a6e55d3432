/*
 * Supplies tree children for device descriptors and directories by asking the remote agent that
 * owns the descriptor for a directory listing, and passes every other element to the base
 * provider. Listings are fetched through the factory's remote object locator and then cut down to
 * directories only, so the tree shows folders. Failed listings are logged and shown in an error
 * dialog instead of being thrown. It also finds which known agent serves a URI's host and asks
 * that agent for the walk of a tree path.
 */
package tcdc.da4.console.gui.components.browser;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.common.beans.device.AccessDeniedException;
import tcdc.common.beans.device.Directory;
import tcdc.common.beans.device.Entry;
import tcdc.common.beans.device.FileOrDirectory;
import tcdc.common.factory.FactoryException;
import tcdc.common.util.Resolver;
import tcdc.common.util.URIUtils;
import tcdc.da4.agent.RemoteAgent;
import tcdc.da4.beans.rules.MutableURI;
import tcdc.da4.console.IObjectFactory;
import tcdc.da4.console.gui.dialogs.SWTDialogs;
import tcdc.da4.factory.LookupException;
import tcdc.da4.server.ejb.agent.Agent;
import tcdc.da4.server.ejb.agent.AgentException;
import tcdc.da4.server.interfaces.RemoteObjectLocator;

public class PathLocationContentProvider extends AgentAndDeviceContentProvider
{
	private static final Logger log = Logger.getLogger(PathLocationContentProvider.class);
	
	/**
	 * Source of the remote object locator for listings and walks, and of the backup system address
	 * used for ftp and smb URIs.
	 */
	protected IObjectFactory factory;
	
	public PathLocationContentProvider(IObjectFactory factory){
		// Offline agents are hidden by default.
		this(factory, false);
	}
	
	public PathLocationContentProvider(IObjectFactory factory, boolean showOfflineAgents){
		super(showOfflineAgents);
		this.factory = factory;
	}
    
    public Object[] getChildren(Object parentElement) {
        //Descriptors and directories list their sub-directories on the owning agent
    	if(parentElement instanceof DeviceDescriptor){
    		return getChildrenOfDescriptor(parentElement);
    	} else if(parentElement instanceof Directory) {
    	    return getChildrenOfDirectory(parentElement, true);
    	}
    	
        return super.getChildren(parentElement);
    }

    /**
     * With filterFlag true only directories are returned; with false files are kept too. The
     * directory's full name is the path sent to the agent.
     */
    protected Object[] getChildrenOfDirectory(Object parentElement, boolean filterFlag) {
	    Directory dir = (Directory) parentElement;
	    DeviceDescriptor descriptor = dir.getDeviceDescriptor();
		Agent agent = getAgentForDescriptor(descriptor);
		return filterOutFiles(getDirectoryContentsOnAgent(agent, descriptor, dir.getFullName()), filterFlag);
    }

	/**
	 * Lists the device root by sending no path. Returns null, after logging and showing a dialog,
	 * only if something outside the listing call throws, such as the agent lookup.
	 */
	private Object[] getChildrenOfDescriptor(Object parentElement) {
		DeviceDescriptor descriptor = (DeviceDescriptor) parentElement;
		try{
			Agent agent = getAgentForDescriptor(descriptor);
			Collection<FileOrDirectory> dirContents = getDirectoryContentsOnAgent(agent, descriptor);
			FileOrDirectory[] filteredFiles = filterOutFiles(dirContents, true);
			
			return filteredFiles;
		
		} catch (Exception e) {
			log.error("Unable to get the device for descriptor " + descriptor, e);
			SWTDialogs.getInstance().showError("Unable to list contents of folder",
					"Unable to get the device for descriptor " + descriptor, e);
		}
		return null;
	}

	/**
	 * Catches Throwable so that no remote failure reaches the tree; the null it returns becomes an
	 * empty array in filterOutFiles.
	 */
	private Collection<FileOrDirectory> getDirectoryContentsOnAgent(Agent agent, DeviceDescriptor deviceDescriptor, String path) {
		try{
			RemoteObjectLocator services = factory.getRemoteObjectLocator();
			RemoteAgent remoteAgent = services.getRemoteAgent(agent);
			return remoteAgent.getDirectoryContent(deviceDescriptor, path);
		} 
		catch (Throwable e) 
		{
			log.error("Error getting content for path " + path, e);
			SWTDialogs.getInstance().showError("Unable to list contents of folder",
					"Unable to communicate with " + agent.getName() + " at " + agent.getIpAddress(), e);
		}
		return null;
	}


	/**
	 * Used for a descriptor's own listing, where no sub-path applies.
	 */
	private Collection<FileOrDirectory> getDirectoryContentsOnAgent(Agent agent, DeviceDescriptor deviceDescriptor) {
		return getDirectoryContentsOnAgent(agent, deviceDescriptor, null);
	}
      

	/**
     * A directory's parent is the directory holding it, or its device descriptor when that is the
     * device root (the tree shows the root as the descriptor).
     */
    public Object getParent(Object element) {
        if(element instanceof Directory){
        	Directory dir = (Directory) element;
        	// A parent that itself has no parent is the device root, which the tree shows as the
        	// descriptor. For a directory one level below the root, its parent has no parent, so
        	// the descriptor is returned.
        	Entry parent = dir.getHasParent() ? dir.getParent() : null;
        	return parent != null && parent.getHasParent() ? parent : dir.getDeviceDescriptor();
        }
        return super.getParent(element);
    }

    /**
     * Anything can have children.
     */
    public boolean hasChildren(Object element) {
        // Every node gets an expander without a remote call; an empty listing simply shows no
        // children once expanded.
        return true;
    }

    /**
     * Keeps the agent's order. A null collection, which is what a failed listing gives, yields an
     * empty array.
     */
    private FileOrDirectory[] filterOutFiles(Collection<FileOrDirectory> directoryContents, boolean filterFlag) {
        if(directoryContents == null)
        {
            return new FileOrDirectory[0];
        }
            
        Collection<FileOrDirectory> filtered = new ArrayList<FileOrDirectory>();
        for(FileOrDirectory entry : directoryContents){
            if(filterFlag && !entry.isDirectory()){
                continue;
            }
            
            filtered.add(entry);
        }

        return filtered.toArray(new FileOrDirectory[0]);
    }
    
    /**
     * Returns the first known agent whose resolved canonical address matches the URI's host, or
     * null if none does. An UnknownHostException from resolution is passed to the caller.
     */
    protected Agent getAgentForURI(MutableURI uri) throws UnknownHostException
    {
        Set<Agent> agents = new HashSet<Agent>();
        // The set removes duplicates when one agent serves several descriptors; its iteration
        // order is unspecified, so if several agents match, which one is returned is not defined.
        agents.addAll(this.descriptorToAgentMap.values());
        String uriAddress = Resolver.getCanonicalForAddress((uri.getHost()));
        
        if( uri.toURI().getScheme().equals("ftp") || uri.toURI().getScheme().equals("smb") ) //ftp and smb locations are matched against the backup server
        {
            uriAddress = this.factory.getBackupSystem().getServerAddress();
        }
        
        Iterator iter = agents.iterator();                    
        while(iter.hasNext())
        {
            Agent agent = (Agent) iter.next();
            String agentAddr = Resolver.resolve(agent.getIpAddress()).getCanonicalHostName();
            
            if(URIUtils.anyIpAddressMatch(agentAddr, uriAddress))
            {
                return agent;
            }
        }
        
        return null;
    }
    
    /**
     * Unlike the listing methods, lookup and agent failures are thrown to the caller here.
     */
    protected Collection getWalkFor(Agent agent, MutableURI uri) throws AgentException, LookupException, AccessDeniedException, FactoryException
    {
        RemoteObjectLocator services = factory.getRemoteObjectLocator();
        RemoteAgent remoteAgent = services.getRemoteAgent(agent);
        Collection fileList = remoteAgent.getWalkForTreePath(uri.toURI());

        return fileList;    
    }
}
