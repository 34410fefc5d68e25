/* Stand-in for the integration framework (com.mellano.aif.consumer): an operation registered by name. */
package com.mellano.aif.consumer;

import java.util.Map;

/**
 * An operation registered by name in the {@link com.mellano.aif.repository.OperationStore}: takes
 * named inputs and gives named outputs.
 */
public interface Operation {

    Map execute(ServiceContext context, Map inputs, OperationInfo info) throws Exception;
}
