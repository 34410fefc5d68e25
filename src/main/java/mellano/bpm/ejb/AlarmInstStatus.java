package mellano.bpm.ejb;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * Implements a closed, serializable enumeration of four alarm-instance states, untriggered,
 * triggered, expired and cancelled, with codes 0 to 3, as fixed singletons. A private array holds
 * them in code order for the name and label lookups, and valueOf(int) maps codes directly. Labels
 * come from keys of the form AlarmInstStatus_<name> and fall back to the plain name.
 */
public final class AlarmInstStatus implements Serializable, LocalizedEnum
{

	static final long serialVersionUID = 1L;

	public final int value;
	private final String name;

	private AlarmInstStatus(String sname, int ival)
	{
		value = ival;
		name = sname;
	}

	public static final AlarmInstStatus untriggeredCN = new AlarmInstStatus("untriggered", 0);
	public static final AlarmInstStatus triggeredCN = new AlarmInstStatus("triggered", 1);
	public static final AlarmInstStatus expiredCN = new AlarmInstStatus("expired", 2);
	public static final AlarmInstStatus cancelledCN = new AlarmInstStatus("cancelled", 3);

	/**
	 * Constant ints equal to each instance's value, usable as switch case labels.
	 */
	public static final int untriggeredEnumValCN = 0;
	public static final int triggeredEnumValCN = 1;
	public static final int expiredEnumValCN = 2;
	public static final int cancelledEnumValCN = 3;

	private static final AlarmInstStatus[] objects = new AlarmInstStatus[4];

	/**
	 * This block runs after the constants above are initialized, because static initialization
	 * follows textual order; moving it earlier would leave the array holding nulls.
	 */
	static
	{
		init();
	}

	private static void init()
	{
		int i = -1;
		objects[++i] = untriggeredCN;
		objects[++i] = triggeredCN;
		objects[++i] = expiredCN;
		objects[++i] = cancelledCN;
	}

	public String toString()
	{
		return name;
	}

	public String toString(Locale l)
	{
		final String packageName = "mellano.bpm.ejb"; 
		final String key = "AlarmInstStatus_" + name;

		String retval = LocalizedStringMap.findString(l, packageName, key, ArrayUtil.emptyStringArrayCN);
		// A missing or empty translation falls back to the internal name; for example, expiredCN
		// then yields "expired".
		if (retval == null || retval.equals("")) 
		{
			if (System.getProperty("mellano.epi.DEVEL") != null)
				System.out.println("Failed to localize " + packageName + ":" + key + " in Locale " + l);
			retval = toString();
		}
		return retval;
	}

	public static AlarmInstStatus valueOf(String s)
	{
		int num = objects.length;
		for (int i = 0; i < num; i++)
		{
			if (objects[i].name.equals(s))
				return objects[i];
		}
		throw new NoSuchElementException("AlarmInstStatus.valueOf " + s);
	}

	public static AlarmInstStatus valueOf(String s, Locale l)
	{
		int num = objects.length;
		for (int i = 0; i < num; i++)
		{
			if (objects[i].toString(l).equals(s))
				return objects[i];
		}
		throw new NoSuchElementException("AlarmInstStatus.valueOf " + s);
	}

	/**
	 * Maps a code straight to its singleton, so 2 gives expiredCN; any code outside 0 to 3 throws
	 * NoSuchElementException.
	 */
	public static AlarmInstStatus valueOf(int val)
	{
		switch (val)
		{ 
			case 0: return untriggeredCN;
			case 1: return triggeredCN;
			case 2: return expiredCN;
			case 3: return cancelledCN;
			default: throw new NoSuchElementException("AlarmInstStatus.valueOf " + val);
		}
	}

	/**
	 * Copies the array so callers cannot replace the shared singletons.
	 */
	public static final AlarmInstStatus[] getObjects()
	{
		AlarmInstStatus[] retVal = new AlarmInstStatus[objects.length];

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
	 * Returns the canonical instance for the stored code, so deserialized statuses still compare
	 * equal with ==.
	 */
	private Object readResolve() throws ObjectStreamException
	{
		return valueOf(value);
	}

}
