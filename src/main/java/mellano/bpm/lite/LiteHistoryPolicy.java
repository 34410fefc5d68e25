/*
 * Declares abstract callbacks that a process instance can report its progress to, grouped by step
 * kind, most of them as started/finished pairs. None has a default body, so a subclass must
 * implement every hook, even as an empty method. Overloads for each primitive type let java step
 * arguments and results arrive unboxed. The last pair converts a Serializable history to a String
 * and back, given the process's factory.
 */
package mellano.bpm.lite;

import java.io.Serializable;
import java.util.Map;

/**
 * A history policy is a callback mechanism for implementing various history 
 * policies for a LiteProcInst. The functionality of each enabled history policy 
 * will be decided by the logic used for implementing this LiteHistoryPolicy 
 * methods.
 *
 */
public abstract class LiteHistoryPolicy {
    // Root Proc Inst Method Group
    public abstract void rootProcInstStarted(
        LiteProcInst liteProcInst, LiteExecInput input);
    /**
     * Counterpart of rootProcInstStarted; it receives the LiteExecOutput with context, instance id
     * and status instead of the input.
     */
    public abstract void rootProcInstFinished(
        LiteProcInst liteProcInst, LiteExecOutput output);

    // Subproc Step Inst Method Group
    public abstract void subprocInstStarted(
        LiteProcInst liteProcInst);
    public abstract void subprocInstFinished(
        LiteProcInst liteProcInst);
    
    // Throw Exception Step Inst Method Group
    public abstract void throwExceptionStepInst(
        LiteProcInst liteProcInst, Throwable exception);

    // Proc Inst Method Group
    public abstract void procInstCancel(
        LiteProcInst liteProcInst, String cancelCode, String cancelMsg); 
    
    /**
     * Unlike throwExceptionStepInst, which takes any Throwable, this hook takes an Exception.
     */
    public abstract void procInstExceptionCaught(
        LiteProcInst liteProcInst, Exception throwable);
    
    /**
     * Pre and post assignment share one signature of index and evaluated value, so an
     * implementation tells them apart only by which method is invoked.
     */
    public abstract void stepPreAssignment(
        LiteProcInst liteProcInst, int index, Object expressionValue);
    
    /**
     * Receives the evaluated gateway expression as an Object, so implementations must check its
     * type themselves.
     */
    public abstract void decisionGateway(
        LiteProcInst liteProcInst, Object exprResult);
    
    public abstract void stepPostAssignment(
        LiteProcInst liteProcInst,  int index, Object expressionValue);
    
    
    // Showpage Step Inst Method Group
    public abstract void showpageStepInstStarted(
        LiteProcInst liteProcInst , Map showContext);

    public abstract void showpageStepInstFinished(
        LiteProcInst liteProcInst , Map proceedContext);
    
    // Aif History
    public abstract void aifStepInstStarted(
        LiteProcInst liteProcInst, Map values);
    public abstract void aifStepInstFinished(
        LiteProcInst liteProcInst , Map values);
    
    
    // Subprocess Step Inst Method Group
    public abstract void subprocessStepInstStarted(
        LiteProcInst liteProcInst);
    public abstract void subprocessStepInstFinished(
        LiteProcInst liteProcInst);

    
    // Java Step Inst Method Group
    public abstract void javaStepInstThisParam(
        LiteProcInst liteProcInst, Object param);
        
    /**
     * Primitive overloads deliver each java step argument without boxing; javaStepInstThisParam is
     * separate so the receiver can be told apart from ordinary Object arguments.
     */
    public abstract void javaStepInstParam(
        LiteProcInst liteProcInst, byte param);

    public abstract void javaStepInstParam(
        LiteProcInst liteProcInst, char param);
    
    public abstract void javaStepInstParam(
        LiteProcInst liteProcInst, double param);
    
    public abstract void javaStepInstParam(
        LiteProcInst liteProcInst, float param);
    
    public abstract void javaStepInstParam(
        LiteProcInst liteProcInst, int param);
    
    public abstract void javaStepInstParam(
        LiteProcInst liteProcInst, long param);
    
    public abstract void javaStepInstParam(
        LiteProcInst liteProcInst, Object param);
    
    public abstract void javaStepInstStarted(
        LiteProcInst liteProcInst);
    
    /**
     * The overload without a result lets a step with no return value still report completion.
     */
    public abstract void javaStepInstFinished(
        LiteProcInst liteProcInst);
    
    public abstract void javaStepInstFinished(
        LiteProcInst liteProcInst, byte result);
    
    public abstract void javaStepInstFinished(
        LiteProcInst liteProcInst, char result);
    
    public abstract void javaStepInstFinished(
        LiteProcInst liteProcInst, double result);
    
    public abstract void javaStepInstFinished(
        LiteProcInst liteProcInst, float result);
    
    public abstract void javaStepInstFinished(
        LiteProcInst liteProcInst, int result);
    
    public abstract void javaStepInstFinished(
        LiteProcInst liteProcInst, long result);
    
    public abstract void javaStepInstFinished(
        LiteProcInst liteProcInst, Object result);
    
    
    // Database Read Step Inst Method Group
    public abstract void databaseReadStepInstStarted(
        LiteProcInst liteProcInst, Map param);
    
    /**
     * Paired with databaseReadStepInstStarted: the start hook gets the parameter map and this one
     * gets the result map.
     */
    public abstract void databaseReadStepInstFinished(
        LiteProcInst liteProcInst, Map sqlResult);
    
    /**
     * Receives the data used to prefill a show page, separate from the show and proceed contexts.
     */
    public abstract void showpageStepInstPrefillOutput(
        LiteProcInst liteProcInst, Map fillData);
    
    /**
     * Receives the prompt text holders as an array; its finished counterpart gets only the
     * instance.
     */
    public abstract void promptStepInstStarted(
        LiteProcInst liteProcInst, PromptTextHolder[] promptTextHolders); 
    
    
    public abstract void promptStepInstFinished(
        LiteProcInst liteProcInst);    
    
    /**
	 * Callback for a back action.
	 *
	 * @param liteProcInst instance of ProcInst
	 */
    public abstract void back(
        LiteProcInst liteProcInst);
    
    /**
     * Together with unmarshalHistory this forms a String round trip for the Serializable history,
     * each given the process's factory.
     */
    public abstract String marshalHistory(
        Serializable history, LiteProcInstFactory factory);
    
    public abstract Serializable unmarshalHistory(
        String historyData, LiteProcInstFactory factory);
}
