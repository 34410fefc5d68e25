/*
 * Static helpers for lite process code. Each helper casts the given LiteProcInstInfo to
 * LiteProcInst, so callers must pass a real process instance. The helpers reach process variables,
 * build untyped data models through the client process host, or return the form that serves as the
 * GUI context.
 */
package mellano.bpm.lite;

import com.mellano.uif.data.UifDataModel;
import com.mellano.uif.workspace.UifForm;

/**
 *  This class implements all the public useful methods for lite process.
 */
public class AscfUtil {

    public static AscfProcessVariables getProcessVariables(LiteProcInstInfo liteProcInstInfo) {
        return (AscfProcessVariables)((LiteProcInst)liteProcInstInfo).getProcessVariables();
    }

    // factory method
    public static UifDataModel createUntypedDataModel(LiteProcInstInfo liteProcInstInfo, Object ... objects) {

        // The variable arguments are name and value pairs, so an odd count is rejected before any
        // host call is made.
        if(objects.length % 2 != 0 ) {
            throw new LiteIllegalArgumentException("expEvenNumParams");
        }

        LiteProcInst liteProcInst = (LiteProcInst)liteProcInstInfo;

        // An empty metadata name asks the host for an untyped model; if the host returns null,
        // null is returned and no fields are set.
        UifDataModel untypedDM = (UifDataModel)((LiteClientProcessHost)liteProcInst
                    .getLiteFactory()
                    .getLiteProcessHost())
                    .createHostDomainObject(liteProcInst, "", UifDataModel.class);

        if (untypedDM != null) {
            // The loop advances i twice on each pass. For ("a", 1, "b", 2) it calls setValue("a",
            // 1) and then setValue("b", 2); names are converted with toString.
            for (int i = 0; i < objects.length; i++) {
                String fieldName = objects[i++].toString();
                Object value = objects[i];
                untypedDM.setValue(fieldName, value);
            }
        }
        return untypedDM;
    }
    
    /**
     * Get UifForm on which this workflow is running..
     * 
     */
    public static UifForm getForm(LiteProcInstInfo liteProcInstInfo) {
    	// Casts the extra context object's GUI context to UifForm, so this holds only when the
    	// process runs on a form.
    	return  (UifForm)((LiteProcInst)liteProcInstInfo).getExtraContextObject().getGuiContext();
    }


}
