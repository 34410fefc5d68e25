/* Stand-in for the platform library (mellano.epi.util): a set whose elements have a declared type. */
package mellano.epi.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A set that accepts only instances of its content type (and null); adding anything else
 * throws ClassCastException.
 */
public class TypedSet extends HashSet implements TypedCollection {

    static final long serialVersionUID = 1L;

    private final Class m_ContentType;

    public TypedSet(Class contentType) {
        super();
        m_ContentType = contentType;
    }

    public TypedSet(Class contentType, Collection c) {
        super();
        m_ContentType = contentType;
        addAll(c);
    }

    public Class getContentType() {
        return m_ContentType;
    }

    public boolean add(Object o) {
        if (o != null && !m_ContentType.isInstance(o)) {
            throw new ClassCastException(o.getClass().getName() + " is not a " + m_ContentType.getName());
        }
        return super.add(o);
    }

    public boolean addAll(Collection c) {
        boolean changed = false;
        for (Iterator it = c.iterator(); it.hasNext();) {
            changed |= add(it.next());
        }
        return changed;
    }
}
