/*
 * Extends Spring's RMI exporter so that a bean returned from a remote call reaches the caller as a
 * remote proxy. getObjectToExport wraps a non-Remote service in a SmartRmiInvocationWrapper that
 * is given this exporter. invoke runs the requested method reflectively, then replaceWithProxy
 * looks the result up, by identity, among beans of its type. A matching bean is exported under its
 * bean name in the same registry by a new exporter, unless that name is already bound. The caller
 * then receives a SmartRmiProxyFactoryBean proxy pointing at it. setBeanFactory and
 * setRegistryPort must have been called before any result is replaced.
 */
package tcdc.da4.spring;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.remoting.rmi.RmiServiceExporter;
import org.springframework.remoting.support.RemoteInvocation;

public class SmartRmiServiceExporter extends RmiServiceExporter implements BeanFactoryAware, InitializingBean {

    private static final Logger log = Logger.getLogger(SmartRmiServiceExporter.class);

    // finds the interfaces under which returned beans are exported
    InterfaceFinder interfaceFinder = new InterfaceFinder();
    /**
     * Cast in setBeanFactory, so any other factory type fails there with ClassCastException.
     */
    private DefaultListableBeanFactory beanFactory;
    /**
     * Kept here as well as in the parent exporter because it is needed to locate the registry and
     * to build client URLs. setRegistryPort updates both copies.
     */
    private int registryPort;

    // implement BeanFactoryAware interface
    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        this.beanFactory = (DefaultListableBeanFactory) beanFactory;
    }

    @Override
    public void setRegistryPort(int registryPort) {
        this.registryPort = registryPort;
        super.setRegistryPort(registryPort);
    }

    /**
     * Returns the service itself only when it is Remote and no non-Remote service interface is
     * set. Otherwise the wrapper gets a ProxyFactory proxy of the service rather than the raw
     * service.
     */
    protected java.rmi.Remote getObjectToExport() {
        // determine remote object
        if (getService() instanceof Remote
                && (getServiceInterface() == null || Remote.class.isAssignableFrom(getServiceInterface()))) {
            // conventional RMI service
            return (Remote) getService();
        } else {
            // RMI invoker
            if (logger.isDebugEnabled()) {
                logger.debug("RMI service [" + getService() + "] is an RMI invoker");
            }
            // a proxy of all the service's interfaces: the client proxy of a returned bean claims them all
            return new SmartRmiInvocationWrapper(new ProxyFactory(getService()).getProxy(), this);
        }
    }

    /**
     * getMethod searches the target's runtime class by name and parameter types, so only public
     * methods are found, and NoSuchMethodException is thrown otherwise. An exception from the
     * target arrives as InvocationTargetException from Method.invoke.
     */
    protected Object invoke(RemoteInvocation invocation,
                            Object targetObject) throws NoSuchMethodException,
                                                        IllegalAccessException,
                                                        InvocationTargetException {

        Method method = targetObject.getClass().getMethod(invocation.getMethodName(),
                                                          invocation.getParameterTypes());
        Object result = method.invoke(targetObject, invocation.getArguments());

        // Replace any returned value with a proxy, if is the same as
        // an exported bean in a spring application context
        if (result != null) {
            try {
                result = replaceWithProxy(result);
            } catch (Exception e) {
                throw new InvocationTargetException(e, "Cannot replace result with a proxy");
            }
        }
        return result;
    }

    private Object replaceWithProxy(Object result) throws Exception {
        // Arguments false and true ask for singleton beans only, with eager initialization
        // allowed. Because the comparison below uses ==, only the very same instance matches,
        // never an equal copy.
        Map beans = this.beanFactory.getBeansOfType(result.getClass(), false, true);
        for (Iterator iterator = beans.keySet().iterator(); iterator.hasNext();) {
            Object key = iterator.next();
            Object candidate = beans.get(key);
            log.debug("Seeing if " + key + "(" + candidate + ") is the same objects as " + result);
            if (candidate == result) {
                // The first bean name whose instance matches becomes the registry name. A result
                // that matches no bean is returned as it is.
                return regsiterObject(key.toString(), candidate);
            }
        }

        return result;
    }

    private Object regsiterObject(String name,
                                  Object candidate) throws Exception {
        Class[] interfaces = this.interfaceFinder.getInterfaces(candidate.getClass());
        exportObject(candidate, interfaces, name);
        SmartRmiProxyFactoryBean proxy = new SmartRmiProxyFactoryBean();
        proxy.setServiceInterfaces(interfaces);
        proxy.setServiceUrl("rmi://" + InetAddress.getLocalHost().getHostAddress() + ":" + this.registryPort + "/"
                + name);
        proxy.afterPropertiesSet();
        return proxy.getProxy();
    }

    private void exportObject(Object candidate,
                              Class[] interfaces,
                              String serviceName) throws Exception {
        // Refers to a registry on the local host at registryPort. list then fails with
        // RemoteException if no registry is running there.
        Registry registry = LocateRegistry.getRegistry(registryPort);
        String[] strings = registry.list();
        for (int i = 0; i < strings.length; i++) {
            String name = strings[i];
            // A name that is already bound is left as it is, so returning the same bean again does
            // not export it again.
            if (name.equals(serviceName)) {
                log.debug("Exported already bound, not binding again");
                return;
            }
        }

        // The new exporter shares the port and the bean factory, so results of calls on the
        // exported bean are replaced in turn. A bean class with no interfaces makes interfaces[0]
        // throw ArrayIndexOutOfBoundsException.
        SmartRmiServiceExporter exporter = new SmartRmiServiceExporter();
        exporter.setRegistryPort(this.registryPort);
        exporter.setBeanFactory(this.beanFactory);
        exporter.setService(candidate);
        exporter.setServiceInterface(interfaces[0]);
        exporter.setServiceName(serviceName);
        // The parent's afterPropertiesSet performs the actual export and registry binding.
        exporter.afterPropertiesSet();
    }
}
