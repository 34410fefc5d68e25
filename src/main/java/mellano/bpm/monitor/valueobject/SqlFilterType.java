package mellano.bpm.monitor.valueobject;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * Enum: the types of SQL filters.
 */
public final class SqlFilterType implements Serializable, LocalizedEnum {
	static final long serialVersionUID = 1L;

	/**
	 * The int value must match the EnumValCN constants, since valueOf(int) and readResolve rely on
	 * them.
	 */
	public final int value;

	private final String name;

	public static final SqlFilterType procinstGridCN = new SqlFilterType(
			"procinstGrid", 0);

	public static final SqlFilterType faultyProcinstGridCN = new SqlFilterType(
			"faultyProcinstGrid", 1);

	/**
	 * procinstGrid enumeration sub element value
	 */
	public static final int procinstGridEnumValCN = 0;

	/**
	 * faultyProcinstGrid enumeration sub element value
	 */
	public static final int faultyProcinstGridEnumValCN = 1;
	/**
	 * Store all the objects
	 */
	private static final SqlFilterType[] objects = new SqlFilterType[2];

	/**
	 * private constructor only used internally
	 * 
	 * @param name
	 *            the enum object name
	 * @param value
	 *            the enum object value
	 */
	private SqlFilterType(String name, int value) {
		this.value = value;
		this.name = name;
	}

	/**
	 * populates the lookup array
	 */
	private static void init() {
		int i = -1;
		
		objects[++i] = procinstGridCN;
		objects[++i] = faultyProcinstGridCN;	}

	/* initialize the enumeration */
	static {
		init();
	}

	/**
	 * The name of the enum object.
	 * 
	 * @return name the default name of the enum object
	 */

	public String toString() {
		return name;
	}

	/**
	 * The name of the enum object according to locale.
	 * 
	 * @param l
	 *            the locale through which the name is determined
	 * @return retVal the localised name of the enum object
	 */

	public String toString(Locale l) {
		String retval;
		String packageName = "mellano.bpm.monitor.valueobject";
		String key = "SqlFilterType_" + name;
		retval = LocalizedStringMap.findString(l, packageName, key,
				ArrayUtil.emptyStringArrayCN);

		// Falls back to the plain name when no localized string exists; the console note is
		// printed only in development mode.
		if (retval == null || retval.equals("")) {
			if (System.getProperty("mellano.epi.DEVEL") != null) {
				System.out.println("Failed to localize " + packageName + ":"
						+ key + " in Locale " + l);
			}
			retval = this.toString();
		}
		return retval;
	}

	/** Returns a <code>SqlFilterType</code> whose name is equal to the passed in value.
	 * @param s string representation of the item
	 * @return a strongly typed <code>SqlFilterType</code>
	 */
	public static SqlFilterType valueOf(String s) {
		int num = objects.length;
		for (int i = 0; i < num; i++) {
			if (objects[i].name.equals(s)) {
				return objects[i];
			}
		}
		throw new NoSuchElementException("SqlFilterType.valueOf " + s);
	}

	/**
	 * Returns a <code>SqlFilterType</code> whose name is equal to the passed in
	 * value.
	 * 
	 * @param s
	 *            string representation of the item
	 * @param l
	 *            a locale through which the string is determined
	 * @return a strongly typed <code>SqlFilterType</code>
	 */
	public static SqlFilterType valueOf(String s, Locale l) {
		int num = objects.length;
		for (int i = 0; i < num; i++) {
			// Compares against the localized names, so it matches only text shown in the same
			// locale l.
			if (objects[i].toString(l).equals(s)) {
				return objects[i];
			}
		}
		throw new NoSuchElementException("SqlFilterType.valueOf " + s);
	}

	/**
	 * Returns a <code>SqlFilterType</code> whose integer value is equal to the
	 * passed in value.
	 * 
	 * @param val
	 *            integer representation of the item
	 * @return a strongly typed <code>SqlFilterType</code>
	 */
	public static SqlFilterType valueOf(int val) {
		switch (val) {
		
		case procinstGridEnumValCN:
			return procinstGridCN;
			
		case faultyProcinstGridEnumValCN:
			return faultyProcinstGridCN;
		}
		throw new NoSuchElementException("SqlFilterType.valueOf " + val);
	}

	/**
	 * Returns a clone of the internal lookup array
	 * 
	 * @return retVal the array of available <code>SqlFilterType</code>s
	 */
	public static final SqlFilterType[] getObjects() {
		// A copy is returned so callers cannot overwrite the shared lookup array.
		SqlFilterType[] retVal = new SqlFilterType[objects.length];
		for (int i = 0; i < objects.length; i++) {
			retVal[i] = objects[i];
		}
		return retVal;
	}

	/**
	 * Returns the integer value associated with this enum object
	 * 
	 * @return value the integer value
	 */
	public int getValue() {
		return value;
	}

	/**
	 * Keeps each constant unique after deserialization, so comparisons with == still hold.
	 */
	private Object readResolve() throws ObjectStreamException {
		// deserialized objects resolve to the shared constants
		return valueOf(value);
	}

}
