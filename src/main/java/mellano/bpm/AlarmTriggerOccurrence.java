/*
 * Defines the five alarm-trigger occurrences as singleton instances with int values from 0 to 4,
 * plus rootCaseCreation names that alias the root process-instance creation entry. Lookup by name,
 * localized name and value, localization through LocalizedStringMap, and readResolve work as in
 * AlarmTargetOccurrence, so deserialized instances stay identical to these constants.
 */
package mellano.bpm;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

public final class AlarmTriggerOccurrence
    implements Serializable, LocalizedEnum {

    static final long serialVersionUID = -8563768552805839506L;
    public final int value;
    private final String name;

    public static final
        AlarmTriggerOccurrence rootProcInstCreationCN = new 
        AlarmTriggerOccurrence("rootProcInstCreation",0);   
    /**
     * The step-instance values here are one higher than the same-named AlarmTargetOccurrence
     * values, because 0 is taken by root creation. An int from one type therefore does not map to
     * the same-named entry of the other.
     */
    public static final
        AlarmTriggerOccurrence stepInstAvailableCN = new 
        AlarmTriggerOccurrence("stepInstAvailable",1);  
    public static final
        AlarmTriggerOccurrence stepInstStartedCN = new 
        AlarmTriggerOccurrence("stepInstStarted",2);  
    public static final
        AlarmTriggerOccurrence stepInstFinishedCN = new 
        AlarmTriggerOccurrence("stepInstFinished",3);   
    public static final
        AlarmTriggerOccurrence stepInstWaitingCN = new 
        AlarmTriggerOccurrence("stepInstWaiting",4); 
    /**
     * The same object as rootProcInstCreationCN, not a sixth instance. Its toString gives
     * rootProcInstCreation, and valueOf("rootCaseCreation") finds nothing.
     */
    public final static AlarmTriggerOccurrence rootCaseCreationCN =
        rootProcInstCreationCN;  
    public static final
        int rootProcInstCreationEnumValCN = 0; 
    public static final
        int stepInstAvailableEnumValCN = 1; 
    public static final
        int stepInstStartedEnumValCN = 2; 
    public static final
        int stepInstFinishedEnumValCN = 3; 
    public static final
        int stepInstWaitingEnumValCN = 4; 
    /**
     * Still a compile-time constant, since it copies a static final int initialized by a literal,
     * so it can serve as a case label. It duplicates 0, so it cannot share a switch with
     * rootProcInstCreationEnumValCN.
     */
    public final static int rootCaseCreationEnumValCN = rootProcInstCreationEnumValCN;

    /**
     * Five slots, one per distinct instance. The alias is not stored, so getObjects returns five
     * entries.
     */
    private static final AlarmTriggerOccurrence[] objects = 
                new AlarmTriggerOccurrence[5];

    static {
        init();
    };

    private static void init(){
        int i = -1;
        // Fills indices 0 to 4 in value order, keeping objects[v].value equal to v.
        objects[++i] = rootProcInstCreationCN;
        objects[++i] = stepInstAvailableCN;
        objects[++i] = stepInstStartedCN;
        objects[++i] = stepInstFinishedCN;
        objects[++i] = stepInstWaitingCN;
    }

    private AlarmTriggerOccurrence(String name, int value) {
        this.value = value;
        this.name = name;
    }

    public String toString(){
        return name;
    }

    public String toString(Locale l){
        /* localise to locale l */
        String packageName = "mellano.bpm";
        String key = "AlarmTriggerOccurrence_" + name;
        String retval = LocalizedStringMap.findString(l, packageName, key, ArrayUtil.emptyStringArrayCN);
        // A null or empty lookup result falls back to the plain name, for example stepInstWaiting.
        if (retval == null || retval.equals(""))
        {
            if (System.getProperty("mellano.epi.DEVEL") != null)
                System.out.println("Failed to localize " + packageName + ":" +
                                    key + " in Locale " + l);
            retval = toString();
        }
        return retval;
    }
    
    public static AlarmTriggerOccurrence valueOf( String s ) {
        int num = objects.length;
        for( int i = 0; i < num; i++ )
            if( objects[i].name.equals( s ) )
                return objects[i];
        throw new NoSuchElementException( "AlarmTriggerOccurrence.valueOf " + s );
    }
    
    /**
     * Each comparison calls toString(l), so one lookup may query LocalizedStringMap up to five
     * times and, with mellano.epi.DEVEL set, print up to five messages when translations are
     * missing.
     */
    public static AlarmTriggerOccurrence valueOf( String s, Locale l ) {
        int num = objects.length;
        for( int i = 0; i < num; i++ )
            if( objects[i].toString(l).equals( s ) )
                return objects[i];
        throw new NoSuchElementException( "AlarmTriggerOccurrence.valueOf " + s );
    }

    /**
     * The switch mirrors the array order, so adding an entry means updating the array size, init
     * and this switch together.
     */
    public static AlarmTriggerOccurrence valueOf( int val ) {
        switch (val) {
            case 0:
                return rootProcInstCreationCN;
            case 1:
                return stepInstAvailableCN;
            case 2:
                return stepInstStartedCN;
            case 3:
                return stepInstFinishedCN;
            case 4:
                return stepInstWaitingCN;
            default :
                throw new NoSuchElementException(
                    "AlarmTriggerOccurrence.valueOf " + val );
        }
    }

    public static final AlarmTriggerOccurrence[] getObjects() {
        AlarmTriggerOccurrence [] retVal = 
                       new AlarmTriggerOccurrence[ objects.length ];
        for (int i = 0; i < objects.length; i++) {
        	retVal[i] = objects[i];
        }
        return retVal;
    }
    
      public int getValue() {
        return value;
    }
    
    /**
     * Returning the canonical instance keeps == comparisons valid after deserialization. An
     * unknown value throws NoSuchElementException.
     */
    private Object readResolve() throws ObjectStreamException {
        return valueOf( value );
    }
}
