/*
 * Reuses JmsRunBean unchanged under a step-specific type, adding only a fixed serialVersionUID.
 */
package mellano.bpm;

import mellano.epi.jms.JmsRunBean;

public class JmsStepBean extends JmsRunBean {
	static final long serialVersionUID = 1L;
}
