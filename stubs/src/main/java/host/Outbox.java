/*
 * Stand-in for the mail server and the template folder of the platform (part of the host):
 * messages are written to the outbox folder, one file a message with its recipients, subject and
 * body. Settings (system properties):
 *   host.outbox     the outbox folder (default data/outbox)
 *   host.templates  the folder that template paths of another machine (e.g. e:\...\x.html)
 *                   resolve to, by file name (default templates)
 */
package host;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public final class Outbox
{
	private static final Logger log = Logger.getLogger(Outbox.class);

	private static final AtomicInteger sequence = new AtomicInteger();

	private Outbox()
	{
	}

	public static File folder()
	{
		return new File(Host.setting("host.outbox", "data/outbox"));
	}

	/** The template's file: the path itself when it exists here, else its file name in host.templates. */
	public static File template(String path)
	{
		File file = new File(path);
		if (file.isFile())
		{
			return file;
		}
		String name = path.substring(Math.max(path.lastIndexOf('\\'), path.lastIndexOf('/')) + 1);
		return new File(Host.setting("host.templates", "templates"), name);
	}

	public static String readTemplate(String path) throws IOException
	{
		return new String(Files.readAllBytes(template(path).toPath()), StandardCharsets.UTF_8);
	}

	/** Writes the message to the outbox. */
	public static File send(String from, List<String> to, String subject, String body) throws IOException
	{
		File folder = folder();
		folder.mkdirs();
		File file = new File(folder, String.format("%d-%04d.eml", System.currentTimeMillis(), sequence.incrementAndGet()));
		String message = "From: " + (from == null ? "" : from) + "\nTo: " + String.join(", ", to) + "\nSubject: " + subject
				+ "\n\n" + body;
		Files.write(file.toPath(), message.getBytes(StandardCharsets.UTF_8));
		log.info("Mail to " + to + ": " + subject + " (" + file + ")");
		return file;
	}
}
