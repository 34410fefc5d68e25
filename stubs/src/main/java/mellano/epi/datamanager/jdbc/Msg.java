/* Stand-in for the platform library (mellano.epi.datamanager.jdbc): message keys of this package. */
package mellano.epi.datamanager.jdbc;

import mellano.epi.util.DynamicLocalMsg;
import mellano.epi.util.LocalizedStringMap;

import java.util.Locale;

/**
 * The message keys of the JDBC data manager, by index (keys only). The row classes use 42 (an
 * attribute or value this row does not have) and 54 (an attribute of a row class with no column).
 */
public class Msg extends LocalizedStringMap {

    public static final DynamicLocalMsg def = new DynamicLocalMsg("mellano.epi.datamanager.jdbc");
    public static final String pkgName = "mellano.epi.datamanager.jdbc";

    public static final int errIllegalAttributeCN = 42;
    public static final int errAttributeWithoutColumnCN = 54;

    public static final String[] values = initValues();

    private static String[] initValues() {
        String[] v = new String[55];
        for (int i = 0; i < v.length; i++) {
            v[i] = "errJdbc" + i;
        }
        v[errIllegalAttributeCN] = "errIllegalAttribute";
        v[errAttributeWithoutColumnCN] = "errAttributeWithoutColumn";
        return v;
    }

    public Msg(Locale locale) {
        super(Msg.class, locale);
    }

    public String[] getContents() {
        return values;
    }
}
