/*
 * Stand-in for the label printer (a device): a javax.print lookup that offers one print service,
 * FilePrintService. Registered in META-INF/services/javax.print.PrintServiceLookup.
 */
package host.printer;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;

public class FilePrintServiceLookup extends PrintServiceLookup
{
	@Override
	public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes)
	{
		// Attributes are ignored, so a request for another PrinterName still returns this service,
		// unlike a filtering lookup.
		PrintService service = new FilePrintService();
		if (flavor != null && !service.isDocFlavorSupported(flavor))
		{
			return new PrintService[0];
		}
		return new PrintService[] { service };
	}

	@Override
	public PrintService[] getPrintServices()
	{
		return new PrintService[] { new FilePrintService() };
	}

	@Override
	public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes)
	{
		return new MultiDocPrintService[0];
	}

	@Override
	public PrintService getDefaultPrintService()
	{
		return null;
	}
}
