/*
 * Stand-in for the XPDL model of the Shark engine (called members only), read from an XPDL 1.0
 * file with the JDK's DOM.
 */
package org.enhydra.shark.xpdl.elements;

import org.w3c.dom.Element;

public class Transition
{
	private final Element element;

	Transition(Element element)
	{
		this.element = element;
	}

	public String getFrom()
	{
		return element.getAttribute("From");
	}

	public String getTo()
	{
		return element.getAttribute("To");
	}

	public Condition getCondition()
	{
		return new Condition(Xml.child(element, "Condition"));
	}
}
