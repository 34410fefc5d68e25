package mellano.bpm.monitor;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

//--------------------------------------
// Enumeration: IconColorIntensity
//--------------------------------------
/**
** The IconColorIntensity enumeration describes the color intensity of an icon.
*/


public final class IconColorIntensity implements Serializable, LocalizedEnum
{
	///////////////////////////////////////////
	// Declarations
	///////////////////////////////////////////
	static final long serialVersionUID = 1;

	/**
	** Static constants for each normal color of the icon.
	*/
	public static final IconColorIntensity normalCN = new IconColorIntensity	("normal",0);

	/**
	** Static constant specifying that the icon is dimmed
	*/

	public static final IconColorIntensity dimmedCN = new IconColorIntensity ("dimmed",1);


	/**
	** Static constants for grey color of the icon
	*/

	public static final IconColorIntensity greyCN = new IconColorIntensity ("grey",2);

	/**
	** Int constants for each enumeration.
	*/
	public static final int normalEnumValCN = 0;
	/**
	 * These ints mirror the value field of the matching instance for use as switch case labels.
	 */
	public static final int dimmedEnumValCN = 1;
	public static final int greyEnumValCN = 2;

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
	private static final IconColorIntensity objects[] = new IconColorIntensity[3];
	static { init(); }

	/**
	 * The constants above are already built when this runs, since their initializers come first.
	 * The order must keep objects[n].value == n, and the array holds exactly 3 entries. Adding a
	 * constant needs a larger array, a new line here and a new case in valueOf(int).
	 */
	private static void init() {
		int i = -1;
		objects[++i] = normalCN;
		objects[++i] = dimmedCN;
		objects[++i] = greyCN;
	}

	///////////////////////////////////////////
	// Constructors
	///////////////////////////////////////////
	/**
	** IconColorIntensity constructor.
	**
	** @param name	String name associated to each instance.
	** @param value value associated to each instance.
	*/
	private IconColorIntensity(String name, int value)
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
		// For greyCN the lookup key is "IconColorIntensity_grey" in this package.
		String key = "IconColorIntensity_" + name;
		String retval = LocalizedStringMap.findString(locale, packageName,
				key, ArrayUtil.emptyStringArrayCN);
		// Missing or empty translations fall back to the internal name, so callers never get null
		// or an empty string.
		if (retval == null || retval.equals("")) {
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
	public static IconColorIntensity valueOf(String name)
	{
		int num = objects.length;

		for(int i=0; i < num; i++)
		{
			// Exact, case-sensitive match; null or unknown names end in NoSuchElementException,
			// never null.
			if (objects[i].name.equals(name)) return objects[i];
		}

		throw new NoSuchElementException("IconColorIntensity.valueOf " + name);
	}

	/**
	**
	** Return the a object, which toString() returns the String specified,
	** using the given locale.
	**
	** @param name String	name String associated with an object.
	** @param locale Locale	needed to look for localized string.
	*/
	public static IconColorIntensity valueOf(String name, Locale locale)
	{
		int num = objects.length;

		for (int i = 0; i < num; i++)
		{
			// Localized text is compared, so a name in another locale's wording does not match.
			// When two constants render alike, the earlier one in the table is returned.
			if (objects[i].toString(locale).equals(name)) {
				return objects[i];
			}
		}

		throw new NoSuchElementException("IconColorIntensity.valueOf " + name);
	}

	/**
	** Implement the valueOf(int).
	*/
	public static IconColorIntensity valueOf(int val)
	{
		// Any number other than 0, 1 or 2 throws rather than returning null.
		switch(val)
		{
		case 0 : return normalCN;
		case 1 : return dimmedCN;
		case 2 : return greyCN;
		default: throw new NoSuchElementException("IconColorIntensity.valueOf "+val);
		}
	}

	/**
	** Return a ordered array of constants, used for switching, or iterating
	** through the constants.
	*/
	public static final IconColorIntensity[] getObjects() {
		// This is a fresh copy each call; changes to it leave the shared table untouched.
		IconColorIntensity retVal[] = new IconColorIntensity[objects.length];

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
		// Deserialization yields the shared constant for the stored value, keeping identity
		// comparisons valid; an unknown value throws NoSuchElementException.
		return IconColorIntensity.valueOf(value);
	}

}
