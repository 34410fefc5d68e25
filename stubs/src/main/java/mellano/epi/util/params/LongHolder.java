/* Stand-in for the platform library (mellano.epi.util.params): a mutable long for out-parameters. */
package mellano.epi.util.params;

import java.io.Serializable;

/**
 * Holds a long that a called method may set, as an out-parameter.
 */
public class LongHolder implements Serializable {

    static final long serialVersionUID = 1L;

    public long value;

    public LongHolder() {
    }

    public LongHolder(long value) {
        this.value = value;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
