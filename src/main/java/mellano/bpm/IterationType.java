/*
 * Defines a closed set of seven iteration kinds, each pairing a plain name with an int code from 0
 * to 6, with every instance also stored in a static array in code order. Lookups work by plain
 * name, by localized display text or by code, and each throws NoSuchElementException when nothing
 * matches. toString(Locale) fetches a translation from the package's string resources and falls
 * back to the plain name. Deserialization goes through readResolve, which maps the stored code
 * back to the shared constant, so identity comparisons between instances keep working.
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
* IterationType typesafe enum
*
*/
public final class IterationType
    implements Serializable, LocalizedEnum
{
    /* *********************************************
    * 	private constructor & init()
    * ********************************************* */
    private IterationType(String p_name, int p_value)
    {
        // The constructor is private, so the constants below are the only instances that can
        // exist.
        value  = p_value;
        name = p_name;
    }

    /* *********************************************
    * 	toString()
    * ********************************************* */
    public String toString()
    {
        return name;
    }
    
    /* *********************************************
    * 	toString(Locale)
    * ********************************************* */
    public String toString(Locale l)
    {
        String packageName = "mellano.bpm";
        // For example, forEachSerialCN looks up the key "IterationType_forEachSerial".
        String key = "IterationType_" + name;
        String retval = LocalizedStringMap.findString(
                l, packageName, key, ArrayUtil.emptyStringArrayCN);
        // A missing or empty translation falls back to the plain name; the failure is printed only
        // when the mellano.epi.DEVEL property is set.
        if (retval == null || retval.equals("")) {
            if (System.getProperty("mellano.epi.DEVEL") != null) {
                System.out.println("Failed to localize " + packageName +
                    ":" + key + " in Locale " + l);
            }
            retval = toString();
        }
        return retval;
    }

    /* *********************************************
    * 	valueOf(String)
    * ********************************************* */
    public static IterationType valueOf(String s)
    {
        //searching the given set
        int num = objects.length;
        // The match is exact and case-sensitive: "whileDo" returns whileDoCN, while "whiledo" or
        // null falls through to the exception.
        for (int i = 0; i < num; i++) {
            
            //check to see if this is the right object
            if (objects[i].name.equals(s)) {
                return objects[i];
            }
        }
        throw new NoSuchElementException("IterationType.valueOf " + s);
    }

    /* *********************************************
    * 	valueOf(String, Locale)
    * ********************************************* */
    public static IterationType valueOf(String s, Locale l)
    {
        //searching the given set
        int num = objects.length;
        // Each constant is localized in turn until one matches, so a lookup can cost up to seven
        // resource lookups; untranslated constants compare by their plain name.
        for (int i = 0; i < num; i++) {
            
            //check to see if this is the right object
            if (objects[i].toString(l).equals(s)) {
                return objects[i];
            }
        }
        throw new NoSuchElementException("IterationType.valueOf " + s);
    }

    /* *********************************************
    * 	valueOf(int)
    * ********************************************* */
    public static IterationType valueOf(int val)
    {
       // These cases must stay in step with the codes passed to the constructors and with the
       // EnumValCN constants, because readResolve relies on this mapping.
       switch(val)
       {
            case 0:
               return IterationType.noneCN;
            case 1:
               return IterationType.forEachParallelCN;
            case 2:
               return IterationType.forEachSerialCN;
            case 3:
               return IterationType.whileDoCN;
            case 4:
               return IterationType.doWhileCN;
            case 5:
               return IterationType.adHocCN;
            case 6:
               return IterationType.singleCN;
        }
        throw new NoSuchElementException("IterationType.valueOf " + val);
    }

    public final int value;                      
    private final String name;


    /*
    * getObjects
    */
    public static final IterationType[] getObjects()
    {
        // A copy is returned so that callers cannot replace entries in the shared array.
        IterationType[] retVal = new IterationType[objects.length];
        for (int i = 0; i<objects.length; i++) {
           retVal[i] = objects[i];
        }
        return retVal;
    }
    /* *********************************************
    * 	fields
    * ********************************************* */
    static final long serialVersionUID = 7200101134166250904L;
    /** IterationType.none */
    public static final IterationType noneCN = new IterationType("none", 0);
    /** IterationType.forEachParallel */
    public static final IterationType forEachParallelCN = new IterationType("forEachParallel", 1);
    /** IterationType.forEachSerial */
    public static final IterationType forEachSerialCN = new IterationType("forEachSerial", 2);
    /** IterationType.whileDo */
    public static final IterationType whileDoCN = new IterationType("whileDo", 3);
    /** IterationType.doWhile */
    public static final IterationType doWhileCN = new IterationType("doWhile", 4);
    /** IterationType.adHoc */
    public static final IterationType adHocCN = new IterationType("adHoc", 5);
    /** IterationType.single */
    public static final IterationType singleCN = new IterationType("single", 6);

    //int values of all instances
    public static final int noneEnumValCN = 0;
    public static final int forEachParallelEnumValCN = 1;
    public static final int forEachSerialEnumValCN = 2;
    public static final int whileDoEnumValCN = 3;
    public static final int doWhileEnumValCN = 4;
    public static final int adHocEnumValCN = 5;
    public static final int singleEnumValCN = 6;

    /**
     * Static initializers run in textual order, so the constants above already exist when the
     * block below fills the array; moving the block above them would store nulls.
     */
    private static final IterationType[] objects;
    /* *********************************************
    * 	init()
    * ********************************************* */
    static {
        // The size must equal the number of constants, so adding a kind also requires a change
        // here, in init and in valueOf(int).
        objects = new IterationType[7];
        init();
    }
    private static void init()
    {
        // The index starts at -1 and is pre-incremented, so the first store lands at 0 and each
        // constant's index equals its value.
        int i=-1;
        objects[++i] = noneCN;
        objects[++i] = forEachParallelCN;
        objects[++i] = forEachSerialCN;
        objects[++i] = whileDoCN;
        objects[++i] = doWhileCN;
        objects[++i] = adHocCN;
        objects[++i] = singleCN;
    }
    /*
    * getValue
    */
    public int getValue()
    {
        return value;
    }
    private Object readResolve() throws ObjectStreamException
    {
      // A stream carrying a code outside 0 to 6 makes valueOf throw NoSuchElementException here
      // instead of producing a new instance.
      return valueOf(value);
    }

}
