/*
 * Stand-in for the XPDL model of the Shark engine (called members only), read from an XPDL 1.0
 * file with the JDK's DOM.
 */
package org.enhydra.shark.xpdl.elements;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class Package
{
	private final Element element;

	public Package(Element element)
	{
		this.element = element;
	}

	Element getElement()
	{
		return element;
	}

	public String getId()
	{
		return element.getAttribute("Id");
	}

	public List<WorkflowProcess> getWorkflowProcesses()
	{
		List<WorkflowProcess> list = new ArrayList<WorkflowProcess>();
		for (Element e : Xml.path(element, "WorkflowProcesses", "WorkflowProcess"))
		{
			list.add(new WorkflowProcess(this, e));
		}
		return list;
	}

	/** @return the process definition of that id, or null */
	public WorkflowProcess getWorkflowProcess(String id)
	{
		for (WorkflowProcess process : getWorkflowProcesses())
		{
			if (process.getId().equals(id))
			{
				return process;
			}
		}
		return null;
	}
}
