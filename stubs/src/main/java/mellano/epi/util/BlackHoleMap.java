/* Stand-in for the platform library (mellano.epi.util): a map that keeps nothing. */
package mellano.epi.util;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.Set;

/**
 * A map that accepts every put and keeps nothing: always empty.
 */
public final class BlackHoleMap extends AbstractMap implements Serializable {

    static final long serialVersionUID = 1L;

    public static final BlackHoleMap singletonCN = new BlackHoleMap();

    private BlackHoleMap() {
    }

    public Object put(Object key, Object value) {
        return null;
    }

    public Set entrySet() {
        return Collections.EMPTY_SET;
    }

    private Object readResolve() throws ObjectStreamException {
        return singletonCN;
    }
}
