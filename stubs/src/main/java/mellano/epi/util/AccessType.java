/* Stand-in for the platform library (mellano.epi.util): how data is reached: for reading only or for changing. */
package mellano.epi.util;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * How data is reached: for reading only or for changing.
 */
public final class AccessType implements Serializable {

    static final long serialVersionUID = 1L;

    public static final AccessType readOnlyCN = new AccessType("readOnly", 0);
    public static final AccessType modifyCN = new AccessType("modify", 1);

    private static final AccessType[] s_Objects = {readOnlyCN, modifyCN};

    private final String m_Name;
    private final int m_Value;

    private AccessType(String name, int value) {
        m_Name = name;
        m_Value = value;
    }

    public int getValue() {
        return m_Value;
    }

    public String toString() {
        return m_Name;
    }

    private Object readResolve() throws ObjectStreamException {
        return s_Objects[m_Value];
    }
}
