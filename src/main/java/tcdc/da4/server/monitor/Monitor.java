/*
 * Runs a polling thread that decides which agents are online and saves and announces each change.
 * Each cycle clears both lists and fills `expected` with every agent name, sleeps for `period` ms,
 * then marks each agent online only if it was heard from during the cycle. `onMessage` runs on the
 * messaging thread as agents report in: it takes the agent off `expected` and marks a newly heard
 * agent online at once. Both lists are shared by the two threads and are always locked `expected`
 * first, then `online`.
 */
package tcdc.da4.server.monitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import org.apache.log4j.Logger;

import tcdc.common.factory.FactoryException;
import tcdc.common.threading.BasicThreadingImplementation;
import tcdc.da4.beans.scheduling.jms.IMessageSender;
import tcdc.da4.event.ServerStateChange;
import tcdc.da4.server.ejb.agent.Agent;
import tcdc.da4.server.interfaces.MessagingService;

/** This class monitors all the agents and sends out a notification if any of the
 * state of the agents change
 *  
 */
public class Monitor extends BasicThreadingImplementation implements MessageListener, MonitorMBean {
    /**
     * This one instance is sent with every "StatusChange" notification, whichever agent changed.
     */
    private ServerStateChange agentChanged = new ServerStateChange(1002);
    
    private static final Logger log = Logger.getLogger(Monitor.class);
    
    private SubjectFinder finder;
    private IMessageSender messageSender;
    private MessagingService messageService;
    
    private int period;
    
    /**
     * `expected` holds agents not yet heard from this cycle and `online` those heard from; every
     * user locks them in the same order, so the two threads cannot deadlock.
     */
    private List<String> expected = new ArrayList<String>();
    private List<String> online = new ArrayList<String>();
    
    /**
     * Counts only cycles that slept fully and then marked agents; a cycle cut short by stopping is
     * not counted.
     */
    private long numberOfPollsCompleted = 0;
    
    public Monitor(int period, SubjectFinder finder, IMessageSender messageSender, MessagingService messageService) {
        this.finder = finder;
        this.period = period;
        this.messageSender = messageSender;
        this.messageService = messageService;
    }
    
    /**
     * Reports each agent's stored online flag as it was last saved; it neither polls nor waits for
     * replies.
     */
    public String status() {
        Collection<String> agents = finder.getAgentNames();
        StringBuffer buffer = new StringBuffer();
        for (String agentName : agents) {
            Agent agent = finder.getAgentByName(agentName);
            if (agent == null) {
                buffer.append("Unable to find agent with name " + agentName);
                continue;
            }
            buffer.append("Computer ");
            buffer.append(agent.getName());
            buffer.append(" (");
            buffer.append(agent.getIpAddress());
            buffer.append(":");
            buffer.append(agent.getHttpServerPort());
            buffer.append(") is ");
            buffer.append(agent.getOnline() ? "online" : "offline");
            buffer.append("\n");
        }
        
        return buffer.toString();
    }
    
    /** Runs the monitor
     */
    public void run() {
        // add as a listener
        try {
            // If this attach fails the thread returns at once, so no polling ever happens and no
            // agent is marked.
            messageService.attachListener("AgentNotifications",this,false);
        } catch (FactoryException e) {
            log.error("Unable to attach as a listener to the messaging service for AgentNotifications",e);
            return;
        }
        
        while ( isRunning() ) {
            try {
                // Get the list of things that are supposed to be updating
                setupExpected();
                
                // Snooze
                snooze();
                
                // Checked again because `snooze` returns early on stop; marking then would flag
                // every agent still in `expected` as offline.
                if (isRunning()) {
                    numberOfPollsCompleted++;
                    // now loop everything that didn't say they received something and mark them as 
                    // going away
                    markAllAgents();
                }
            } catch (Throwable t) {
                // Catching `Throwable` keeps one failed cycle from ending the thread; the loop
                // starts a fresh cycle.
                log.error("Error during monitor processing",t);
            }
        } // end while ( isRunning() )
    } // end run
    
    /**
     * An agent counts as online only if it left `expected` and joined `online`. Example: agents A
     * and B expected, only A replies, so `expected` is {B} and `online` is {A}: A is online, B is
     * offline. An agent added after `setupExpected` is in neither list and counts as offline.
     */
    private void markAllAgents() {
        Collection<String> agents = finder.getAgentNames();
        for (String agentName : agents) {
            boolean isOnline;
            synchronized (expected) {
                synchronized (online) {
                    // The locks are held only for this check, so `markSingleAgent` can save
                    // without blocking the listener.
                    isOnline =  (! expected.contains(agentName)) && online.contains(agentName);
                }
            }
            
            markSingleAgent(agentName,isOnline);
        }
    }
    
    /**
     * Saves and notifies only when the stored flag differs, so a cycle with no changes sends
     * nothing; an unknown name is skipped.
     */
    private void markSingleAgent(String agentName, boolean online) {
        Agent agent = finder.getAgentByName(agentName);
        if ( (agent != null) && (agent.getOnline() != online) ) {
            agent.setOnline(online);
            finder.saveAgent(agent);
            messageSender.notifyObservers("StatusChange",agentChanged);
        }
    }
    
    private void setupExpected() {
        // make threadsafe
        synchronized (expected) {
            synchronized (online) {
                expected.clear();
                online.clear();
                // Names come from the finder once per cycle, at its start.
                expected.addAll(finder.getAgentNames());
            }
        }
    }
    
    /**
     * Sleeps in 100 ms steps so a stop is noticed within about 100 ms; `period` is reread each
     * step, so `setPeriod` takes effect during the current sleep.
     */
    private void snooze() {
        try {
            long now = System.currentTimeMillis();
            while ( (System.currentTimeMillis() - now < period) && isRunning()) {
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            log.error("Error while snoozing",e);
        }
    }
    
    /**
     * Takes the agent name from the payload's `toString`; any message that is not an
     * `ObjectMessage` is ignored. Only the first report of a cycle marks and saves the agent;
     * later ones only clear it from `expected`. Marking runs under both locks, so the poll thread
     * waits while it saves.
     */
    public void onMessage(Message message) {
        // remove the matching stuff from the array
        
        synchronized (expected) {
            synchronized (online) {
                if (message instanceof ObjectMessage) {
                    ObjectMessage objMsg = (ObjectMessage) message;
                    try {
                        // A message without an object carries no name, so nothing changes.
                        if (objMsg.getObject() == null) {
                            log.debug("Received a message, but the message has no object content");
                            log.debug("Message is " + objMsg);
                            return;
                        }
                        
                        try {
                            String name = objMsg.getObject().toString();
                            expected.remove(name);
                            if (! online.contains(name)) {
                                markSingleAgent(name,true);
                                online.add(name);
                            }
                            log.debug("Received notification from " + name);
                            log.debug("Waiting on:" + expected);
                            log.debug("Online:" + online);
                        } catch (NullPointerException npe) {
                            log.error("Error getting the name of the thing to mark",npe);
                        }
                    } catch (JMSException e) {
                        log.error("Unable to extract the agent from the message",e);
                    }
                }
            } // end sync online
        }
    }
    
    protected String getThreadName() {
        return "Agent Monitor";
    }
    
    public int getPeriod() {
        return period;
    }
    
    public void setPeriod(int period) {
        this.period = period;
    }
    
    public long getNumberOfPollsCompleted() {
        return numberOfPollsCompleted;
    }
}
