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
final class ProcessIdType implements Serializable, LocalizedEnum
{
  static final long serialVersionUID = 1L;

  /** The enumeration's int value. */
  public final int value;
  /** The enumeration's String value. */
  private final String name;

  /** The remote process identified by its objid */
  public static final ProcessIdType objidCN = new ProcessIdType ("objid", 0);

  /** The remote process identified by its name */
  public static final ProcessIdType nameCN = new ProcessIdType ("name", 1);

  public static final int objidEnumValCN = 0;
  public static final int nameEnumValCN = 1;

  /**
   * The size must equal the number of constants; init fills it in declaration order.
   */
  private static final ProcessIdType[] objects = new ProcessIdType [2];

  static
  {
    init ();
  }

  /** Initialize the enumeration array variables. */
  private static void init ()
  {
    // Pre-increment from -1 stores objidCN at 0 and nameCN at 1.
    int i = -1;

    objects [++i] = objidCN;
    objects [++i] = nameCN;
  }

  /**
   * Private constructor.
   * @param name The String value of the enumeration.
   * @param value The int value of the enumeration.
   */
  private ProcessIdType (String name, int value)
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
    String packageName = "com.dalvatec.procmgr.ejb";  // package containing enumeration's .class
    String key         = "ProcessIdType_" +name;  // key for enumeration's String value
    // For example, nameCN looks up "ProcessIdType_name" in this package's strings.
    String retval      = LocalizedStringMap.findString(l, packageName, 
                                                  key, ArrayUtil.emptyStringArrayCN);
    // An empty or missing translation falls back to the raw name; the message is only printed when
    // the mellano.epi.DEVEL property is set.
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
  public static ProcessIdType valueOf (String s)
  {
    int num = objects.length;

    for ( int i = 0; i < num; i++ )
    {
      if ( objects [i].name.equals ( s ) )
      {
        return objects [i];
      }
    }

    throw new NoSuchElementException ( "ProcessIdType.valueOf " +s );
  }

  /**
   * @see LocalizedEnum#valueOf(java.lang.String, java.util.Locale)
   */
  public static ProcessIdType valueOf ( String s, Locale l )
  {
    int num = objects.length;

    for ( int i = 0; i < num; i++ )
    {
      if ( objects [i].toString ( l ).equals ( s ) )
      {
        return objects [i];
      }
    }

    throw new NoSuchElementException ( "ProcessIdType.valueOf " +s );
  }

  /**
   * @see LocalizedEnum#valueOf(int)
   */
  public static ProcessIdType valueOf (int val)
  {
    // The case labels must match the value of each constant, because readResolve relies on this
    // switch.
    switch (val)
    {
      case objidEnumValCN : return objidCN;

      case nameEnumValCN : return nameCN;

      default: throw new NoSuchElementException ( "ProcessIdType.valueOf " +val );
    }
  }

  /**
   * @see LocalizedEnum#getObjects()
   */
  public static final ProcessIdType[] getObjects()
  {
    // A defensive copy, so that callers cannot reorder or null out the shared lookup array.
    ProcessIdType[] retVal = new ProcessIdType[objects.length];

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
