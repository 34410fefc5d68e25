/*
 * A hand-written type-safe enumeration of twelve query operators, each a singleton with a name and
 * an int value from 0 to 11. The static initializer fills objects in value order once all twelve
 * constants exist. valueOf(String) matches the raw name, valueOf(String, Locale) matches the
 * localized label, and valueOf(int) switches on the value; each throws NoSuchElementException on a
 * miss. Localized labels come from the keys "QueryOp_" + name and fall back to the name itself.
 * Deserialization goes through readResolve, so reading an instance from a stream yields the shared
 * constant for its value.
 */
package mellano.bpm.lite;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

public final class QueryOp
  implements Serializable, LocalizedEnum
  {
  static final long serialVersionUID = 1L;

  public int value;
  private String name;

  /**
   * Each constant's value must equal its index in objects and its case in valueOf(int). For
   * example, gtCN has value 8, is stored at objects[8], and is returned by case 8.
   */
  public final static mellano.bpm.lite.QueryOp equalsCN =
    new mellano.bpm.lite.QueryOp("equals", 0);

  public final static mellano.bpm.lite.QueryOp neCN =
    new mellano.bpm.lite.QueryOp("ne", 1);

  public final static mellano.bpm.lite.QueryOp containsCN =
    new mellano.bpm.lite.QueryOp("contains", 2);

  public final static mellano.bpm.lite.QueryOp startsWithCN =
    new mellano.bpm.lite.QueryOp("startsWith", 3);

  public final static mellano.bpm.lite.QueryOp endsWithCN =
    new mellano.bpm.lite.QueryOp("endsWith", 4);

  public final static mellano.bpm.lite.QueryOp likeCN =
    new mellano.bpm.lite.QueryOp("like", 5);

  public final static mellano.bpm.lite.QueryOp isNullCN =
    new mellano.bpm.lite.QueryOp("isNull", 6);

  public final static mellano.bpm.lite.QueryOp noNullCN =
    new mellano.bpm.lite.QueryOp("noNull", 7);

  public final static mellano.bpm.lite.QueryOp gtCN =
    new mellano.bpm.lite.QueryOp("gt", 8);

  public final static mellano.bpm.lite.QueryOp ltCN =
    new mellano.bpm.lite.QueryOp("lt", 9);

  public final static mellano.bpm.lite.QueryOp beforeCN =
    new mellano.bpm.lite.QueryOp("before", 10);

  public final static mellano.bpm.lite.QueryOp afterCN =
    new mellano.bpm.lite.QueryOp("after", 11);

  /**
   * Int copies of the constants' values, usable as switch labels because they are compile-time
   * constants. Each must match the value passed to the matching constructor call above.
   */
  public final static int equalsEnumValCN = 0;
  public final static int neEnumValCN = 1;
  public final static int containsEnumValCN = 2;
  public final static int startsWithEnumValCN = 3;
  public final static int endsWithEnumValCN = 4;
  public final static int likeEnumValCN = 5;
  public final static int isNullEnumValCN = 6;
  public final static int noNullEnumValCN = 7;
  public final static int gtEnumValCN = 8;
  public final static int ltEnumValCN = 9;
  public final static int beforeEnumValCN = 10;
  public final static int afterEnumValCN = 11;

  /**
   * Sized for exactly twelve operators. Adding one means growing this array, appending to init and
   * adding a case to valueOf(int).
   */
  private static final mellano.bpm.lite.QueryOp[] objects =
    new mellano.bpm.lite.QueryOp[ 12 ];

  // This one has to be in the middle or else you get a NPE when
  // initializing the static fields.
  private static void init()
  {
    // Starts at -1 so that the pre-increment writes the first constant to index 0 and the last to
    // index 11.
    int i = -1;

    objects[ ++i ] = equalsCN;

    objects[ ++i ] = neCN;

    objects[ ++i ] = containsCN;

    objects[ ++i ] = startsWithCN;

    objects[ ++i ] = endsWithCN;

    objects[ ++i ] = likeCN;

    objects[ ++i ] = isNullCN;

    objects[ ++i ] = noNullCN;

    objects[ ++i ] = gtCN;

    objects[ ++i ] = ltCN;

    objects[ ++i ] = beforeCN;

    objects[ ++i ] = afterCN;
    }

  static
    {
    init();
    } // static class initializer

  /**
   * Creates an instance with a null name and value 0 that is not one of the constants, so identity
   * comparisons with them are false until readResolve replaces it during deserialization.
   */
  public QueryOp()
  {
    }

  private QueryOp(String name, int value)
  {
    this.value = value;
    this.name = name;
    }

  public String toString()
  {
    return name;
    }

  /**
   * Looks up key "QueryOp_" + name, for example "QueryOp_gt". When the lookup gives nothing, it
   * falls back to the plain name and, if the mellano.epi.DEVEL property is set, prints the miss.
   */
  public String toString(Locale l)
  {
    String packageName = "mellano.bpm.lite";
    String key = "QueryOp_" + name;
    String retval =
      LocalizedStringMap.findString(
        l,
        packageName,
        key,
        ArrayUtil.emptyStringArrayCN);

    if ((retval == null) || retval.equals("") )
      {
      if ((System.getProperty("mellano.epi.DEVEL") != null))
        {
          System.out.println(
            "Failed to localize "
              + packageName
              + ":"
              + key
              + " in Locale "
              + l);
        }

      retval = toString();
      }

    return retval;
    }


  /**
   * Matches the internal name exactly and case-sensitively: gt returns gtCN, while GT or the field
   * name gtCN throws.
   */
  public static mellano.bpm.lite.QueryOp valueOf(String s)
  {
    int num = objects.length;
    for (int i = 0; i < num; i++)
      if (objects[i].name.equals(s)) return objects[ i ];

    throw new NoSuchElementException("QueryOp.valueOf " + s);
  }

  /**
   * Compares the argument with each operator's label for the locale, computed on every call by
   * toString(Locale), so it undoes that method. If two operators share a label, the one earlier in
   * objects wins.
   */
  public static mellano.bpm.lite.QueryOp valueOf(String s, Locale l)
  {
    int num = objects.length;
    for (int i = 0; i < num; i++)
      if (objects[i].toString(l).equals(s)) return objects[ i ];

    throw new NoSuchElementException("QueryOp.valueOf " + s);
  }

  /**
   * Does not consult objects. Any value outside 0 to 11, such as 12 or -1, throws
   * NoSuchElementException.
   */
  public static mellano.bpm.lite.QueryOp valueOf(int val)
  {
    switch (val)
    {
      case 0: return equalsCN;
      case 1: return neCN;
      case 2: return containsCN;
      case 3: return startsWithCN;
      case 4: return endsWithCN;
      case 5: return likeCN;
      case 6: return isNullCN;
      case 7: return noNullCN;
      case 8: return gtCN;
      case 9: return ltCN;
      case 10: return beforeCN;
      case 11: return afterCN;

      default: throw new NoSuchElementException(
        "QueryOp.valueOf " + val);
    }
  }

  /**
   * Returns a new copy of the array, so callers cannot replace entries in objects, though the
   * constant instances themselves are shared.
   */
  public static final mellano.bpm.lite.QueryOp[] getObjects()
  {
    mellano.bpm.lite.QueryOp[] retVal =
      new mellano.bpm.lite.QueryOp[ objects.length ];

    for ( int i = 0; i < objects.length; i++ )
    {
      retVal[ i ] = objects[ i ];
    }

    return retVal;
  }

  public int getValue() { return value; }
  public void setValue( int val ) { value = val; }
  public String getName() { return name; }
  public void setName( String inName ) { name = inName; }

  /**
   * Java serialization calls this after reading an instance. Swapping in valueOf(value) keeps ==
   * comparisons with the constants valid after a round trip. The lookup uses only value and
   * ignores the stored name, and an out-of-range value makes deserialization throw.
   */
  private Object readResolve()
    throws ObjectStreamException
  {
    return valueOf(value);
  }

}
