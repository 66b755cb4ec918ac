/*
 * Stand-in for the XPDL model of the Shark engine (called members only), read from an XPDL 1.0
 * file with the JDK's DOM.
 */
package org.enhydra.shark.xpdl.elements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class WorkflowProcess
{
	private final Package pack;

	private final Element element;

	WorkflowProcess(Package pack, Element element)
	{
		this.pack = pack;
		this.element = element;
	}

	public Package getPackage()
	{
		return pack;
	}

	public String getId()
	{
		return element.getAttribute("Id");
	}

	public String getName()
	{
		return element.getAttribute("Name");
	}

	public Transitions getTransitions()
	{
		List<Transition> list = new ArrayList<Transition>();
		for (Element e : Xml.path(element, "Transitions", "Transition"))
		{
			list.add(new Transition(e));
		}
		return new Transitions(list);
	}

	public List<Activity> getActivities()
	{
		List<Activity> list = new ArrayList<Activity>();
		for (Element e : Xml.path(element, "Activities", "Activity"))
		{
			list.add(new Activity(e));
		}
		return list;
	}

	public Activity getActivity(String id)
	{
		for (Activity activity : getActivities())
		{
			if (activity.getId().equals(id))
			{
				return activity;
			}
		}
		return null;
	}

	/** Variables of the process: its own data fields and those of the package, by id. */
	public Map<String, DataField> getAllVariables()
	{
		Map<String, DataField> variables = new LinkedHashMap<String, DataField>();
		for (Element e : Xml.path(pack.getElement(), "DataFields", "DataField"))
		{
			variables.put(e.getAttribute("Id"), new DataField(e));
		}
		for (Element e : Xml.path(element, "DataFields", "DataField"))
		{
			variables.put(e.getAttribute("Id"), new DataField(e));
		}
		return variables;
	}

	/** @return the data field of the process or of its package, or null */
	public DataField getDataField(String id)
	{
		return getAllVariables().get(id);
	}

	/**
	 * The Java class of a tool's application (of the process or its package): its extended
	 * attribute AppName, else its id.
	 */
	public String getApplicationClass(String applicationId)
	{
		List<Element> applications = Xml.path(element, "Applications", "Application");
		applications.addAll(Xml.path(pack.getElement(), "Applications", "Application"));
		for (Element application : applications)
		{
			if (application.getAttribute("Id").equals(applicationId))
			{
				String className = Xml.extendedAttributes(application).get("AppName");
				return className == null || className.isEmpty() ? applicationId : className;
			}
		}
		return applicationId;
	}
}
