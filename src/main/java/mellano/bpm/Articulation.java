package mellano.bpm;

/**
 * The Articulation class implements a method that allows
 * the articulation nodes to be returned for a given graph.
 */
public class Articulation {

    /**
     * Immutable association list mapping a node to its DFS depth; lookup is linear in its length.
     */
    private static class Alist {
        private int key;
        private int val;
        private Alist rest;
        
        Alist(int k, int v, Alist r) {
            key = k;
            val = v;
            rest = r;
        }
        
        /**
         * Returns -1 for nodes not yet visited, which visit relies on because real depths are
         * never negative.
         */
        static int assoc(int node, Alist list) {
            if (list == null)
                return -1;
            if (list.key == node)
                return list.val;
            return assoc(node, list.rest);
        }
    }
    
    private static class Resultat {
        private ArticulationNodeList articulationNodes;
        private Alist visitedNodes;
        private int prof;
        
        Resultat(ArticulationNodeList a, Alist v, int p) {
            articulationNodes = a;
            visitedNodes = v;
            prof = p;
        }
    }
    
    /**
     * Create an empty graph.
     *
     * One list of neighbours is held for each node; all lists start empty.
     *
     * @param numNodes the number of nodes in the graph
     * @return the empty graph
     */ 
    static ArticulationNodeList[] createEmptyGraph(int numNodes) {
        ArticulationNodeList[] graph = new ArticulationNodeList[numNodes];
        // Sets every list to null, the empty neighbour list.
        for (int i = 0; i <= numNodes - 1; i++)
            graph[i] = null;
        return graph;
    }
    
    /**
     * Add an undirected edge to the graph.
     *
     * Each of the two nodes is added to the neighbour list of the other.
     *
     * @param stepInstNum the step instance number of interest
     * @param nextStepInstNum the node that is reachable from stepInstNum
     * @return the updated graph
     */
    static ArticulationNodeList[] addNodeToGraph(ArticulationNodeList[] graph, int stepInstNum, int nextStepInstNum) {
            // Both directions are added, so each edge appears in both lists; node numbers must be
            // below the array length.
            graph[stepInstNum] = new ArticulationNodeList(nextStepInstNum, graph[stepInstNum]);
            graph[nextStepInstNum] = new ArticulationNodeList(stepInstNum, graph[nextStepInstNum]);
            return graph;
    }
    
    /**
     * Depth-first visit used to find the articulation nodes.
     *
     * @param graph the graph which is to have its articulation nodes identified
     * @param currentNode the node for which the depth of its neighbours is determined
     * @param prof the depth of currentNode in the search
     * @param visitedNodes a list of the nodes that have been visited, with their depths
     * @param articulationNodes the articulation nodes found so far
     * @return a Resultat object
     */
    static Resultat visit(ArticulationNodeList[] graph, int currentNode, int prof, Alist visitedNodes, ArticulationNodeList articulationNodes) {
        // Recursive DFS. Its recursion depth equals the longest path, so very deep graphs can
        // overflow the stack.
        visitedNodes = new Alist(currentNode, prof, visitedNodes);
        ArticulationNodeList neighbour = graph[currentNode];
        // 100000 acts as infinity; depths at or above it would be taken for lowest-reachable
        // values.
        int min = 100000;
        int childCount = 0;
        int attainment;
        
        while (neighbour != null) {
            if ( Alist.assoc(neighbour.hd, visitedNodes ) == -1) {
                childCount++;
                Resultat result = visit(graph, neighbour.hd, prof+1, visitedNodes, articulationNodes);
                articulationNodes = result.articulationNodes;
                visitedNodes = result.visitedNodes;
                // Returned prof is the lowest depth the child's subtree reaches. When it is not
                // above this node, the node separates that subtree from the rest, unless it is the
                // root.
                attainment = result.prof;
                if (attainment < min) min = attainment;
                if (attainment >= prof && prof != 0)
                    articulationNodes = ArticulationNodeList.add(currentNode, articulationNodes);
            }
            else if (Alist.assoc(neighbour.hd, visitedNodes) < min)
                min = Alist.assoc(neighbour.hd, visitedNodes);
            neighbour = neighbour.tl;
            // The root is an articulation node only with two or more DFS children. This is
            // rechecked each loop, which is harmless because add ignores duplicates.
            if (prof == 0 && childCount >= 2)
                articulationNodes = ArticulationNodeList.add(currentNode, articulationNodes);
        }
        return new Resultat(articulationNodes, visitedNodes, min);
    }
    
    /**
     * Get the articulation nodes for a graph.
     *
     * The search starts from node 0.
     *
     * @param graph the graph from which the articulation nodes are to be identified.
     * @return the list of articulation nodes
     */
    public static ArticulationNodeList getArticulationPoints(ArticulationNodeList[] graph) {
        ArticulationNodeList nodeList;
        // Only nodes reachable from node 0 are searched; other components are ignored, and an
        // empty array throws.
        Resultat r = visit(graph, 0, 0, null, null);
        nodeList = r.articulationNodes;
        return nodeList;
    }
}
