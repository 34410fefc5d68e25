package mellano.bpm.ejb;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * Implements a closed, serializable two-value enumeration of alarm-instance sides, trigger with
 * code 0 and target with code 1, as fixed singletons. Lookups by name, by localized label or by
 * code return the shared instance, and deserialization resolves back to it. Localized labels use
 * keys of the form AlarmInstSide_<name>.
 */
public final class AlarmInstSide implements Serializable, LocalizedEnum
{

	static final long serialVersionUID = 1L;

	public final int value;
	private final String name;

	private AlarmInstSide(String sname, int ival)
	{
		value = ival;
		name = sname;
	}

	public static final AlarmInstSide triggerCN = new AlarmInstSide("trigger", 0);
	public static final AlarmInstSide targetCN = new AlarmInstSide("target", 1);

	public static final int triggerEnumValCN = 0;
	public static final int targetEnumValCN = 1;

	private static final AlarmInstSide[] objects = new AlarmInstSide[2];

	/**
	 * This block must stay below the two constants, because static initializers run in textual
	 * order and the array would otherwise receive nulls.
	 */
	static
	{
		init();
	}

	private static void init()
	{
		int i = -1;
		objects[++i] = triggerCN;
		objects[++i] = targetCN;
	}

	public String toString()
	{
		return name;
	}

	/**
	 * Looks up the key "AlarmInstSide_<name>"; if it is missing or empty, the plain name is
	 * returned. With mellano.epi.DEVEL set, the miss is also printed.
	 */
	public String toString(Locale l)
	{
		final String packageName = "mellano.bpm.ejb"; 
		final String key = "AlarmInstSide_" + name;

		String retval = LocalizedStringMap.findString(l, packageName, key, ArrayUtil.emptyStringArrayCN);
		if (retval == null || retval.equals("")) 
		{
			if (System.getProperty("mellano.epi.DEVEL") != null)
				System.out.println("Failed to localize " + packageName + ":" + key + " in Locale " + l);
			retval = toString();
		}
		return retval;
	}

	/**
	 * Matches the internal name exactly, so "target" gives targetCN; anything else, including
	 * null, throws NoSuchElementException.
	 */
	public static AlarmInstSide valueOf(String s)
	{
		int num = objects.length;
		for (int i = 0; i < num; i++)
		{
			if (objects[i].name.equals(s))
				return objects[i];
		}
		throw new NoSuchElementException("AlarmInstSide.valueOf " + s);
	}

	/**
	 * Compares against each side's localized label, computed anew on every call; a side without a
	 * translation matches its plain name.
	 */
	public static AlarmInstSide valueOf(String s, Locale l)
	{
		int num = objects.length;
		for (int i = 0; i < num; i++)
		{
			if (objects[i].toString(l).equals(s))
				return objects[i];
		}
		throw new NoSuchElementException("AlarmInstSide.valueOf " + s);
	}

	public static AlarmInstSide valueOf(int val)
	{
		switch (val)
		{ 
			case 0: return triggerCN;
			case 1: return targetCN;
			default: throw new NoSuchElementException("AlarmInstSide.valueOf " + val);
		}
	}
	
	/**
	 * Returns a fresh copy, so changes made by the caller do not reach the internal array.
	 */
	public static final AlarmInstSide[] getObjects()
	{
		AlarmInstSide[] retVal = new AlarmInstSide[objects.length];

		for (int i=0; i<objects.length; i++)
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
	 * Replaces a deserialized copy with the canonical instance for its code.
	 */
	private Object readResolve() throws ObjectStreamException
	{
		return valueOf(value);
	}

}
