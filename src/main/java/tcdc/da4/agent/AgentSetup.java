package tcdc.da4.agent;

import java.net.UnknownHostException;
import java.util.Collection;

import org.apache.log4j.Logger;

import tcdc.common.factory.DescriptorFactory;
import tcdc.common.factory.DeviceFactory;
import tcdc.common.factory.FactoryException;
import tcdc.common.factory.FactoryFactory;
import tcdc.common.util.Resolver;
import tcdc.da4.PlasticineException;
import tcdc.da4.factory.agent.AgentDescriptorFactory;
import tcdc.da4.server.ejb.agent.Agent;
import tcdc.da4.server.ejb.agent.AgentException;
import tcdc.da4.server.interfaces.AgentServices;
import tcdc.da4.server.interfaces.BackupSystem;
import tcdc.da4.server.interfaces.MessagingService;

public class AgentSetup {
    private static final Logger log = Logger.getLogger( AgentSetup.class );
    private AgentServices services;
    private MessagingService messenger;
    private final BackupSystem backupSystem;
    private final DeviceFactory deviceFactory;

    public AgentSetup( AgentServices services, MessagingService messenger, BackupSystem backupSystem, DeviceFactory deviceFactory ) {
        this.services = services;
        this.messenger = messenger;
        this.backupSystem = backupSystem;
        this.deviceFactory = deviceFactory;
    }

    private Agent findAgentForLocalhost() throws UnknownHostException, PlasticineException {
        return services.findByIPAddress( Resolver.getLocalHost().getHostAddress() );
    }

    /**
     * This actually sets up the agent the first time it starts by reading all
     * of the information from the system scan and sending this agents information
     * to the server.
     * <br>
     * Start off finding a reference back to this Agent, then look through the
     * system for any device descriptors (like floppy or CDROM drives) and send
     * those up.  Also look through the list of commands which we need to mount
     * and unmount read-write media and send those up as well
     */
    public void setup() {
        Agent agent = getAgentForThisHost();
        agent.setCIFSProperties( backupSystem.getConfiguration().getWINSServer() );
        DescriptorFactory descriptorFactory = FactoryFactory.getDescriptorFactory();

        try {
            setupUserDefinedDescriptors(
                    descriptorFactory,
                    agent,
                    descriptorFactory.getSystemDescriptors() );

            setupMountingCommands( descriptorFactory, agent );

            updateServerWithLocalDescriptors( agent, descriptorFactory );

            getServerControlledDescriptors();

            registerWithServer();
        } catch ( Exception e ) {
            log.error( "Unable to send the system device descriptors to the server", e );
        }
    }

    /**
     * Gets all of the server controlled descriptors from the server, specifically ftp
     * descriptors, and re-registers them with this agent.
     */
    @SuppressWarnings( "unchecked" )
    private void getServerControlledDescriptors() {
        try {
            Collection descriptors = backupSystem.getServerControlledDescriptors();
            deviceFactory.reRegisterServerDescriptors( descriptors );
        } catch ( PlasticineException e ) {
            log.error( "Error getting all of the FTP descriptors from the server for inclusion into this agent", e );
        }
    }

    /**
     * Agent is now initted completely so register it with the server
     * so that any descriptor changes are sent back out to us from the system
     */
    private void registerWithServer() throws FactoryException {
        try {
            DescriptorFactory descriptorFactory = FactoryFactory.getDescriptorFactory();
            if ( descriptorFactory instanceof AgentDescriptorFactory ) {
                log.info( "Listening on the agent change topic ... " );
                AgentDescriptorFactory agentFactory = ( AgentDescriptorFactory ) descriptorFactory;
                messenger.attachListener( "PersistenceTopic", agentFactory, false );
            } else {
                throw new RuntimeException( "Unable to register with the server, for some reason a factory of type " + descriptorFactory.getClass()
                        + " is installed, and we're not expecting that" );
            }
        } catch ( Exception ex ) {
            throw new FactoryException( "Unable to start listening on topic PersistenceTopic", ex );
        }
    }

    /**
     * Try to find the Agent entry for this host, creating one if needed
     * @return The existing agent, or a new agent, if this is our first startup time
     */
    private Agent getAgentForThisHost() {
        Agent agent = null;
        try {
            log.info( "Getting Agent reference for this host" );
            try {
                agent = findAgentForLocalhost();
            } catch ( PlasticineException pe ) {
                agent = services.createAgent( "Backup Server", Resolver.getLocalHost().getHostAddress() );
            }
        } catch ( Exception e ) {
            log.error( "Unable to retrieve a reference to the Agent for this host", e );
        }
        return agent;
    }

    @SuppressWarnings( "unchecked" )
    private void setupUserDefinedDescriptors( DescriptorFactory descriptorFactory, Agent agent, Collection sysDescriptors ) {
        descriptorFactory.getUserDescriptors().addAll( agent.getUserDeviceDescriptors() );
    }

    private void setupMountingCommands( DescriptorFactory descriptorFactory, Agent agent ) {
        descriptorFactory.setCommands( agent.getMountableCommands() );
    }

    private void updateServerWithLocalDescriptors( Agent agent, DescriptorFactory descriptorFactory ) throws FactoryException, AgentException {
        agent.setSystemDescriptors( descriptorFactory.getSystemDescriptors() );
        services.saveAgentValues( agent );
    }
}
