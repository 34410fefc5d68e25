/* Stand-in for the UI framework's data model (com.mellano.uif.data): a node of the tree of data models. */
package com.mellano.uif.data;

/**
 * A named node of the tree of data models.
 */
public interface UifDataModelBase {

    String getName();

    /** True if this node is <code>node</code> or lies below it. */
    boolean isDescendantOf(UifDataModelBase node);
}
