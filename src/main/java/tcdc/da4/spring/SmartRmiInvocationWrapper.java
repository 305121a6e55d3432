package tcdc.da4.spring;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;

import org.springframework.remoting.rmi.RmiInvocationHandler;
import org.springframework.remoting.support.RemoteInvocation;

/**
 * The remote object a {@link SmartRmiServiceExporter} binds: it hands every
 * {@link RemoteInvocation} to the exporter, which calls the wrapped service and
 * replaces returned beans with RMI proxies. Its RMI stub is SmartRmiInvocationWrapper_Stub.
 */
public class SmartRmiInvocationWrapper implements RmiInvocationHandler {

    private final Object wrappedObject;
    private final SmartRmiServiceExporter exporter;

    public SmartRmiInvocationWrapper(Object wrappedObject, SmartRmiServiceExporter exporter) {
        this.wrappedObject = wrappedObject;
        this.exporter = exporter;
    }

    public Object invoke(RemoteInvocation invocation) throws RemoteException, NoSuchMethodException,
                                                             IllegalAccessException,
                                                             InvocationTargetException {
        return this.exporter.invoke(invocation, this.wrappedObject);
    }
}
