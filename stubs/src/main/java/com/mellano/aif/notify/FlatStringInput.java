/* Stand-in for the integration framework (com.mellano.aif.notify): writes values into another input flattened and as text. */
package com.mellano.aif.notify;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A {@link FlatInput} that writes every value as text: dates in ISO 8601 form
 * (<code>yyyy-MM-dd'T'HH:mm:ss.SSSZ</code>), other values by toString; null stays null.
 */
public class FlatStringInput extends FlatInput {

    static final long serialVersionUID = 1L;

    static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    public FlatStringInput(Input target) {
        super(target);
    }

    public void setDate(String key, Date value) {
        super.setString(key, value == null ? null : new SimpleDateFormat(DATE_FORMAT).format(value));
    }

    protected void setLeaf(String key, Serializable value) {
        if (value == null || value instanceof String) {
            super.setString(key, (String) value);
        }
        else if (value instanceof Date) {
            setDate(key, (Date) value);
        }
        else {
            super.setString(key, value.toString());
        }
    }
}
