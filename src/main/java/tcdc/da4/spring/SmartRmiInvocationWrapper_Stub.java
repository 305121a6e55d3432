/*
 * Client-side RMI stub for an RmiInvocationHandler. Its one remote method, invoke, hands the
 * RemoteInvocation to the RemoteRef given at construction, and the result comes back from that
 * reference. Static initialization resolves the reflective invoke method once, loading both Spring
 * types by name. Declared and runtime exceptions from the call are rethrown unchanged, and any
 * other checked exception is wrapped.
 */
package tcdc.da4.spring;

import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import org.springframework.remoting.rmi.RmiInvocationHandler;
import org.springframework.remoting.support.RemoteInvocation;

public final class SmartRmiInvocationWrapper_Stub extends RemoteStub implements RmiInvocationHandler {

    private static final long serialVersionUID = 2L;
    private static java.lang.reflect.Method invokeMethod;
    static Class rmiInvocationHandlerClass;
    static Class remoteInvocationClass;

    static {
        try {
            // Each ternary fills its cached class field only while that field is still null. If
            // the invoke method is missing, NoSuchMethodError is thrown and class initialization
            // fails.
            invokeMethod = (rmiInvocationHandlerClass != null ? rmiInvocationHandlerClass : (rmiInvocationHandlerClass = loadClass("org.springframework.remoting.rmi.RmiInvocationHandler"))).getMethod("invoke",
                                                                                                                                                                   remoteInvocationClass != null ? remoteInvocationClass : (remoteInvocationClass = loadClass("org.springframework.remoting.support.RemoteInvocation")));
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    public SmartRmiInvocationWrapper_Stub(RemoteRef ref) {
        super(ref);
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError so that it can escape the
     * static initializer.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // implementation of invoke(RemoteInvocation)
    public Object invoke(RemoteInvocation invocation) throws java.lang.IllegalAccessException,
                                                             java.lang.NoSuchMethodException,
                                                             java.lang.reflect.InvocationTargetException,
                                                             java.rmi.RemoteException {
        try {
            // The long constant is the RMI method hash that identifies invoke to the remote
            // reference. The single argument is passed in an Object array.
            return ((Object) (this.ref.invoke(this,
                                          invokeMethod,
                                          new Object[] { invocation },
                                          -5752512342587169831L)));
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.IllegalAccessException e) {
            throw e;
        } catch (java.lang.NoSuchMethodException e) {
            throw e;
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
}
