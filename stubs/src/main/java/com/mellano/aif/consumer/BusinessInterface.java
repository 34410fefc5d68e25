/* Stand-in for the integration framework (com.mellano.aif.consumer): the mark of a business interface. */
package com.mellano.aif.consumer;

/**
 * Marks an interface whose calls the integration framework carries to a registered
 * implementation (see {@link ServiceContext#createBusinessInterface}).
 */
public interface BusinessInterface {
}
