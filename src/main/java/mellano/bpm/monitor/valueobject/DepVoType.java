package mellano.bpm.monitor.valueobject;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * <code>
 * &lt;b&gt;DepVoType&lt;/b&gt;:
 *
 * Methods:
 * In BPM, two steps are dependent if a data value is passed from the leader
 * step to the follower step, or if the leader step is a prerequisite for
 * the follower step. This class implements the Typesafe
 * Enum Pattern for the dependency type (e.g., a data dependency or a
 * prerequisite dependency).
 *
 * </code>
 *
 * 
 */

public final class DepVoType implements Serializable, LocalizedEnum {
  
  static final long serialVersionUID = 1L;

  /**
   * the integer internal proxy of this instance.
   */
  public final int value;

  /**
   * the name of  this instance.
   */
  private final String name;

  /**
   * dependCN - data dependency
   */
  public static final DepVoType dependCN = new DepVoType("depend", 0);

  /**
   * prereqCN - control dependency
   */
  public static final DepVoType prereqCN = new DepVoType("prereq", 1);

  /**
   *
   * <br>
   * <b>Functionality</b> Constructor with parameters.
   */
  private DepVoType(String name, int val) {
    value = val;
    this.name = name;
  }

  /**
   * Overrides toString() in the super class Object to return
   * the string that represent the enumeration object.
   */
  @Override
public String toString() {
    return this.name;
  }

  /**
   * Implementation for LocalizedEnum
   *
   * lookup the localized string
   * @return a String which represents the enumeration value in the given locale
   */
  public String toString(Locale l) {
    String packageName = "mellano.bpm.monitor.valueobject";
    String key = "DepVoType_" + this.name;
    String retval = LocalizedStringMap.findString(l, packageName, key, ArrayUtil.emptyStringArrayCN);
    // When a localization is missing or empty, the raw name is returned instead, and a message is
    // printed only when the mellano.epi.DEVEL system property is set.
    if (retval == null || retval.equals("")) {
      if (System.getProperty("mellano.epi.DEVEL") != null) {
	System.out.println("Failed to localize " + packageName + ":" + key + " in Locale " + l);
      }
      retval = this.toString();
    }
    return retval;
  }

  /**
   * Names are matched exactly and case-sensitively; no match throws NoSuchElementException, and a
   * null argument simply finds no match.
   */
  public static DepVoType valueOf(String s) {
    int num = objects.length;
    for (int i = 0; i < num; i++)
      if (objects[i].name.equals(s))
	return objects[i];
    throw new NoSuchElementException("DepVoType.valueOf " + s);
  }

  public static DepVoType valueOf(String s, Locale l) {
    int num = objects.length;
    for (int i = 0; i < num; i++)
      if (objects[i].toString(l).equals(s))
	return objects[i];
    throw new NoSuchElementException("DepVoType.valueOf " + s);
  }

  public static DepVoType valueOf(int val) {
    switch (val) {
    case 0: return dependCN;
    case 1: return prereqCN;
      default:
	throw new NoSuchElementException("DepVoType.valueOf " + val);
    }
  }

  /**
   * the objects array allows us to provide this method
   * to reduce the need for publishing
   * objects, known values, and other stuff
   */

  private static final DepVoType objects[] = new DepVoType[2];

  static {
    init();
  }

  private static void init() {
    int i = -1;
    objects[++i] = dependCN;
    objects[++i] = prereqCN;
  }

  /**
   *
   * <br>
   * <b>Functionality</b> Returns an array of valid enumeration values, a copy so user can't stomp on it.
   * @return Array of enumeration values
   */
  public static final DepVoType[] getObjects() {
    // Only the array is copied; its elements are the shared singleton constants.
    DepVoType[] retVal = new DepVoType[objects.length];
    for (int i = 0; i < objects.length; i++) {
      retVal[i] = objects[i];
    }
    return retVal;
  }

  /**
   *
   * <br>
   * <b>Functionality</b> Returns a value of the enumeration.
   * @return a int that represents the value of the enumeration
   */
  public int getValue() {
    return value;
  }

  /**
   * @return object value of this object to serialize out the static value
   * @exception  java.io.ObjectStreamException
   */

  private Object readResolve() throws ObjectStreamException {
    return valueOf(value);
  }

  //
  // ENUM value constants.
  //

  public static final int dependEnumValCN = 0;
  public static final int prereqEnumValCN = 1;
}
