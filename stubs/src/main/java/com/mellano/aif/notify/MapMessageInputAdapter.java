/* Stand-in for the integration framework (com.mellano.aif.notify): an input that writes into a JMS map message. */
package com.mellano.aif.notify;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.MapMessage;

/**
 * Makes inputs that write into a JMS map message: text as strings, dates as their time in
 * milliseconds (a long), numbers, booleans, characters and byte arrays as they are, anything
 * else by toString.
 */
public class MapMessageInputAdapter {

    private MapMessageInputAdapter() {
    }

    public static Input createInput(MapMessage message) {
        return new MessageInput(message);
    }

    private static class MessageInput extends Input {

        static final long serialVersionUID = 1L;

        private final transient MapMessage m_Message;

        MessageInput(MapMessage message) {
            m_Message = message;
        }

        public void setValue(String key, Serializable value) {
            try {
                if (value == null || value instanceof String) {
                    m_Message.setString(key, (String) value);
                }
                else if (value instanceof Date) {
                    m_Message.setLong(key, ((Date) value).getTime());
                }
                else if (value instanceof Number || value instanceof Boolean
                         || value instanceof Character || value instanceof byte[]) {
                    m_Message.setObject(key, value);
                }
                else {
                    m_Message.setString(key, value.toString());
                }
            }
            catch (JMSException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }

        public Serializable getValue(String key) {
            try {
                return (Serializable) m_Message.getObject(key);
            }
            catch (JMSException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }

        public Iterator keysIterator() {
            try {
                List keys = new ArrayList();
                for (Enumeration e = m_Message.getMapNames(); e.hasMoreElements();) {
                    keys.add(e.nextElement());
                }
                return keys.iterator();
            }
            catch (JMSException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
    }
}
