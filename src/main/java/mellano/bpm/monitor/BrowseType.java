package mellano.bpm.monitor;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * A type-safe enum with exactly two shared instances. readResolve keeps deserialization from
 * creating copies, so identity comparison stays valid.
 */
public final class BrowseType
            implements Serializable, LocalizedEnum{

    final static long serialVersionUID = 1L;

    public final int value;
    private final String name;
    public final static BrowseType stepInstsCN = new BrowseType("stepInsts", 0);
    public final static BrowseType subprocInstsCN = new BrowseType("subprocInsts", 1);
    /**
     * Integer value for java switches, etc.
     * @see BrowseType#getValue
     */
    public final static int stepInstsEnumValCN = 0;
    /**
     * Integer value for java switches, etc.
     * @see BrowseType#getValue
     */
    public final static int subprocInstsEnumValCN = 1;

    /**
     * Slots follow each instance's value, so objects[v].value == v. A new constant needs a larger
     * array, an init entry and a case in valueOf(int).
     */
    private final static BrowseType[] objects = new BrowseType[2];
    static{
        init();
    }

    private static void init(){
        // Starts at -1 so the first pre-increment fills slot 0.
        int i = -1;
        objects[++i] = stepInstsCN;
        objects[++i] = subprocInstsCN;
    }

        private BrowseType(String name, int value){
        this.value = value;
        this.name = name;
    }

    public String toString(){
        return name;
    }

    public String toString(java.util.Locale l){
        String packageName = "mellano.bpm.monitor";
        // The resource key is "BrowseType_" plus the internal name, for example
        // "BrowseType_stepInsts".
        String key = "BrowseType_" + name;
        String retval =
            LocalizedStringMap.findString(l, packageName, key,
                ArrayUtil.emptyStringArrayCN);
        // A missing or empty translation falls back to the internal name, so the result is never
        // null.
        if((retval == null) || retval.equals("")){
            if(System.getProperty("mellano.epi.DEVEL") != null){
                System.out.println("Failed to localize " + packageName + ":"
                    + key + " in Locale " + l);
            }
            retval = toString();
        }
        return retval;
    }

    /**
     * Search BrowseType objects for matching toString() result
     *
     * @param s String name to search for
     * @throws NoSuchElementException if s does not match any object's toString() result  */
    public static BrowseType valueOf(String s){
        for(int i = 0, num = objects.length; i < num; i++){
            if(objects[i].name.equals(s)) return objects[i];
        }
        throw new NoSuchElementException("BrowseType.valueOf " + s);
    }

    /**
     * Search BrowseType objects for matching toString() result for Locale
     *
     * @param s String name to search for
     * @param l Locale to get toString() result for
     * @throws NoSuchElementException if s does not match any object's toString() result  */
    public static BrowseType valueOf(String s, Locale l){
        for(int i = 0, num = objects.length; i < num; i++){
            // Each candidate is localized for the given locale, so a display string from a
            // different locale will not match.
            if( objects[i].toString(l).equals(s) ) return objects[i];
        }
        throw new NoSuchElementException("BrowseType.valueOf " + s);
    }

    /**
     * Search BrowseType objects for matching value from getValue()
     *
     * @param val integer value to search for
     * @throws NoSuchElementException if val does not match any object's getValue() result  */
    public static BrowseType valueOf(int val){
        switch(val){
            case 0:
                return stepInstsCN;
            case 1:
                return subprocInstsCN;
        }
        throw new NoSuchElementException("BrowseType.valueOf " + val);
    }

    /**
     * Return an array of all BrowseType instances
     *
     * @return array of all BrowseType instances
     */
    public final static BrowseType[] getObjects(){
       // Returns a copy so callers cannot change the shared table.
       BrowseType[] retVal = new BrowseType[objects.length];

       for(int i = 0; i < objects.length; i++){
           retVal[i] = objects[i];
       }

       return retVal;
    }

    /**
     * Returns the value of this enum. For use with switch statements,
     * etc.
     *
     * @return the value of this enum
     */
    public int getValue(){
        return value;
    }

    private Object readResolve() throws ObjectStreamException {
        // Maps the deserialized value back to the shared instance; an unknown value throws
        // NoSuchElementException.
        return valueOf(value);
    }

}
