/* Stand-in for the platform library (mellano.epi.jms): work sent in a JMS message whose failure never makes it be delivered again. */
package mellano.epi.jms;

import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;

import javax.jms.Message;

/**
 * Work sent in a JMS message whose exceptions are logged and never reach the message-driven bean,
 * so the message is not delivered again. Subclasses put the work in runWild(); getMessage() gives
 * the JMS message it came in while it runs.
 */
public abstract class NoExceptionToMdbRunMsg implements MsgRunnable {

    static final long serialVersionUID = 1L;

    private static final Log s_Log = LogManagerFactory.get().find(NoExceptionToMdbRunMsg.class);

    private transient Message m_Message;

    protected abstract void runWild() throws Exception;

    public final void run() {
        try {
            runWild();
        }
        catch (Throwable t) {
            if (s_Log.canLogError()) {
                s_Log.error(Msg.def.get(Msg.errRunMsgFailedCN, String.valueOf(this)), t);
            }
        }
    }

    /** The JMS message this work came in (null before it was received). */
    public Message getMessage() {
        return m_Message;
    }

    void setMessage(Message message) {
        m_Message = message;
    }
}
