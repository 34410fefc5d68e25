/*
 * Gives the monitor client one static entry point for talking to the server, plus a few Swing and
 * formatting helpers. Every remote method follows the same steps: it builds a command object from
 * its arguments, sends it with ServletHelper.sendCmd, reads the answer with
 * ServletHelper.receiveCmd, casts that answer to the command class it sent, and returns a field or
 * getter of it. The non-remote helpers format durations and dates, show message, confirmation and
 * row-detail dialogs, and decide whether popups stay open after an error. The date helpers share
 * one static formatter, and setDateFormat must run before formatDate, getDateFormat or parseDate
 * use it.
 */
package mellano.bpm.monitor.dialog;

import mellano.bpm.ProcInstStatus;
import mellano.bpm.StepInstStatus;
import mellano.bpm.monitor.MonitorAuthData;
import mellano.bpm.monitor.MonitorAuthResult;
import mellano.bpm.monitor.MonitorOperationFailedException;
import mellano.bpm.monitor.MonitorPrefSection;
import mellano.bpm.monitor.MonitorSqlFilter;
import mellano.bpm.monitor.ServletHelper;
import mellano.bpm.monitor.command.CancelProcInstById;
import mellano.bpm.monitor.command.CheckConnection;
import mellano.bpm.monitor.command.ClearFaultById;
import mellano.bpm.monitor.command.CloseAdHoc;
import mellano.bpm.monitor.command.CloseProcInstById;
import mellano.bpm.monitor.command.CreateAdHoc;
import mellano.bpm.monitor.command.CreateDependency;
import mellano.bpm.monitor.command.CreateVolatile;
import mellano.bpm.monitor.command.ExportProcInstForecastToXml;
import mellano.bpm.monitor.command.FilterExistsInDb;
import mellano.bpm.monitor.command.FindDefinitionInProcInst;
import mellano.bpm.monitor.command.FindErrorsInProcInst;
import mellano.bpm.monitor.command.FindStepInstTreePathInProcInstById;
import mellano.bpm.monitor.command.ForceFinishStepInstById;
import mellano.bpm.monitor.command.ForceRunStepInstById;
import mellano.bpm.monitor.command.ForceRunStepInsts;
import mellano.bpm.monitor.command.GetActivityLogByProcInstId;
import mellano.bpm.monitor.command.GetAdHocControl;
import mellano.bpm.monitor.command.GetBusProcChildrenById;
import mellano.bpm.monitor.command.GetCdoByContextInstId;
import mellano.bpm.monitor.command.GetDependencyGridByStepInstId;
import mellano.bpm.monitor.command.GetFaultyProcInstGridFilters;
import mellano.bpm.monitor.command.GetFilterTableCols;
import mellano.bpm.monitor.command.GetFirstRevision;
import mellano.bpm.monitor.command.GetFlexAttrsByInstId;
import mellano.bpm.monitor.command.GetLatestRevision;
import mellano.bpm.monitor.command.GetProcInstChildrenById;
import mellano.bpm.monitor.command.GetProcInstDetailsById;
import mellano.bpm.monitor.command.GetProcInstForecastVosById;
import mellano.bpm.monitor.command.GetProcInstGrid;
import mellano.bpm.monitor.command.GetProcInstGridFilters;
import mellano.bpm.monitor.command.GetProcInstRefs;
import mellano.bpm.monitor.command.GetProcessDetailsById;
import mellano.bpm.monitor.command.GetRecoveryStepInstGridVos;
import mellano.bpm.monitor.command.GetRemoteProcInstForStubStepInstId;
import mellano.bpm.monitor.command.GetRemoteProcess;
import mellano.bpm.monitor.command.GetRootProcInstByStepInstObjid;
import mellano.bpm.monitor.command.GetRootProcInstFaults;
import mellano.bpm.monitor.command.GetServerInfo;
import mellano.bpm.monitor.command.GetStepDetailsById;
import mellano.bpm.monitor.command.GetStepInstDataFieldsById;
import mellano.bpm.monitor.command.GetStepInstDetailsById;
import mellano.bpm.monitor.command.GetStepInstRecoveryGridFilters;
import mellano.bpm.monitor.command.GetStepInstRef;
import mellano.bpm.monitor.command.GetStepInstRefs;
import mellano.bpm.monitor.command.GetStepInstServiceParamsById;
import mellano.bpm.monitor.command.GetStepInstStatus;
import mellano.bpm.monitor.command.GetSubprocessStepInstChildrenById;
import mellano.bpm.monitor.command.GetSubprocessStepInstChildrenGrid;
import mellano.bpm.monitor.command.GetSvgDiagramDetailsById;
import mellano.bpm.monitor.command.GetTopInstanceNodeById;
import mellano.bpm.monitor.command.GetTriggeredRootProcInstGridVos;
import mellano.bpm.monitor.command.GetTriggeredRootProcInsts;
import mellano.bpm.monitor.command.GetVarByContextInstId;
import mellano.bpm.monitor.command.LoadFilterFromDb;
import mellano.bpm.monitor.command.LoadUserPrefsFromDb;
import mellano.bpm.monitor.command.MakeStepInstAvailable;
import mellano.bpm.monitor.command.MarkStepInstForRerun;
import mellano.bpm.monitor.command.ProcInstRefsExist;
import mellano.bpm.monitor.command.RemoveFilterFromDb;
import mellano.bpm.monitor.command.ResolveFaultById;
import mellano.bpm.monitor.command.ResumeProcInstById;
import mellano.bpm.monitor.command.SaveFilterToDb;
import mellano.bpm.monitor.command.SaveUserPrefsToDb;
import mellano.bpm.monitor.command.StartStepInstById;
import mellano.bpm.monitor.command.StepInstRefsExist;
import mellano.bpm.monitor.command.SuspendProcInstById;
import mellano.bpm.monitor.command.UnmarkStepInstForRerun;
import mellano.bpm.monitor.valueobject.ActivityLogEntryVo;
import mellano.bpm.monitor.valueobject.AdHocControlVo;
import mellano.bpm.monitor.valueobject.ChildProcInstTreeNode;
import mellano.bpm.monitor.valueobject.DependencyGridVo;
import mellano.bpm.monitor.valueobject.ErrorInfoVo;
import mellano.bpm.monitor.valueobject.FaultInfoVo;
import mellano.bpm.monitor.valueobject.FieldVo;
import mellano.bpm.monitor.valueobject.FlexAttrVo;
import mellano.bpm.monitor.valueobject.ForecastItemVo;
import mellano.bpm.monitor.valueobject.NodePathInfo;
import mellano.bpm.monitor.valueobject.ObjectInfoVo;
import mellano.bpm.monitor.valueobject.ProcInstDetailsVo;
import mellano.bpm.monitor.valueobject.ProcInstGridVo;
import mellano.bpm.monitor.valueobject.ProcInstTreeNode;
import mellano.bpm.monitor.valueobject.ProcessDetailsVo;
import mellano.bpm.monitor.valueobject.ProcessTreeNode;
import mellano.bpm.monitor.valueobject.RecoveryStepInstGridVo;
import mellano.bpm.monitor.valueobject.ServerInfoVo;
import mellano.bpm.monitor.valueobject.StatusVo;
import mellano.bpm.monitor.valueobject.StepDetailsVo;
import mellano.bpm.monitor.valueobject.StepInstDetailsVo;
import mellano.bpm.monitor.valueobject.StepInstRef;
import mellano.bpm.monitor.valueobject.StepInstTreeNode;
import mellano.bpm.monitor.valueobject.SubprocessStepInstChildGridVo;
import mellano.bpm.monitor.valueobject.SvgDetailsVo;
import mellano.bpm.monitor.valueobject.TreeNode;
import mellano.bpm.monitor.valueobject.TreeNodesVo;
import mellano.bpm.monitor.valueobject.TriggeredRootProcInstGridVo;
import mellano.bpm.monitor.valueobject.TriggeredRootProcInstTreeNode;
import mellano.epi.common.util.SqlFilterTableColumn;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.util.DynamicLocalMsg;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

/**
 * Holds only static members, so callers never need an instance. The only shared state is the
 * message catalog msg and the date formatter sdf.
 */
public class DialogHelper {
    
    static final long serialVersionUID = 1;
    /**
     * Message catalog for the formatting helpers. Entry 195 is returned for an absent duration or
     * a null date, and entry 203 is put in front of each duration part below 10.
     */
    static DynamicLocalMsg msg = Msg.def;
    
    /**
     * returns ProcInstnceGridVo array for given filter
     *
     */
    public static ProcInstGridVo[] getProcInstGridVos(MonitorSqlFilter filter) throws Exception {

        // Every remote call here has the same shape: build a command carrying the request
        // arguments, send it, then read the next reply from ServletHelper.
        GetProcInstGrid sendObj = new GetProcInstGrid(filter);
        // The reply is read right after the send because receiveCmd takes no argument. Only this
        // call order pairs a request with its answer, so no other command may be sent in between.
        ServletHelper.sendCmd(sendObj);
        // The cast assumes the reply is the same command class that was sent, now carrying the
        // server's result. Any other reply type fails here with a ClassCastException.
        GetProcInstGrid recObj = (GetProcInstGrid)ServletHelper.receiveCmd();

        // The rows are read from the returned command object, not from sendObj, which still holds
        // only the request.
        return(recObj.procinstGridVO);
    }

	/**
	 * returns SubprocessStepInstChildGridVo array for subprocess step
	 *
	 */
	public static SubprocessStepInstChildGridVo[] getSubprocessStepInstChildGridVos(String subprocessStepInstId, String subprocessStepDesignId, String execDomain) throws Exception {
		// Sends the step instance id, its design id and execDomain. The answer is the rows for the
		// grid view of the subprocess step.
		GetSubprocessStepInstChildrenGrid sendObj = new GetSubprocessStepInstChildrenGrid(subprocessStepInstId, subprocessStepDesignId, execDomain);
		ServletHelper.sendCmd(sendObj);
		GetSubprocessStepInstChildrenGrid recObj = (GetSubprocessStepInstChildrenGrid) ServletHelper.receiveCmd();

		// These are grid rows; the tree view of the same children comes from
		// getSubprocessStepInstChildrenById as TreeNode objects.
		return (recObj.subprocessStepInstChildGridVo);
	}

    /**
     * Returns Detailed ProcInst Value Object
     *
     */
    public static ProcInstDetailsVo getProcInstDetailsVoById(String procinstId, String execDomain) throws Exception {

        // Only the instance id and domain are sent; the server fills procInstDetailsVo on the
        // reply object.
        GetProcInstDetailsById sendObj = new GetProcInstDetailsById(procinstId, execDomain);
        ServletHelper.sendCmd(sendObj);
        GetProcInstDetailsById recObj = (GetProcInstDetailsById)ServletHelper.receiveCmd();

        return(recObj.procInstDetailsVo);
    }

	/**
	 * Returns Step service parameters value Object
	 *
	 */
	public static FieldVo[] getStepInstServiceParamsById(String stepInstObjid, String stepId, String execDomain)
		throws Exception {

		// Service parameters and data fields are fetched by two separate commands with the same
		// argument triple. Both answers are FieldVo arrays read from retVal.
		GetStepInstServiceParamsById sendObj = new GetStepInstServiceParamsById(stepInstObjid, stepId, execDomain);
		ServletHelper.sendCmd(sendObj);
		GetStepInstServiceParamsById recObj = (GetStepInstServiceParamsById) ServletHelper.receiveCmd();

		return (recObj.retVal);
	}

    /**
     * Returns Step Data Fields value Object
     *
     */
    public static FieldVo[] getStepInstDataFieldsById(String stepInstObjid, String stepId, String execDomain)
        throws Exception {

        // Same arguments as getStepInstServiceParamsById but a different command class, so the two
        // field sets come from distinct requests.
        GetStepInstDataFieldsById sendObj = new GetStepInstDataFieldsById(stepInstObjid, stepId, execDomain);
        ServletHelper.sendCmd(sendObj);
        GetStepInstDataFieldsById recObj = (GetStepInstDataFieldsById) ServletHelper.receiveCmd();

        return (recObj.retVal);
    }

	/**
	 * Returns Detailed StepInst Value Object
	 *
	 */
	public static StepInstDetailsVo getStepInstDetailsVoById(String stepinstId, String execDomain) throws Exception {

		// Looks up one step instance by id and domain and returns the details object from the
		// reply.
		GetStepInstDetailsById sendObj = new GetStepInstDetailsById(stepinstId, execDomain);
		ServletHelper.sendCmd(sendObj);
		GetStepInstDetailsById recObj = (GetStepInstDetailsById) ServletHelper.receiveCmd();

		return (recObj.stepInstDetailsVo);
	}

    /**
     * Returns Detailed Process Value Object
     *
     */
    public static ProcessDetailsVo getProcessDetailsVoById(String processDesignId, String execDomain) throws Exception {

        // Takes a design id rather than an instance id, so the result describes the process
        // definition, not a running instance.
        GetProcessDetailsById sendObj = new GetProcessDetailsById(processDesignId, execDomain);
        ServletHelper.sendCmd(sendObj);
        GetProcessDetailsById recObj = (GetProcessDetailsById)ServletHelper.receiveCmd();

        return(recObj.processDetailsVo);
    }

	/**
	 * Returns Detailed Step Value Object
	 *
	 */
	public static StepDetailsVo getStepDetailsVoById(String stepDesignId, String execDomain) throws Exception {
		// Design-side counterpart of getStepInstDetailsVoById: it is keyed by step design id, and
		// its answer is read from stepDetailsVo.
		GetStepDetailsById sendObj = new GetStepDetailsById(stepDesignId, execDomain);
		ServletHelper.sendCmd(sendObj);
		GetStepDetailsById recObj = (GetStepDetailsById) ServletHelper.receiveCmd();
		
		return (recObj.stepDetailsVo);
	}
	
    /**
     * Returns children of the process instance
     *
     */
    public static TreeNode[] getProcInstChildrenById(String procInstObjid, String busProcObjid, String execDomain)
        throws Exception {

        // Expanding a process instance node needs both the instance objid and its business-process
        // objid. The child nodes come back through getChildren on the reply.
        GetProcInstChildrenById sendObj = new GetProcInstChildrenById(procInstObjid, busProcObjid, execDomain);
        ServletHelper.sendCmd(sendObj);
        GetProcInstChildrenById recObj = (GetProcInstChildrenById)ServletHelper.receiveCmd();

        return(recObj.getChildren());
    }

    /**
     * Returns children of the subprocess step instance
     *
     */
    public static TreeNode[] getSubprocessStepInstChildrenById(String subprocessStepInstObjid, String execDomain)
        throws Exception {

        // Expands a subprocess step node of an instance tree. Unlike the process-instance variant,
        // only the step objid and the domain are needed.
        GetSubprocessStepInstChildrenById sendObj = new GetSubprocessStepInstChildrenById(subprocessStepInstObjid,
                                                                                          execDomain);
        ServletHelper.sendCmd(sendObj);
        GetSubprocessStepInstChildrenById recObj = (GetSubprocessStepInstChildrenById)ServletHelper.receiveCmd();

        return(recObj.getChildren());
    }

    /**
     * Returns children of the Process
     *
     */
    public static TreeNode[] getBusProcChildrenById(String busProcObjid, String execDomain) throws Exception {

        // Expands a process definition node, so no instance id is involved; children again come
        // from getChildren.
        GetBusProcChildrenById sendObj = new GetBusProcChildrenById(busProcObjid, execDomain);
        ServletHelper.sendCmd(sendObj);
        GetBusProcChildrenById recObj = (GetBusProcChildrenById)ServletHelper.receiveCmd();

        return(recObj.getChildren());
    }

    /**
     * Returns Remote Process Instance Child Node
     *
     */
    public static ChildProcInstTreeNode getRemoteProcInstForStubStepInstId(String stubStepInstObjid, String stubStepObjid, String remProcInstExecDomain) throws Exception {

        // Resolves the process instance behind a stub step. The domain passed is the remote
        // instance's domain, as the parameter name remProcInstExecDomain states.
        GetRemoteProcInstForStubStepInstId sendObj = new GetRemoteProcInstForStubStepInstId(stubStepInstObjid
                                                                                            , stubStepObjid
                                                                                            , remProcInstExecDomain);
        ServletHelper.sendCmd(sendObj);
        GetRemoteProcInstForStubStepInstId recObj = (GetRemoteProcInstForStubStepInstId)ServletHelper.receiveCmd();

        return(recObj.getRemoteProcInst());
    }

    /**
     * Returns Remote Process Child Node
     *
     */
    public static ProcessTreeNode getRemoteProcess(String busProcBaseName, String busProcVersion, String stubStepObjid, String execDomain) throws Exception {

        // Identifies the remote process by base name and version plus the stub step objid. The
        // resulting definition node is read through getProcess.
        GetRemoteProcess sendObj = new GetRemoteProcess(busProcBaseName
                                                      , busProcVersion
                                                      , stubStepObjid
                                                      , execDomain);
        ServletHelper.sendCmd(sendObj);
        GetRemoteProcess recObj = (GetRemoteProcess)ServletHelper.receiveCmd();

        return(recObj.getProcess());
    }

    /**
     * The ProcInstTreeNode returned here is the type that findErrorsInProcInst,
     * findDefinitionInProcInst and findStepInstTreePathInProcInstById take as topNode.
     */
    public static ProcInstTreeNode getTopInstanceNodeById(String procInstId, String execDomain) throws Exception {
        GetTopInstanceNodeById sendObj = new GetTopInstanceNodeById(procInstId, execDomain);
        ServletHelper.sendCmd(sendObj);
        GetTopInstanceNodeById recObj = (GetTopInstanceNodeById)ServletHelper.receiveCmd();
        return (recObj.instanceNode);
    }

	/**
	 * Returns the root process instance node of the given step instance
	 *
	 */
	public static ProcInstTreeNode getRootProcInstByStepInstObjid(String stepInstObjid, String execDomain)
		throws Exception {
		// Goes from a step instance to its root process instance node, which the server computes;
		// the caller only supplies the step objid and domain.
		GetRootProcInstByStepInstObjid sendObj = new GetRootProcInstByStepInstObjid(stepInstObjid, execDomain);
		ServletHelper.sendCmd(sendObj);
		GetRootProcInstByStepInstObjid recObj = (GetRootProcInstByStepInstObjid) ServletHelper.receiveCmd();

		return (recObj.getProcInst());
	}
	
	/**
	 * Returns the dependency grid of the given step instance
	 *
	 */
	public static DependencyGridVo[] getDependencyGridByStepInstId(String stepInstObjid) throws Exception {
		// Takes only the step objid, with no execDomain, unlike most lookups in this class.
		GetDependencyGridByStepInstId sendObj = new GetDependencyGridByStepInstId(stepInstObjid);
		ServletHelper.sendCmd(sendObj);
		GetDependencyGridByStepInstId recObj = (GetDependencyGridByStepInstId) ServletHelper.receiveCmd();

		return (recObj.dependencyGridVo);
	}
	
    /**
     * Calls CheckConnection command.
     * @param testStr test string sent to the server
     * @param monAuthData auth settings set in the dialog
     * @param monAuthResult authentication results of this connection
     * @return true if SUCCEEDS
     */
    public static boolean checkConnection(String testStr                                                                                                                              , MonitorAuthData monAuthData, MonitorAuthResult monAuthResult) throws Exception {

        // monAuthResult is sent with the request and is also the output parameter that is filled
        // from the reply below.
        CheckConnection sendObj = new CheckConnection(testStr, monAuthData, monAuthResult);
        ServletHelper.sendCmd(sendObj);
        CheckConnection recObj = (CheckConnection)ServletHelper.receiveCmd();

        // update the given authData with the authentication info from the server
        monAuthResult.setUserName(recObj.monAuthResult.getUserName());
        // The caller's object is updated in place, field by field, rather than replaced, so other
        // holders of the same reference see the server's answer. Five fields are copied: user
        // name, password, admin flag, authenticated flag and current package.
        monAuthResult.setUserPassword(recObj.monAuthResult.getUserPassword());
        monAuthResult.setAdmin(recObj.monAuthResult.isAdmin());
        monAuthResult.setAuthenticated(recObj.monAuthResult.isAuthenticated());
        monAuthResult.setCurrentPackage(recObj.monAuthResult.getCurrentPackage());

        // True depends only on the server sending back a non-null response string. Whether the
        // user was authenticated is reported separately, through the authenticated flag copied
        // into monAuthResult above.
        return(recObj != null && recObj.responseStr != null);
    }

    /**
     * Calls GetProcInstGridFilters command
     * @param userName the user name whose filters are to be returned
     * @return list of SqlFilters
     */
    public static List getProcInstGridFilters(String userName) throws Exception {

        // Filters are looked up per user name and returned as the raw List the server built.
        GetProcInstGridFilters sendObj = new GetProcInstGridFilters(userName);
        ServletHelper.sendCmd(sendObj);
        GetProcInstGridFilters recObj = (GetProcInstGridFilters)ServletHelper.receiveCmd();

        return(recObj.allFilters);
    }

    /**
     * Calls GetFaultyProcInstGridFilters command
     * @param userName the user name whose filters are to be returned
     * @return list of SqlFilters
     */
    public static List getFaultyProcInstGridFilters(String userName) throws Exception {

        // Same pattern as getProcInstGridFilters, for the faulty-instance grid.
        GetFaultyProcInstGridFilters sendObj = new GetFaultyProcInstGridFilters(userName);
        ServletHelper.sendCmd(sendObj);
        GetFaultyProcInstGridFilters recObj = (GetFaultyProcInstGridFilters)ServletHelper.receiveCmd();

        return(recObj.allFilters);
    }

    /**
     * Calls GetStepInstRecoveryGridFilters command
     * @param userName the user name whose filters are to be returned
     * @return list of SqlFilters
     */
    public static List getStepInstRecoveryGridFilters(String userName) throws Exception {

        // Same pattern again, for the step-instance recovery grid.
        GetStepInstRecoveryGridFilters sendObj = new GetStepInstRecoveryGridFilters(userName);
        ServletHelper.sendCmd(sendObj);
        GetStepInstRecoveryGridFilters recObj = (GetStepInstRecoveryGridFilters)ServletHelper.receiveCmd();

        return(recObj.allFilters);
    }

    /**
     * Formats duration interval into readable string
     * @param intervalInSec interval as long in seconds
     * @return interval, formated as a string.
     * interval = -1 means no such interval
     */
    public static String getFormattedDurationString(long intervalInSec) {

        // -1 is the only special value; it returns catalog entry 195 instead of a time.
        if(intervalInSec == -1) {
            return(msg.get(195));
        }
        // Splits seconds into hours, minutes and seconds by integer division. Hours are not
        // capped, so 90000 seconds gives 25 hours. For 3725 seconds: hr is 1, the remainder 125
        // gives min 2, and sec is 5, so each part is below 10 and gets the entry-203 prefix.
        long hr = (intervalInSec / 3600);
        // Parts below 10 are written as entry 203 followed by the digit; parts of 10 or more are
        // written as plain digits.
        String retVal = hr < 10 ? msg.get(203) + String.valueOf(hr) : String.valueOf(hr);
        retVal = retVal + ":";
        // Removing whole hours leaves 0 to 3599 seconds for a non-negative input, so minutes then
        // range from 0 to 59.
        intervalInSec = intervalInSec - (hr * 60 * 60);
        long min = intervalInSec / 60;
        retVal = retVal + (min < 10 ? msg.get(203) + String.valueOf(min) : String.valueOf(min));
        retVal = retVal + ":";
        // What remains after removing whole minutes is the seconds part, 0 to 59 for a
        // non-negative input.
        intervalInSec = intervalInSec - (min * 60);
        long sec = intervalInSec;
        retVal = retVal + (sec < 10 ? msg.get(203) + String.valueOf(sec) : String.valueOf(sec));

        return (retVal);
    }

    /**
     * Reports an error message to user.
     * @param parentComp component from which the event was generated
     * @param title title of message dialog
     * @param errorMsg the message to be displayed to user
     * @param severityLevel the level of severity. can be one of JOptionPane.xxx_MESSAGETYPE.
     */
    public static void reportMsgToUser(Component parentComp, String title, String errorMsg, int severityLevel) {

        // severityLevel is passed unchanged to JOptionPane as the message type, for example
        // JOptionPane.ERROR_MESSAGE. The modal dialog blocks until the user closes it.
        JOptionPane.showMessageDialog(parentComp, errorMsg, title, severityLevel);
    }

    /**
     * Displays question to user for confirmation
     * @param parentComp component from which the event was generated
     * @param title title of message dialog
     * @param question the messgae to be displayed to user
    * @return boolean whetrher the user has chosen yes(true) or no(false).
     */
    public static boolean confirmActionToUser(Component parentComp, String title, String question) {
        // Option type 0 is JOptionPane.YES_NO_OPTION, and a result of 0 is YES_OPTION. Choosing No
        // or closing the window (CLOSED_OPTION, -1) both give false.
        return(JOptionPane.showConfirmDialog(parentComp
                                           , question
                                           , title
                                           , 0) == 0);
    }
    /**
     * Returns variables by their context instance object id.
     *
     */
    public static String getVarByContextInstId(String contextInstId, String execDomain) throws Exception {
        // The variables come back as one preformatted string in varDataStr, not as structured
        // objects.
        GetVarByContextInstId sendObj = new GetVarByContextInstId(contextInstId, execDomain);
        ServletHelper.sendCmd(sendObj);
        GetVarByContextInstId recObj = (GetVarByContextInstId)ServletHelper.receiveCmd();
        return(recObj.varDataStr);
    }

    /**
     * Returns Contexts and Dependent Objects
     *
     */
    public static String getCdoByContextInstId(String contextInstId, String execDomain) throws Exception {
        // Same shape as getVarByContextInstId, but the answer is read from cdoDataStr.
        GetCdoByContextInstId sendObj = new GetCdoByContextInstId(contextInstId, execDomain);
        ServletHelper.sendCmd(sendObj);
        GetCdoByContextInstId recObj = (GetCdoByContextInstId)ServletHelper.receiveCmd();
        return(recObj.cdoDataStr);
    }

    /**
     * Returns svg content
     *
     */
    public static SvgDetailsVo getSvgDiagramDetailsById(String procInstId, String procDesignId
                                                      , String containingStepDesignId, ErrorInfoVo[] errInfoVos
                                                      , String execDomain) throws Exception {

        // ErrorInfoVo[] is the type findErrorsInProcInst returns, so its result can be passed
        // along with the instance, design and containing-step ids.
        GetSvgDiagramDetailsById sendObj = new GetSvgDiagramDetailsById(procInstId, procDesignId, containingStepDesignId, errInfoVos, execDomain);
        ServletHelper.sendCmd(sendObj);
        GetSvgDiagramDetailsById recObj = (GetSvgDiagramDetailsById)ServletHelper.receiveCmd();

        return(recObj.svgDetailsVo);
    }

    /**
     * Calls server to suspend procInst by id
     *
     */
    public static void suspendProcInstById(String procInstId, String execDomain) throws Exception {

        // State-changing commands return nothing, but the reply is still read. This lets the next
        // call's receiveCmd get its own answer and not this one.
        SuspendProcInstById sendObj = new SuspendProcInstById(procInstId, execDomain);
        ServletHelper.sendCmd(sendObj);
        // The reply is discarded, so a failure can reach the caller only as an exception.
        ServletHelper.receiveCmd();
    }

    /**
     * Calls server to resume procInst by id
     *
     */
    public static void resumeProcInstById(String procInstId, String execDomain) throws Exception {

        // Same send-then-drain pattern as suspendProcInstById, with the resume command.
        ResumeProcInstById sendObj = new ResumeProcInstById(procInstId, execDomain);
        ServletHelper.sendCmd(sendObj);
        ServletHelper.receiveCmd();
    }

    /**
     * Calls server to cancel procInst by id
     *
     */
    public static void cancelProcInstById(String procInstId, String execDomain) throws Exception {

        // Same pattern, with the cancel command.
        CancelProcInstById sendObj = new CancelProcInstById(procInstId, execDomain);
        ServletHelper.sendCmd(sendObj);
        ServletHelper.receiveCmd();
    }

    /**
     * Calls server to close procInst by id
     *
     */
    public static void closeProcInstById(String procInstId, String execDomain) throws Exception {

        // Same pattern, with the close command.
        CloseProcInstById sendObj = new CloseProcInstById(procInstId, execDomain);
        ServletHelper.sendCmd(sendObj);
        ServletHelper.receiveCmd();
    }

    /**
     * Calls FindErrorsInProcInst service on server
     *
     */
    public static ErrorInfoVo[] findErrorsInProcInst(ProcInstTreeNode topNode, String execDomain) throws Exception {

        // Starts from a top instance node and returns the errors the server reports in errorVo.
        FindErrorsInProcInst sendObj = new FindErrorsInProcInst(topNode, execDomain);
        ServletHelper.sendCmd(sendObj);
        FindErrorsInProcInst recObj = (FindErrorsInProcInst)ServletHelper.receiveCmd();

        return(recObj.errorVo);
    }

    /**
     * Calls FindDefinitionInProcInst service on server
     *
     */
    public static ObjectInfoVo findDefinitionInProcInst(ProcInstTreeNode topNode, NodePathInfo[] pathInfo, String execDomain) throws Exception {

        // pathInfo is sent with topNode, and whatever the server resolves comes back as a single
        // ObjectInfoVo.
        FindDefinitionInProcInst sendObj = new FindDefinitionInProcInst(topNode, pathInfo, execDomain);
        ServletHelper.sendCmd(sendObj);
        FindDefinitionInProcInst recObj = (FindDefinitionInProcInst)ServletHelper.receiveCmd();

        return(recObj.objectInfoVo);
    }

    /**
     * Calls FindStepInstTreePathInProcInstById service on server
     *
     */
    public static TreeNodesVo findStepInstTreePathInProcInstById(ProcInstTreeNode topNode, String stepInstObjid
                                          , String execDomain) throws Exception {
        // Sends topNode and the step objid; the server's answer comes back in retVal as a
        // TreeNodesVo.
        FindStepInstTreePathInProcInstById sendObj = new FindStepInstTreePathInProcInstById(topNode, stepInstObjid, execDomain);
        ServletHelper.sendCmd(sendObj);
        FindStepInstTreePathInProcInstById recObj = (FindStepInstTreePathInProcInstById)ServletHelper.receiveCmd();

        return(recObj.retVal);
    }

    /**
     * Calls GetFilterTableCols service
     *
     */
    public static SqlFilterTableColumn[] getFilterTableCols(MonitorSqlFilter filter) throws Exception {

        // The whole filter is sent, and the reply lists its columns as SqlFilterTableColumn
        // entries.
        GetFilterTableCols sendObj = new GetFilterTableCols(filter);
        ServletHelper.sendCmd(sendObj);
        GetFilterTableCols recObj = (GetFilterTableCols)ServletHelper.receiveCmd();

        return(recObj.retVal);
    }

    /**
     * Calls LoadFilterFromDb service
     *
     */
    public static MonitorSqlFilter loadFilterFromDb(String userName, String filterName
                                                  , boolean isShared, String tableName) throws Exception {

        // A stored filter is addressed by user name, filter name, shared flag and table name. The
        // second filterExistsInDb overload takes the same four values.
        LoadFilterFromDb sendObj = new LoadFilterFromDb(userName, filterName, isShared, tableName);
        ServletHelper.sendCmd(sendObj);
        LoadFilterFromDb recObj = (LoadFilterFromDb)ServletHelper.receiveCmd();

        return(recObj.retVal);
    }

    /**
     * Calls RemoveFilterFromDb service
     *
     */
    public static boolean removeFilterFromDb(MonitorSqlFilter filter) throws Exception {

        // The answer is read from the field named retval with a lower-case v, unlike the retVal
        // used by the other commands.
        RemoveFilterFromDb sendObj = new RemoveFilterFromDb(filter);
        ServletHelper.sendCmd(sendObj);
        RemoveFilterFromDb recObj = (RemoveFilterFromDb)ServletHelper.receiveCmd();

        return(recObj.retval);
    }

    /**
     * Calls SaveFilterToDb service
     *
     */
    public static boolean saveFilterToDb(MonitorSqlFilter filter) throws Exception {

        // Sends the whole filter and returns the boolean the server puts in retVal.
        SaveFilterToDb sendObj = new SaveFilterToDb(filter);
        ServletHelper.sendCmd(sendObj);
        SaveFilterToDb recObj = (SaveFilterToDb)ServletHelper.receiveCmd();

        return(recObj.retVal);
    }

    /**
     * Calls SaveUserPrefsToDb service
     *
     */
    public static boolean saveUserPrefsToDb(MonitorPrefSection prefs) throws Exception {

        // Sends the whole preference section; loadUserPrefsFromDb returns the same type.
        SaveUserPrefsToDb sendObj = new SaveUserPrefsToDb(prefs);
        ServletHelper.sendCmd(sendObj);
        SaveUserPrefsToDb recObj = (SaveUserPrefsToDb)ServletHelper.receiveCmd();

        return(recObj.retVal);
    }

    /**
     * Calls LoadUserPrefsFromDb service
     *
     */
    public static MonitorPrefSection loadUserPrefsFromDb(String userName) throws Exception {

        // Preferences are looked up by user name only.
        LoadUserPrefsFromDb sendObj = new LoadUserPrefsFromDb(userName);
        ServletHelper.sendCmd(sendObj);
        LoadUserPrefsFromDb recObj = (LoadUserPrefsFromDb)ServletHelper.receiveCmd();

        return(recObj.retVal);
    }

    /**
     * Calls FilterExistsInDb service
     *
     */
    public static boolean filterExistsInDb(MonitorSqlFilter filter) throws Exception {

        // This overload sends a whole filter, while the next one sends only the four key values.
        // Both read the answer from retVal.
        FilterExistsInDb sendObj = new FilterExistsInDb(filter);
        ServletHelper.sendCmd(sendObj);
        FilterExistsInDb recObj = (FilterExistsInDb)ServletHelper.receiveCmd();

        return(recObj.retVal);
    }

    /**
     * Calls FilterExistsInDb service
     *
     */
    public static boolean filterExistsInDb(String userName, String filterName
                                         , boolean isShared, String tableName) throws Exception {

        // Key-value overload; its arguments match loadFilterFromDb, so existence can be checked
        // before loading.
        FilterExistsInDb sendObj = new FilterExistsInDb(userName, filterName, isShared, tableName);
        ServletHelper.sendCmd(sendObj);
        FilterExistsInDb recObj = (FilterExistsInDb)ServletHelper.receiveCmd();

        return(recObj.retVal);
    }

    /**
     * Calls GetServerInfo service
     *
     */
    public static ServerInfoVo getServerInfo() throws Exception {

        // The request carries no arguments, only the command type.
        GetServerInfo sendObj = new GetServerInfo();
        ServletHelper.sendCmd(sendObj);
        GetServerInfo recObj = (GetServerInfo)ServletHelper.receiveCmd();

        return(recObj.retVal);
    }

    /**
     * Call GetActivityLogByProcInstId service
     *
     */
    public static ActivityLogEntryVo[] getActivityLogByProcInstId(String procInstId, String execDomain) throws Exception {

        // Returns the activity log entries of one process instance from retVal.
        GetActivityLogByProcInstId sendObj = new GetActivityLogByProcInstId(procInstId, execDomain);
        ServletHelper.sendCmd(sendObj);
        GetActivityLogByProcInstId recObj = (GetActivityLogByProcInstId)ServletHelper.receiveCmd();

        return(recObj.retVal);
    }

    /**
     * Calls GetProcInstForecastVosById service
     *
     */
    public static ForecastItemVo[] getProcInstForecastVosById(String procInstId, String execDomain
                                                            , ForecastItemVo[] forecastItemVos) throws Exception {

        // The caller's current forecast items are sent with the id, and the server's forecast
        // comes back in forecastVos. The input array itself is not read back.
        GetProcInstForecastVosById sendObj = new GetProcInstForecastVosById(procInstId, execDomain, forecastItemVos);
        ServletHelper.sendCmd(sendObj);
        GetProcInstForecastVosById recObj = (GetProcInstForecastVosById)ServletHelper.receiveCmd();

        return(recObj.forecastVos);
    }

    /**
     * Calls ExportProcInstForecastToXml service
     *
     */
    public static String exportProcInstForecastToXml(String procInstId, String execDomain) throws Exception {

        // The forecast comes back as one XML string in the reply's xml field.
        ExportProcInstForecastToXml sendObj = new ExportProcInstForecastToXml(procInstId, execDomain);
        ServletHelper.sendCmd(sendObj);
        ExportProcInstForecastToXml recObj = (ExportProcInstForecastToXml)ServletHelper.receiveCmd();

        return(recObj.xml);
    }

    /**
     * Calls GetRootProcInstFaults service
     *
     */
    public static FaultInfoVo[] getRootProcInstFaults(String rootProcInstObjid, String execDomain) throws Exception {

        // Takes the root instance objid and returns its faults from faultInfos.
        GetRootProcInstFaults sendObj = new GetRootProcInstFaults(rootProcInstObjid, execDomain);
        ServletHelper.sendCmd(sendObj);
        GetRootProcInstFaults recObj = (GetRootProcInstFaults)ServletHelper.receiveCmd();

        return(recObj.faultInfos);
    }

    /**
     * Calls GetRecoveryStepInstGridVos service
     *
     */
    public static RecoveryStepInstGridVo[] getRecoveryStepInstsGridVos(MonitorSqlFilter filter) throws Exception {

        // Grid rows for step recovery, selected by the given filter.
        GetRecoveryStepInstGridVos sendObj = new GetRecoveryStepInstGridVos(filter);
        ServletHelper.sendCmd(sendObj);
        GetRecoveryStepInstGridVos recObj = (GetRecoveryStepInstGridVos)ServletHelper.receiveCmd();

        return(recObj.recoveryStepInstGridVo);
    }

    /**
     * Calls MarkStepInstForRerun service
     *
     */
    public static void markStepInstForRerun(String stepInstObjid) throws Exception {

        // Identified by step objid alone, with no domain; the reply is drained and discarded.
        MarkStepInstForRerun sendObj = new MarkStepInstForRerun(stepInstObjid);
        ServletHelper.sendCmd(sendObj);
        ServletHelper.receiveCmd();
    }

    /**
     * Calls UnmarkStepInstForRerun service
     *
     */
    public static void unmarkStepInstForRerun(String stepInstObjid) throws Exception {

        // Reverse of markStepInstForRerun, with the same argument and reply handling.
        UnmarkStepInstForRerun sendObj = new UnmarkStepInstForRerun(stepInstObjid);
        ServletHelper.sendCmd(sendObj);
        ServletHelper.receiveCmd();
    }

    /**
     * Calls ResolveFaultById service
     *
     */
    public static String resolveFaultById(String faultId, String execDomain, String committer, String commiterThread)
        throws Exception {

        // committer and commiterThread are sent with the fault id, and the server's string answer
        // is returned from retVal.
        ResolveFaultById sendObj = new ResolveFaultById(faultId, execDomain, committer, commiterThread);
        ServletHelper.sendCmd(sendObj);
        ResolveFaultById recObj = (ResolveFaultById)ServletHelper.receiveCmd();

        return(recObj.retVal);
    }

    /**
     * Calls ClearFaultById service
     *
     */
    public static void clearFaultById(String faultId, String execDomain) throws Exception {

		// Unlike resolveFaultById, this returns nothing and sends no committer details.
		ClearFaultById sendObj = new ClearFaultById(faultId, execDomain);
		ServletHelper.sendCmd(sendObj);
		ServletHelper.receiveCmd();
    }

	/**
	 * Calls MakeStepInstAvailable service
	 *
	 */
	public static void makeStepInstAvailable(String stepinstId, String execDomain)
		throws Exception {

		// Same send-then-drain pattern, keyed by step instance id and domain.
		MakeStepInstAvailable sendObj = new MakeStepInstAvailable(stepinstId, execDomain);
		ServletHelper.sendCmd(sendObj);
		ServletHelper.receiveCmd();
	}

    /**
     * Calls StartStepInstById service
     *
     */
    public static void startStepInstById(String stepInstId, String faultId, Map inParams
                                       , String execDomain) throws Exception {

		// inParams is a raw Map forwarded unchanged with the fault id.
		StartStepInstById sendObj = new StartStepInstById(stepInstId, faultId, inParams, execDomain);
		ServletHelper.sendCmd(sendObj);
		ServletHelper.receiveCmd();
    }

    /**
     * Calls ForceFinishStepInstById service
     *
     */
    public static void forceFinishStepInstById(String stepInstId, String faultId
                                             , Map outputs, boolean ignoreErrors
                                             , String execDomain)
        throws Exception {

        // outputs is a raw Map forwarded as given, and ignoreErrors is passed through without
        // being checked here.
        ForceFinishStepInstById sendObj = new ForceFinishStepInstById(stepInstId, faultId, outputs, ignoreErrors, execDomain);
		ServletHelper.sendCmd(sendObj);
		ServletHelper.receiveCmd();
    }

    /**
     * Calls ForceRunStepInstById service
     *
     */
    public static void forceRunStepInstById(String stepInstId, String faultId
                                          , boolean ignoreErrors, String execDomain)
        throws Exception {

        // Like forceFinishStepInstById but without outputs.
        ForceRunStepInstById sendObj = new ForceRunStepInstById(stepInstId, faultId, ignoreErrors, execDomain);
		ServletHelper.sendCmd(sendObj);
		ServletHelper.receiveCmd();
    }

    /**
     * Calls ForceRunStepInsts service
     *
     */
    public static void forceRunStepInsts(String[] stepInstIds
                                       , boolean ignoreErrors, String execDomain) throws Exception {
        // Several step instances go in one command, so there is one round trip rather than one per
        // id. They all share one execDomain.
        ForceRunStepInsts sendObj = new ForceRunStepInsts(stepInstIds, ignoreErrors, execDomain);
		ServletHelper.sendCmd(sendObj);
		ServletHelper.receiveCmd();
    }

	/**
	 * Calls GetFlexAttrsByInstId service
	 *
	 */
	public static FlexAttrVo[] getFlexAttrsByInstId(String instId, String tableName
												  , String execDomain) throws Exception
	{
		// tableName is sent with instId and selects the table the id is looked up in.
		GetFlexAttrsByInstId sendObj = new GetFlexAttrsByInstId(instId, tableName, execDomain);
		ServletHelper.sendCmd(sendObj);
		GetFlexAttrsByInstId recObj = (GetFlexAttrsByInstId)ServletHelper.receiveCmd();

		return(recObj.retVal);
	}

    /**
     * Shared formatter for getDateFormat, formatDate and parseDate. It stays null until
     * setDateFormat runs, and those three methods use it without a null check.
     */
    private static SimpleDateFormat sdf = null;

    public static String getDateFormat() {
        // Returns the pattern text; after setDateFormat(null) this is SimpleDateFormat's default
        // pattern for the default locale.
        return (sdf.toPattern());
    }

    public static void setDateFormat(String format) {
        try {
            // A null format selects SimpleDateFormat's default pattern for the default locale.
            if (format == null) {
                sdf = new SimpleDateFormat();
            } else {
                // An invalid pattern makes this constructor throw IllegalArgumentException, which
                // still reaches the caller after the finally block.
                sdf = new SimpleDateFormat(format);
            }
        } finally {
            // Runs even when the constructor threw. On a first call sdf then gets the default
            // formatter; if an earlier call had set one, that earlier formatter stays.
            if (sdf == null) {
                sdf = new SimpleDateFormat();
            }
        }
    }

    public static String formatDate(Date d) {

        // A null date gives catalog entry 195, the same text getFormattedDurationString returns
        // for -1.
        return (d != null ? sdf.format(d) : msg.get(195));
    }

    /**
     * Parses a date string, trying three patterns in order: the configured format, then
     * "yyyy-MM-dd HH:mm:ss", then "EEE MMM dd HH:mm:ss zzz yyyy" in Locale.US. A null input
     * returns null. The third pattern is applied through a local formatter, so the shared sdf
     * keeps the configured pattern for later formatDate and getDateFormat calls.
     */
    public static Date parseDate(String s) {

        if (s == null) {
            return (null);
        }

        // Strip a trailing ".0" milliseconds part before parsing.

        if (s.endsWith(".0")) {
            // Removes exactly two characters, so a value ending in ".0" after whole seconds can
            // match a pattern that stops at seconds. Other endings, such as ".5", are left as they
            // are.
            s = s.substring(0, s.length() - 2);
        }
        try {
            // DateFormat.parse(String) reads from the start of the text and need not use all of
            // it, so trailing text after a match does not cause a failure here.
            return (sdf.parse(s));
        } catch (ParseException pe) {

            // fall back to the legacy format, then to the
            // 'EEE MMM dd HH:mm:ss zzz yyyy' format

            SimpleDateFormat legacyformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {
                // Each fallback uses a new local formatter, so a failed attempt leaves no state
                // behind for the next one.
                return(legacyformat.parse(s));
            }
            catch(ParseException pe1) {

                // This uses a local copy, so the shared format keeps its configured pattern.
                SimpleDateFormat fallbackformat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
                fallbackformat.setTimeZone(TimeZone.getDefault());
                try {
                    return (fallbackformat.parse(s));
                } catch (ParseException e) {
                    // The message reports the configured pattern.
                    // The first ParseException is the one kept as the cause.
                    throw new EpiIllegalArgumentException(Msg.def.get(91, s, getDateFormat()), pe);
                }
            }
        }
    }

    /**
     * Returns false only for a MonitorOperationFailedException whose shouldClosePopups() is true.
     * Every other exception, including one of that type that does not ask for closing, returns
     * true.
     */
    static boolean keepPopupOpened(Exception ex) {
        if (ex instanceof MonitorOperationFailedException) {

            if (((MonitorOperationFailedException)ex).shouldClosePopups()) {
                return(false);
            }
            else {
                return(true);
            }
        }
        else {
            return true;
        }
    }

    /**
     * Shows one table row as a read-only form: a label and a non-editable text field for each
     * model column. The form sits in a non-modal dialog that is capped at 600 pixels wide and
     * centered on frame. row must be a valid model row, and frame must be non-null because its
     * location and size are read.
     */
    public static JDialog displayTableRowDetailsDialog(JFrame frame, String title,
                                                TableModel model, int row) {

        JTextField field;
        // gbc1 places the labels: anchored top-left, with the default grid width, so each label
        // sits in the column before its field.
        GridBagConstraints gbc1 = new GridBagConstraints();
        gbc1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gbc1.insets = new Insets(4, 10, 4, 5); // Insets of labels
        // gbc2 places the fields: REMAINDER ends the row after each field, and weightx 1.0 gives
        // the fields all extra width when the dialog is widened.
        GridBagConstraints gbc2 = new GridBagConstraints();
        gbc2.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gbc2.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gbc2.weightx = 1.0;
        gbc2.insets = new Insets(4, 5, 4, 10); // Insets of text fields
        JPanel panel = new JPanel(new GridBagLayout());
        // The empty labels before and after the loop each take a full row through gbc2 and frame
        // the label-field rows.
        panel.add(new JLabel(), gbc2); // dummy
        int n = model.getColumnCount();
        for (int icol=0; icol < n; icol++)
        {
            panel.add(new JLabel( model.getColumnName(icol)), gbc1);
            // A null cell becomes an empty field; any other value is shown through its toString.
            Object txt = model.getValueAt(row, icol);
            panel.add(field = new JTextField(txt == null ? "" :txt.toString()), gbc2);
            field.setEditable(false);
        }
        panel.add(new JLabel(), gbc2); // dummy

        // false makes the dialog non-modal, so this method returns while the dialog stays open.
        JDialog dlg = new JDialog(frame, title, false);
        dlg.getContentPane().add(panel);
        dlg.setResizable(true);
        ClipboardListener.addCopyListeners(dlg);
        dlg.pack();
        dlg.setVisible(true);
        Dimension d = dlg.getSize();
        // pack has already sized the dialog to its content. The cap then trims only the width, so
        // a packed 750x400 becomes 600x400.
        if (d.width > 600)
        {
            d = new Dimension(600, d.height);
            dlg.setSize(d);
        }

    // position panels
        Point pp = frame.getLocation();
        Dimension pd = frame.getSize();
        // Centers the dialog on the frame using d, the possibly capped size. For a frame at (100,
        // 50) sized 800x600 and a dialog of 400x300, the position is (100 + 400 - 200, 50 + 300 -
        // 150) = (300, 200).
        dlg.setLocation(new Point((int) (pp.getX() + pd.getWidth() / 2.0 - d.getWidth() / 2.0),
                                  (int) (pp.getY() + pd.getHeight() / 2.0 - d.getHeight() / 2.0)));
        // The dialog is returned already visible, so the caller can move or dispose it.
        return dlg;
    }
	
	/**
	 * Returns the step instance references under a root instance as rows of strings, selected by
	 * status and operator. browseTriggered is forwarded as given.
	 */
	public static String[][] getStepInstRefs(String rootProcInstObjId, StepInstStatus status, String operator, boolean browseTriggered, String execDomain) throws Exception
	{
	    GetStepInstRefs sendObj = new GetStepInstRefs(rootProcInstObjId, status, operator, browseTriggered, execDomain);
	    ServletHelper.sendCmd(sendObj);
	    GetStepInstRefs recObj = (GetStepInstRefs)ServletHelper.receiveCmd();
	    return recObj.getStepInstRefs();
	}
	
	/**
	 * Process-instance counterpart of getStepInstRefs, with the same argument list but a
	 * ProcInstStatus.
	 */
	public static String[][] getProcInstRefs(String rootProcInstObjId, ProcInstStatus status, String operator, boolean browseTriggered, String execDomain) throws Exception
	{
	    GetProcInstRefs sendObj = new GetProcInstRefs(rootProcInstObjId, status, operator, browseTriggered, execDomain);
	    ServletHelper.sendCmd(sendObj);
	    GetProcInstRefs recObj = (GetProcInstRefs)ServletHelper.receiveCmd();
	    return recObj.getProcInstRefs();
	}
	
	/**
	 * Asks only whether matching step instance references exist, answered by getAnswer, instead of
	 * fetching the rows.
	 */
	public static boolean stepInstRefsExist(String rootProcInstObjId, StepInstStatus status, String operator, boolean browseTriggered, String execDomain) throws Exception {
            StepInstRefsExist sendObj = new StepInstRefsExist(rootProcInstObjId, status, operator, browseTriggered, execDomain);
            ServletHelper.sendCmd(sendObj);
            StepInstRefsExist recObj = (StepInstRefsExist)ServletHelper.receiveCmd();
            return recObj.getAnswer();
	}
	
	/**
	 * Process-instance counterpart of stepInstRefsExist, with the same argument order.
	 */
	public static boolean procInstRefsExist(String rootProcInstObjId, ProcInstStatus status, String operator, boolean browseTriggered, String execDomain) throws Exception {
            ProcInstRefsExist sendObj = new ProcInstRefsExist(rootProcInstObjId, status, operator, browseTriggered, execDomain);
            ServletHelper.sendCmd(sendObj);
            ProcInstRefsExist recObj = (ProcInstRefsExist)ServletHelper.receiveCmd();
            return recObj.getAnswer();
	}
	
	/**
	 * Sends the objid and returns the ad hoc control data from getAdhocControl on the reply.
	 */
	public static AdHocControlVo getAdhocControl(String objid) throws Exception
	{
	    GetAdHocControl sendObj = new GetAdHocControl(objid);
	    ServletHelper.sendCmd(sendObj);
	    GetAdHocControl recObj = (GetAdHocControl)ServletHelper.receiveCmd();
	    return recObj.getAdhocControl();
	}
	
	/**
	 * All creation options, including the makeAvail and closeAdhoc flags, go in one command. The
	 * reply gives getPathToBeginStepInst as a string array.
	 */
	public static String[] createAdhoc(String objid, String processName, String stepName, String focusString, String iterationItem, boolean makeAvail, boolean closeAdhoc) throws Exception
	{
	    CreateAdHoc sendObj = new CreateAdHoc(objid, processName, stepName, focusString, iterationItem, makeAvail, closeAdhoc);
	    ServletHelper.sendCmd(sendObj);
	    CreateAdHoc recObj = (CreateAdHoc)ServletHelper.receiveCmd();
	    return recObj.getPathToBeginStepInst();
	}
	
	/**
	 * Same send-then-drain pattern, keyed by objid only.
	 */
	public static void closeAdhoc(String objid) throws Exception {
	    CloseAdHoc sendObj = new CloseAdHoc(objid);
	    ServletHelper.sendCmd(sendObj);
	    ServletHelper.receiveCmd();
	}
	
	/**
	 * Returns the element path from getElemPath as a string array.
	 */
	public static String[] createVolatile(String procInstId, String stepObjid) throws Exception {
	    CreateVolatile sendObj = new CreateVolatile(procInstId, stepObjid);
	    ServletHelper.sendCmd(sendObj);
	    CreateVolatile recObj = (CreateVolatile) ServletHelper.receiveCmd();
	    return recObj.getElemPath();
	}
	/**
	 * dependentStatus is forwarded as given. The new dependency's id is read through
	 * getDependenecyId, spelled as the command class declares it.
	 */
	public static String createDependency(String prereqObjid, String dependentObjid, StepInstStatus dependentStatus) throws Exception
	{
	    CreateDependency sendObj = new CreateDependency(prereqObjid, dependentObjid, dependentStatus);
	    ServletHelper.sendCmd(sendObj);
	    CreateDependency recObj = (CreateDependency)ServletHelper.receiveCmd();
	    return recObj.getDependenecyId();
	}
	
	/**
	 * Returns the status object from getStatusVo for one step instance objid.
	 */
	public static StatusVo getStepInstStatus(String objid) throws Exception {
	    GetStepInstStatus sendObj = new GetStepInstStatus(objid);
	    ServletHelper.sendCmd(sendObj);
	    GetStepInstStatus recObj = (GetStepInstStatus)ServletHelper.receiveCmd();
	    return recObj.getStatusVo();
	}
	   
	/**
	 * Sends the whole step instance tree node rather than just its id.
	 */
	public static TriggeredRootProcInstTreeNode[] getTriggeredRootProcInsts(StepInstTreeNode stepInstNode) throws Exception {
            GetTriggeredRootProcInsts sendObj = new GetTriggeredRootProcInsts(stepInstNode);
            ServletHelper.sendCmd(sendObj);
            GetTriggeredRootProcInsts recObj = (GetTriggeredRootProcInsts)ServletHelper.receiveCmd();
            return recObj.getTriggeredRootProcInsts();
	}
	
	public static TriggeredRootProcInstGridVo[] getTriggeredRootProcInstGridVos(String execDomain, String stepInstId) throws Exception {
	    // The constructor takes stepInstId first and execDomain second, the reverse of this
	    // method's parameter order.
	    GetTriggeredRootProcInstGridVos sendObj = new GetTriggeredRootProcInstGridVos(stepInstId, execDomain);
            ServletHelper.sendCmd(sendObj);
            GetTriggeredRootProcInstGridVos recObj = (GetTriggeredRootProcInstGridVos)ServletHelper.receiveCmd();
            return recObj.getTriggeredRootProcInstGridVos();   
	}

    public static ProcInstTreeNode getLatestRevision(ProcInstTreeNode procInstTreeNode)
            throws Exception {
        // Sends the tree node and returns the node for its latest revision; getFirstRevision below
        // does the same for the first revision.
        GetLatestRevision sendObj = new GetLatestRevision(procInstTreeNode);
        ServletHelper.sendCmd(sendObj);
        GetLatestRevision recObj = (GetLatestRevision) ServletHelper
                .receiveCmd();
        return recObj.getLatestRevision();
    }

    public static ProcInstTreeNode getFirstRevision(ProcInstTreeNode procInstTreeNode)
            throws Exception {
        GetFirstRevision sendObj = new GetFirstRevision(procInstTreeNode);
        ServletHelper.sendCmd(sendObj);
        GetFirstRevision recObj = (GetFirstRevision) ServletHelper
                .receiveCmd();
        return recObj.getFirstRevision();
    }
    
    public static StepInstRef getStepInstRef(String execDomain, String stepInstId) throws Exception{
	    // Unlike getTriggeredRootProcInstGridVos, the arguments reach the constructor in the same
	    // order as this method's parameters, execDomain first.
	    GetStepInstRef sendObj = new GetStepInstRef(execDomain, stepInstId);
            ServletHelper.sendCmd(sendObj);
            GetStepInstRef recObj = (GetStepInstRef)ServletHelper.receiveCmd();
            return recObj.getStepInstRef();   
	}

}
