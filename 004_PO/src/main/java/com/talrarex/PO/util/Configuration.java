/*
 * Parses the PO module's XML file once, in the constructor, into plain maps and lists that the
 * getters hand out. location is the attribute map of the first location element; searchCriteria
 * and columns hold one attribute map per element; forResults holds the trimmed text of each
 * column; expressionColumns maps each id to its expression in document order. Any failure,
 * including a missing location element, ends as a ConfigFileException that names the file.
 */
package com.talrarex.PO.util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import com.talrarex.PO.util.exception.ConfigFileException;

/**
 * Configuration of the PO module, read from an XML file:
 *
 * <pre>
 * &lt;po&gt;
 *   &lt;location tableName="..." primaryKey="..." primaryKeyType="int|float|date|timestamp|string"
 *             hibernate.connection.url="..." hibernate.connection.driver_class="..." .../&gt;
 *   &lt;searchCriteria&gt;
 *     &lt;criterion type="fixed|fixedcomasplit|fixedsemicolonsplit|variable|variablecomasplit|variablesemicolonsplit"
 *                value="..." mapping="column"/&gt;
 *   &lt;/searchCriteria&gt;
 *   &lt;forResults&gt;&lt;column&gt;column&lt;/column&gt;...&lt;/forResults&gt;
 *   &lt;columns&gt;&lt;column id="column" type="..."/&gt;...&lt;/columns&gt;
 *   &lt;expressionColumns&gt;&lt;column id="..." expression="[price]*[qty]"/&gt;...&lt;/expressionColumns&gt;
 * &lt;/po&gt;
 * </pre>
 *
 * The location's attributes starting with "hibernate." are the settings of the connection.
 */
public class Configuration {

	private Map<String, String> location;

	private List<Map<String, String>> searchCriteria;

	/**
	 * Created here because the constructor only appends to it.
	 */
	private List<String> forResults = new ArrayList<String>();

	private List<Map<String, String>> columns;

	/**
	 * A LinkedHashMap keeps the file's order; a repeated id keeps its first position but takes the
	 * last expression.
	 */
	private Map<String, String> expressionColumns = new LinkedHashMap<String, String>();

	public Configuration(File file) throws ConfigFileException {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			Element root = document.getDocumentElement();
			// Only the first location element counts; if there is none, item(0) is null and the
			// resulting NullPointerException becomes a ConfigFileException.
			location = attributes((Element) root.getElementsByTagName("location").item(0));
			searchCriteria = attributeList(root, "searchCriteria", "criterion");
			columns = attributeList(root, "columns", "column");
			for (Element column : children(root, "forResults", "column")) {
				forResults.add(column.getTextContent().trim());
			}
			for (Element column : children(root, "expressionColumns", "column")) {
				// getAttribute returns an empty string for a missing attribute, so a column
				// without an expression maps to "".
				expressionColumns.put(column.getAttribute("id"), column.getAttribute("expression"));
			}
		} catch (Exception e) {
			// Keeps only the message of the underlying exception; the cause is not attached.
			throw new ConfigFileException("Niepoprawny plik konfiguracyjny modułu PO " + file + ": " + e.getMessage());
		}
	}

	/**
	 * Uses only the first section element, and an absent section gives an empty list;
	 * getElementsByTagName searches all descendants, so nested elements with the tag are included
	 * too.
	 */
	private static List<Element> children(Element root, String section, String tag) {
		List<Element> elements = new ArrayList<Element>();
		NodeList sections = root.getElementsByTagName(section);
		if (sections.getLength() > 0) {
			NodeList nodes = ((Element) sections.item(0)).getElementsByTagName(tag);
			for (int i = 0; i < nodes.getLength(); i++) {
				elements.add((Element) nodes.item(i));
			}
		}
		return elements;
	}

	private static List<Map<String, String>> attributeList(Element root, String section, String tag) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Element element : children(root, section, tag)) {
			list.add(attributes(element));
		}
		return list;
	}

	/**
	 * A HashMap loses the attribute order; an attribute that is absent simply has no key.
	 */
	private static Map<String, String> attributes(Element element) {
		Map<String, String> map = new HashMap<String, String>();
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			map.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		return map;
	}

	public Map<String, String> getLocation() {
		return location;
	}

	public List<Map<String, String>> getSearchCriteria() {
		return searchCriteria;
	}

	public List<String> getForResults() {
		return forResults;
	}

	public List<Map<String, String>> getColumns() {
		return columns;
	}

	public Map<String, String> getExpressionColumns() {
		return expressionColumns;
	}
}
