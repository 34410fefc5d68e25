/*
 * Fixed two-value enumeration, dependent (0) and activation (1), that can be looked up by name, by
 * localized name or by int value, and that stays a singleton when deserialized.
 */
package mellano.bpm;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

public final class PendingKind implements Serializable, LocalizedEnum {
    static final long serialVersionUID = 1L;
    public static final PendingKind dependentCN = new
            PendingKind("dependent", 0) ;
    public static final PendingKind activationCN = new
            PendingKind("activation", 1) ;
    public final int value;
    public static final int dependentEnumValCN = 0;
    public static final int activationEnumValCN = 1;

    private final String name;
    /**
     * Indexed by value. The static block follows the constant declarations, so both constants
     * already exist when init copies them in.
     */
    private static final PendingKind[] objects = new PendingKind[2];
    static {
        init();
    }
    private static void init() {
        int i=-1;
        objects[++i] = dependentCN;
        objects[++i] = activationCN;
    }
    private PendingKind(String name, int v) {
        this.value = v;
        this.name = name;
    }
    public String toString(){
        return name;
    }
    public String toString(Locale l) {
        String packageName = "mellano.bpm";
        String key = "PendingKind_"+name;
        String retval = LocalizedStringMap.findString(l, packageName,
                key, ArrayUtil.emptyStringArrayCN);
        // Falls back to the plain name when the localized lookup returns null or an empty string.
        // The console note is printed only when the mellano.epi.DEVEL system property is set.
        if ((retval == null) || (retval.equals(""))){
            if (System.getProperty("mellano.epi.DEVEL")!=null) {
                System.out.println("Failed to localize "
                        + packageName + ":" + key + " in Locale " + l);
            }
            retval = toString();
        } // if
        return retval;
    }
    public static PendingKind valueOf(String s){
        int num = objects.length;
        for(int i=0;i<num;i++){
            if (objects[i].name.equals(s)) return objects[i];
        } // for
        throw new NoSuchElementException(
                "PendingKind.valueOf "+s);
    } // valueOf
    /**
     * Matches against names localized for l, so a string that matches in one locale may throw
     * NoSuchElementException in another.
     */
    public static PendingKind valueOf(String s, Locale l){
        int num = objects.length;
        for(int i=0;i<num;i++){
            if (objects[i].toString(l).equals(s)) return objects[i];
        } // for
        throw new NoSuchElementException(
                "PendingKind.valueOf "+s);
    } // valueOf
    public static PendingKind valueOf(int val)
    {
        switch(val){
            case dependentEnumValCN:
                return dependentCN;
            case activationEnumValCN:
                return activationCN;
        } // switch
        throw new NoSuchElementException("PendingKind.valueOf "+val);
    } // valueOf
    /**
     * Returns a copy, so callers cannot alter the lookup table.
     */
    public static final PendingKind[] getObjects(){
        PendingKind[] retVal = new PendingKind[objects.length];
        for(int i=0; i<objects.length; i++) retVal[i] = objects[i];
        return retVal;
    } // getObjects
    public int getValue()
    {
        return value;
    } // getValue
    /**
     * Maps each deserialized copy back to its constant through value, so identity comparisons keep
     * working. An unknown value throws NoSuchElementException.
     */
    private Object readResolve() throws ObjectStreamException {
        return valueOf(value);
    }
} // class PendingKind
