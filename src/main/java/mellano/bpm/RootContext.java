package mellano.bpm;

import mellano.epi.error.ReadOnlyAttributeException;
import mellano.epi.reflect.BusinessObject;

/**
 *   The RootContext interface is provided for some hidden process-level attributes for business functions.
 */
public interface RootContext extends RootSet, BusinessObject {

    /**
     * @hidden
     */
    @Override
    String getId();

	/**
	 * @hidden
	 */
	@Override
	void setId(String id) throws ReadOnlyAttributeException;

    /**
     * @hidden
     */
    @Override
    void init(ProcInst owner);

	/**
	 * @hidden
	 */
    @Override
    void doRemove();


}
