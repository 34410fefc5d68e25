/* Stand-in for the platform library (mellano.epi.datamanager): the calls of Persistent on a generated object. */
package mellano.epi.datamanager;

import mellano.epi.reflect.Attribute;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * isNew, isTransient, makeTransient, isUpdated, getModifiedAttributes, isDetermined,
 * setUndetermined, refresh, remove, getPrimaryKey and addCardinalityConstraint of a generated
 * persistent object.
 */
final class PersistentApi {

    private PersistentApi() {
    }

    static Object call(Object self, String name, Object[] args) {
        PersistentState st = PersistentSupport.state(self);
        if (name.equals("isNew")) {
            return Boolean.valueOf(st.isNew);
        }
        if (name.equals("isTransient")) {
            return Boolean.valueOf(st.isTransient);
        }
        if (name.equals("isUpdated")) {
            return Boolean.valueOf(!st.isNew && !st.modified.isEmpty());
        }
        if (name.equals("getModifiedAttributes")) {
            return (Attribute[]) st.modified.toArray(Attribute.emptyAttributeArrayCN);
        }
        if (name.equals("getPrimaryKey")) {
            return (java.io.Serializable) PersistentSupport.keyOf(self);
        }
        if (name.equals("isDetermined")) {
            return Boolean.valueOf(st.isDetermined((Attribute) args[0]));
        }
        if (name.equals("setUndetermined")) {
            Attribute atr = (Attribute) args[0];
            if (atr != st.info.keyAtr) {
                st.forget(atr);
            }
            return null;
        }
        if (name.equals("makeTransient")) {
            makeTransient(self, st, ((Boolean) args[0]).booleanValue());
            return null;
        }
        if (name.equals("refresh")) {
            refresh(st, ((Boolean) args[0]).booleanValue());
            return null;
        }
        if (name.equals("remove")) {
            remove(self, st);
            return null;
        }
        if (name.equals("addCardinalityConstraint")) {
            if (!st.isTransient && !st.isTemporary) {
                if (args.length == 3) {
                    Transaction.current().addConstraint(self, (ConstraintType) args[0], (String) args[1], null,
                            args[2], null);
                } else {
                    Transaction.current().addConstraint(self, (ConstraintType) args[0], (String) args[1],
                            (DataMap) args[2], args[3], (Object[]) args[4]);
                }
            }
            return null;
        }
        throw new AbstractMethodError(name);
    }

    private static void makeTransient(Object self, PersistentState st, boolean isTransient) {
        if (st.isTransient == isTransient) {
            return;
        }
        st.isTransient = isTransient;
        Transaction txn = Transaction.current();
        if (isTransient) {
            txn.unenlist(self);
        } else if (st.isNew) {
            txn.enlistCreated(self);
        }
    }

    /**
     * Forgets the loaded values (all but the key) so they are read again; the changes are kept
     * unless discardChanges.
     */
    private static void refresh(PersistentState st, boolean discardChanges) {
        if (st.isNew || st.isTransient || st.isTemporary) {
            return;
        }
        for (Iterator it = new ArrayList(st.determined).iterator(); it.hasNext();) {
            Attribute a = (Attribute) it.next();
            if (a == st.info.keyAtr || (!discardChanges && st.modified.contains(a))) {
                continue;
            }
            st.forget(a);
        }
    }

    private static void remove(Object self, PersistentState st) {
        if (st.isRemoved) {
            return;
        }
        st.isRemoved = true;
        if (st.isTransient || st.isTemporary) {
            return;
        }
        Transaction.current().enlistRemoved(self);
        if (st.isNew && st.map != null && PersistentSupport.keyOf(self) != null) {
            PersistentSupport.removeCached(st.map, PersistentSupport.keyOf(self));
        }
    }
}
