package mellano.bpm;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * Type-safe enum of parameter direction with three shared instances; readResolve keeps ==
 * comparison valid after deserialization.
 */
public final class ServiceParameterType implements Serializable, LocalizedEnum {
	static final long serialVersionUID = -4333704189651026962L;

	// variable
	public final int value;

	/**
	 * Lookup key for valueOf(String) and fallback text when localization fails.
	 */
	private final String name;

	// objects
	/** input */
	public final static ServiceParameterType inputCN 	= new ServiceParameterType("input", 0);

	/** output */
	public final static ServiceParameterType outputCN 	= new ServiceParameterType("output", 1);

	/** outputAsync */
	public final static ServiceParameterType outputAsyncCN 	= new ServiceParameterType("outputAsync", 2);

	// enum vals
	/** input */
	public static final int inputEnumValCN 	= 0;
	/** output */
	public static final int outputEnumValCN 	= 1;
	/** outputAsync */
	public static final int outputAsyncEnumValCN 	= 2;

	// all objects
	private final static ServiceParameterType[] objects = new ServiceParameterType[3];
	static { // load all objects
		// Runs after the constants above are built, so the table holds no nulls.
		init();
	}

	private static void init() {
		int i = -1;
		// Array order sets the search order of valueOf(String) and the order getObjects returns.
		objects[++i] = inputCN;
		objects[++i] = outputCN;
		objects[++i] = outputAsyncCN;
	}

	// private constructor
	private ServiceParameterType(String name, int value) {
		this.value = value;
		this.name = name;
	}

	// functions
	public String toString() {
		return name;
	}

	public String toString(Locale l) {

		String packageName = "mellano.bpm";
		String key = "ServiceParameterType_" + name;

		// Key is ServiceParameterType_<name>, e.g. ServiceParameterType_outputAsync.
		String retval = LocalizedStringMap.findString(l,
										packageName,
										key,
										ArrayUtil.emptyStringArrayCN);
		// Missing or empty translation falls back to the plain name, so the result is never null.
		if (retval == null || retval.equals("")) {
			if (System.getProperty("mellano.epi.DEVEL") != null) {
				System.out.println("Failed to localize " + packageName + ":" + key + " in Locale " + l);
			}
			retval = toString();
		}

		return retval;
	}

	/** Creates a ServiceParameterType a given string,
	 *  @param s string to parse 
	 */
	public static ServiceParameterType valueOf(String s) {      	

		final int num = objects.length;

		for ( int i = 0 ; i < num; i++ ) {
			// Exact, case-sensitive match; a null s throws NullPointerException.
			if (objects[i].name.equals(s)) return objects[i];
		}

		throw new NoSuchElementException("ServiceParameterType.valueOf " + s);
	}

	/** Creates a ServiceParameterType a given string,
	 *  @param s string to parse 
	 */
	public static ServiceParameterType valueOf(String s, Locale l) {      	

		final int num = objects.length;

		for ( int i = 0 ; i < num; i++ ) {
			// Compares with the localized text for l, or the plain name if untranslated.
			if (objects[i].toString(l).equals(s)) return objects[i];
		}

		throw new NoSuchElementException("ServiceParameterType.valueOf " + s);
	}

	public static ServiceParameterType valueOf(int val ) {
		// Only 0, 1 and 2 map to instances; other values throw NoSuchElementException.
		switch (val) {
			case inputEnumValCN:
				return inputCN;
			case outputEnumValCN:
				return outputCN;
			case outputAsyncEnumValCN:
				return outputAsyncCN;
			default:
				throw new NoSuchElementException("ServiceParameterType.valueOf " + val);
		}
	} 

	/** return all ServiceParameterType objects
	 * @return the list
	 */
	public static final ServiceParameterType[] getObjects() {
		// copy the array - it shouldn't be possible to modify the array
		ServiceParameterType[] retVal = new ServiceParameterType[objects.length];
		// Copies into a new array so callers cannot change the shared table.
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
		// Swaps a deserialized copy for the shared constant; an unknown value fails
		// deserialization.
		return valueOf(value);
	} 
} // class ServiceParameterType
