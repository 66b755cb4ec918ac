/*
 * The applet example: does the browser's part for the label applet. It shows the applet in a
 * window, calls init and start, then print(printerName, zpl) with the label read from a file, as the
 * page's script does.
 *
 *   args: printer name (or a part of it), ZPL file, applet class (default the label applet)
 */
package host;

import java.applet.Applet;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class AppletExample
{
	public static void main(String[] args) throws Exception
	{
		String printerName = args[0];
		String zpl = new String(Files.readAllBytes(new File(args[1]).toPath()), StandardCharsets.UTF_8);
		String appletClass = args.length > 2 ? args[2] : "com.talrarex.applets.PrintBarcodeP0047";

		Applet applet = (Applet) Class.forName(appletClass).getDeclaredConstructor().newInstance();
		JFrame frame = new JFrame(appletClass);
		SwingUtilities.invokeAndWait(() -> {
			frame.add(applet);
			frame.setSize(300, 120);
			frame.setVisible(true);
			applet.init();
			applet.start();
		});
		try
		{
			applet.getClass().getMethod("print", String.class, String.class).invoke(applet, printerName, zpl);
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> {
				applet.stop();
				applet.destroy();
				frame.dispose();
			});
		}
	}
}
