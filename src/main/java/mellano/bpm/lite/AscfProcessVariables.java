/*
 * Extends process variables with UIF data models: creating them through the dataset, looking them
 * up by name, and adding or removing them. It also chooses the class that wraps plain, non-model
 * variable values.
 */
package mellano.bpm.lite;

import mellano.bpm.ProcessVariables;
import mellano.core.vo.VoMetaData;

import com.mellano.uif.data.UifDataModel;
import com.mellano.uif.data.UifDataset;

public interface AscfProcessVariables extends ProcessVariables {
    UifDataModel createDataModel(String name, UifDataset.DataModelType type, boolean bDetached);
    UifDataModel createDataModel(String name, UifDataset.DataModelType type, VoMetaData metaData, boolean bDetached);
    UifDataModel createDataModel(String name, UifDataset.DataModelType type, String backendId, String metadataName, boolean bDetached);

    UifDataModel getDataModelByName(String name);

    void addDataModel(UifDataModel dm);
    void removeDataModel(UifDataModel dm);

    void setUifDataModelClassForNonDataModelEntries(Class<? extends UifDataModel> clzz);

}
