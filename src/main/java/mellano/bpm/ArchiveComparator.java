/*
 * Reads process definitions from BPX XML through DatXmlCustomReader into an ArchiveProcess model
 * of steps, flows, decision gateways and junctions, and compares two such models, throwing
 * IncompatibleProcessChangeException with a readable diff when they differ. ArchiveXmlHandler
 * collects objects while the reader runs, and one of its resolve methods must be called after
 * reader.process to build the sets. Junction logic comes from the compiled process class:
 * JunctionsParser uses BCEL to find the junction_N methods and the step ids registered in the
 * static initializer. It then interprets each method into a LogicalOp tree of flow ranks, which
 * resolve later swaps for the matching in-flows of each step.
 */
package mellano.bpm;

import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.util.Base64;
import mellano.epi.util.JdkCompatibilityHelper;
import mellano.epi.util.JdkCompatibilityHelperFactory;
import mellano.epi.xml.DatFormatException;
import mellano.epi.xml.DatXmlCustomHandler;
import mellano.epi.xml.DatXmlCustomReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarInputStream;

import org.apache.bcel.Constants;
import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.Code;
import org.apache.bcel.classfile.ConstantCP;
import org.apache.bcel.classfile.ConstantFieldref;
import org.apache.bcel.classfile.ConstantNameAndType;
import org.apache.bcel.classfile.ConstantPool;
import org.apache.bcel.classfile.ConstantString;
import org.apache.bcel.classfile.ConstantUtf8;
import org.apache.bcel.classfile.Field;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.LocalVariableTable;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.generic.ConstantPushInstruction;
import org.apache.bcel.generic.GETSTATIC;
import org.apache.bcel.generic.ILOAD;
import org.apache.bcel.generic.INVOKESTATIC;
import org.apache.bcel.generic.ISTORE;
import org.apache.bcel.generic.Instruction;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.LDC;
import org.apache.bcel.generic.LocalVariableInstruction;

/**
 * Compares process definitions in terms of execution flow: steps, flows,
 * decision gateways and junctions (and/or joins).
 */
public class ArchiveComparator {

	/**
	 * Printed names of the operation types; AND and OR are also the static method names that
	 * getOpType looks for in the process class.
	 */
	private static final String NONE = "";
	private static final String AND = "and";
	private static final String OR = "or";

	/**
	 * Type codes stored in LogicalOp.type and used as indices into OP_NAME, so their values must
	 * stay 0, 1 and 2 in this order.
	 */
	public static final int NONE_TYPE = 0;
	public static final int AND_TYPE = 1;
	public static final int OR_TYPE = 2;

	/**
	 * Indexed by a type code, so a NONE operation prints with an empty prefix, for example
	 * "(A->B)".
	 */
	private static final String OP_NAME[] = new String[] { NONE, AND, OR };

	
	/**
	 * Shared helper, used for the gateway map keys in ArchiveXmlHandler.resolve and for unpacking
	 * the decoded code in parseProcessClass.
	 */
	private static final JdkCompatibilityHelper jdkHelper = JdkCompatibilityHelperFactory.get();


	
	

	/**
	 * This exception is thrown whenever an incompatible change to process definition is detected.
	 * 
	 */
	public static class IncompatibleProcessChangeException extends Exception {
		public static final long serialVersionUID = 1L;

		public IncompatibleProcessChangeException(String msg) {
			super(msg);
		}
	}
	
	
	/**
	 * Compares two definitions of process in terms of execution flow. Two process definitions are deemed identical if
	 * they require same sequence of steps to be executed.
	 *   
	 * @param oldDefinition old process definition in BPX format.
	 * @param oldCode old process code.  
	 * @param newDefinition new process definition in BPX format.
	 * @param newCode new process code.  
	 * @throws IncompatibleProcessChangeException in case process definitions are not compatible.
	 * @throws DatFormatException in case of any DAT format error in either of the inputs. 
	 */
	public static void compareProcessDefinitions(String oldDefinition, String oldCode, String newDefinition, String newCode)	throws IncompatibleProcessChangeException, DatFormatException, IOException {				
		// Both sides are loaded with junctions recovered from their Base64-encoded code, so a
		// change in and/or join logic counts as incompatible.
		ArchiveProcess oldProc = loadArchiveProcess(oldDefinition, oldCode);
		ArchiveProcess newProc = loadArchiveProcess(newDefinition, newCode);
		
		// equals checks the id, the name and all four sets; the diff walks every set in both
		// directions and is built only when they differ.
		if (!newProc.equals(oldProc)) {
			String diff = getDiff(oldProc, newProc);
			throw new IncompatibleProcessChangeException(Msg.def.get(169, oldProc.getName(), diff));
		}
	}
	
	
	
 	
     /**
      * Loads both sides without code, so the decision gateway and junction sets are empty on each
      * side and only the id, the name, the steps and the flows are compared.
      */
     public static void compareProcessDefinitions(String oldDefinition, String newDefinition) throws IncompatibleProcessChangeException, DatFormatException {
	    	
            ArchiveProcess oldProc = loadArchiveProcess(oldDefinition);
		ArchiveProcess newProc = loadArchiveProcess(newDefinition);
		
		if (!newProc.equals(oldProc)) {
			String diff = getDiff(oldProc, newProc);
			throw new IncompatibleProcessChangeException(Msg.def.get(169, oldProc.getName(), diff));
		} 		
	}
		

	/**
	 * Compares two definitions of process in terms of execution flow. Two process definitions are deemed identical if
	 * they require same sequence of steps to be executed.
	 *   
	 * @param oldDefinition old process definition in BPX format.
	 * @param oldCode old process code.  
	 * @param newDefinition new process definition in BPX format.
	 * @param newCode new process code.  
	 * @throws IncompatibleProcessChangeException in case process definitions are not compatible.
	 * @throws DatFormatException in case of any DAT format error in either of the inputs. 
	 */
	public static void compareProcessDefinitions(String oldDefinition, byte[] oldCode, String newDefinition, byte[] newCode)	throws IncompatibleProcessChangeException, DatFormatException, IOException {				
		// Same check as the String overload, except that the code is raw class-file bytes and is
		// parsed directly, with no Base64 decoding or jar unpacking.
		ArchiveProcess oldProc = loadArchiveProcess(oldDefinition, oldCode);
		ArchiveProcess newProc = loadArchiveProcess(newDefinition, newCode);
		
		if (!newProc.equals(oldProc)) {
			String diff = getDiff(oldProc, newProc);
			throw new IncompatibleProcessChangeException(Msg.def.get(169, oldProc.getName(), diff));
		}
	}
	
	/**
	 * Compares two definitions of sub-process. The new definition is compatible if it contains
	 * all steps of the old one.
	 *   
	 * @param oldDefinition old sub-process definition in BPX format.
	 * @param newDefinition new sub-process definition in BPX format.
	 * @throws IncompatibleProcessChangeException in case process definitions are not compatible.
	 * @throws DatFormatException in case of any DAT format error in either of the inputs. 
	 */
	public static void compareReferenceProcessDefinitions(String oldDefinition, String newDefinition) throws IncompatibleProcessChangeException, DatFormatException {			
		// Only steps are loaded. containsAll matches steps by id, so the new definition may add
		// steps or rename them under the same id, but it must not drop an old id.
		ArchiveProcess oldProc = loadArchiveReferenceProcess(oldDefinition);
		ArchiveProcess newProc = loadArchiveReferenceProcess(newDefinition);
		
		if (!newProc.getSteps().containsAll(oldProc.getSteps())) {
			String diff = getReferenceProcessDiff(oldProc, newProc);
			throw new IncompatibleProcessChangeException(Msg.def.get(169, oldProc.getName(), diff));
		}
	}	 

	/**
	 * @param xml process bpx definition
	 * @param code encoded jar with process class.
	 */
	public static ArchiveProcess loadArchiveProcess(String xml, String code) throws DatFormatException, IOException{
		// A fresh handler and lookup table are used on each call, so no state leaks between loads;
		// validation is switched off.
		ArchiveXmlHandler handler = new ArchiveXmlHandler(); 
		DatXmlCustomReader reader = new DatXmlCustomReader(handler);
		reader.setValidation(false);
		Map lookupTable = new HashMap();
		reader.process(new StringReader(xml), lookupTable, false);	
		
		// get process class name
		String processName = handler.getProcessName();
		// The order matters: the op map is keyed by step id and holds flow ranks, and only
		// handler.resolve can turn those ranks into flows once the XML is read.
		JavaClass javaClass = parseProcessClass(code, processName);
		JunctionsParser jp = new JunctionsParser(javaClass);				
		Map opMap = jp.parse();
		handler.resolve(opMap);
		return handler.getProcess();
	}

	/**
	 * @param xml process bpx definition
	 */
	public static ArchiveProcess loadArchiveProcess(String xml) throws DatFormatException{
		ArchiveXmlHandler handler = new ArchiveXmlHandler(); 
		DatXmlCustomReader reader = new DatXmlCustomReader(handler);
		reader.setValidation(false);
		Map lookupTable = new HashMap();
		reader.process(new StringReader(xml), lookupTable, false);	

		
		handler.getProcessName();
		
		// The no-code resolve fills steps and flows only and leaves gateways and junctions as
		// empty sets.
		handler.resolve();
		
		return handler.getProcess();
	}
	
	
	/**
	 * @param xml process bpx definition
	 * @param code process code as byte array
	 */
	public static ArchiveProcess loadArchiveProcess(String xml, byte[] code) throws DatFormatException, IOException{
		return loadArchiveProcess(new StringReader(xml), code);		
	}

	/**
	 * @param xmlReader process bpx definition
	 * @param code process code as byte array
	 */
	public static ArchiveProcess loadArchiveProcess(Reader xmlReader, byte[] code) throws DatFormatException, IOException{
		ArchiveXmlHandler handler = new ArchiveXmlHandler(); 
		DatXmlCustomReader reader = new DatXmlCustomReader(handler);
		reader.setValidation(false);
		Map lookupTable = new HashMap();
		reader.process(xmlReader, lookupTable, false);			
		// get process class name
		String processName = handler.getProcessName();
		// The mangled name builds the file name handed to ClassParser along with the byte stream;
		// here the bytes are one class file, not a jar.
		String mangledName = ProcessClassLoader.getMangledNameFor(processName);
		String classFileName = mangledName + ".class";
		JunctionsParser jp = new JunctionsParser(code, classFileName);		
		Map opMap = jp.parse();
		handler.resolve(opMap);
		return handler.getProcess();
	}		
	
	/**
	 * @param xmlReader process bpx definition
	 * @param classFile process code as file system file name
	 */
	public static ArchiveProcess loadArchiveProcess(Reader xmlReader, String classFile) throws DatFormatException, IOException{
			
		ArchiveXmlHandler handler = new ArchiveXmlHandler(); 
		DatXmlCustomReader reader = new DatXmlCustomReader(handler);
		reader.setValidation(false);
		
		Map lookupTable = new HashMap();		
		reader.process(xmlReader, lookupTable, false);	
			
		// classFile is a file-system path read by ClassParser, so the process name is not needed
		// to locate the class.
		JunctionsParser jp = new JunctionsParser(classFile);
		Map opMap = jp.parse();
		
		handler.resolve(opMap);
		
		return handler.getProcess();
	}			

	
	
	public static ArchiveProcess loadArchiveReferenceProcess(String xml) throws DatFormatException{
		return loadArchiveReferenceProcess(new StringReader(xml));		
	}

	/**
	 * Reference processes keep only their steps; flows, gateways and junctions are set to empty
	 * sets by resolveReferenceProcess.
	 */
	public static ArchiveProcess loadArchiveReferenceProcess(Reader xmlReader) throws DatFormatException{
		ArchiveXmlHandler handler = new ArchiveXmlHandler(); 
		DatXmlCustomReader reader = new DatXmlCustomReader(handler);
		reader.setValidation(false);
		Map lookupTable = new HashMap();
		reader.process(xmlReader, lookupTable, false);			
		handler.resolveReferenceProcess();
		return handler.getProcess();
	}		
	
	/**
	 * The no-argument toString sends everything through the buffer overload, so nested items such
	 * as flows inside a gateway append to one buffer. Comparable is what Arrays.sort uses when the
	 * model is printed.
	 */
	public static abstract class ArchiveItem implements Comparable {
		public String toString() {
			StringBuffer buf = new StringBuffer();
			toString(buf);
			return buf.toString();
		}
		
		public abstract void toString(StringBuffer buf);
	}
	
	
	/**
	 * Hashing uses the id while sorting uses the name, so ids must be set before an element goes
	 * into a hash set, and names before it is sorted.
	 */
	public static abstract class ArchiveElement extends ArchiveItem {
		protected String name;
		protected String id;
		
		
		public ArchiveElement(String name) {
			this.name = name;
		}
		
		public ArchiveElement() {}
		
		public  String getName() {
			return name;
		}
		
		public  String getId(){
			return id;
		}			

		public  void setId(String id){
			this.id = id;
		}

		/**
		 * Throws NullPointerException if no Id attribute was read; equality in ArchiveStep also
		 * uses only the id, which keeps hashCode and equals consistent.
		 */
		public int hashCode() {
			return id.hashCode();
		}

		public int compareTo(Object obj) {
			ArchiveElement other = (ArchiveElement) obj;
			return name.compareTo(other.name);			
		}
		
	}	
	
	
	/**
	 * The four sets are filled by one of the handler's resolve methods; name2step is a lazy name
	 * index that setSteps discards.
	 */
	public static class ArchiveProcess extends ArchiveElement {
		private Set steps;
		private Set flows;
		private Set decisionGateways;

		private Set junctions;
		
		private Map name2step;
		
		public ArchiveProcess(String name) {
			super(name);
		}
		
		/**
		 * Every set must be non-null, which each resolve method guarantees. Steps are matched by
		 * id, flows by their end steps, gateways by their flow sets and junctions by their
		 * operation trees.
		 */
		public boolean equals(Object obj) {
			if (this == obj) 
				return true;
			if (!(obj instanceof ArchiveProcess)) 
				return false;
			ArchiveProcess other = (ArchiveProcess) obj;
			
			return 
				id.equals(other.id)
				&&
				name.equals(other.name)
				&&
				steps.equals(other.steps)
				&&
				flows.equals(other.flows)				
				&&
				decisionGateways.equals(other.decisionGateways)
				&&
				junctions.equals(other.junctions);
		}

		
		/**
		 * Each section is sorted before printing so that equal models print the same whatever the
		 * hash set order: steps by name, flows by source then target name, and gateways and
		 * junctions by the name of their step.
		 */
		public void toString(StringBuffer buf) {
			buf.append(name);
			buf.append('[');
			buf.append(id);
			buf.append(']');
			buf.append("\nSteps:");
			ArchiveStep[] stepsArray = (ArchiveStep[])	steps.toArray(new ArchiveStep[steps.size()]);			
			Arrays.sort(stepsArray);
			for (int i = 0; i < stepsArray.length; i++) {
				buf.append("\n\t");
				stepsArray[i].toString(buf);
			}
			
			buf.append("\nFlows:");
			ArchiveFlow[] flowsArray = (ArchiveFlow[]) flows.toArray(new ArchiveFlow[flows.size()]);			
			Arrays.sort(flowsArray);
			for (int i = 0; i < flowsArray.length; i++) {
				buf.append("\n\t");
				flowsArray[i].toString(buf);
			}
			buf.append("\nDecisionGateways:");
			ArchiveDecisionGateway[] decisionGatewayArray = (ArchiveDecisionGateway[]) decisionGateways.toArray(new ArchiveDecisionGateway[decisionGateways.size()]);			
			Arrays.sort(decisionGatewayArray);
			for (int i = 0; i < decisionGatewayArray.length; i++) {
				buf.append("\n\t");
				decisionGatewayArray[i].toString(buf);
			}			
			buf.append("\nJunctions:");
			ArchiveJunction[] junctionArray = (ArchiveJunction[]) junctions.toArray(new ArchiveJunction[junctions.size()]);			
			Arrays.sort(junctionArray);
			for (int i = 0; i < junctionArray.length; i++) {
				buf.append("\n\t");
				junctionArray[i].toString(buf);
			}			
		}
		
		public Set getSteps() {
			return steps;
		}

		public void setSteps(Set steps) {
			this.steps = steps;
			name2step = null; // invalidate name to step mapping
			 
		}

		public Set getFlows() {
			return flows;
		}

		public void setFlows(Set flows) {
			this.flows = flows;
		}

		public Set getDecisionGateways() {
			return decisionGateways;
		}

		public void setDecisionGateways(Set decisionGateways) {
			this.decisionGateways = decisionGateways;
		}

		public Set getJunctions() {
			return junctions;
		}

		public void setJunctions(Set junctions) {
			this.junctions = junctions;
		}

		/**
		 * The index is built on first use from the current steps; if two steps share a name, the
		 * one iterated last wins. Returns null when no step has that name, which diffSteps uses to
		 * tell a changed id from a missing step.
		 */
		public ArchiveStep getStepByName(String name) {
			if (name2step == null) {
				name2step = new HashMap(steps.size());
				Iterator it = steps.iterator();
				while (it.hasNext()) {
					ArchiveStep step = (ArchiveStep) it.next();
					name2step.put(step.getName(), step);
				}				
			}
			return (ArchiveStep) name2step.get(name);
		}
		
	}
	
	public static class ArchiveStep extends ArchiveElement {
		/**
		 * Default to immutable empty lists, so a step without InFlows or OutFlows attributes still
		 * works in resolve.
		 */
		private List inFlows = Collections.EMPTY_LIST;
		private List outFlows = Collections.EMPTY_LIST;
		
		public ArchiveStep(String name) {
			super(name);
		}		
		
		public ArchiveStep() {}
		
		/**
		 * Identity is the id alone, so a renamed step with the same id is still the same step in
		 * set comparisons.
		 */
		public boolean equals(Object obj) {
			if (this == obj) 
				return true;
			if (!(obj instanceof ArchiveStep)) 
				return false;
			ArchiveStep other = (ArchiveStep) obj;
			return 
				id.equals(other.id);
		}


		
		public int compareTo(Object obj) {
			ArchiveStep other = (ArchiveStep) obj;
			return name.compareTo(other.name);			
		}

		public void toString(StringBuffer buf) {
			buf.append(name);
			buf.append('[');
			buf.append(id);
			buf.append(']');
		}

		
		/**
		 * Steps are created by the no-argument constructor in onObject and get their name later
		 * from the Name attribute.
		 */
		public void setName(String name){
			this.name = name;
		}

		public List getInFlows() {
			return inFlows;
		}

		public void setInFlows(List inFlows) {
			this.inFlows = inFlows;
		}

		public List getOutFlows() {
			return outFlows;
		}

		public void setOutFlows(List outFlows) {
			this.outFlows = outFlows;
		}
	}

	/**
	 * Identity is the pair of end steps, each compared by id; rank and group number are left out,
	 * so two flows between the same steps collapse into one entry of a HashSet.
	 */
	public static class ArchiveFlow extends ArchiveItem {
		private ArchiveStep fromStep;
		private ArchiveStep toStep;
		/**
		 * Position of this flow among the target step's in-flows; resolve uses it as the array
		 * index that matches the integer ranks found in the junction bytecode.
		 */
		private int inFlowRank;
		/**
		 * A value above 0 puts the outgoing flow into the decision gateway of that group on its
		 * source step; 0 or less means no gateway.
		 */
		private int IfElseGroupNumber;
		
		public int hashCode() {
			// Example: flows A->B and B->A give 31*h(A)+h(B) and 31*h(B)+h(A), so direction
			// changes the hash.
			return 31* fromStep.hashCode() +  toStep.hashCode();
		}

		public boolean equals(Object obj) {
			if (this == obj) 
				return true;
			if (!(obj instanceof ArchiveFlow)) 
				return false;
			ArchiveFlow other = (ArchiveFlow) obj;
			return 
				fromStep.equals(other.fromStep) 
				&& 
				toStep.equals(other.toStep);
		}

		
		/**
		 * Sorts by source step name, then by target step name.
		 */
		public int compareTo(Object obj) {
			ArchiveFlow other = (ArchiveFlow) obj;
			int res = fromStep.compareTo(other.fromStep);
			if (res == 0) {
				res = toStep.compareTo(other.toStep);
			}
			return res;
		}


		
		public void toString(StringBuffer buf) {
			buf.append(fromStep.getName());
			buf.append("->");
			buf.append(toStep.getName());
		}

		public ArchiveStep getFromStep() {
			return fromStep;
		}
		
		public void setFromStep(ArchiveStep fromStep) {
			this.fromStep = fromStep;
		}
		
		public ArchiveStep getToStep(){
			return toStep;
		}

		public void setToStep(ArchiveStep toStep){
			this.toStep = toStep;
		}

		public int getInFlowRank(){
			return inFlowRank;
		}

		public void setInFlowRank(int inFlowRank){
			this.inFlowRank = inFlowRank;
		}

		public int getIfElseGroupNumber(){
			return IfElseGroupNumber;
		}

		public void setIfElseGroupNumber(int ifElseGroupNumber){
			IfElseGroupNumber = ifElseGroupNumber;
		}		
	}
	
	/**
	 * Common interface for overall process logic, whether entire logic represented as a tree of joins
	 * and decisions ( ArchiveJunction ), or separate decision node within the logic. Useful when you
	 * need to sort join and decisions-reverse reltions on step name. 
	 */
	
	public static interface ArchiveLogic {
		/**
		 * The step the logic belongs to: the source step for a gateway, the target step for a
		 * junction.
		 */
		ArchiveStep getStep();
		
		/**
		 * Trivial logic adds no branching, and resolve does not record it.
		 */
		boolean isTrivial();
	}

	
	/**
	 * Group of outgoing flows of a step that share the same if-else group number.
	 */
	public static class ArchiveDecisionGateway extends ArchiveItem implements ArchiveLogic {
		
		/**
		 * Flows leaving one step that share a group number; equality depends only on this set.
		 */
		private Set flows = new HashSet();
		/**
		 * Integer.MAX_VALUE marks the cached hash as not computed; addFlow resets it. A hash that
		 * really equals MAX_VALUE is just recomputed on every call.
		 */
		private int hashCode = Integer.MAX_VALUE;
		
		public int hashCode() {
			if (hashCode == Integer.MAX_VALUE) {
				hashCode = flows.hashCode();
			}
			return hashCode;
		}

		public boolean equals(Object obj) {
			if (this == obj) 
				return true;
			if (!(obj instanceof ArchiveDecisionGateway)) 
				return false;
			ArchiveDecisionGateway other = (ArchiveDecisionGateway) obj;
			return flows.equals(other.flows);
		}
		
		public int compareTo(Object obj) {
			ArchiveDecisionGateway other = (ArchiveDecisionGateway) obj;
			return getStep().compareTo(other.getStep());
		}
		
		public void toString(StringBuffer buf) {
			ArchiveFlow[] flowsArray = (ArchiveFlow[]) flows.toArray(new ArchiveFlow[flows.size()]);
			Arrays.sort(flowsArray);
			for (int i = 0; i < flowsArray.length; i++) {
				buf.append(flowsArray[i]);	
				if (i < flowsArray.length - 1) {
					buf.append(',');
				}			
			}
		}
		
		public Set getFlows() {
			return flows;
		}
		
		public void addFlow(ArchiveFlow flow){
			flows.add(flow);
			invalidateHashCode();
		}

		/**
		 * Any flow will do because resolve only groups outgoing flows of one step; an empty
		 * gateway would throw NoSuchElementException, but resolve always adds at least one flow.
		 */
		public ArchiveStep getStep() {
			ArchiveFlow flow = (ArchiveFlow) flows.iterator().next();
			return flow.getFromStep();
		}
		
		/**
		 * A gateway with one flow offers no choice, so resolve keeps only gateways with two or
		 * more flows.
		 */
		public boolean isTrivial() {
			return flows.size() <= 1;
		}

		private void invalidateHashCode() {
			hashCode = Integer.MAX_VALUE;
		}
	}
	
	public static class ArchiveJunction extends ArchiveItem implements ArchiveLogic {
		
		private LogicalOp op;
		
		public ArchiveJunction(LogicalOp op){
			this.op = op;
		}

		/**
		 * Hashing and equality delegate to the operation tree, so two junctions match when their
		 * resolved trees are equal.
		 */
		public int hashCode() {
			return op.hashCode();
		}

		public boolean equals(Object obj) {
			if (this == obj) 
				return true;
			if (!(obj instanceof ArchiveJunction)) 
				return false;
			ArchiveJunction other = (ArchiveJunction) obj;			
			return op.equals(other.op);
		}
		
		public int compareTo(Object obj) {
			ArchiveJunction other = (ArchiveJunction) obj;
			return getStep().compareTo(other.getStep());
		}
		
		public void toString(StringBuffer buf) {
			op.toString(buf);
		}
		
		public LogicalOp getOp() {
			return op;
		}
		
		/**
		 * Follows the first parameter down through nested operations to a flow and returns its
		 * target step. All flows in one junction are in-flows of the same step, so any path leads
		 * to it. Works only after resolve has replaced ranks with flows.
		 */
		public ArchiveStep getStep() {
			Object obj = op;
			while (obj instanceof LogicalOp) {
				LogicalOp lo = (LogicalOp) obj;
				obj = lo.getParams().iterator().next();
			}
			ArchiveFlow flow = (ArchiveFlow) obj;
			return flow.getToStep();
		}

		public boolean isTrivial() {
			return op.isTrivial();
		}
	}
		
	/**
	 * Logical AND/OR over flows and nested operations.
	 *
	 */
	public static class LogicalOp extends ArchiveItem {
		
		private int type;
		/**
		 * Before resolve the leaves are integer ranks taken from the bytecode; after resolve they
		 * are ArchiveFlow objects.
		 */
		private Set params; // of ArchiveFlow or nested LogicalOp
		
		/**
		 * Same sentinel scheme as the gateway: optimize, resolve and addParam reset it because
		 * each one changes params.
		 */
		private int hashCode = Integer.MAX_VALUE; // cache hash code
		
		public LogicalOp(int type, Set params){
			this.type = type;
			this.params = params;
		}

		/**
		 * Only NONE is trivial, which optimize produces when a single flow is left.
		 */
		public boolean isTrivial() {
			return type == NONE_TYPE;
		}		

		public int hashCode() {
			if (hashCode == Integer.MAX_VALUE) {
				hashCode = params.hashCode() * 31 + type;			
			}
			return hashCode;
		}

		/**
		 * Set equality makes parameter order irrelevant and compares nested operations
		 * recursively.
		 */
		public boolean equals(Object obj) {
			if (this == obj) 
				return true;
			if (!(obj instanceof LogicalOp)) 
				return false;
			LogicalOp other = (LogicalOp) obj;return type == other.type
				&& 
				params.equals(other.params);
		}
		
		/**
		 * Orders by type first, then by printed form, which is itself sorted, so the order does
		 * not depend on hash order.
		 */
		public int compareTo(Object obj) {
			LogicalOp other = (LogicalOp) obj;
			int res = type - other.type;
			if (res == 0) {
				res = toString().compareTo(other.toString());
			}
			return res;
		}
		
		/**
		 * Parameters are sorted by their string form, so equal trees always print alike; for
		 * example, AND over B->C and A->C prints "and(A->C,B->C)".
		 */
		public void toString(StringBuffer buf) {
			buf.append(OP_NAME[type]);
			buf.append('(');
			Object[] paramsArray = (Object[]) params.toArray(new Object[params.size()]);
			Arrays.sort(paramsArray, new Comparator() {				
				public int compare(Object o1, Object o2) {
					return o1.toString().compareTo(o2.toString());
				}		
			});
			for (int i = 0; i < paramsArray.length; i++) {
				buf.append(paramsArray[i]);	
				if (i < paramsArray.length - 1) {
					buf.append(',');
				}			
			}
			buf.append(')');
		}
		
		/**
		 * Flattens junction tree: a single parameter collapses into that nested operation
		 * or into a NONE operation, and nested operations of the same type are merged.
		 * @return NONE operation, the single nested operation, or this operation
		 */
		public LogicalOp optimize() {
			// Example: and(and(0,1),2) first optimizes the nested and(0,1), which is unchanged,
			// keeps uniform true because the types match, and flattens to and(0,1,2). For
			// or(and(0,1),2) uniform turns false, so the nesting stays. A set with only leaves
			// stays uniform and is just copied.
			Set newParams = new HashSet();
			boolean uniform = true;
			Iterator it = params.iterator();
			while (it.hasNext()) {
				Object param = it.next();
				if (param instanceof LogicalOp) {
					LogicalOp nested = (LogicalOp) param;
					nested = nested.optimize();
					newParams.add(nested);
					uniform &= (nested.type == type);					
				} else {
					newParams.add(param);
				}
			}
			// One parameter left, for example after equal nested operations merged in the set: a
			// nested operation replaces this one, while a lone flow or rank is wrapped in a
			// trivial NONE operation.
			if (newParams.size() == 1) {
				Object param = newParams.iterator().next();
				if (param instanceof LogicalOp) {
					return (LogicalOp) param;
				}
				return new LogicalOp(NONE_TYPE, newParams);
			}
			
			if (uniform) {
				Set nestedParams = new HashSet(newParams.size());
				Iterator it2 = newParams.iterator();
				while (it2.hasNext()) {
					Object param = it2.next();
					if (param instanceof LogicalOp) {
						LogicalOp nestedOp = (LogicalOp) param;
						nestedParams.addAll(nestedOp.params);
					} else {
						nestedParams.add(param);
					}
				}
				newParams = nestedParams;
			} 
			// This operation is changed in place and returned, so callers must use the return
			// value, which may be a different object.
			params = newParams;
			invalidateHashCode();
			return this;
		}

		public int getType() {
			return type;
		}

		public Set getParams() {
			return params;
		}
		
		public void addParam(Object param) {
			params.add(param);
			invalidateHashCode();
		}
		
		
		/**
		 * Replaces instances of Integer with corresponding element in flows
		 */
		public void resolve(ArchiveFlow[] flows) {
			// Nested operations are resolved before being added to the new set, so their hash is
			// computed from the resolved content. Example: and(0,1) with flows[0]=A->C and
			// flows[1]=B->C becomes and(A->C,B->C). A rank at or past the array length throws
			// ArrayIndexOutOfBoundsException.
			Set newParams = new HashSet(params.size());
			Iterator it = params.iterator();
			while (it.hasNext()) {
				Object param = it.next();
				if (param instanceof LogicalOp) {
					LogicalOp nestedOp = (LogicalOp) param;
					nestedOp.resolve(flows);
					newParams.add(nestedOp);
				} else {
					int rank = ((Integer) param).intValue();
					ArchiveFlow flow = flows[rank];
					newParams.add(flow);
				}
			}
			params = newParams;
			invalidateHashCode();
		}

		private void invalidateHashCode() {
			hashCode = Integer.MAX_VALUE;
		}
		
		/**
		 * A leaf counts 1 and each operation adds 1: and(A,B) has depth 2, and(or(A,B),C) has
		 * depth 3, and an operation with no parameters has depth 1.
		 */
		public int depth() {
			int max = 0;
			Iterator it = params.iterator();
			while (it.hasNext()) {
				Object param = it.next();
				int n;
				if (param instanceof LogicalOp) {
					LogicalOp nested = (LogicalOp) param;
					n = nested.depth();
				} else {
					n = 1;
				}
				if (n > max) {
					max = n;
				}				
			}
			return max + 1;
		}
		
	}	
	
	/**
	 * Each check runs both ways: with old2New true it reports items of the old process missing
	 * from the new one, and with false it reports items only the new one has.
	 */
	private static String getDiff(ArchiveProcess oldProc, ArchiveProcess newProc) {
		StringBuffer buf = new StringBuffer();
		diffNameAndId(oldProc, newProc, buf);
		diffSteps(oldProc, newProc, true, buf);
		diffSteps(newProc, oldProc, false, buf);		
		diffFlows(oldProc, newProc, true, buf);
		diffFlows(newProc, oldProc, false, buf);
		diffDecisionGateways(oldProc, newProc, true, buf);
		diffDecisionGateways(newProc, oldProc, false, buf);
		diffJunctions(oldProc, newProc, true, buf);
		diffJunctions(newProc, oldProc, false, buf);		
		return buf.toString();
	}
	
	/**
	 * Reports only old steps missing from the new process, the same one-way test as
	 * compareReferenceProcessDefinitions.
	 */
	private static String getReferenceProcessDiff(ArchiveProcess oldProc, ArchiveProcess newProc) {
		StringBuffer buf = new StringBuffer();
		diffNameAndId(oldProc, newProc, buf);
		diffSteps(oldProc, newProc, true, buf);
		return buf.toString();
	}
	
	/**
	 * Adds one line for a changed name and one for a changed id; each message gets the new value
	 * first, then the old one.
	 */
	private static void diffNameAndId(
			ArchiveProcess oldProc, 
			ArchiveProcess newProc, 
			StringBuffer buf) {
		if (!newProc.getName().equals(oldProc.getName())) {
			buf.append(Msg.def.get(216, newProc.getName(), oldProc.getName()));
			buf.append('\n');
		}
		if (!newProc.getId().equals(oldProc.getId())) {
			buf.append(Msg.def.get(215, newProc.getId(), oldProc.getId()));
			buf.append('\n');
		}
	}
	
	/**
	 * A step is missing when no step in proc2 has its id. If proc2 has a step with the same name,
	 * the id changed, and that is reported only in the old-to-new pass so one change does not
	 * produce two lines. Otherwise the message depends on the direction.
	 */
	private static void diffSteps(ArchiveProcess proc1, ArchiveProcess proc2, boolean old2New, StringBuffer buf) {		
		Set steps1 = proc1.getSteps();
		Set steps2 = proc2.getSteps();
		
		Iterator it = steps1.iterator();
		while (it.hasNext()) {
			ArchiveStep step = (ArchiveStep) it.next();
			if (!steps2.contains(step)) {
				ArchiveStep sameNameStep = proc2.getStepByName(step.getName()); 	
				if (sameNameStep != null) {
					if (old2New) {
						buf.append(Msg.def.get(267, step.getName(), sameNameStep.getId(), step.getId()));
						buf.append('\n');						
					}					
				} else {
					int msg = old2New? 273 : 266;
					buf.append(Msg.def.get(msg, step.toString()));
					buf.append('\n');
				}				
			}
		}
	}

	private static void diffFlows(
			ArchiveProcess proc1, 
			ArchiveProcess proc2, 
			boolean old2New, 
			StringBuffer buf) {
		
		Set flows1 = proc1.getFlows();
		Set flows2 = proc2.getFlows();
		
		Iterator it = flows1.iterator();
		while (it.hasNext()) {
			ArchiveFlow flow = (ArchiveFlow) it.next();
			// Membership uses the flow's end-step ids, so a flow whose end steps kept their ids
			// still matches even if its rank or group number changed.
			if (!flows2.contains(flow)) {
				int msg = old2New? 157 : 156;
				buf.append(Msg.def.get(msg, flow.toString()));
				buf.append('\n');
			}
		}
	}


	private static void diffDecisionGateways(
			ArchiveProcess proc1, 
			ArchiveProcess proc2, 
			boolean old2New, 
			StringBuffer buf) {
		
		Set decisionGateway1 = proc1.getDecisionGateways();
		Set decisionGateway2 = proc2.getDecisionGateways();
		
		Iterator it = decisionGateway1.iterator();
		while (it.hasNext()) {
			ArchiveDecisionGateway decisionGateway = (ArchiveDecisionGateway) it.next();
			// Gateways match by their exact flow set, so adding one flow to a group reports both
			// the old gateway and the new one.
			if (!decisionGateway2.contains(decisionGateway)) {
				int msg = old2New? 135 : 134;
				buf.append(Msg.def.get(msg, decisionGateway.toString()));
				buf.append('\n');
			}
		}		
	}
	
	private static void diffJunctions(
			ArchiveProcess proc1, 
			ArchiveProcess proc2, 
			boolean old2New, 
			StringBuffer buf) {
		
		Set junctions1 = proc1.getJunctions();
		Set junctions2 = proc2.getJunctions();
		
		Iterator it = junctions1.iterator();
		while (it.hasNext()) {
			ArchiveJunction junction = (ArchiveJunction) it.next();
			// Junctions match by their whole operation tree, so one changed branch reports the
			// whole junction in both directions.
			if (!junctions2.contains(junction)) {
				int msg = old2New? 194 : 193;
				buf.append(Msg.def.get(msg, junction.toString()));
				buf.append('\n');
			}
		}		
	}	
	
	/**
	 * The first object read becomes the process. Objects read while a step attribute of the
	 * process is open become steps, objects of class mellano.bpm.Flow become flows, and all others
	 * get the NONE marker, which onEndAttribute ignores. This NONE hides the outer String constant
	 * of the same name.
	 */
	private static class ArchiveXmlHandler implements DatXmlCustomHandler {
		
		private ArchiveProcess process;
		/**
		 * Stays empty when the XML has no Steps attribute, so each resolve method then produces
		 * empty sets.
		 */
		private List stepsList = Collections.EMPTY_LIST;
		/**
		 * Set when the process opens one of STEP_ATRS and cleared at the end of any attribute.
		 */
		private boolean processingSteps;
		
		public static final Object NONE = new Object();
		/**
		 * Only the Steps value is kept as stepsList; the other names just switch object creation
		 * to ArchiveStep.
		 */
		public static final Set STEP_ATRS = new HashSet(Arrays.asList(new String[] {"CallerBoundAdHocStep", "CancelHdlrStep", "EndStep","FaultRslvrStep","Steps"}));
	
		
		
		/**
		 * The handler later recognises objects by the exact instance returned here, for example
		 * obj == process.
		 */
		public Object onObject(String className, String objectName) {
			if (process == null) {
				process = new ArchiveProcess(objectName);
				return process;
			} 
			if (processingSteps) {
				ArchiveStep step = new ArchiveStep();
				return step;
			} 
			if (className.equals("mellano.bpm.Flow")) {
				ArchiveFlow flow = new ArchiveFlow();
				return flow;
			}
			return NONE;
		}

		public void onStartAttribute(Object obj, String atrName) {
			if (obj == process) {
				if (STEP_ATRS.contains(atrName)) {
					processingSteps = true; 
				}
			}			
		}

		/**
		 * Values are cast by attribute name: Steps holds a List, Id and rank numbers arrive as
		 * Strings (a non-numeric rank throws NumberFormatException), and FromStep/ToStep hold the
		 * ArchiveStep objects created here, so flows point at the same step instances. The Id
		 * branch comes before the step branch and so handles ids for both the process and the
		 * steps.
		 */
		public void onEndAttribute(Object obj, String atrName, Object value) {
			processingSteps = false;
			if (obj == NONE) {
				return;
			}				
			if (obj == process && atrName.equals("Steps")) {
				stepsList = (List) value;
			} else if (obj instanceof ArchiveElement && atrName.equals("Id")) {
				ArchiveElement e = (ArchiveElement) obj;
				e.setId((String) value);
			} else	if (obj instanceof ArchiveStep) {
				ArchiveStep s = (ArchiveStep) obj;
				if (atrName.equals("Name")) {
					s.setName((String) value);
				} else if (atrName.equals("InFlows")) {
					s.setInFlows((List) value);
				} else if (atrName.equals("OutFlows")) {
					s.setOutFlows((List) value);
				} 			
			} else if (obj instanceof ArchiveFlow) {
				ArchiveFlow f = (ArchiveFlow) obj;
				if (atrName.equals("FromStep")) {
					f.setFromStep((ArchiveStep) value);
				} else if (atrName.equals("ToStep")) {
					f.setToStep((ArchiveStep) value);
				} else if (atrName.equals("InFlowRank")) {
					f.setInFlowRank(Integer.parseInt((String) value));
				} else if (atrName.equals("IfElseGroupNumber")) {
					f.setIfElseGroupNumber(Integer.parseInt((String) value));				
				} 			
			} 
		}

		/**
		 * Each out-flow list of more than one flow is grouped by group number; for example, groups
		 * 1,1,2,0 give one kept gateway for group 1, a dropped single-flow gateway for group 2,
		 * and nothing for 0. Each step's in-flows then become a junction, taken from the compiled
		 * op for that step id, or an implicit AND when there is no op and more than one in-flow.
		 */
		public void resolve(Map opMap) {
			Set steps = new HashSet();
			Set flows = new HashSet();
			Set decisionGateways = new HashSet();
			Set junctions = new HashSet();
			
			Iterator it = stepsList.iterator();
			while (it.hasNext()) {
				ArchiveStep step = (ArchiveStep) it.next();
				steps.add(step);
				List outflows = step.getOutFlows();				
				flows.addAll(outflows);
				int size = outflows.size();				
				if (size > 1) {
					// The map is made anew for each step, so group numbers only group flows of the
					// same step; size / 2 is just a capacity hint.
					Map stepDecisionGaetways = new HashMap(size / 2);
					Iterator jt = outflows.iterator();
					while (jt.hasNext()) {
						ArchiveFlow flow = (ArchiveFlow) jt.next();
						int groupNum = flow.getIfElseGroupNumber();
						if (groupNum > 0) {
							Integer key = jdkHelper.makeInteger(groupNum); 
							ArchiveDecisionGateway decisionGateway = (ArchiveDecisionGateway) stepDecisionGaetways.get(key);
							if (decisionGateway == null) {
								decisionGateway = new ArchiveDecisionGateway();
								stepDecisionGaetways.put(key, decisionGateway);
							}
							decisionGateway.addFlow(flow);
						}
					}
					Iterator jt1 = stepDecisionGaetways.values().iterator();
					while (jt1.hasNext()) {
						ArchiveDecisionGateway decisionGateway = (ArchiveDecisionGateway) jt1.next();
						if (!decisionGateway.isTrivial()) {
							decisionGateways.add(decisionGateway);
						}
					}
				}
				List inflows = step.getInFlows();
				size = inflows.size();
				LogicalOp op = (LogicalOp) opMap.get(step.getId());
				if (op != null) {
					// Sized by the in-flow count, so ranks must lie between 0 and size-1; a rank
					// that no flow has leaves a null slot.
					ArchiveFlow[] flowArray = new ArchiveFlow[size];
					Iterator jt = inflows.iterator();
					while (jt.hasNext()) {
						ArchiveFlow flow = (ArchiveFlow) jt.next();
						flowArray[flow.getInFlowRank()] = flow;
					}
					// Changes the op from opMap in place before it goes into any hash set, so the
					// junction is hashed on resolved flows.
					op.resolve(flowArray);
				} else if (size > 1) {
					// No compiled logic but several in-flows: treated as a join that waits for all
					// of them.
					op = new LogicalOp(AND_TYPE, new HashSet(inflows));					
				}
				// A NONE op stands for a single flow and gives no junction; the implicit AND above
				// is never trivial.
				if (op != null && !op.isTrivial()) {
					ArchiveJunction junction = new ArchiveJunction(op);
					junctions.add(junction);
				}
			}
			process.setSteps(steps);
			process.setFlows(flows);
			process.setDecisionGateways(decisionGateways);
			process.setJunctions(junctions);
		}

		/**
		 * Used when no code is supplied; gateways and junctions are immutable empty sets, so
		 * comparisons on this path ignore branching.
		 */
		public void resolve() {
			Set steps = new HashSet();
			Set flows = new HashSet();
			Set decisionGateways = Collections.EMPTY_SET;
			Set junctions = Collections.EMPTY_SET;
			
			Iterator it = stepsList.iterator();
			
			while (it.hasNext()) {
				ArchiveStep step = (ArchiveStep) it.next();
				steps.add(step);
				List outflows = step.getOutFlows();
				flows.addAll(outflows);
			}
			process.setSteps(steps);
			process.setFlows(flows);
			process.setDecisionGateways(decisionGateways);
			process.setJunctions(junctions);
		}
		

		public void resolveReferenceProcess() {
			// Copying the list into a HashSet drops steps that share an id.
			process.setSteps(new HashSet(stepsList));
			process.setFlows(Collections.EMPTY_SET);
			process.setDecisionGateways(Collections.EMPTY_SET);
			process.setJunctions(Collections.EMPTY_SET);
		}
		
		public String getProcessName() {
			return process.getName();
		}
		
		public ArchiveProcess getProcess() {
			return process;
		}
	}
	
	/**
	 * andIndex and orIndex cache the constant-pool name indices of methods named and/or once
	 * found, so later calls skip the string lookup.
	 */
	private static class JunctionsParser {
		private static final String JUNCTION_ = "junction_";

		private JavaClass javaClass;
		private ConstantPool constantPool;

		private int andIndex = -1;
		private int orIndex  = -1;
		
		public JunctionsParser(JavaClass javaClass) {
			this.javaClass = javaClass;
			constantPool = javaClass.getConstantPool();
		}

		public JunctionsParser(String classFile) throws IOException {
			this(parse(classFile));
		}
		
		public JunctionsParser(byte[] code, String classFileName) throws IOException {
			this(parse(code, classFileName));			
		}
		
		/**
		 * Each Method value is replaced in place by its optimized operation, so the result maps
		 * step id to LogicalOp; with no junction methods an immutable empty map is returned.
		 */
		public Map parse() {			
			Map map = getJunctionMethods();
			if (map.isEmpty()) {
				return Collections.EMPTY_MAP;
			} 
			
			Iterator it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry e = (Map.Entry) it.next();
				Method method = (Method) e.getValue();
				LogicalOp op = getOp(method);
				op = op.optimize();
				e.setValue(op);
			}
			return map;
		}
		
		/**
		 * jmp is the constant-pool name index of the static juncMethodMap field.
		 * getJunctionStepIds compares it with the name index in each GETSTATIC, so it relies on
		 * both referring to one Utf8 entry. The count of junction_ methods must equal the number
		 * of step ids found, or an EpiIllegalStateException is thrown.
		 */
		private Map getJunctionMethods() {
			int jmp = -1;
			Field[] fields = javaClass.getFields();
			for (int i = 0; i < fields.length; i++) {
				Field field = fields[i];
				if (field.isStatic()) {
					if (field.getName().equals("juncMethodMap")) {
						jmp = field.getNameIndex();
					}
				}
			}
			if (jmp < 0) {
				return Collections.EMPTY_MAP;
			}
			Method staticInit = null;
			List juncMethods = new ArrayList();
			Method[] methods = javaClass.getMethods();
			for (int i = 0; i < methods.length; i++) {
				Method method = methods[i];
				String name = method.getName();
				if (staticInit == null && name.equals("<clinit>")) {
					staticInit = method;
				} else if (name.startsWith(JUNCTION_)) {
					juncMethods.add(method);
				} 
			}
			List juncSteps = getJunctionStepIds(staticInit, jmp);
			if (juncMethods.size() != juncSteps.size()) {
				throw new EpiIllegalStateException(Msg.def.get(130, javaClass.getClassName()));
			}
			Map ret = new HashMap(juncSteps.size());
			Iterator it = juncMethods.iterator();
			while (it.hasNext()) {
				Method m = (Method) it.next();
				String name = m.getName();
				// The suffix is 1-based: junction_3 maps to the third step id in
				// static-initializer order, index 2.
				int index = Integer.parseInt(name.substring(JUNCTION_.length())) - 1;
				ret.put(juncSteps.get(index), m);				
			}
			return ret;
		}
		
		/**
		 * Scans the static initializer for GETSTATIC of juncMethodMap; when the next instruction
		 * is an LDC, its string constant is taken as a step id. Ids are collected in the order
		 * found, and getJunctionMethods relies on that order to match junction_N. Incrementing i
		 * also skips the LDC in the loop.
		 */
		private List getJunctionStepIds(Method method, int jmp) {
			List juncSteps = new ArrayList();
			InstructionList ilist = new org.apache.bcel.generic.InstructionList(method.getCode().getCode());
			Instruction[] instructions = ilist.getInstructions();
			for (int i = 0; i < instructions.length; i++) {
				Instruction instruction = instructions[i];
				if (instruction instanceof GETSTATIC) {
					GETSTATIC gs = (GETSTATIC) instruction;
					ConstantFieldref c = (ConstantFieldref) constantPool.getConstant(gs.getIndex());
					ConstantNameAndType nt = (ConstantNameAndType) constantPool.getConstant(c.getNameAndTypeIndex());
					int x = nt.getNameIndex();
					if (x == jmp) {
						instruction = instructions[++i];

						if (instruction instanceof LDC) {
							LDC ldc = (LDC) instruction;
							ConstantString cs = (ConstantString) constantPool.getConstant(ldc.getIndex());
							String stepId= cs.getBytes(constantPool);
							juncSteps.add(stepId);
						}						
					}										
				} 
			}
			return juncSteps;
		}
		
		/**
		 * Interprets the method symbolically with a single value, last, instead of a stack.
		 * Constants are flow ranks, ISTORE/ILOAD copy values through vars, IINC adds last to a Set
		 * held in that variable, and INVOKESTATIC of and/or wraps last in an operation. Example:
		 * iconst_0, iinc 1, iconst_1, iinc 1, iload_1, invokestatic and, ireturn gives and(0,1).
		 * vars is sized from the LocalVariableTable, which the method must have.
		 */
		private LogicalOp getOp(Method method) {
			Code code = method.getCode();
			InstructionList ilist = new org.apache.bcel.generic.InstructionList(code.getCode());
			Instruction[] instructions = ilist.getInstructions();
			LocalVariableTable lvt = code.getLocalVariableTable();
			Object[] vars = new Object[lvt.getTableLength() + 1];
			Object last = null;
			for (int i = 0; i < instructions.length; i++) {
				Instruction instruction = instructions[i];
				switch (instruction.getOpcode()) {
				case Constants.ICONST_0:
				case Constants.ICONST_1:
				case Constants.ICONST_2:
				case Constants.ICONST_3:
				case Constants.ICONST_4:
				case Constants.ICONST_5:
				case Constants.BIPUSH: {
					ConstantPushInstruction pc = (ConstantPushInstruction) instruction;
					last = pc.getValue();
					break;
				}
				case Constants.ILOAD:
				case Constants.ILOAD_0:
				case Constants.ILOAD_1:
				case Constants.ILOAD_2:
				case Constants.ILOAD_3: {
					ILOAD il = (ILOAD) instruction;
					int ix = il.getIndex();
					last = vars[ix];
					break;
				}
				case Constants.ISTORE:					
				case Constants.ISTORE_0:
				case Constants.ISTORE_1:
				case Constants.ISTORE_2:
				case Constants.ISTORE_3: {
					ISTORE is = (ISTORE) instruction;					
					int ix = is.getIndex();
					vars[ix] = last;
					break;
				}
				case Constants.IINC : {
					LocalVariableInstruction lvi = (LocalVariableInstruction) instruction;
					int ix = lvi.getIndex();
					if (!(vars[ix] instanceof Set)) {
						vars[ix] = new HashSet();
					}
					Set params = (Set) vars[ix];
					params.add(last);
					break;
				}
				case Constants.IRETURN :
					// Reaching the end without IRETURN falls through to the exception below.
					return (LogicalOp) last; 				
				case Constants.INVOKESTATIC : {
					INVOKESTATIC is = (INVOKESTATIC) instruction;
					int opType = getOpType(is);
					if (opType >= 0) {
						// A lone value is wrapped in an immutable singleton; this is harmless
						// because optimize and resolve replace params with new HashSets.
						Set params = (last instanceof Set)? (Set) last : Collections.singleton(last);					
						last = new LogicalOp(opType, params);						
					}
					break;
				}
				}
			}
			throw new EpiIllegalStateException(Msg.def.get(130, javaClass.getClassName()));
		}

		/**
		 * Matches by method name only, not by owning class. Until both names are cached, it reads
		 * the Utf8 name and caches the index on the first match; other static calls return -1,
		 * which getOp ignores.
		 */
		private int getOpType(INVOKESTATIC is) {
			ConstantCP cc = (ConstantCP) constantPool.getConstant(is.getIndex());
			ConstantNameAndType nt = (ConstantNameAndType) constantPool.getConstant(cc.getNameAndTypeIndex());
			int nameIndex = nt.getNameIndex();
			if (nameIndex == andIndex) {
				return AND_TYPE;
			}
			if (nameIndex == orIndex) {
				return OR_TYPE;
			}
			if (andIndex == -1 || orIndex == -1) {
				String name = ((ConstantUtf8) constantPool.getConstant(nameIndex)).getBytes();
				if (andIndex == -1 && name.equals(AND)) {
					andIndex = nameIndex;
					return AND_TYPE;
				} 
				if (orIndex == -1 && name.equals(OR)) {
					orIndex = nameIndex;
					return OR_TYPE;
				}
			} 
			return -1;						
		}
		
		private static JavaClass parse(String classFile) throws IOException {
			ClassParser parser = new ClassParser(classFile);
			JavaClass javaClass = parser.parse();
			return javaClass;
		}
		
		private static JavaClass parse(byte[] code, String classFileName) throws IOException {
			InputStream in = new ByteArrayInputStream(code);
			ClassParser parser = new ClassParser(in, classFileName);
			JavaClass javaClass = parser.parse();
			return javaClass;
		}
		
	}
  	
  	/**
  	 * Decodes the Base64 text, unpacks it into jar bytes and reads the jar one entry at a time.
  	 * ClassParser reads the current entry of the JarInputStream, and the first class named
  	 * mellano.bpm.expr.<mangled name> is returned. An IOException anywhere in the try block
  	 * switches to parsing the decoded bytes as one class file; a jar without the class raises
  	 * EpiIllegalStateException.
  	 */
  	private static JavaClass parseProcessClass(String code, String processName) throws IOException {
		
		String mangledName = ProcessClassLoader.getMangledNameFor(processName);
		String classFileName = mangledName + ".class";
		// The compiled process class is expected in the mellano.bpm.expr package under its mangled
		// name.
		String className = "mellano.bpm.expr." + mangledName;
		
		byte[] bytes;
	
		bytes = Base64.decode(code);
		
		try {
			byte[] jarBytes = jdkHelper.unpackBytes(bytes); 							
		
		
			ByteArrayInputStream bais = new ByteArrayInputStream(jarBytes);
			JarInputStream jis = new JarInputStream(bais);
			while (jis.getNextJarEntry() != null) {
				ClassParser parser = new ClassParser(jis, classFileName);
				JavaClass javaClass = parser.parse();
				if (javaClass.getClassName().equals(className)) {
					return javaClass;
				}
			}
		} catch(IOException ex) {				
			// not a packed jar: the bytes are the class file itself
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			ClassParser parser = new ClassParser(bais, classFileName);
			JavaClass javaClass = parser.parse();
			return javaClass;
		}
		throw new EpiIllegalStateException(Msg.def.get(274, processName));
	}  	
}
