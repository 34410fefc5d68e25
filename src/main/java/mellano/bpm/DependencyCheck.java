/*
 * Defines a fixed, serializable set of two dependency check modes, none and dependencyLoop, as
 * singleton instances that each carry a name and an int code. Lookups by name, by localized text
 * or by code all return these shared instances, and readResolve maps deserialized copies back onto
 * them, so instances can be compared with ==. Localized display text comes from
 * LocalizedStringMap, with the plain name as the fallback.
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
 * Localizable enumeration of dependency check modes: <strong>none</strong> and
 * <strong>dependencyLoop</strong>.
 */

public final class DependencyCheck implements Serializable, LocalizedEnum
{
  static final long serialVersionUID = -3939475486676085703L;

  public final int value;

  private final String name;

  public static final DependencyCheck noneCN = new DependencyCheck("none", 0);
  public static final DependencyCheck dependencyLoopCN = new DependencyCheck("dependencyLoop", 1);

  /**
   * These are int codes usable as switch labels, and each must equal the value given to the
   * matching constructor call above. valueOf(int) and readResolve rely on that match to turn a
   * stored code back into the right instance.
   */
  public static final int noneEnumValCN = 0;
  public static final int dependencyLoopEnumValCN = 1;

  private static final DependencyCheck[] objects = new DependencyCheck[2];

  /**
   * This block must stay after the constant and array fields, because static initializers run in
   * text order; placed earlier, init would store nulls or write into a null array.
   */
  static
  {
    init();
  }

  private static void init()
  {
    int i = - 1;
    objects[++i] = noneCN;
    objects[++i] = dependencyLoopCN;
  }

  private DependencyCheck(String name, int value)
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
    // The key is the type name plus the raw name, e.g. DependencyCheck_dependencyLoop. A null or
    // empty lookup result falls back to toString().
    String key = "DependencyCheck_" + name;
    String retval = LocalizedStringMap.findString(l, packageName, key, ArrayUtil.emptyStringArrayCN);
    if (retval == null || retval.equals(""))
    {
      // The diagnostic is printed only when the mellano.epi.DEVEL property is set.
      if (System.getProperty("mellano.epi.DEVEL") != null)
      {
        System.out.println("Failed to localize " + packageName + ":" + key + " in Locale " + l);
      }
      retval = toString();
    }
    return retval;
  }

  public static DependencyCheck valueOf(String s)
  {
    int num = objects.length;
    for (int i = 0; i < num; ++i)
    {
      if (objects[i].name.equals(s))
      {
        return objects[i];
      }
    }
    throw new NoSuchElementException("DependencyCheck.valueOf " + s);
  }

  /**
   * Matches each instance's localized text, so a string only matches in the locale it came from,
   * or the raw name when no translation exists; no match throws NoSuchElementException.
   */
  public static DependencyCheck valueOf(String s, Locale l)
  {
    int num = objects.length;
    for (int i = 0; i < num; ++i)
    {
      if (objects[i].toString(l).equals(s))
      {
        return objects[i];
      }
    }
    throw new NoSuchElementException("DependencyCheck.valueOf " + s);
  }

  public static DependencyCheck valueOf(int val)
  {
    switch (val)
    {
    case noneEnumValCN:
      return noneCN;
    case dependencyLoopEnumValCN:
      return dependencyLoopCN;
    default:
      throw new NoSuchElementException("DependencyCheck.valueOf " + val);
    }
  }

  public static final DependencyCheck[] getObjects()
  {
    DependencyCheck[] retVal = new DependencyCheck[objects.length];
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

  private Object readResolve() throws ObjectStreamException
  {
    return valueOf(value);
  }
}
