/*
 * Package-private enumeration of nine map kinds with codes 0 to 8, from stepInst through
 * stepInstPending. Each kind is one fixed instance holding a name and a code. The objects array,
 * filled in code order by init, backs name lookup, localized lookup and getObjects. valueOf(int)
 * maps codes back to kinds and lets readResolve restore the canonical instance after
 * deserialization.
 */
package mellano.bpm;

final class MapKind implements java.io.Serializable, mellano.epi.reflect.LocalizedEnum {
    static final long serialVersionUID = -2671485482107327607L;

    /**
     * Codes run without gaps from 0 to 8 and equal both the EnumValCN constants below and the
     * positions set by init.
     */
    public static final MapKind stepInstCN = new MapKind("stepInst", 0);
    public static final MapKind procInstCN = new MapKind("procInst", 1);
    public static final MapKind alarmInstCN = new MapKind("alarmInst", 2);
    public static final MapKind dependencyCN = new MapKind("dependency", 3);
    public static final MapKind rendezvousCN = new MapKind("rendezvous", 4);
    public static final MapKind rendStepInstCN = new MapKind("rendStepInst", 5);
    public static final MapKind faultInfoCN = new MapKind("faultInfo", 6);
    public static final MapKind subprocessStepInstCN = new MapKind("subprocessStepInst", 7);
    public static final MapKind stepInstPendingCN = new MapKind("stepInstPending", 8);

    public static final int stepInstEnumValCN = 0;
    public static final int procInstEnumValCN = 1;
    public static final int alarmInstEnumValCN = 2;
    public static final int dependencyEnumValCN = 3;
    public static final int rendezvousEnumValCN = 4;
    public static final int rendStepInstEnumValCN = 5;
    public static final int faultInfoEnumValCN = 6;
    public static final int subprocessStepInstEnumValCN = 7;
    public static final int stepInstPendingEnumValCN = 8;

    public final int value;
    private final String name;
    /**
     * Length must equal the instance count; a tenth kind needs a larger array, an init line and a
     * valueOf(int) case, or init throws ArrayIndexOutOfBoundsException.
     */
    private static final MapKind[] objects = new MapKind[9];
    static {
        init();
    }
    /**
     * Pre-increments from -1 so the first instance lands at index 0; this order also fixes the
     * search order of both string valueOf methods.
     */
    private static void init() {
        int i = -1;
        objects[++i] = stepInstCN;
        objects[++i] = procInstCN;
        objects[++i] = alarmInstCN;
        objects[++i] = dependencyCN;
        objects[++i] = rendezvousCN;
        objects[++i] = rendStepInstCN;
        objects[++i] = faultInfoCN;
        objects[++i] = subprocessStepInstCN;
        objects[++i] = stepInstPendingCN;
    }

    private MapKind(String name, int value) {
        this.value = value;
        this.name = name;
    }

    public String toString() {
        return name;
    }

    public String toString(java.util.Locale l) {
        final String packageName = "mellano.bpm";
        final String key = "MapKind" + "_" + name;
        // For rendStepInst the key is MapKind_rendStepInst under mellano.bpm; if no non-empty text
        // is found, the DEVEL notice may print and the plain name is returned.
        String retval = mellano.epi.util.LocalizedStringMap.findString(l, packageName, key, mellano.epi.util.ArrayUtil.emptyStringArrayCN);
        if (retval == null || retval.equals("")) {
            if (System.getProperty("mellano.epi.DEVEL") != null) {
                System.out.println("Failed to localize " + packageName + ":" + key + " in Locale " + l);
            }
            retval = toString();
        }
        return retval;
    }

    public static MapKind valueOf(String s) {
        for (int i=0, num = objects.length; i<num; i++) {
            if (objects[i].name.equals(s)) return objects[i];
        }
        throw new java.util.NoSuchElementException("MapKind.valueOf " + s);
    }

    /**
     * Localizes every kind on each call until one matches, so text from toString(l) in the same
     * locale maps back to its kind.
     */
    public static MapKind valueOf(String s, java.util.Locale l) {
        for (int i=0, num = objects.length; i<num; i++) {
            if (objects[i].toString(l).equals(s)) return objects[i];
        }
        throw new java.util.NoSuchElementException("MapKind.valueOf " + s);
    }

    public static MapKind valueOf(int val) {
        switch(val) {
            case 0: return stepInstCN;
            case 1: return procInstCN;
            case 2: return alarmInstCN;
            case 3: return dependencyCN;
            case 4: return rendezvousCN;
            case 5: return rendStepInstCN;
            case 6: return faultInfoCN;
            case 7: return subprocessStepInstCN;
            // 8 gives stepInstPendingCN; 9 or a negative code throws NoSuchElementException.
            case 8: return stepInstPendingCN;
            default: throw new java.util.NoSuchElementException("MapKind.valueOf " + val);
        }
    }

    public static final MapKind[] getObjects() {
        MapKind retVal[] = new MapKind[objects.length];
        for (int i=0; i<objects.length; i++) {
            retVal[i] = objects[i];
        }
        return retVal;
    }

    public int getValue() {
        return value;
    }

    private java.lang.Object readResolve() throws java.io.ObjectStreamException {
        return valueOf(value);
    }
}
