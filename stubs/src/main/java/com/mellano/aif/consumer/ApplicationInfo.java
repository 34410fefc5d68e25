/* Stand-in for the integration framework (com.mellano.aif.consumer): what a caller tells an operation about itself. */
package com.mellano.aif.consumer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Named values a caller hands to an operation about the calling application (for the engine: the
 * process and step instance a service step runs in).
 */
public class ApplicationInfo implements Serializable {

    static final long serialVersionUID = 1L;

    private final Map m_Values = new HashMap();

    public ApplicationInfo() {
    }

    public void put(String name, Object value) {
        m_Values.put(name, value);
    }

    public Object get(String name) {
        return m_Values.get(name);
    }
}
