/*
 * Presents a Swing applet with a single button, plus a print routine that sends a string as raw
 * bytes to a printer chosen by name. init lays out the button and registers the applet as its
 * click listener, whose handler does nothing. print searches every print service for the first one
 * whose printer name contains the given text, then submits one copy of the payload to it. setParam
 * only records a value in a field, and the lifecycle methods are empty.
 */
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

public class PrintBarcodeP0047 extends JApplet implements ActionListener
{

    private String sUserName;
    private String sButtonName;
    private String sParam;

    public PrintBarcodeP0047()
        throws HeadlessException
    {

    }

    public void destroy()
    {

    }

    public String getAppletInfo()
    {

        return "This is my default applet created by Eclipse";
    }

    public void setParam(String sName, String sValue){
        System.out.println("setParam");
        System.out.println("setParam:"+sName);
        System.out.println("setParam:"+sValue);
        // Only the value is kept and the name is merely logged, so each call replaces the previous
        // value whatever name it carries.
        sParam = sValue;
    }

    private JButton btnPrint = null;
    public void init()
    {
        String sUser = System.getProperty("user.name");
        System.out.println("sUser:"+sUser);
        Container cp = getContentPane();
        cp.setLayout( new FlowLayout() );
        btnPrint = new JButton(sButtonName);
        System.out.println("Set size2");
        // FlowLayout sets each component to its preferred size when it lays out the container, so
        // this zero size is replaced at layout.
        btnPrint.setSize(0, 0);
        cp.add(btnPrint);
        // The applet itself is the listener, so clicks reach its actionPerformed.
        btnPrint.addActionListener(this);
    }

    /**
     * Prints zpl once on the first matching service. Failures are written to stdout and passed on
     * to the caller.
     */
    public void print(String sPropPrinterName, String zpl)
    {
        String sPrinterName = null;
        PrintService psZebra = null;
        try
        {
            // Passing null for both flavor and attributes returns every installed service; the
            // second lookup only feeds the logged count.
            PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
            PrintService[] services2 = PrinterJob.lookupPrintServices();
            System.out.println("services2.length:"+services2.length);
            System.out.println("services.length:"+services.length);
            for (int i=0; i< services.length; i++){
                sPrinterName = services[i].getAttribute(PrinterName.class).getValue();
                System.out.println("sPrinterName:"+sPrinterName+"<->"+"sPropPrinterName:"+sPropPrinterName );
                // Matching is by substring and the first hit wins: with "Label" a service named
                // "Office Label 2" is chosen, and an empty argument matches the first service in
                // the list.
                if (sPrinterName.indexOf(sPropPrinterName)>=0){
                    psZebra = services[i];
                    break;
                }
            }
            // With no matching service nothing is printed, and the caller gets the error.
            if (psZebra==null){
                System.out.println("Zebra printer is not found.");
                throw new Exception("Zebra printer is not found.");
            }
            System.out.println("Zebra printer is found.: "+sPrinterName);
            DocPrintJob job = psZebra.createPrintJob();             
            if (job==null) System.out.println("Job null");
            // getBytes uses the platform default charset, so any non-ASCII characters in the
            // payload are encoded as that charset dictates.
            byte[] by = zpl.getBytes();
            System.out.println("WYDRYK:"+zpl);

            // AUTOSENSE leaves the print service to detect the data format from the bytes
            // themselves, and no other format is declared here.
            DocFlavor flavor = DocFlavor.BYTE_ARRAY.AUTOSENSE;
            System.out.println("Budowa obiektu DocFlavor");
            Doc doc = new SimpleDoc(by, flavor, null);
            System.out.println("Budowa obiektu Doc");
            System.out.println("Budowa obiektu PrintRequestAttributeSet ");
            PrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();
            pras.add(new Copies(1));
            if (job==null) System.out.println("doc null");
            try {
                System.out.println("Wydruk...");
                job.print(doc, pras);                   
            }catch (Exception e){
                throw e;
            }
            System.out.println("WYDRYK OK:");
        }catch (Exception e){
            System.out.println(e.getLocalizedMessage());
            e.printStackTrace();
            // Wrapping in an unchecked exception lets print declare no throws clause, while the
            // original stays attached as the cause.
            throw new RuntimeException(e);
        }

    }

    public void start()
    {

    }

    public void stop()
    {

    }

    public void actionPerformed(ActionEvent e)
    {
    }

}
