/* Stand-in for the integration framework (com.mellano.aif.repository): sets up the operation store at the server's start, its business interfaces and operations answered by session beans. */
package com.mellano.aif.repository;

import mellano.epi.appserver.AppServerInfoFactory;
import mellano.epi.management.ComplexObj;
import mellano.epi.management.ConfigurableCls;
import mellano.epi.management.ManagementException;
import mellano.epi.management.Registerable;
import mellano.epi.management.Unregisterable;

import com.mellano.aif.consumer.Operation;
import com.mellano.aif.consumer.OperationInfo;
import com.mellano.aif.consumer.ServiceContext;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The server's operation store, a service built from its settings; register() sets it as the
 * store in use, unregister() switches the framework off again. Settings, each a list of
 * <code>complex</code> values:
 * <ul>
 * <li><code>BusinessInterfaces</code>: the interface's class name and the JNDI name of the local
 * home of a session bean whose methods of the same names and parameters answer its calls (a
 * collection answers for an array);</li>
 * <li><code>Operations</code>: the operation's name, <code>&lt;interface&gt;.&lt;method&gt;</code>,
 * the JNDI name of the bean's local home and the names of the inputs that are the method's
 * arguments, in order; the output is the result under the simple name of its type.</li>
 * </ul>
 * Each call runs on a bean made for it by <code>create()</code> on the home.
 */
public class OperationStoreService extends ConfigurableCls implements Registerable, Unregisterable {

    public static final String businessInterfacesCN = "BusinessInterfaces";
    public static final String operationsCN = "Operations";

    private final OperationStore m_Store = new OperationStore();

    public OperationStoreService(HashMap initialSettings) throws ManagementException {
        super(initialSettings);
        Object[] ifaces = (Object[])initialSettings.get(businessInterfacesCN);
        for (int i = 0; ifaces != null && i < ifaces.length; i++) {
            Object[] v = ((ComplexObj)ifaces[i]).getObjAr();
            Class iface;
            try {
                iface = Class.forName((String)v[0], true, OperationStoreService.class.getClassLoader());
            }
            catch (ClassNotFoundException e) {
                throw new ManagementException("AIF_BUSINESS_INTERFACE_NOT_FOUND: " + v[0], e);
            }
            m_Store.registerBusinessInterface(iface, Proxy.newProxyInstance(iface.getClassLoader(),
                new Class[] {iface}, new BeanHandler((String)v[1])));
        }
        Object[] ops = (Object[])initialSettings.get(operationsCN);
        for (int i = 0; ops != null && i < ops.length; i++) {
            Object[] v = ((ComplexObj)ops[i]).getObjAr();
            String[] inputs = new String[v.length - 2];
            System.arraycopy(v, 2, inputs, 0, inputs.length);
            String op = (String)v[0];
            m_Store.register(op, new BeanOperation((String)v[1], op.substring(op.lastIndexOf('.') + 1), inputs));
        }
    }

    public void register() {
        OperationStore.set(m_Store);
    }

    public void unregister() {
        OperationStore.set(null);
    }

    /** A new bean of the local home bound under the JNDI name. */
    static Object createBean(String jndiName) throws Exception {
        Object home = AppServerInfoFactory.get().lookupLocalEjbHome(jndiName);
        return invoke(home.getClass().getMethod("create", new Class[0]), home, new Object[0]);
    }

    static Object invoke(Method m, Object target, Object[] args) throws Exception {
        try {
            return m.invoke(target, args);
        }
        catch (InvocationTargetException e) {
            Throwable t = e.getTargetException();
            if (t instanceof Error) {
                throw (Error)t;
            }
            throw (Exception)t;
        }
    }

    /** Answers a business interface's calls with the bean method of the same name and parameters. */
    private static class BeanHandler implements InvocationHandler {
        private final String m_JndiName;

        BeanHandler(String jndiName) {
            m_JndiName = jndiName;
        }

        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            if (m.getDeclaringClass() == Object.class) {
                return m.invoke(this, args);
            }
            Object bean = createBean(m_JndiName);
            Object result = OperationStoreService.invoke(
                bean.getClass().getMethod(m.getName(), m.getParameterTypes()), bean, args);
            if (m.getReturnType().isArray() && result instanceof Collection) {
                Collection c = (Collection)result;
                return c.toArray((Object[])Array.newInstance(m.getReturnType().getComponentType(), c.size()));
            }
            return result;
        }
    }

    /** An operation answered by the bean method of its name, its inputs the arguments. */
    private static class BeanOperation implements Operation {
        private final String m_JndiName;
        private final String m_Method;
        private final String[] m_Inputs;

        BeanOperation(String jndiName, String method, String[] inputs) {
            m_JndiName = jndiName;
            m_Method = method;
            m_Inputs = inputs;
        }

        public Map execute(ServiceContext context, Map inputs, OperationInfo info) throws Exception {
            Object bean = createBean(m_JndiName);
            Method[] methods = bean.getClass().getMethods();
            for (int i = 0; i < methods.length; i++) {
                Method m = methods[i];
                if (m.getName().equals(m_Method) && m.getParameterTypes().length == m_Inputs.length) {
                    Object[] args = new Object[m_Inputs.length];
                    for (int a = 0; a < args.length; a++) {
                        args[a] = inputs.get(m_Inputs[a]);
                    }
                    Map outputs = new HashMap();
                    outputs.put(m.getReturnType().getSimpleName(), OperationStoreService.invoke(m, bean, args));
                    return outputs;
                }
            }
            throw new IllegalStateException("AIF_OPERATION_NOT_FOUND: " + m_Method + ", " + m_JndiName);
        }
    }
}
