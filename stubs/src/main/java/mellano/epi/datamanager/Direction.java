/* Stand-in for the platform library (mellano.epi.datamanager): the direction in which a data map copies values. */
package mellano.epi.datamanager;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * the direction in which a data map copies values.
 */
public final class Direction implements Serializable {

    static final long serialVersionUID = 1L;

    public static final Direction bizToIntermediateCN = new Direction("bizToIntermediate", 0);
    public static final Direction intermediateToBizCN = new Direction("intermediateToBiz", 1);

    private static final Direction[] s_Objects = { bizToIntermediateCN, intermediateToBizCN };

    private final String m_Name;
    private final int m_Value;

    private Direction(String name, int value) {
        m_Name = name;
        m_Value = value;
    }

    public int getValue() {
        return m_Value;
    }

    public static Direction[] getObjects() {
        return s_Objects.clone();
    }

    public String toString() {
        return m_Name;
    }

    private Object readResolve() throws ObjectStreamException {
        return s_Objects[m_Value];
    }
}
