/* Stand-in for the UI framework's data model (com.mellano.uif.data): the dataset a data model belongs to. */
package com.mellano.uif.data;

/**
 * The dataset a data model belongs to, as the data model holds it.
 */
public class DatasetInfra extends UifDataset {

    public DatasetInfra() {
    }
}
