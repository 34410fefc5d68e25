/* Stand-in for the CRM client API (com.dalvatec.cbo): the business object of the activity log. */
package com.dalvatec.cbo;

/**
 * The business object over the activity log entries, the rows of <code>table_act_entry</code>.
 */
public class ActEntry extends Generic {

    static final String DB_OBJECT_NAME = "act_entry";

    ActEntry(BoContext context) {
        super(context, DB_OBJECT_NAME);
    }
}
