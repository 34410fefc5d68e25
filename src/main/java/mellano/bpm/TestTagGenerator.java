package mellano.bpm;

/** Provides the machine testing tag. */
public interface TestTagGenerator {

    /** Gets the machine testing tag.*/
    public String getTestTag();

}
