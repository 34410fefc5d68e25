/* Stand-in for the platform library (mellano.epi.jms): the message-driven bean that runs the work sent in JMS messages. */
package mellano.epi.jms;

import mellano.epi.session.EpiSessionPool;
import mellano.epi.util.TimeManagerFactory;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Queue;

/**
 * Message-driven bean that runs the work ({@link MsgRunnable}) carried by an object message, in a
 * pooled session. Work that is a {@link ConfiguredListener} is told its queue and waits (asking
 * canRunNow() every {@link #pollIntervalMillisCN} ms) until it can run or the poll timeout has
 * passed. An exception from the work reaches the consumer, which delivers the message again.
 */
public class JmsRunBean implements MessageDrivenBean, MessageListener {

    static final long serialVersionUID = 1L;

    public static final int defaultPollTimeoutMillisCN = 60000;
    public static final int pollIntervalMillisCN = 200;

    private transient MessageDrivenContext m_Context;
    private int m_PollTimeoutMillis = defaultPollTimeoutMillisCN;

    public JmsRunBean() {
    }

    public void setMessageDrivenContext(MessageDrivenContext ctx) {
        m_Context = ctx;
    }

    public void ejbCreate() {
    }

    public void ejbRemove() {
    }

    /** How long work that is not ready may wait; 0 or less keeps the default. */
    public void setPollTimeoutMillis(int pollTimeoutMillis) {
        m_PollTimeoutMillis = (pollTimeoutMillis > 0) ? pollTimeoutMillis : defaultPollTimeoutMillisCN;
    }

    /** True when a message born at <code>birthMillis</code> is older than <code>timeoutMillis</code> (0: never). */
    public static boolean didTimeOut(long birthMillis, int timeoutMillis) {
        return timeoutMillis > 0
            && TimeManagerFactory.get().getCurrentTimeMillis() - birthMillis > timeoutMillis;
    }

    public void onMessage(Message message) {
        final MsgRunnable work;
        String queueName = null;
        try {
            work = (MsgRunnable)((ObjectMessage)message).getObject();
            if (message.getJMSDestination() instanceof Queue) {
                queueName = ((Queue)message.getJMSDestination()).getQueueName();
            }
        }
        catch (JMSException e) {
            throw new IllegalStateException(Msg.def.get(Msg.expBadMessageCN, String.valueOf(message)), e);
        }
        if (work instanceof NoExceptionToMdbRunMsg) {
            ((NoExceptionToMdbRunMsg)work).setMessage(message);
        }
        if (work instanceof ConfiguredListener) {
            ConfiguredListener listener = (ConfiguredListener)work;
            listener.setDestinationName(queueName);
            if (!waitUntilReady(listener)) {
                EpiSessionPool.runInPooledSession(new Runnable() {
                    public void run() {
                        ((ConfiguredListener)work).pollTimeout();
                    }
                });
                return;
            }
        }
        EpiSessionPool.runInPooledSession(work);
    }

    private boolean waitUntilReady(final ConfiguredListener listener) {
        long end = System.currentTimeMillis() + m_PollTimeoutMillis;
        final boolean[] ready = new boolean[1];
        while (true) {
            EpiSessionPool.runInPooledSession(new Runnable() {
                public void run() {
                    ready[0] = listener.canRunNow();
                }
            });
            if (ready[0]) {
                return true;
            }
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            try {
                Thread.sleep(pollIntervalMillisCN);
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
