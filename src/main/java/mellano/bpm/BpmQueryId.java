package mellano.bpm;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * Database query identifiers used in BPM(E) runtime.
 */
public final class BpmQueryId implements Serializable, LocalizedEnum {

  /** serialVersionUID */
  static final long serialVersionUID = 1L;

  /**
   * numeric value associated with this instance (ordinal)
   */
  public final int value;

  /**
   * name associated with this instance
   */
  private final String name;

  /**
   * Used by scan thread to find candidates for resume.
   */
  public static final BpmQueryId waitScanQueryCN = new BpmQueryId("waitScanQuery", 0);

  /**
   * Same as above, for multi node environment.
   */
  public static final BpmQueryId waitScanQueryMultiNodeCN = new BpmQueryId("waitScanQueryMultiNode", 1);

  /**
   * used during warmStart initiating activity instance resuming
   */
  public static final BpmQueryId startupStepInstOptimisticQueryCN = new BpmQueryId("startupStepInstOptimisticQuery", 2);
  public static final BpmQueryId startupStepInstPessimisticQueryCN = new BpmQueryId("startupStepInstPessimisticQuery", 3);
  public static final BpmQueryId startupProcInstOptimisticQueryCN = new BpmQueryId("startupProcInstOptimisticQuery", 4);
  public static final BpmQueryId startupProcInstPessimisticQueryCN = new BpmQueryId("startupProcInstPessimisticQuery", 5);

  /**
   * used during warmStart initiating fault instance retry
   */
  public static final BpmQueryId faultStepInstOptimisticQueryCN = new BpmQueryId("faultStepInstOptimisticQuery", 6);
  public static final BpmQueryId faultStepInstPessimisticQueryCN = new BpmQueryId("faultStepInstPessimisticQuery", 7);
  public static final BpmQueryId faultProcInstOptimisticQueryCN = new BpmQueryId("faultProcInstOptimisticQuery", 8);
  public static final BpmQueryId faultProcInstPessimisticQueryCN = new BpmQueryId("faultProcInstPessimisticQuery", 9);

  /**
   * Scan query for runtime alarms
   */
  public static final BpmQueryId alarmScanQueryCN = new BpmQueryId("alarmScanQuery", 10);

  /**
   * multi node analog of the above
   */
  public static final BpmQueryId alarmScanQueryMultiNodeCN = new BpmQueryId("alarmScanQueryMultiNode", 11);

  /**
   * used to update screen_context and display_state of the activities waiting for screen
   */
  public static final BpmQueryId pollerQueryCN = new BpmQueryId("pollerQuery", 12);

  /**
   * Used to retry screen post-processing
   */
  public static final BpmQueryId retryPollerQueryCN = new BpmQueryId("retryPollerQuery", 13);

  /**
   * used during warmStart recovering step instances
   */
  public static final BpmQueryId recoveryStepInstOptimisticQueryCN = new BpmQueryId("recoveryStepInstOptimisticQuery", 14);
  public static final BpmQueryId recoveryStepInstPessimisticQueryCN = new BpmQueryId("recoveryStepInstPessimisticQuery", 15);
  public static final BpmQueryId recoveryProcInstOptimisticQueryCN = new BpmQueryId("recoveryProcInstOptimisticQuery", 16);
  public static final BpmQueryId recoveryProcInstPessimisticQueryCN = new BpmQueryId("recoveryProcInstPessimisticQuery", 17);

  /*
   * legacy recovery queries
   */
  public static final BpmQueryId legacyRecoveryStepInstOptimisticQueryCN = new BpmQueryId("legacyRecoveryStepInstOptimisticQuery", 18);
  public static final BpmQueryId legacyRecoveryStepInstPessimisticQueryCN = new BpmQueryId("legacyRecoveryStepInstPessimisticQuery", 19);
  public static final BpmQueryId legacyRecoveryProcInstOptimisticQueryCN = new BpmQueryId("legacyRecoveryProcInstOptimisticQuery", 20);
  public static final BpmQueryId legacyRecoveryProcInstPessimisticQueryCN = new BpmQueryId("legacyRecoveryProcInstPessimisticQuery", 21);

  /***********************************************************************
   *  DON'T CHANGE ANY VALUE
   ***********************************************************************/
  public static final int waitScanQueryEnumValCN = 0;
  public static final int waitScanQueryMultiNodeEnumValCN = 1;
  public static final int startupStepInstOptimisticQueryEnumValCN = 2;
  public static final int startupStepInstPessimisticQueryEnumValCN = 3;
  public static final int startupProcInstOptimisticQueryEnumValCN = 4;
  public static final int startupProcInstPessimisticQueryEnumValCN = 5;
  public static final int faultStepInstOptimisticQueryEnumValCN = 6;
  public static final int faultStepInstPessimisticQueryEnumValCN = 7;
  public static final int faultProcInstOptimisticQueryEnumValCN = 8;
  public static final int faultProcInstPessimisticQueryEnumValCN = 9;
  public static final int alarmScanQueryEnumValCN = 10;
  public static final int alarmScanQueryMultiNodeEnumValCN = 11;
  public static final int pollerQueryEnumValCN = 12;
  public static final int retryPollerQueryEnumValCN = 13;
  public static final int recoveryStepInstOptimisticQueryEnumValCN = 14;
  public static final int recoveryStepInstPessimisticQueryEnumValCN = 15;
  public static final int recoveryProcInstOptimisticQueryEnumValCN = 16;
  public static final int recoveryProcInstPessimisticQueryEnumValCN = 17;
  public static final int legacyRecoveryStepInstOptimisticQueryEnumValCN = 18;
  public static final int legacyRecoveryStepInstPessimisticQueryEnumValCN = 19;
  public static final int legacyRecoveryProcInstOptimisticQueryEnumValCN = 20;
  public static final int legacyRecoveryProcInstPessimisticQueryEnumValCN = 21;
  /***********************************************************************
   *  END DON'T CHANGE ANY VALUE
   ***********************************************************************/

  /**
   * Array of all members
   */
  private static final BpmQueryId[] objects = new BpmQueryId[22];
  static {
    // init must run after every constant above is created; static initializers run in text order,
    // so moving this block above the constants would fill the array with nulls.
    init();
  }
  private static void init() {
    // Starting at -1 with pre-increment puts each constant at index 0, 1, 2 and so on; the order
    // of the assignments below must match each constant's value, because BpmQueryManager indexes
    // arrays by value.
    int i = -1;
    objects[++i] = waitScanQueryCN;
    objects[++i] = waitScanQueryMultiNodeCN;
    objects[++i] = startupStepInstOptimisticQueryCN;
    objects[++i] = startupStepInstPessimisticQueryCN;
    objects[++i] = startupProcInstOptimisticQueryCN;
    objects[++i] = startupProcInstPessimisticQueryCN;
    objects[++i] = faultStepInstOptimisticQueryCN;
    objects[++i] = faultStepInstPessimisticQueryCN;
    objects[++i] = faultProcInstOptimisticQueryCN;
    objects[++i] = faultProcInstPessimisticQueryCN;
    objects[++i] = alarmScanQueryCN;
    objects[++i] = alarmScanQueryMultiNodeCN;
    objects[++i] = pollerQueryCN;
    objects[++i] = retryPollerQueryCN;
    objects[++i] = recoveryStepInstOptimisticQueryCN;
    objects[++i] = recoveryStepInstPessimisticQueryCN;
    objects[++i] = recoveryProcInstOptimisticQueryCN;
    objects[++i] = recoveryProcInstPessimisticQueryCN;
    objects[++i] = legacyRecoveryStepInstOptimisticQueryCN;
    objects[++i] = legacyRecoveryStepInstPessimisticQueryCN;
    objects[++i] = legacyRecoveryProcInstOptimisticQueryCN;
    objects[++i] = legacyRecoveryProcInstPessimisticQueryCN;
  }

  /**
   * Making default constructor private simulates enum.
   * objects can be referred to only as BpmQueryId.xxxxx
   * @param name the name to associate
   * @param val the value to associate
   */
  private BpmQueryId(String name, int val) {
    // The value doubles as the array index in init and as the serialized identity used by
    // readResolve, so it must be unique and lie in 0..21.
    value = val;
    this.name = name;
  }

  /**
   * Representation of this instance
   * @return name as a string
   */

  public String toString() {
    return name;
  }

  /**
   * String representation table
   * @param l The locale to use for this representation.
   * @return the associated string
   */
  public String toString(Locale l) {

    String packageName = BpmQueryId.class.getPackage().getName();
    // The lookup key is the simple class name, an underscore and the name, for example
    // "BpmQueryId_pollerQuery".
    String key = BpmQueryId.class.getSimpleName() + ("_" + this.name);
    String retval = LocalizedStringMap.findString(l, packageName, key, ArrayUtil.emptyStringArrayCN);

    // A missing or empty localization falls back to the plain name, so callers always get a
    // non-null string.
    if (retval == null || retval.equals("")) {
      // The diagnostic is printed only when the mellano.epi.DEVEL system property is set to any
      // value.
      if (System.getProperty("mellano.epi.DEVEL") != null) {
        System.out.println("Failed to localize " + packageName + ":" + key + " in Locale " + l);
      }
      retval = toString();
    }

    return retval;
  }
  /**
   * Find instance by name
   * @param s name to search
   * @return the instance
   */

  public static BpmQueryId valueOf(String s) {
    // This is a linear scan over 22 entries; a name that matches nothing throws rather than
    // returning null.
    int num = objects.length;
    for (int i = 0; i < num; i++) {
      // The match is exact and case-sensitive. A null argument finds no match and throws
      // NoSuchElementException.
      if (objects[i].name.equals(s))
        return objects[i];
    }
    throw new NoSuchElementException("BpmQueryId.valueOf " + s);
  }

  /**
   * Find instance by string representation
   * @param s name to search
   * @param l Locale to use
   * @return the instance
   */
  public static BpmQueryId valueOf(String s, Locale l) {
    int num = objects.length;
    for (int i = 0; i < num; i++) {
      // The comparison uses the localized text, which falls back to the name, so a name also
      // matches when no localization exists.
      if (objects[i].toString(l).equals(s))
        return objects[i];
    }
    throw new NoSuchElementException("BpmQueryId.valueOf " + s);
  }
  /**
   * Find instance by value
   * @param val value to search
   * @return the instance
   */

  public static BpmQueryId valueOf(int val) {
    // The case labels are the EnumValCN constants; each must equal the value passed to the
    // matching constructor call, or deserialization resolves to the wrong instance.
    switch(val) {
    case waitScanQueryEnumValCN:
      return waitScanQueryCN;
    case waitScanQueryMultiNodeEnumValCN:
      return waitScanQueryMultiNodeCN;
    case startupStepInstOptimisticQueryEnumValCN:
      return startupStepInstOptimisticQueryCN;
    case startupStepInstPessimisticQueryEnumValCN:
      return startupStepInstPessimisticQueryCN;
    case startupProcInstOptimisticQueryEnumValCN:
      return startupProcInstOptimisticQueryCN;
    case startupProcInstPessimisticQueryEnumValCN:
      return startupProcInstPessimisticQueryCN;
    case faultStepInstOptimisticQueryEnumValCN:
      return faultStepInstOptimisticQueryCN;
    case faultStepInstPessimisticQueryEnumValCN:
      return faultStepInstPessimisticQueryCN;
    case faultProcInstOptimisticQueryEnumValCN:
      return faultProcInstOptimisticQueryCN;
    case faultProcInstPessimisticQueryEnumValCN:
      return faultProcInstPessimisticQueryCN;
    case alarmScanQueryEnumValCN:
      return alarmScanQueryCN;
    case alarmScanQueryMultiNodeEnumValCN:
      return alarmScanQueryMultiNodeCN;
    case pollerQueryEnumValCN:
      return pollerQueryCN;
    case retryPollerQueryEnumValCN:
      return retryPollerQueryCN;
    case recoveryStepInstOptimisticQueryEnumValCN:
      return recoveryStepInstOptimisticQueryCN;
    case recoveryStepInstPessimisticQueryEnumValCN:
      return recoveryStepInstPessimisticQueryCN;
    case recoveryProcInstOptimisticQueryEnumValCN:
      return recoveryProcInstOptimisticQueryCN;
    case recoveryProcInstPessimisticQueryEnumValCN:
      return recoveryProcInstPessimisticQueryCN;
    case legacyRecoveryStepInstOptimisticQueryEnumValCN:
      return legacyRecoveryStepInstOptimisticQueryCN;
    case legacyRecoveryStepInstPessimisticQueryEnumValCN:
      return legacyRecoveryStepInstPessimisticQueryCN;
    case legacyRecoveryProcInstOptimisticQueryEnumValCN:
      return legacyRecoveryProcInstOptimisticQueryCN;
    case legacyRecoveryProcInstPessimisticQueryEnumValCN:
      return legacyRecoveryProcInstPessimisticQueryCN;
    }
    throw new NoSuchElementException("BpmQueryId.valueOf " + val);
  }
  /**
   * Array of all members
   * @return array of instances
   */

  public static final BpmQueryId[] getObjects() {
    // Callers receive a copy of the array, so changing the returned array never alters the
    // internal table.
    BpmQueryId[] retVal = new BpmQueryId[objects.length];
    for(int i = 0; i < objects.length; i++) {
      retVal[i] = objects[i] ;
    }
    return retVal;
  }
  public int getValue() {
    return value;
  }

  private Object readResolve() throws ObjectStreamException {
    // This swaps a deserialized copy for the canonical instance with the same value, which keeps
    // == identity checks valid; an unknown value throws NoSuchElementException.
    return valueOf(this.value);
  }

}
