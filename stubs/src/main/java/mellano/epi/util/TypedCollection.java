/* Stand-in for the platform library (mellano.epi.util): a collection whose elements have a declared type. */
package mellano.epi.util;

import java.util.Collection;

/**
 * A collection whose elements are all instances of a declared class.
 */
public interface TypedCollection extends Collection {

    Class getContentType();
}
