/* Stand-in for the integration framework (com.mellano.aif.repository): the store of registered operations. */
package com.mellano.aif.repository;

import com.mellano.aif.consumer.Operation;

import java.util.HashMap;
import java.util.Map;

/**
 * The operations, by name, and the business interface implementations, by interface, that the
 * integration framework can call. There is no store until one is set: without it the framework is
 * off.
 */
public class OperationStore {

    private static OperationStore s_Store;

    private final Map m_Operations = new HashMap();
    private final Map m_Interfaces = new HashMap();

    public OperationStore() {
    }

    /** The store in use, or null when the framework is off. */
    public static synchronized OperationStore get() {
        return s_Store;
    }

    public static synchronized void set(OperationStore store) {
        s_Store = store;
    }

    public synchronized void register(String operationId, Operation operation) {
        m_Operations.put(operationId, operation);
    }

    /** The operation registered as <code>operationId</code>, or null. */
    public synchronized Operation queryOperationById(String operationId) {
        return (Operation) m_Operations.get(operationId);
    }

    public synchronized void registerBusinessInterface(Class iface, Object implementation) {
        if (!iface.isInstance(implementation)) {
            throw new IllegalArgumentException(implementation + " is not a " + iface.getName());
        }
        m_Interfaces.put(iface, implementation);
    }

    /** The implementation registered for <code>iface</code>, or null. */
    public synchronized Object findBusinessInterface(Class iface) {
        return m_Interfaces.get(iface);
    }
}
