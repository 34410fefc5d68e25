/* Stand-in for the platform library (mellano.core.vo): the metadata of a value object. The lite data models only pass it on. */
package mellano.core.vo;

import java.io.Serializable;

/**
 * The metadata of a value object, as the lite data models hand it on; they call nothing on it.
 */
public class VoMetaData implements Serializable {

    static final long serialVersionUID = 1L;
}
