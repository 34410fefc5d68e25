package mellano.bpm.monitor;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

//--------------------------------------
// Enumeration: FilterType
//--------------------------------------
/**
** The FilterType enumeration contains all the possible type of 
** Filter and Folder.
*/

public final class FilterType implements Serializable, LocalizedEnum
{
	///////////////////////////////////////////
	// Declarations
	///////////////////////////////////////////
	static final long serialVersionUID = 1;
	/**
	** Static constants for each enumeration.
	*/
	public static final FilterType rootContainerCN = new FilterType("rootContainer",0);
	/**
	 * Each constructor number must match its EnumValCN constant, its index in objects and its case
	 * in valueOf(int), because readResolve restores instances by this number alone.
	 */
	public static final FilterType preDefinedContainerCN = new FilterType("preDefinedContainer",1);
	public static final FilterType userDefinedContainerCN = new FilterType("userDefinedContainer",2);
	public static final FilterType userDefinedFilterCN = new FilterType("userDefinedFilter",3);
	public static final FilterType preDefinedFilterCN = new FilterType("preDefinedFilter",4);
	/**
	** Constant for a user defined folder.
	*/
	public static final FilterType userDefinedFolderCN = new FilterType("userDefinedFolder",5);
	/**
	** Constant for a predefined folder.
	*/
	public static final FilterType preDefinedFolderCN = new FilterType("preDefinedFolder",6);

	/**
	** Int constants for each enumeration.
	*/
	public static final int rootContainerEnumValCN = 0;
	/**
	 * These ints mirror the value field of the matching instance so callers can use them as switch
	 * case labels, which object constants cannot be.
	 */
	public static final int preDefinedContainerEnumValCN = 1;
	public static final int userDefinedContainerEnumValCN = 2;
	public static final int userDefinedFilterEnumValCN = 3;
	public static final int preDefinedFilterEnumValCN = 4;
	public static final int userDefinedFolderEnumValCN = 5;
	public static final int preDefinedFolderEnumValCN = 6;
	

    /**
    ** Readonly access to value.
    */
    public final int value;

	/**
	** Name string.
	*/
	private final String name;

	/**
	** Table of instances.
	*/
	private static final FilterType objects[] = new FilterType[7];
    static { init(); } 

	/**
	 * This runs only after every constant exists, because their initializers appear earlier in the
	 * class. Moving the table and static block above them would store nulls. The order here fixes
	 * getObjects order and must keep objects[n].value == n. The array has exactly 7 slots, so an
	 * eighth ++i would fail class initialization.
	 */
	private static void init() {
		int i = -1;
		objects[++i] = rootContainerCN;
		objects[++i] = preDefinedContainerCN;
		objects[++i] = userDefinedContainerCN;
		objects[++i] = userDefinedFilterCN;
		objects[++i] = preDefinedFilterCN;
		objects[++i] = userDefinedFolderCN;
		objects[++i] = preDefinedFolderCN;
	}

	///////////////////////////////////////////
	// Constructors
	///////////////////////////////////////////
	/**
	** FilterType constructor.
	**
	** @param name	String name associated to each instance.
    ** @param value value associated to each instance.
	*/
	private FilterType(String name, int value) 
	{
        this.value = value;
		this.name = name;
	}

	///////////////////////////////////////////////////
	// Public methods (non-prototypers).
	///////////////////////////////////////////////////

	/**
	** Return name String representation (for default locale).
	*/
	public String toString() {
		return name;
	}

	/**
	** Return name String representation (for given locale).
	**
	** @param locale	Locale locale to look for localized text.
	*/
	public String toString(Locale locale) {
		// Localize a string using the locale & this objects name.
		String packageName = "mellano.bpm.monitor";
		// The key is the prefix plus the internal name; for userDefinedFolderCN it is
		// "FilterType_userDefinedFolder", looked up under this package.
		String key = "FilterType_" + name;
		String retval = LocalizedStringMap.findString(locale, packageName,
				key, ArrayUtil.emptyStringArrayCN);
		// Missing and empty translations both fall back to the internal name, so the result is
		// never null or empty.
		if (retval == null || retval.equals("")) {
			// This diagnostic is printed only when the system property is set, whatever its value.
			if(System.getProperty("mellano.epi.DEVEL") != null)System.out.println("Failed to localize "+packageName+":"+key+" in Locale "+locale);
			retval = toString();	// Default to english name if no locale exists.
		}
		return retval;
	} 

	/**
	**
	** Assuming that this particular name-string is used to name an enum object, return it...
	**
	** @param name String	name String associated with an object.
	*/
	public static FilterType valueOf(String name) 
	{
		int num = objects.length;

		for(int i=0; i < num; i++) 
		{
            // This is an exact, case-sensitive match on the internal name; a null name matches
            // nothing and ends in the exception.
            if (objects[i].name.equals(name)) return objects[i];
		}
		throw new NoSuchElementException("FilterType.valueOf " + name);
	}

	/**
	**
	** Return the a object, which toString(locale) returns the String specified.
	**
	** @param name String	name String associated with an object.
	** @param locale Locale	needed to look for localized string.
	*/
	public static FilterType valueOf(String name, Locale locale) 
	{
		int num = objects.length;

		for (int i = 0; i < num; i++) 
		{
			// The comparison uses localized text, which falls back to the internal name when
			// untranslated. If two constants localize to the same text, the first in table order
			// wins.
			if (objects[i].toString(locale).equals(name)) {
                return objects[i];
            }
		}

		throw new NoSuchElementException("FilterType.valueOf " + name);
	}

	/**
	** Implement the valueOf(int).
	*/
	public static FilterType valueOf(int val) 
	{
		// An unknown number throws NoSuchElementException instead of returning null.
		switch(val) 
		{
		case 0 : return rootContainerCN;
		case 1 : return preDefinedContainerCN;
		case 2 : return userDefinedContainerCN;
		case 3 : return userDefinedFilterCN;
		case 4 : return preDefinedFilterCN;
		case 5 : return userDefinedFolderCN;
		case 6 : return preDefinedFolderCN;
		default: throw new NoSuchElementException("FilterType.valueOf "+val);
		}
	}

	/**
	** Return a ordered array of constants, used for switching, or iterating 
	** through the constants.
	*/
	public static final FilterType[] getObjects() {
		// The result is a copy, so callers may reorder or overwrite it without changing the shared
		// table.
		FilterType retVal[] = new FilterType[objects.length];

		for (int i = 0; i < objects.length; i++) {
			retVal[i] = objects[i];
        }

		return retVal;
	}

    /**
    ** Implement the LocalizedEnum.getValue().
    */
    public int getValue() {
        return value;
	}

	/**
	**
	** Called by the JVM's serialization system, as a way to have the de-serialized
	** object replaced by the (read-only, static) objects contained in this enum.
	** The assumption is that every de-serialized object, is in fact an Enum object,
	** and therefore making the "duplicates" is not allowed, instead one unique object
	** must be used.
	**
	** @exception	ObjectStreamException Internal exception to assure continued operation.
	*/
	private Object readResolve() throws ObjectStreamException {
		// A deserialized copy is swapped for the shared instance with the same value, so ==
		// comparisons keep working. A stream value outside 0..6 fails with NoSuchElementException.
		return FilterType.valueOf(value);
	}

}
