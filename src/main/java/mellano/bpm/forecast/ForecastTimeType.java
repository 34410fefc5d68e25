/*
 * Fixed set of kinds a forecast start or end time can have, written as a type-safe enum of eleven
 * shared instances, each with a name and an int value. The instances are also kept in a lookup
 * array at the index of their value, which backs lookup by name and by localized name, while
 * valueOf(int) maps numbers back through a switch. Since Forecast compares kinds with ==,
 * deserialization is routed back to these same instances.
 */
package mellano.bpm.forecast;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/** Kind of a forecast start or end time.
*/

public final class ForecastTimeType implements java.io.Serializable, LocalizedEnum {
	static final long serialVersionUID = 1L;

	public static final int undeterminedEnumValCN = 0;
	public static final int actualEnumValCN = 1;
	public static final int plannedEnumValCN = 2;
	public static final int overrideEnumValCN = 3;
	public static final int throwFaultEnumValCN = 4;
	public static final int suspendingEnumValCN = 5;
	public static final int suspendedEnumValCN = 6;
	public static final int closingEnumValCN = 7;
	public static final int closedEnumValCN = 8;
	public static final int cancellingEnumValCN = 9;
	public static final int cancelledEnumValCN = 10;

	public static final ForecastTimeType undeterminedCN = new ForecastTimeType("undetermined", undeterminedEnumValCN);
	public static final ForecastTimeType actualCN = new ForecastTimeType("actual", actualEnumValCN);
	public static final ForecastTimeType plannedCN = new ForecastTimeType("planned", plannedEnumValCN);
	public static final ForecastTimeType overrideCN = new ForecastTimeType("override", overrideEnumValCN);
	public static final ForecastTimeType throwFaultCN = new ForecastTimeType("throwFault", throwFaultEnumValCN);
	public static final ForecastTimeType suspendingCN = new ForecastTimeType("suspending", suspendingEnumValCN);
	public static final ForecastTimeType suspendedCN = new ForecastTimeType("suspended", suspendedEnumValCN);
	public static final ForecastTimeType closingCN = new ForecastTimeType("closing", closingEnumValCN);
	public static final ForecastTimeType closedCN = new ForecastTimeType("closed", closedEnumValCN);
	public static final ForecastTimeType cancellingCN = new ForecastTimeType("cancelling", cancellingEnumValCN);
	public static final ForecastTimeType cancelledCN = new ForecastTimeType("cancelled", cancelledEnumValCN);

	public final int value;
	private final String name;

	/**
	 * Size must equal the number of instances registered in init; adding a kind means growing this
	 * array, adding it to init and adding it to the switch in valueOf(int).
	 */
	private static final ForecastTimeType[] objects =
			new ForecastTimeType[11];

	static {
		init();
	}

	private static void init() {
		int i = -1;
		// Registered in value order, so each instance sits at the index equal to its value.
		objects[++i] = undeterminedCN;
		objects[++i] = actualCN;
		objects[++i] = plannedCN;
		objects[++i] = overrideCN;
		objects[++i] = throwFaultCN;
		objects[++i] = suspendingCN;
		objects[++i] = suspendedCN;
		objects[++i] = closingCN;
		objects[++i] = closedCN;
		objects[++i] = cancellingCN;
		objects[++i] = cancelledCN;
	}

	private ForecastTimeType(String name, int value) {
		this.value = value;
		this.name = name;
	}

	public String toString() {
		return name;
	}

	public String toString(Locale l) {
		String packageName = "mellano.bpm.forecast";
		String key = "ForecastTimeType_" + name;

		// Looks up the text stored under ForecastTimeType_ plus the name for the locale, for
		// example ForecastTimeType_planned.
		String retval = LocalizedStringMap.findString(
				l,
				packageName,
				key,
				ArrayUtil.emptyStringArrayCN
		);

		// A missing or empty translation falls back to the plain name; with the mellano.epi.DEVEL
		// property set, the miss is also printed.
		if (retval == null || retval.equals("")) {
			if (System.getProperty("mellano.epi.DEVEL") != null) {
				System.out.println("Failed to localize " + packageName + ":" + key + " in Locale " + l);
			}
			retval = toString();
		}
		return retval;
	}

	public static ForecastTimeType valueOf(String s) {
		final int num = objects.length;
		for (int i = 0; i < num; ++i) {
			if (objects[i].name.equals(s))
				return objects[i];
		}
		// Names are matched exactly and case-sensitively; an unknown or null name ends here.
		throw new java.util.NoSuchElementException("ForecastTimeType.valueOf " + s);
	}

	public static ForecastTimeType valueOf(String s, Locale l) {
		final int num = objects.length;
		for (int i = 0; i < num; ++i) {
			// Calls toString(l) on every kind, so a kind with no translation is matched by its
			// plain name.
			if (objects[i].toString(l).equals(s))
				return objects[i];
		}
		throw new java.util.NoSuchElementException("ForecastTimeType.valueOf " + s);
	}

	public static ForecastTimeType valueOf(int val) {
		switch (val) {
			case 0:
				return undeterminedCN;
			case 1:
				return actualCN;
			case 2:
				return plannedCN;
			case 3:
				return overrideCN;
			case 4:
				return throwFaultCN;
			case 5:
				return suspendingCN;
			case 6:
				return suspendedCN;
			case 7:
				return closingCN;
			case 8:
				return closedCN;
			case 9:
				return cancellingCN;
			case 10:
				return cancelledCN;
			default:
				throw new java.util.NoSuchElementException("ForecastTimeType.valueOf " + val);
		}
	}

/** Returns a copy of the array of all values. */

	public static final ForecastTimeType[] getObjects() {
		ForecastTimeType[] retVal = new ForecastTimeType[objects.length];
		for (int i = 0; i < objects.length; i++) {
			retVal[i] = objects[i];
		}
		return retVal;
	}

	public int getValue() {
		return this.value;
	}

	private Object readResolve() throws ObjectStreamException {
		// Replaces a deserialized copy with the shared instance of the same value, so == checks
		// against constants such as plannedCN keep working; an unknown value throws
		// NoSuchElementException.
		return valueOf(value);
	}

}
