/*
 * Background heartbeat for an agent: the constructor finds this host's Agent by its local IP
 * address and keeps its name, then run sends that name to "AgentNotifications" and sleeps for the
 * period, repeating while isRunning holds. Failed sends and interrupted sleeps are logged and the
 * loop carries on.
 */
package tcdc.da4.agent;

import java.net.UnknownHostException;

import org.apache.log4j.Logger;

import tcdc.common.factory.FactoryException;
import tcdc.common.threading.BasicThreadingImplementation;
import tcdc.common.util.Resolver;
import tcdc.da4.PlasticineException;
import tcdc.da4.server.ejb.agent.Agent;
import tcdc.da4.server.interfaces.AgentServices;
import tcdc.da4.server.interfaces.MessagingService;

public class AgentAliveNotifier extends BasicThreadingImplementation {
    private static final Logger log = Logger.getLogger( AgentAliveNotifier.class );

    /**
     * Milliseconds to sleep between pings, widened from the int constructor argument.
     */
    private long period;
    private String agentName;
    private MessagingService messenger ;

    public AgentAliveNotifier( AgentServices services, MessagingService messenger, int period )
            throws PlasticineException, UnknownHostException {
        this.messenger = messenger;
        // Lookup failures propagate out of the constructor, so no notifier is built.
        Agent agent = services.findByIPAddress( Resolver.getLocalHost().getHostAddress() );
        agentName = agent.getName();
        this.period = period;
    }

    public void run() {
        while (isRunning()) {
            try {
                log.debug( "Sending ping to server with agent name : " + agentName );
                messenger.sendMessage( "AgentNotifications", agentName );
            } catch ( FactoryException e ) {
                log.error( "Error sending ping to server", e );
            }
            try {
                // Runs after every attempt, successful or not, so a failing server is retried once
                // per period rather than in a tight loop.
                Thread.sleep( period );
            } catch ( InterruptedException e ) {
                log.error( "Error while waiting the period between notifications", e );
            }
        }
    }

    protected String getThreadName() {
        return "Notifier for " + agentName;
    }
}
