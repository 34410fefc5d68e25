/*
 * Holds the data for showing one page: a name plus five pairs of context-object and
 * context-mapping arrays, for showing, filling, show attributes, pre-fill output and proceeding.
 * It has no logic; setters store the given array reference and getters return it unchanged.
 */
package mellano.bpm;

public class ShowPage {
	private String name;
	/**
	 * All ten arrays start as null until their setter is called, so readers must check for null
	 * before iterating.
	 */
	private ContextObject[] showContext;
	private ContextMapping[] showContextMap;
	private ContextObject[] fillContext;
	private ContextMapping[] fillContextMap;
	/**
	 * These are exposed as getShowAttributes, setShowAttributes and getShowAttributesMap rather
	 * than under the field's short name.
	 */
	private ContextObject[] showAttrs;
	private ContextMapping[] showAttrsMap;
	private ContextObject[] preFillOutput;
	private ContextMapping[] preFillOutputMap;
	/**
	 * Nothing here checks that a context array and its mapping array have matching lengths.
	 */
	private ContextObject[] proceedContext;
	private ContextMapping[] proceedContextMap;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ContextObject[] getShowContext() {
		return showContext;
	}

	public void setShowContext(ContextObject[] showContext) {
		this.showContext = showContext;
	}

	public ContextObject[] getFillContext() {
		return fillContext;
	}

	public void setFillContext(ContextObject[] fillContext) {
		this.fillContext = fillContext;
	}

	public ContextObject[] getShowAttributes() {
		return showAttrs;
	}

	public void setShowAttributes(ContextObject[] showAttrs) {
		this.showAttrs = showAttrs;
	}

	public ContextObject[] getPreFillOutput() {
		return preFillOutput;
	}

	public void setPreFillOutput(ContextObject[] preFillOutput) {
		this.preFillOutput = preFillOutput;
	}

	public ContextObject[] getProceedContext() {
		return proceedContext;
	}

	public void setProceedContext(ContextObject[] proceedContext) {
		this.proceedContext = proceedContext;
	}

	public ContextMapping[] getShowContextMap() {
		return showContextMap;
	}

	public void setShowContextMap(ContextMapping[] showContextMap) {
		this.showContextMap = showContextMap;
	}

	public ContextMapping[] getFillContextMap() {
		return fillContextMap;
	}

	public void setFillContextMap(ContextMapping[] fillContextMap) {
		this.fillContextMap = fillContextMap;
	}

	public ContextMapping[] getShowAttributesMap() {
		return showAttrsMap;
	}

	public void setShowAttributesMap(ContextMapping[] showAttrsMap) {
		this.showAttrsMap = showAttrsMap;
	}

	public ContextMapping[] getPreFillOutputMap() {
		return preFillOutputMap;
	}

	public void setPreFillOutputMap(ContextMapping[] preFillOutputMap) {
		this.preFillOutputMap = preFillOutputMap;
	}

   public ContextMapping[] getProceedContextMap() {
      return proceedContextMap;
   }

   public void setProceedContextMap(ContextMapping[] proceedContextMap) {
      this.proceedContextMap = proceedContextMap;
   }
}
