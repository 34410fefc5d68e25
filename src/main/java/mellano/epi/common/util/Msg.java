/*
 * Maps this package's message keys: each int constant is an index into values, so
 * errInvalidColumnCN (4) selects "errInvalidColumn". Other classes format messages through the
 * shared def instance, for example with expBadPrefsTypeCN.
 */
package mellano.epi.common.util;

import mellano.epi.util.DynamicLocalMsg;
import mellano.epi.util.LocalizedStringMap;

import java.util.Locale;

/**
 * Localized message keys for the mellano.epi.common.util package.
 */
public class Msg extends LocalizedStringMap {

	public static final DynamicLocalMsg def = new DynamicLocalMsg("mellano.epi.common.util");

	public static final String pkgName = "mellano.epi.common.util";

	public static final int SqlFilterMgr_Load_ErrorCN = 0;

	public static final int SqlFilterMgr_Singleton_Not_SetCN = 1;

	public static final int errBadDateFormatCN = 2;

	public static final int errBadNumberFormatCN = 3;

	public static final int errInvalidColumnCN = 4;

	public static final int expBadPrefsTypeCN = 5;

	/**
	 * The order must match the int constants; inserting a key here shifts every later index and
	 * breaks all the messages after it.
	 */
	public static final String[] values = { "SqlFilterMgr_Load_Error",
			"SqlFilterMgr_Singleton_Not_Set", "errBadDateFormat",
			"errBadNumberFormat", "errInvalidColumn", "expBadPrefsType", };

	public Msg(Locale locale) {
		super(Msg.class, locale);
	}

	public String[] getContents() {
		return values;
	}
}
