/* Stand-in for the platform library (mellano.epi.datamanager): what a cardinality constraint asserts of the object's row: that it matches (one row) or not (zero rows). */
package mellano.epi.datamanager;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * what a cardinality constraint asserts of the object's row: that it matches (one row) or not (zero rows).
 */
public final class ConstraintType implements Serializable {

    static final long serialVersionUID = 1L;

    public static final ConstraintType assertOneRowCN = new ConstraintType("assertOneRow", 0);
    public static final ConstraintType assertZeroRowsCN = new ConstraintType("assertZeroRows", 1);

    private static final ConstraintType[] s_Objects = { assertOneRowCN, assertZeroRowsCN };

    private final String m_Name;
    private final int m_Value;

    private ConstraintType(String name, int value) {
        m_Name = name;
        m_Value = value;
    }

    public int getValue() {
        return m_Value;
    }

    public static ConstraintType[] getObjects() {
        return s_Objects.clone();
    }

    public String toString() {
        return m_Name;
    }

    private Object readResolve() throws ObjectStreamException {
        return s_Objects[m_Value];
    }
}
