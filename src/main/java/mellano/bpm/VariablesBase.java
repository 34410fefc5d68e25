/*
 * Builds, on first request, a map view of the subclass bean through the factory the subclass
 * supplies, and caches it. The cache is a transient field, so it is rebuilt after deserialization.
 */
package mellano.bpm;

import mellano.epi.util.BeanMapFactory;
import mellano.epi.util.CanHoldMap;

import java.io.Serializable;
import java.util.Map;

public abstract class VariablesBase implements Serializable, CanHoldMap {

    static final long serialVersionUID = 1;
    private transient Map m_BeanMap;

    public Map getMap() {
        if (m_BeanMap == null) {
            m_BeanMap = getBeanMapFactory().createBeanMap(this);
        }
        return m_BeanMap;
    }

    public abstract BeanMapFactory getBeanMapFactory();
}
