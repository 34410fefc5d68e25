/* Stand-in for the integration framework (com.mellano.aif.notify): an event published to subscribers. */
package com.mellano.aif.notify;

import java.io.Serializable;

/**
 * An event published through the {@link EventPublisher}: its name, the entity it is about, and
 * its values. Inputs (structured values, such as the engine's process and step inputs) are values
 * set under their key.
 */
public class PublishedEvent extends Input {

    static final long serialVersionUID = 1L;

    private final String m_Name;
    private String m_EntityId;
    private String m_EntityType;

    public PublishedEvent(String name) {
        m_Name = name;
    }

    public String getName() {
        return m_Name;
    }

    public String getEntityId() {
        return m_EntityId;
    }

    public void setEntityId(String entityId) {
        m_EntityId = entityId;
    }

    public String getEntityType() {
        return m_EntityType;
    }

    public void setEntityType(String entityType) {
        m_EntityType = entityType;
    }

    public void setInput(String key, Serializable input) {
        setValue(key, input);
    }

    public Serializable getInput(String key) {
        return getValue(key);
    }

    public String toString() {
        return "PublishedEvent[" + m_Name + ", " + m_EntityType + ":" + m_EntityId + "]";
    }
}
