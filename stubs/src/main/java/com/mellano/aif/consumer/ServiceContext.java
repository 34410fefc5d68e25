/* Stand-in for the integration framework (com.mellano.aif.consumer): the caller's entry to operations and business interfaces. */
package com.mellano.aif.consumer;

import mellano.core.CoreSession;

import com.mellano.aif.repository.OperationStore;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * A caller's entry to the integration framework, for one core session: runs the operations
 * registered in the {@link OperationStore} by name, and hands out business interfaces whose
 * calls go to the implementation registered for the interface.
 */
public class ServiceContext {

    private final CoreSession m_Session;

    private ServiceContext(CoreSession session) {
        m_Session = session;
    }

    public static ServiceContext createContext(CoreSession session) {
        return new ServiceContext(session);
    }

    public CoreSession getCoreSession() {
        return m_Session;
    }

    /** Runs the operation registered as <code>operationName</code>; its outputs, never null. */
    public Map executeOperation(String operationName, Map inputs, OperationInfo info) throws Exception {
        Operation op = store().queryOperationById(operationName);
        if (op == null) {
            throw new IllegalArgumentException("AIF_OPERATION_NOT_FOUND: " + operationName);
        }
        Map outputs = op.execute(this, inputs == null ? new HashMap() : inputs, info);
        return outputs == null ? new HashMap() : outputs;
    }

    /** A proxy for <code>iface</code> whose calls go to the implementation registered for it. */
    public Object createBusinessInterface(final Class iface, OperationInfo info) {
        final OperationStore store = store();
        InvocationHandler h = new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                if (m.getDeclaringClass() == Object.class) {
                    if (m.getName().equals("equals")) {
                        return Boolean.valueOf(proxy == args[0]);
                    }
                    if (m.getName().equals("hashCode")) {
                        return Integer.valueOf(System.identityHashCode(proxy));
                    }
                    return iface.getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
                }
                Object impl = store.findBusinessInterface(iface);
                if (impl == null) {
                    throw new IllegalStateException("AIF_BUSINESS_INTERFACE_NOT_FOUND: " + iface.getName());
                }
                try {
                    return m.invoke(impl, args);
                }
                catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
        };
        return Proxy.newProxyInstance(iface.getClassLoader(), new Class[] { iface }, h);
    }

    private static OperationStore store() {
        OperationStore store = OperationStore.get();
        if (store == null) {
            throw new IllegalStateException("AIF_NOT_CONFIGURED");
        }
        return store;
    }
}
