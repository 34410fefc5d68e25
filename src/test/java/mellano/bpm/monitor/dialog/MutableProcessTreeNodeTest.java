/*
 * Checks that a MutableProcessTreeNode over a process instance shows as expandable before its
 * children are loaded. It also checks that expanding the node through a JTree with a
 * TreeWillExpandListener loads the children only once, even when the node is expanded again.
 * ClientLogicFactory gets a dynamic proxy that answers only getProcInstChildrenById for objid 10
 * and counts those calls in childFetches; reset clears the factory after each test. The listener
 * wraps each child in a node and marks the node expanded, so later expansions return early.
 */
package mellano.bpm.monitor.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import mellano.bpm.BusinessProcess;
import mellano.bpm.ProcInstStatus;
import mellano.bpm.RootProcInstStatus;
import mellano.bpm.monitor.valueobject.ClientLogic;
import mellano.bpm.monitor.valueobject.ClientLogicFactory;
import mellano.bpm.monitor.valueobject.ProcInstTreeNode;
import mellano.bpm.monitor.valueobject.TreeNode;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MutableProcessTreeNodeTest {

    /**
     * An instance field, so it starts at 0 for each test because JUnit makes a new instance per
     * test method.
     */
    private int childFetches = 0;

    @AfterEach
    void reset() {
        ClientLogicFactory.set(null);
    }

    private static ProcInstTreeNode procInst(String objid, String parentObjid) throws Exception {
        // An instance of a blank BusinessProcess named inst-objid, with workable root status and
        // active status.
        return new ProcInstTreeNode(new BusinessProcess(), objid, "inst-" + objid, parentObjid,
                                    RootProcInstStatus.workableCN, ProcInstStatus.activeCN, 0L,
                                    null, null, null, null);
    }

    @Test
    void childrenAreFetchedWhenTheNodeIsFirstExpanded() throws Exception {
        final TreeNode[] children = {procInst("11", "10"), procInst("12", "10")};
        // The client logic answers the instance's children, as the server would.
        ClientLogicFactory.set((ClientLogic) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {ClientLogic.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) {
                    if (m.getName().equals("getProcInstChildrenById") && "10".equals(args[0])) {
                        childFetches++;
                        return children;
                    }
                    // Any other method or objid throws, so an unexpected server call shows up as
                    // an exception rather than a null answer.
                    throw new UnsupportedOperationException(m.getName());
                }
            }));
        ProcInstTreeNode rootInst = procInst("10", null);
        final MutableProcessTreeNode root = new MutableProcessTreeNode(rootInst, null);
        DefaultTreeModel model = new DefaultTreeModel(root);
        javax.swing.JTree tree = new javax.swing.JTree(model);
        // Collapsing first makes the later expandPath a real expansion, which fires
        // treeWillExpand.
        tree.collapseRow(0);

        // nothing fetched yet, but the node shows as expandable
        assertEquals(0, root.getChildCount());
        // The node is no leaf while its child count is still 0.
        assertFalse(model.isLeaf(root));
        assertEquals(0, childFetches);

        // the tree's expansion loads the children once, as the details window does
        tree.addTreeWillExpandListener(new TreeWillExpandListener() {
            public void treeWillExpand(TreeExpansionEvent e) {
                MutableProcessTreeNode node = (MutableProcessTreeNode) e.getPath().getLastPathComponent();
                // Guards against a second load: after the first expansion, setExpanded(true) makes
                // later ones return here, which keeps childFetches at 1.
                if (node.isExpanded())
                    return;
                try {
                    TreeNode parent = (TreeNode) node.getUserObject();
                    TreeNode[] kids = parent.getChildren();
                    for (int i = 0; i < kids.length; i++)
                        node.add(new MutableProcessTreeNode(kids[i], parent));
                } catch (Exception ex) {
                    // The listener method cannot throw checked exceptions, so a failure is wrapped
                    // in an unchecked one.
                    throw new IllegalStateException(ex);
                }
                node.setExpanded(true);
            }
            public void treeWillCollapse(TreeExpansionEvent e) {
            }
        });
        TreePath rootPath = new TreePath(root.getPath());
        // Expand, collapse and expand again give two will-expand events, and only the first of
        // them loads.
        tree.expandPath(rootPath);
        tree.collapsePath(rootPath);
        tree.expandPath(rootPath);

        assertEquals(1, childFetches);
        assertEquals(2, root.getChildCount());
        MutableProcessTreeNode child = (MutableProcessTreeNode) root.getChildAt(1);
        // each value object knows its parent, which the instance lookups walk up
        assertSame(rootInst, ((TreeNode) child.getUserObject()).getParent());
        // The root was built with no parent objid and no parent node, so its parent is null.
        assertSame(null, rootInst.getParent());
    }
}
