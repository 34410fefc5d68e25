/* Stand-in for the platform library (mellano.epi.util.params): a mutable boolean for out-parameters. */
package mellano.epi.util.params;

import java.io.Serializable;

/**
 * Holds a boolean that a called method may set, as an out-parameter.
 */
public class BooleanHolder implements Serializable {

    static final long serialVersionUID = 1L;

    public boolean value;

    public BooleanHolder() {
    }

    public BooleanHolder(boolean value) {
        this.value = value;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
