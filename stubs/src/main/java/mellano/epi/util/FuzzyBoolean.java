/* Stand-in for the platform library (mellano.epi.util): a three-valued truth: true, false or not yet known. */
package mellano.epi.util;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * A three-valued truth: true, false or not yet known.
 */
public final class FuzzyBoolean implements Serializable {

    static final long serialVersionUID = 1L;

    public static final FuzzyBoolean trueCN = new FuzzyBoolean("true", 0);
    public static final FuzzyBoolean falseCN = new FuzzyBoolean("false", 1);
    public static final FuzzyBoolean unknownCN = new FuzzyBoolean("unknown", 2);

    private static final FuzzyBoolean[] s_Objects = {trueCN, falseCN, unknownCN};

    private final String m_Name;
    private final int m_Value;

    private FuzzyBoolean(String name, int value) {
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
