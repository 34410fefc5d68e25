/*
 * Defines a fixed set of seven fault statuses as singleton objects, each holding a name and an int
 * value equal to its slot in a lookup array. Statuses can be looked up by name, by localized name
 * or by value. Deserialization maps back to the same singletons, so identity comparisons keep
 * working.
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
 * Possible statuses of a FaultInfo
   @EPI.sort_key 240
 */
public final class FaultStatus implements Serializable, LocalizedEnum {
    static final long serialVersionUID = 1L;
    public final int value;
	private final String name;

    public final static FaultStatus doNothingCN =    new FaultStatus("doNothing",    0);
    public final static FaultStatus suspendRootProcInstCN
                                                  = new FaultStatus("suspendRootProcInst", 1);
    public final static FaultStatus finishStepInstCN
                                                  = new FaultStatus("finishStepInst", 2);
    public final static FaultStatus rerunStepInstCN
                                                  = new FaultStatus("rerunStepInst", 3);
    public final static FaultStatus resolverRunningCN
                                                  = new FaultStatus("resolverRunning", 4);
    public final static FaultStatus manuallyResolvedCN
                                                  = new FaultStatus("manuallyResolved", 5);
    public final static FaultStatus willRetryStepInstCN
                                                  = new FaultStatus("willRetryStepInst", 6);


    /**
     * Each equals the value passed to the matching constructor above; valueOf(int) uses the same
     * numbering.
     */
    public final static int doNothingEnumValCN =    0;
    public final static int suspendRootProcInstEnumValCN = 1;
    public final static int finishStepInstEnumValCN      = 2;
    public final static int rerunStepInstEnumValCN       = 3;
    public final static int resolverRunningEnumValCN     = 4;
    public final static int manuallyResolvedEnumValCN    = 5;
    public final static int willRetryStepInstEnumValCN   = 6;


	/**
	 * The index equals each status's value; the static block must stay after the constant
	 * declarations, since static initializers run in textual order and an earlier block would
	 * store nulls.
	 */
	private static final FaultStatus[] objects = new FaultStatus[7];
    static {init();}

    private static void init() {
        int i = -1;
        objects[++i] = doNothingCN;
        objects[++i] = suspendRootProcInstCN;
        objects[++i] = finishStepInstCN;
        objects[++i] = rerunStepInstCN;
        objects[++i] = resolverRunningCN;
        objects[++i] = manuallyResolvedCN;
        objects[++i] = willRetryStepInstCN;
    }

	private FaultStatus(String name, int value) { this.value = value; this.name = name;}

	public String toString() { return name;	}
	/**
	 * Looks up the key "FaultStatus_" plus the name in the package's string map; a null or empty
	 * result falls back to the plain name and prints a note when the mellano.epi.DEVEL property is
	 * set.
	 */
	public String toString(Locale l) {
		String packageName = "mellano.bpm";
		String key = "FaultStatus_" + name;
		String retval = LocalizedStringMap.findString(l,packageName,key,ArrayUtil.emptyStringArrayCN);
		if (retval == null || retval.equals(""))  {
            if (System.getProperty("mellano.epi.DEVEL") != null) {
                System.out.println("Failed to localize " + packageName + ":" + key + " in Locale " + l);
            }
			retval = toString();
        }
		return retval;
	}

	public static FaultStatus valueOf(String s) {
		int num = objects.length;
		for (int i = 0; i < num; i++) {
			if (objects[i].name.equals(s)) {
			  return objects[i];
			}
		}
		throw new NoSuchElementException("FaultStatus.valueOf "+s);
	}

	/**
	 * Compares against each status's text in the given locale, so a string found in one locale may
	 * throw in another.
	 */
	public static FaultStatus valueOf(String s,Locale l) {
		int num = objects.length;
		for (int i = 0; i < num; i++) {
			if (objects[i].toString(l).equals(s)) {
			  return objects[i];
			}
		}
		throw new NoSuchElementException("FaultStatus.valueOf "+s);
	}

	public static FaultStatus valueOf(int val)  {
		switch (val) {
            case 0:   return doNothingCN;
            case 1:   return suspendRootProcInstCN;
            case 2:   return finishStepInstCN;
            case 3:   return rerunStepInstCN;
            case 4:   return resolverRunningCN;
            case 5:   return manuallyResolvedCN;
            case 6:   return willRetryStepInstCN;
            default:  throw new NoSuchElementException( "FaultStatus.valueOf " + val );
		}
	}

    /**
     * Returns a copy so callers cannot replace entries in the shared array.
     */
    public final static FaultStatus[] getObjects() {
        FaultStatus[] retVal = new FaultStatus[objects.length];
        for (int i = 0; i < objects.length; i++) {
	        retVal[i] = objects[i];
		}
		return retVal;
    }
    public int getValue() { return this.value; }

    /**
     * Resolves to the singleton with the same value, so == keeps working; an unknown value throws
     * NoSuchElementException.
     */
    private Object readResolve() throws ObjectStreamException {
		return valueOf( this.value );
	}
}
