/*
 * Holds a named policy's three arrays of ExportableEvent choices: one for root process events, one
 * for subprocess events and one for step events. Each array starts empty rather than null. The
 * setters store the caller's array itself, so later changes to that array show through the
 * getters. getAllExportedEvents merges the three arrays into one set.
 */
package mellano.bpm.event;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * ExportedEventsPolicy specifies which of a certain process's available exported
 * events actually will be exported.
 */
public class ExportedEventsPolicy
{
	
	private String name;
	private String description;
	/**
	 * Empty defaults let getAllExportedEvents run before any setter; if a setter stores null,
	 * Arrays.asList throws NullPointerException there.
	 */
	private ExportableEvent[] rootProcessExportedEvents = new ExportableEvent[0];
	private ExportableEvent[] subprocessExportedEvents = new ExportableEvent[0];
	private ExportableEvent[] stepExportedEvents = new ExportableEvent[0];
	

	/**
	 * Get the name of the exported events policy.
	 *
	 * @return The name of the exported events policy.
	 */
	public String getName()
	{
		return name;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getDescription() {
		return description;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	
	public ExportableEvent[] getRootProcessExportedEvents()
	{
		return rootProcessExportedEvents;
	}
	
	public void setRootProcessExportedEvents(ExportableEvent[] events)
	{
		rootProcessExportedEvents = events;
	}
	
	public ExportableEvent[] getStepExportedEvents()
	{
		return stepExportedEvents;
	}
	
	public void setStepExportedEvents(ExportableEvent[] events)
	{
		stepExportedEvents = events;
	}
	
	public ExportableEvent[] getSubprocessExportedEvents()
	{
		return subprocessExportedEvents;
	}
	
	public void setSubprocessExportedEvents(ExportableEvent[] events)
	{
		subprocessExportedEvents = events;
	}
	
	public Set getAllExportedEvents() {
		// A HashSet drops duplicates, so an event listed in two arrays appears once, judged by
		// ExportableEvent's equals and hashCode; array order is lost.
		Set ret = new HashSet();
		ret.addAll(Arrays.asList(rootProcessExportedEvents));
		ret.addAll(Arrays.asList(subprocessExportedEvents));
		ret.addAll(Arrays.asList(stepExportedEvents));
		return ret;
	}


	public String toString() {
		// Shows only the name, which prints as "null" before setName is called.
		return "ExportedEventsPolicy: " + getName();

	}
	
	
}
