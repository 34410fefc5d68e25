/* Stand-in for the platform library (mellano.epi.util): a Date that cannot be changed. */
package mellano.epi.util;

import java.util.Date;

/**
 * A Date whose time cannot be changed after it is built.
 */
public class ImmutableDate extends Date {

    static final long serialVersionUID = 1L;

    private final boolean m_Built;

    public ImmutableDate(long time) {
        super(time);
        m_Built = true;
    }

    public void setTime(long time) {
        if (m_Built) {
            throw new UnsupportedOperationException("ImmutableDate cannot be changed");
        }
        super.setTime(time);
    }

    public void setYear(int year) {
        throw new UnsupportedOperationException("ImmutableDate cannot be changed");
    }

    public void setMonth(int month) {
        throw new UnsupportedOperationException("ImmutableDate cannot be changed");
    }

    public void setDate(int date) {
        throw new UnsupportedOperationException("ImmutableDate cannot be changed");
    }

    public void setHours(int hours) {
        throw new UnsupportedOperationException("ImmutableDate cannot be changed");
    }

    public void setMinutes(int minutes) {
        throw new UnsupportedOperationException("ImmutableDate cannot be changed");
    }

    public void setSeconds(int seconds) {
        throw new UnsupportedOperationException("ImmutableDate cannot be changed");
    }

    public Object clone() {
        return new Date(getTime());
    }
}
