/*
 * Recolors a process SVG diagram to show the state of its steps. The SVG text is parsed with JDOM,
 * and every element below the root is visited. An element whose id carries a step-background,
 * step-border or step-click-area marker, plus a step id after the last colon, is matched to a
 * TreeNode by that node's SVG design id. Background fills and border strokes are then rewritten
 * from the node's styles, using a gray fill and a dashed black stroke for steps that have no node,
 * and the document is serialized back to XML. The color fields are shared static state:
 * initSettings overwrites them from preferences, and processing reads them afterwards.
 */
package mellano.bpm.monitor;

import mellano.bpm.monitor.dialog.DialogHelper;
import mellano.bpm.monitor.valueobject.ErrorInfoVo;
import mellano.bpm.monitor.valueobject.SvgDetailsVo;
import mellano.bpm.monitor.valueobject.TreeNode;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import mellano.epi.util.params.IntegerHolder;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class SvgUtil {

	/**
	 * Matches a fill declaration up to but not including its semicolon, so a replacement such as
	 * "fill:rgb(200,255,200)" leaves the following separator in place.
	 */
	private static Pattern colorRe = Pattern.compile("\\bfill:[^;]+");
	/**
	 * Because "stroke:" must follow the word boundary directly, "stroke-width:" and
	 * "stroke-dasharray:" never match; only the plain stroke color does.
	 */
	private static Pattern strokeRe = Pattern.compile("\\bstroke:[^;]+");

	//Colors:
	private static String customGray = "fill:rgb(212,208,200)";
	private static String customBiege = "fill:rgb(255,255,200)";

	private static String customGreen = "fill:rgb(200,255,200)";
	private static String customBleu = "fill:rgb(200,255,255)";

	/**
	 * Not final, because initSettings replaces these from preferences. The values must stay whole
	 * "fill:..." declarations, since they are passed as regex replacement text.
	 */
	public static String STEP_BACKGROUND_COLOR_FOR_FINISHED = customBiege;
	public static String STEP_BACKGROUND_COLOR_FOR_STARTED = customGreen;
	public static String STEP_BACKGROUND_COLOR_FOR_AVAILABLE = customBleu;
	public static String STEP_BACKGROUND_COLOR_FOR_UNREACHED = customGray;
	
	public static final String STEP_STROKE_FOR_REACHED   = "stroke:black;";
	public static final String STEP_STROKE_FOR_UNREACHED = "stroke:black; stroke-dasharray:9,5;";
	public static final String STEP_STROKE_FOR_FAULTY = "stroke:red; stroke-width:2;";
	
	public static String PROC_BACKGROUND_COLOR_FOR_COMPLETE  = customBiege;
	public static String PROC_BACKGROUND_COLOR_FOR_ACTIVE  	 = customGreen;
	public static String PROC_BACKGROUND_COLOR_FOR_UNREACHED = customGray;
	
	public static final String PROC_STROKE_FOR_REACHED   = "stroke:black;";
	public static final String PROC_STROKE_FOR_UNREACHED = "stroke:black; stroke-dasharray:9,5;";

	
	/**
	 * Returns the text after the last colon when the id contains "ID_STEP_BACKGROUND" anywhere, so
	 * "ID_STEP_BACKGROUND:17" gives "17"; otherwise it returns null. A null id throws
	 * NullPointerException.
	 */
	public static String getStepBKId(String svgIdAtrValue) {
		
		String retValue = null;
		
		int idIndex = svgIdAtrValue.lastIndexOf(':');
		
		if ((idIndex != -1) && ( svgIdAtrValue.indexOf("ID_STEP_BACKGROUND") != -1) ){
			retValue = svgIdAtrValue.substring(
				svgIdAtrValue.lastIndexOf(':') + 1);
		}
		
		return retValue;
	}
	
	/**
	 * Same extraction as getStepBKId, applied to ids that contain "ID_STEP_BORDER".
	 */
	public static String getStepFGId(String svgIdAtrValue) {

		String retValue = null;

		int idIndex = svgIdAtrValue.lastIndexOf(':');

		if ((idIndex != -1) && ( svgIdAtrValue.indexOf("ID_STEP_BORDER") != -1) ){
			retValue = svgIdAtrValue.substring(
				svgIdAtrValue.lastIndexOf(':') + 1);
		}

		return retValue;
	}
	
	/**
	 * Same extraction, applied to ids that contain "ID_STEP_CLICK_AREA"; it is used to find the
	 * steps that can be clicked.
	 */
	public static String getStepCAId(String svgIdAtrValue) {

		String retValue = null;

		int idIndex = svgIdAtrValue.lastIndexOf(':');

		if ((idIndex != -1) && ( svgIdAtrValue.indexOf("ID_STEP_CLICK_AREA") != -1) ){
			retValue = svgIdAtrValue.substring(
				svgIdAtrValue.lastIndexOf(':') + 1);
		}

		return retValue;
	}
	
	public static String replaceFillColorInSvgAttribute(
		String origAtrValue, String newFillValue) {
		
		// Only the first fill declaration is replaced. A style without one is returned unchanged,
		// so no fill is ever added.
		return colorRe.matcher(origAtrValue).replaceFirst(newFillValue);
	}

	public static String replaceStrokeStyleInSvgAttribute(
		String origAtrValue, String newStrokeValue) {

		// The old semicolon is kept: "fill:x;stroke:blue;" with "stroke:red; stroke-width:2;"
		// becomes "fill:x;stroke:red; stroke-width:2;;".
		String retVal = strokeRe.matcher(origAtrValue).replaceFirst(newStrokeValue);		

		// An unchanged result is taken to mean no stroke declaration was found, so the new stroke
		// is appended instead: "fill:x;" becomes "fill:x;stroke:black;".
		if (retVal.equals(origAtrValue)) {	// If no stroke exists
			retVal += newStrokeValue;
		}

		return retVal;
	}
	
	/**
	 * Collects every element below rootElement, excluding the root itself. It adds the direct
	 * children first, then the descendants of each child in turn, so the list is not in document
	 * order. Recursion depth equals the depth of the tree.
	 */
	public static List getDescendants(Element rootElement) {
		List retVal = new ArrayList(3);

		List children = rootElement.getChildren();
		retVal.addAll(children);

		Iterator itr = children.iterator();
		while (itr.hasNext()) {
			Element elem = (Element) itr.next();
			retVal.addAll(SvgUtil.getDescendants(elem));
		}

		return retVal;
	}
	
	/**
	 * Each key falls back to the built-in color passed as the second argument. This must run
	 * before processing for preferences to take effect, since processSvgDiagram reads
	 * STEP_BACKGROUND_COLOR_FOR_UNREACHED directly.
	 */
	public static void initSettings(MonitorPrefSection prefs) {
		STEP_BACKGROUND_COLOR_FOR_FINISHED = prefs.getString("USR_PREF_STEP_BGC_FINISHED", customBiege);
		STEP_BACKGROUND_COLOR_FOR_STARTED = prefs.getString("USR_PREF_STEP_BGC_STARTED", customGreen);
		STEP_BACKGROUND_COLOR_FOR_AVAILABLE = prefs.getString("USR_PREF_STEP_BGC_AVAILABLE", customBleu);
		STEP_BACKGROUND_COLOR_FOR_UNREACHED = prefs.getString("USR_PREF_STEP_BGC_UNREACHED", customGray);

		PROC_BACKGROUND_COLOR_FOR_COMPLETE  = prefs.getString("USR_PREF_PROC_BGC_COMPLETE", customBiege);
		PROC_BACKGROUND_COLOR_FOR_ACTIVE 	= prefs.getString("USR_PREF_PROC_BGC_ACTIVE", customGreen);
		PROC_BACKGROUND_COLOR_FOR_UNREACHED = prefs.getString("USR_PREF_PROC_BGC_UNREACHED", customGray);
	}
	
	/**
	 * Keys each node by its SVG design id; when two nodes share an id, the later one in the array
	 * wins.
	 */
	private static Map buildStepId2TreeNodeMap(TreeNode[] nodes) throws Exception {
		Map stepId2TreeNode = new HashMap(nodes.length);

		for (int i = 0; i < nodes.length; i ++) {
			TreeNode node = nodes[i];

			stepId2TreeNode.put(node.getSvgDesignId(), node);
		}

		return stepId2TreeNode;
	}

	/**
	 * Passes nulls for the holders and lists, so no size is captured and no clickable or drillable
	 * nodes are collected.
	 */
	public static String processSvgDiagram(String defXmlSvg, TreeNode[] nodes, ErrorInfoVo[] errInfoVos) throws Exception {
		return processSvgDiagram(defXmlSvg, nodes, errInfoVos, null, null,null,null);
	}
	
	protected static String processSvgDiagram(
		String defXmlSvg, TreeNode[] nodes, ErrorInfoVo[] errInfoVos, IntegerHolder width, IntegerHolder height,List clickableNodes, List drillableNodes) throws Exception {

		StringReader reader = new StringReader(defXmlSvg);

		SAXBuilder builder = new SAXBuilder();
		builder.setEntityResolver(new NoOpEntityResolver());
		Document doc = builder.build(reader);

		List children = SvgUtil.getDescendants(doc.getRootElement());

		// Holds the step instance ids named by the error records, and is passed to each node's
		// getSvgStrokeStyle. errInfoVos must not be null.
		Set faultyStepInstObjids = new HashSet(errInfoVos.length);

		for (int i = 0; i < errInfoVos.length; i++) {
			faultyStepInstObjids.add(errInfoVos[i].getErrInfo().getErrStepInstId());
		}

		Map stepId2TreeNode = buildStepId2TreeNodeMap(nodes);

		for(Iterator itr = children.iterator(); itr.hasNext(); ) {
			Element elm = (Element) itr.next();
			
			// Size capture: while width.value is still 0, the first rect that has both width and
			// height attributes sets both holders, and later rects are skipped once width is
			// non-zero. Values such as "100.5" or "100px" throw NumberFormatException out of the
			// method.
			if( width != null && width.value == 0 && height != null && "rect".equals(elm.getName())) {
				String widthStr = elm.getAttributeValue("width");
				String heightStr = elm.getAttributeValue("height");
				
				if( widthStr != null && heightStr != null ) {
					width.value = Integer.parseInt(widthStr);
					height.value = Integer.parseInt(heightStr);
				}
			}
							
			
			String elemId = elm.getAttributeValue("id");
	
			if (elemId != null ) {
				
				String stepBKId = SvgUtil.getStepBKId(elemId);
				String stepFGId = SvgUtil.getStepFGId(elemId);
				
				// The background case wins: an id that matches both markers is only refilled,
				// never restroked.
				if (stepBKId != null ) {
					
					// Fill with the appropriate color.
					//
					String styleAtrVal = elm.getAttributeValue("style");
					
					TreeNode node = (TreeNode) stepId2TreeNode.get(stepBKId);
					// A step drawn in the diagram but without a matching node gets the unreached
					// color, which initSettings may have changed.
					String bgColor = STEP_BACKGROUND_COLOR_FOR_UNREACHED;
					
					if (node != null) {
						bgColor = node.getSvgBackgroundColor();
					}
					
					String newStyleAtrVal = 
						SvgUtil.replaceFillColorInSvgAttribute(styleAtrVal, bgColor);
					
					elm.setAttribute("style", newStyleAtrVal);
					
				} else if (stepFGId != null ) {
					
					// Grey out
					//
					String styleAtrVal = elm.getAttributeValue("style");
					TreeNode node = (TreeNode) stepId2TreeNode.get(stepFGId);
					
					// Fallback for steps with no node; it is the same text as
					// STEP_STROKE_FOR_UNREACHED.
					String newStroke = "stroke:black; stroke-dasharray:9,5;";
					
					if (node != null) {
						newStroke = node.getSvgStrokeStyle(faultyStepInstObjids);
					}
	
					String newStyleAtrVal = 
						SvgUtil.replaceStrokeStyleInSvgAttribute(styleAtrVal, newStroke);
					
					//Populate clculated attribute
					elm.setAttribute("style", newStyleAtrVal);					
				}
				// Click areas are checked independently of the two branches above. A node is added
				// once per matching click area, so it can appear more than once, and
				// drillableNodes only ever receives nodes that were also added to clickableNodes.
				if (clickableNodes != null ) {
					
					String stepCAId = SvgUtil.getStepCAId(elemId);			
					
					if (stepCAId != null ) {
						TreeNode node = (TreeNode) stepId2TreeNode.get(stepCAId);
						
						if (node != null) {
							clickableNodes.add(node);					
							
							//Populate only drillable nodes if given
							if( drillableNodes != null  && node.isDrillableInDiagram()) {
								drillableNodes.add(node);
							}
						}
					}		
				}				
			}
		}
		// Serializes the whole modified document with the default format of XMLOutputter.
		XMLOutputter xmlOut = new XMLOutputter();
		return xmlOut.outputString(doc);
	}
	/**
	 * containingStepDesignId holds the design id of the containing step, used for drilldown.
	 */
	public static SvgDetailsVo getSvgDiagramDetailsById(
		String procInstId,	String procDesignId, String containingStepDesignId,
		ErrorInfoVo[] errInfoVos,
		String execDomain)
		throws Exception {	
		
		// The fetched SVG is still raw; it is processed below with the same error records and the
		// fetched node list.
		SvgDetailsVo svgDetailsVo = DialogHelper.getSvgDiagramDetailsById(procInstId, procDesignId, containingStepDesignId, errInfoVos, execDomain);

		// Passing holders switches on size capture in processSvgDiagram; their values after the
		// call go into the result.
		IntegerHolder width = new IntegerHolder();
		IntegerHolder height = new IntegerHolder();		
		
		List drillableNodes = new ArrayList(3);
		List clickableNodes = new ArrayList(3);
		String svgStr = processSvgDiagram(
			svgDetailsVo.getSvgStr(), svgDetailsVo.getAllNodes(), errInfoVos, width, height, clickableNodes, drillableNodes);
	
		
		// Builds a new value object rather than returning the fetched one, carrying the recolored
		// SVG, the captured size, and the drillable and clickable nodes as arrays.
		return new SvgDetailsVo(
			procInstId,	procDesignId, containingStepDesignId, execDomain,
			svgStr, width.value, height.value,
			(TreeNode[]) drillableNodes.toArray(new TreeNode[drillableNodes.size()]),
			(TreeNode[]) clickableNodes.toArray(new TreeNode[clickableNodes.size()])
		);
	}

}
