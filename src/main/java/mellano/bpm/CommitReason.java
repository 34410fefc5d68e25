/*
 * Enumeration of named commit reasons in the class-based enum style. Each reason is a singleton
 * with a fixed name and an int value from 0 to 26, and matching int constants allow the values to
 * be used in switch statements. A static initializer fills a lookup array in value order, and
 * valueOf(String), the locale-aware valueOf and getObjects all scan that array; valueOf(int) uses
 * a switch instead. toString(Locale) resolves display text from the localized string map, and
 * readResolve maps deserialized copies back to the singletons so identity comparison keeps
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

public final class CommitReason implements Serializable, LocalizedEnum {

	/**
	 * The serialized form carries only value and name, and readResolve swaps in the canonical
	 * singleton on reading.
	 */
	static final long serialVersionUID = 7025739394305362486L;

	/**
	 * name serves as the result of toString, the key for valueOf(String) and the suffix of the
	 * localization key.
	 */
	public final int value;	private final String name;

	/**
	 * Each int constant equals the value of the singleton with the matching name; for example,
	 * closeRootEnumValCN is 15 and closeRootCN carries 15. Adding a reason means adding both,
	 * enlarging the array, and extending init and the valueOf(int) switch.
	 */
	public final static int startedStepInstEnumValCN = 0;	public final static int dequeuedStepInstEnumValCN = 1;	public final static int serverThreadYieldingEnumValCN = 2;	public final static int savePrevOfAlterableNextEnumValCN = 3;	public final static int createAlterableNextEnumValCN = 4;	public final static int checkDependentsEnumValCN = 5;	public final static int checkPrereqsEnumValCN = 6;	public final static int readPostIncrInFlowBitsEnumValCN = 7;	public final static int readPostDecrControlCountEnumValCN = 8;	public final static int readPostDecrControlCountMainLineEnumValCN = 9;	public final static int readPostDecrControlCountAdHocEnumValCN = 10;	public final static int readPostDecrAllowAdHocCreationEnumValCN = 11;	public final static int removeAvailDependencyEnumValCN = 12;	public final static int removeFinDependencyEnumValCN = 13;	public final static int rootStatusForDependencyChangedEnumValCN = 14;	public final static int closeRootEnumValCN = 15;	public final static int cancelRootEnumValCN = 16;	public final static int suspendRootEnumValCN = 17;	public final static int rootStatusChange1EnumValCN = 18;	public final static int rootStatusChange2EnumValCN = 19;	public final static int rootStatusChange3EnumValCN = 20;	public final static int rootStatusChange4EnumValCN = 21;	public final static int unhErrStatChangeEnumValCN = 22;	public final static int commitBeforeRunStepInstSeqEnumValCN = 23;	public final static int cleanStepInstParamsEnumValCN = 24;	public final static int rootProcInstStatusNotWorkableOnRunStepInstJobEnumValCN = 25;	public final static int inFaultSnapshotEnumValCN = 26;	public static final CommitReason startedStepInstCN = new CommitReason("startedStepInst", 0);	public static final CommitReason dequeuedStepInstCN = new CommitReason("dequeuedStepInst", 1);	public static final CommitReason serverThreadYieldingCN = new CommitReason("serverThreadYielding", 2);	public static final CommitReason savePrevOfAlterableNextCN = new CommitReason("savePrevOfAlterableNext", 3);	public static final CommitReason createAlterableNextCN = new CommitReason("createAlterableNext", 4);	public static final CommitReason checkDependentsCN = new CommitReason("checkDependents", 5);	public static final CommitReason checkPrereqsCN = new CommitReason("checkPrereqs", 6);	public static final CommitReason readPostIncrInFlowBitsCN = new CommitReason("readPostIncrInFlowBits", 7);	public static final CommitReason readPostDecrControlCountCN = new CommitReason("readPostDecrControlCount", 8);	public static final CommitReason readPostDecrControlCountMainLineCN = new CommitReason("readPostDecrControlCountMainLine", 9);	public static final CommitReason readPostDecrControlCountAdHocCN = new CommitReason("readPostDecrControlCountAdHoc", 10);	public static final CommitReason readPostDecrAllowAdHocCreationCN = new CommitReason("readPostDecrAllowAdHocCreation", 11);	public static final CommitReason removeAvailDependencyCN = new CommitReason("removeAvailDependency", 12);	public static final CommitReason removeFinDependencyCN = new CommitReason("removeFinDependency", 13);	public static final CommitReason rootStatusForDependencyChangedCN = new CommitReason("rootStatusForDependencyChanged", 14);	public static final CommitReason closeRootCN = new CommitReason("closeRoot", 15);	public static final CommitReason cancelRootCN = new CommitReason("cancelRoot", 16);	public static final CommitReason suspendRootCN = new CommitReason("suspendRoot", 17);	public static final CommitReason rootStatusChange1CN = new CommitReason("rootStatusChange1", 18);	public static final CommitReason rootStatusChange2CN = new CommitReason("rootStatusChange2", 19);	public static final CommitReason rootStatusChange3CN = new CommitReason("rootStatusChange3", 20);	public static final CommitReason rootStatusChange4CN = new CommitReason("rootStatusChange4", 21);	public static final CommitReason unhErrStatChangeCN = new CommitReason("unhErrStatChange", 22);	public static final CommitReason commitBeforeRunStepInstSeqCN = new CommitReason("commitBeforeRunStepInstSeq", 23);	public static final CommitReason cleanStepInstParamsCN = new CommitReason("cleanStepInstParams", 24);	public static final CommitReason rootProcInstStatusNotWorkableOnRunStepInstJobCN = new CommitReason("rootProcInstStatusNotWorkableOnRunStepInstJob", 25);	public static final CommitReason inFaultSnapshotCN = new CommitReason("inFaultSnapshot", 26);
	/**
	 * Size 27 matches the number of singletons, and index i holds the reason whose value is i
	 * because init stores them in value order.
	 */
	private static final CommitReason[] objects = new CommitReason[27];


	static {
		// Static initializers run in textual order, so the singletons and the array already exist
		// when init runs; placing this block above them would fill the array with nulls.
		init();
	}

	private static void init() {
		// Starting at -1 with pre-increment places the first reason at index 0 and the last at
		// index 26, the final slot.
		int i = -1;

        objects[++i] = startedStepInstCN;
        objects[++i] = dequeuedStepInstCN;
        objects[++i] = serverThreadYieldingCN;
        objects[++i] = savePrevOfAlterableNextCN;
        objects[++i] = createAlterableNextCN;
        objects[++i] = checkDependentsCN;
        objects[++i] = checkPrereqsCN;
        objects[++i] = readPostIncrInFlowBitsCN;
        objects[++i] = readPostDecrControlCountCN;
        objects[++i] = readPostDecrControlCountMainLineCN;
        objects[++i] = readPostDecrControlCountAdHocCN;
        objects[++i] = readPostDecrAllowAdHocCreationCN;
        objects[++i] = removeAvailDependencyCN;
        objects[++i] = removeFinDependencyCN;
        objects[++i] = rootStatusForDependencyChangedCN;
        objects[++i] = closeRootCN;
        objects[++i] = cancelRootCN;
        objects[++i] = suspendRootCN;
        objects[++i] = rootStatusChange1CN;
        objects[++i] = rootStatusChange2CN;
        objects[++i] = rootStatusChange3CN;
        objects[++i] = rootStatusChange4CN;
        objects[++i] = unhErrStatChangeCN;
        objects[++i] = commitBeforeRunStepInstSeqCN;
        objects[++i] = cleanStepInstParamsCN;
        objects[++i] = rootProcInstStatusNotWorkableOnRunStepInstJobCN;
        objects[++i] = inFaultSnapshotCN;	}

	/**
	 * Private, so the constants above are the only instances built by code; deserialized copies
	 * are replaced through readResolve.
	 */
	private CommitReason(String name, int value) {
		this.value = value;
		this.name = name;
	}

	/**
	 * Returns the internal name, not localized text; valueOf(String) is its inverse.
	 */
	public String toString() {
		return this.name;
	}

	/**
	 * Looks up "CommitReason_" plus the name in the mellano.bpm package without message arguments;
	 * for example, closeRootCN looks up CommitReason_closeRoot and yields "closeRoot" when no
	 * translation exists.
	 */
	public String toString(Locale l) {
		String packageName = "mellano.bpm";
		String key = "CommitReason_" + this.name;
		String retval =
				LocalizedStringMap.findString(
						l,
						packageName,
						key,
						ArrayUtil.emptyStringArrayCN);
		// A missing or empty translation falls back to the raw name; the message is printed only
		// when the mellano.epi.DEVEL property is set.
		if (retval == null || retval.equals("")) {
			if (System.getProperty("mellano.epi.DEVEL") != null) {
				System.out.println(
						"Failed to localize "
								+ packageName
								+ ":"
								+ key
								+ " in Locale "
								+ l);
			}
			retval = this.toString();
		}
		return retval;
	}


	/**
	 * Exact, case-sensitive linear search over the internal names; an unknown string, including
	 * null, ends in NoSuchElementException rather than a null result.
	 */
	public static CommitReason valueOf(String s) {
		int num = objects.length;
		for (int i = 0; i < num; i++) {
			if (objects[i].name.equals(s))
				return objects[i];
		}
		throw new NoSuchElementException("CommitReason.valueOf " + s);
	}

	/**
	 * Compares against each reason's localized text, so each step may perform a string-map lookup;
	 * because missing translations fall back to the raw name, the raw name also matches in a
	 * locale that lacks a translation.
	 */
	public static CommitReason valueOf(String s, Locale l) {
		int num = objects.length;
		for (int i = 0; i < num; i++) {
			if (objects[i].toString(l).equals(s))
				return objects[i];
		}
		throw new NoSuchElementException("CommitReason.valueOf " + s);
	}

	/**
	 * Direct mapping from value to singleton; any value outside 0 to 26 throws
	 * NoSuchElementException.
	 */
	public static CommitReason valueOf(int val) {
		switch (val) {
		case 0 : return startedStepInstCN;
		case 1 : return dequeuedStepInstCN;
		case 2 : return serverThreadYieldingCN;
		case 3 : return savePrevOfAlterableNextCN;
		case 4 : return createAlterableNextCN;
		case 5 : return checkDependentsCN;
		case 6 : return checkPrereqsCN;
		case 7 : return readPostIncrInFlowBitsCN;
		case 8 : return readPostDecrControlCountCN;
		case 9 : return readPostDecrControlCountMainLineCN;
		case 10 : return readPostDecrControlCountAdHocCN;
		case 11 : return readPostDecrAllowAdHocCreationCN;
		case 12 : return removeAvailDependencyCN;
		case 13 : return removeFinDependencyCN;
		case 14 : return rootStatusForDependencyChangedCN;
		case 15 : return closeRootCN;
		case 16 : return cancelRootCN;
		case 17 : return suspendRootCN;
		case 18 : return rootStatusChange1CN;
		case 19 : return rootStatusChange2CN;
		case 20 : return rootStatusChange3CN;
		case 21 : return rootStatusChange4CN;
		case 22 : return unhErrStatChangeCN;
		case 23 : return commitBeforeRunStepInstSeqCN;
		case 24 : return cleanStepInstParamsCN;
		case 25 : return rootProcInstStatusNotWorkableOnRunStepInstJobCN;
		case 26 : return inFaultSnapshotCN;
		}
		throw new NoSuchElementException("CommitReason.valueOf " + val);
	}

	/**
	 * Returns a copy, so callers may change the returned array without disturbing the lookup table
	 * used by valueOf.
	 */
	public static final CommitReason[] getObjects() {
		CommitReason[] retVal = new CommitReason[objects.length];
        for (int i = 0; i < objects.length; i++)
        	retVal[i] = objects[i];
        return retVal;
	}

    public int getValue() {
        return value;
    }

    /**
     * Replaces the freshly deserialized object with the constant for its value so that ==
     * comparisons hold; a value outside 0 to 26 in the stream makes valueOf throw
     * NoSuchElementException.
     */
    private Object readResolve() throws ObjectStreamException {
        return valueOf(value);
    }
}
