/*
 * Type-safe enumeration with exactly two instances, business and elapsed, each pairing a name with
 * an int value. Lookups go by name, by localized text or by int. Deserialization maps a stream
 * copy back to the shared instance through its int, so comparing with == stays valid.
 */
package mellano.bpm;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

public final class CalendarTimeType implements Serializable, LocalizedEnum
{
	static final long serialVersionUID = 906918388474274682L;

	public final int value;

	// used by valueOf(String) and as part of the localization key
	private final String name;


	public static final CalendarTimeType businessCN = new CalendarTimeType( "business", 0);

	public static final CalendarTimeType elapsedCN = new CalendarTimeType( "elapsed", 1);



	public static final int businessEnumValCN = 0;

	public static final int elapsedEnumValCN = 1;


	private CalendarTimeType( String name, int value)
	{
		this.value = value;
		this.name = name;
	}


	/**
	 *  this has to be executed after the constants are assigned
	 */
	private static final CalendarTimeType[] objects = new CalendarTimeType[]
	{
		businessCN,
		elapsedCN
	};




	public String toString()
	{
		return name;
	}


	public String toString(Locale l)
	{
		String packageName = "mellano.bpm";
		String key = "CalendarTimeType_" + name;
		// Looks up a key such as CalendarTimeType_business in the mellano.bpm strings, with no
		// substitution arguments.
		String retval = LocalizedStringMap.findString(l, packageName, key, ArrayUtil.emptyStringArrayCN);
		if ( retval == null || retval.equals("") )
        {
            // The console notice appears only when the mellano.epi.DEVEL system property is set;
            // the English name is returned either way.
            if ( System.getProperty("mellano.epi.DEVEL") != null )
            {
                System.out.println( "Failed to localize " + packageName + ":" + key + " in Locale " + l);
            }
            retval = toString();  // English
        }
		return retval;
	}




	public static CalendarTimeType valueOf( String s)
	{
		int num = objects.length;
		for ( int i=0; i < num; i++)
		{
			if (objects[i].name.equals( s))
			{
				return objects[i];
			}
		}
		throw new NoSuchElementException("CalendarTimeType.valueOf " + s);
	}


	public static CalendarTimeType valueOf( String s, Locale l)
	{
		int num = objects.length;
		for (int i = 0; i < num; i++)
		{
			// The input must equal an instance's text in that same locale exactly, including case.
			if (objects[i].toString(l).equals(s))
			{
				return objects[i];
			}
		}
		throw new NoSuchElementException("CalendarTimeType.valueOf " + s);
	}


	public static CalendarTimeType valueOf( int val)
	{
		// Only 0 and 1 are accepted; for example valueOf(1) returns elapsedCN, while 2 throws
		// NoSuchElementException.
		switch(val)
		{
			case businessEnumValCN:
				return businessCN;
			case elapsedEnumValCN:
				return elapsedCN;
		}
		throw new NoSuchElementException("CalendarTimeType.valueOf " + val);
	}



	public static final CalendarTimeType[] getObjects()
	{
		// Returns a fresh copy, so callers cannot replace entries in the shared lookup array.
		CalendarTimeType[] retVal = new CalendarTimeType[objects.length];
		for ( int i=0; i < objects.length; i++)
		{
			retVal[i] = objects[i];
		}
		return retVal;
	}



	public int getValue()
	{
		return value;
	}


	/**
	 * Returns the canonical instance after deserialization.
	*/
	private Object readResolve() throws ObjectStreamException
	{
		return valueOf(value);
	}
}
