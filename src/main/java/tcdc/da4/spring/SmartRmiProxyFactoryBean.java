/*
 * Acts as its own InvocationHandler. The setters record the registry URL and the interfaces,
 * afterPropertiesSet performs the RMI lookup and builds a JDK dynamic proxy, and getProxy returns
 * null until that has run. Each proxied call becomes a RemoteInvocation of method name, parameter
 * types and arguments, sent to the handler that was looked up.
 */
package tcdc.da4.spring;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.Naming;

import org.apache.log4j.Logger;
import org.springframework.remoting.rmi.RmiInvocationHandler;
import org.springframework.remoting.support.RemoteInvocation;

/**
 * Looks up an RMI invocation handler at the service URL and exposes a dynamic
 * proxy for the given service interfaces that forwards every call to it.
 */
public class SmartRmiProxyFactoryBean implements Serializable, InvocationHandler {

    private static final long serialVersionUID = 1L;
    private static final Logger log = Logger.getLogger(SmartRmiProxyFactoryBean.class);
    private String serviceUrl;
    private Class[] serviceInterfaces;
    private RmiInvocationHandler rmiProxy;
    private Object proxy;

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    /**
     * Logs each interface at debug level. A null array throws NullPointerException at the length
     * check.
     */
    public void setServiceInterfaces(Class[] serviceInterfaces) {
        for (int i = 0; i < serviceInterfaces.length; i++) {
            Class serviceInterface = serviceInterfaces[i];
            log.debug("Supporting " + serviceInterface);
        }
        this.serviceInterfaces = serviceInterfaces;
    }

    /**
     * Replaces any earlier setServiceInterfaces value with a one-element array.
     */
    public void setServiceInterface(Class serviceInterface) {
        this.serviceInterfaces = new Class[] { serviceInterface };
    }

    /**
     * Call this after both setters. Lookup failures propagate from Naming.lookup, and the proxy is
     * defined in this class's loader, so the interfaces must be visible to it.
     */
    public void afterPropertiesSet() throws Exception {
        if (this.serviceInterfaces == null) {
            throw new IllegalArgumentException("serviceInterfaces is required");
        }

        this.rmiProxy = (RmiInvocationHandler) Naming.lookup(this.serviceUrl);
        this.proxy = Proxy.newProxyInstance(getClass().getClassLoader(), this.serviceInterfaces, this);
    }

    public Object invoke(Object proxy,
                         Method method,
                         Object[] args) throws Throwable {
        try {
            // Only the method name and parameter types identify the target method; the declaring
            // interface is not sent. Calls to equals and hashCode on the proxy are forwarded
            // remotely as well.
            return rmiProxy.invoke(new RemoteInvocation(method.getName(),
                                                        method.getParameterTypes(),
                                                        args));
        } catch (InvocationTargetException e) {
            // Callers see what the remote method threw, not the reflection wrapper.
            throw e.getTargetException();
        }
    }

    public Object getProxy() {
        return this.proxy;
    }
}
