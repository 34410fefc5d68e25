/* Stand-in for the integration framework (com.mellano.aif.mapping): the data mapping of an operation call. */
package com.mellano.aif.mapping;

import java.io.Serializable;

/**
 * The data mapping of an operation call. The stand-in maps no data: inputs and outputs pass by
 * name unchanged.
 */
public class DatamapInfo implements Serializable {

    static final long serialVersionUID = 1L;

    public DatamapInfo() {
    }
}
