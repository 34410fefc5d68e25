/* Stand-in for the platform library (mellano.epi.reflect): a type-safe enumeration whose names can be shown in a locale. */
package mellano.epi.reflect;

import java.util.Locale;

/**
 * A type-safe enumeration whose instances have a text for each locale (their name when the
 * package has none).
 */
public interface LocalizedEnum extends Enum {

    String toString(Locale locale);
}
