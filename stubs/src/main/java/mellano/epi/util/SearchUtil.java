/* Stand-in for the platform library (mellano.epi.util): adaptive searches for a tuning value. */
package mellano.epi.util;

/**
 * Searches for a tuning value from experiments. An adaptive "too high" search estimates the
 * smallest value that is high enough: each experiment reports whether the estimate in use was
 * high enough (too high); the estimate then moves down a quarter of its distance to the minimum,
 * or else doubles (at least +1), always within [minimum, maximum].
 */
public class SearchUtil {

    /** Settings of a too-high search. */
    public static class TooHighSearchParameters {

        int m_InitialGuess;
        int m_MinimumAnswer;
        int m_MaximumAnswer = Integer.MAX_VALUE;

        public TooHighSearchParameters() {
        }

        public void setInitialGuess(int guess) {
            m_InitialGuess = guess;
        }

        public void setMinimumAnswer(int min) {
            m_MinimumAnswer = min;
        }

        public void setMaximumAnswer(int max) {
            m_MaximumAnswer = max;
        }
    }

    /** An estimate refined by experiments. */
    public interface AdaptiveTooHighSearch {

        int getEstimatedSolution();

        /** Reports whether the current estimate proved high enough (true) or too low (false). */
        void addExperimentalResult(boolean wasTooHigh);
    }

    public static AdaptiveTooHighSearch newAdaptiveTooHighSearch(TooHighSearchParameters p) {
        return new AdaptiveSearch(p.m_InitialGuess, p.m_MinimumAnswer, p.m_MaximumAnswer);
    }

    /** A search whose calls are synchronized, for sharing between threads. */
    public static AdaptiveTooHighSearch synchronizedTooHighAdaptiveSearch(Object search) {
        final AdaptiveTooHighSearch s = (AdaptiveTooHighSearch)search;
        return new AdaptiveTooHighSearch() {
            public synchronized int getEstimatedSolution() {
                return s.getEstimatedSolution();
            }

            public synchronized void addExperimentalResult(boolean wasTooHigh) {
                s.addExperimentalResult(wasTooHigh);
            }
        };
    }

    static class AdaptiveSearch implements AdaptiveTooHighSearch {

        private final int m_Min;
        private final int m_Max;
        private int m_Guess;

        AdaptiveSearch(int guess, int min, int max) {
            if (max < min) {
                throw new IllegalArgumentException("maximum " + max + " < minimum " + min);
            }
            m_Min = min;
            m_Max = max;
            m_Guess = Math.max(min, Math.min(max, guess));
        }

        public int getEstimatedSolution() {
            return m_Guess;
        }

        public void addExperimentalResult(boolean wasTooHigh) {
            long g = m_Guess;
            if (wasTooHigh) {
                g = g - Math.max((g - m_Min) / 4, g > m_Min ? 1 : 0);
            }
            else {
                g = Math.max(g * 2, g + 1);
            }
            m_Guess = (int)Math.max(m_Min, Math.min(m_Max, g));
        }
    }
}
