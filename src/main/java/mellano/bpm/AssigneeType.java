/*
 * Defines a fixed set of eight assignee kinds as singleton objects, each pairing an internal name
 * with an int code from 0 to 7, in the pre-enum typesafe-constant style. Static initialization
 * builds the constants first, then fills a lookup array in code order. Callers map names,
 * localized labels or codes back to the shared instances with the valueOf overloads. readResolve
 * keeps deserialized copies identical to those instances.
 */
package mellano.bpm;

import java.io.Serializable;

public final class AssigneeType implements  Serializable, mellano.epi.reflect.LocalizedEnum
 {
    static final long serialVersionUID = -7520584142661957023L;
    public static final int creatorEnumValCN  =    0;
    public static final AssigneeType creatorCN = new AssigneeType("creator",creatorEnumValCN);
    public static final int userEnumValCN  =    1;
    public static final AssigneeType userCN = new AssigneeType("user",userEnumValCN);
    public static final int groupEnumValCN  =    2;
    public static final AssigneeType groupCN = new AssigneeType("group",groupEnumValCN);
    public static final int serverEnumValCN  =    3;
    public static final AssigneeType serverCN = new AssigneeType("server",serverEnumValCN);
    public static final int inheritEnumValCN  =    4;
    public static final AssigneeType inheritCN = new AssigneeType("inherit",inheritEnumValCN);
    public static final int noneEnumValCN  =    5;
    public static final AssigneeType noneCN = new AssigneeType("none",noneEnumValCN);
    public static final int jmsEnumValCN  =    6;
    public static final AssigneeType jmsCN = new AssigneeType("jms",jmsEnumValCN);
    public static final int noOverrideEnumValCN  =    7;
    public static final AssigneeType noOverrideCN = new AssigneeType("noOverride",noOverrideEnumValCN);

    /**
     * Equals the constant's index in objects, since init stores them in code order starting at
     * index zero.
     */
    public final int value;

    private final String name;

    /**
     * The length must equal the number of constants; a ninth constant without enlarging this and
     * adding a line to init would fail class initialization with an index error.
     */
    private static final AssigneeType []objects = new AssigneeType[8];//need to specify the caret in the square brackets to tell the number of values

    static {
        // Runs after the constant fields above, which are initialized in textual order, so every
        // element stored here is non-null.
        init();
    }

    private static void init()
  {
        // Starting at -1 makes the first ++i store at index 0, creatorCN, through index 7,
        // noOverrideCN.
        int i=-1;

        objects[++i] = creatorCN;
        objects[++i] = userCN;
        objects[++i] = groupCN;
        objects[++i] = serverCN;
        objects[++i] = inheritCN;
        objects[++i] = noneCN;
        objects[++i] = jmsCN;
        objects[++i] = noOverrideCN;

    }


    private  AssigneeType(String name,int value)
  {
        this.value = value;

        this.name = name;
    }

    public String toString()
  {
        return this.name;
    }

    public java.lang.String toString(java.util.Locale locale)
  {
        final String packageName = "mellano.bpm";
        // For groupCN the key becomes "AssigneeType_group".
        final String key = "AssigneeType_" + this.name;
        java.lang.String retval = mellano.epi.util.LocalizedStringMap.findString(locale, packageName, key, mellano.epi.util.ArrayUtil.emptyStringArrayCN);
        // A missing or empty translation falls back to the internal name, so the result is never
        // null.
        if (retval == null || retval.equals("")) {
            if (System.getProperty("mellano.epi.DEVEL")!=null)
                System.out.println("Failed to localize " + packageName + ":" + key + " in Locale " + locale);
            retval = toString();
        }
        return retval;
    }











    /**
     * Matches the internal name exactly and case-sensitively; an unknown or null label throws
     * NoSuchElementException rather than returning null.
     */
    public static AssigneeType valueOf(String label)
  {
        int num = objects.length;

        for(int i=0; i<num; i++)
    {
            if (objects[i].name.equals(label))
            {
                return objects[i];
            }
        }

        throw new java.util.NoSuchElementException("AssigneeType.valueOf " + label);
    }

    /**
     * Compares against each constant's localized text, so it accepts only labels as shown in that
     * locale, or the raw name when no translation exists.
     */
    public static AssigneeType valueOf(String label,java.util.Locale locale)
  {
        int num = objects.length;

        for(int i=0; i<num; i++)
    {
            if (objects[i].toString(locale).equals(label))
            {
                return objects[i];
            }
        }

        throw new java.util.NoSuchElementException("AssigneeType.valueOf " + label);
    }

     /**
      * The inverse of getValue; any code outside 0 to 7 throws.
      */
     public static AssigneeType valueOf(int val)
  {
        switch ( val )
    {
           case creatorEnumValCN:
     return creatorCN;
           case userEnumValCN:
     return userCN;
           case groupEnumValCN:
     return groupCN;
           case serverEnumValCN:
     return serverCN;
           case inheritEnumValCN:
     return inheritCN;
           case noneEnumValCN:
     return noneCN;
           case jmsEnumValCN:
     return jmsCN;
           case noOverrideEnumValCN:
     return noOverrideCN;
            default:
        throw new java.util.NoSuchElementException("AssigneeType.valueOf " + val);
        }
    }

    public static final AssigneeType[] getObjects()
    {
        // Builds a new array so callers cannot replace entries in the shared lookup table.
        AssigneeType[] retVal = new AssigneeType[objects.length];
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


    //For Serialization
    private Object readResolve() throws java.io.ObjectStreamException
  {
        // Swaps the deserialized object for the canonical constant with the same code, so identity
        // comparisons with == keep working.
        return valueOf(value);
    }

}
