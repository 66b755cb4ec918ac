/*
 * Turns the order data in a workflow activity's context into one or two XML order files for each
 * warehouse, and stores each file in the document archive. execute collects the distinct warehouse
 * codes from the semicolon-joined t1_magazyn column. For each warehouse, ustawDaneDoWyslania fills
 * a header map and sorts that warehouse's lines into VAT and non-VAT maps. generowaniePliku then
 * writes each non-empty map to disk through P0047GenerateOrder and adds the result to the
 * "Zamówienia" document class. Any exception in execute is logged and not rethrown, so the
 * workflow step finishes either way.
 */
package com.talrarex.util.extension.P0047.zamowienia;

import com.talrarex.database.DBManagement;
import com.talrarex.database.DocumentTemplateTable;
import com.talrarex.util.extension.P0047.P0047Tools;
import com.talrarex.util.extension.P0047.zamowienia.xml.P0047GenerateOrder;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class P0047GenerateOrderFiles
{
	
	private static Logger log = Logger.getLogger(P0047GenerateOrderFiles.class);
	
	/**
	 * Tool-agent entry point: the activity and process ids arrive as the_value of the
	 * AppParameters and are used to read the activity context; transaction is not read.
	 */
	public static void execute(AppParameter transaction, AppParameter s_activityid,
            AppParameter s_processid) throws ClassNotFoundException
      {
		log.info("******** P0047GenerateOrderFiles *************");
		
      	String sProcessId = (String) s_processid.the_value;
      	String sActivityId = (String) s_activityid.the_value;
      	
      	try
      	{
      		ActivityService as = ServiceFactory.getActivityService();
				Map<String, Object> contextMap = as.getActivityContext(sProcessId, sActivityId);

      		
		      String sFilePath = "";

				DBManagement dbm = new DBManagement();
				
				DocumentClassService dcs = ServiceFactory.getDocumentClassService();
				// If the "Zamówienia" document class is missing, nothing is generated and the step
				// only logs a debug message.
				DocumentClass dct = dcs.getDocumentClass("Zamówienia");
				
				if(dct != null)
				{
					List<String> magazyn = new ArrayList<String>();
					// Fills magazyn with each distinct raw value of t1_magazyn, so one pass of the
					// loop below handles one warehouse.
					getStoreList(contextMap, magazyn);
					
					for(int z=0; z<magazyn.size(); z++)
					{
						String sMagazyn = magazyn.get(z);
						sMagazyn = sMagazyn.trim();
						
						// The header and both line maps are created fresh for each warehouse, so
						// lines from one warehouse never leak into another's file.
						HashMap<String, String> naglowek = new HashMap<String, String>();
						Map<Integer,HashMap<String, String>> pozycjeYAA = new HashMap<Integer, HashMap<String, String>>();
						Map<Integer,HashMap<String, String>> pozycjeYAB = new HashMap<Integer, HashMap<String, String>>();
						
						// Both descriptions must be present in the context, because
						// equalsIgnoreCase on a null opisVAT throws and the whole step ends in the
						// catch.
						String opisVAT = (String)contextMap.get("opis_vat");
						String opisBezVAT = (String)contextMap.get("opis_bez_vat");
						
						if(opisVAT.equalsIgnoreCase(opisBezVAT))
						{
							log.debug("Opis VAT i bez VAT sa identyczne - wstawiam wszystkie dane do jednej listy");		
							// Passing the same map for both parameters merges VAT and non-VAT
							// lines into one collection when the two descriptions match, ignoring
							// case.
							ustawDaneDoWyslania(naglowek, pozycjeYAA, pozycjeYAA, contextMap, sMagazyn);
						}
						else
						{
							log.debug("Opis VAT i bez VAT sa rozne - wstawiam dane do roznych list");		
							ustawDaneDoWyslania(naglowek, pozycjeYAA, pozycjeYAB, contextMap, sMagazyn);
						}
						
						String sNazwaPliku = "";
						String idZamowienia = (String)contextMap.get("id_zamowienia");
						// The date prefix is formatted as yyyyMMdd and becomes the first part of
						// the file name.
						String sDate = P0047Tools.getCurrentDate("yyyyMMdd");
						
						// The template path is looked up again for each warehouse; if no template
						// row exists, sFilePath keeps its previous value, which is the empty
						// string on the first pass.
						DocumentTemplateTable dtt = dbm.getDocumentTemplateByName("Zamówienia");
						if(dtt != null)
							sFilePath = dtt.getTemplatePath();	   					
	
					int YAA = pozycjeYAA.size();
					int YAB = pozycjeYAB.size();
					
					String sFilePathTemp = "";
					
					if(YAA > 0)
					{
						log.debug("generuje zamowienie typu " + opisVAT);
						// The name follows date_description_warehouse_orderId.xml, for example
						// <yyyyMMdd>_<opis_vat>_M1_<id_zamowienia>.xml for warehouse M1.
						sNazwaPliku = sDate.concat("_").concat(opisVAT).concat("_").concat(sMagazyn).concat("_").concat(idZamowienia).concat(".xml");
						
						// PromotionReference is the only header field that differs between the two
						// files, so it is set just before each file is generated.
						naglowek.put("PromotionReference", opisVAT);
						
						// The template path is joined directly to the name with no separator
						// added, so the stored path must end with one for the file to land inside
						// that directory.
						sFilePathTemp = sFilePath.concat(sNazwaPliku);
						generowaniePliku(sProcessId, sActivityId, naglowek, pozycjeYAA, sFilePathTemp, sNazwaPliku);
					}
					
					if(YAB > 0)
					{
						log.debug("generuje zamowienie typu " + opisBezVAT);
						sNazwaPliku = sDate.concat("_").concat(opisBezVAT).concat("_").concat(sMagazyn).concat("_").concat(idZamowienia).concat(".xml");
						
						// This overwrites the VAT description put into the shared header above, so
						// the second file carries the non-VAT description.
						naglowek.put("PromotionReference", opisBezVAT);
						
						sFilePathTemp = sFilePath.concat(sNazwaPliku);
						generowaniePliku(sProcessId, sActivityId, naglowek, pozycjeYAB, sFilePathTemp, sNazwaPliku);
					}
				}
				}
				else
				{
					log.debug("nie odnaleziono klasy dokumentow");
				}
		      
      	}
      	catch(Exception e)
      	{
  	     // Errors from any warehouse end the whole loop here, so warehouses after a failing one
  	     // get no files.
  	     log.error(e.getMessage(), e);
      	}
      	    	
      }
	
	/**
	 * Writes one order file and archives it under the given file name, linked to the given process
	 * and activity; failures are logged and not passed back to execute.
	 */
	private static void generowaniePliku(String processId, String activityId, HashMap<String, String> naglowek, Map<Integer,HashMap<String, String>> pozycje, String filePath, String nazwaPliku)
	{
		log.debug("pelna sciezka do pliku: ".concat(filePath));
		
		// A null result means no file was produced, and the else branch below only logs it.
		File f = P0047GenerateOrder.generateOrder(naglowek, pozycje, filePath);
		
		log.debug("Dodaje plik do archiwum");
		
		FileInputStream fis = null;
		try{
			if(f != null)
			{
				fis = new FileInputStream(f);

				DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
				DocumentService documentService = ServiceFactory.getDocumentService();
				
				DocumentClass documentClass = documentClassService.getDocumentClass("Zamówienia");			
				
				// The index map stays empty, so the archived document carries no index values.
				Map<Long, Object> idx = new HashMap<Long, Object>();
	
				DocumentDefinition definition = new DocumentDefinition();
				definition.setDocumentClassId(documentClass.getId());
				definition.setFileName(nazwaPliku);
				definition.setDescription("");
				definition.setUserName("admin");
				
				definition.setIndexes(idx);
		    definition.setInputStream(fis);
		    definition.setActivityId(activityId);
		    definition.setProcessId(processId);
		    // With setSaveAsNewVersion(false), each call is meant to store a separate document
		    // rather than a new version of an existing one.
		    definition.setSaveAsNewVersion(false);
		
		    WfDocument document = documentService.addDocument(definition);
		    // The stream is closed only after addDocument has consumed it; on the error path the
		    // catch closes it quietly instead.
		    fis.close();
				
				log.debug("Dokument został dodany do archiwum: fileid: " + document.getId() + ", filename: " + nazwaPliku);
			}
			else
			{
				log.error("BLAD - zamowienie nie zostalo wygenerowane");
			}
		}catch(Exception e)
		{
			log.error(e.getMessage(), e);
			IOUtils.closeQuietly(fis);
		}
	}
	
	/**
	 * Fills naglowek with header fields from the context and adds each line of warehouse sMagazyn
	 * to pozycjeYAA or pozycjeYAB. The string context values used here with trim or concat must be
	 * non-null, or a NullPointerException is thrown.
	 */
	public static void ustawDaneDoWyslania(HashMap<String, String> naglowek, Map<Integer,HashMap<String, String>> pozycjeYAA, Map<Integer,HashMap<String, String>> pozycjeYAB, Map<String, Object> contextMap, String sMagazyn)
	{
		String sNrKlienta = (String)contextMap.get("nr_klienta");
		sNrKlienta = sNrKlienta.trim();
		log.debug("Buyer: ".concat(sNrKlienta));
		naglowek.put("Buyer", sNrKlienta);				
		
		String sUwagiDlaMagazynu = (String)contextMap.get("uwagi_dla_magazynu");
		if(sUwagiDlaMagazynu != null)
		{
			// Remarks are cut to at most 36 characters, so a 50-character note keeps only its
			// first 36 characters; a missing note becomes an empty string.
			if(sUwagiDlaMagazynu.length() >= 36)
				sUwagiDlaMagazynu = sUwagiDlaMagazynu.substring(0, 36);
		}
		else
			sUwagiDlaMagazynu = "";
		
		log.debug("Remarks: ".concat(sUwagiDlaMagazynu));
		naglowek.put("Remarks", sUwagiDlaMagazynu);
		
		String sIdZamowienia = (String)contextMap.get("id_zamowienia");
		log.debug("OrderNumber: ".concat(sIdZamowienia));
		naglowek.put("OrderNumber", sIdZamowienia);
		
		String sOdbiorca = (String)contextMap.get("odbiorca_numer");
		log.debug("UltimateCustomer: ".concat(sOdbiorca));
		sOdbiorca = sOdbiorca.trim();
		naglowek.put("UltimateCustomer", sOdbiorca);
 		
 		sMagazyn = sMagazyn.trim();
 		log.debug("ShipFrom: ".concat(sMagazyn));
 		naglowek.put("ShipFrom", sMagazyn);
 		
 		String sSposobDostawy = (String)contextMap.get("sposob_dostawy_identyfikator");
 		log.debug("DeliveryTermsDescription: ".concat(sSposobDostawy));
 		sSposobDostawy = sSposobDostawy.trim();
 		naglowek.put("DeliveryTermsDescription", sSposobDostawy);
 		
 		String sDataDostawy = (String)contextMap.get("data_dostawy");
 		log.debug("ExpectedDeliveryDate: ".concat(sDataDostawy));
 		sDataDostawy = sDataDostawy.trim();
 		naglowek.put("ExpectedDeliveryDate", sDataDostawy);		
 		
 		String sNumerAdresu = (String)contextMap.get("nr_adresu");
 		log.debug("AddressNumber: ".concat(sNumerAdresu));
 		sNumerAdresu = sNumerAdresu.trim();
 		naglowek.put("AddressNumber", sNumerAdresu);		
 		
 		String sNazwaAdres1 = (String)contextMap.get("nazwa_adres_1");
 		log.debug("Name: ".concat(sNazwaAdres1));
 		sNazwaAdres1 = sNazwaAdres1.trim();
 		naglowek.put("Name", sNazwaAdres1);		
 		
 		String sNazwaAdres2 = (String)contextMap.get("nazwa_adres_2");
 		log.debug("StreetAndNumber: ".concat(sNazwaAdres2));
 		sNazwaAdres2 = sNazwaAdres2.trim();
 		naglowek.put("StreetAndNumber", sNazwaAdres2);		
 		
 		String sNazwaAdres3 = (String)contextMap.get("nazwa_adres_3");
 		log.debug("CityName: ".concat(sNazwaAdres3));
 		sNazwaAdres3 = sNazwaAdres3.trim();
 		naglowek.put("CityName", sNazwaAdres3);
 		
 		String sNazwaAdres4 = (String)contextMap.get("nazwa_adres_4");
 		log.debug("PostalCode: ".concat(sNazwaAdres4));
 		sNazwaAdres4 = sNazwaAdres4.trim();
 		naglowek.put("PostalCode", sNazwaAdres4);
 		
 		// The line columns are parallel semicolon-joined strings, where position i in each column
 		// describes the same order line.
 		String[] indeks = null;
 		String[] ilosc = null;
 		String[] cenaBazowaT = null;
 		String[] grupaPrzeT = null;
 		String[] magazynT = null;
 		
 		// odczyt linii
		log.debug("odczyt linii");
		String indeksy = (String)contextMap.get("t1_mmitno");
		log.debug("indeksy: ".concat(indeksy));
		String ilosci = (String)contextMap.get("t1_ilosc");
		log.debug("ilosc: ".concat(ilosci));
		String cenaBazowa = (String)contextMap.get("t1_cena_bazowa");
		log.debug("canaBazowa: ".concat(cenaBazowa));
		String grupaPrze = (String)contextMap.get("t1_grupa_prze");
		log.debug("grupaPrze: ".concat(grupaPrze));
		String magazyn = (String)contextMap.get("t1_magazyn");
		log.debug("magazyn: ".concat(magazyn));
		
		int liczbaLinii = 0;
		
		if(indeksy != null && !indeksy.equals("")){
			// The limit -1 keeps empty trailing fields, so "A;B;" yields three entries and
			// positions stay aligned with the other columns.
			indeks = indeksy.split(";", -1);
			// The number of lines comes from the item-code column alone; the other columns are
			// indexed up to this count.
			liczbaLinii = indeks.length;
		}
		if(ilosci != null && ilosci != ""){
			ilosc = ilosci.split(";", -1);
		}
		if(cenaBazowa != null && cenaBazowa != ""){
			cenaBazowaT = cenaBazowa.split(";", -1);
		}
		if(grupaPrze != null && grupaPrze != ""){
			grupaPrzeT = grupaPrze.split(";", -1);
		}
		if(magazyn != null && magazyn != ""){
			magazynT = magazyn.split(";", -1);
		}	
		
		Object oKwotaWarunekVAT = contextMap.get("kwota_warunku_vat");
		String sKwotaWarunekVAT = oKwotaWarunekVAT.toString();
		// kwota_warunku_vat may be any object whose toString parses as a float, for example a
		// number or a numeric string.
		float dKwotaWarunekVAT = Float.valueOf(sKwotaWarunekVAT);
		
		int linieYAA = 0;
		int linieYAB = 0;		
		
		for(int i=0; i< liczbaLinii; i++)
		{
			log.debug("zapis linii dotyczacych magazynu: ".concat(sMagazyn));			
			log.debug("magazyn w tabeli: ".concat(magazynT[i]));
			// Only lines whose warehouse matches the current one, after trimming and ignoring
			// case, are copied; other lines are left for their own warehouse's pass.
			if(magazynT[i].trim().equalsIgnoreCase(sMagazyn.trim()))
			{
				float val = 0;
				
				// An empty price counts as 0.
				if(cenaBazowaT[i] != null && !cenaBazowaT[i].equals(""))
					val = Float.valueOf(cenaBazowaT[i]);
				
				HashMap<String, String> pozycje = new HashMap<String, String>();
				pozycje.put("SupplierItemCode", indeks[i]);
				pozycje.put("OrderedQuantity", ilosc[i]);				
				
				// A line goes to the VAT map only if its price is strictly above the threshold and
				// its group is 50FAKT. With a threshold of 100, a 50FAKT line at 150 is VAT, while
				// one at exactly 100 goes to the non-VAT map.
				if(val > dKwotaWarunekVAT && grupaPrzeT[i].equalsIgnoreCase("50FAKT"))
				{
					log.debug("znaleziono pozycje z VAT");			
					// Each map numbers its lines from 0 with its own counter, so the key and
					// LineNumber match within a map, for example 0, 1, 2 for three VAT lines.
					pozycje.put("LineNumber", String.valueOf(linieYAA));
					pozycjeYAA.put(linieYAA++, pozycje);	
				}
				else
				{
					log.debug("pozycje bez VAT");							
					pozycje.put("LineNumber", String.valueOf(linieYAB));
					pozycjeYAB.put(linieYAB++, pozycje);	
				}								
			}
		}		
	}
	
	/**
	 * Adds the warehouse codes from t1_magazyn to lStore in first-seen order, so "M1;M2;M1" gives
	 * M1 then M2. Values are compared untrimmed, and a null column adds nothing.
	 */
	private static void getStoreList(Map<String, Object> contextMap, List<String> lStore)
	{
		String sStore = (String)contextMap.get("t1_magazyn");
		
		String[] sStoreTab = null;
		
		if(sStore != null)
			sStoreTab = sStore.split(";", -1);
		
		if(sStoreTab != null && sStoreTab.length > 0)
		{
			// A single-entry column is added without the duplicate check, because there is nothing
			// to compare it against.
			if(sStoreTab.length > 1)
			{
				for(int i=0; i<sStoreTab.length; i++)
				{
					String sTemp = sStoreTab[i];
					
					if(!lStore.contains(sTemp))
					{
						log.debug("znaleziono magazyn: ".concat(sTemp));
						lStore.add(sTemp);
					}
				}
			}
			else
				lStore.add(sStoreTab[0]);
		}
	}

}
