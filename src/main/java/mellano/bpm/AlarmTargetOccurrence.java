/*
 * Defines a closed set of four alarm-target occurrences as singleton instances, each holding a
 * name and an int value from 0 to 3. Instances are looked up by name, by localized name or by
 * value. readResolve maps deserialized copies back to the same instances, so they can be compared
 * with ==. Localized text comes from LocalizedStringMap under keys built from the name, falling
 * back to the plain name.
 */
package mellano.bpm;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

public final class AlarmTargetOccurrence
    implements Serializable, LocalizedEnum {

    static final long serialVersionUID = -7880404691039424947L;
    public final int value;
    private final String name;

    public static final
        AlarmTargetOccurrence stepInstAvailableCN = new 
        AlarmTargetOccurrence("stepInstAvailable",0);  
    public static final
        AlarmTargetOccurrence stepInstStartedCN = new 
        AlarmTargetOccurrence("stepInstStarted",1);  
    public static final
        AlarmTargetOccurrence stepInstFinishedCN = new 
        AlarmTargetOccurrence("stepInstFinished",2);  
    public static final
        AlarmTargetOccurrence stepInstWaitingCN = new 
        AlarmTargetOccurrence("stepInstWaiting",3);  

    /**
     * Compile-time constants equal to each instance's value, usable as case labels when switching
     * on getValue().
     */
    public static final
        int stepInstAvailableEnumValCN = 0; 
    public static final
        int stepInstStartedEnumValCN = 1; 
    public static final
        int stepInstFinishedEnumValCN = 2; 
    public static final
        int stepInstWaitingEnumValCN = 3; 

    /**
     * Declared after the four instances and filled by the static block below. This order matters:
     * if the static block ran first, init would find objects still null.
     */
    private static final AlarmTargetOccurrence[] objects = 
                new AlarmTargetOccurrence[4];

    static {
        init();
    };

    private static void init(){
        int i = -1;
        // Pre-increment starts at index 0, so each instance lands at the index equal to its value.
        objects[++i] = stepInstAvailableCN;
        objects[++i] = stepInstStartedCN;
        objects[++i] = stepInstFinishedCN;
        objects[++i] = stepInstWaitingCN;
    }

    private AlarmTargetOccurrence(String name, int value) {
        this.value = value;
        this.name = name;
    }

    public String toString(){
        return name;
    }

    public String toString(Locale l){
        /* localise to locale l */
        String packageName = "mellano.bpm";
        // For stepInstStarted the key is AlarmTargetOccurrence_stepInstStarted.
        String key = "AlarmTargetOccurrence_" + name;
        String retval = LocalizedStringMap.findString(l, packageName, key, ArrayUtil.emptyStringArrayCN);
        if (retval == null || retval.equals(""))
        {
            // When the "mellano.epi.DEVEL" system property is set, missing translations are printed
            // to standard output.
            if (System.getProperty("mellano.epi.DEVEL") != null)
                System.out.println("Failed to localize " + packageName + ":" +
                                    key + " in Locale " + l);
            retval = toString();
        }
        return retval;
    }
    
    /**
     * A null or unknown name matches nothing, since String.equals(null) is false, and ends in
     * NoSuchElementException.
     */
    public static AlarmTargetOccurrence valueOf( String s ) {
        int num = objects.length;
        for( int i = 0; i < num; i++ )
            if( objects[i].name.equals( s ) )
                return objects[i];
        throw new NoSuchElementException( "AlarmTargetOccurrence.valueOf " + s );
    }
    
    /**
     * Compares against toString(l), so where a translation is missing the plain name also matches.
     * If two values share a translation, the first in value order wins.
     */
    public static AlarmTargetOccurrence valueOf( String s, Locale l ) {
        int num = objects.length;
        for( int i = 0; i < num; i++ )
            if( objects[i].toString(l).equals( s ) )
                return objects[i];
        throw new NoSuchElementException( "AlarmTargetOccurrence.valueOf " + s );
    }

    public static AlarmTargetOccurrence valueOf( int val ) {
        switch (val) {
            case 0:
                return stepInstAvailableCN;
            case 1:
                return stepInstStartedCN;
            case 2:
                return stepInstFinishedCN;
            case 3:
                return stepInstWaitingCN;
            default :
                throw new NoSuchElementException(
                    "AlarmTargetOccurrence.valueOf " + val );
        }
    }
    
    public static final AlarmTargetOccurrence[] getObjects() {
        // Returns a new array on each call, so callers may change it without affecting the lookup
        // table.
        AlarmTargetOccurrence [] retVal = 
                       new AlarmTargetOccurrence[ objects.length ];
        for (int i = 0; i < objects.length; i++) {
        	retVal[i] = objects[i];
        }
        return retVal;
    }
    
      public int getValue() {
        return value;
    }
    
    private Object readResolve() throws ObjectStreamException {
        // A stream holding a value outside 0 to 3 makes valueOf throw NoSuchElementException, not
        // an ObjectStreamException.
        return valueOf( value );
    }
}
