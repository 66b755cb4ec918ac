package com.talrarex.applets;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterJob;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.PrinterName;
import javax.swing.JApplet;
import javax.swing.JButton;

public class PrintBarcodeP0047 extends JApplet implements ActionListener {

	//-----------------------------------------------------------------------------------------------------
	//	Parameters
	//-----------------------------------------------------------------------------------------------------
	
	// Uzytkownik
	private String sUserName;
	// Napis na buttonie
	private String sButtonName;
	// Dokument do wydruku
	private String sParam;
	
	//-----------------------------------------------------------------------------------------------------
	//	Objects
	//-----------------------------------------------------------------------------------------------------
	// Button do druku
	private JButton btnPrint = null;
	

	//-----------------------------------------------------------------------------------------------------
	//
	//	FUNCTIONS related to APPLET life cycle
	//
	//-----------------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------------
	//	DESTROY
	//-----------------------------------------------------------------------------------------------------
	
    @Override
    public void destroy() {
    }

    
    //-----------------------------------------------------------------------------------------------------
    //	GET INFO
    //-----------------------------------------------------------------------------------------------------
    @Override
    public String getAppletInfo() {
        return "This is my default applet created by Eclipse";
    }
	/**
	*	Constructor
	*
	*/
	public PrintBarcodeP0047() throws HeadlessException {

		super();
	}
    //-----------------------------------------------------------------------------------------------------
    //	SET PARAMETER
    //-----------------------------------------------------------------------------------------------------
    
    /**
     * Funkcja wywolywana z zewnatrz
     * Metoda wywoływana pozwalajaca ustawic parametr importu dla appletu.
     * Pobiera nazwe parametru i wartosc parametru
     * 
     * @param sName Nazwa parametru
     * @param sValue Wartość parametru
     */
    public void setParam(String sName, String sValue){
		System.out.println("setParam");
		System.out.println("setParam:"+sName);
		System.out.println("setParam:"+sValue);
		// Only the value is kept. The name is logged but does not select a field, so the last call
		// always wins.
		sParam = sValue;
	}

	//-----------------------------------------------------------------------------------------------------
	//	INIT
	//-----------------------------------------------------------------------------------------------------
	@Override
	public void init() {

		////
		// Pobieramy uzytkownika
		String sUser = System.getProperty("user.name");
		System.out.println("sUser:"+sUser);

		////
		// Kontener okna
		Container cp = getContentPane();
		// Ustawiamy layout
		cp.setLayout(new FlowLayout());

		////
		// Tworzymy button
		btnPrint = new JButton(sButtonName);
		System.out.println("Set size2");
		// FlowLayout sets the button's size from its preferred size when the container is laid
		// out.
		btnPrint.setSize(0, 0);
		///
		// Dodajemy do kontenera
		cp.add(btnPrint);

		// 
		// Dodawanie listenera
		btnPrint.addActionListener(this);		
	}	

	//-----------------------------------------------------------------------------------------------------
	//
	//	METHODS	
	//
	//-----------------------------------------------------------------------------------------------------
 
	    
    public void print(String sPropPrinterName,String zpl){
    
    	// Kept outside the loop so that, after a match, it still holds the chosen printer's name
    	// for the log below.
    	String sPrinterName = null;
	   
	    try {
	    	PrintService psZebra=null;
	    	// Przykład pobierania listy drukarek dla wybranej usługi drukowania
	        PrintService[] services
	         = 
	        PrintServiceLookup.lookupPrintServices(null, null);

	        // This second list is only used to log its size next to the first one.
	        PrintService[] services2 
	         = 
	        PrinterJob.lookupPrintServices();

	        System.out.println("services2.length:" + services2.length);
	        
	        System.out.println("services.length:" + services.length);
	        
	        for (int i = 0; i < services.length; i++) {
	            // If a service reports no PrinterName, getAttribute returns null and getValue throws,
	            // which aborts the whole print rather than skipping that service.
	            sPrinterName = services[i].getAttribute(PrinterName.class).getValue();
	            System.out.println("sPrinterName:"+sPrinterName+"<->"+"sPropPrinterName:"+sPropPrinterName);
	            // Substring match, case-sensitive: the first service whose name contains the
	            // configured name is used, so the order the lookup returns decides between several
	            // matching printers. A null name throws here and ends in the outer catch.
	            if(sPrinterName.indexOf(sPropPrinterName) >= 0){
	            	psZebra = services[i];
	            	
	            	break;
	            }
	        }
	        // With no match nothing is sent, and the caller gets the error below.
	        if (psZebra == null) {
	            // zdefiniowana przez properties drukarka nie jest dostepna, nie możemy drukować
	        	System.out.println("Zebra printer is not found.");
	        	throw new Exception("Zebra printer is not found.");

	        }else{
		        System.out.println("Zebra printer is found.: "+sPrinterName);
	
		        // tworzymy naszą pracę drukowania - odpowiednik drukowania dokumentu 
		        // w notatniku (bez wyświetlenia okna wydruku)
		        DocPrintJob job = psZebra.createPrintJob();
		        if (job == null){
		        	System.out.println("Job null");
		        }
		        // getBytes uses the platform default charset, so any non-ASCII characters in the
		        // label depend on the machine running the applet.
		        byte[] by = zpl.getBytes();
			    System.out.println("WYDRYK:"+zpl);
		        // definiujemy dokument, który zostanie wydrukowany 
		        DocFlavor flavor = DocFlavor.BYTE_ARRAY.AUTOSENSE;
		        System.out.println("Budowa obiektu DocFlavor");
		        // With the AUTOSENSE flavor the service detects the format itself, so the label
		        // bytes go to the printer as they are and are not rendered.
		        Doc doc = new SimpleDoc(by, flavor, null);
		        System.out.println("Budowa obiektu Doc");
		        // ustawiamy atrybuty drukowania
		        System.out.println("Budowa obiektu PrintRequestAttributeSet ");
		        PrintRequestAttributeSet pras
		         = new HashPrintRequestAttributeSet();
		        // kopie
		        pras.add(new Copies(1));
		        
		        if (job == null){
		        	System.out.println("doc null");
		        }
		        
		        try {
		        	System.out.println("Wydruk...");
		        	job.print(doc, pras);
		        } catch (Exception e) {
		            // Passes the failure to the outer catch, so the success message below is not
		            // printed.
		            throw e;
		        }
		        System.out.println("WYDRYK OK:");
	        }
	    } catch (Exception e){
	    	// Every failure in print ends here and is passed on to the caller (the page's script).
	    	System.out.println(e.getLocalizedMessage());
	    	e.printStackTrace();
	    	throw new RuntimeException(e);
        }
    }
	    


	//-----------------------------------------------------------------------------------------------------
	//
	//	EVENTS HANDLING
	//
	//-----------------------------------------------------------------------------------------------------

	/**
	 * 
	 *	Obsluga wcisniecia przycisku
	 */
	
	public void actionPerformed(ActionEvent e) {

	}

	//-----------------------------------------------------------------------------------------------------
	//	START
	//-----------------------------------------------------------------------------------------------------
    @Override
    public void start() {
    }
    
    //-----------------------------------------------------------------------------------------------------
    //	STOP
    //-----------------------------------------------------------------------------------------------------
    @Override
    public void stop() {
    }

}
