package com.dalvatec.procmgr.ejb;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/** <p>The XD type-safe enumeration class that provides enumeration
 * support for use with Config DB.</p>
 * 
 */
final class ExecutionSummaryType implements Serializable, LocalizedEnum
{
  static final long serialVersionUID = 1L;

  /** The enumeration's int value. */
  public final int value;
  /** The enumeration's String value. */
  private final String name;

  /** The remote process instance summary info */
  public static final ExecutionSummaryType procInstCN = new ExecutionSummaryType ("procInst", 0);

  /** The last step executed info */
  public static final ExecutionSummaryType stepInstCN = new ExecutionSummaryType ("stepInst", 1);

  public static final int procInstEnumValCN = 0;
  public static final int stepInstEnumValCN = 1;

  /**
   * The length of this array must match the number of constants; init fills it in declaration
   * order.
   */
  private static final ExecutionSummaryType[] objects = new ExecutionSummaryType [2];

  static
  {
    init ();
  }

  /** Initialize the enumeration array variables. */
  private static void init ()
  {
    // Starting at -1 makes the first ++i write index 0.
    int i = -1;

    objects [++i] = procInstCN;
    objects [++i] = stepInstCN;
  }

  /**
   * Private constructor.
   * @param name The String value of the enumeration.
   * @param value The int value of the enumeration.
   */
  private ExecutionSummaryType (String name, int value)
  {
    this.value = value;
    this.name = name;
  }

  //******************** LocalizedEnum Methods ********************

  /** Return a String representation of the enumeration.
   * @return The String value of the enumeration.
   */
  public String toString()
  {
    return name;
  }

  /** Return a localized String representation of the enumeration.
   * @param l The Locale to return the String value in.
   * @return The String value of the enumeration.
   *
   * @see LocalizedEnum#toString(java.util.Locale)
   */
  public String toString(Locale l)
  {
    // The lookup key is "ExecutionSummaryType_" plus the name, for example
    // "ExecutionSummaryType_stepInst".
    String packageName = "com.dalvatec.procmgr.ejb";  // package containing enumeration's .class
    String key         = "ExecutionSummaryType_" +name;  // key for enumeration's String value
    String retval      = LocalizedStringMap.findString(l, packageName, 
                                                  key, ArrayUtil.emptyStringArrayCN);
    // A missing or empty translation falls back to the plain name, so this method never returns
    // null or "".
    if (retval == null || retval.equals("")) {
      if (System.getProperty("mellano.epi.DEVEL")!=null) {
        System.out.println("Failed to localize "+packageName+":"+key+" in Locale "+l);
      }
      retval = toString();
    }
    return retval;
  }

  /**
   * @see LocalizedEnum#valueOf(java.lang.String)
   */
  public static ExecutionSummaryType valueOf (String s)
  {
    int num = objects.length;

    for ( int i = 0; i < num; i++ )
    {
      if ( objects [i].name.equals ( s ) )
      {
        return objects [i];
      }
    }

    throw new NoSuchElementException ( "ExecutionSummaryType.valueOf " +s );
  }

  /**
   * @see LocalizedEnum#valueOf(java.lang.String, java.util.Locale)
   */
  public static ExecutionSummaryType valueOf ( String s, Locale l )
  {
    int num = objects.length;

    for ( int i = 0; i < num; i++ )
    {
      if ( objects [i].toString ( l ).equals ( s ) )
      {
        return objects [i];
      }
    }

    throw new NoSuchElementException ( "ExecutionSummaryType.valueOf " +s );
  }

  /**
   * @see LocalizedEnum#valueOf(int)
   */
  public static ExecutionSummaryType valueOf (int val)
  {
    // The case labels must stay equal to the value of each constant, or readResolve resolves to a
    // different constant.
    switch (val)
    {
      case procInstEnumValCN : return procInstCN;

      case stepInstEnumValCN : return stepInstCN;

      default: throw new NoSuchElementException ( "ExecutionSummaryType.valueOf " +val );
    }
  }

  /**
   * @see LocalizedEnum#getObjects()
   */
  public static final ExecutionSummaryType[] getObjects()
  {
    // A copy is returned so that callers cannot change the lookup array.
    ExecutionSummaryType[] retVal = new ExecutionSummaryType[objects.length];

    int i;
    for ( i = 0; i < objects.length; i++ )
    {
      retVal[i] = objects[i];
    }

    return retVal;
  }

  /**
   * @see LocalizedEnum#getValue()
   */
  public int getValue()
  {
    return value;
  }

  /**
   * Serialization method.
   * The XD framework uses the int value of the enum for Serialization.
   * This is needed because the Collection framework relies on static data
   * to store and retrieve the int mapping of the strings. This is because
   * the Collection framework should not be aware that it is storing enums.
   */
  private Object readResolve() throws ObjectStreamException
  {
    return valueOf ( value );
  }
}
