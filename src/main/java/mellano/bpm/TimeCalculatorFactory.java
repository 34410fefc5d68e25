package mellano.bpm;

import mellano.epi.error.SingletonAlreadySetException;
import mellano.epi.error.SingletonNotSetException;

/** Singleton used to retrieve the implementation of time calculator.
 * @see TimeCalculator
 */
public abstract class TimeCalculatorFactory {

  /**
   * Static and unsynchronized; set is expected to happen once at startup, before any get.
   */
  private static TimeCalculator timeCalculator;

  private TimeCalculatorFactory() {
  }

  /** returns a implementation of time calculator.
   *  @return implemtation of TimeCalculator
   */
  public static TimeCalculator get() {
    // Fails fast with a message naming the settings area where the implementation is configured.
    if (timeCalculator == null)
      throw new SingletonNotSetException(Msg.def.get(263,TimeCalculator.class.getName(),"BPM Miscellaneous Settings"));
    else
      return timeCalculator;
  }

  /** sets the implemtation object of TimeCalculator to be used.
   *  @param timeCalc
   *         implemtation of TimeCalculator
   *  @throws SingletonAlreadySetException
   */
  public static void set(TimeCalculator timeCalc)
      throws SingletonAlreadySetException {
    // A second set is refused until setNull clears the field, so a null passed here leaves the
    // slot open to be set again.
    if (TimeCalculatorFactory.timeCalculator != null)
      throw new SingletonAlreadySetException(Msg.def.get(261,TimeCalculator.class.getName()));
    else
      TimeCalculatorFactory.timeCalculator = timeCalc;
  }

  /** Sets the internal implemtation field to null
   */
  public static void setNull() {
    timeCalculator = null;
  }
}
