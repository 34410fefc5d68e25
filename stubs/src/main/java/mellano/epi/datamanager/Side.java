/* Stand-in for the platform library (mellano.epi.datamanager): the two sides of a data map: the business object and its row (intermediate) object. */
package mellano.epi.datamanager;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * the two sides of a data map: the business object and its row (intermediate) object.
 */
public final class Side implements Serializable {

    static final long serialVersionUID = 1L;

    public static final Side bizCN = new Side("biz", 0);
    public static final Side intermediateCN = new Side("intermediate", 1);

    private static final Side[] s_Objects = { bizCN, intermediateCN };

    private final String m_Name;
    private final int m_Value;

    private Side(String name, int value) {
        m_Name = name;
        m_Value = value;
    }

    public int getValue() {
        return m_Value;
    }

    public static Side[] getObjects() {
        return s_Objects.clone();
    }

    public String toString() {
        return m_Name;
    }

    private Object readResolve() throws ObjectStreamException {
        return s_Objects[m_Value];
    }
}
