/* Stand-in for the platform library (mellano.epi.management): a setting value made of several typed values. */
package mellano.epi.management;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A structured setting value: an ordered list of typed values (for example the name, priority,
 * queue and EJB connection of one execution domain). An array of them is the value of a
 * list-valued setting.
 */
public class ComplexObj implements Serializable {

    static final long serialVersionUID = 1L;

    private final Object[] m_Values;

    public ComplexObj(Object[] values) {
        m_Values = values.clone();
    }

    /** The values, in the order they were given. */
    public Object[] getObjAr() {
        return m_Values.clone();
    }

    public String toString() {
        return Arrays.asList(m_Values).toString();
    }
}
