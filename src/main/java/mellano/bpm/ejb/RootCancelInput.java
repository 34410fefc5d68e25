/*
 * Input for cancelRootProcInst, adding only its own serialization version to RootManageInput.
 */
package mellano.bpm.ejb;

public class RootCancelInput extends RootManageInput
{
    static final long serialVersionUID = 408531678747838225L;
}
