package mellano.bpm.event;

import java.io.Serializable;

/**
 * Base of the structured values an exported event carries (process, step, fault and alarm
 * inputs). Each subclass names its values by the keys it returns from {@link #keys()}, and
 * reads and writes them by their position there.
 */
public abstract class BpmInput implements Serializable
{
  private static final long serialVersionUID = 4213395082722340261L;

  protected BpmInput()
  {
  }

  /**
   * The keys of the values of this input; a key's position is its index.
   */
  protected abstract String[] keys();

  /**
   * @return a copy of the keys of the values of this input
   */
  public String[] getKeys()
  {
    // A copy, so callers cannot change the keys whose positions the subclass relies on.
    return keys().clone();
  }

  /**
   * @return the position of <code>key</code> among {@link #keys()}, or -1 if it is not one of
   *         them
   */
  public int indexOf(String key)
  {
    String[] keys = keys();
    for (int i = 0; i < keys.length; i++) {
      // A null key matches nothing and gives -1; if keys repeat, the first position wins.
      if (keys[i].equals(key)) {
        return i;
      }
    }
    return -1;
  }

  public abstract Serializable getValue(String key);

  public abstract void setValue(String key, Serializable value);
}
