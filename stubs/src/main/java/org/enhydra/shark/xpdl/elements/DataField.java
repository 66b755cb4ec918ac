/*
 * Stand-in for the XPDL model of the Shark engine (called members only), read from an XPDL 1.0
 * file with the JDK's DOM.
 */
package org.enhydra.shark.xpdl.elements;

import org.w3c.dom.Element;

public class DataField
{
	private final Element element;

	DataField(Element element)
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

	public boolean isEmpty()
	{
		return false;
	}

	/** STRING, INTEGER, FLOAT, BOOLEAN or DATETIME (a basic type; anything else reads as STRING) */
	public String getBasicType()
	{
		Element basic = Xml.child(Xml.child(element, "DataType"), "BasicType");
		String type = basic == null ? "STRING" : basic.getAttribute("Type");
		return type.matches("INTEGER|FLOAT|BOOLEAN|DATETIME") ? type : "STRING";
	}

	public String getInitialValue()
	{
		return Xml.text(element, "InitialValue");
	}
}
