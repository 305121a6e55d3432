package tcdc.da4.server.ejb.agent;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.springframework.remoting.rmi.RmiInvocationHandler;
import org.springframework.remoting.support.RemoteInvocation;

/**
 * Routes the calls made on a RemoteAgent proxy to the RmiInvocationHandler an agent's RMI
 * exporter binds, throwing the remote method's own exception where it threw one.
 */
public class RemoteAgentInvocationHandler implements InvocationHandler {

    private final RmiInvocationHandler handler;

    public RemoteAgentInvocationHandler(RmiInvocationHandler handler) {
        this.handler = handler;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            return handler.invoke(new RemoteInvocation(method.getName(), method.getParameterTypes(), args));
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }
}
