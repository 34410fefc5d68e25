/* Stand-in for the platform library (mellano.epi.util): an object that holds a map. */
package mellano.epi.util;

import java.util.Map;

/**
 * An object that holds a map of its values.
 */
public interface CanHoldMap {

    Map getMap();
}
