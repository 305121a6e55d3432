/*
 * Looks up a remote agent for every source and destination address of a job and keeps them in two
 * maps keyed by IP address string, so later steps can share them. collect must run first: the map
 * getters throw until it completes, and a failure part way through leaves the collected flag
 * false. The class also holds the job, the finder, the progress statistic and a stop flag that the
 * push step polls between destinations.
 */
package tcdc.da4.beans.job.step;

import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import tcdc.da4.agent.RemoteAgent;
import tcdc.da4.beans.Flag;
import tcdc.da4.beans.job.Job;
import tcdc.da4.beans.job.statistics.RuntimeDestinationStatisticImpl;
import tcdc.da4.factory.RemoteObjectException;
import tcdc.da4.server.ejb.agent.RemoteObjectFinder;
import tcdc.da4.spring.SpringHelper;

public class InterfaceCollector {
    private Map<String, RemoteAgent> sourceInterfaces = new HashMap<String, RemoteAgent>();
    private Map<String, RemoteAgent> destinationInterfaces = new HashMap<String, RemoteAgent>();
    private final Job job;
    private final RemoteObjectFinder finder;
    /**
     * This is set only at the end of a collect that completes.
     */
    private boolean collected = false;
    private final RuntimeDestinationStatisticImpl statistic;
    /**
     * The stop signal starts cleared and is shared with the other steps through getFlag.
     */
    private Flag stopFlag = new Flag(false);
    
    /**
     * @param job
     * @param finder
     * @param statistic
     */
    public InterfaceCollector(Job job, RemoteObjectFinder finder, RuntimeDestinationStatisticImpl statistic) {
        assert finder != null;
        assert job != null;
        assert statistic != null;
        this.job = job;
        this.finder = finder;
        this.statistic = statistic;
    }

    public Map<String, RemoteAgent> getDestinationInterfaces() {
        checkCollectionHasBeenRun();
        return destinationInterfaces;
    }

    private void checkCollectionHasBeenRun() {
        if (!isCollected())
            throw new RuntimeException("Collection must be performed before you request the collection maps");
    }

    public Map<String, RemoteAgent> getSourceInterfaces() {
        checkCollectionHasBeenRun();
        return sourceInterfaces;
    }
    public void collect() throws RemoteObjectException, UnknownHostException {
        // The flag is reset first so that a collect which throws leaves the getters refusing
        // access. The maps are not cleared, so a rerun overwrites entries for the same address and
        // keeps the rest.
        this.collected = false;
        setCurrentTask("Connecting to source systems");
        createInterfaceMap(job.getSourceInterfaces(), sourceInterfaces);
        
        setCurrentTask("Connecting to destination systems");
        createInterfaceMap(job.getDestinationInterfaces(), destinationInterfaces);
        this.collected = true;
    }

    private void setCurrentTask(String task) {
        statistic.setCurrentTask(task);
    }

    private void createInterfaceMap(Collection<InetAddress> interfaces, Map<String, RemoteAgent> map)
    throws RemoteObjectException {
        for (InetAddress address : interfaces) {
            // The lookup uses the host name, but the entry is stored under the numeric address, so
            // two names that resolve to one IP share an entry and the last one wins.
            Object find = finder.find(address.getHostName(), "DataAgent");
            assert find != null;
            find = SpringHelper.wrapIfSpringObject(find, RemoteAgent.class);
            RemoteAgent service = (RemoteAgent) find;
            map.put(address.getHostAddress(), service);
        }
    }

	public boolean isCollected() {
		return collected;
	}

	/**
	 * For ftp and smb the URI's host is replaced by this machine's own address, so the agent
	 * registered for the local machine is returned; other schemes resolve their own host. Unlike
	 * the getters, this method does not check the collected flag, and it throws when the resolved
	 * address has no agent.
	 */
	public RemoteAgent getDestiantionService(URI destination) throws UnknownHostException {
		String host = destination.getHost();
		String scheme = destination.getScheme();
		if (scheme.equalsIgnoreCase("ftp") || scheme.equalsIgnoreCase("smb")) {
			String ourHostName = InetAddress.getLocalHost().getCanonicalHostName();
			host = InetAddress.getByName(ourHostName).getHostAddress();
		}
		String hostAddress = InetAddress.getByName(host).getHostAddress();
		if (!destinationInterfaces.containsKey(hostAddress)) {
			throw new RuntimeException("Unable to find the service for IP address " + hostAddress
					+ ", the interface map contains " + destinationInterfaces);
		}
		return destinationInterfaces.get(hostAddress);
	}

	public Job getJob() {
		return job;
	}

	public RemoteObjectFinder getFinder() {
		return finder;
	}

	public RuntimeDestinationStatisticImpl getStatistic() {
		return statistic;
	}

	public Flag getFlag() {
		return stopFlag;
	}
}
