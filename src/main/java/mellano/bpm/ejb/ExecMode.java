/*
 * Defines four fixed execution modes, each with a name and an int value from 0 to 3, as a typesafe
 * enumeration. Modes can be looked up by name, by localized name or by value, and readResolve maps
 * deserialized copies back to the shared constants, so identity checks such as execMode ==
 * ExecMode.foregroundCN still hold after serialization.
 */
package mellano.bpm.ejb;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * Typesafe enumeration for EPI EXEC_MODE_CN.
 */
public final class ExecMode
    implements Serializable, LocalizedEnum {
        static final long serialVersionUID = 1L; // Version

	public final int value;

	/**
	 * @serial
	 */
	private final String name;

	/**
	 * These constants are declared before objects and the static block, so they already exist when
	 * init() fills the array.
	 */
	public static final ExecMode backgroundCN = new ExecMode("background", 0);
	public static final ExecMode localBackgroundCN = new ExecMode("localBackground", 1);
	public static final ExecMode sameThreadCN = new ExecMode("sameThread", 2);
	public static final ExecMode foregroundCN = new ExecMode("foreground", 3);

	public static final int backgroundEnumValCN = 0;
	public static final int localBackgroundEnumValCN = 1;
	public static final int sameThreadEnumValCN = 2;
	public static final int foregroundEnumValCN = 3;

	/**
	 * Holds the modes in value order, so each index equals that mode's value.
	 */
	private static final ExecMode[] objects = new ExecMode[4];
	static {
		init();
	}
	private static void init() {
		int i = -1;
		objects[++i] = backgroundCN;
		objects[++i] = localBackgroundCN;
		objects[++i] = sameThreadCN;
		objects[++i] = foregroundCN;
	}

	private ExecMode(String name, int value) {
		this.value = value;
		this.name = name;
	}

	public String toString() {
		return name;
	}

	/**
	 * Looks up the key "ExecMode_" plus the name, for example ExecMode_sameThread, in this
	 * package's localized strings, and falls back to the plain name when the result is null or
	 * empty.
	 */
	public String toString (Locale l) {
		String packageName = "mellano.bpm.ejb";
		String key = "ExecMode_" + name;
		String retval = LocalizedStringMap.findString (l, packageName, key, ArrayUtil.emptyStringArrayCN);
		if (retval == null || retval.equals (""))
		{
			// The missing-translation message is printed only when the mellano.epi.DEVEL system
			// property is set.
			if ( System.getProperty("mellano.epi.DEVEL") != null )
			  System.out.println("Failed to localize " + packageName + ":" + key + " in Locale " + l);
			retval = toString();
		}
		return retval;
	}

	/**
	 * Returns an EPI EXEC_MODE_CN ExecMode object
	 * specified by the given string.
	 * <p>
	 */
	public static ExecMode valueOf(String s) {
		// Matches on the exact name; an unknown or null string matches nothing and throws
		// NoSuchElementException.
		int num = objects.length;
		for (int i = 0; i < num; i++) {
			if (objects[i].name.equals(s))
				return objects[i];
		}
		throw new NoSuchElementException("ExecMode.valueOf " + s);
	}

	public static ExecMode valueOf (String s, Locale l) {
		int num = objects.length;
		for (int i = 0; i < num; i++) {
			// Compares against each mode's localized text in the given locale, so the result
			// follows the same name fallback as toString(Locale).
			if (objects[i].toString(l).equals (s))
				return objects[i];
		}
		throw new NoSuchElementException ("ExecMode.valueOf " + s);
	}

	/**
	 * For example, valueOf(2) returns sameThreadCN; anything outside 0 to 3 throws.
	 */
	public static ExecMode valueOf(int val) {
        switch(val) {
	    case 0: return backgroundCN;
	    case 1: return localBackgroundCN;
	    case 2: return sameThreadCN;
	    case 3: return foregroundCN;
        default: throw new NoSuchElementException("ExecMode.valueOf " + val);
        }
	}

	/**
	 * Returns a fresh array, so callers cannot change the internal objects array.
	 */
	public static final ExecMode[] getObjects() {
		ExecMode[] retVal = new ExecMode[objects.length];
		for (int i=0; i < objects.length; i++) {
			retVal[i] = objects[i];
		}
		return retVal;
	}


	public int getValue() {
		return value;
	}



// Resolve deserialized instances to the canonical constants.



	private Object readResolve() throws ObjectStreamException {
		// Turns a deserialized copy into the constant with the same value, so only the four
		// constants are ever in use.
		return valueOf (value);
	}

}
