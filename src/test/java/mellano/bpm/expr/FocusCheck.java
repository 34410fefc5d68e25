package mellano.bpm.expr;

/**
 * The executor of the process FocusCheck (test resource mellano/bpm/FocusCheck.xml), which
 * StepInstTest deploys: its two steps run in the server as StepInstCheck runs its own.
 */
public class FocusCheck extends StepInstCheck
{
}
