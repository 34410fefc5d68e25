/* Stand-in for the CRM client API (com.dalvatec.sam): the CRM record a process is about. */
package com.dalvatec.sam;

/**
 * The CRM record a process is about: its type (the CRM object name) and objid.
 */
public interface FocusObject {

    String getObjType();

    String getObjid();
}
