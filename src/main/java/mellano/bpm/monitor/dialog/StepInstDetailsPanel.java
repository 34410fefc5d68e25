/*
 * Hosts the tabs for one step or step instance: general data, dependencies and pre/post
 * assignments always, flex attributes when the server is in CRM mode, and faults when a faults
 * panel is passed in. Only the selected tab is loaded: refresh dispatches on the selected
 * component's type, and a change listener calls it with the stored value object whenever the tab
 * changes. setVo and refresh update that stored object, and selectPrereqDependency switches to the
 * dependencies tab before selecting a row in it.
 */
package mellano.bpm.monitor.dialog;

import mellano.bpm.monitor.MonitorUtil;
import mellano.bpm.monitor.valueobject.FaultInfoVo;
import mellano.bpm.monitor.valueobject.StepDetailsVo;
import mellano.bpm.monitor.valueobject.StepInstDetailsVo;
import mellano.epi.common.ui.WindowUtil;
import mellano.epi.util.DynamicLocalMsg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This panel shows the step instance details in a JTabbedPane with the
 * sub-panels: General --> StepInstGeneralPanel, Dependencies -->
 * StepInstDependenciesPanel, Pre/Post assignments --> PrePostAssigmentPanel,
 * and optionally flex attributes --> InstanceFlexAttrsPanel and
 * faults --> ProcInstFaultsPanel.
 */
public class StepInstDetailsPanel extends JPanel
{
  /**
	 * serial version uid.
	 */
	static final long serialVersionUID = 1L;
  public StepInstGeneralPanel stepInstGeneralPanel;
  public StepInstDependenciesPanel stepInstDependenciesPanel;
  public InstanceFlexAttrsPanel stepInstFlexAttrsPanel;
  public PrePostAssigmentPanel stepInstPrePostAssigPanel;
  static DynamicLocalMsg msg = Msg.def;
  JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);
  /**
   * Value object the change listener reloads tabs from; set by the constructor, refresh and setVo.
   */
  private StepDetailsVo m_Vo = null;
  /**
   * Fixed at construction; refresh updates m_Vo but not this, so every branch except the general
   * tab uses the constructor's domain.
   */
  private String m_ExecDomain = null;
  private DetailsFrame parentFrame = null;
  /**
   * Constructor
   * @param frame parent frame
   * @param stepInstVo stepInstVo
   * @param execDomain execution (technology) domain
   * @param faultsPanel ProcInstFaultsPanel
   */
  public StepInstDetailsPanel(DetailsFrame frame,StepInstDetailsVo stepInstVo,
    String execDomain,ProcInstFaultsPanel faultsPanel)
  {
    super(new BorderLayout());

    // Counts tabs as they are added, so each mnemonic lands on the tab just added: without CRM
    // mode but with a faults panel, the faults tab is index 3 and takes S.
    int index = 0;
    parentFrame = frame;
    stepInstGeneralPanel = new StepInstGeneralPanel(parentFrame,stepInstVo);
    stepInstDependenciesPanel = new StepInstDependenciesPanel(execDomain);
    stepInstFlexAttrsPanel = new InstanceFlexAttrsPanel();
    stepInstPrePostAssigPanel = new PrePostAssigmentPanel(parentFrame);
    tabbedPane.add(msg.get(184),
      stepInstGeneralPanel);
    tabbedPane.setMnemonicAt(index++,KeyEvent.VK_G);
    tabbedPane.add(msg.get(178),
      stepInstDependenciesPanel);
    tabbedPane.setMnemonicAt(index++,KeyEvent.VK_E);
    tabbedPane.add(msg.get(201),
      stepInstPrePostAssigPanel);
    tabbedPane.setMnemonicAt(index++,KeyEvent.VK_A);
    if (MonitorUtil.getServerInfo().isCrmMode()){
    	tabbedPane.add(msg.get(183),
          stepInstFlexAttrsPanel);
        tabbedPane.setMnemonicAt(index++,KeyEvent.VK_X);
    }
    if(faultsPanel != null) {
    	tabbedPane.add(msg.get(182), faultsPanel);
    	tabbedPane.setMnemonicAt(index++, KeyEvent.VK_S);
    }
    // Registered after all tabs are added, so adding them fires no refresh; m_Vo is assigned just
    // below, before any later tab change.
    tabbedPane.addChangeListener(
    	new ChangeListener() {
    	    public void stateChanged(ChangeEvent e)
    	    {
    	    	refresh(m_Vo, m_ExecDomain);
    	    }
    	  });    
    m_Vo = stepInstVo;
    m_ExecDomain = execDomain;    
    add(tabbedPane,BorderLayout.CENTER);

  }

  /**
   * refresh function - refreshes the currently selected sub-panel with the
   * current step selected or null if none.
   * @param vo StepDetailsVo
   * @param execDomain execution (technology) domain
   */
  public void refresh(StepDetailsVo vo,String execDomain)
  {
    m_Vo = vo;
    Component current = tabbedPane.getSelectedComponent();
    if (current instanceof StepInstGeneralPanel) { 
      ((StepInstGeneralPanel)current).populatePanel(vo,execDomain);
      // Fault info is looked up by instance objid in the enclosing DetailsFrame, so only a
      // StepInstDetailsVo gets one.
      if(vo instanceof StepInstDetailsVo) {
        // get the fault info vo from the parent details frame
        FaultInfoVo fi = ((DetailsFrame)WindowUtil.getWindow(this)).getFaultInfoVoForStepInst(((StepInstDetailsVo)vo).getObjid());
        ((StepInstGeneralPanel)current).populateErrPanel(fi);
      }
    }
    else if (current instanceof StepInstDependenciesPanel){
        // Any StepDetailsVo that is not a StepInstDetailsVo clears the tables instead of fetching.
        if(vo instanceof StepInstDetailsVo){
          ((StepInstDependenciesPanel)current).refreshDependencyTable(
            ((StepInstDetailsVo)vo).getObjid());
        }else{
          ((StepInstDependenciesPanel)current).clearTables();
        }
    }
    else if (current instanceof PrePostAssigmentPanel){
        // The pre/post panel is refreshed either way, with a null instance id when vo is not a
        // StepInstDetailsVo.
        if(vo instanceof StepInstDetailsVo){
          ((PrePostAssigmentPanel)current).refreshTable(
            ((StepInstDetailsVo)vo).getObjid(), vo.getStepId(), m_ExecDomain);
	      }else{
	        ((PrePostAssigmentPanel)current).refreshTable(null,vo.getStepId(), m_ExecDomain);
	      }
    }
    else if (current instanceof InstanceFlexAttrsPanel){
    	// Instance flex attributes are read with the fixed table name "bpm_step_inst"; other value
    	// objects clear the table.
    	if(vo instanceof StepInstDetailsVo){
    		((InstanceFlexAttrsPanel)current).refreshTable(
            ((StepInstDetailsVo)vo).getObjid(), "bpm_step_inst",
            m_ExecDomain);
    	}else{
    		((InstanceFlexAttrsPanel)current).clearTable();
    	}
    }
    else if (current instanceof ProcInstFaultsPanel) {
    	((ProcInstFaultsPanel)current).refreshTable();
    }
  }

  /**
   * Stores the value object without reloading; the next tab change loads it into the newly
   * selected tab.
   */
  public void setVo(StepDetailsVo stepVo)
  {
    m_Vo = stepVo;
  }

  /**
   * Only the general and pre/post panels are cleaned up; the dependencies, flex and faults panels
   * get no call here.
   */
  public void cleanUp()
  {
    stepInstPrePostAssigPanel.cleanUp();
    stepInstGeneralPanel.cleanUp();
  }

  /**
	 * selects the dependency in the prereq dependency table
	 * @param dependencyId dependencyId
   */  
  public void selectPrereqDependency(String dependencyId) {
	  // If the tab actually changes, the change listener runs refresh first and reloads the
	  // dependency tables from m_Vo, so the row is then searched among fresh rows; if the tab is
	  // already showing, the existing rows are searched.
	  tabbedPane.setSelectedComponent(stepInstDependenciesPanel);
	  stepInstDependenciesPanel.selectPrereqDependency(dependencyId);
  }  
  
  
}
