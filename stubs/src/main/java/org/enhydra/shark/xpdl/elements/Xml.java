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
import org.w3c.dom.Node;

final class Xml
{
	private Xml()
	{
	}

	static String name(Node node)
	{
		return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
	}

	/** Child elements of that name, directly below the element. */
	static List<Element> children(Element parent, String name)
	{
		List<Element> list = new ArrayList<Element>();
		if (parent != null)
		{
			for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			{
				if (n instanceof Element && name.equals(name(n)))
				{
					list.add((Element) n);
				}
			}
		}
		return list;
	}

	static Element child(Element parent, String name)
	{
		List<Element> list = children(parent, name);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Elements reached by a path of names, e.g. "DataFields", "DataField". */
	static List<Element> path(Element parent, String... names)
	{
		List<Element> current = new ArrayList<Element>();
		current.add(parent);
		for (String name : names)
		{
			List<Element> next = new ArrayList<Element>();
			for (Element e : current)
			{
				next.addAll(children(e, name));
			}
			current = next;
		}
		return current;
	}

	static String text(Element parent, String name)
	{
		Element e = child(parent, name);
		return e == null ? null : e.getTextContent().trim();
	}

	/** Name -> Value of the ExtendedAttributes of an element. */
	static Map<String, String> extendedAttributes(Element parent)
	{
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (Element e : path(parent, "ExtendedAttributes", "ExtendedAttribute"))
		{
			map.put(e.getAttribute("Name"), e.hasAttribute("Value") ? e.getAttribute("Value") : e.getTextContent().trim());
		}
		return map;
	}
}
