/*
 * Runs the label applet through AppletExample.main with a printer-name fragment and a label file,
 * then checks what reaches the output file named in the system properties. setUp creates a fresh
 * temporary folder before each test and sets the output path, the printer name and a one-line
 * label. One test expects the label text to arrive unchanged; the other expects an
 * InvocationTargetException and no output file when the fragment differs in letter case.
 */
package com.talrarex.applets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

import host.AppletExample;

/**
 * The label applet run as the page does it (host.AppletExample), printing on the stand-in printer.
 * Needs a display (xvfb-run in CI).
 */
public class PrintBarcodeP0047Test {

	private File printed;

	private File label;

	@Before
	public void setUp() throws Exception {
		File folder = Files.createTempDirectory("printer").toFile();
		printed = new File(folder, "printer.out");
		// The output file receives whatever is printed, and printer.name gives the name of the
		// only printer available.
		System.setProperty("printer.file", printed.getPath());
		System.setProperty("printer.name", "Zebra ZD420 magazyn");
		label = new File(folder, "label.zpl");
		Files.write(label.toPath(), "^XA^FO20,20^FDEtykieta^FS^XZ".getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void labelReachesThePrinterWhoseNameContainsTheGivenText() throws Exception {
		// The fragment appears in the printer name with the same case, so the label is printed.
		AppletExample.main(new String[] { "ZD420", label.getPath() });
		assertEquals("^XA^FO20,20^FDEtykieta^FS^XZ", new String(Files.readAllBytes(printed.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void nothingIsPrintedWithoutAMatchingPrinter() throws Exception {
		try {
			// The lower-case fragment does not match the name, so the match is case-sensitive.
			AppletExample.main(new String[] { "zd420", label.getPath() });
			fail("the page's script is told that nothing was printed");
		} catch (InvocationTargetException e) {
			// The failure is reported by the exception rather than a return value, and no output
			// file is created.
			assertFalse(printed.exists());
		}
	}
}
