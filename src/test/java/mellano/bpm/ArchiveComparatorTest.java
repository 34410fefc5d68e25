/*
 * Tests ArchiveComparator.compareProcessDefinitions, which returns normally when two process
 * definitions have the same graph and throws IncompatibleProcessChangeException when the graphs
 * differ. Both inputs come from definition, which writes a three-step process whose flows are
 * given as strings. A flow's id is its position in that array, so listing the same flows in
 * another order changes the ids, and the first test shows the comparison does not depend on them.
 */
package mellano.bpm;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * Two process definitions (DAT XML, read through DatXmlCustomReader) are compared by their step
 * and flow graph.
 */
class ArchiveComparatorTest
{
    /**
     * A process with steps S1..S3 and the given flows, each "from>to"; the step objects come after
     * the process and the flows after the steps, so references point both ways.
     */
    static String definition(String[] flows)
    {
        StringBuffer steps = new StringBuffer();
        StringBuffer flowObjs = new StringBuffer();
        for (int s = 1; s <= 3; s++)
        {
            StringBuffer in = new StringBuffer();
            StringBuffer out = new StringBuffer();
            for (int f = 0; f < flows.length; f++)
            {
                // For "S1>S2" at index 0, S2 gets <refer id="F0"/> in its InFlows and S1 gets the
                // same reference in its OutFlows.
                if (flows[f].endsWith(">S" + s))
                    in.append("<refer id=\"F" + f + "\"/>");
                if (flows[f].startsWith("S" + s + ">"))
                    out.append("<refer id=\"F" + f + "\"/>");
            }
            steps.append("<object class=\"mellano.bpm.Step\" id=\"S" + s + "\"><attr name=\"Id\">S" + s + "</attr>"
                + "<attr name=\"Name\">step" + s + "</attr><list name=\"InFlows\">" + in + "</list>"
                + "<list name=\"OutFlows\">" + out + "</list></object>\n");
        }
        for (int f = 0; f < flows.length; f++)
        {
            // The split yields the from and to step ids the flow refers to; a string without ">"
            // would leave ends[1] out of range.
            String[] ends = flows[f].split(">");
            // Every flow gets InFlowRank 0, so the compared definitions never differ in rank.
            flowObjs.append("<object class=\"mellano.bpm.Flow\" id=\"F" + f + "\"><refer name=\"FromStep\" id=\"" + ends[0]
                + "\"/><refer name=\"ToStep\" id=\"" + ends[1] + "\"/><attr name=\"InFlowRank\">0</attr></object>\n");
        }
        return "<?xml version=\"1.0\"?>\n<dat>\n<object class=\"mellano.bpm.BusinessProcess\" id=\"P1\">"
            + "<attr name=\"Id\">P1</attr><attr name=\"Name\">Order 1.0</attr>"
            + "<list name=\"Steps\"><refer id=\"S1\"/><refer id=\"S2\"/><refer id=\"S3\"/></list></object>\n"
            + steps + flowObjs + "</dat>\n";
    }

    @Test
    void sameGraphWrittenInAnotherOrderIsCompatible() throws Exception
    {
        ArchiveComparator.compareProcessDefinitions(definition(new String[] { "S1>S2", "S2>S3" }),
            definition(new String[] { "S2>S3", "S1>S2" }));
    }

    @Test
    void redirectedFlowIsIncompatible()
    {
        // Moving the first flow from S1>S2 to S1>S3 keeps the same steps and the same number of
        // flows but changes which steps are linked, and that is enough for the change to be
        // refused.
        assertThrows(ArchiveComparator.IncompatibleProcessChangeException.class,
            () -> ArchiveComparator.compareProcessDefinitions(definition(new String[] { "S1>S2", "S2>S3" }),
                definition(new String[] { "S1>S3", "S2>S3" })));
    }
}
