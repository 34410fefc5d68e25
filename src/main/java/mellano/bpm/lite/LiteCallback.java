/*
 * Serializable callback with a single run method.
 */
package mellano.bpm.lite;

import java.io.Serializable;

public interface LiteCallback extends Serializable {
    public void run();
}
