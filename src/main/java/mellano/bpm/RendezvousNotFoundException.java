package mellano.bpm;

import mellano.epi.error.ApplicationException;

/**
 * A rendezvous was not found when trying to join on it during execution of a step that had been associated with
 * this rendezvousId.
 * 
 */
public class RendezvousNotFoundException extends ApplicationException {

    static final long serialVersionUID = 3394126633789410455L;


    /**
	 * The rendezvous ID.
     */
    private String rendezvousId;
    

    /**
     * The exception constructor.
     *
     * @param rendezvousId The rendezvous id.
     * @param throwable The thrown exception 
     */
    public RendezvousNotFoundException(String rendezvousId, Throwable throwable){
        // The id is concatenated with an empty string so a null id appears as "null" in the
        // message.
        super(Msg.def.get(596, "" + rendezvousId), throwable);
        // Both the constructor and the getter call Rendezvous.removed().
        Rendezvous.removed();
        
        this.rendezvousId = rendezvousId;
    }
    
    
    /**
	 * return Rendezvous Id.
     */
    public String getRendezvousId() {
        Rendezvous.removed();
        return this.rendezvousId;
    }


}
