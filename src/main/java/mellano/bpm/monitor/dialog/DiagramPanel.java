/*
 * Shows a business process diagram as SVG in a Batik canvas. A table of nested process instances
 * appears under the diagram in a vertical split pane, but only for iteration or nested-grid views.
 * Loading runs in two stages: the refresh methods fetch an SvgDetailsVo through SvgUtil and fill
 * the table, then setSvgDocument parses its SVG text into doc, marks the selected step, hands doc
 * to the canvas and attaches DOM click listeners to step elements found by id. When Batik finishes
 * rendering, DiagramSVGRendererAdapter fits the view transform, scrolls to the marked step and
 * hides the waiting dialog. The back stack, followed by the current diagram, also forms the path
 * sent to the owning DetailsFrame's tree panel, which keeps tree and diagram in step.
 */
package mellano.bpm.monitor.dialog;

import mellano.bpm.monitor.SvgUtil;
import mellano.bpm.monitor.valueobject.ChildProcInstTreeNode;
import mellano.bpm.monitor.valueobject.ErrorInfoVo;
import mellano.bpm.monitor.valueobject.NestedGridVo;
import mellano.bpm.monitor.valueobject.NestedGridVosContainer;
import mellano.bpm.monitor.valueobject.NodePathInfo;
import mellano.bpm.monitor.valueobject.ProcInstTreeNode;
import mellano.bpm.monitor.valueobject.ProcessTreeNode;
import mellano.bpm.monitor.valueobject.RemoteStepInstTreeNode;
import mellano.bpm.monitor.valueobject.RemoteStepTreeNode;
import mellano.bpm.monitor.valueobject.StepInstTreeNode;
import mellano.bpm.monitor.valueobject.SubprocessStepInstChildTreeNode;
import mellano.bpm.monitor.valueobject.SubprocessStepInstTreeNode;
import mellano.bpm.monitor.valueobject.SubprocessStepTreeNode;
import mellano.bpm.monitor.valueobject.SvgDetailsVo;
import mellano.bpm.monitor.valueobject.TreeNode;
import mellano.bpm.monitor.valueobject.TriggeredRootProcInstTreeNode;
import mellano.epi.common.ui.DialogException;
import mellano.epi.common.ui.ErrorPanel;
import mellano.epi.common.ui.SimpleTableModel;
import mellano.epi.common.ui.TableSorter;
import mellano.epi.common.ui.WindowUtil;
import mellano.epi.util.DynamicLocalMsg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.NoninvertibleTransformException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.UpdateManager;
import org.apache.batik.bridge.ViewBox;
import org.apache.batik.dom.events.DOMMouseEvent;
import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.gvt.CanvasGraphicsNode;
import org.apache.batik.gvt.CompositeGraphicsNode;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.swing.JSVGCanvas;
import org.apache.batik.swing.gvt.AbstractImageZoomInteractor;
import org.apache.batik.swing.gvt.AbstractPanInteractor;
import org.apache.batik.swing.gvt.GVTTreeRendererAdapter;
import org.apache.batik.swing.gvt.GVTTreeRendererEvent;
import org.apache.batik.swing.gvt.Interactor;
import org.apache.batik.swing.gvt.JGVTComponent;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGSVGElement;

/**
 * Panel for providing graphic diagram
 * information according to panel selelction
 * on <code>TreePanel</code>
 */
public class DiagramPanel extends JPanel implements ActionListener
{
    static final long serialVersionUID = 1L;
    
    /**
     * Source of every localized text in this panel; texts are looked up by numeric key, optionally
     * with an argument such as an object id.
     */
    private static final DynamicLocalMsg msg = Msg.def;

    /**
     * True only between refreshBegin and refreshEnd, while data is being fetched. The resize
     * listener checks it so that a resize caused by the reload itself does not queue a
     * lazyRefresh.
     */
    private boolean isServerRefresh = false;

    // members and methods for split pane feature
    private final JSVGCanvas svgCanvas = new JSVGCanvas();

    /**
     * Wraps the canvas so that diagrams larger than the visible area can be scrolled.
     * scrollToSelectedNode and ZoomSliderListener both read this scroll pane's viewport geometry.
     */
    private final JScrollPane svgScrollPane = new JScrollPane(svgCanvas);

    /**
     * The top side always holds the diagram. tableScrollPane is added as the bottom side for
     * nested or iteration views and removed again for plain process-instance views.
     */
    private final JSplitPane splitPane = new JSplitPane();

    private final JScrollPane tableScrollPane = new JScrollPane();

    /**
     * Owning frame whose treePanel receives the node paths built here; moveTreeToFront raises it.
     */
    private final DetailsFrame detailsFrame;
    
    /**
     * Set through setOwnerFrame, never in the constructor. It owns the wait cursor, the error
     * dialogs and the waiting dialog. updateToolBarButtons reads its buttons directly, so it must
     * be set before any refresh runs.
     */
    private DetailsFrame.DetailsChildFrame parentFrame;
    
    /**
     * Created lazily by the first setSvgDocument call and reused afterwards. It is shown before
     * each load and hidden by switchCanvas once rendering completes.
     */
    private JDialog updatingDlg = null;

    /**
     * Parser class name from Batik's resource descriptor; the factory below needs it to parse SVG
     * text.
     */
    private final String parser = XMLResourceDescriptor
        .getXMLParserClassName();

    /**
     * Turns the SVG string of the current SvgDetailsVo into an SVGDocument each time
     * setSvgDocument is called with parse set to true.
     */
    private final SAXSVGDocumentFactory f = new SAXSVGDocumentFactory(parser);

    /**
     * Document currently handed to the canvas. registerListeners, markSelectedNode and
     * scrollToSelectedNode look up step elements in it by id, so it must match svgDetailsVo.
     * cleanUp sets it to null.
     */
    SVGDocument doc = null;

    /**
     * Earlier diagrams, with the oldest at the bottom. refresh(TreeNode) pushes onto it, and the
     * back, forward and home actions move entries across. The same entries, read bottom to top,
     * become the leading part of every path sent to the tree panel. When it is empty, the tree
     * path is built from topInstanceNode alone.
     */
    private final Stack svgVosBackStack = new Stack();

    /**
     * Diagrams left by the back and home actions, popped by forwardButtonCb.
     * refreshDiagramByTreeSelection empties it together with the back stack.
     */
    private final Stack svgVosForwardStack = new Stack();

    /**
     * Maps each step click-area element of the current document to the node that can be drilled
     * into. It is replaced with an empty map by discardOldDiagram and refilled by
     * registerListeners, so it only covers the diagram on screen.
     */
    private HashMap drillableNodesMap = new HashMap(3);

    /**
     * Same mapping as drillableNodesMap, for nodes that offer properties. A step can appear in
     * both maps under the same element.
     */
    private HashMap clickableNodesMap = new HashMap(3);

    /**
     * Receives every drillable node from each registerListeners call.
     * getAllNeededSubprocessAndRemoteStepInstNodes searches it for remote step nodes to insert
     * into tree paths.
     */
    private List subprocessesStepInstNodes = new ArrayList(3);

    /**
     * Keyed by process instance objid, with the container that lists that instance and its
     * siblings as value. When a key matches the diagram being reloaded, refresh and
     * _refreshForProcInst show the nested table instead of a lone diagram.
     */
    private HashMap visitedNestedGridVosContainers = new HashMap(3);

    /**
     * The OnClickAction listeners attached to the current document, kept so that
     * unregisterListeners can detach every one before the document is replaced.
     */
    private List listeners = new ArrayList(3);

    /**
     * Root process instance of this panel. It supplies error infos and the execution domain for
     * nested loads, the first path element when the back stack is empty, and the target of the
     * home action.
     */
    private final ProcInstTreeNode topInstanceNode;

    /** SVG details of the diagram currently displayed */
    private SvgDetailsVo svgDetailsVo = null;

    /**
     * The node whose border markSelectedNode decorated and that the viewport scrolls to after
     * rendering. lazyRefresh passes it back in to keep the mark across resizes.
     */
    private TreeNode selectedNode = null;

    /**
     * The table selection listener, kept in a field so that clearTable and
     * populateNestedProcInstsTable can detach it while they change rows or the selection in code.
     */
    private ListSelectionListener listener = null;

    //  keep the default divider size to set it back after refresh
    //  in case of inline-procinst details solution.
    private static int DEF_DIVIDER_SIZE = 0;

    /**
     * Row object of the last selected table row. _refreshForProcInst uses it to reselect that row,
     * and displayTreeSelection uses it to build the tree path.
     */
    private NestedGridVo selChildVo = null;

    /**
     * Set by OnClickAction.handleEvent to the drillable node under the clicked element, or null
     * when there is none; drillCb and the popup menu read it.
     */
    private TreeNode currentDrillableNode = null;

    /**
     * Set by OnClickAction.handleEvent to the clickable node under the clicked element;
     * propertiesCb reads it.
     */
    private TreeNode currentClickableNode = null;

    /**
     * Emptied and refilled on each right click, so only the entries that fit the clicked node are
     * offered.
     */
    private final JPopupMenu diagramPopupMenu = new JPopupMenu();

    /**
     * Its text is replaced on every popup with the drill title of the clicked node.
     */
    private final JMenuItem drillEntry = new JMenuItem();

    private final JMenuItem propertiesEntry = new JMenuItem(msg
        .get(347));

    /**
     * Set by moveTreeToFront. When set, the rendering callback skips raising parentFrame so the
     * tree frame stays on top; that callback clears it in a finally block, so it lasts for one
     * render only.
     */
    private boolean treeInFront;

    /**
     * Action command strings that actionPerformed compares to route popup entries to propertiesCb
     * or drillCb.
     */
    private static final String PROPERTIES_COMMAND = "Properties";

    private static final String DRILL_COMMAND = "Drill";

    /**
     * Header order must match the rowdata built in populateNestedProcInstsTable. Column 0 holds
     * the row index, and column 3 must hold the objid because findRowInTableByObjid reads column
     * 3.
     */
    private static final String[] colNames =
        {"#", msg.get(78), msg.get(80), msg.get(79),
            msg.get(76)};

    /**
     * Starts with no rows. It is only displayed through sortedTableModel, which is also how
     * populateNestedProcInstsTable reaches it.
     */
    private final SimpleTableModel simpleModel = new SimpleTableModel(colNames,
        (Object[][]) null);

    /**
     * Table of nested instances whose renderer is adjusted on every call to stripe rows and set a
     * tooltip.
     */
    private final JTable table = new JTable()
    {
        static final long serialVersionUID = 1L;

        public TableCellRenderer getCellRenderer(int row, int column)
        {
            // Swing reuses one renderer instance for many cells, so the background has to be set
            // on every call. That is why both branches assign a colour instead of only odd rows.
            final JLabel label = (JLabel)super.getCellRenderer(row, column);
            label.setToolTipText(msg.get(82));
            // Row 0 gets the even colour, row 1 the odd colour, and so on alternating.
            if (row%2 ==1)
            {
                label.setBackground(MainFrame.odd);
            }
            else
            {
                label.setBackground(MainFrame.even);
            }
            return (TableCellRenderer)label;
        }
    };

    /**
     * The table's real model. It sorts on header clicks and keeps the NestedGridVo attached to
     * each row, which getRowPassback returns for a table row index.
     */
    private final TableSorter sortedTableModel = new TableSorter(simpleModel, table.getTableHeader());
    // members for the slice-bar
    final ZoomSliderListener zoomSliderListener = new ZoomSliderListener(this);

    /**
     * Shared by every panel. Because startInteraction returns true for any input, it accepts the
     * mouse events that ZoomSliderListener fabricates wherever their coordinates lie.
     */
    private static final AbstractImageZoomInteractor sliderZoomInteractor = new AbstractImageZoomInteractor()
    {
        // Zoom regardless of where the 'mouseZoom' occured.
        public boolean startInteraction(InputEvent ie)
        {
            return true;
        }
    };

    /**
     * Manhattan distance in pixels between press and release. Below it, a press-release is treated
     * as a click rather than a pan.
     */
    private static final int PAN_DRAG_THRESHOLD = 10;

    private Interactor panInteractor = new AbstractPanInteractor()
    {
        public boolean startInteraction(InputEvent ie)
        {
            // Panning starts on any press with the left button held, so ordinary clicks on steps
            // also begin a pan interaction until release.
            return ie.getID() == MouseEvent.MOUSE_PRESSED &&
               (ie.getModifiers() & InputEvent.BUTTON1_MASK) != 0;
        }

        public void mouseReleased(MouseEvent e)
        {
            // Press at (100,100) and release at (104,103) gives 4+3=7, below 10, so the
            // interaction ends without the superclass's release step. A release at (108,105) gives
            // 13 and is handed to the superclass as a real pan.
            if (Math.abs(e.getX() - xStart) + Math.abs(e.getY() - yStart) < PAN_DRAG_THRESHOLD) {
                finished = true;
                JGVTComponent c = (JGVTComponent)e.getSource();
                // Restores the cursor only if it is still the pan cursor, leaving any other cursor
                // set meanwhile untouched.
                if (c.getCursor() == PAN_CURSOR) {
                    c.setCursor(previousCursor);
                }
                return;
            }
            super.mouseReleased(e);
        }
    };

    /**
     * Constructs this object
     *
     * @param frame  Parent frame
     * @param instNode  Top process instance node
     */
    public DiagramPanel(DetailsFrame frame, final ProcInstTreeNode instNode)
    {
        super();
        setOpaque(true);

        this.detailsFrame = frame;
        this.topInstanceNode = instNode;

        // A failure while building the GUI is reported in an error dialog over the frame instead
        // of being thrown, so the panel can still be returned partly built.
        try
        {
            jbInit();
        }
        catch (Exception ex)
        {
            final DialogException dlge = new DialogException(msg.get(
                179, frame.getTitle()), ex, 179);
            ErrorPanel.createErrorDialog(frame, dlge);
        }
    }
    
    
    /**
     * Sets parent dialog for this panel
     * 
     * @param frame parent dialog
     */
    public void setOwnerFrame(DetailsFrame.DetailsChildFrame frame)
    {
        this.parentFrame = frame;
    }
    
    
    /**
     * Initialization of GUI components
     * @throws java.lang.Exception  In case of failure
     */
    void jbInit() throws Exception
    {
        // Captured before any code hides the divider by setting its size to 0, so later refreshes
        // can restore the visible size. The field is static, so the value from the most recently
        // built panel is shared.
        DEF_DIVIDER_SIZE = splitPane.getDividerSize();
        setLayout(new BorderLayout());

        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        splitPane.setDebugGraphicsOptions(0);
        splitPane.setContinuousLayout(false);
        add(splitPane, BorderLayout.CENTER);

        // The diagram occupies the top side from the start; the table is only attached on demand
        // by the refresh methods.
        splitPane.add(svgScrollPane, "top");

        tableScrollPane.getViewport().add(table, null);

        // The table shows the sorted wrapper, so selected row indexes are passed to
        // sortedTableModel for row objects.
        table.setModel(sortedTableModel);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        // Single selection lets tableSelectionChangedCb rely on getSelectedRow naming the one row
        // to load.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        //  Selection listener for table
        listener = new ListSelectionListener()
        {
            public void valueChanged(final ListSelectionEvent e)
            {
                // Waits for the final selection so that a drag over rows loads one diagram, not
                // one per row passed.
                if (!e.getValueIsAdjusting())
                {
                    tableSelectionChangedCb(table);
                }
            }
        };
        table.getSelectionModel().addListSelectionListener(listener);
        table.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(final MouseEvent e)
            {
                // A left double-click sends the selected child's path to the tree panel. A left
                // single click reloads the row's diagram, which also covers clicking the row that
                // is already selected, where the selection listener does not fire. Clicking a new
                // row triggers both the listener and this call.
                if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
                    displayTreeSelection(false);
                }
                // single click
                else if (e.getClickCount() == 1 && e.getButton() == MouseEvent.BUTTON1)
                {
                    tableSelectionChangedCb(table);
                }
            }
        });

        //  Resize listener to repaint canvas
        addComponentListener(new ComponentAdapter()
        {
            public void componentResized(final ComponentEvent event)
            {
                // Skipped when nothing is displayed yet or while a server refresh is running.
                if (svgDetailsVo != null && !isServerRefresh)
                {
                    super.componentResized(event);
                    lazyRefresh(svgDetailsVo);
                }
            }
        });

        svgScrollPane.setAutoscrolls(true);
        // Scrolls 30 pixels per arrow step in both directions.
        svgScrollPane.getVerticalScrollBar().
            setUnitIncrement(30);
        svgScrollPane.getHorizontalScrollBar()
            .setUnitIncrement(30);

        svgCanvas.setRecenterOnResize(true);
        // A dynamic document gives the canvas an UpdateManager and DOM event dispatch. The click
        // listeners, updateRenderingTransform, scrollToSelectedNode and the rendering callback all
        // depend on these.
        svgCanvas.setDocumentState(JSVGCanvas.ALWAYS_DYNAMIC);

        // After each render, this adapter fits the transform, scrolls to the marked step and hides
        // the waiting dialog.
        svgCanvas.addGVTTreeRendererListener(new DiagramSVGRendererAdapter());
        // Added to the canvas's interactor list so that dragging with the left button pans the
        // diagram.
        svgCanvas.getInteractors().add(panInteractor);
        // Add listeners
        drillEntry.addActionListener(this);
        propertiesEntry.addActionListener(this);
        // Both popup entries report to this panel's actionPerformed, which tells them apart by
        // these commands.
        drillEntry.setActionCommand(DRILL_COMMAND);
        propertiesEntry.setActionCommand(PROPERTIES_COMMAND);
        // Add copy listeners
        ClipboardListener.addCopyListeners(tableScrollPane);
    }

    /**
     * @return  Current SVG image panel
     */
    private JSVGCanvas getSvgCanvas()
    {
        return this.svgCanvas;
    }

    /**
     * @return  Current scroll panel
     */
    private JScrollPane getSvgScrollPane()
    {
        return this.svgScrollPane;
    }

    /**
     * @return  Currently displayed SVG data
     */
    public SvgDetailsVo getCurrentDisplayedSvgVo()
    {
        return this.svgDetailsVo;
    }

    /**
     * Reloads diagram grids for new dimension
     *
     * @param svgDetailsVo details to display
     */
    public void lazyRefresh(final SvgDetailsVo svgDetailsVo)
    {
        // Deferred to the event thread after the current resize event has been handled. The
        // parameter is not read; the stored document is shown again without reparsing, so the
        // existing selection mark stays. The divider is then hidden or shown depending on whether
        // the table has rows.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                setSvgDocument(selectedNode, false);
                if (table.getRowCount() == 0)
                {
                    splitPane.setDividerSize(0);
                    // Moving the divider to the full panel height pushes the empty table out of
                    // sight.
                    splitPane.setDividerLocation(splitPane.getSize().height);
                }
                else
                {
                    splitPane.setDividerSize(DEF_DIVIDER_SIZE);
                    // With rows present, the diagram gets 70 percent of the height and the table
                    // the rest.
                    splitPane.setDividerLocation(0.7);
                }
            }
        });
    }

    /**
     * Reloads diagram for selected <code>ProcInstTreeNode</code>
     *
     * @param procInstObjid     - ProcInst Id
     * @param busProcObjid    - refered process Id
     * @param containingStepDesignId     - Enclosing Step Id
     * @param isForIteration    - if The diagram is forIteration, then drill to It, If False then drill to root
     * @param execDomain  Execution domain
     */
    public void refreshForProcInst(final String procInstObjid,
        final String busProcObjid, final String containingStepDesignId, final boolean isForIteration, final String execDomain )
    {
        // Fetching and display are split: the private method updates svgDetailsVo and the table,
        // and setSvgDocument then parses and shows the result without a preselected node.
        _refreshForProcInst(procInstObjid, busProcObjid,
            containingStepDesignId, isForIteration, execDomain);
        setSvgDocument(null, true);
    }

    /**
     * Reloads diagram for selected
     * <code>ProcInstTreeNode</code>
     *
     * @param procInstObjid  ProcInst Id
     * @param busProcObjid  refered process Id
     * @param containingStepDesignId  Enclosing Step Id
     * @param isForIteration  whether the diagram is for iteration
     * @param execDomain  Execution domain
     */
    private void _refreshForProcInst(final String procInstObjid,
        final String busProcObjid, final String containingStepDesignId, final boolean isForIteration, final String execDomain )
    {
        try
        {
            refreshBegin();
            // Iteration views reuse a recorded container so the sibling table comes back.
            // Otherwise the single diagram is fetched directly and flagged as an iteration.
            if (isForIteration)
            {
                //  check if we have selected visited 'nested' node
                //  earlier or not.
                NestedGridVosContainer container =
                      (NestedGridVosContainer)visitedNestedGridVosContainers
                          .get(svgDetailsVo.getProcInstId());
                if (container != null)
                {
                    splitPane.add(tableScrollPane, "bottom");
                    splitPane.setDividerSize(DEF_DIVIDER_SIZE);
                    splitPane.setDividerLocation(0.7);
                    // populateNestedProcInstsTable also fetches the diagram of the chosen row into
                    // svgDetailsVo, reselecting selChildVo's row when there is one.
                    populateNestedProcInstsTable(selChildVo == null ? null : selChildVo.
                        getObjid(), container);
                }
                else
                {
                    svgDetailsVo = SvgUtil.getSvgDiagramDetailsById(procInstObjid,
                         busProcObjid, containingStepDesignId,
                         topInstanceNode.getErrInfoVos(), execDomain);
                    svgDetailsVo.setIsForIteration(true);
                }
            }
            else
            {
                // Plain instance views drop the table, collapse the divider and empty the rows, so
                // no stale nested entries remain.
                splitPane.remove(tableScrollPane);
                splitPane.setDividerSize(0);
                splitPane.setDividerLocation(splitPane.getSize().height);
                clearTable();
                svgDetailsVo = SvgUtil.getSvgDiagramDetailsById(procInstObjid,
                    busProcObjid, containingStepDesignId,
                    topInstanceNode.getErrInfoVos() , execDomain);
            }
        }
        catch (final Exception e)
        {
            // If the fetch throws, svgDetailsVo keeps its previous value, because the assignment
            // never happens, and an error dialog names the requested objid.
            final DialogException dlge = new DialogException(msg.get(
                115, procInstObjid), e,
                115);
            ErrorPanel.createErrorDialog(parentFrame, dlge);
        }
        finally
        {
            // Runs on success and failure alike, so the wait cursor and the refresh flag are
            // always reset and the toolbar reflects the stacks.
            refreshEnd();
        }
    }

    /**
     * Reloads diagram for selected <code>ProcInstTreeNode</code>
     *
     * @param selectedObjid     - ProcInst Id
     * @param container    - container
     */
    public void refreshForNestedGrid(final String selectedObjid,
        final NestedGridVosContainer container)
    {
        _refreshForNestedGrid(selectedObjid, container);
        setSvgDocument(null, true);
    }

    /**
     * Reloads diagram for selected <code>ProcInstTreeNode</code>
     *
     * @param selectedObjid  ProcInst Id
     * @param container  container of nested entries
     */
    private void _refreshForNestedGrid(final String selectedObjid,
        final NestedGridVosContainer container)
    {
        try
        {
            // The table is attached and the divider restored before populating, so the table is
            // visible when the rows arrive.
            refreshBegin();
            splitPane.setDividerSize(DEF_DIVIDER_SIZE);
            splitPane.add(tableScrollPane, "bottom");
            splitPane.setDividerLocation(0.7);
            populateNestedProcInstsTable(selectedObjid, container);
        }
        catch (final Exception e)
        {
            final DialogException dlge = new DialogException(msg.get(
                115, container.getObjid()), e,
                115);
            ErrorPanel.createErrorDialog(parentFrame, dlge);
        }
        finally
        {
            refreshEnd();
        }
    }
    
    
    private void refreshBegin()
    {
        // Marks the fetch as running, which blocks resize-triggered refreshes, and shows the wait
        // cursor on the owner frame.
        isServerRefresh = true;
        WindowUtil.startWaitCursor(parentFrame);
    }
    
    
    private void refreshEnd()
    {
        isServerRefresh = false;
        WindowUtil.stopWaitCursor(parentFrame);
        // Back and forward buttons are enabled only when their stack holds entries.
        updateToolBarButtons();
    }


    /** Remove content of table replacing listener selection. */
    private void clearTable()
    {
        // Detaching the listener keeps the row removal and cleared selection from firing
        // tableSelectionChangedCb, which would load a diagram for a row that no longer exists.
        table.getSelectionModel().removeListSelectionListener(listener);
        simpleModel.clear();
        table.clearSelection();
        table.getSelectionModel().addListSelectionListener(listener);
    }

    /** Reloads diagram. */
    public void refreshcb()
    {
        // Fetches the current diagram again from the server and redraws it with the same node
        // marked. svgDetailsVo must be non-null here.
        try
        {
            WindowUtil.startWaitCursor(parentFrame);
            refresh(svgDetailsVo);
            setSvgDocument(selectedNode, true);
        }
        finally
        {
            WindowUtil.stopWaitCursor(parentFrame);
        }
    }

    /**
     * Refreshes current panel
     *
     * @param svgDetailsVo  details to display
     */
    private void refresh(final SvgDetailsVo svgDetailsVo)
    {
        // Stores the given details and re-fetches them. If the proc inst was recorded with a
        // nested container, the grid is rebuilt with that instance's row reselected. Otherwise the
        // single-instance path is used with the details' own iteration flag.
        this.svgDetailsVo = svgDetailsVo;
        //  check if we may refresh visited 'nested' node
        //  earlier or not.
        NestedGridVosContainer container = (NestedGridVosContainer) visitedNestedGridVosContainers
            .get(svgDetailsVo.getProcInstId());
        if (container != null)
        {
            _refreshForNestedGrid(this.svgDetailsVo.getProcInstId(), container);
        }
        else
        {
            _refreshForProcInst(svgDetailsVo.getProcInstId(),
                svgDetailsVo.getProcessDesignId(), svgDetailsVo
                    .getContainingStepObjid(), svgDetailsVo.
                        isForIteration(), svgDetailsVo.getExecDomain() );
        }
    }


    /**
     * Refreshes current panel.Called fron tree panel - selection changed
     *
     * @param treeNodes  selected nodes
     */
    public void refreshDiagramByTreeSelection(final TreeNode[] treeNodes)
    {
        // Rebuilds the diagram and history from a tree path ordered from root to selected node.
        // The back stack ends up holding the diagrams along that path before the displayed one.
        try
        {
            WindowUtil.startWaitCursor(parentFrame);

            // History from earlier navigation would not fit the new path, so both stacks start
            // empty.
            svgVosBackStack.removeAllElements();
            svgVosForwardStack.removeAllElements();

            // Short paths consist of the root instance and possibly one child. Only the first
            // element's diagram is loaded, and it is expected to be a process instance node.
            if ((treeNodes.length == 1) || (treeNodes.length == 2))
            {
                //  !!! treeNodes[0] is a ProcInstTreeNode here !!!
                ProcInstTreeNode procInstTreeNode = (ProcInstTreeNode) treeNodes[0];
                svgDetailsVo = SvgUtil.getSvgDiagramDetailsById(procInstTreeNode
                        .getObjid(), procInstTreeNode.getDesignId(),
                     procInstTreeNode.getContainingStepObjid(),
                     procInstTreeNode.getErrInfoVos(),
                     procInstTreeNode.getExecDomain());
                if (svgDetailsVo != null)
                {
                    refresh(svgDetailsVo);
                }
            }
            else // length not 1 or 2
            {

                // Longer paths load and push the diagram of each element whose type carries one.
                // After the loop the back stack mirrors the path and svgDetailsVo holds the last
                // loaded diagram. Elements of any other type are skipped.
                for (int i = 0; i < treeNodes.length; i++)
                {
                    if (treeNodes[i] instanceof TriggeredRootProcInstTreeNode)
                    {
                        final TriggeredRootProcInstTreeNode triggeredRootProcInstTreeNode =
                              (TriggeredRootProcInstTreeNode)treeNodes[i];
                        // The element before a triggered root is its step instance. It is recorded
                        // as the nested container of the triggered instance, so showing that
                        // instance later brings back the table.
                        StepInstTreeNode parentStepInst = (StepInstTreeNode) treeNodes[i-1];
                        visitedNestedGridVosContainers.put(triggeredRootProcInstTreeNode
                              .getObjid(), parentStepInst);

                        svgDetailsVo = SvgUtil.getSvgDiagramDetailsById(
                            triggeredRootProcInstTreeNode.getObjid(),
                            triggeredRootProcInstTreeNode.getDesignId(),
                            triggeredRootProcInstTreeNode.
                                getContainingStepObjid(), topInstanceNode.getErrInfoVos() ,
                            triggeredRootProcInstTreeNode.getExecDomain() );

                        if (svgDetailsVo != null)
                        {
                            refresh(svgDetailsVo);
                        }
                     svgVosBackStack.push(svgDetailsVo);                    
                    }
                    else
                    if (treeNodes[i] instanceof ProcessTreeNode)
                    {
                        final ProcessTreeNode procTreeNode = (ProcessTreeNode)treeNodes[i];
                        // A process design node has no instance, so the proc inst id is null and
                        // no error infos are passed.
                        svgDetailsVo = SvgUtil.getSvgDiagramDetailsById(null,
                            procTreeNode.getDesignId(),
                            procTreeNode.getContainingStepObjid(),  new ErrorInfoVo[0] ,
                            procTreeNode.getExecDomain() );

                        if (svgDetailsVo != null)
                        {
                            refresh(svgDetailsVo);
                        }
                        svgVosBackStack.push(svgDetailsVo);
                    }
                    else
                    if (treeNodes[i] instanceof SubprocessStepTreeNode)
                    {
                        final SubprocessStepTreeNode subprocTreeNode = (SubprocessStepTreeNode)treeNodes[i];
                        // A subprocess step at design level shows the design of the process it
                        // proxies.
                        svgDetailsVo = SvgUtil.getSvgDiagramDetailsById(null,
                            subprocTreeNode.getProxiedProcessObjid(),
                            subprocTreeNode.getContainingStepObjid(), new ErrorInfoVo[0],
                            subprocTreeNode.getExecDomain() );
                        if (svgDetailsVo != null)
                        {
                            refresh(svgDetailsVo);
                        }
                        svgVosBackStack.push(svgDetailsVo);
                    }
                    else
                    if (treeNodes[i] instanceof ProcInstTreeNode)
                    {
                        final ProcInstTreeNode procInstTreeNode = (ProcInstTreeNode)treeNodes[i];
                        svgDetailsVo = SvgUtil.getSvgDiagramDetailsById(procInstTreeNode
                            .getObjid(), procInstTreeNode.getDesignId(),
                            procInstTreeNode.getContainingStepObjid(),
                            procInstTreeNode.getErrInfoVos(), procInstTreeNode.getExecDomain() );
                        if (svgDetailsVo != null)
                        {
                            refresh(svgDetailsVo);
                        }
                        svgVosBackStack.push(svgDetailsVo);
                    }
                    else
                    if (treeNodes[i] instanceof ChildProcInstTreeNode)
                    {
                        final ChildProcInstTreeNode childProcInst = (ChildProcInstTreeNode)treeNodes[i];
                        svgDetailsVo = SvgUtil.getSvgDiagramDetailsById(childProcInst
                            .getObjid(), childProcInst.getDesignId(),
                            childProcInst.getContainingStepObjid(),
                            childProcInst.getErrInfoVos(), childProcInst.getExecDomain() );
                        if (svgDetailsVo != null)
                        {
                            refresh(svgDetailsVo);
                        }
                        svgVosBackStack.push(svgDetailsVo);
                    }
                    else
                    if (treeNodes[i] instanceof SubprocessStepInstChildTreeNode)
                    {
                        // As with triggered roots, the preceding element is the owning subprocess
                        // step instance, recorded as the container for this child.
                        final SubprocessStepInstChildTreeNode subChild = 
                           (SubprocessStepInstChildTreeNode)treeNodes[i];
                        final SubprocessStepInstTreeNode parentSubprocessStepInst =
                           (SubprocessStepInstTreeNode) treeNodes[i-1];

                        visitedNestedGridVosContainers.put(subChild.getObjid(),
                            parentSubprocessStepInst);
                        svgDetailsVo = SvgUtil.getSvgDiagramDetailsById(subChild.getObjid(),
                            subChild.getDesignId(), subChild.getContainingStepObjid(),
                            topInstanceNode.getErrInfoVos(), subChild.getExecDomain() );

                        if (svgDetailsVo != null)
                        {
                            refresh(svgDetailsVo);
                        }
                        svgVosBackStack.push(svgDetailsVo);
                    }
                }

                // The last pushed entry is the displayed diagram itself, not history, so it is
                // removed. For example, pushes A, B, C leave A, B on the stack with C showing.
                if (!svgVosBackStack.isEmpty())
                {
                    svgVosBackStack.pop();
                }

                //  Complete drilling diagram to last node stored
                final TreeNode lastTreeNode = treeNodes[treeNodes.length - 1];
                // The final display is chosen from the last one or two path elements, so the
                // longer branch needs at least two elements.
                final TreeNode beforeLastTreeNode = treeNodes[treeNodes.length - 2];

                // When the path ends at a subprocess child, or at something inside one, the
                // display is rebuilt as the nested grid of the owning subprocess step instance.
                // That instance sits one place before the child in the path.
                if (lastTreeNode instanceof SubprocessStepInstChildTreeNode)
                {
                    _refreshForNestedGrid(
                        ((SubprocessStepInstChildTreeNode)lastTreeNode).getObjid(),
                        (SubprocessStepInstTreeNode)treeNodes[treeNodes.length - 2]);

                }
                else
                if (beforeLastTreeNode instanceof SubprocessStepInstChildTreeNode)
                {
                    _refreshForNestedGrid(
                        ((SubprocessStepInstChildTreeNode)beforeLastTreeNode).getObjid(),
                        (SubprocessStepInstTreeNode)treeNodes[treeNodes.length - 3]);
                }
                else
                if (lastTreeNode instanceof ChildProcInstTreeNode)
                {
                    // For these node types, the entry on top of the stack is popped and shown
                    // instead. With the stack A, B, diagram B is displayed and the stack is left
                    // as A.
                    svgDetailsVo = (SvgDetailsVo)svgVosBackStack.pop();
                    if (svgDetailsVo != null)
                    {
                        refresh(svgDetailsVo);
                    }
                }
                else
                if (lastTreeNode instanceof SubprocessStepTreeNode)
                {
                    svgDetailsVo = (SvgDetailsVo)svgVosBackStack.pop();
                    if (svgDetailsVo != null)
                    {
                        refresh(svgDetailsVo);
                    }
                }
                else
                if (lastTreeNode instanceof ProcessTreeNode)
                {
                    svgDetailsVo = (SvgDetailsVo)svgVosBackStack.pop();
                    if (svgDetailsVo != null)
                    {
                        refresh(svgDetailsVo);
                    }
                }
                else
                    if (svgDetailsVo != null)
                    {
                        refresh(svgDetailsVo);
                    }
            } // length not 1 or 2

            TreeNode selNode = null;
            //  look backward for current clickable node
            final TreeNode[] cnodes = svgDetailsVo.getClickableNodes();
            // Collects the design ids of the displayed diagram's clickable nodes, in the same
            // order as cnodes, so that indexOf maps a matched id back to its node.
            List svgIds = new ArrayList(cnodes.length);
            for (int i=0; i< cnodes.length; i++)
            {
                svgIds.add(cnodes[i].getDesignId());
            }
            // Walks the path from its end and marks the clickable node matching the deepest
            // element. For path design ids P, S1, S2 and clickables S2, S3, i=2 matches S2 and
            // cnodes[0] is marked. When nothing matches, no node is marked.
            for (int i= treeNodes.length-1; i>=0 && selNode==null; i--)
            {
                if (svgIds.contains(treeNodes[i].getDesignId()))
                {
                    selNode = cnodes[svgIds.indexOf(treeNodes[i].getDesignId())];
                }
            }
            setSvgDocument(selNode, true);
        }
        catch (final Exception e)
        {
            // Any failure during the whole rebuild, including casts on an unexpected path, ends in
            // one error dialog.
            final DialogException dlge = new DialogException(
                msg.get(116), e, 116);
            ErrorPanel.createErrorDialog(parentFrame, dlge);
        }
        finally
        {
            WindowUtil.stopWaitCursor(parentFrame);
        }
    }


    /**
     * Interface method for opening next level diagram.
     *
     * @param treeNode  selected node
     * @throws java.lang.Exception  in case of failure
     */
    public void refresh(final TreeNode treeNode) throws Exception
    {
        try
        {
        	WindowUtil.startWaitCursor(parentFrame);
        	// Only nodes that ask for it leave the current diagram on the back stack, so the back
        	// button can return to it after the drill.
        	if (treeNode.doesRefreshRememberDiagram())
        	{
                // remember the current diagram for the back button
        		svgVosBackStack.push(svgDetailsVo);
        	}
            // The node chooses what to load by calling back into this panel. This runs after the
            // push, so the stack already holds the diagram being left.
            treeNode.diagramDrillCb(this);
        }
        finally
        {
    		WindowUtil.stopWaitCursor(parentFrame);
        }
    }

    /**
     * Initialization of table with data rows for each nested process
     *
     * @param selectedObjid     - ProcInst Id
     * @param container    - container
     */
    public void populateNestedProcInstsTable(final String selectedObjid,
        final NestedGridVosContainer container)
    {
        // Index of the row to show; stays 0 when no objid is given or it is not found.
        int sel = 0;

        // Count column title is taken from the container
        final TableColumn countColumn = getCountColumn();
        // The header of the first table column is replaced with the container's own count title.
        if (countColumn != null) {
            countColumn.setHeaderValue(container.getDrillCountTitle());
        }

        //  Stop listening updates for temporal operation
        table.getSelectionModel().removeListSelectionListener(this.listener);
        
        // Starts as an empty array so the variable is set even when the fetch throws.
        NestedGridVo[] nestedGridVos = new NestedGridVo[0]; //  Safe code
        try
        {
            WindowUtil.startWaitCursor(parentFrame);
            nestedGridVos = container.getNestedGridVos();
            // An empty container ends the method after an information message, without filling
            // rows or loading a diagram.
            if (nestedGridVos.length == 0)
            {
                DialogHelper.reportMsgToUser(
                    this, msg.get(194), msg.get(210),
                    JOptionPane.INFORMATION_MESSAGE);
                return;
            }
        }
        catch (final Exception e)
        {
            final DialogException dlge = new DialogException(
                msg.get(118, container.getObjid()), e,
                118);
            ErrorPanel.createErrorDialog(parentFrame, dlge);
            return;
        }
        finally
        {
            WindowUtil.stopWaitCursor(parentFrame);
        }

        // Row i holds its index as text in column 0, followed by name, version, objid and focus,
        // matching colNames.
        Object[][] data = new Object[nestedGridVos.length][colNames.length];
        for (int i = 0; i < nestedGridVos.length; i++)
        {
            Object[] rowdata =
                {String.valueOf(i), nestedGridVos[i].getName(),
                    nestedGridVos[i].getVersion(), nestedGridVos[i].getObjid(), 
                    nestedGridVos[i].getFocus()};
            data[i] = rowdata;
        }

        // This local variable shadows the field; it is the model that sortedTableModel wraps,
        // reached through the sorter.
        SimpleTableModel simpleModel =
            (SimpleTableModel)sortedTableModel.getTableModel();
        simpleModel.fillData(data);
        for (int i = 0; i < nestedGridVos.length; i++)
        {
            // Attaches each row object to its model row, so sortedTableModel.getRowPassback can
            // return it for a selected row.
            simpleModel.setRowPassback(i, nestedGridVos[i]);
        }
        

        //  get row index for selected objid.
        if (nestedGridVos.length > 0)
        {
            // A given objid selects its matching row, falling back to 0 when absent. Without an
            // objid, the first entry is loaded.
            sel = selectedObjid != null ?
                findRowInTableByObjid(selectedObjid, table) : 0;
            try
            {
                WindowUtil.startWaitCursor(parentFrame);
                // With an objid, that instance is loaded, while its design and containing step
                // come from row sel.
                svgDetailsVo = SvgUtil.getSvgDiagramDetailsById(
                    selectedObjid != null ? selectedObjid : nestedGridVos[sel].
                        getObjid(), nestedGridVos[sel].getDesignId(),
                    nestedGridVos[sel].getContainingStepDesignId(),
                    topInstanceNode.getErrInfoVos(), topInstanceNode.getExecDomain() );
                svgDetailsVo.setIsForIteration(true);
            }
            catch (final Exception e)
            {
                final DialogException dlge = new DialogException(
                    msg.get(115, nestedGridVos[sel].
                        getObjid()), e, 115);
                ErrorPanel.createErrorDialog(parentFrame, dlge);
            }
            finally
            {
                WindowUtil.stopWaitCursor(parentFrame);
            }
            // Recording the container under the shown row's objid makes later refreshes of that
            // diagram return to this grid.
            visitedNestedGridVosContainers
                .put(nestedGridVos[sel].getObjid(), container);

        }


        //  Select first row or  matched objid if selected
        if (table.getSelectedRow() == -1 && table.getModel().getRowCount() > 0)
        {
            // Runs only when the table has rows and nothing is selected yet. The listener is still
            // detached, so this selection does not start a second load.
            table.getSelectionModel().setSelectionInterval(sel, sel);
            selChildVo = (NestedGridVo)sortedTableModel.getRowPassback(table.getSelectedRow());
            // Scrolls the table so the selected row is visible.
            Rectangle cellRect = table.getCellRect(sel, 0, false);
            if (cellRect != null)
            {
                table.scrollRectToVisible(cellRect);
            }

            selChildVo = (NestedGridVo)sortedTableModel.getRowPassback(table.getSelectedRow());
        }

        // From here on, user selections load their row's diagram again.
        table.getSelectionModel().addListSelectionListener(listener);

        table.addKeyListener(new KeyAdapter()
        {
            // Enter sends the selected child's path to the tree panel. The key-released event is
            // used, after the table's own Enter handling has moved the selection.
            public void keyReleased(final KeyEvent e)
            {
               if (e.getKeyCode() == KeyEvent.VK_ENTER)
               {
                   try
                   {
                       WindowUtil.startWaitCursor(parentFrame);
                       displayTreeSelection(true);
                   }
                   finally
                   {
                       WindowUtil.stopWaitCursor(parentFrame);
                   }
               }
            }
        });
    }

    /**
     * Getting row for selected <code>Id</code>
     *
     * @param selObjid  objid to look for
     * @param table  table to search in
     * @return row index of the objid, 0 if not found
     */
    int findRowInTableByObjid(final String selObjid, final JTable table)
    {
        // Compares against column 3, the objid column, through the table's model. A null selObjid
        // or no match returns 0, the first row.
        TableModel model = table.getModel();
        for (int i = 0; i < model.getRowCount(); i++)
        {
            if (selObjid != null && selObjid.equals(model.getValueAt(i, 3)))     //  !!! Column Objid
            {
                return i;
            }
        }
        return 0;
    }

    /**
     * Loading information images for selected row
     *
     * @param table  table with the selection
     */
    void tableSelectionChangedCb(final JTable table)
    {
        // -1 means no row is selected, which happens after clearing, and then nothing is loaded.
        if (table.getSelectedRow() != -1)
        {
            final NestedGridVo child =
                (NestedGridVo)sortedTableModel.getRowPassback(table.getSelectedRow());

            selChildVo = child;
            // A wrapper around the row object is recorded under its objid, so later refreshes of
            // this diagram rebuild the table from that row's sibling list.
            visitedNestedGridVosContainers.put(child.getObjid(),
                new NestedGridVosContainerByNested(child));

            try
            {
                WindowUtil.startWaitCursor(parentFrame);

                svgDetailsVo = SvgUtil.getSvgDiagramDetailsById(
                    child.getObjid(), child.getDesignId(),
                    child.getContainingStepDesignId(),
                    topInstanceNode.getErrInfoVos(), topInstanceNode.getExecDomain() );
                svgDetailsVo.setIsForIteration(true);

                // Reparses and shows the new diagram without a marked node.
                setSvgDocument(null, true);
            }
            catch (final Exception e)
            {
                final DialogException dlge = new DialogException(
                    msg.get(115, child.getObjid()), e,
                    115);
                ErrorPanel.createErrorDialog(parentFrame, dlge);
            }
            finally
            {
                WindowUtil.stopWaitCursor(parentFrame);
            }
        }
    }
                  
    /**
     * Diagram 'controls' action - synchronizing buttons
     */
    public void updateToolBarButtons()
    {
        parentFrame.backBut.setEnabled(!svgVosBackStack.isEmpty());
        parentFrame.forwardBut
            .setEnabled(!svgVosForwardStack.isEmpty());
    }

    /**
     * Back button 'action' for diagram controls
     */
    public void backButtonCb()
    {
        if (!svgVosBackStack.isEmpty())
        {
            // The current diagram moves to the forward stack before the previous one is shown.
            // With back A, B, current C and forward empty, the result is back A, current B,
            // forward C.
            svgVosForwardStack.push(svgDetailsVo);
            final SvgDetailsVo svgDetailsVo =
                (SvgDetailsVo)svgVosBackStack.pop();
            // refresh fetches the popped details again from the server, rather than reusing the
            // stored SVG text.
            refresh(svgDetailsVo);
            setSvgDocument(null, true);
        }
    }

    /**
     * Forward button 'action' for diagram controls
     */
    public void forwardButtonCb()
    {
        if (!svgVosForwardStack.isEmpty()) // DO The load!
        {
            // Mirror of backButtonCb: the current diagram goes to the back stack and the top
            // forward entry is fetched and shown.
            svgVosBackStack.push(svgDetailsVo);
            final SvgDetailsVo svgDetailsVo =
                (SvgDetailsVo)svgVosForwardStack.pop();
            refresh(svgDetailsVo);
            setSvgDocument(null, true);
        }
    }

    /**
     * Home button 'action' for diagram controls
     */
    public void homeButtonCb()
    {
        // Does nothing when the root instance is already displayed.
        if (!getCurrentDisplayedSvgVo().getProcInstId().
            equals(topInstanceNode.getObjid()))
        {
            // DO The load!
            svgVosForwardStack.push(svgDetailsVo);
            // Every back entry except the bottom one is moved to the forward stack, and the bottom
            // entry is dropped. With back A, B, C and current D, forward becomes D, C, B with B on
            // top, and back ends empty.
            while (svgVosBackStack.size() > 1)
            {
                svgVosForwardStack.push(svgVosBackStack.pop());
            }
            svgVosBackStack.removeAllElements();
            //  Load root process, discarding other ones...
            _refreshForProcInst(topInstanceNode.getObjid(),
                topInstanceNode.getDesignId(), null, false,  //  not for iteration
                topInstanceNode.getExecDomain() );
            setSvgDocument(null, true);
        }
    }

    /** Register listeners for current layer svg objects. */
    public void registerListeners()
    {
        // Each drillable node's element is found by the id prefix plus the node's svg design id
        // and mapped to the node. An OnClickAction listening for the RightClick event type is
        // attached to that element.
        for (int i = 0; svgDetailsVo != null && i < svgDetailsVo
            .getDrillableNodes().length; i++)
        {
            final Element elt = doc.getElementById("ID_STEP_CLICK_AREA:"
                + svgDetailsVo.getDrillableNodes()[i].getSvgDesignId());
            final EventTarget t = (EventTarget)elt;
            drillableNodesMap.put(t, svgDetailsVo.getDrillableNodes()[i]);
            subprocessesStepInstNodes.add(svgDetailsVo.getDrillableNodes()[i]);
            listeners.add(new OnClickAction(t, "RightClick"));
        }

        for (int i = 0; svgDetailsVo != null && i < svgDetailsVo
            .getClickableNodes().length; i++)
        {
            // Clickable nodes are found the same way and receive listeners for the DOM click
            // event.
            final Element elt =
                doc.getElementById("ID_STEP_CLICK_AREA:" + 
                    svgDetailsVo.getClickableNodes()[i].getSvgDesignId());
            final EventTarget t = (EventTarget)elt;
            clickableNodesMap.put(t, svgDetailsVo.getClickableNodes()[i]);
            listeners.add(new OnClickAction(t, "click"));
        }
    }

    /** Unregister listeners for previous layer objects. */
    public void unregisterListeners()
    {
        // Each listener is removed from its element before the list is emptied, so the old
        // document keeps no callbacks into this panel.
        for (int i = 0; i < listeners.size(); i++)
        {
            final OnClickAction listener = (OnClickAction)listeners.get(i);
            listener.unregister();
        }
        listeners.clear();
    }

    /** Clean internal caches. */
    public void cleanUp() 
    {
        // Drops the parsed document, stops the canvas's processing, detaches listeners and
        // disposes the canvas.
        doc = null;
        svgCanvas.stopProcessing();
        discardOldDiagram(svgCanvas);
    }

    // Inner class to handle mouse clicks and popup calls
    public class OnClickAction implements EventListener
    {
        JPopupMenu popup;

        DiagramPanel diagramPanel;

        /**
         * The DOM element this listener is attached to, kept so unregister can remove it.
         */
        private EventTarget m_EventTarget;

        /**
         * DOM event type the listener was added under; removal must use the same type.
         */
        private String m_Action;

        OnClickAction(final EventTarget eventTarget, final String action)
        {
            m_EventTarget = eventTarget;
            m_Action = action;
            // Registers on construction in the bubbling phase, so creating the object is enough to
            // make the element respond.
            m_EventTarget.addEventListener(m_Action, this, false);
        }

        public void unregister()
        {
            // Uses the same target, type and capture flag as the registration; otherwise the
            // listener would stay attached.
            m_EventTarget.removeEventListener(m_Action, this, false);
        }

        /**
         * Looks up both maps with the element the listener sits on, not the inner shape actually
         * hit. Both current nodes are overwritten on every event, to null when a map lacks the
         * element.
         */
        public void handleEvent(final Event evt)
        {
            currentDrillableNode =
                (TreeNode)drillableNodesMap.get(evt.getCurrentTarget());
            currentClickableNode =
                (TreeNode)clickableNodesMap.get(evt.getCurrentTarget());
            // In DOM mouse events, detail is the click count and button 0 is the left button. A
            // left double-click drills when the element is drillable and otherwise opens
            // properties.
            if (((DOMMouseEvent)evt).getDetail() == 2 && ((DOMMouseEvent)
                evt).getButton() == 0)
            {
                if (currentDrillableNode != null)
                {
                    drillCb();
                }
                else
                {
                    propertiesCb();
                }
            }
            else
            if (((DOMMouseEvent)evt).getDetail() == 1 && ((DOMMouseEvent)
                evt).getButton() == 2)
            {
                // The menu is emptied first, so entries from the previous element do not linger.
                diagramPopupMenu.removeAll();
                if (currentDrillableNode != null)
                {
                    // Drillable steps get both entries, with the drill entry named by the clicked
                    // node's drill title. Steps that are only clickable get the properties entry
                    // alone.
                    drillEntry.setText(currentClickableNode.getDrillTitle());
                    diagramPopupMenu.add(drillEntry);
                    diagramPopupMenu.add(propertiesEntry);
                    // Client coordinates of the DOM event are used as positions within the canvas
                    // component.
                    diagramPopupMenu.show(getSvgCanvas(),
                        ((DOMMouseEvent) evt).getClientX(),((DOMMouseEvent)
                        evt).getClientY());
                }
                else
                if (currentClickableNode != null)
                {
                    diagramPopupMenu.add(propertiesEntry);
                    diagramPopupMenu.show(getSvgCanvas(), ((DOMMouseEvent)
                        evt).getClientX(), ((DOMMouseEvent) evt).getClientY());
                }
            }
        }
    }

    /**
     * Load diagram for selected node entry - 'drill' action
     */
    void drillCb()
    {
        try
        {
            WindowUtil.startWaitCursor(parentFrame);
            if (currentDrillableNode != null)
            {
               // Drilling goes through refresh(TreeNode), so the current diagram is pushed to the
               // back stack when the node asks for it.
               refresh(currentDrillableNode);
            }
        }
        catch (final Exception e)
        {
            // A failing drill is reported with a fixed message; the diagram shown before stays.
            ErrorPanel.createErrorDialog(parentFrame, msg.get(94), e);
        }
        finally
        {
            WindowUtil.stopWaitCursor(parentFrame);
        }
    }

    /**
     * Switch frame to corresponding table or diagram
     * selection on other frame's object
     */
    void displayTreeSelection(final boolean keyPressed)
    {
        if (keyPressed)
        {
            //  refresh selection manually on 'enter'
            int enterRow = table.getSelectionModel().getMinSelectionIndex() - 1;
            if (enterRow < 0)
            {
                //  selection wrapped from the last row to row 0
                enterRow = table.getRowCount() - 1;
            }
            selChildVo =
                (NestedGridVo)sortedTableModel.getRowPassback(enterRow);
        }
        if (selChildVo != null)
        {
            // Without history, the tree path is just the root instance followed by the chosen
            // child.
            if (svgVosBackStack.isEmpty())
            {
                detailsFrame.treePanel.refreshTreeSelection(new NodePathInfo[]{
                    new NodePathInfo(topInstanceNode),
                    new NodePathInfo(selChildVo.getObjid(),
                    selChildVo.getDesignId(), selChildVo.getContainingStepDesignId(),
                    selChildVo.getExecDomain()) });
            }
            else
            {
                //use self created nodes with path info
                //pathes to all of these nodes with needed for 
                //JTree information is saved
                //'all stack' - keep all needed tree points
                final NodePathInfo[] infos = new NodePathInfo[svgVosBackStack.size() + 2];

                for (int i = 0; i < svgVosBackStack.size(); i++)
                {
                    final SvgDetailsVo vo =
                        (SvgDetailsVo)svgVosBackStack.elementAt(i);
                    infos[i] = new NodePathInfo(vo.getProcInstId(),
                        vo.getProcessDesignId(), vo.getContainingStepObjid(), vo.getExecDomain() );
                }
                //saving current node info
                infos[svgVosBackStack.size()] = new NodePathInfo(svgDetailsVo);
                infos[svgVosBackStack.size() + 1] = new NodePathInfo(
                    selChildVo.getObjid(), selChildVo.getDesignId(),
                    selChildVo.getContainingStepDesignId(), selChildVo.getExecDomain() );

                // Remote step nodes are inserted where the path needs them before the tree panel
                // receives it.
                final NodePathInfo[] fullinfos =
                    getAllNeededSubprocessAndRemoteStepInstNodes(infos);
                detailsFrame.treePanel.refreshTreeSelection(fullinfos);

                // Raises the tree frame and sets treeInFront, so the next render does not pull the
                // diagram frame back on top.
                moveTreeToFront();
            }
        }
    }

    /**
     * Call corresponding node details for selected tree node
     */
    void propertiesCb()
    {
        try
        {
            WindowUtil.startWaitCursor(parentFrame);
            // Nothing happens unless a clickable node was captured by the last DOM event.
            if (currentClickableNode != null)
            {
                // The tree path is built as in displayTreeSelection, but ends at the clicked step
                // instead of a table row.
                if (svgVosBackStack.isEmpty())
                {
                    detailsFrame.treePanel.refreshTreeSelection(new NodePathInfo[]{
                        new NodePathInfo(topInstanceNode),
                        new NodePathInfo(currentClickableNode)});
                }
                else
                {
                    //  Use own nodes with path information
                    final NodePathInfo[] infos =
                        new NodePathInfo[svgVosBackStack.size() + 2];

                    for (int i = 0; i < svgVosBackStack.size(); i++)
                    {
                        final SvgDetailsVo vo =
                            (SvgDetailsVo)svgVosBackStack.elementAt(i);
                        infos[i] = new NodePathInfo(vo);
                    }
                    //saving current node info
                    infos[svgVosBackStack.size()] = new NodePathInfo(svgDetailsVo);
                    infos[svgVosBackStack.size() + 1] = new NodePathInfo(currentClickableNode);

                    final NodePathInfo[] fullinfos =
                        getAllNeededSubprocessAndRemoteStepInstNodes(infos);
                    detailsFrame.treePanel.refreshTreeSelection(fullinfos);
                }
                //  Draw the diagram again with the clicked node marked.
                setSvgDocument(currentClickableNode, true);

                moveTreeToFront();
            }
        }
        finally
        {
            WindowUtil.stopWaitCursor(parentFrame);
        }
    }

    /** Select tree nodes by current svg state. */
    public void refreshTreeByDiagramSelection()
    {
        // With no history, the tree panel simply refreshes itself. Otherwise it receives the
        // history plus the displayed diagram as a path.
        if (svgVosBackStack.isEmpty())
        {
            detailsFrame.treePanel.refresh();
        }
        else
        {
            //use one created nodes with path info
            //pathes to all of these nodes with needed for
            //JTree information is saved
            //'all stack' - keep all needed tree points
            final NodePathInfo[] infos = new NodePathInfo[svgVosBackStack.size() + 1];

            // History entries first, oldest first, then the displayed diagram in the slot after
            // them.
            for (int i = 0; i < svgVosBackStack.size(); i++)
            {
                final SvgDetailsVo vo = (SvgDetailsVo)svgVosBackStack.elementAt(i);
                infos[i] = new NodePathInfo(vo);
            }
            //saving current node info
            infos[svgVosBackStack.size()] = new NodePathInfo(svgDetailsVo);

            final NodePathInfo[] fullinfos =
                getAllNeededSubprocessAndRemoteStepInstNodes(infos);
            detailsFrame.treePanel.refreshTreeSelection(fullinfos);
        }
    }

    /** Inserts the remote step nodes needed in front of the path entries.
     *
     * @param infos  collection to fill path info
     * @return node path collection
     */
    private NodePathInfo[] getAllNeededSubprocessAndRemoteStepInstNodes(
        final NodePathInfo[] infos)
    {
        // An entry whose design id equals its containing step objid is copied as is. Otherwise,
        // the first remote step node, instance or design, whose design id equals the entry's
        // containing step is inserted before the entry. For entries X without containing step and
        // Y contained in R, with a remote step node R recorded, the result is X, R, Y.
        final ArrayList retVal = new ArrayList(3);
        for (int i = 0; i < infos.length; i++)
        {
            if (infos[i].getDesignId() != null && infos[i]
                .getDesignId().equals(infos[i].getContainingStepObjid()))
            {
                //means that the designId = containingStepobjId
                retVal.add(infos[i]);
            }
            else
            {
                final Iterator iter = subprocessesStepInstNodes.iterator();
                while (iter.hasNext())
                {
                    final TreeNode node = (TreeNode)iter.next();
                    if (
                        (node instanceof RemoteStepInstTreeNode
                            || node instanceof RemoteStepTreeNode)
                        && infos[i].getContainingStepObjid() != null
                        && infos[i].getContainingStepObjid().
                            equals(node.getDesignId()))
                    {
                        retVal.add(new NodePathInfo(node));
                        break;
                    }
                }
                retVal.add(infos[i]);
            }
        }
        // The result can be longer than the input, by one inserted node per entry at most.
        return (NodePathInfo[])retVal.toArray(new NodePathInfo[retVal.size()]);
    }

    /** Processing of popup selection
     * @param e action on popup menu entry
     */
    public void actionPerformed(final ActionEvent e)
    {
        // Routes the popup entry by its command string, as set in jbInit.
        if (e.getActionCommand().equals(DRILL_COMMAND))
        {
            drillCb();
        }
        else
        if (e.getActionCommand().equals(PROPERTIES_COMMAND))
        {
            propertiesCb();
        }
    }

    // Fits the rendering transform to the size given in the SVG details.
    protected void updateRenderingTransform()
    {
        // Fits the document into the width and height given by svgDetailsVo. It runs on Batik's
        // update queue once rendering completes, and does nothing when the canvas has no document.
        final SVGDocument svgDocument = getSvgCanvas().getSVGDocument();
        if (svgDocument != null)
        {
            final SVGSVGElement elt = svgDocument.getRootElement();
            final Dimension dim = new Dimension(svgDetailsVo.getWidth(),
                svgDetailsVo.getHeight());
            // An absent viewBox attribute yields an empty value, which selects the plain scaling
            // branch below.
            final String viewBox = elt.getAttributeNS(null, "viewBox");
            AffineTransform Tx;
            if (viewBox.length() != 0)
            {
                final String aspectRatio =
                    elt.getAttributeNS(null, "preserveAspectRatio");
                // Batik's ViewBox helper builds the viewBox-to-viewport mapping, honouring the
                // preserveAspectRatio attribute.
                Tx = ViewBox.getPreserveAspectRatioTransform(elt, viewBox,
                    aspectRatio, dim.width, dim.height, getSvgCanvas()
                        .getUpdateManager().getBridgeContext());
            }
            else
            {
                final Dimension2D docSize = getSvgCanvas().getSVGDocumentSize();
                // Scales uniformly by the smaller ratio so the whole document fits. For a target
                // of 800x600 and a document of 1600x900, sx=0.5 and sy≈0.667, so s=0.5 and the
                // drawing becomes 800x450.
                final double sx = dim.width / docSize.getWidth();
                final double sy = dim.height / docSize.getHeight();
                final double s = Math.min(sx, sy);
                Tx = AffineTransform.getScaleInstance(s, s);
            }

            final GraphicsNode gn = getSvgCanvas().getGraphicsNode();
            final CanvasGraphicsNode cgn = getCanvasGraphicsNode(gn);
            if (cgn != null)
            {
                // The canvas node applies its own viewing transform on top of the rendering
                // transform. Appending its inverse cancels it, so the net mapping equals the
                // fitted transform.
                final AffineTransform vTx = cgn.getViewingTransform();
                if (vTx != null && !vTx.isIdentity())
                {
                    try
                    {
                        // Von einem Bild-Transformationen befreien...
                        final AffineTransform invVTx = vTx.createInverse();
                        Tx.concatenate(invVTx);
                    }
                    catch (final NoninvertibleTransformException nite)
                    {
                        // Exception ignored
                    }
                }
            }
            getSvgCanvas().setRenderingTransform(Tx);
        }
    }

    protected CanvasGraphicsNode getCanvasGraphicsNode(GraphicsNode gn)
    {
        // Batik's root graphics node is a composite whose first child holds the viewing transform.
        // Any other shape yields null, and updateRenderingTransform then skips the inverse step.
        if (!(gn instanceof CompositeGraphicsNode))
        {
            return null;
        }
        CompositeGraphicsNode cgn = (CompositeGraphicsNode)gn;

        List children = cgn.getChildren();
        if (children.size() == 0)
        {
            return null;
        }
        gn = (GraphicsNode)cgn.getChildren().get(0);
        if (!(gn instanceof CanvasGraphicsNode))
        {
            return null;
        }
        return (CanvasGraphicsNode)gn;
    }

    /** Shows the waiting message and loads the current SVG into the canvas. */
    private void setSvgDocument(final TreeNode node, final boolean parse)
    {
        // Show stalling message
        if (updatingDlg == null)
        {
            // The waiting label uses the default font enlarged by 12 points, centred in a white
            // panel with a black border.
            JLabel label = new JLabel(msg.get(243));
            Font f = label.getFont();
            label.setFont(new Font(f.getName(), f.getStyle(), f.getSize()+12));
            label.setHorizontalAlignment(JLabel.CENTER);
            // This panel shadows the msg field only inside this block, so the label text has to be
            // fetched before it.
            JPanel msg = new JPanel(new BorderLayout());
            msg.setBorder(new LineBorder(Color.black));
            msg.add(label, BorderLayout.CENTER);
            msg.setBackground(Color.white);
            msg.setOpaque(true);
            // Non-modal and undecorated, so loading continues while the message is on screen; it
            // is hidden by switchCanvas after rendering.
            updatingDlg = new JDialog(parentFrame, false);
            updatingDlg.setUndecorated(true);
            updatingDlg.getContentPane().add(msg, BorderLayout.CENTER);
            updatingDlg.pack();
            updatingDlg.setSize(300, 100);
        }
        // Restores the owner frame from an iconified state so the waiting message and the diagram
        // can be seen.
        parentFrame.setState(Frame.NORMAL);
        updatingDlg.setLocationRelativeTo(DiagramPanel.this);
        updatingDlg.setVisible(true);
        updatingDlg.toFront();
        
        // Listeners and element maps of the old document are dropped before the new one is
        // installed, and registerListeners below refills them.
        discardOldDiagram(svgCanvas);
        
        // Parse SVG data base
        if (parse)
        {
            try
            {
                // Parsing is skipped when parse is false, and then the current doc is shown again
                // unchanged. If parsing throws, an error dialog appears and the previous doc is
                // handed to the canvas instead.
                StringReader reader = new StringReader(svgDetailsVo.getSvgStr());
                doc = f.createSVGDocument(null, reader);
                // The border mark is added to the DOM before the document goes to the canvas, so
                // it is rendered in the first pass.
                markSelectedNode(node);
            }
            catch (final Exception e1)
            {
                DialogException dlge = new DialogException(msg.get(
                    115, svgDetailsVo.getProcessDesignId()),
                    e1, 115);
                ErrorPanel.createErrorDialog(parentFrame, dlge);
            }
        }
        svgCanvas.setSVGDocument(doc);
        registerListeners();
        
        // Change size ONLY after graph loaded
        svgCanvas.setPreferredSize(new Dimension(
            svgDetailsVo.getWidth(), svgDetailsVo.getHeight()));
        // The preferred size from the details is applied after the document is set, so the scroll
        // pane relays out around the new diagram.
        svgCanvas.revalidate();
    }


    private void discardOldDiagram(JSVGCanvas canvas)
    {
        // Fresh maps sized like the old ones, since the next diagram is likely to have a similar
        // number of steps.
        drillableNodesMap = new HashMap(drillableNodesMap.size());
        clickableNodesMap = new HashMap(clickableNodesMap.size());
        unregisterListeners();
        // Dispose runs on the canvas before each new document and in cleanUp.
        canvas.dispose();
    }

    /**
     * Hides the waiting dialog once the new diagram is shown
     */
    private void switchCanvas()
    {
        // Called from the rendering callback; it only hides the dialog if it exists and is
        // showing.
        if (updatingDlg != null && updatingDlg.isVisible())
        {
            updatingDlg.setVisible(false);
        }
    }

    /**
     * Scrolling scrollpane to  canvas
     * according to selected element position
     *
     * @param canvas  canvas for scrolling
     * @param scrollPane  containing pane
     */
    private void scrollToSelectedNode(final JSVGCanvas canvas,
        final JScrollPane scrollPane)
    {
        // Only runs when a node is marked and its click-area element exists. Its rendered bounds
        // come through the canvas's bridge context, which is only present for a dynamic document
        // after rendering.
        if (selectedNode != null)
        {
            final Element elt = doc.getElementById("ID_STEP_CLICK_AREA:" + selectedNode.
                getSvgDesignId());
            if (elt != null)
            {
                final UpdateManager um = canvas.getUpdateManager();
                if (um != null)
                {
                    BridgeContext bc = um.getBridgeContext();
                    if (bc != null)
                    {
                        final GraphicsNode gn = bc.getGraphicsNode(elt);
                        if (gn != null)
                        {
                            // Bounds at (100,200) sized 40x30 become (103,252) after the fixed
                            // offset, with centre (123,267).
                            Rectangle r1 = gn.getBounds().getBounds();
                            // fixed 3/52 offset of the step area
                            r1 = new Rectangle(r1.x + 3, r1.y + 52, r1.width,
                                r1.height);
                            JViewport vp = scrollPane.getViewport();
                            Dimension d1 = vp.getExtentSize();
                            Dimension d2 = vp.getViewSize();

                            // Centres the step in the viewport, clamped so the view stays inside
                            // the diagram. A centre x of 900, extent width 600 and view width 1500
                            // give min(max(600,0),900)=600.
                            int x = Math.min(Math.max(
                                (int)r1.getCenterX() - d1.width / 2, 0),
                                d2.width - d1.width);
                            int y = Math.min(Math.max(
                                (int)r1.getCenterY() - d1.height / 2, 0),
                                d2.height - d1.height);

                            vp.setViewPosition(new Point(x, y));
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks the border of the selected node with dashed frames
     *
     * @param node  Selected element correspondingly to selected matching process
     */
    private void markSelectedNode(final TreeNode node)
    {
        // Stores the node even when it is null, so lazyRefresh and scrolling see the same choice.
        // The border element is looked up by the ID_STEP_BORDER prefix plus the node's svg design
        // id.
        selectedNode = node;
        if (selectedNode != null)
        {
            final Element elt = doc.getElementById("ID_STEP_BORDER:"
                + selectedNode.getSvgDesignId());
            if (elt != null)
            {
                // When the border element is a group rather than a rect, only its first direct
                // rect child is framed.
                if (!"rect".equals(elt.getNodeName()))
                {
                    NodeList nl = elt.getChildNodes();
                    int n = nl.getLength();
                    for (int i = 0; i < n; i++)
                    {
                        Node rect = nl.item(i);
                        if ("rect".equals(rect.getNodeName()))
                        {
                            duplicateRectangle(rect);
                            return;
                        }
                    }
                }
                else
                {
                    duplicateRectangle(elt);
                }
            }
        }
    }

    /**
     * duplicate rectangle for selected node
     *
     * @param rect  rectangle for fulfilling
     */
    private void duplicateRectangle(final Node rect)
    {
        // Adds three dashed copies around the rectangle, 5, 4 and 3 pixels outside it. For x=100
        // and width=80, the copies have x 95, 96, 97, widths 90, 88, 86, and right edges 185, 184,
        // 183. Appending them to the parent draws them over the original shape.
        for (int j = 0; j < 3; j++)
        {
            Node copy = rect.cloneNode(true);
            NamedNodeMap atrs = copy.getAttributes();
            for (int k = 0; k < atrs.getLength(); k++)
            {
                Node atr = atrs.item(k);
                if ("x".equals(atr.getNodeName()) || "y".equals(atr
                    .getNodeName()))
                {
                    // x, y, width and height must be plain integers; any other value throws
                    // NumberFormatException, which setSvgDocument reports as a parse failure.
                    atr.setNodeValue(String.valueOf(Integer.parseInt(atr
                        .getNodeValue()) - 5 + j));
                }
                else
                if ("width".equals(atr.getNodeName()) || "height".
                    equals(atr.getNodeName()))
                {
                    atr.setNodeValue(String.valueOf(Integer.parseInt(atr
                        .getNodeValue()) + 10 - j * 2));
                }
                else
                if ("style".equals(atr.getNodeName()))
                {
                    // The copy's style is replaced by one with no fill and a dotted black stroke,
                    // so the original step stays visible inside the frames.
                    atr.setNodeValue(
                        "fill:none;stroke:none;stroke:black;stroke-dasharray:1");
                }
            }
            rect.getParentNode().appendChild(copy);
        }
    }

    /** To print a node tree in diagnostic purposes. */
    @SuppressWarnings("unused")
    private void printNode(final Node node, final String prefix)
    {
        // Writes the node, its attributes and its children to standard output, indenting each
        // level by three spaces.
        System.out.print(prefix + "<" + node.getNodeName());
        NamedNodeMap atrs = node.getAttributes();
        for (int i = 0; atrs != null && i < atrs.getLength(); i++)
        {
            Node atr = atrs.item(i);
            System.out.print(" " + atr.getNodeName() + "='" + atr.getNodeValue() + "'");
        }
        NodeList nl = node.getChildNodes();
        if (nl != null && nl.getLength() != 0)
        {
            System.out.println(">");
            for (int i = 0; i < nl.getLength(); i++)
            {
                printNode(nl.item(i), prefix + "   ");
            }
            System.out.println(prefix + "<" + node.getNodeName() + "/>");
        }
        else
        {
            System.out.println("/>");
        }
    }


    /**
     * Zoom slider listener
     */
    private static class ZoomSliderListener extends MouseInputAdapter
    {
        final DiagramPanel diagram;

        /**
         * Centre of the visible area in canvas coordinates, captured on press and used as the zoom
         * anchor until release.
         */
        int mx = 0;
        int my = 0;

        ZoomSliderListener(final DiagramPanel diagram)
        {
            this.diagram = diagram;
        }

        public void mousePressed(final MouseEvent e)
        {
            final JScrollPane scroll = diagram.getSvgScrollPane();
            final Dimension d = scroll.getSize();
            final Point p = scroll.getViewport().getViewPosition();
            // View position plus half the scroll pane size. A view at (200,100) in a 600x400 pane
            // gives a centre of (500,300).
            mx = p.x + d.width / 2;
            my = p.y + d.height / 2;
            final Component source = diagram.getSvgCanvas();
            // The slider's event is rebuilt as an event on the canvas at the captured centre, so
            // the zoom interactor treats it as a press on the diagram.
            MouseEvent me = new MouseEvent(source, e.getID(), e.getWhen(),
                e.getModifiers(), mx, my, 1, false);
            sliderZoomInteractor.mousePressed(me);
        }

        public void mouseDragged(final MouseEvent e)
        {
            // The slider value is added as a vertical offset, so moving the slider drives the zoom
            // like dragging up or down from the centre; a value of 40 sends y=340 for a centre at
            // 300.
            int offset = ((JSlider)e.getSource()).getValue();
            final Component source = diagram.getSvgCanvas();
            MouseEvent me = new MouseEvent(source, e.getID(), e.getWhen(),
                e.getModifiers(), mx, my + offset, 1, false);
            sliderZoomInteractor.mouseDragged(me);
        }

        public void mouseReleased(final MouseEvent e)
        {
            int offset = ((JSlider)e.getSource()).getValue();
            final Component source = diagram.getSvgCanvas();
            MouseEvent me = new MouseEvent(source, e.getID(), e.getWhen(),
                e.getModifiers(), mx, my + offset, 1, false);
            // After the zoom is applied, the slider returns to 0, so each drag starts from the
            // centre again.
            sliderZoomInteractor.mouseReleased(me);
            ((JSlider)e.getSource()).setValue(0);
        }
    }

    /**
     * Wrapper class for single procinst provider
     */
    private static class NestedGridVosContainerByNested
        implements NestedGridVosContainer
    {
        /**
         * Adapts one nested row so it can be stored as a container. Its list of entries is the
         * row's full sibling list, and its design id is the row's containing step design id.
         */
        private NestedGridVo nested;

        NestedGridVosContainerByNested(final NestedGridVo nested)
        {
            this.nested = nested;
        }

        public String getObjid()
        {
            return nested.getObjid();
        }

        public String getDesignId()
        {
            return nested.getContainingStepDesignId();
        }

        public NestedGridVo[] getNestedGridVos() throws Exception
        {
            return nested.getAllNestedGridVos();
        }

        public String getDrillCountTitle()
        {
            return nested.getDrillCountTitle();
        }
    }

    /** Support renderer class. */
    private class DiagramSVGRendererAdapter extends GVTTreeRendererAdapter
    {
        /**
         * Runs on Batik's update queue, after the renderer reports completion. With no update
         * manager the callback does nothing, and the waiting dialog stays visible.
         */
        public void gvtRenderingCompleted(final GVTTreeRendererEvent e)
        {
            UpdateManager updateManager = svgCanvas.getUpdateManager();
            if (updateManager != null)
            {
                // Fits the transform, scrolls to the marked step and hides the waiting dialog, in
                // that order, so the scroll uses the final bounds.
                updateManager.getUpdateRunnableQueue()
                    .invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            try
                            {
                                // Update transform only
                                updateRenderingTransform();
                                scrollToSelectedNode(svgCanvas, svgScrollPane);
                                switchCanvas();
                                // Bring the diagram frame to front unless the tree was requested
                                if (!treeInFront)
                                {
                                    parentFrame.toFront();
                                }
                            }
                            finally
                            {
                                // Cleared even if one of the steps throws, so a tree request
                                // affects only one render.
                                treeInFront = false; 
                            }
                        }
                    });
            }
        }
    }


    /** Retrieve left grid column definition. */
    private TableColumn getCountColumn() {
        // Returns the first column in display order, whose header shows the count title, or null
        // when the table has no columns.
        final TableColumnModel colModel = table.getColumnModel();
        if (colModel != null && colModel.getColumnCount() > 0) {
            return colModel.getColumn(0);
        }
        return null;
    }

    private void moveTreeToFront() {
        // Set before raising the frame, so that the render finishing afterwards leaves the tree
        // frame in front.
        treeInFront = true;
        detailsFrame.toFront();
    }
}
