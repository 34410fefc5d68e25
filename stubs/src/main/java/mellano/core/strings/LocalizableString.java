/* Stand-in for the platform library (mellano.core.strings): a message rendered in the reader's locale. */
package mellano.core.strings;

import java.util.Locale;

/**
 * A message kept as a key and its parameters, rendered in a locale when it is read.
 * toString() renders it in the default locale.
 */
public interface LocalizableString {

    String getKey();

    Object[] getParams();

    String toString(Locale locale);
}
