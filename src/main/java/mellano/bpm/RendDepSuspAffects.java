package mellano.bpm;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 *  Behavior for suspended child steps of a rendezvous: keep, ignore or remove.<br>
 * Supported operations:<br>
 * <ol>
 * <li><b>state.getValue()</b> : Returns the int value of the enum, which uniquely identifies it.</li>
 * <li><b>state.toString()</b> : Returns the enum's name, ie the string which was used in creating it.</li>
 * <li><b>RendDepSuspAffects.valueOf("state")</b> : Returns the enum corresponding to the name supplied as argument. Throws NoSuchElementException if the name does not exist in this enum class.</li>
 * <li><b>RendDepSuspAffects.valueOf(444)</b> : Returns the enum corresponding to the value supplied as argument. Throws NoSuchElementException if the value does not exist in this enum class.</li>
 * <li><b>RendDepSuspAffects.getObjects():</b> : Returns an array containing all possible values of this enum.</li>
 * <li><b>keepCN</b> : Enum for selection of Keep suspense affect setting.</li>
 * <li><b>ignoreCN</b> : Enum for selection of Ignore suspense affect setting.</li>
 * <li><b>removeCN</b> : Enum for selection of Remove suspense affect setting.</li>
 * <li><b>localization support</b> : Supports java.util.Locale via LocalizedStringMap.</li>
 * </ol>
 * 
 */
public final class RendDepSuspAffects implements Serializable, LocalizedEnum {

    /**
     * Must stay fixed so serialized instances remain readable; readResolve depends on the int
     * value matching valueOf(int).
     */
    static final long serialVersionUID = 5101697243683569923L;

    
    /**
     * Underlying enum value, as int.
     */
    public final int value;

    /**
     * Java string of every enum, for the purpose of the toString methods.
     */
    private final String name;

    /**
     * Keep Constant.
     *
     * @codeon-values
     */
    public static final RendDepSuspAffects keepCN = new RendDepSuspAffects("keep", 0);

    /**
     * Ignore Constant.
     *
     * @codeon-values
     */
    public static final RendDepSuspAffects ignoreCN = new RendDepSuspAffects("ignore", 1);

    /**
     * Remove Constant.
     *
     * @codeon-values
     */
    public static final RendDepSuspAffects removeCN = new RendDepSuspAffects("remove", 2);

    /**
     * Keep Constant.
     *
     * @codeon-values
     */
    public static final int keepEnumValCN = 0;

    /**
     * Ignore Constant.
     *
     * @codeon-values
     */
    public static final int ignoreEnumValCN = 1;

    /**
     * Remove Constant.
     *
     * @codeon-values
     */
    public static final int removeEnumValCN = 2;

    /**
     * Static array containing all objects, filled by init().
     * Used by valueOf to locate enum by name.  Used by getObjects() to return the objects array.
     * Must be declared after the constants.
     */
    private static final RendDepSuspAffects[] objects = new RendDepSuspAffects[3];


    static {
        // Runs after the three constants are built because static initializers run in textual
        // order; moving objects or this block above them would store nulls.
        init();
    }

    private static void init() {
        int i=-1;

        // Pre-increment from -1 fills indexes 0, 1 and 2, matching the array length of 3.
        objects[++i] = keepCN;
        objects[++i] = ignoreCN;
        objects[++i] = removeCN;

    }



    /**
     * Private constructor. Sets the underlying int value and the Java string.
     */
    private RendDepSuspAffects(String name, int value) {
        this.value = value;
        this.name = name;
    }

    /**
     * Returns a string corresponding to the enumerated value.
     */
    public String toString() {
        return name;
    }

    /**
     * Returns a localized string corresponding to the enumerated value.
     *
     * @param l - Requested Locale for localization
     *
     */
    public String toString(Locale l) {
 
        String packageName = "mellano.bpm";
        // Resource key is the class name plus the enum name, for example RendDepSuspAffects_keep.
        String key = "RendDepSuspAffects_" + name;
        String retval = LocalizedStringMap.findString(l, packageName, key, ArrayUtil.emptyStringArrayCN);
        // An absent or empty translation falls back to the plain name, so this never returns null.
        if (retval == null || retval.equals("")) {
            // Logged only when the DEVEL system property is set, to keep production output quiet.
            if (System.getProperty("mellano.epi.DEVEL") != null) System.out.println("Failed to localize " + packageName + ":" + key + " in Locale " + l);
            
            retval = toString();
        }
        return retval;
    }

    /**
     * Returns an enumeration object corresponding to the name parameter. This function is especially useful when reading a string
     * as parameter, and converting it into an enum. The variable to be converted into an enum must correspond with one of the
     * enums values in order to validate that it is valid.
     *
     * @param  s  The name of the enumeration state.
     *
     * @return  an enumeration object corresponding to the name parameter.
     *
     * @exception  throws NoSuchElementException if the name does not correspond to any of the enumeration values.
     */
    public static RendDepSuspAffects valueOf(String s) {
        int num = objects.length;
        for (int i = 0 ; i < num ; i++) {
            // Match is case-sensitive and exact; a null s matches nothing and ends in
            // NoSuchElementException.
            if (objects[i].name.equals(s)) {
                return objects[i];
            }
        }
        throw new NoSuchElementException("RendDepSuspAffects.valueOf " + s);
    }


    /**
     * @param s - The name of the enumeration state - locale dependent
     * @param l - Requested Locale for localization
     * @return an enumeration object corresponding to the name parameter.
     */
    public static RendDepSuspAffects valueOf(String s, Locale l) {
        int num = objects.length;
        for (int i = 0 ; i < num ; i++) {
            // Compares against the localized text, so the same string can resolve differently per
            // locale; untranslated values match their plain name.
            if (objects[i].toString(l).equals(s)) {
                return objects[i];
            }
        }
        throw new NoSuchElementException("RendDepSuspAffects.valueOf " + s);
    }


    /**
     * Returns an enumeration object corresponding to the value parameter. This function is especially useful when reading an int
     * as parameter, and converting it into an enum. The variable to be converted into an enum must correspond with one of the
     * enums values to validate that it is valid.
     *
     * @param  val  an int containing the value of the enumeration state.
     *
     * @return  an enumeration object corresponding to the int parameter.
     *
     * @exception  throws NoSuchElementException if the int is not one of the enum's values.
     */
    public static RendDepSuspAffects valueOf(int val) {
        // Cases must stay in step with the int constants keepEnumValCN to removeEnumValCN.
        switch(val) {
        	case 0 : return RendDepSuspAffects.keepCN;
        	case 1 : return RendDepSuspAffects.ignoreCN;
        	case 2 : return RendDepSuspAffects.removeCN;
            default:
                throw new NoSuchElementException("RendDepSuspAffects.valueOf " + val);
        }
    }


    /**
     * Returns the array of objects defined in this enumeration class. This function is useful for populating a list on the web screen
     * with all the values of the enum class.
     *
     * @return  A RendDepSuspAffects array containing all values of this enum.
     */
    public static final RendDepSuspAffects[] getObjects() {
        // Returns a fresh copy so callers cannot alter the shared objects array.
        RendDepSuspAffects[] retVal = new RendDepSuspAffects[objects.length];
        for (int i = 0 ; i < objects.length ; i++) {
            retVal[i] = objects[i];
        }
    return retVal;
    }



    /**
     * Gets the value of the enum. This is the value which is used when the enum is read/stored as int.
     */
    public int getValue() {
        return value;
    }


    /**
     * Resolves the deserialized enum to its canonical instance.
     */
    private Object readResolve() throws ObjectStreamException {
        // Replaces the deserialized copy with the canonical constant so identity comparison with
        // == keeps working.
        return valueOf(value);
    }


}
