/* Stand-in for the platform library (mellano.epi.reflect): the calls a data-manager stored object answers. */
package mellano.epi.reflect;

import java.io.Serializable;

/**
 * A stored business object. The abstract classes declare their accessor pairs; the data manager
 * implements them (and the calls below) in a class it generates at run time.
 */
public interface Persistent extends AbstractBusinessObject {

    /** The value of the attribute named by the class's PrimaryKey characteristic. */
    Serializable getPrimaryKey();
}
