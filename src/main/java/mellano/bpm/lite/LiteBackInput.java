/*
 * Input for a back step; it adds nothing to LiteExecInput.
 */
package mellano.bpm.lite;

public class LiteBackInput extends LiteExecInput {}
