/*
 * Defines a fixed set of five filter data types (string, number, boolean, date, enum), each a
 * shared instance with a display name and an int code. The static block fills a lookup table in
 * declaration order, so each table index equals that constant's code. The valueOf overloads find
 * an instance by plain name, by localized name or by code. readResolve maps deserialized copies
 * back onto the shared constants, so comparing them with == still works after serialization.
 */
package mellano.epi.common.util;

import mellano.epi.reflect.LocalizedEnum;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.LocalizedStringMap;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * This is the enum class for the SqlFilterDataType type values
 * We manage it as a class and not a primative type so that when
 * GUI code needs to output a result it can call the toString()
 * method to get a display friendly string for the type.
 */

public final class SqlFilterDataType implements Serializable, LocalizedEnum {
	static final long serialVersionUID = 1L;
    
    public final int value;
    private final String name;
    
    public static final SqlFilterDataType stringCN = new SqlFilterDataType("string" ,0); 
    public static final SqlFilterDataType numberCN = new SqlFilterDataType("number" ,1); 
    public static final SqlFilterDataType booleanCN = new SqlFilterDataType("boolean" ,2); 
    public static final SqlFilterDataType dateCN = new SqlFilterDataType("date" ,3); 
    public static final SqlFilterDataType enumCN = new SqlFilterDataType("enum" ,4); 
    
    /**
     * These int codes repeat the values given to the constants above, so they can serve as switch
     * case labels; they must stay in step with those constants and with valueOf(int).
     */
    public static final int stringEnumValCN =0;
    public static final int numberEnumValCN =1;
    public static final int booleanEnumValCN =2;
    public static final int dateEnumValCN =3;
    public static final int enumEnumValCN =4;
    
    /**
     * Sized to the number of constants; slot i holds the constant whose code is i.
     */
    private static final SqlFilterDataType[] objects = new SqlFilterDataType[5];

    static {
        // This runs after the constant fields and the array above are initialized, because static
        // initializers run in textual order; moving the block above them would fill the table with
        // nulls.
        init();
    }

    private static void init () {
        // Starts at -1 so that the first pre-increment writes slot 0.
        int i=-1;
        objects[++i] = stringCN;
        objects[++i] = numberCN;
        objects[++i] = booleanCN;
        objects[++i] = dateCN;
        objects[++i] = enumCN;
    }

	private SqlFilterDataType(String name, int value) {
        this.value = value;
        this.name = name;
    }

    public String toString() {
        return name;
    }

    /** 
     * @param l locale to localize into
     * @return localized string
     */
    public String toString(Locale l) {
        String packageName = "mellano.epi.common.util";
        // For example, dateCN looks up the key "SqlFilterDataType_date".
        String key = "SqlFilterDataType_" + name;
        String retval = LocalizedStringMap.findString(l
                , packageName
                , key
                , ArrayUtil.emptyStringArrayCN );
        // A null or empty lookup result falls back to the plain name; the miss is only printed
        // when the mellano.epi.DEVEL system property is set.
        if (retval == null || retval.equals("")) {
            if (System.getProperty("mellano.epi.DEVEL") != null) {
                System.out.println("Failed to localize " 
                                   + packageName + ":" + key 
                                   + " in Locale " + l);
            }
            //default is the plain name
            retval = toString();
        }
        return retval;
    }
    
    public static SqlFilterDataType valueOf(String s) {
        int num = objects.length;
        for (int i=0; i < num; i++) {
            // The match is exact and case-sensitive, so "Date" throws NoSuchElementException
            // rather than returning dateCN.
            if (objects[i].name.equals(s)) {
                return objects[i];
            }
        }
        throw new NoSuchElementException("SqlFilterDataType.valueOf " + s);
    }

    public static SqlFilterDataType valueOf(String s, Locale l) {
        int num = objects.length;
        for (int i=0; i < num; i++) {
            // Each call localizes every constant in turn; if two constants share a localized
            // string, the one earlier in the table wins.
            if (objects[i].toString(l).equals(s)) {
                return objects[i];
            }
        }
        throw new NoSuchElementException("SqlFilterDataType.valueOf " + s);
    }

    public static SqlFilterDataType valueOf(int val) {
        switch (val) {
            case 0: return stringCN;
            case 1: return numberCN;
            case 2: return booleanCN;
            case 3: return dateCN;
            case 4: return enumCN;
        }
        // Any code outside 0 to 4, for example 5, ends up here.
        throw new NoSuchElementException("SqlFilterDataType.valueOf " + val);
    }

    public static final SqlFilterDataType[] getObjects() { 
        // Returns a copy so that callers cannot reorder or overwrite the shared lookup table.
        SqlFilterDataType[] retVal = new SqlFilterDataType[ objects.length];
        for ( int i=0; i < objects.length; i++) {
            retVal[i]=objects[i];
        }
        return retVal;
    }

    public int getValue () {
        return value;
    }
    
    private Object readResolve() throws ObjectStreamException {
        // Replaces the deserialized object with the existing constant that has the same code.
        return valueOf(value);
    }

}
