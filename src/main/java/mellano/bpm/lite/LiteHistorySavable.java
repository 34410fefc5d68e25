package mellano.bpm.lite;

/**
 * Tagging interface used to identify application History classes.
 *
 */

public interface LiteHistorySavable {}
