package mellano.bpm;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;

/**
 * A pre-enum typesafe enumeration: value ints, name strings and array order must all stay aligned.
 */
public final class TimeStartType implements Serializable, LocalizedEnum {
  static final long serialVersionUID = -2709699806497824689L;

  public final int value;
  private final String name;
  /**
   * These instances must be created before the static block below runs, because init() copies them
   * into objects.
   */
  public static final TimeStartType rootProcInstCreationCN = new TimeStartType("rootProcInstCreation", 0);
  public static final TimeStartType stepInstAvailableCN = new TimeStartType("stepInstAvailable", 1);
  /**
   * Must equal the value passed to the matching constructor; valueOf(int) and readResolve depend
   * on that.
   */
  public static final int rootProcInstCreationEnumValCN = 0;
  public static final int stepInstAvailableEnumValCN = 1;
  /**
   * Array length must equal the number of constants, or init() fails with an index error.
   */
  private static final TimeStartType[] objects = new TimeStartType[2];

  static {
    init();
  }
  
  private static void init() {
    objects[0] = rootProcInstCreationCN;
    objects[1] = stepInstAvailableCN;
  }

  private TimeStartType(String name, int value) {
    this.value = value;
    this.name = name;
  }

  /** Returns the name (in english) of this enumerated object.
   @return name - name of this enumerated object.
   */
  public String toString() {
    return name;
  }

  /** Returns the name of this enumerated object according to the locale.
   @param l - the requested locale.
   @return name - name of this enumerated object.
   */
  public String toString(Locale l) {

    String packageName = "mellano.bpm";
    String key = "TimeStartType_" + name;
    // The key is "TimeStartType_" plus the English name, e.g. "TimeStartType_stepInstAvailable".
    String retval =
      LocalizedStringMap.findString(l, packageName, key, ArrayUtil.emptyStringArrayCN);

    // A missing or empty translation falls back to the English name.
    if (retval == null || retval.equals("")) {
      if (System.getProperty("mellano.epi.DEVEL") != null) {
        System.out.println("Failed to localize " + packageName + ":" + key + " in Locale " + l);
      }
      retval = toString();
    }

    return retval;
  }

  /**
   * get enumerated instance by english name.
   * 
   * @param s
   *          - name to search for.
   * @return the enumerated object instance.
   * @exception java.util.NoSuchElementException
   *              if we don't have such object in the Enum.
   */
  public static TimeStartType valueOf(String s) {
    int num = objects.length;
    for (int i = 0; i < num; i++) {
      if (objects[i].name.equals(s)) {
        return objects[i];
      }
    }
    throw new java.util.NoSuchElementException("TimeStartType.valueOf " + s);
  }

  /**
   * get enumerated instance by localized name.
   * 
   * @param s
   *          - name to search for.
   * @param l
   *          - the requested locale.
   * @return the enumerated object instance.
   * @exception java.util.NoSuchElementException
   *              if we don't have such object in the Enum.
   */
  public static TimeStartType valueOf(String s, Locale l) {
    int num = objects.length;
    for (int i = 0; i < num; i++) {
      // Each candidate is localized on every call; if two translations are equal, the first in
      // array order wins.
      if (objects[i].toString(l).equals(s)) {
        return objects[i];
      }
    }
    throw new java.util.NoSuchElementException("TimeStartType.valueOf " + s);
  }

  /**
   * get enumerated instance by int enumeration value.
   * 
   * @param val
   *          - int value to search for.
   * @return the enumerated object instance.
   * @exception java.util.NoSuchElementException
   *              if we don't have such object in the Enum.
   */
  public static TimeStartType valueOf(int val) {
    switch (val) {
    case 0:
      return rootProcInstCreationCN;
    case 1:
      return stepInstAvailableCN;
    default:
      throw new java.util.NoSuchElementException("TimeStartType.valueOf " + val);
    }
  }

  /**
   * get collection of all possible values by this enumerated.
   * 
   * @return An array of the enumerated objects.
   */
  public static final TimeStartType[] getObjects() {
    // Returns a copy so callers cannot change the shared array.
    TimeStartType[] retVal = new TimeStartType[objects.length];
    for (int i = 0; i < objects.length; i++) {
      retVal[i] = objects[i];
    }
    return retVal;
  }

  /**
   * get the ID of the object in this enumerate.
   * 
   * @return an int id of the object.
   */
  public int getValue() {
    return value;
  }

  /** This is supposed to make sure we are the same singleton in the jvm after de-serialization.
   @return object - valueOf(value) should return the same instance as this. 
   */
  private Object readResolve() throws ObjectStreamException {
    // Swaps a deserialized copy for the canonical constant so that == comparisons still hold; an
    // unknown value throws NoSuchElementException.
    return valueOf(value);
  }
}
