/* Stand-in for the older process engine (com.dalvatec.procmgr.data.dao): orders the records a group iterates over. */
package com.dalvatec.procmgr.data.dao;

import com.dalvatec.cbo.BoContext;
import com.dalvatec.cbo.Generic;
import com.dalvatec.cbo.Session;
import com.dalvatec.sam.FocusObjectImpl;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Orders the records an iteration runs over.
 */
public class GroupInstDBUtil {

    private GroupInstDBUtil() {
    }

    /**
     * The records ordered by <code>iterationOrder</code>, a comma separated list of
     * "field A" (ascending, the default) or "field D" (descending); each record's fields are read
     * from its row. Nulls come first; records equal on every field keep their order.
     */
    public static FocusObjectImpl[] sortIteration(Session session, FocusObjectImpl[] focusObjs, String iterationOrder) {
        String[] parts = iterationOrder.split(",");
        final String[] fields = new String[parts.length];
        final boolean[] descending = new boolean[parts.length];
        for (int i = 0; i < parts.length; i++) {
            String[] words = parts[i].trim().split("\\s+");
            fields[i] = words[0];
            descending[i] = words.length > 1 && words[1].toUpperCase().startsWith("D");
        }
        final Map rows = new HashMap();
        BoContext ctx = session.createBoContext();
        try {
            for (int i = 0; i < focusObjs.length; i++) {
                Generic bo = ctx.createGenericBO(focusObjs[i].getTableName());
                bo.addById(focusObjs[i].getObjid());
                Object[] values = new Object[fields.length];
                for (int f = 0; f < fields.length; f++) {
                    values[f] = bo.getValue(fields[f]);
                }
                rows.put(focusObjs[i], values);
                bo.release();
            }
        }
        finally {
            ctx.release();
        }
        FocusObjectImpl[] sorted = focusObjs.clone();
        Arrays.sort(sorted, new Comparator() {
            public int compare(Object a, Object b) {
                Object[] va = (Object[]) rows.get(a);
                Object[] vb = (Object[]) rows.get(b);
                for (int f = 0; f < fields.length; f++) {
                    int c = compareValues(va[f], vb[f]);
                    if (c != 0) {
                        return descending[f] ? -c : c;
                    }
                }
                return 0;
            }
        });
        return sorted;
    }

    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return ((Comparable) a).compareTo(b);
    }
}
