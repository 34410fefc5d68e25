/* Stand-in for the platform library (mellano.core.vo): a field of a value object's metadata. The lite data models only name the type. */
package mellano.core.vo;

import java.io.Serializable;

/**
 * A field definition of a value object's metadata; the lite data models return arrays of it and
 * call nothing on it.
 */
public class VoFieldDef implements Serializable {

    static final long serialVersionUID = 1L;
}
