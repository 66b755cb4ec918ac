/*
 * Stand-in for the label printer (a device): a print service that appends the bytes of each job it
 * receives to a file. Settings (system properties):
 *   printer.name  the printer's name (default "Zebra ZD420 stand-in")
 *   printer.file  the file the labels are written to (default data/printer.out)
 */
package host.printer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashAttributeSet;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.PrinterName;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

import org.apache.log4j.Logger;

public class FilePrintService implements PrintService
{
	private static final Logger log = Logger.getLogger(FilePrintService.class);

	private static final DocFlavor[] FLAVORS = { DocFlavor.BYTE_ARRAY.AUTOSENSE, DocFlavor.INPUT_STREAM.AUTOSENSE };

	private final String name = System.getProperty("printer.name", "Zebra ZD420 stand-in");

	private final File file = new File(System.getProperty("printer.file", "data/printer.out"));

	public String getName()
	{
		return name;
	}

	public DocPrintJob createPrintJob()
	{
		return new DocPrintJob()
		{
			public PrintService getPrintService()
			{
				return FilePrintService.this;
			}

			public PrintJobAttributeSet getAttributes()
			{
				return new HashPrintJobAttributeSet();
			}

			public void addPrintJobListener(PrintJobListener listener)
			{
			}

			public void removePrintJobListener(PrintJobListener listener)
			{
			}

			public void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet attributes)
			{
			}

			public void removePrintJobAttributeListener(PrintJobAttributeListener listener)
			{
			}

			// The request attributes are ignored, so a Copies setting still writes the data once.
			// The doc flavor is not checked either: any byte array or stream is written, where the
			// javax.print contract has print refuse an unsupported flavor with a PrintException.
			public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException
			{
				try
				{
					byte[] data = bytes(doc);
					File folder = file.getAbsoluteFile().getParentFile();
					folder.mkdirs();
					OutputStream out = new FileOutputStream(file, true);
					try
					{
						out.write(data);
					}
					finally
					{
						out.close();
					}
					log.info("Printed " + data.length + " bytes on " + name + " to " + file);
				}
				catch (IOException e)
				{
					throw new PrintException(e);
				}
			}
		};
	}

	private static byte[] bytes(Doc doc) throws IOException, PrintException
	{
		Object data = doc.getPrintData();
		if (data instanceof byte[])
		{
			return (byte[]) data;
		}
		if (data instanceof InputStream)
		{
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			InputStream in = (InputStream) data;
			byte[] chunk = new byte[4096];
			for (int n; (n = in.read(chunk)) > 0;)
			{
				buffer.write(chunk, 0, n);
			}
			return buffer.toByteArray();
		}
		throw new PrintException("Unsupported print data: " + doc.getDocFlavor());
	}

	public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener)
	{
	}

	public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener)
	{
	}

	public PrintServiceAttributeSet getAttributes()
	{
		PrintServiceAttributeSet attributes = new HashPrintServiceAttributeSet();
		attributes.add(new PrinterName(name, null));
		return attributes;
	}

	@SuppressWarnings("unchecked")
	public <T extends PrintServiceAttribute> T getAttribute(Class<T> category)
	{
		return category == PrinterName.class ? (T) new PrinterName(name, null) : null;
	}

	public DocFlavor[] getSupportedDocFlavors()
	{
		return FLAVORS.clone();
	}

	public boolean isDocFlavorSupported(DocFlavor flavor)
	{
		for (DocFlavor supported : FLAVORS)
		{
			if (supported.equals(flavor))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * No attribute categories are supported, so queries for Copies, media or orientation all
	 * answer none, where a printer's service lists those it can apply.
	 */
	public Class<?>[] getSupportedAttributeCategories()
	{
		return new Class<?>[0];
	}

	public boolean isAttributeCategorySupported(Class<? extends Attribute> category)
	{
		return false;
	}

	public Object getDefaultAttributeValue(Class<? extends Attribute> category)
	{
		return null;
	}

	public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes)
	{
		return null;
	}

	public boolean isAttributeValueSupported(Attribute attribute, DocFlavor flavor, AttributeSet attributes)
	{
		return false;
	}

	public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes)
	{
		return new HashAttributeSet();
	}

	public ServiceUIFactory getServiceUIFactory()
	{
		return null;
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof FilePrintService && ((FilePrintService) other).name.equals(name);
	}

	@Override
	public int hashCode()
	{
		return name.hashCode();
	}
}
