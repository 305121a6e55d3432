/*
 * Turns an object that is an RmiInvocationHandler into a JDK dynamic proxy of the given interface;
 * any other object is returned unchanged. Each call on the proxy is forwarded as a
 * RemoteInvocation of method name, parameter types and arguments. Anything thrown while building
 * the proxy is rethrown as it is, without wrapping, through rethrowUnchecked.
 */
package tcdc.da4.spring;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.springframework.remoting.rmi.RmiInvocationHandler;
import org.springframework.remoting.support.RemoteInvocation;

public class SpringHelper {

    public static Object wrapIfSpringObject(Object object,
                                            Class clazz) {
        try {
            if (object instanceof RmiInvocationHandler) {
                final RmiInvocationHandler rmiProxy = (RmiInvocationHandler) object;
                return Proxy.newProxyInstance(SpringHelper.class.getClassLoader(),
                                              new Class[] { clazz },
                                              new InvocationHandler() {
                                                  public Object invoke(Object proxy,
                                                                       Method method,
                                                                       Object[] args) throws Throwable {
                                                      // Unlike SmartRmiProxyFactoryBean, this handler does
                                                      // not unwrap an InvocationTargetException from the
                                                      // remote side.
                                                      return rmiProxy.invoke(new RemoteInvocation(method.getName(),
                                                                                                  method.getParameterTypes(),
                                                                                                  args));
                                                  }
                                              });
            }
            return object;
        } catch (Throwable t) {
            throw SpringHelper.<RuntimeException> rethrowUnchecked(t);
        }
    }
    /**
     * The cast to T is unchecked and erased, so a checked Throwable can escape while only
     * RuntimeException is declared. The method never returns normally; its return type only lets
     * callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
        throw (T) t;
    }
}
