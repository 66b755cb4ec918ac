package host;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;
import org.json.JSONObject;

/**
 * The parts' tests' side of the running host: starts it on a database in memory, and calls it over
 * HTTP as the platform's pages do.
 */
public class HostCalls
{
	private final Server server;

	private final File seed;

	/**
	 * @param name of the database in memory
	 * @param seed folder of .sql files (test resources)
	 * @param xpdl folder of XPDL packages, or null
	 */
	public HostCalls(String name, File seed, File xpdl) throws Exception
	{
		System.setProperty("host.db", "jdbc:h2:mem:" + name);
		System.setProperty("host.hrdb", "jdbc:h2:mem:" + name + "_hr");
		System.setProperty("host.port", "0");
		if (xpdl != null)
		{
			System.setProperty("host.xpdl", xpdl.getPath());
		}
		this.seed = seed;
		server = Host.start(seed);
	}

	public static File resource(Class<?> test, String name) throws Exception
	{
		return new File(test.getResource(name).toURI());
	}

	/**
	 * The host on the README's example XPDL packages and those of the example seed's files that the
	 * part's tables take (stubs/example).
	 */
	public static HostCalls example(String name, String... seedFiles) throws Exception
	{
		File seed = Files.createTempDirectory("seed").toFile();
		for (String file : seedFiles)
		{
			new File(seed, file).getParentFile().mkdirs();
			Files.copy(new File("../stubs/example/seed", file).toPath(), new File(seed, file).toPath());
		}
		System.setProperty("host.templates", "../stubs/example/templates");
		System.setProperty("host.outbox", new File(seed, "outbox").getPath());
		return new HostCalls(name, seed, new File("../stubs/example/xpdl"));
	}

	public static void clearOutbox()
	{
		File[] files = host.Outbox.folder().listFiles();
		for (File file : files == null ? new File[0] : files)
		{
			file.delete();
		}
	}

	/** The messages the outbox holds, oldest first. */
	public static java.util.List<String> outbox() throws Exception
	{
		java.util.List<String> messages = new java.util.ArrayList<String>();
		File[] files = host.Outbox.folder().listFiles();
		if (files != null)
		{
			java.util.Arrays.sort(files);
			for (File file : files)
			{
				messages.add(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			}
		}
		return messages;
	}

	/** Creates the database anew, from the same seed. */
	public void reset() throws Exception
	{
		Host.createDatabase(seed);
	}

	public void stop() throws Exception
	{
		server.stop();
	}

	/**
	 * Runs a workflow tool on the task, the task's variables (name, value pairs) set first through
	 * the platform's service; parameters are the tool's actual parameters in its order.
	 *
	 * @return the process's variables after the tool
	 */
	public JSONObject tool(String className, String processId, String activityId, String[] parameters, Object... variables)
			throws Exception
	{
		java.util.Map<String, Object> context = new java.util.HashMap<String, Object>();
		for (int i = 0; i < variables.length; i += 2)
		{
			context.put((String) variables[i], variables[i + 1]);
		}
		new com.valdador.pwfl.workflow.activity.ActivityService().setActivityContext(processId, activityId, context);
		String[] call = new String[6 + 2 * parameters.length];
		String[] fixed = { "class", className, "processId", processId, "activityId", activityId };
		System.arraycopy(fixed, 0, call, 0, fixed.length);
		for (int i = 0; i < parameters.length; i++)
		{
			call[6 + 2 * i] = "param";
			call[7 + 2 * i] = parameters[i];
		}
		return post("/host/tool", call).getJSONObject("variables");
	}

	/** Calls a scheduled task: the static method of the class with the arguments. */
	public JSONObject task(String className, String method, String... args) throws Exception
	{
		String[] parameters = new String[4 + 2 * args.length];
		parameters[0] = "class";
		parameters[1] = className;
		parameters[2] = "method";
		parameters[3] = method;
		for (int i = 0; i < args.length; i++)
		{
			parameters[4 + 2 * i] = "arg";
			parameters[5 + 2 * i] = args[i];
		}
		return post("/host/task", parameters);
	}

	/** Changes the platform database (arranging a case the seed does not hold). */
	public static void update(String sql) throws Exception
	{
		Connection connection = Host.getConnection();
		try
		{
			connection.createStatement().executeUpdate(sql);
		}
		finally
		{
			connection.close();
		}
	}

	/** The rows of a query on the platform database: columns joined by ",", rows by ";". */
	public static String query(String sql) throws Exception
	{
		Connection connection = Host.getConnection();
		try
		{
			ResultSet rs = connection.createStatement().executeQuery(sql);
			StringBuilder rows = new StringBuilder();
			while (rs.next())
			{
				for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++)
				{
					rows.append(c > 1 ? "," : rows.length() > 0 ? ";" : "").append(rs.getString(c));
				}
			}
			return rows.toString();
		}
		finally
		{
			connection.close();
		}
	}

	/** The HTTP status of the last call. */
	public int status;

	/** POSTs the name-value pairs to the path and reads the JSON answer (also of an error). */
	public JSONObject post(String path, String... parameters) throws Exception
	{
		return new JSONObject(postText(path, parameters));
	}

	public String postText(String path, String... parameters) throws Exception
	{
		return call("POST", path, parameters);
	}

	/** Calls the path with the name-value pairs (in the query of a GET, the body of a POST). */
	public String call(String method, String path, String... parameters) throws Exception
	{
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < parameters.length; i += 2)
		{
			body.append(body.length() > 0 ? "&" : "").append(parameters[i]).append('=')
					.append(URLEncoder.encode(parameters[i + 1], "UTF-8"));
		}
		boolean get = method.equals("GET");
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + Host.port(server) + path
				+ (get ? "?" + body : "")).openConnection();
		connection.setRequestMethod(method);
		if (!get)
		{
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			out.close();
		}
		status = connection.getResponseCode();
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return scanner.hasNext() ? scanner.next() : "";
	}
}
