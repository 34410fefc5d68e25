/* Stand-in for the platform library (mellano.epi.jms): the JMS manager service, with its own in-process queues. */
package mellano.epi.jms;

import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.management.ConfigurableCls;
import mellano.epi.management.ManagementException;
import mellano.epi.management.Registerable;
import mellano.epi.management.Unregisterable;
import mellano.epi.session.EpiSessionContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageListener;

/**
 * The JMS manager service (settings: the common ones, see ConfigurableCls), the broker being its
 * own: in-process queues whose messages (serialized object messages) are taken by the highest
 * JMS priority first, then in the order sent, by consumer threads that hand each to an instance
 * of the configured run bean. A message whose bean throws is delivered again, up to
 * {@link #maxDeliveriesCN} deliveries in all; messages wait in the queue until a consumer is
 * configured. register() makes it the JMS manager known by its name (the first one registered is
 * also the default).
 */
public class JmsManagerCls extends ConfigurableCls implements JmsManager, Registerable, Unregisterable {

    public static final int maxDeliveriesCN = 4;

    private static final Log s_Log = LogManagerFactory.get().find(JmsManagerCls.class);

    private final Map m_Queues = new HashMap();
    private final List m_Consumers = new ArrayList();
    private final AtomicLong m_Seq = new AtomicLong();

    public JmsManagerCls(HashMap initialSettings) throws ManagementException {
        super(initialSettings);
    }

    public void register() {
        JmsManagerFactory.set(getName(), this);
    }

    /** Withdraws the manager and stops its consumers. */
    public void unregister() {
        JmsManagerFactory.remove(getName());
        List consumers;
        synchronized (m_Consumers) {
            consumers = new ArrayList(m_Consumers);
            m_Consumers.clear();
        }
        for (int i = 0; i < consumers.size(); i++) {
            ((Thread)consumers.get(i)).interrupt();
        }
    }

    public Destination getDestination(String name) throws JmsEpiException {
        if (name == null || name.length() == 0) {
            throw new JmsEpiException(Msg.def.get(Msg.expNoQueueNameCN, getName()));
        }
        return queue(name).dest;
    }

    public void sendToJmsRunBean(Destination dest, int priority, MsgRunnable work) throws JmsEpiException {
        final QueueState q = queueOf(dest);
        final Envelope env = new Envelope(message(q, priority, work), m_Seq.incrementAndGet());
        EpiSessionContext.addAfterCommitAction(new Runnable() {
            public void run() {
                q.messages.put(env);
            }

            public String toString() {
                return "{send " + env.message + "}";
            }
        });
    }

    public void sendToJmsRunBeanNow(Destination dest, int priority, MsgRunnable work) throws JmsEpiException {
        QueueState q = queueOf(dest);
        q.messages.put(new Envelope(message(q, priority, work), m_Seq.incrementAndGet()));
    }

    public void addConfiguredConsumer(String queueName, String beanClassName, Integer numListeners,
        Integer pollTimeoutMillis) throws JmsEpiException {
        QueueState q = queue(queueName);
        int n = (numListeners != null) ? numListeners.intValue() : 1;
        for (int i = 0; i < n; i++) {
            MessageListener bean = newBean(beanClassName);
            if (bean instanceof JmsRunBean && pollTimeoutMillis != null) {
                ((JmsRunBean)bean).setPollTimeoutMillis(pollTimeoutMillis.intValue());
            }
            Thread t = new Thread(new Consumer(q, bean), "jms-" + queueName + "-" + (i + 1));
            t.setDaemon(true);
            synchronized (m_Consumers) {
                m_Consumers.add(t);
            }
            t.start();
        }
    }

    /** Number of messages waiting in the queue. */
    public int getQueueDepth(String queueName) {
        return queue(queueName).messages.size();
    }

    private MessageListener newBean(String beanClassName) throws JmsEpiException {
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            Class c = (cl != null) ? Class.forName(beanClassName, true, cl) : Class.forName(beanClassName);
            MessageListener bean = (MessageListener)c.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
            if (bean instanceof JmsRunBean) {
                ((JmsRunBean)bean).ejbCreate();
            }
            return bean;
        }
        catch (Exception e) {
            throw new JmsEpiException(Msg.def.get(Msg.expBadBeanClassCN, beanClassName), e);
        }
    }

    private JmsObjectMessage message(QueueState q, int priority, MsgRunnable work) throws JmsEpiException {
        JmsObjectMessage msg = new JmsObjectMessage();
        try {
            msg.setObject(work);
        }
        catch (JMSException e) {
            throw new JmsEpiException(e.getMessage(), e);
        }
        msg.setJMSDestination(q.dest);
        msg.setJMSPriority(priority);
        // PERSISTENT is only a header value here: the envelope lives in the in-memory queue, so a
        // waiting message is lost when the process ends, unlike persistent delivery by a JMS
        // provider, which survives a provider restart.
        msg.setJMSDeliveryMode(DeliveryMode.PERSISTENT);
        msg.setJMSTimestamp(System.currentTimeMillis());
        msg.setJMSMessageID("ID:" + getName() + "-" + m_Seq.incrementAndGet());
        return msg;
    }

    private QueueState queueOf(Destination dest) throws JmsEpiException {
        if (!(dest instanceof JmsQueue)) {
            throw new JmsEpiException(Msg.def.get(Msg.expForeignDestinationCN, String.valueOf(dest), getName()));
        }
        return queue(((JmsQueue)dest).getQueueName());
    }

    private QueueState queue(String name) {
        synchronized (m_Queues) {
            QueueState q = (QueueState)m_Queues.get(name);
            if (q == null) {
                q = new QueueState(new JmsQueue(name));
                m_Queues.put(name, q);
            }
            return q;
        }
    }

    private static class QueueState {
        final JmsQueue dest;
        final PriorityBlockingQueue messages = new PriorityBlockingQueue();

        QueueState(JmsQueue dest) {
            this.dest = dest;
        }
    }

    private static class Envelope implements Comparable {
        final JmsObjectMessage message;
        final long seq;
        int deliveries;

        Envelope(JmsObjectMessage message, long seq) {
            this.message = message;
            this.seq = seq;
        }

        public int compareTo(Object o) {
            Envelope other = (Envelope)o;
            int p1 = message.getJMSPriority();
            int p2 = other.message.getJMSPriority();
            if (p1 != p2) {
                return (p1 > p2) ? -1 : 1;
            }
            return (seq < other.seq) ? -1 : ((seq == other.seq) ? 0 : 1);
        }
    }

    private class Consumer implements Runnable {
        private final QueueState m_Queue;
        private final MessageListener m_Bean;

        Consumer(QueueState queue, MessageListener bean) {
            m_Queue = queue;
            m_Bean = bean;
        }

        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                Envelope env;
                try {
                    env = (Envelope)m_Queue.messages.take();
                }
                catch (InterruptedException e) {
                    return;
                }
                env.deliveries++;
                env.message.setJMSRedelivered(env.deliveries > 1);
                try {
                    m_Bean.onMessage(env.message);
                }
                catch (Throwable t) {
                    if (env.deliveries < maxDeliveriesCN) {
                        if (s_Log.canLogWarning()) {
                            s_Log.warning(Msg.def.get(Msg.wrnRedeliveringCN, String.valueOf(env.message)), t);
                        }
                        m_Queue.messages.put(env);
                    }
                    else if (s_Log.canLogError()) {
                        s_Log.error(Msg.def.get(Msg.errMessageDroppedCN, String.valueOf(env.message)), t);
                    }
                }
            }
        }
    }
}
