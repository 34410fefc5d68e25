/*
 * Holds one process-wide PartitionController. get throws SingletonNotSetException until set has
 * been called. set throws SingletonAlreadySetException while a controller is already present.
 * setNull clears the slot, so a new controller can be set.
 */
package mellano.bpm;

import mellano.epi.error.SingletonAlreadySetException;
import mellano.epi.error.SingletonNotSetException;

public abstract class PartitionControllerFactory
{
    private static PartitionController partitionController;

    private PartitionControllerFactory() {}

    public static PartitionController get()
    {
        if ( partitionController == null )
            throw new SingletonNotSetException( Msg.def.get( 263,
                                                             PartitionController.class.getName(),
                                                             "BPM Miscellaneous Settings") );
        return partitionController;
    }

    public static void set( PartitionController partitionController )
        throws SingletonAlreadySetException
    {
        if ( PartitionControllerFactory.partitionController != null )
            throw new SingletonAlreadySetException( Msg.def.get( 261,
                                                                PartitionController.class.getName() ) );
        PartitionControllerFactory.partitionController = partitionController ;
    }
    /**
     * Clears the slot so that set can succeed again. After this, get throws until a new controller
     * is set.
     */
    public static void setNull() {
        PartitionControllerFactory.partitionController = null ;
    }
}
