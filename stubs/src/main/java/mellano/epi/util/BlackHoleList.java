/* Stand-in for the platform library (mellano.epi.util): a list that keeps nothing. */
package mellano.epi.util;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.List;

/**
 * A list that accepts every add and keeps nothing: always empty.
 */
public final class BlackHoleList extends AbstractList implements Serializable {

    static final long serialVersionUID = 1L;

    public static List create() {
        return new BlackHoleList();
    }

    private BlackHoleList() {
    }

    public void add(int index, Object o) {
        // discarded
    }

    public Object get(int index) {
        throw new IndexOutOfBoundsException("Index: " + index + ", Size: 0");
    }

    public int size() {
        return 0;
    }
}
