/*
 * Input for closeRootProcInst, adding only its own serialization version to RootManageInput.
 */
package mellano.bpm.ejb;

public class RootCloseInput extends RootManageInput
{
    static final long serialVersionUID = -4460721699259334855L;
}
