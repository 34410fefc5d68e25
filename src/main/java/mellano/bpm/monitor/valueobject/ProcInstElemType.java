/*
 * A localized typesafe enumeration of five process instance element kinds, each with a name and an
 * int value from 0 to 4. The static block stores the constants in objects in value order, so
 * objects[i].value equals i. The three valueOf overloads look a constant up by raw name, by
 * localized text or by number. readResolve maps a deserialized copy back to its constant, so ==
 * comparisons still hold after serialization.
 */
package mellano.bpm.monitor.valueobject;

import java.util.NoSuchElementException;

/**
* Description: Localized enumeration of process instance element types
**/


public final class ProcInstElemType implements java.io.Serializable,mellano.epi.reflect.LocalizedEnum
{

        /**@undocumented*/
        static final long serialVersionUID = 1L;

    /**@undocumented*/
        public final int value;
        /**@undocumented*/
        private final String name;

        /**@undocumented*/
        public static final ProcInstElemType rootProcInstCN = new ProcInstElemType("rootProcInst",0);
        /**@undocumented*/
        public static final ProcInstElemType childProcInstCN = new ProcInstElemType("childProcInst",1);
        /**@undocumented*/
        public static final ProcInstElemType stepInstCN = new ProcInstElemType("stepInst",2);
        /**@undocumented*/
        public static final ProcInstElemType subprocessStepInstCN = new ProcInstElemType("subprocessStepInst",3);
        /**@undocumented*/
        public static final ProcInstElemType remoteStepInstCN = new ProcInstElemType("remoteStepInst",4);
        /**@undocumented*/
        public static final int rootProcInstEnumValCN = 0;
        /**@undocumented*/
        public static final int childProcInstEnumValCN = 1;
        /**@undocumented*/
        public static final int stepInstEnumValCN = 2;
        /**@undocumented*/
        public static final int subprocessStepInstEnumValCN = 3;
        /**@undocumented*/
        public static final int remoteStepInstEnumValCN = 4;
        /**@undocumented*/
        private static final ProcInstElemType [] objects = new ProcInstElemType[5];

        static
        {
                // Static initializers run in textual order, and this block comes after the
                // constant fields. That ensures the constants already exist when init stores them.
                init();
        }

        private static void init()
        {
                // Starting at -1 with pre-increment fills slots 0 to 4. The order of the stores
                // must match each constant's value.
                int i= -1;
                objects[++i] = rootProcInstCN;
            	objects[++i] = childProcInstCN;
            	objects[++i] = stepInstCN;
            	objects[++i] = subprocessStepInstCN;
            	objects[++i] = remoteStepInstCN;
        }

        /**
         * The constructor is private, so code elsewhere cannot create instances beyond the five
         * constants.
         */
        private ProcInstElemType(String name,int value)
        {
                this.value = value;
                this.name = name;
        }

        /**@undocumented*/
    public String toString()
    {
        return name;
    }

    /**@undocumented*/
    public String toString(java.util.Locale l)
    {

    		String packageName = "mellano.bpm.monitor.valueobject";
           	// For example, subprocessStepInst is looked up under the key
           	// ProcInstElemType_subprocessStepInst.
           	String key = "ProcInstElemType_" + name;

           	String retval = mellano.epi.util.LocalizedStringMap.findString(l, packageName, key,mellano.epi.util.ArrayUtil.emptyStringArrayCN);
            // A null or empty lookup falls back to the raw name. When the mellano.epi.DEVEL system
            // property is set, the miss is also printed to standard output.
            if (retval == null || retval.equals(""))
            {
             if (System.getProperty("mellano.epi.DEVEL") != null)
             {
            	System.out.println("Failed to localize "+packageName+":"+key+" in Locale "+l);
             }
             retval = toString();
            }
            return retval;
    }

    /**@undocumented*/
    public static ProcInstElemType valueOf(String s)
    {
        int num = objects.length;
        for (int i = 0; i < num ; i++ )
        {
            // This compares against raw names only, so localized text or a null argument matches
            // nothing and ends in NoSuchElementException.
            if (ProcInstElemType.objects[i].name.equals(s))
            {
                return ProcInstElemType.objects[i];
            }
        }
        throw new NoSuchElementException("ProcInstElemType.valueOf "+s);
    }

    /**@undocumented*/
    public static ProcInstElemType valueOf(String s,java.util.Locale l)
    {
        int num = objects.length;
        for (int i = 0; i < num ; i++ )
        {
            // Each constant is localized on every call and compared with s, so text from a
            // different locale will not match. If two constants localize the same, the first in
            // value order wins.
            if (ProcInstElemType.objects[i].toString(l).equals(s))
            {
                return ProcInstElemType.objects[i];
            }
        }
        throw new NoSuchElementException("ProcInstElemType.valueOf "+s);
    }

    /**@undocumented*/
    public static ProcInstElemType valueOf(int val)  throws NoSuchElementException
    {
      // The cases mirror the values given to the constants. Anything outside 0 to 4 throws.
      switch (val)
      {
                case 0:
                  return ProcInstElemType.rootProcInstCN;
            	case 1:
            	  return ProcInstElemType.childProcInstCN;
            	case 2:
            	  return ProcInstElemType.stepInstCN;
            	case 3:
            	  return ProcInstElemType.subprocessStepInstCN;
            	case 4:
            	  return ProcInstElemType.remoteStepInstCN;
                default:
                         throw new NoSuchElementException("ProcInstElemType.valueOf "+val);
         }

    }

    /**@undocumented*/
    public static final ProcInstElemType[] getObjects(){
      // The returned array is a copy, so a caller changing it cannot alter the internal array used
      // by the valueOf lookups.
      ProcInstElemType[] retVal = new ProcInstElemType[objects.length];
      for (int i = 0; i < objects.length; i++)
      {
        retVal[i] = objects[i];
      }
      return retVal;
    }


    /**@undocumented*/
    public int getValue()
    {
            return value;
    }

    private Object readResolve() throws java.io.ObjectStreamException
    {
            // The serialized int value picks the canonical constant, replacing the deserialized
            // object.
            return valueOf(value);
    }
}
