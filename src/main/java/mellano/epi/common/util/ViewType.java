package mellano.epi.common.util;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * A type safe enum for the common view concept
 *
 */
public final class ViewType implements Serializable, LocalizedEnum {
    static final long serialVersionUID = 1L;
    
	/** The default view */
	public static final ViewType defaultCN = new ViewType("default", 0);
    
    /** A custom defined view */
	public static final ViewType customCN = new ViewType("custom", 1);
    
    /** The "All" view */
	public static final ViewType allCN = new ViewType("all", 2);
    
	/** The enumerated default value for this enum */
	public static final int defaultEnumValCN = 0;
    
	/** The enumerated value of the Custom Search type */
	public static final int customEnumValCN = 1;
    
	/** The enumerated value of the "All" Search type */
	public static final int allEnumValCN = 2;
    
	/**
	 * The numeric representation for this enum.
	 */
	public final int value;
    
	private final String name;
    
	/**
	 * Lookup table for valueOf(String) and getObjects; its size must match the number of constants
	 * added in init.
	 */
	static private final ViewType[] objects = new ViewType[3];
    
	static { init(); }
    
    /**
     * Called from the static block placed after the constants are declared, so the constants
     * already exist when they are stored.
     */
    private static void init() {
        int i = -1;
        objects[++i] = defaultCN;
        objects[++i] = customCN;
        objects[++i] = allCN;
    }
    
	private ViewType( String name, int value ) {
		this.value = value;
		this.name  = name;
	}
    
	public String toString() {
		return name;
	}
    
	/**
	 * Get a localized representation of this object
	 * @param l    The locale in which the localized representation of this object should be rendered.
	 * @return    A string representing this object in the right locale
	 */
	public String toString( Locale l ) {
		String packageName = "mellano.epi.common.util";
		// The key is formed from the internal name, for example ViewType_custom.
		String key = "ViewType_"+this.name;
		String retval = LocalizedStringMap.findString(l, packageName, key, ArrayUtil.emptyStringArrayCN);
		// A missing or blank translation falls back to the internal name, so valueOf(String,
		// Locale) still finds the constant in that case.
		if ( retval == null || retval.equals("") ) {
			if ( System.getProperty("mellano.epi.DEVEL") != null )
				System.out.println("Failed to localize "+packageName+":"+key+" in Locale "+l);
			retval = toString();
		}
		return retval;
	}
    
	/**
	 * Returns  the ViewType given a string
	 */
	public static ViewType valueOf(String s) {
		int num = objects.length;
		for (int i = 0; i < num; ++i)
			if (objects[i].name.equals(s))
				return objects[i];
		throw new NoSuchElementException("ViewType.valueOf " + s);
	}
    
	/**
	 * Returns the ViewType given a string
	 * This method exists for  completeness with the {@link #toString(Locale)} method.
	 * It has the same limitations as the {@link #toString(Locale)} method.
	 * @param s  A string previously obtained from the same JVM using toString(java.util.Locale)
	 */
	public static ViewType valueOf(String s, Locale l) {
		int num = objects.length;
		for (int i = 0; i < num; ++i)
			if (objects[i].toString(l).equals(s))
				return objects[i];
		throw new NoSuchElementException("ViewType.valueOf " + s);
	}
    
	/**
	 * Returns the ViewType given a value
	 */
	public static ViewType valueOf(int val) {
		// Case labels use the constant values, which must match the numbers passed to the
		// constructors.
		switch (val) {
                
			case defaultEnumValCN : return defaultCN;
			case customEnumValCN : return customCN;
			case allEnumValCN : return allCN;
                
		}
		throw new NoSuchElementException("ViewType.valueOf " + val);
	}
    
	/**
	 * Enables iteration over all ViewType objects.
	 */
	public static final ViewType[] getObjects() {
		// Return a copy of the array to protect the private content from client modification
		ViewType[] retVal = new ViewType[objects.length];
		for (int i = 0; i < objects.length; ++i)
			retVal[i] = objects[i];
		return retVal;
	}
    
	public int getValue() {
		return value;
	}
    
	/**
	 * Implementation used by the java Serialization API for deserializing objects.
	 * This method is part of the Serialization protocol.
	 */
	private Object readResolve() throws ObjectStreamException {
		// Swaps a deserialized copy for the shared constant, so identity comparisons with == keep
		// working. An unknown value throws NoSuchElementException.
		return valueOf(value);
	}
}
