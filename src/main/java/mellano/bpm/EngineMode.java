/*
 * Defines the three engine operating modes as canonical singleton instances, each with a name and
 * an int code from 0 to 2. Instances are resolved by raw name, by localized text or by code, and
 * readResolve maps deserialized copies back to them so == comparison stays valid. Localized text
 * comes from LocalizedStringMap under EngineMode_ plus the name, with the raw name as the
 * fallback.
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
 * Localizable enumeration of the modes under which the BPM engine operates:
 * <strong>PessimisticLockingStaticInstantiation</strong>,
 * <strong>OptimisticLockingDynamicInstantiation</strong> and
 * <strong>PessimisticLockingDynamicInstantiation</strong>.
 */

public final class EngineMode implements Serializable, LocalizedEnum
{
  static final long serialVersionUID = 1920731896021300983L;

  public final int value;

  private final String name;

  public static final EngineMode PessimisticLockingStaticInstantiationCN = new EngineMode("PessimisticLockingStaticInstantiation", 0);
  public static final EngineMode OptimisticLockingDynamicInstantiationCN = new EngineMode("OptimisticLockingDynamicInstantiation", 1);
  public static final EngineMode PessimisticLockingDynamicInstantiationCN = new EngineMode("PessimisticLockingDynamicInstantiation", 2);

  /**
   * These are compile-time constants for switch labels, and each must equal the code given to the
   * matching instance. valueOf(int) and readResolve use them to map a stored code back to an
   * instance.
   */
  public static final int PessimisticLockingStaticInstantiationEnumValCN = 0;
  public static final int OptimisticLockingDynamicInstantiationEnumValCN = 1;
  public static final int PessimisticLockingDynamicInstantiationEnumValCN = 2;

  /**
   * Sized for three instances; init fills it in declaration order, so index i holds the instance
   * whose code is i.
   */
  private static final EngineMode[] objects = new EngineMode[3];

  static
  {
    init();
  }

  private static void init()
  {
    int i = - 1;
    objects[++i] = PessimisticLockingStaticInstantiationCN;
    objects[++i] = OptimisticLockingDynamicInstantiationCN;
    objects[++i] = PessimisticLockingDynamicInstantiationCN;
  }

  private EngineMode(String name, int value)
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
    String key = "EngineMode_" + name;
    String retval = LocalizedStringMap.findString(l, packageName, key, ArrayUtil.emptyStringArrayCN);
    // A missing and an empty translation are handled alike and fall back to the raw name, so this
    // method never returns null or an empty string.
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

  public static EngineMode valueOf(String s)
  {
    int num = objects.length;
    for (int i = 0; i < num; ++i)
    {
      if (objects[i].name.equals(s))
      {
        return objects[i];
      }
    }
    throw new NoSuchElementException("EngineMode.valueOf " + s);
  }

  /**
   * Calls toString(l) on each instance in turn, so an unknown string costs three localization
   * lookups before NoSuchElementException is thrown.
   */
  public static EngineMode valueOf(String s, Locale l)
  {
    int num = objects.length;
    for (int i = 0; i < num; ++i)
    {
      if (objects[i].toString(l).equals(s))
      {
        return objects[i];
      }
    }
    throw new NoSuchElementException("EngineMode.valueOf " + s);
  }

  public static EngineMode valueOf(int val)
  {
    switch (val)
    {
    case PessimisticLockingStaticInstantiationEnumValCN:
      return PessimisticLockingStaticInstantiationCN;
    case OptimisticLockingDynamicInstantiationEnumValCN:
      return OptimisticLockingDynamicInstantiationCN;
    case PessimisticLockingDynamicInstantiationEnumValCN:
      return PessimisticLockingDynamicInstantiationCN;
    default:
      throw new NoSuchElementException("EngineMode.valueOf " + val);
    }
  }

  public static final EngineMode[] getObjects()
  {
    EngineMode[] retVal = new EngineMode[objects.length];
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
