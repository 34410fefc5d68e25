/*
 * Defines the two dependency logic types, availUsesOr and availUsesAnd, as canonical singleton
 * instances carrying a name and the code 0 or 1. Callers resolve them by raw name, by localized
 * text or by code. Deserialization goes through readResolve back to the same instances, which
 * keeps == comparisons valid. Display text is looked up per locale under DependencyLogicType_ plus
 * the name.
 */
package mellano.bpm;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * Localizable enumeration of dependency logic types: <strong>availUsesOr</strong>
 * and <strong>availUsesAnd</strong>.
 */

public final class DependencyLogicType implements Serializable, LocalizedEnum
{
  static final long serialVersionUID = 1176913838184640998L;

  public final int value;

  private final String name;

  public static final DependencyLogicType availUsesOrCN = new DependencyLogicType("availUsesOr", 0);
  public static final DependencyLogicType availUsesAndCN = new DependencyLogicType("availUsesAnd", 1);

  public static final int availUsesOrEnumValCN = 0;
  public static final int availUsesAndEnumValCN = 1;

  /**
   * This lookup table serves the name-based valueOf methods and getObjects, and its size must
   * match the number of instances that init stores.
   */
  private static final DependencyLogicType[] objects = new DependencyLogicType[2];

  static
  {
    init();
  }

  private static void init()
  {
    int i = - 1;
    objects[++i] = availUsesOrCN;
    objects[++i] = availUsesAndCN;
  }

  private DependencyLogicType(String name, int value)
  {
    this.value = value;
    this.name = name;
  }

  public String toString()
  {
    return name;
  }

  public String toString(Locale l)
  {
    String packageName = "mellano.bpm";
    String key = "DependencyLogicType_" + name;
    String retval = LocalizedStringMap.findString(l, packageName, key, ArrayUtil.emptyStringArrayCN);
    if (retval == null || retval.equals(""))
    {
      if (System.getProperty("mellano.epi.DEVEL") != null)
      {
        System.out.println("Failed to localize " + packageName + ":" + key + " in Locale " + l);
      }
      retval = toString();
    }
    return retval;
  }

  /**
   * Makes an exact, case-sensitive match on the raw name; a null or unknown string matches nothing
   * and throws NoSuchElementException.
   */
  public static DependencyLogicType valueOf(String s)
  {
    int num = objects.length;
    for (int i = 0; i < num; ++i)
    {
      if (objects[i].name.equals(s))
      {
        return objects[i];
      }
    }
    throw new NoSuchElementException("DependencyLogicType.valueOf " + s);
  }

  public static DependencyLogicType valueOf(String s, Locale l)
  {
    int num = objects.length;
    for (int i = 0; i < num; ++i)
    {
      if (objects[i].toString(l).equals(s))
      {
        return objects[i];
      }
    }
    throw new NoSuchElementException("DependencyLogicType.valueOf " + s);
  }

  public static DependencyLogicType valueOf(int val)
  {
    switch (val)
    {
    case availUsesOrEnumValCN:
      return availUsesOrCN;
    case availUsesAndEnumValCN:
      return availUsesAndCN;
    default:
      throw new NoSuchElementException("DependencyLogicType.valueOf " + val);
    }
  }

  /**
   * Returns a fresh array on each call, so a caller that changes it leaves the lookup table
   * intact; the elements are still the shared instances.
   */
  public static final DependencyLogicType[] getObjects()
  {
    DependencyLogicType[] retVal = new DependencyLogicType[objects.length];
    for (int i = 0; i < objects.length; i++)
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
   * Replaces the deserialized copy with the canonical instance for its code; an unknown code makes
   * deserialization fail with NoSuchElementException.
   */
  private Object readResolve() throws ObjectStreamException
  {
    return valueOf(value);
  }
}
