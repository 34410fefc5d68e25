package mellano.bpm;

/**
 * Thrown when a child BusProc definition referenced by a parent BusProc cannot be found.
 */
public class ChildBusProcNotFoundException extends BusProcNotFoundException {

    static final long serialVersionUID = -402460926893059217L;

    ChildBusProcNotFoundException(String parentBusProc,
                                  BusProcNotFoundException bpnfe) {
        // Message 382 names the missing child by id when the cause has one, else by name. The
        // lookup kind is always recorded as name, with the parent as the key.
        super(Msg.def.get( 382, parentBusProc,
                           (bpnfe.getBusProcId() == null) ? "name" : "id",
                           (bpnfe.getBusProcId() == null) ?
                                 bpnfe.getBusProcName() : bpnfe.getBusProcId()),
                           parentBusProc, LookupKeyKind.nameCN, bpnfe);
    }
}
