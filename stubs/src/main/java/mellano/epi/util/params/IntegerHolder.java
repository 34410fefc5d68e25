/* Stand-in for the platform library (mellano.epi.util.params): a mutable int for out-parameters. */
package mellano.epi.util.params;

import java.io.Serializable;

/**
 * Holds a int that a called method may set, as an out-parameter.
 */
public class IntegerHolder implements Serializable {

    static final long serialVersionUID = 1L;

    public int value;

    public IntegerHolder() {
    }

    public IntegerHolder(int value) {
        this.value = value;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
