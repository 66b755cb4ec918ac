/*
 * Writes one order as indented XML to the path given, using the XMLStreamWriter of a Saxon
 * Serializer and closing the file stream itself afterwards. The header map fills Order-Header and
 * Order-Parties, and each position map fills one Line under Order-Lines. Elements are written in a
 * fixed nesting in which each writeStartElement is matched by a later writeEndElement. The caller
 * gets the File when every step succeeded, or null when any step threw.
 */
package com.talrarex.util.extension.P0047.zamowienia.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.Serializer;

import org.apache.log4j.Logger;

public class P0047GenerateOrder {
	private static Logger log = Logger.getLogger(P0047GenerateOrder.class);
	
	/**
	 * Writes the order XML to sFilePath and returns that File. Every exception is logged and null
	 * is returned, so a failed or unfinished file is never handed on.
	 */
	public static File generateOrder(HashMap<String,String> naglowek, Map<Integer,HashMap<String,String>> pozycje,
								     String sFilePath){
		// f starts null and each catch sets it back to null, so the single return at the end
		// reports success or failure.
		File f = null;
		try{
			log.debug("odczyt danych naglowkowych");
			try {
				f = new File(sFilePath);		
				// If the path cannot be opened this throws FileNotFoundException, which the catch
				// further down handles; no XML writer exists at that point.
				OutputStream outputStream = new FileOutputStream(f);
				XMLStreamWriter out;
				try {
					// The false argument asks Saxon for a configuration without licensed features,
					// which is all that plain serialization needs.
					Processor p = new Processor(false);
			        Serializer s = p.newSerializer();
			        // The xml method with indent set to yes makes the serializer put each nested
			        // element on its own indented line.
			        s.setOutputProperty(Serializer.Property.METHOD, "xml");
			        s.setOutputProperty(Serializer.Property.INDENT, "yes");
			        s.setOutputStream(outputStream);
					out = s.getXMLStreamWriter();

					out.writeStartDocument("UTF-8", "1.0");
					out.writeStartElement("Document-Order");
						out.writeStartElement("Order-Header");

							out.writeStartElement("Remarks");
							out.writeCharacters(naglowek.get("Remarks"));
							out.writeEndElement();

							out.writeStartElement("OrderNumber");
							out.writeCharacters(naglowek.get("OrderNumber"));
							out.writeEndElement();

							out.writeStartElement("PromotionReference");
							out.writeCharacters(naglowek.get("PromotionReference"));
							out.writeEndElement();

							out.writeStartElement("DocumentFunctionCode");
							// DocumentFunctionCode is the constant "O" and is not read from
							// naglowek.
							out.writeCharacters("O");
							out.writeEndElement();

							out.writeStartElement("Delivery");
								out.writeStartElement("DeliveryTerms");
									out.writeStartElement("DeliveryTermsDescription");
									out.writeCharacters(naglowek.get("DeliveryTermsDescription"));
									out.writeEndElement();
								out.writeEndElement();
							out.writeEndElement();

							out.writeStartElement("ExpectedDeliveryDate");
							out.writeCharacters(naglowek.get("ExpectedDeliveryDate"));
							out.writeEndElement();

						// Order-Header is closed here, before Order-Parties opens as its sibling
						// under Document-Order.
						out.writeEndElement();
						out.writeStartElement("Order-Parties");
							out.writeStartElement("Buyer");
								out.writeStartElement("ILN");
								out.writeCharacters(naglowek.get("Buyer"));
								out.writeEndElement();
							out.writeEndElement();

							out.writeStartElement("Seller");
								out.writeStartElement("ILN");
								// The Seller ILN is fixed in code, unlike the other party
								// identifiers, which come from naglowek.
								out.writeCharacters("5909000075009");
								out.writeEndElement();
							out.writeEndElement();


							out.writeStartElement("UltimateCustomer");
								out.writeStartElement("ILN");
								out.writeCharacters(naglowek.get("UltimateCustomer"));
								out.writeEndElement();
							out.writeEndElement();

							out.writeStartElement("DeliveryPoint");
								out.writeStartElement("ILN");
								// The DeliveryPoint ILN is read from the header key
								// "AddressNumber", not from a key named after the element.
								out.writeCharacters(naglowek.get("AddressNumber"));
								out.writeEndElement();

								out.writeStartElement("Name");
								out.writeCharacters(naglowek.get("Name"));
								out.writeEndElement();

								out.writeStartElement("StreetAndNumber");
								out.writeCharacters(naglowek.get("StreetAndNumber"));
								out.writeEndElement();

								out.writeStartElement("CityName");
								out.writeCharacters(naglowek.get("CityName"));
								out.writeEndElement();

								out.writeStartElement("PostalCode");
								out.writeCharacters(naglowek.get("PostalCode"));
								out.writeEndElement();
							out.writeEndElement();


							out.writeStartElement("ShipFrom");
								out.writeStartElement("ILN");
								out.writeCharacters(naglowek.get("ShipFrom"));
								out.writeEndElement();
							out.writeEndElement();

					// Closes Order-Parties. Order-Lines then opens as the third child of
					// Document-Order.
					out.writeEndElement();

					// Lines are read by index, so pozycje must be keyed 0..size-1 with no gaps. A
					// missing key gives a null pozycja. Its first get then throws, and the outer
					// catch logs it and returns null for the unfinished file.
					int liczbaLinii = pozycje.size();	// pozycje wyrobow	
					out.writeStartElement("Order-Lines");
					
					for(int i=0; i < liczbaLinii;i++){
						HashMap<String,String> pozycja = pozycje.get(i);
						out.writeStartElement("Line");
							out.writeStartElement("Line-Item");
							out.writeStartElement("LineNumber");
							// LineNumber is the 1-based loop position, not a value from the map:
							// i=0 writes "1" and i=2 writes "3".
							out.writeCharacters(String.valueOf(i+1));
							out.writeEndElement();
							out.writeStartElement("SupplierItemCode");
							out.writeCharacters(pozycja.get("SupplierItemCode"));
							out.writeEndElement();
							out.writeStartElement("OrderedQuantity");
							out.writeCharacters(pozycja.get("OrderedQuantity"));
							out.writeEndElement();
							out.writeEndElement();
						out.writeEndElement();
					}
					// The first call closes Order-Lines and the next call closes Document-Order,
					// so the document is balanced before writeEndDocument.
					out.writeEndElement();
					out.writeEndElement();
					out.writeEndDocument();
					out.close();
				} catch (XMLStreamException e) {
					log.error(e.getMessage(), e);
					// The file is not deleted here. Whatever was written stays on disk, but the
					// method returns null instead of the File.
					f = null;
				} catch (FactoryConfigurationError e) {
					log.error(e.getMessage(), e);
					f = null;
				} finally {
					// closing the XML writer leaves the stream open
					outputStream.close();
				}

			} catch (FileNotFoundException e) {
				log.error(e.getMessage(), e);
				f = null;
			} 
		}catch(Exception e){		
			// Catches what the inner blocks let through, such as an IOException from
			// outputStream.close() in the finally block or a runtime exception from a missing
			// position.
			log.error(e.getMessage(),e);
			f = null;
		}
	return f;
	}
}
