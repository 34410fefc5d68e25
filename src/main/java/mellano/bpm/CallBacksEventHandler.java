/*
 * Routes process-instance events to the event consumers stored as callbacks in each ProcInst's
 * runtime context variables. eventAvailable accepts ProcInstIsCompleteEvent and
 * RootProcInstStatusEvent and ignores other events. It reads the instance's callback indicator and
 * calls the instance's own callbacks, those of the other root-set members, or both. For a
 * transient root those members come from a set kept in the root's context variables, which
 * addTransientNonRootProcInstInRootProcInst fills; for a persistent root they come from a database
 * query plus ProcInsts created or updated in the active transaction. The data map, its attributes
 * and a native SQL statement are built once, when the class is initialized.
 */
package mellano.bpm;

import mellano.bpm.event.ProcInstIsCompleteEvent;
import mellano.bpm.event.RootProcInstStatusEvent;
import mellano.epi.datamanager.DataMap;
import mellano.epi.datamanager.Side;
import mellano.epi.datamanager.Transaction;
import mellano.epi.datamanager.jdbc.JdbcIntermediate;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.event.Event;
import mellano.epi.event.SerializableEventConsumer;
import mellano.epi.reflect.Attribute;
import mellano.epi.session.EpiSessionContext;
import mellano.epi.util.UniqueList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Publisher-Subscriber call backs provider. Dispatches ProcInst completion and
 * root status events to the callbacks registered on the affected ProcInsts.
 */
class CallBacksEventHandler implements SerializableEventConsumer {

    static final long serialVersionUID = 1L;

    public static CallBacksEventHandler consumer = new CallBacksEventHandler();

    /**
     * These initializers run in order at class load, since createStmt needs both dm and atrs; if
     * getDmap throws, the failure surfaces as a class initialization error and the class cannot be
     * used.
     */
    private static DataMap dm = getDmap();
    private static Attribute[] atrs = dm.getAttributes(Side.intermediateCN);
    private static String s_stmt = createStmt(dm, atrs);
    
    /**
     * Context variable key under which the transient non-root ProcInsts
     * of a transient root ProcInst are kept.
     */
    public final static String s_transientProcInstsKey = "@@#Apm_TrnsiPi%$";

    public CallBacksEventHandler() {
        super();
    }

    /**
     * Gets root related transient ProcInsts from the context 
     * @param rootProcInst root
     * @return the registered transient ProcInsts, or an empty set if there are none
     */
    private Collection getTransientNonRootProcInstsInRootProcInst(ProcInst rootProcInst) {
        assert (rootProcInst.isTransient());
        Map vars = rootProcInst.getContextInst().getVar();
        Set retval = (Set) vars.get(s_transientProcInstsKey);
        if (retval == null) {
            // The shared empty set cannot be modified; eventAvailable copies the result into a new
            // list before using it.
            retval = Collections.EMPTY_SET;        	
        }
        return retval;
    }    


    /**
     * Adds transient ProcInst reference to root set context
     * @param rootProcInst - rootProcInst 
     * @param descendent - descendent 
     */
    public static void addTransientNonRootProcInstInRootProcInst(ProcInst rootProcInst, ProcInst descendent) {
        assert (rootProcInst.isTransient());
        // the root itself is not added
        if (descendent == rootProcInst) {
        	// Keeping the root out matters because eventAvailable calls the root's own callbacks
        	// separately; listing it here would invoke them again in the non-root loop.
        	return;
        }
        
        // The set is created on first add and stored back into the context variables, so later
        // calls see the same instance; as a HashSet it keeps one entry when the same descendent is
        // added twice.
        Map vars = rootProcInst.getContextInst().getVar();
        Set subProcInsts = (Set) vars.get(s_transientProcInstsKey);
        if (subProcInsts == null) {
        	subProcInsts = new HashSet();
        	vars.put(s_transientProcInstsKey, subProcInsts);
        }
        subProcInsts.add(descendent);
    }

    @Override
    public void eventAvailable(Event event) throws Exception {
        boolean rootEvent = true;
        ProcInst procInst = null;
        if (event instanceof ProcInstIsCompleteEvent) {
            procInst = ((ProcInstIsCompleteEvent)event).getProcInst() ;
            rootEvent = false;
        } else if (event instanceof RootProcInstStatusEvent) {
            procInst = ((RootProcInstStatusEvent)event).getRootProcInst();
        }
        else
            return;
        
        String key = procInst.getCallbacksKey(event.getEventType());
        // The indicator selects the targets: 0 calls nothing, 1 the instance's own callbacks, 2
        // those of the other root-set members (root events only), and 3 both, own first. Example:
        // a root status event with indicator 2 skips the root's list and only notifies the
        // members.
        int callbackInd = LockPolicy.sgl.getCallbackInd(procInst);
        if (callbackInd == 0)
            return;  // no callbacks
        
        if (rootEvent) {
            // call root callbacks on completing instance
            if (callbackInd == 1 || callbackInd == 3) {
                callCallbacks(procInst, key, event);  // callbacks called before non-root
            }
            if (callbackInd == 2 || callbackInd == 3) {
                // nonRoot callbacks: for all nonRootProcInst in root set
                Collection pisSet;
                boolean isTransient = procInst.isTransient();
                if (isTransient) {
                    pisSet = getTransientNonRootProcInstsInRootProcInst(procInst);
                } else {
                    // Selects this root's members with callback indicator 1, excluding the row
                    // whose ROOT2PROC_INST equals its own OBJID, which is the root itself.
                    String query = "FROM TABLE_BPM_PROC_INST p WHERE p.ROOT2PROC_INST = ? AND p.ROOT2PROC_INST <> p.OBJID AND p.CALLBACK_IND = 1";
                    pisSet = new UniqueList();
                    Object[] params = {procInst.getId()};
                    DbUtil.procInstQuery(query, params, pisSet);
                    // also include ProcInsts created or updated in the active transaction
                    Transaction txn = EpiSessionContext.getCurrentSession().getTransaction();
                    // Created or updated non-root ProcInsts of this root set in the open transaction
                    // are added, since the query may not see their uncommitted state.
                    if (txn.isActive()) {
                        List objs = new ArrayList();
                        objs.addAll(txn.getCreated());
                        objs.addAll(txn.getUpdated());
                        int numN = objs.size();
                        for(int n = 0; n < numN; n++) {
                            Object obj = objs.get(n);
                            if (obj instanceof ProcInst) {
                                ProcInst pi = (ProcInst) obj;
                                // Applies the same three conditions as the SQL query to in-memory
                                // objects, comparing with the root by identity.
                                if (pi != procInst && pi.getRootProcInst() == procInst && pi.getCallbackIndicator() == 1) {
                                    pisSet.add(pi);
                                }
                            }
                        }            
                    }                                      
                    List objs = new ArrayList();
                    DbUtil.getDataStore().nativeQueryIntAtrs(dm, atrs, s_stmt, params, objs);                    
                }
                // Copies into a list so it can be ordered by TestHelper.sgl().sort; each member's
                // callbacks then run in that order, under a key derived from that member rather
                // than the root's key.
                List pis = new ArrayList(pisSet);
                TestHelper.sgl().sort(pis);
                for (int i=0; i<pis.size(); i++) {
                    ProcInst pi = (ProcInst)pis.get(i);
                    String piKey = pi.getCallbacksKey(event.getEventType());
                    callCallbacks(pi, piKey, event);
                }
            }
        } else {
            // A completion event targets only the completing instance, so indicators 1 and 3 call
            // its own callbacks and indicator 2 calls nothing.
            if (callbackInd == 1 || callbackInd == 3) {
                callCallbacks(procInst, key, event);
            }
        }
    }

    /**
     * Looks up the consumer list stored under key in the runtime variables; with no list stored
     * nothing is called. An exception from one consumer stops the remaining ones and propagates to
     * the caller.
     */
    private void callCallbacks(ProcInst procInst, String key, Event event) throws Exception {
        Map vars = procInst.getContextInst().getRtVar();
        List cbListTemp = (List)vars.get(key);
        if (cbListTemp != null) { 
            /*
             *  Need copy - callback may remove itself from set and 
             *  then we get CME.
             */
            List cbList = new ArrayList(cbListTemp);
            for(Iterator i = cbList.iterator(); i.hasNext();) {
                SerializableEventConsumer consumer = (SerializableEventConsumer) i.next();
                consumer.eventAvailable(event);
            }
        }
        
    }
    
    private static DataMap getDmap() {
        // Takes the first DataMap for ContextInst that maps the ContextDataAsBase64 attribute on
        // the business side; with none found it throws using message 499.
        Collection maps = DataMap
                .getDataMaps(ContextInst.class, Attribute.requireAttribute(
                        ContextInst.class, "ContextDataAsBase64"),
                        Side.bizCN);
        if (maps.size() < 1) {
            String msg = Msg.def.get(499, ContextInst.class.getName());
            throw new EpiIllegalStateException(msg);
        }
        return (DataMap) maps.iterator().next();
    }

    private static String createStmt(DataMap dm, Attribute[] atrs) {
        // Builds one SELECT returning the context column for each attribute, joining each ProcInst
        // row to its context row and filtering by the same root-set conditions as the query in
        // eventAvailable.
        StringBuffer sb = new StringBuffer("SELECT ");
        JdbcIntermediate intInst = null;
        try {
            Class cls = dm.getIntermediateClass();
            intInst = (JdbcIntermediate) cls.newInstance();
        } catch (Exception e) {
        }
        for (int i = 0; i < atrs.length; i++) {
            sb.append("ctx." + intInst.getColumnName(atrs[i]) + ", ");
        }
        // Removes the trailing ", " left by the loop; attributes mapped to columns A and B give
        // "SELECT ctx.A, ctx.B FROM ...".
        sb.setLength(sb.length()-2);
        sb.append(" FROM TABLE_BPM_PROC_INST p, TABLE_BPM_CONTEXT_INST ctx WHERE ");
            sb.append("p.CONTEXT_INST2CONTEXT_INST = ctx.objid ");
            sb.append("AND p.ROOT2PROC_INST = ? AND p.ROOT2PROC_INST <> p.OBJID AND p.CALLBACK_IND = 1");
        
        return sb.toString();
    }

}
