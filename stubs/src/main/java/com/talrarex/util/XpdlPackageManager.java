/*
 * Stand-in for the platform's holder of the loaded XPDL packages. It reads every .xpdl file of the
 * folder named by the setting host.xpdl (default: xpdl).
 */
package com.talrarex.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.enhydra.shark.xpdl.elements.Package;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

import host.engine.Engine;

public class XpdlPackageManager
{
	private static final Logger log = Logger.getLogger(XpdlPackageManager.class);

	private static XpdlPackageManager instance;

	private final List<Package> packages = new ArrayList<Package>();

	private XpdlPackageManager()
	{
		File folder = new File(System.getProperty("host.xpdl", "xpdl"));
		File[] files = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".xpdl"));
		if (files == null)
		{
			log.warn("No XPDL folder " + folder.getAbsolutePath());
			return;
		}
		Arrays.sort(files);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		for (File file : files)
		{
			try
			{
				packages.add(new Package(factory.newDocumentBuilder().parse(file).getDocumentElement()));
				log.info("XPDL package loaded: " + file);
			}
			catch (Exception e)
			{
				log.error("XPDL package not loaded: " + file + ": " + e.getMessage(), e);
			}
		}
	}

	public static synchronized XpdlPackageManager getInstance()
	{
		if (instance == null)
		{
			instance = new XpdlPackageManager();
		}
		return instance;
	}

	/** Reads the XPDL folder again (the host does it at its start). */
	public static synchronized void reload()
	{
		instance = null;
		getInstance();
	}

	public List<Package> getPackages()
	{
		return packages;
	}

	/** @return the package that defines the process, or null */
	public Package getPackageByProcessDefinitionId(String processDefinitionId)
	{
		for (Package pack : packages)
		{
			if (pack.getWorkflowProcess(processDefinitionId) != null)
			{
				return pack;
			}
		}
		return null;
	}

	/** @return the process definition, or null */
	public WorkflowProcess getWorkflowProcess(String processDefinitionId)
	{
		Package pack = getPackageByProcessDefinitionId(processDefinitionId);
		return pack == null ? null : pack.getWorkflowProcess(processDefinitionId);
	}

	/** @return the package of the running process's definition, or null */
	public Package getPackageByProcessId(final String processId)
	{
		Map<String, Object> row = Engine.inTransaction(t -> Engine.row(t, "SELECT processdefinitionid FROM processes"
				+ " WHERE id = ?", processId));
		return row == null ? null : getPackageByProcessDefinitionId((String) row.get("processdefinitionid"));
	}
}
