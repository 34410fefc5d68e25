package mellano.bpm;

/**
 * The ArticulationNodeList class is a list of articulation nodes.
 */
public class ArticulationNodeList {

    /**
     * One cons cell, reused both as a neighbour list in the graph and as the result set.
     */
    int hd;
    ArticulationNodeList tl;

    /**
     * Constructor.
     *
     * @param h the head of the list of neighbour nodes
     * @param t the tail of the list of neighbour nodes
     */
    ArticulationNodeList(int h, ArticulationNodeList t) {
        hd = h;
        tl = t;
    }

    /**
     * Determines if an node exists in the list of array nodes.
     *
     * @param node the node that is to be checked
     * @param nodeList the list to be searched
     * @return true if node exists in nodeList, false otherwise
     */
    static boolean mem(int node, ArticulationNodeList nodeList) {
        // Linear recursive search; an empty (null) list contains nothing.
        return (!( nodeList == null ) && (node == nodeList.hd || mem(node, nodeList.tl)));
    }

    /**
     * Adds a node to the list of articulation nodes.
     *
     * @param node the node that is to be added to the list
     * @param nodeList the list to which a node is to be added
     * @return the modified list
     */
    static ArticulationNodeList add(int node, ArticulationNodeList nodeList) {
        // Keeps the list free of duplicates; a new node is prepended without changing the old
        // list.
        if (mem(node, nodeList)) return nodeList;
        return new ArticulationNodeList(node, nodeList);
    }

    /**
     * Print a list of articulation nodes.
     *
     * @param nodeList the list to be printed
     */
    static void print(ArticulationNodeList nodeList) {
        // Prints the values back to back with no separators or newline.
        if (nodeList != null) {
            System.out.print(nodeList.hd);
            print(nodeList.tl);
        }
    }
}   // ArticulationNodeList
