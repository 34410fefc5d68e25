/*
 * Fixed set of three values (copy, shareParent, createNew), each with a name and an int. They can
 * be looked up by plain name, by localized name or by int. readResolve maps a deserialized
 * instance back to the shared constant, so identity comparison still works after deserialization.
 */
package mellano.bpm;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

public final class ContextInstAction
	implements Serializable, LocalizedEnum {

	static final long serialVersionUID = (long)1;

	public final int value;

	private final String name;

	public static final ContextInstAction
			copyCN = new ContextInstAction("copy", 0);

	public static final ContextInstAction
			shareParentCN = new ContextInstAction("shareParent", 1);

	public static final ContextInstAction
			createNewCN = new ContextInstAction("createNew", 2);

	/**
	 * These must equal the value fields of the three constants above, which valueOf(int) also
	 * repeats in its switch.
	 */
	public static final int copyEnumValCN = 0;
	public static final int shareParentEnumValCN = 1;
	public static final int createNewEnumValCN = 2;

	/**
	 * The array index equals each value, so the lookups search in value order.
	 */
	private static final ContextInstAction[] objects = new ContextInstAction[3];
	static { init(); }
	/**
	 * Run from the static block after the constants, because static fields are set in text order
	 * and the constants must exist before they are stored here.
	 */
	private static void init() {
		int i = -1;
		objects[++i] = copyCN;
		objects[++i] = shareParentCN;
		objects[++i] = createNewCN;
	}
	private ContextInstAction(String name, int value) {
		this.value = value;
		this.name = name;
	}
	public String toString() {
		return name;
	}

	/**
	 * Falls back to the plain name when there is no localized string or it is empty; the notice is
	 * printed only if mellano.epi.DEVEL is set.
	 */
	public String toString(Locale l) {
			String packageName = "mellano.bpm";
			// For example, shareParent looks up the key ContextInstAction_shareParent in package
			// mellano.bpm.
			String key = "ContextInstAction_"+name;
			String retval =
				LocalizedStringMap.findString(
					l,
					packageName,       // package name
					key,               // key
					ArrayUtil.emptyStringArrayCN );
			if (retval == null || retval.equals(""))
			{
				if (System.getProperty("mellano.epi.DEVEL") != null) {
					System.out.println(
							"Failed to localize " + packageName + ":" + key
							+ " in Locale " + l);
				}
				retval = toString();
			}
			return retval;
	}

	public static ContextInstAction valueOf(String s) {
		final int num = objects.length;
		for (int i=0;i<num;i++){
			if (objects[i].name.equals(s)) {
				return objects[i];
			}
		}
		throw new NoSuchElementException(
				"ContextInstAction.valueOf " + s);
	}

	/**
	 * The match is exact and case-sensitive against each localized name; a value with no
	 * translation is matched by its plain name.
	 */
	public static ContextInstAction valueOf(String s, Locale l) {
		final int num = objects.length;
		for (int i=0;i<num;i++){
			if (objects[i].toString(l).equals(s)) {
				return objects[i];
			}
		}
		throw new NoSuchElementException(
				"ContextInstAction.valueOf " + s);
	}
	/**
	 * For example, 1 returns shareParentCN; anything outside 0 to 2 throws NoSuchElementException.
	 */
	public static ContextInstAction valueOf(int val) {
		switch (val) {
		case 0:
			return copyCN;
		case 1:
			return shareParentCN;
		case 2:
			return createNewCN;
		default:
			throw new NoSuchElementException(
					"ContextInstAction.valueOf " + val);
		}
	}
	/**
	 * Returns a new array, so callers cannot change the one used for lookups.
	 */
	public static final ContextInstAction[] getObjects() {
		final ContextInstAction[] retVal =
			new ContextInstAction[objects.length];
		for (int i=0; i<objects.length; i++) {
			retVal[i] = objects[i];
		}
		return retVal;
	}

    public int getValue()
    {
        return value;
    }

	/**
	 * Replaces the deserialized copy with the constant for its value; an unknown value throws
	 * NoSuchElementException.
	 */
	private Object readResolve() throws ObjectStreamException {
		return valueOf(value);
	}
}
