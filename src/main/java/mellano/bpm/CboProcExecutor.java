package mellano.bpm;

import mellano.epi.session.EpiSessionContext;

import com.dalvatec.cbo.Session;
import com.dalvatec.procmgr.data.dao.GroupInstDBUtil;
import com.dalvatec.sam.FocusObjectImpl;
import com.dalvatec.webframework.CdoCol;

import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * This class is intended for CBO specific class the implementation of the ProcExecutor. At the moment
 * it consist only of one method iterSource2Iterator in order to use CDO functionality. In case that
 * in the future there will be similar need for CBO specific implementation there is the place to add
 * it.
 *
 * @see ProcExecutor
 *
 */
public class CboProcExecutor {

    /**
     * This function turns the iteration source into an iterator; It provides an adaptation layer on
     * top of the functionality of the routine ProcExecutor.iterSource2IteratorIntern();
     */
    public static Iterator iterSource2Iterator(SubprocessStepInst subStepInst,
            Object iterSource) {
        // A null source means no iterations at all, not an error.
        if (iterSource == null) {
            return Collections.EMPTY_LIST.iterator();
        }

        // Sorting happens only for focus arrays and only when the subprocess step defines an
        // iteration order. Otherwise the original array order is kept.
        if (iterSource instanceof FocusObjectImpl[]) {
            FocusObjectImpl[] resultSet = (FocusObjectImpl[])iterSource;
            SubprocessStep subproc = subStepInst.getSubprocessStep();
            String iterationOrder = subproc.getIterOrder();
            if ((iterationOrder != null) && (iterationOrder.length() > 0)) {
                // Uses the current EPI session, cast to a CBO Session. This requires an active
                // session on this thread.
                Session session = (Session)EpiSessionContext.getCurrentSession()
                        .getCoreSession();
                // The sorted array replaces the one passed in before the iterator is built.
                resultSet = GroupInstDBUtil.sortIteration(session,
                        resultSet,
                        iterationOrder);
            }
            return new FocusObjectIterator(resultSet);
        } else if (iterSource instanceof CdoCol) {
            return new CdoColIterator((CdoCol)iterSource);
        } else {
            // Any other source type falls through to the generic conversion.
            return ProcExecutor.iterSource2IteratorIntern(subStepInst,
                    iterSource);
        }
    }


    /**
     * Iterates over the array it was given without copying it, so later changes to that array are
     * visible. Removal is not supported.
     */
    private static class FocusObjectIterator implements Iterator {

        private FocusObjectImpl[] focusObjArr;

        private int index;

        public FocusObjectIterator(FocusObjectImpl[] focusObjArr) {
            this.focusObjArr = focusObjArr;
            this.index = 0;
        }

        public boolean hasNext() {
            return (index < focusObjArr.length);
        }

        public Object next() {
            if (!hasNext()) {
                String m = Msg.def.get(521,
                        "" + index, "" + focusObjArr.length);
                throw new NoSuchElementException(m);
            }
            // Post-increment returns the element at the old index; for a length of 2, the third
            // next() call throws.
            int oldIndex = index++;
            return focusObjArr[oldIndex];
        }

        public void remove() {
            String m = Msg.def.get(450);
            throw new UnsupportedOperationException(m);
        }

    }

    /**
     * Reads the count live on every hasNext call, so changes to the collection during iteration
     * affect the bounds.
     */
    private static class CdoColIterator implements Iterator {
        private CdoCol cdoCol;

        private int index;

        public CdoColIterator(CdoCol cdoCol) {
            this.cdoCol = cdoCol;
            this.index = 0;
        }

        public boolean hasNext() {
            return (index < cdoCol.getCdoCount());
        }

        public Object next() {
            if (!hasNext()) {
                String m = Msg.def.get(520,
                        "" + index,
                        "" + cdoCol.getCdoCount(),
                        cdoCol.toString());
                throw new NoSuchElementException(m);
            }
            int oldIndex = index++;
            return cdoCol.getCdoAt(oldIndex);
        }

        public void remove() {
            String m = Msg.def.get(379);
            throw new UnsupportedOperationException(m);
        }
    }

}
