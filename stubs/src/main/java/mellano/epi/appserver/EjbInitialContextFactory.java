/* Stand-in for the application server's JNDI: the initial context, whose lookups answer the session-bean homes of the EjbRegistry. */
package mellano.epi.appserver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/**
 * The factory of <code>new InitialContext()</code> (named by the classpath resource
 * <code>jndi.properties</code>): its context's lookup(name) answers the home bound under that
 * JNDI name in the {@link EjbRegistry}; close() does nothing; other operations are not supported.
 */
public class EjbInitialContextFactory implements InitialContextFactory {

    public Context getInitialContext(Hashtable env) {
        return (Context)Proxy.newProxyInstance(EjbInitialContextFactory.class.getClassLoader(),
            new Class[] {Context.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    if (method.getName().equals("lookup")) {
                        return EjbRegistry.lookup(String.valueOf(args[0]));
                    }
                    if (method.getName().equals("close")) {
                        return null;
                    }
                    // Binding, listing and other operations throw here, unlike a full JNDI
                    // context, which supports them.
                    throw new OperationNotSupportedException(method.getName());
                }
            });
    }
}
