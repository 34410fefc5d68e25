/* Stand-in for the platform library (mellano.epi.util.params): a mutable String for out-parameters. */
package mellano.epi.util.params;

import java.io.Serializable;

/**
 * Holds a String that a called method may set, as an out-parameter.
 */
public class StringHolder implements Serializable {

    static final long serialVersionUID = 1L;

    public String value;

    public StringHolder() {
    }

    public StringHolder(String value) {
        this.value = value;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
