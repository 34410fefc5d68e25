/* Stand-in for the UI framework (com.mellano.uif.workspace): a form of the UI, the GUI context of a lite process. */
package com.mellano.uif.workspace;

import com.mellano.uif.data.UifDataset;

/**
 * A form of the UI, with the dataset of its data models.
 */
public class UifForm {

    private final UifDataset m_Dataset;

    public UifForm(UifDataset dataset) {
        m_Dataset = dataset;
    }

    public UifDataset getDataset() {
        return m_Dataset;
    }
}
