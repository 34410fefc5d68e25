/* Stand-in for the platform library (mellano.epi.util.params): a mutable float for out-parameters. */
package mellano.epi.util.params;

import java.io.Serializable;

/**
 * Holds a float that a called method may set, as an out-parameter.
 */
public class FloatHolder implements Serializable {

    static final long serialVersionUID = 1L;

    public float value;

    public FloatHolder() {
    }

    public FloatHolder(float value) {
        this.value = value;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
