/*
 * Keeps UIF data models among a lite process's variables. The three createDataModel overloads
 * forward to the UifDataset, which is found as the GUI context of the process host. They return
 * null when there is no process instance, when the host has no extra context, or when that context
 * is not a dataset. Lookup by name returns a stored data model as is. A plain value is wrapped
 * once in an instance of the configured class, and that instance is cached by name. Add and remove
 * key the shared process variable map by the model's own name.
 */
package mellano.bpm.lite;

import mellano.bpm.ProcessVariablesImpl;
import mellano.core.CoreRuntimeException;
import mellano.core.vo.VoMetaData;

import com.mellano.uif.data.UifDataModel;
import com.mellano.uif.data.UifDataset;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class AscfProcessVariablesImpl extends ProcessVariablesImpl implements AscfProcessVariables {

    /**
     * Holds one wrapper per variable name, created on the first lookup of a name whose value is
     * not a UifDataModel.
     */
    private HashMap<String, Object> simpleDmsMap = new HashMap<String, Object>();

    /**
     * Used when a plain value has to be wrapped; it can be replaced through
     * setUifDataModelClassForNonDataModelEntries.
     */
    private Class<? extends UifDataModel> clzzForUifDataModel = LiteSimpleDataModel.class;
    /**
     * The wrapper class needs a public constructor with exactly these parameters, taking the
     * variable map, the name and the current value, because getConstructor finds only public
     * constructors.
     */
    private Class params[] = {Map.class, String.class, Object.class};

    public AscfProcessVariablesImpl(LiteProcInst procInst) {
        super(procInst);
    }

    public UifDataModel createDataModel(String name, UifDataset.DataModelType type, boolean bDetached) {

        UifDataset uifDataset = getUifDataset();

        if (uifDataset != null) {
            return (UifDataModel)uifDataset.createDataModel(name, type, bDetached);
        }

        return null;
    }

    public UifDataModel createDataModel(String name, UifDataset.DataModelType type, VoMetaData metaData, boolean bDetached) {

        UifDataset uifDataset = getUifDataset();

        if (uifDataset != null) {
            return (UifDataModel)uifDataset.createDataModel(name, type, metaData, bDetached);
        }

        return null;
    }

    public UifDataModel createDataModel(String name, UifDataset.DataModelType type, String backendId, String metadataName, boolean bDetached) {

        UifDataset uifDataset = getUifDataset();

        if (uifDataset != null) {
            return (UifDataModel)uifDataset.createDataModel(name, type, backendId, metadataName, bDetached);
        }

        return null;
    }

    public UifDataModel getDataModelByName(String name) {
        // A null or empty name, a missing map, or a missing or null entry all give null.
        if (name != null && name.length() > 0) {
            Map procVarsMap = getProcessVarsMap();
            if (procVarsMap != null) {
                Object procVal = procVarsMap.get(name);
                if (procVal != null) {
                    if (procVal instanceof  UifDataModel) { return (UifDataModel)procVal; }
                    else {
                        // wrap plain values in a data model of the configured class, cached per name
                        if(!simpleDmsMap.containsKey(name)) {
                            // Each reflection failure is rethrown as a CoreRuntimeException, so a
                            // wrapper class without the constructor above fails here at lookup
                            // time.
                            try {
                                Constructor con = clzzForUifDataModel.getConstructor(params);
                                Object objs[] = {procVarsMap, name, procVal};
                                simpleDmsMap.put(name, con.newInstance(objs));
                            } catch (NoSuchMethodException nsme) {
                                throw new CoreRuntimeException(nsme);
                            } catch (InstantiationException ie) {
                                throw new CoreRuntimeException(ie);
                            } catch (InvocationTargetException ite) {
                                throw new CoreRuntimeException(ite);
                            } catch (IllegalAccessException iae) {
                                throw new CoreRuntimeException(iae);
                            }

                        }
                        // Once a name is cached, later lookups return the same wrapper, even if
                        // the variable's value has since been replaced in the map.
                        return (UifDataModel)simpleDmsMap.get(name);
                    }
                }
            }
        }
        return null;
    }

    /**
     * The model is stored under dm.getName(), which replaces any existing variable with that name;
     * a null model is ignored.
     */
    public void addDataModel(UifDataModel dm) {
        if (dm == null) { return; }
        Map procVarsMap = getProcessVarsMap();
        if (procVarsMap != null) {
            procVarsMap.put(dm.getName(), dm);
        }
    }

    /**
     * Removal is by name only, so it removes whatever entry is stored under the model's name.
     */
    public void removeDataModel(UifDataModel dm) {
        if (dm == null) { return; }
        Map procVarsMap = getProcessVarsMap();
        if (procVarsMap != null) {
            procVarsMap.remove(dm.getName());
        }
    }

    /**
     * Uses the inherited m_liteProcInst; the dataset is recognised only through the
     * ExtraContextObject interface.
     */
    private UifDataset getUifDataset() {

        if (m_liteProcInst == null) { return  null; }

        LiteProcessHost liteProcHost = m_liteProcInst.getLiteFactory().getLiteProcessHost();

        if (liteProcHost instanceof ExtraContextObject) {
            Object guiCtx = ((ExtraContextObject)liteProcHost).getGuiContext();
            if (guiCtx instanceof UifDataset) {
                return (UifDataset)guiCtx;
            }
        }

        return null;

    }

    /**
     * Applies only to names not yet in simpleDmsMap; wrappers that are already cached keep their
     * old class.
     */
    public void setUifDataModelClassForNonDataModelEntries(Class<? extends UifDataModel> clzz) {
        clzzForUifDataModel = clzz;
    }
}
