/*
 * Stand-in for the XPDL model of the Shark engine (called members only), read from an XPDL 1.0
 * file with the JDK's DOM.
 */
package org.enhydra.shark.xpdl.elements;

import org.w3c.dom.Element;

public class Condition
{
	private final Element element;

	Condition(Element element)
	{
		this.element = element;
	}

	/** CONDITION, OTHERWISE, EXCEPTION, DEFAULTEXCEPTION or empty */
	public String getType()
	{
		return element == null ? "" : element.getAttribute("Type");
	}

	/** The condition's expression, empty when there is none. */
	public Object toValue()
	{
		return element == null ? "" : element.getTextContent().trim();
	}
}
