package mellano.bpm.monitor;

import mellano.epi.error.ContractException;

public class MonitorOperationFailedException extends ContractException {

    static final long serialVersionUID = 1;
    /**
     * Null until setHumanReadableMessage is called; this is kept apart from the detail message
     * passed to the superclass.
     */
    private String humanReadableMessage = null;
    /**
     * False unless closePopups(true) is called.
     */
    private boolean shouldClosePopups = false;
    
    MonitorOperationFailedException(Throwable t) {
        // Uses generic message 15 as detail text and keeps t as the cause.
        super(Msg.def.get(15), t);
    }

    MonitorOperationFailedException(Throwable t, String detailMessage) {
        super(detailMessage, t); 
    }
    
    MonitorOperationFailedException(String detailMessage) {
        super(detailMessage); 
    }
    
    /**
     * @return the humanReadableMessage
     */
    String getHumanReadableMessage() {
        return humanReadableMessage;
    }

    /**
     * @param humanReadableMessage the humanReadableMessage to set
     */
    void setHumanReadableMessage(String humanReadableMessage) {
        this.humanReadableMessage = humanReadableMessage;
    }

    /**
    ** Sets whether the client program should close popup windows.
    */
    public void closePopups(boolean shouldClosePopups) {
        this.shouldClosePopups = shouldClosePopups;
    }

    /**
    ** Returns whether the client program should close popup windows due to failure
    */
    public boolean shouldClosePopups() {
        return shouldClosePopups;
    }
    
}
