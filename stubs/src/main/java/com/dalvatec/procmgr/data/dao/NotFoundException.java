/* Stand-in for the older process engine (com.dalvatec.procmgr.data.dao): a record that is not there. */
package com.dalvatec.procmgr.data.dao;

/**
 * Thrown when a record the older engine needs is not in the database.
 */
public class NotFoundException extends Exception {

    static final long serialVersionUID = 1L;

    public NotFoundException(String what) {
        super(what);
    }
}
