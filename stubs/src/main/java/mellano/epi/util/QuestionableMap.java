/* Stand-in for the platform library (mellano.epi.util): a map whose values may not have their intended types. */
package mellano.epi.util;

import java.util.Map;

/**
 * A map whose values may not have their intended types (values typed in as text, say).
 * getTypeInfo() maps each key to the Class its value is meant to have.
 */
public interface QuestionableMap extends Map {

    Map getTypeInfo();
}
