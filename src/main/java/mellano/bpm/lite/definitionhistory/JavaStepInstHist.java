/*
 * Java step history; it adds nothing to the output-recording base type.
 */
package mellano.bpm.lite.definitionhistory;

public class JavaStepInstHist extends OutParamStepInstHist
{
   private static final long serialVersionUID = 1L;
}
