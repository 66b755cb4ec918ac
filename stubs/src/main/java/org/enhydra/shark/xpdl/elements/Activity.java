/*
 * Stand-in for the XPDL model of the Shark engine (called members only), read from an XPDL 1.0
 * file with the JDK's DOM.
 */
package org.enhydra.shark.xpdl.elements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class Activity
{
	private final Element element;

	Activity(Element element)
	{
		this.element = element;
	}

	public String getId()
	{
		return element.getAttribute("Id");
	}

	public String getName()
	{
		return element.getAttribute("Name");
	}

	/** The participant (or variable) that performs the activity, empty when none. */
	public String getPerformer()
	{
		String performer = Xml.text(element, "Performer");
		return performer == null ? "" : performer;
	}

	public boolean isRoute()
	{
		return Xml.child(element, "Route") != null;
	}

	/** The Tool elements of the activity's implementation. */
	public List<Element> getTools()
	{
		return Xml.path(element, "Implementation", "Tool");
	}

	/** The actual parameters of a tool, in their order. */
	public static List<String> getActualParameters(Element tool)
	{
		List<String> parameters = new ArrayList<String>();
		for (Element parameter : Xml.path(tool, "ActualParameters", "ActualParameter"))
		{
			parameters.add(parameter.getTextContent().trim());
		}
		return parameters;
	}

	/** AND or XOR (the default) */
	public String getJoinType()
	{
		List<Element> join = Xml.path(element, "TransitionRestrictions", "TransitionRestriction", "Join");
		return join.isEmpty() ? "XOR" : join.get(0).getAttribute("Type");
	}

	/** AND or XOR (the default) */
	public String getSplitType()
	{
		List<Element> split = Xml.path(element, "TransitionRestrictions", "TransitionRestriction", "Split");
		return split.isEmpty() ? "XOR" : split.get(0).getAttribute("Type");
	}

	public Map<String, String> getExtendedAttributes()
	{
		return Xml.extendedAttributes(element);
	}
}
