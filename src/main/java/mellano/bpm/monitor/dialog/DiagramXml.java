/*
 * Panel that shows, in a scrollable text area, the SVG text SvgUtil builds for a process instance
 * node from its id, design id, error info and execution domain. Failures while building it are
 * reported in an error dialog instead of being thrown.
 */
package mellano.bpm.monitor.dialog;

import mellano.bpm.monitor.SvgUtil;
import mellano.bpm.monitor.valueobject.ProcInstTreeNode;
import mellano.epi.common.ui.DialogException;
import mellano.epi.common.ui.ErrorPanel;
import mellano.epi.common.ui.WindowUtil;
import mellano.epi.util.DynamicLocalMsg;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class DiagramXml extends JPanel {
  static final long serialVersionUID = 1L;
  static DynamicLocalMsg msg = Msg.def;
  BorderLayout borderLayout1 = new BorderLayout();
  JScrollPane jScrollPane1 = new JScrollPane();

  JTextArea jTextArea1 = new JTextArea();
  // members
  String rootProcInstId = null;
  ProcInstTreeNode topInstanceNode = null;

  public DiagramXml(ProcInstTreeNode instNode) {
    topInstanceNode = instNode;
    // instNode must not be null: it is dereferenced here, outside the try block.
    rootProcInstId = topInstanceNode.getObjid();
    try {
      jbInit();
    } catch (Exception ex) {
      DialogException dlge = new DialogException(msg.get(179, "Xml Debug"), ex, 179);
      ErrorPanel.createErrorDialog((Frame)WindowUtil.getWindow(this), dlge);
    }
  }
  /**
   * UI initialization
   */
  void jbInit() throws Exception {
    this.setLayout(borderLayout1);
    jTextArea1.setTabSize(8);

    this.add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(jTextArea1, null);

    // Only the SVG string of the returned details object is kept; the text is set once, during
    // construction.
    jTextArea1.setText(SvgUtil.getSvgDiagramDetailsById(topInstanceNode.getObjid(),
        topInstanceNode.getDesignId(),
        null, topInstanceNode.
        getErrInfoVos(), topInstanceNode.getExecDomain()).getSvgStr());
  }

}
