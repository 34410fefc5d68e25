package mellano.bpm;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * Type-safe enum with exactly three shared instances; compare with == only because readResolve
 * maps every deserialized copy back to one of them.
 */
public final class RunType implements Serializable, LocalizedEnum {
	static final long serialVersionUID = -6778953804715567424L;

	// variable
	public final int value;

	/**
	 * Used as the lookup key in valueOf(String) and as the fallback text when localization finds
	 * nothing.
	 */
	private final String name;

	// objects
	/** foregroundOnly */
	public final static RunType foregroundOnlyCN 	= new RunType("foregroundOnly", 0);

	/** backgroundOnly */
	public final static RunType backgroundOnlyCN 	= new RunType("backgroundOnly", 1);

	/** foregroundOrBackground */
	public final static RunType foregroundOrBackgroundCN 	= new RunType("foregroundOrBackground", 2);

	// enum vals
	/** foregroundOnly */
	public static final int foregroundOnlyEnumValCN 	= 0;
	/** backgroundOnly */
	public static final int backgroundOnlyEnumValCN 	= 1;
	/** foregroundOrBackground */
	public static final int foregroundOrBackgroundEnumValCN 	= 2;

	// all objects
	private final static RunType[] objects = new RunType[3];
	static { // load all objects
		// Must stay after the static fields it reads; the constants are declared above, so they
		// are non-null by the time init runs.
		init();
	}

	private static void init() {
		int i = -1;
		// Array order sets the search order of both valueOf(String) overloads and the order
		// getObjects returns.
		objects[++i] = foregroundOnlyCN;
		objects[++i] = backgroundOnlyCN;
		objects[++i] = foregroundOrBackgroundCN;
	}

	// private constructor
	private RunType(String name, int value) {
		this.value = value;
		this.name = name;
	}

	// functions
	public String toString() {
		return name;
	}

	public String toString(Locale l) {

		String packageName = "mellano.bpm";
		String key = "RunType_" + name;

		// Looks up the key RunType_<name>, e.g. RunType_backgroundOnly, in the mellano.bpm bundle.
		String retval = LocalizedStringMap.findString(l,
										packageName,
										key,
										ArrayUtil.emptyStringArrayCN);
		// A missing or empty translation falls back to the plain name, so this never returns null.
		if (retval == null || retval.equals("")) {
			if (System.getProperty("mellano.epi.DEVEL") != null) {
				System.out.println("Failed to localize " + packageName + ":" + key + " in Locale " + l);
			}
			retval = toString();
		}

		return retval;
	}

	/** Creates a RunType a given string,
	 *  @param s string to parse 
	 */
	public static RunType valueOf(String s) {      	

		final int num = objects.length;

		for ( int i = 0 ; i < num; i++ ) {
			// Match is exact and case-sensitive; a null s throws NullPointerException from equals.
			if (objects[i].name.equals(s)) return objects[i];
		}

		throw new NoSuchElementException("RunType.valueOf " + s);
	}

	/** Creates a RunType a given string,
	 *  @param s string to parse 
	 */
	public static RunType valueOf(String s, Locale l) {      	

		final int num = objects.length;

		for ( int i = 0 ; i < num; i++ ) {
			// Matches the localized text for l, which may be the plain name when no translation
			// exists.
			if (objects[i].toString(l).equals(s)) return objects[i];
		}

		throw new NoSuchElementException("RunType.valueOf " + s);
	}

	public static RunType valueOf(int val ) {
		// Only 0, 1 and 2 are accepted; any other int throws NoSuchElementException.
		switch (val) {
			case foregroundOnlyEnumValCN:
				return foregroundOnlyCN;
			case backgroundOnlyEnumValCN:
				return backgroundOnlyCN;
			case foregroundOrBackgroundEnumValCN:
				return foregroundOrBackgroundCN;
			default:
				throw new NoSuchElementException("RunType.valueOf " + val);
		}
	} 

	/** return all RunType objects
	 * @return the list
	 */
	public static final RunType[] getObjects() {
		// copy the array - it shouldn't be possible to modify the array
		RunType[] retVal = new RunType[objects.length];
		// A fresh array per call, so a caller changing it cannot alter the shared table.
		for ( int i = 0; i < objects.length; i++) {
			retVal[i] = objects[i];
		}
		return retVal;
	}

	// override functions
	/** return the enum's value
	 * @return the value  
	 */
	public int getValue() {
		return value;
	}

	// private functions 
	private Object readResolve() throws ObjectStreamException { 
		// Replaces a deserialized copy with the shared constant; a stream holding an unknown value
		// fails here.
		return valueOf(value);
	} 
} // class RunType
