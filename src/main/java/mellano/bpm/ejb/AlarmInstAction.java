/*
 * Implements a closed, serializable set of four alarm-instance actions as fixed singleton objects,
 * each with an internal name and an int code from 0 to 3. The lookup methods turn a name, a
 * localized label or a code back into the shared instance. Localized labels use keys of the form
 * AlarmInstAction_<name> and fall back to the name.
 */
package mellano.bpm.ejb;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

public final class AlarmInstAction implements Serializable, LocalizedEnum
{

	static final long serialVersionUID = 1L;

	public final int value;
	private final String name;

	private AlarmInstAction(String sname, int ival)
	{
		value = ival;
		name = sname;
	}

	public static final AlarmInstAction retriggerCN = new AlarmInstAction("retrigger", 0);
	public static final AlarmInstAction forceRetriggerCN = new AlarmInstAction("forceRetrigger", 1);
	public static final AlarmInstAction setCN = new AlarmInstAction("set", 2);
	public static final AlarmInstAction cancelCN = new AlarmInstAction("cancel", 3);

	/**
	 * These are compile-time constants that mirror each instance's value field, so they can be
	 * used as switch case labels, which the instance field cannot.
	 */
	public static final int retriggerEnumValCN = 0;
	public static final int forceRetriggerEnumValCN = 1;
	public static final int setEnumValCN = 2;
	public static final int cancelEnumValCN = 3;

	private static final AlarmInstAction[] objects = new AlarmInstAction[4];

	/**
	 * This block runs after the four constants above because static initializers execute in
	 * textual order; placed above them, it would fill the array with nulls.
	 */
	static
	{
		init();
	}

	private static void init()
	{
		int i = -1;
		objects[++i] = retriggerCN;
		objects[++i] = forceRetriggerCN;
		objects[++i] = setCN;
		objects[++i] = cancelCN;
	}

	public String toString()
	{
		return name;
	}

	public String toString(Locale l)
	{
		final String packageName = "mellano.bpm.ejb"; 
		final String key = "AlarmInstAction_" + name;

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
	 * Matches the internal name exactly, so "cancel" gives cancelCN; an unknown or null string
	 * matches nothing and throws NoSuchElementException.
	 */
	public static AlarmInstAction valueOf(String s)
	{
		int num = objects.length;
		for (int i = 0; i < num; i++)
		{
			if (objects[i].name.equals(s))
				return objects[i];
		}
		throw new NoSuchElementException("AlarmInstAction.valueOf " + s);
	}

	/**
	 * Each candidate is localized on every call, so the match depends on the current resource
	 * text; an untranslated entry matches its plain name.
	 */
	public static AlarmInstAction valueOf(String s, Locale l)
	{
		int num = objects.length;
		for (int i = 0; i < num; i++)
		{
			if (objects[i].toString(l).equals(s))
				return objects[i];
		}
		throw new NoSuchElementException("AlarmInstAction.valueOf " + s);
	}

	public static AlarmInstAction valueOf(int val)
	{
		switch (val)
		{ 
			case 0: return retriggerCN;
			case 1: return forceRetriggerCN;
			case 2: return setCN;
			case 3: return cancelCN;
			default: throw new NoSuchElementException("AlarmInstAction.valueOf " + val);
		}
	}

	/**
	 * Hands out a copy, so callers cannot overwrite entries of the shared lookup array.
	 */
	public static final AlarmInstAction[] getObjects()
	{
		AlarmInstAction[] retVal = new AlarmInstAction[objects.length];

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
	 * Swaps a deserialized copy for the canonical instance with the same code, keeping ==
	 * comparisons valid.
	 */
	private Object readResolve() throws ObjectStreamException
	{
		return valueOf(value);
	}

}
