package mellano.bpm;

import mellano.epi.error.EpiUnsupportedOperationException;
import mellano.epi.error.ReadOnlyAttributeException;
import mellano.epi.lock.Lock;

import java.io.Serializable;

/**
 * Implementation class for marker interface that represents a transient root context.
 * 
 * @see TransientRootContext
 */
public class TransientRootContextCls implements TransientRootContext {

  /**
   * Resolved once, when the class is initialized.
   */
  private static final String NOT_IMPLEMENTED_MSG = Msg.def.get(638);

  /**
   * Required implementation of bpm engine interface - no functional work is done.
   */
  public void init(ProcInst parentProcess) {
    // do nothing
  }

  /**
   * User defined id is not supported for this implementation. The toString method is used instead
   * for this purpose.
   */
  public String getId() {
    // The id is the default Object.toString, so it differs per instance and per JVM run.
    return toString();
  }

  /**
   * User defined id assignment is not supported for this implementation.
   */
  public void setId(String id) throws ReadOnlyAttributeException {
    // Always throws, even though the declared exception is ReadOnlyAttributeException.
    throw new EpiUnsupportedOperationException(NOT_IMPLEMENTED_MSG);
  }

  /**
   * Required implementation of bpm engine interface - no functional work is done.
   */
  public void doRemove() {
    // do nothing
  }

  /**
   * No persistent data is associated with this implementation.
   */
  public Serializable getPrimaryKey() {
    // Always throws, since a transient context has no key; callers must not persist it.
    throw new EpiUnsupportedOperationException(NOT_IMPLEMENTED_MSG);
  }

  /**
   * No persistent data is associated with this implementation.
   */
  public Lock getLock() {
    // Always throws; there is no lock to take for a context that is not stored.
    throw new EpiUnsupportedOperationException(NOT_IMPLEMENTED_MSG);
  }

  /**
   * No persistent data is associated with this implementation.
   */
  public byte[] getMarshalledKey() {
    // Always throws, matching getPrimaryKey.
    throw new EpiUnsupportedOperationException(NOT_IMPLEMENTED_MSG);
  }
}
