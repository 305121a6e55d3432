package tcdc.da4.beans.job.step;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import tcdc.da4.agent.RemoteAgent;
import tcdc.da4.beans.job.Job;

/**
 * Asks each given agent to check the job, on the source or the destination side.
 */
public class SimpleSanityCheck extends AbstractStep implements SanityCheck, Step {

    private final Job job;
    private Collection<RemoteAgent> interfaces = new ArrayList<RemoteAgent>();
    private final boolean isForSource;

    /**
     * @param job starting from this Job...check all the sanity of the job
     * @param agent using this service interface into the agent
     * @param isForSource true if we're checking sources, false if we're checking destinations
     */
    public SimpleSanityCheck(Job job, RemoteAgent agent, boolean isForSource) {
        this.isForSource = isForSource;
        assert job != null;
        assert agent != null;
        this.job = job;
        // Replaces the list made by the field initializer, so it holds only this agent.
        this.interfaces = new ArrayList<RemoteAgent>();
        this.interfaces.add(agent);
    }

    /**
     * @param job starting from this Job...check all the sanity of the job
     * @param agents using these service interfaces into the agents
     * @param isForSource true if we're checking sources, false if we're checking destinations
     */
    public SimpleSanityCheck(Job job, Collection<RemoteAgent> agents, boolean isForSource) {
        this.isForSource = isForSource;
        assert job != null;
        assert agents != null;
        assert agents.size() > 0;
        this.job = job;
        // The agents are copied into this object's own list; later changes to the caller's
        // collection are not seen.
        this.interfaces.addAll(agents);
    }

    /** (non-Javadoc)
     * @see tcdc.da4.beans.job.step.SanityCheck#check()
     */
    public boolean check() {
        // Each call starts empty, so results of a previous run do not carry over.
        exceptions.clear();
        Iterator iter = interfaces.iterator();
        while (iter.hasNext()) {
            RemoteAgent service = (RemoteAgent) iter.next();
            try {
                service.checkSanity(job, isForSource);
            } catch (Throwable e) {
                exceptions.add(e);
            }
        }
        return getHasException() == false;
    }
}
