/* Stand-in for the platform library (mellano.epi.util): a list whose elements have a declared type. */
package mellano.epi.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A list that accepts only instances of its content type (and null); adding anything else
 * throws ClassCastException.
 */
public class TypedList extends ArrayList implements TypedCollection {

    static final long serialVersionUID = 1L;

    private final Class m_ContentType;

    public TypedList(Class contentType) {
        super();
        m_ContentType = contentType;
    }

    public TypedList(Class contentType, int initialCapacity) {
        super(initialCapacity);
        m_ContentType = contentType;
    }

    public TypedList(Class contentType, Collection c) {
        super(c.size());
        m_ContentType = contentType;
        addAll(c);
    }

    public Class getContentType() {
        return m_ContentType;
    }

    public boolean add(Object o) {
        check(o);
        return super.add(o);
    }

    public void add(int index, Object o) {
        check(o);
        super.add(index, o);
    }

    public Object set(int index, Object o) {
        check(o);
        return super.set(index, o);
    }

    public boolean addAll(Collection c) {
        for (Iterator it = c.iterator(); it.hasNext();) {
            check(it.next());
        }
        return super.addAll(c);
    }

    public boolean addAll(int index, Collection c) {
        for (Iterator it = c.iterator(); it.hasNext();) {
            check(it.next());
        }
        return super.addAll(index, c);
    }

    private void check(Object o) {
        if (o != null && !m_ContentType.isInstance(o)) {
            throw new ClassCastException(o.getClass().getName() + " is not a " + m_ContentType.getName());
        }
    }
}
