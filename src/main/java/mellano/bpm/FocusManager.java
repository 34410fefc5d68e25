package mellano.bpm;

/**
 * The Focus Manager interface.
 */
public interface FocusManager
{
    /**
     * Parses a focus string into a Focus; implementations throw RuntimeException on invalid input.
     */
    Focus valueOf(String focusString);
    public Focus createFocus(FocusKind pFocusKind, String pFocusType, String pathId);
}
