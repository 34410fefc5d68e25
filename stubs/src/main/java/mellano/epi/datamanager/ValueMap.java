/* Stand-in for the platform library (mellano.epi.datamanager): one entry of a data map, tying business attributes to row attributes. */
package mellano.epi.datamanager;

import mellano.epi.reflect.Attribute;

import java.lang.reflect.Method;

/**
 * One entry of a data map: some attributes of the business class and some of the row class, with
 * the conversion methods between them. Without a method a single attribute is copied to a single
 * attribute (with the plain conversions of {@link ValueConverter}). A toIntermediate method takes
 * the business values (and, as a last parameter, the business object if it asks for it) and
 * returns the one row value; a toBiz method takes the row values and either returns the one
 * business value or, when its last parameter is the business object, sets the object's
 * attributes itself. An entry with only one of the two methods maps in that direction only; a
 * plain copy can be limited to one direction too.
 * <p>
 * Business attribute names "@class" (the object's class, the generated subclass of its business
 * class) and "@this" (the object) name no attribute and are passed as such.
 */
public class ValueMap {

    public static final String classTokenCN = "@class";
    public static final String thisTokenCN = "@this";

    private final String[] bizNames;
    private final Attribute[] bizAtrs;
    private final Attribute[] intermediateAtrs;
    private final Method toIntermediate;
    private final Method toBiz;
    private final boolean isKey;
    /** 0: both ways; 1: business to row only; 2: row to business only. */
    private final int direction;

    ValueMap(String[] bizNames, Attribute[] bizAtrs, Attribute[] intermediateAtrs, Method toIntermediate,
            Method toBiz, boolean isKey, int direction) {
        this.bizNames = bizNames;
        this.bizAtrs = bizAtrs;
        this.intermediateAtrs = intermediateAtrs;
        this.toIntermediate = toIntermediate;
        this.toBiz = toBiz;
        this.isKey = isKey;
        this.direction = direction;
    }

    /** The business attributes (the "@" names excluded). */
    public Attribute[] getBizAtrs() {
        return bizAtrs;
    }

    public Attribute[] getIntermediateAtrs() {
        return intermediateAtrs;
    }

    String[] getBizNames() {
        return bizNames;
    }

    Method getToIntermediate() {
        return toIntermediate;
    }

    Method getToBiz() {
        return toBiz;
    }

    /** Whether this entry is written to the row (business to row). */
    boolean mapsToIntermediate() {
        if (direction == 2) {
            return false;
        }
        return toIntermediate != null || (toBiz == null && bizAtrs.length == 1 && intermediateAtrs.length == 1);
    }

    /** Whether this entry is read from the row (row to business). */
    boolean mapsToBiz() {
        if (direction == 1) {
            return false;
        }
        return toBiz != null || (toIntermediate == null && bizAtrs.length == 1 && intermediateAtrs.length == 1);
    }

    /** Whether the toBiz method sets the object itself (its last parameter is the business object). */
    boolean isObjectFilter() {
        if (toBiz == null) {
            return false;
        }
        return toBiz.getReturnType() == void.class;
    }

    boolean isKey() {
        return isKey;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("ValueMap[");
        for (int i = 0; i < bizNames.length; i++) {
            sb.append(i == 0 ? "" : " ").append(bizNames[i]);
        }
        sb.append(" <-> ");
        for (int i = 0; i < intermediateAtrs.length; i++) {
            sb.append(i == 0 ? "" : " ").append(intermediateAtrs[i].getName());
        }
        return sb.append("]").toString();
    }
}
