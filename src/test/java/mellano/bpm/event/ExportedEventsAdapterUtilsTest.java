/*
 * Tests toFlatStringInput, which copies a published event into a target Input as string values.
 * The fields of a nested step input become top-level keys, and each entry of a custom map gets the
 * map's name as a prefix.
 */
package mellano.bpm.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;
import java.util.LinkedHashMap;

import org.junit.jupiter.api.Test;

import com.mellano.aif.notify.Input;
import com.mellano.aif.notify.PublishedEvent;

/** A published event is handed on flattened into another input. */
class ExportedEventsAdapterUtilsTest {

    @Test
    void eventIsFlattenedIntoTextValues() {
        StepInstInput step = new StepInstInput();
        step.setStepInstId("s1");
        step.setStepName("Approve");
        step.setStepInstStartDate(new Date(0));
        PublishedEvent event = new PublishedEvent("Step instance is started");
        // The step input is stored under its KEY; after flattening, that key itself is gone and
        // only its fields remain.
        event.setInput(StepInstInput.KEY, step);
        LinkedHashMap custom = new LinkedHashMap();
        custom.put("amount", 12);
        event.setValue("order", custom);

        Input target = new Input();
        ExportedEventsAdapterUtils.toFlatStringInput(event, target);

        assertEquals("s1", target.getValue("stepInstId"));
        assertEquals("Approve", target.getValue("stepName"));
        // The date is turned into text too; only its type is checked, so no format is fixed here.
        assertEquals(String.class, target.getValue("stepInstStartDate").getClass());
        // The custom value 12 under the name order becomes the string "12" at order.amount.
        assertEquals("12", target.getValue("order.amount"));
        assertNull(target.getValue(StepInstInput.KEY));
    }
}
