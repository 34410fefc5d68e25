package mellano.bpm;

import mellano.epi.datamanager.DataManagerException;
import mellano.epi.datamanager.DataManagerFactory;
import mellano.epi.datamanager.Transaction;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.error.ReadOnlyAttributeException;
import mellano.epi.reflect.Persistent;
import mellano.epi.session.EpiSessionContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Attachment object connecting a step instance and its rendezvous.
 */
public abstract class RendStepInst implements Persistent {

    /**
     * The name of the primary key attribute.
     */
    public static final String atch$RendStepInst$PrimaryKey = "Id";


    /**
	 * Creates the attachment for the given rendezvous and persistent step instance.
     */
    public static RendStepInst create(Rendezvous rend, StepInst stepInst) throws DataManagerException {
    	
    	// Only persistent step instances can be attached, since the attachment id is built from
    	// the step instance.
    	if (stepInst.isTransient()) {
    		throw new EpiIllegalArgumentException(Msg.def.get(528, stepInst.toString()));
    	}
    	
    	IdGenerator idGen = IdGeneratorFactory.get();
    	// The id is derived from both the step instance and the rendezvous, so one pair maps to
    	// one attachment.
    	RendStepInst retval = (RendStepInst)DataManagerFactory.get().create(RendStepInst.class, idGen.getRendStepInstId(stepInst, rend));
    	retval.setRendezvous(rend);
    	retval.setStepInst(stepInst);
    	// New attachments start with the suspended step not ignored.
    	retval.setIgnoreSusp(false);
    	
    	return retval;
    }
    
    /**
     * Retrieves the RendStepInst for the given stepInst and rendezvous,
	 * first among the objects created in the current transaction, then in the database.
	 *
     * @param rend the step's rendezvous
     * @param stepInst the attached step
     * @return the attachment for the given step and rendezvous.
     */
    static RendStepInst get(Rendezvous rend, StepInst stepInst) throws DataManagerException {
    	
    	//Check for created RendStepInst.
    	Transaction xa = EpiSessionContext.getCurrentSession().getTransaction();
    	// Objects created in this transaction are not yet in the database, so they are searched
    	// first.
    	List newObjs = xa.getCreated();
    	int numN = newObjs.size();
    	for (int n = 0; n < numN; ++n) {
    		Object obj = newObjs.get(n);
    		if (obj instanceof RendStepInst) {
    			RendStepInst retval = (RendStepInst)obj;
    			// Matches by reference identity, not by id.
    			if (retval.getRendezvous() == rend && retval.getStepInst() == stepInst) return retval;
    		}
    	}

        List queryResult = new ArrayList();
        String query = "from TABLE_BPM_REND_STEP_INST r where r.step_inst2step_inst = ? and r.rendezvous2rendezvous = ?";
        Object[] bindAtrs = new Object[] {stepInst.getId(), rend.getId()};

        DbUtil.NativeQueryInfo rendSiQInfo = DbUtil.getRendSiQueryInfo();
        DbUtil.oneTableQuery(rendSiQInfo, "r", query, bindAtrs, queryResult);
        // Exactly one row is expected; with assertions disabled an empty result fails on get(0)
        // with IndexOutOfBoundsException.
        assert queryResult.size() == 1 : "Wrong number of RendStepInst!" + queryResult.toString();

        return (RendStepInst) queryResult.get(0);
    }

	/**
	 * get id.
	 */
	public abstract String getId();

	/**
	 * set id.
	 */
	public abstract void setId(String id) throws ReadOnlyAttributeException;

	/**
	 * get rendezvous.
	 */
	public abstract Rendezvous getRendezvous();

	/**
	 * set rendezvous.
	 */
	protected abstract void setRendezvous(Rendezvous rendezvous);

	/**
	 * get rendezvousKey.
	 */	
	protected abstract String getRendezvousKey();
	
	/**
	 * set rendezvousKey.
	 */
	protected abstract void setRendezvousKey(String rendezvousKey) throws ReadOnlyAttributeException;

	/**
	 * get step inst.
	 */
	public abstract StepInst getStepInst();

	/**
	 * set stepInst.
	 */
	protected abstract void setStepInst(StepInst stepInst);
	
	/**
	 * get stepInstKey.
	 */
	protected abstract String getStepInstKey();
	
	/**
	 * set stepInstKey.
	 */
	protected abstract void setStepInstKey(String stepInstKey) throws ReadOnlyAttributeException;
	
	/**
	 * Whether the suspended step is ignored.
	 */
	public abstract boolean isIgnoreSusp();
	
	/**
	 * setIgnoreSusp.
	 */
	protected abstract void setIgnoreSusp(boolean ignoreSusp);
}
