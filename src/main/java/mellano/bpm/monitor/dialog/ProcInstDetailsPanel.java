/*
 * Builds the details view for either a process instance or a process. The instance constructor
 * places a general panel and an optional faults panel in a bottom tabbed pane. In CRM mode it adds
 * a flex-attributes panel, plus an activity-log panel for the root instance only. A change
 * listener on the tabbed pane refreshes the newly selected tab from the stored value object. The
 * process constructor shows just the general panel with no tabs, and refresh and setVo replace the
 * value object that the next tab change uses.
 */
package mellano.bpm.monitor.dialog;

import mellano.bpm.monitor.MonitorUtil;
import mellano.bpm.monitor.valueobject.ProcInstDetailsVo;
import mellano.bpm.monitor.valueobject.ProcInstTreeNode;
import mellano.bpm.monitor.valueobject.ProcessDetailsVo;
import mellano.epi.common.ui.DialogException;
import mellano.epi.common.ui.ErrorPanel;
import mellano.epi.common.ui.WindowUtil;
import mellano.epi.util.DynamicLocalMsg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ProcInstDetailsPanel extends JPanel
{
    static final long serialVersionUID = 1;

    public ProcInstGeneralPanel procInstGeneralPanel;

    public ProcInstActivityLogPanel procInstActivityLogPanel;

    public InstanceFlexAttrsPanel procInstFlexAttrsPanel;

    private ProcessDetailsVo m_Vo = null;

    /**
     * True only when the instance constructor got a non-null top instance node, which is the node
     * the activity-log tab loads from.
     */
    private boolean m_IsRootProcInstPanel = false;

    static DynamicLocalMsg msg = Msg.def;

    JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);

    public ProcInstDetailsPanel(ProcInstDetailsVo procInstVo, ProcInstTreeNode topInstanceNode,
            ProcInstFaultsPanel faultsPanel)
    {
        super(new BorderLayout());
        // Counts tabs as they are added so each mnemonic lands on the right index. With no faults
        // panel, CRM mode and a root node, G is tab 0, X is tab 1 and A is tab 2.
        int index = 0;
        m_Vo = procInstVo;
        m_IsRootProcInstPanel = topInstanceNode != null;
        procInstGeneralPanel = new ProcInstGeneralPanel(procInstVo);
        procInstFlexAttrsPanel = new InstanceFlexAttrsPanel();
        // Created even when its tab is not added; only a root panel shows it, and on other panels
        // the node it receives is null.
        procInstActivityLogPanel = new ProcInstActivityLogPanel(topInstanceNode);
        tabbedPane.add(msg.get(184), procInstGeneralPanel);
        tabbedPane.setMnemonicAt(index++, KeyEvent.VK_G);
        if (faultsPanel != null)
        {
            tabbedPane.add(msg.get(182), faultsPanel);
            tabbedPane.setMnemonicAt(index++, KeyEvent.VK_S);
        }
        if (MonitorUtil.getServerInfo().isCrmMode()) {
        tabbedPane.add(msg.get(183), procInstFlexAttrsPanel);
        tabbedPane.setMnemonicAt(index++, KeyEvent.VK_X);
        if (m_IsRootProcInstPanel)
        {
            tabbedPane.add(msg.get(169), procInstActivityLogPanel);
            tabbedPane.setMnemonicAt(index, KeyEvent.VK_A);
        }
        }
        tabbedPane.addChangeListener(new ChangeListener()
        {
            // Each tab switch reloads the newly selected tab from m_Vo.
            public void stateChanged(ChangeEvent e)
            {
                refresh(m_Vo);
            }
        });
        add(tabbedPane, BorderLayout.CENTER);
    }

    /**
     * In the process variant the general panel fills the panel directly, and the tabbed pane is
     * never added and has no tabs.
     */
    public ProcInstDetailsPanel(ProcessDetailsVo processVo)
    {
        super(new BorderLayout());
        try
        {
            m_Vo = processVo;
            procInstGeneralPanel = new ProcInstGeneralPanel(processVo);
            add(procInstGeneralPanel, BorderLayout.CENTER);
        }
        catch (Exception ex)
        {
            DialogException dlge = new DialogException(msg.get(179, msg.get(418)), ex, 179);
            ErrorPanel.createErrorDialog((Frame) WindowUtil.getWindow(this), dlge);
        }
    }

    /**
     * Stores vo and reloads only the selected tab. In the process variant the tabbed pane has no
     * tabs, so nothing is selected and only the value object is stored.
     */
    public void refresh(ProcessDetailsVo vo)
    {
    	m_Vo =vo;
        Component current = tabbedPane.getSelectedComponent();
        if (current instanceof ProcInstGeneralPanel) ((ProcInstGeneralPanel) current).populatePanel(vo);
        else if (current instanceof ProcInstFaultsPanel) ((ProcInstFaultsPanel) current).refreshTable();
        else if (current instanceof InstanceFlexAttrsPanel){
        	// Flex attributes are loaded only for a process-instance value object, keyed by its
        	// objid and exec domain; any other value object clears the table.
        	if (vo instanceof ProcInstDetailsVo){
        		((InstanceFlexAttrsPanel) current).refreshTable(((ProcInstDetailsVo) vo).getObjid(), "bpm_proc_inst",((ProcInstDetailsVo) vo).getExecDomain());
        	} else{
        		((InstanceFlexAttrsPanel) current).clearTable();
        	}
        }else if (current instanceof ProcInstActivityLogPanel) ((ProcInstActivityLogPanel) current).refreshTable();
    }

    public ProcInstGeneralPanel getGeneralPanel()
    {
        return procInstGeneralPanel;
    }

    public ProcInstActivityLogPanel getActivityPanel()
    {
        return procInstActivityLogPanel;
    }

    /**
     * Only stores the value object, and nothing is redrawn until the next refresh or tab change.
     */
    public void setVo(ProcessDetailsVo processVo)
    {
        m_Vo = processVo;
    }

    public boolean isRootProcInstPanel()
    {
        return m_IsRootProcInstPanel;
    }
}
