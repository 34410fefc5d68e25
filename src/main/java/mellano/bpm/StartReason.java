package mellano.bpm;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * Package-private enum with non-contiguous values 1, 2 and 9; these are not array indexes.
 */
final class StartReason implements Serializable, LocalizedEnum {
	static final long serialVersionUID = -4236666828590887846L;

	// variable
	public final int value;

	private final String name;

	// objects
	/** dequeue */
	public final static StartReason dequeueCN 	= new StartReason("dequeue", 1);

	/** first */
	public final static StartReason firstCN 	= new StartReason("first", 2);

	/** other */
	public final static StartReason otherCN 	= new StartReason("other", 9);

	// enum vals
	/** dequeue */
	public static final int dequeueEnumValCN 	= 1;
	/** first */
	public static final int firstEnumValCN 	= 2;
	/** other */
	public static final int otherEnumValCN 	= 9;

	// all objects
	private final static StartReason[] objects = new StartReason[3];
	static { // load all objects
		// Runs after the constants are created, so the table has no nulls.
		init();
	}

	private static void init() {
		int i = -1;
		// Array order is the search order of valueOf(String) and the getObjects order.
		objects[++i] = dequeueCN;
		objects[++i] = firstCN;
		objects[++i] = otherCN;
	}

	// private constructor
	private StartReason(String name, int value) {
		this.value = value;
		this.name = name;
	}

	// functions
	public String toString() {
		return name;
	}

	public String toString(Locale l) {

		String packageName = "mellano.bpm";
		String key = "StartReason_" + name;

		// Key is StartReason_<name>, e.g. StartReason_dequeue.
		String retval = LocalizedStringMap.findString(l,
										packageName,
										key,
										ArrayUtil.emptyStringArrayCN);
		// Falls back to the plain name, so the result is never null.
		if (retval == null || retval.equals("")) {
			if (System.getProperty("mellano.epi.DEVEL") != null) {
				System.out.println("Failed to localize " + packageName + ":" + key + " in Locale " + l);
			}
			retval = toString();
		}

		return retval;
	}

	/** Creates a StartReason a given string,
	 *  @param s string to parse 
	 */
	public static StartReason valueOf(String s) {      	

		final int num = objects.length;

		for ( int i = 0 ; i < num; i++ ) {
			// Exact, case-sensitive match; a null s throws NullPointerException.
			if (objects[i].name.equals(s)) return objects[i];
		}

		throw new NoSuchElementException("StartReason.valueOf " + s);
	}

	/** Creates a StartReason a given string,
	 *  @param s string to parse 
	 */
	public static StartReason valueOf(String s, Locale l) {      	

		final int num = objects.length;

		for ( int i = 0 ; i < num; i++ ) {
			if (objects[i].toString(l).equals(s)) return objects[i];
		}

		throw new NoSuchElementException("StartReason.valueOf " + s);
	}

	public static StartReason valueOf(int val ) {
		// Accepts only 1, 2 and 9; 0 and any other value throw NoSuchElementException.
		switch (val) {
			case dequeueEnumValCN:
				return dequeueCN;
			case firstEnumValCN:
				return firstCN;
			case otherEnumValCN:
				return otherCN;
			default:
				throw new NoSuchElementException("StartReason.valueOf " + val);
		}
	} 

	/** return all StartReason objects
	 * @return the list
	 */
	public static final StartReason[] getObjects() {
		// copy the array - it shouldn't be possible to modify the array
		StartReason[] retVal = new StartReason[objects.length];
		// New array per call so the shared table cannot be changed.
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
		// Maps a deserialized copy back to the shared constant.
		return valueOf(value);
	} 
} // class StartReason
