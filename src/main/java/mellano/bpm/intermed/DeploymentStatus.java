/*
 * Defines a closed set of two deployment states as singleton objects: deployed with value 0 and
 * edited with value 1. Each state can be looked up by name, by localized label or by number.
 * Serialization keeps the singletons, so states can be compared with ==.
 */
package mellano.bpm.intermed;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

public final class DeploymentStatus implements Serializable, LocalizedEnum
{
	static final long serialVersionUID = 1610575894544737033L;
	public final int value;
	private final String name;
	public static final DeploymentStatus deployedCN;
	public static final DeploymentStatus editedCN;
	public static final int deployedEnumValCN = 0;
	public static final int editedEnumValCN = 1;
	private static final DeploymentStatus[] objects;
	/**
	 * Instances are created before the lookup array so init can store them; the order here is the
	 * order that getObjects and the name lookups use.
	 */
	static
	{
		deployedCN = new DeploymentStatus("deployed", 0);
		editedCN = new DeploymentStatus("edited", 1);
		objects = new DeploymentStatus[2];
		init();
	}
	private static void init()
	{
		// Pre-increment from -1 puts deployed at index 0 and edited at index 1, matching their
		// values.
		int i = -1;
		DeploymentStatus.objects[++i] = DeploymentStatus.deployedCN;
		DeploymentStatus.objects[++i] = DeploymentStatus.editedCN;
	}
	private DeploymentStatus(final String name, final int value)
	{
		this.value = value;
		this.name = name;
	}
	@Override
    public String toString()
	{
		return this.name;
	}
	/**
	 * Looks up the key DeploymentStatus_ plus the name in this package's resources, e.g.
	 * DeploymentStatus_edited, and falls back to the plain name when the result is null or empty.
	 */
	public String toString(final Locale l)
	{
		final String packageName = "mellano.bpm.intermed";
		final String key = "DeploymentStatus_" + this.name;
		String retval = LocalizedStringMap.findString(l, packageName, key, ArrayUtil.emptyStringArrayCN);
		if (retval == null || retval.equals(""))
		{
			// This message is printed only when the mellano.epi.DEVEL system property is set.
			if (System.getProperty("mellano.epi.DEVEL") != null)
			{
				System.out.println("Failed to localize " + packageName + ":" + key + " in Locale " + l);
			}
			retval = this.toString();
		}
		return retval;
	}
	/**
	 * Matches the internal name exactly; null or an unknown name throws NoSuchElementException.
	 */
	public static DeploymentStatus valueOf(final String s)
	{
		for (int num = DeploymentStatus.objects.length, i = 0; i < num; ++i)
		{
			if (DeploymentStatus.objects[i].name.equals(s))
			{
				return DeploymentStatus.objects[i];
			}
		}
		throw new NoSuchElementException("DeploymentStatus.valueOf " + s);
	}
	/**
	 * Compares against each state's localized label, so with no translation the plain name matches
	 * too.
	 */
	public static DeploymentStatus valueOf(final String s, final Locale l)
	{
		for (int num = DeploymentStatus.objects.length, i = 0; i < num; ++i)
		{
			if (DeploymentStatus.objects[i].toString(l).equals(s))
			{
				return DeploymentStatus.objects[i];
			}
		}
		throw new NoSuchElementException("DeploymentStatus.valueOf " + s);
	}
	public static DeploymentStatus valueOf(final int val)
	{
		switch (val)
		{
			case 0:
			{
				return DeploymentStatus.deployedCN;
			}
			case 1:
			{
				return DeploymentStatus.editedCN;
			}
			default:
			{
				throw new NoSuchElementException("DeploymentStatus.valueOf " + val);
			}
		}
	}
	/**
	 * Returns a copy so callers cannot replace entries of the internal array.
	 */
	public static final DeploymentStatus[] getObjects()
	{
		final DeploymentStatus[] retVal = new DeploymentStatus[DeploymentStatus.objects.length];
		for (int i = 0; i < DeploymentStatus.objects.length; ++i)
		{
			retVal[i] = DeploymentStatus.objects[i];
		}
		return retVal;
	}
	public int getValue()
	{
		return this.value;
	}
	/**
	 * Replaces a deserialized copy with the matching singleton; a stream value other than 0 or 1
	 * throws NoSuchElementException.
	 */
	private Object readResolve() throws ObjectStreamException
	{
		return valueOf(this.value);
	}
}
