/*
 * Stand-in for the platform's common helper functions (called members only).
 */
package com.talrarex.CUF.util.extension;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class CUFTools
{
	private static final Logger log = Logger.getLogger(CUFTools.class);

	/** Reads an XML file as text (UTF-8). */
	public static String convertXMLFileToStringFromFilePath(String filePath) throws IOException
	{
		InputStream in = new FileInputStream(filePath);
		try
		{
			return convertXMLFileToStringFromInputStream(in);
		}
		finally
		{
			in.close();
		}
	}

	/** Reads XML from a stream as text (UTF-8); the stream stays open. */
	public static String convertXMLFileToStringFromInputStream(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
		{
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), "UTF-8");
	}

	/** Parses XML text (external DTDs are not fetched); null when it cannot be read. */
	public static Document convertStringToXMLFile(String xml)
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/** A duration in milliseconds as text, e.g. "0h 1m 5s 120ms". */
	public static String plannedTaskDuration(long milliseconds)
	{
		return (milliseconds / 3600000) + "h " + (milliseconds / 60000 % 60) + "m " + (milliseconds / 1000 % 60) + "s "
				+ (milliseconds % 1000) + "ms";
	}
}
