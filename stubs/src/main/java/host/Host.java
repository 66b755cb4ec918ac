/*
 * The host program: a plain stand-in for the BPM platform that loads the parts. It creates the
 * platform database (H2 in MSSQLServer mode: the platform schema and the outside systems' tables,
 * each part's schema, then the .sql
 * files of a seed folder) and serves the parts' servlets with Jetty on 127.0.0.1.
 *
 * Settings are system properties:
 *   host.port  port to serve on (default 8080, 0 picks a free one)
 *   host.db    H2 database location (default jdbc:h2:./data/platform); the host adds the options
 *              of DB_OPTIONS, so a part connecting on its own uses jdbcUrl()
 *   host.xpdl  folder of the XPDL packages the engine loads (default xpdl)
 *   host.hrdb  H2 location of the HR database, an outside system (default jdbc:h2:./data/hr); it is
 *              created from hr-schema.sql and the seed folder's hr/*.sql, and a seed file names it
 *              as ${hr.url}
 */
package host;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Enumeration;

import javax.servlet.Servlet;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.h2.tools.RunScript;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.util.XpdlPackageManager;

public class Host
{
	private static final Logger log = Logger.getLogger(Host.class);

	/** Options that make H2 read the parts' T-SQL. */
	public static final String DB_OPTIONS = ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE"
			+ ";CASE_INSENSITIVE_IDENTIFIERS=TRUE;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE,KEY,USER"
			+ ";INIT=CREATE SCHEMA IF NOT EXISTS dbo\\;SET SCHEMA dbo";

	/** Each part ships its own tables, views and functions under this name. */
	public static final String PART_SCHEMA = "part-schema.sql";

	static
	{
		// the platform's JNDI (java:comp/env/PlusWorkflowResource)
		System.setProperty("java.naming.factory.initial", "host.naming.HostContextFactory");
	}

	public static String setting(String name, String defaultValue)
	{
		return System.getProperty(name, defaultValue);
	}

	public static String jdbcUrl()
	{
		return setting("host.db", "jdbc:h2:./data/platform") + DB_OPTIONS;
	}

	public static Connection getConnection() throws SQLException
	{
		return DriverManager.getConnection(jdbcUrl(), "sa", "");
	}

	public static String hrJdbcUrl()
	{
		return setting("host.hrdb", "jdbc:h2:./data/hr") + DB_OPTIONS;
	}

	/**
	 * Creates the database anew: platform schema, the outside systems' tables, each part's schema,
	 * then the seed folder's .sql files in the order of their names; and the HR database from its
	 * schema and the seed folder's hr/*.sql.
	 */
	public static void createDatabase(File seedFolder) throws Exception
	{
		HibernateUtil.reset();
		create(getConnection(), seedFolder, Host.class.getResource("/platform-schema.sql"),
				Host.class.getResource("/outside-schema.sql"));
		File hrSeed = seedFolder == null ? null : new File(seedFolder, "hr");
		create(DriverManager.getConnection(hrJdbcUrl(), "sa", ""), hrSeed != null && hrSeed.isDirectory() ? hrSeed : null,
				Host.class.getResource("/hr-schema.sql"));
	}

	private static void create(Connection connection, File seedFolder, URL... schemas) throws Exception
	{
		try
		{
			connection.createStatement().execute("DROP ALL OBJECTS");
			connection.createStatement().execute("CREATE SCHEMA IF NOT EXISTS dbo; SET SCHEMA dbo");
			for (URL schema : schemas)
			{
				runScript(connection, schema);
			}
			if (schemas.length > 1)
			{
				Enumeration<URL> partSchemas = Thread.currentThread().getContextClassLoader().getResources(PART_SCHEMA);
				while (partSchemas.hasMoreElements())
				{
					runScript(connection, partSchemas.nextElement());
				}
			}
			File[] seeds = seedFolder == null ? new File[0] : seedFolder.listFiles((dir, name) -> name.endsWith(".sql"));
			if (seeds == null)
			{
				throw new IllegalArgumentException("No seed folder " + seedFolder);
			}
			Arrays.sort(seeds);
			for (File seed : seeds)
			{
				runScript(connection, seed.toURI().toURL());
			}
		}
		finally
		{
			connection.close();
		}
	}

	private static void runScript(Connection connection, URL script) throws Exception
	{
		log.info("SQL: " + script);
		InputStream in = script.openStream();
		try
		{
			String text = new String(readAll(in), StandardCharsets.UTF_8).replace("${hr.url}", hrJdbcUrl());
			RunScript.execute(connection, new StringReader(text));
		}
		finally
		{
			in.close();
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException
	{
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
		{
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Serves, on 127.0.0.1, every servlet of the host's web.xml whose class is on the class path.
	 */
	@SuppressWarnings("unchecked")
	public static Server startServer(int port) throws Exception
	{
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/");

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Document webXml = factory.newDocumentBuilder().parse(Host.class.getResourceAsStream("/host/web.xml"));
		NodeList servlets = webXml.getElementsByTagName("servlet");
		NodeList mappings = webXml.getElementsByTagName("servlet-mapping");
		for (int i = 0; i < servlets.getLength(); i++)
		{
			Element servlet = (Element) servlets.item(i);
			String name = text(servlet, "servlet-name");
			String className = text(servlet, "servlet-class");
			Class<?> servletClass;
			try
			{
				servletClass = Class.forName(className, false, Thread.currentThread().getContextClassLoader());
			}
			catch (ClassNotFoundException e)
			{
				log.info("Servlet not on the class path, skipped: " + className);
				continue;
			}
			ServletHolder holder = new ServletHolder(name, (Class<? extends Servlet>) servletClass);
			NodeList params = servlet.getElementsByTagName("init-param");
			for (int p = 0; p < params.getLength(); p++)
			{
				Element param = (Element) params.item(p);
				holder.setInitParameter(text(param, "param-name"), text(param, "param-value"));
			}
			for (int m = 0; m < mappings.getLength(); m++)
			{
				Element mapping = (Element) mappings.item(m);
				if (name.equals(text(mapping, "servlet-name")))
				{
					context.addServlet(holder, text(mapping, "url-pattern"));
				}
			}
		}

		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(port);
		server.addConnector(connector);
		server.setHandler(context);
		server.start();
		log.info("Host serves on http://127.0.0.1:" + port(server) + "/");
		return server;
	}

	private static String text(Element parent, String tag)
	{
		return parent.getElementsByTagName(tag).item(0).getTextContent().trim();
	}

	public static int port(Server server)
	{
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	/**
	 * Creates the database with the seed folder (may be null) and starts serving.
	 */
	public static Server start(File seedFolder) throws Exception
	{
		createDatabase(seedFolder);
		XpdlPackageManager.reload();
		return startServer(Integer.parseInt(setting("host.port", "8080")));
	}

	/**
	 * @param args the seed folder of .sql files (optional)
	 */
	public static void main(String[] args) throws Exception
	{
		Server server = start(args.length > 0 ? new File(args[0]) : null);
		server.join();
	}
}
