/*
 * Contract exception that builds its message from Msg.def.get with number 446 and the id as a
 * string, so a null id becomes the text null, and keeps the id for getFaultInfoId.
 */
package mellano.bpm;

import mellano.epi.error.ContractException;

public class FaultInfoNotFoundException extends ContractException {
    static final long serialVersionUID = -6983194963207111911L;

    //message number: 446
    FaultInfoNotFoundException(String faultInfoId, Throwable throwable) {
        super(Msg.def.get(446, "" + faultInfoId), throwable);
        this.faultInfoId = faultInfoId;
    }

    private String faultInfoId;

    public String getFaultInfoId() {
        return faultInfoId;
    }
    
}
