/*
 * Broker container whose start first adds a connector at a stored URL, by default TCP port 61616
 * on this host's canonical name.
 */
package tcdc.da4.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.jms.JMSException;

import org.activemq.broker.impl.BrokerContainerImpl;

public class ActiveMQ extends BrokerContainerImpl {
    private String connectionURL;

    public ActiveMQ() throws UnknownHostException {
        this.connectionURL = "tcp://" +
                InetAddress.getLocalHost().getCanonicalHostName() + ":61616";
    }
    
    public ActiveMQ(String url) {
        this.connectionURL = url;
    }
    
    @Override
    public void start() throws JMSException {
        // The connector is added before super.start(), so the broker starts with it in place.
        addConnector(this.connectionURL);
        super.start();
    }
}
