package mellano.bpm;

/**
 * The Rendezvous Creation Info class.
 * 
 */
public class RendezvousCreateInfo {

	/**
	 * Default constructor.
	 */
	public RendezvousCreateInfo(){
        // Every construction calls Rendezvous.removed().
        Rendezvous.removed();
    }

	/**
	 *  The rendezvous subclass type.<br>
	 *  Default value: Rendezvous.class
	 */
    public Class rendezvousSubclass = Rendezvous.class;
    
    /**
     * Rendezvous ID.<br>
     * Default value: null.
     */
    public String id = null;

    /**
     * Delegation behavior.<br>
     * Default value: non-delegating.
     */
    public DelegationType delegationType = DelegationType.nonDelegatingCN;

    /**
     * Marching behavior.<br>
     * Default value: non-marching.
     */
    public MarchingType marchingType = MarchingType.nonMarchingCN;

}
