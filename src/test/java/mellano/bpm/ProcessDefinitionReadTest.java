/*
 * Tests DatXmlReader on a fixed two-step process definition. read substitutes an optional extra
 * process attribute into the template and returns the created objects in document order. One test
 * checks that the objects are linked to each other through their refer elements in both
 * directions. The other checks that an attribute the target class lacks stops the read with a
 * format error.
 */
package mellano.bpm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import mellano.epi.xml.DatFormatException;
import mellano.epi.xml.DatXmlReader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A process definition (DAT XML) read by DatXmlReader, as BusProcManagerCls reads a stored
 * DEFINITION, into the engine's BusinessProcess, Step and Flow objects.
 */
class ProcessDefinitionReadTest
{
    /**
     * %s marks where read inserts extra attributes of the process object; S1 carries only an out
     * flow and S2 only an in flow, each pointing to F1.
     */
    static final String DEFINITION = "<?xml version=\"1.0\"?>\n<dat>\n"
        + "<object class=\"mellano.bpm.BusinessProcess\" id=\"P1\"><attr name=\"Id\">P1</attr>"
        + "<attr name=\"Name\">Order 1.0</attr><attr name=\"Type\">liteServer</attr>%s"
        + "<list name=\"Steps\"><refer id=\"S1\"/><refer id=\"S2\"/></list><refer name=\"EndStep\" id=\"S2\"/></object>\n"
        + "<object class=\"mellano.bpm.Step\" id=\"S1\"><attr name=\"Id\">S1</attr><attr name=\"Name\">first</attr>"
        + "<attr name=\"RankInDiagram\">1</attr><refer name=\"ParentProcess\" id=\"P1\"/>"
        + "<list name=\"OutFlows\"><refer id=\"F1\"/></list></object>\n"
        + "<object class=\"mellano.bpm.Step\" id=\"S2\"><attr name=\"Id\">S2</attr><attr name=\"Name\">second</attr>"
        + "<attr name=\"RankInDiagram\">2</attr><refer name=\"ParentProcess\" id=\"P1\"/>"
        + "<list name=\"InFlows\"><refer id=\"F1\"/></list></object>\n"
        + "<object class=\"mellano.bpm.Flow\" id=\"F1\"><attr name=\"Id\">F1</attr>"
        + "<refer name=\"FromStep\" id=\"S1\"/><refer name=\"ToStep\" id=\"S2\"/></object>\n</dat>\n";

    static List read(String extraProcessAttr) throws DatFormatException
    {
        // A literal replace, so an empty argument simply removes the marker.
        String xml = DEFINITION.replace("%s", extraProcessAttr);
        // Objects come back in document order, process, S1, S2, F1, which the indexes in the first
        // test rely on.
        return new ArrayList(new DatXmlReader().process(new StringReader(xml), null, false));
    }

    @Test
    void definitionBecomesLinkedProcessStepsAndFlows() throws Exception
    {
        List objs = read("");

        assertEquals(4, objs.size());
        BusinessProcess proc = (BusinessProcess)objs.get(0);
        assertEquals("P1", proc.getId());
        // The Type text liteServer becomes the ProcessType constant liteServerCN.
        assertSame(ProcessType.liteServerCN, proc.getType());
        Step second = proc.getStepByName("second");
        assertSame(objs.get(2), second);
        // The EndStep reference and the step found by name must be the very same object, not
        // copies.
        assertSame(proc.getEndStep(), second);
        assertSame(proc, second.getParentProcess());
        // S2's in flow leads back to the S1 object, so references resolve even though F1 is
        // written after both steps.
        assertSame(objs.get(1), second.getInFlows()[0].getFromStep());
    }

    @Test
    void attributeTheClassDoesNotHaveIsAFormatError()
    {
        assertThrows(DatFormatException.class, () -> read("<attr name=\"Colour\">red</attr>"));
    }
}
