package mellano.bpm;

import mellano.epi.session.EpiSessionContext;

/**
 * <p>
 * Class that returns the current session's principal name as TestTag.
 * </p>
 *
 */
public class SessionUserTestTagGenerator implements TestTagGenerator {
	@Override
	public String getTestTag() {
		// Reads the current session each call; it assumes a session exists on this thread.
		return EpiSessionContext.getCurrentSession().getPrincipalName();
	}
}
