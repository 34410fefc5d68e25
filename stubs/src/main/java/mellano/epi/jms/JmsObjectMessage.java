/* Stand-in for a JMS provider's object message (javax.jms.ObjectMessage) of the in-process JMS manager. */
package mellano.epi.jms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageFormatException;
import javax.jms.ObjectMessage;

/**
 * An object message: the body is kept serialized, as a broker would carry it, and each
 * getObject() gives a new copy.
 */
public class JmsObjectMessage implements ObjectMessage {

    private byte[] m_Body;
    private String m_MessageId;
    private long m_Timestamp;
    private String m_CorrelationId;
    private Destination m_ReplyTo;
    private Destination m_Destination;
    private int m_DeliveryMode = DEFAULT_DELIVERY_MODE;
    private boolean m_Redelivered;
    private String m_Type;
    private long m_Expiration;
    private int m_Priority = DEFAULT_PRIORITY;
    private final Map m_Properties = new HashMap();

    /**
     * A JMS provider throws MessageNotWriteableException when the body of a received message is
     * set before clearBody(). This stub keeps no read-only state, so setObject always replaces the
     * body, and clearBody() only drops the bytes.
     */
    public void setObject(Serializable object) throws JMSException {
        if (object == null) {
            m_Body = null;
            return;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            oos.close();
            m_Body = bos.toByteArray();
        }
        catch (IOException e) {
            JMSException je = new MessageFormatException(Msg.def.get(Msg.expCannotSerializeCN, object.getClass().getName()));
            je.setLinkedException(e);
            je.initCause(e);
            throw je;
        }
    }

    public Serializable getObject() throws JMSException {
        if (m_Body == null) {
            return null;
        }
        try {
            ObjectInputStream ois = new ContextObjectInputStream(new ByteArrayInputStream(m_Body));
            try {
                return (Serializable)ois.readObject();
            }
            finally {
                ois.close();
            }
        }
        catch (Exception e) {
            JMSException je = new MessageFormatException(Msg.def.get(Msg.expCannotDeserializeCN, m_MessageId));
            je.setLinkedException(e);
            je.initCause(e);
            throw je;
        }
    }

    /** Resolves classes through the thread's context class loader first. */
    private static class ContextObjectInputStream extends ObjectInputStream {
        ContextObjectInputStream(InputStream in) throws IOException {
            super(in);
        }

        protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl != null) {
                try {
                    return Class.forName(desc.getName(), false, cl);
                }
                catch (ClassNotFoundException e) {
                    // fall back to the default resolution
                }
            }
            return super.resolveClass(desc);
        }
    }

    public String getJMSMessageID() {
        return m_MessageId;
    }

    public void setJMSMessageID(String id) {
        m_MessageId = id;
    }

    public long getJMSTimestamp() {
        return m_Timestamp;
    }

    public void setJMSTimestamp(long timestamp) {
        m_Timestamp = timestamp;
    }

    public byte[] getJMSCorrelationIDAsBytes() {
        return (m_CorrelationId == null) ? null : m_CorrelationId.getBytes();
    }

    public void setJMSCorrelationIDAsBytes(byte[] id) {
        m_CorrelationId = (id == null) ? null : new String(id);
    }

    public void setJMSCorrelationID(String id) {
        m_CorrelationId = id;
    }

    public String getJMSCorrelationID() {
        return m_CorrelationId;
    }

    public Destination getJMSReplyTo() {
        return m_ReplyTo;
    }

    public void setJMSReplyTo(Destination replyTo) {
        m_ReplyTo = replyTo;
    }

    public Destination getJMSDestination() {
        return m_Destination;
    }

    public void setJMSDestination(Destination destination) {
        m_Destination = destination;
    }

    public int getJMSDeliveryMode() {
        return m_DeliveryMode;
    }

    public void setJMSDeliveryMode(int mode) {
        m_DeliveryMode = mode;
    }

    public boolean getJMSRedelivered() {
        return m_Redelivered;
    }

    public void setJMSRedelivered(boolean redelivered) {
        m_Redelivered = redelivered;
    }

    public String getJMSType() {
        return m_Type;
    }

    public void setJMSType(String type) {
        m_Type = type;
    }

    public long getJMSExpiration() {
        return m_Expiration;
    }

    public void setJMSExpiration(long expiration) {
        m_Expiration = expiration;
    }

    public int getJMSPriority() {
        return m_Priority;
    }

    public void setJMSPriority(int priority) {
        m_Priority = priority;
    }

    public void clearProperties() {
        m_Properties.clear();
    }

    public boolean propertyExists(String name) {
        return m_Properties.containsKey(name);
    }

    public boolean getBooleanProperty(String name) throws JMSException {
        Object v = m_Properties.get(name);
        if (v == null || v instanceof String) {
            return Boolean.valueOf((String)v).booleanValue();
        }
        if (v instanceof Boolean) {
            return ((Boolean)v).booleanValue();
        }
        throw formatError(name, "boolean");
    }

    public byte getByteProperty(String name) throws JMSException {
        Object v = m_Properties.get(name);
        if (v instanceof Byte) {
            return ((Byte)v).byteValue();
        }
        if (v == null || v instanceof String) {
            return Byte.parseByte((String)v);
        }
        throw formatError(name, "byte");
    }

    public short getShortProperty(String name) throws JMSException {
        Object v = m_Properties.get(name);
        if (v instanceof Short || v instanceof Byte) {
            return ((Number)v).shortValue();
        }
        if (v == null || v instanceof String) {
            return Short.parseShort((String)v);
        }
        throw formatError(name, "short");
    }

    public int getIntProperty(String name) throws JMSException {
        Object v = m_Properties.get(name);
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
            return ((Number)v).intValue();
        }
        if (v == null || v instanceof String) {
            return Integer.parseInt((String)v);
        }
        throw formatError(name, "int");
    }

    public long getLongProperty(String name) throws JMSException {
        Object v = m_Properties.get(name);
        if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
            return ((Number)v).longValue();
        }
        if (v == null || v instanceof String) {
            return Long.parseLong((String)v);
        }
        throw formatError(name, "long");
    }

    public float getFloatProperty(String name) throws JMSException {
        Object v = m_Properties.get(name);
        if (v instanceof Float) {
            return ((Float)v).floatValue();
        }
        if (v == null || v instanceof String) {
            return Float.parseFloat((String)v);
        }
        throw formatError(name, "float");
    }

    public double getDoubleProperty(String name) throws JMSException {
        Object v = m_Properties.get(name);
        if (v instanceof Double || v instanceof Float) {
            return ((Number)v).doubleValue();
        }
        if (v == null || v instanceof String) {
            return Double.parseDouble((String)v);
        }
        throw formatError(name, "double");
    }

    public String getStringProperty(String name) {
        Object v = m_Properties.get(name);
        return (v == null) ? null : v.toString();
    }

    public Object getObjectProperty(String name) {
        return m_Properties.get(name);
    }

    public Enumeration getPropertyNames() {
        return Collections.enumeration(m_Properties.keySet());
    }

    /**
     * JMS makes the properties of a received message read-only, throwing
     * MessageNotWriteableException, and rejects a null or empty name with
     * IllegalArgumentException. The property setters in this stub check neither.
     */
    public void setBooleanProperty(String name, boolean value) {
        m_Properties.put(name, Boolean.valueOf(value));
    }

    public void setByteProperty(String name, byte value) {
        m_Properties.put(name, Byte.valueOf(value));
    }

    public void setShortProperty(String name, short value) {
        m_Properties.put(name, Short.valueOf(value));
    }

    public void setIntProperty(String name, int value) {
        m_Properties.put(name, Integer.valueOf(value));
    }

    public void setLongProperty(String name, long value) {
        m_Properties.put(name, Long.valueOf(value));
    }

    public void setFloatProperty(String name, float value) {
        m_Properties.put(name, Float.valueOf(value));
    }

    public void setDoubleProperty(String name, double value) {
        m_Properties.put(name, Double.valueOf(value));
    }

    public void setStringProperty(String name, String value) {
        m_Properties.put(name, value);
    }

    public void setObjectProperty(String name, Object value) throws JMSException {
        // JMS accepts only Boolean, Byte, Short, Integer, Long, Float, Double and String here.
        // This check lets any Number through, so a BigDecimal value is stored instead of rejected.
        if (value != null && !(value instanceof String || value instanceof Number || value instanceof Boolean)) {
            throw formatError(name, value.getClass().getName());
        }
        m_Properties.put(name, value);
    }

    /** Messages are acknowledged by the consumer when the bean returns. */
    public void acknowledge() {
    }

    public void clearBody() {
        m_Body = null;
    }

    private JMSException formatError(String name, String type) {
        return new MessageFormatException(Msg.def.get(Msg.expPropertyTypeCN, name, type));
    }

    public String toString() {
        return "{JmsObjectMessage id=" + m_MessageId + " dest=" + m_Destination + " priority=" + m_Priority + "}";
    }
}
