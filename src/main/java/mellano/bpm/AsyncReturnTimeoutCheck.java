/*
 * Defines two singleton flags, doCheckTimeoutCN with code 0 and doNotCheckTimeoutCN with code 1,
 * following the same typesafe-constant pattern as AssigneeType. Static initialization creates the
 * constants, then records them in a two-slot lookup array. Lookups by name, localized label or
 * code return those shared instances, and deserialization resolves back to them.
 */
package mellano.bpm;

import mellano.epi.reflect.LocalizedEnum;

final  class AsyncReturnTimeoutCheck implements  java.io.Serializable, LocalizedEnum
 { static final long serialVersionUID = 1L;

    public static final int doCheckTimeoutEnumValCN  =    0;
    public static final AsyncReturnTimeoutCheck doCheckTimeoutCN = new AsyncReturnTimeoutCheck("doCheckTimeout",doCheckTimeoutEnumValCN);
    public static final int doNotCheckTimeoutEnumValCN  =    1;
    public static final AsyncReturnTimeoutCheck doNotCheckTimeoutCN = new AsyncReturnTimeoutCheck("doNotCheckTimeout",doNotCheckTimeoutEnumValCN);

    public final int value;

    private final String name;

    /**
     * Size must match the two constants stored by init.
     */
    private static final AsyncReturnTimeoutCheck []objects = new AsyncReturnTimeoutCheck[2];//need to specify the caret in the square brackets to tell the number of values

    static {
        init();
    }

    private static void init()
  {
        int i=-1;

        // Index 0 holds code 0 and index 1 code 1, keeping array position and value aligned.
        objects[++i] = doCheckTimeoutCN;
        objects[++i] = doNotCheckTimeoutCN;

    }


    private  AsyncReturnTimeoutCheck(String name,int value)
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
        // Keys take the form "AsyncReturnTimeoutCheck_doCheckTimeout".
        final String key = "AsyncReturnTimeoutCheck_" + this.name;
        java.lang.String retval = mellano.epi.util.LocalizedStringMap.findString(locale, packageName, key, mellano.epi.util.ArrayUtil.emptyStringArrayCN);
        // Without a translation the internal name is returned instead.
        if (retval == null || retval.equals("")) {
            if (System.getProperty("mellano.epi.DEVEL")!=null)
                System.out.println("Failed to localize " + packageName + ":" + key + " in Locale " + locale);
            retval = toString();
        }
        return retval;
    }











    public static AsyncReturnTimeoutCheck valueOf(String label)
  {
        int num = objects.length;

        for(int i=0; i<num; i++)
    {
            if (objects[i].name.equals(label))
            {
                return objects[i];
            }
        }

        throw new java.util.NoSuchElementException("AsyncReturnTimeoutCheck.valueOf " + label);
    }

    public static AsyncReturnTimeoutCheck valueOf(String label,java.util.Locale locale)
  {
        int num = objects.length;

        for(int i=0; i<num; i++)
    {
            // The localized text is looked up for each constant on every call.
            if (objects[i].toString(locale).equals(label))
            {
                return objects[i];
            }
        }

        throw new java.util.NoSuchElementException("AsyncReturnTimeoutCheck.valueOf " + label);
    }

     /**
      * Only codes 0 and 1 resolve; others throw NoSuchElementException.
      */
     public static AsyncReturnTimeoutCheck valueOf(int val)
  {
        switch ( val )
    {
           case doCheckTimeoutEnumValCN:
     return doCheckTimeoutCN;
           case doNotCheckTimeoutEnumValCN:
     return doNotCheckTimeoutCN;
            default:
        throw new java.util.NoSuchElementException("AsyncReturnTimeoutCheck.valueOf " + val);
        }
    }

    public static final AsyncReturnTimeoutCheck[] getObjects()
    {
        // Returns a fresh two-element array each call.
        AsyncReturnTimeoutCheck[] retVal = new AsyncReturnTimeoutCheck[objects.length];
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
        // Restores the shared instance for the stored code after deserialization.
        return valueOf(value);
    }

}
