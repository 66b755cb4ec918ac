/*
 * Answers an AJAX POST carrying an "indeks" parameter with a JSON store built from the rows of a
 * database view whose masa column equals that value. The query is built with SQLBuilder and run by
 * an SQLFinder, and each row is copied into a string map with renamed keys. The success flag, the
 * message and the record list are collected in local variables. The finally block always turns
 * them into an ExtJS-style JsonStore response, so the client gets JSON on failure as well. GET
 * only returns a fixed HTML page naming the class.
 */
package com.talrarex.servlet.extension.P0047.inci;

import com.talrarex.util.json.extjs.gson.GsonCustomUtils;
import com.talrarex.util.json.extjs.objects.JsonStore;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.hibernate.type.StandardBasicTypes;

public class P0047PobierzOpisIndeksuMasy extends HttpServlet {

	private static final long serialVersionUID = 1L;
	public static Logger log = Logger.getLogger(P0047PobierzOpisIndeksuMasy.class);
    
    public P0047PobierzOpisIndeksuMasy() {
		super();
	}
    
    public void destroy() {
		super.destroy();
	}

    public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		out.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
		out.println("<HTML>");
		out.println("  <HEAD><TITLE>A Servlet</TITLE></HEAD>");
		out.println("  <BODY>");
		out.print("    This is ");
		out.print(this.getClass());
		out.println(", using the GET method");
		out.println("  </BODY>");
		out.println("</HTML>");
		out.flush();
		out.close();
	}

    public void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
    	
    	log.trace("************************* P0047PobierzOpisIndeksuMasy ********************");
    	PrintWriter printWriter = null;
    	JsonStore jsonStore = null;
    	GsonCustomUtils gsonCustomUtils = null; //Umożliwia tworzenie obiektu JSON
    	List<Map<String, String>> records = null;
    	boolean bSuccess = false;
    	String answerMessage = "";
    	
    	
    	try
    	{
    		// The list is created before any query work so that the finally block can still
    		// serialize an empty list if the lookup fails.
    		records = new ArrayList<Map<String, String>>();
    		String indeks_masy = request.getParameter("indeks");
    		
    		// The named parameter :indeks is bound below from the request value, so the value is
    		// never concatenated into the SQL text.
    		String sQuery = "SELECT masa, opakowanieinci, zapasopakowaniazatwierdzony, zapasopakowaniakj FROM pm_eris_v_ZmianaINCI_Struktura_M3 where masa = :indeks";
    	    
    		SQLBuilder builder = new SQLBuilder(sQuery);
    	    // Every column is declared as STRING, so each value in a result row is either a String
    	    // or null, and getValue only has to map null to an empty string.
    	    builder.addScalar("masa",StandardBasicTypes.STRING);
    	    builder.addScalar("opakowanieinci",StandardBasicTypes.STRING);
    	    builder.addScalar("zapasopakowaniazatwierdzony",StandardBasicTypes.STRING);
    	    builder.addScalar("zapasopakowaniakj",StandardBasicTypes.STRING);
    	    
    	    // Keys of this map must match the named parameters in the query text, here the single
    	    // key "indeks".
    	    Map<String, Object> hmWhereCondition = new HashMap();
    	    hmWhereCondition.put("indeks", indeks_masy);
    	    
    	    builder.setParameters(hmWhereCondition);
    	    
    	    SQLFinder finder = FinderFactory.getSQLFinder();
    	    try {
    	    	List<Map<String,Object>> list = finder.find(builder);
                // Each row is copied under the keys the client reads (indeks, opakowanie,
                // zapas_dostepny, zapas_kj) rather than under the view's column names.
                for(Map<String,Object> i : list){  
                     Map<String, String> oneRecord = new HashMap<String, String>();
                     oneRecord.put("indeks", getValue(i.get("masa")));
                     oneRecord.put("opakowanie", getValue(i.get("opakowanieinci")));
                     oneRecord.put("zapas_dostepny", getValue(i.get("zapasopakowaniazatwierdzony")));
                     oneRecord.put("zapas_kj", getValue(i.get("zapasopakowaniakj")));
                     records.add(oneRecord);
                }
    	    	bSuccess = true;
    	    	answerMessage = "Pobrano zestawy danych dla tabeli";
    	    	log.info("Pobrano zestawy danych dla tabeli");
	    	} catch (Exception e) {
	    		// If the failure happens partway through the loop, the records added so far are
	    		// still sent, but with success false.
	    		bSuccess = false;
		    	answerMessage = "Blad odczytu zestawow danych.";
		    	log.error(e.getMessage(), e);
	    	}
			
    	}
    	catch (Exception e)
    	{
    		bSuccess = false;
	    	answerMessage = "Blad odczytu zestawow danych.";
	    	log.error(e.getMessage(), e);
	    	// The finally block still runs after this return, so a JSON response with success
	    	// false is written even here.
	    	return;//koniec
    	}finally
    	{
    		try
	    	{
	    		// Runs on every path, success or failure, so the client always receives a
	    		// JsonStore with success, message and records set.
	    		jsonStore = new JsonStore();
		    	jsonStore.setSuccess(bSuccess);
		    	jsonStore.setMessage(answerMessage);
		    	jsonStore.setRecords(records);
		    	
		    	gsonCustomUtils = new GsonCustomUtils();
		    	
		    	String sJsonData = gsonCustomUtils.getJsonForExtJsonStore(jsonStore);
		    	// The content type and charset are set before getWriter is called, because the
		    	// Servlet API ignores a charset set after the writer has been obtained.
		    	response.setContentType("application/json;charset=UTF-8");
	    		printWriter = response.getWriter();
	    		printWriter.print(sJsonData);
		    	
	    	}catch(Exception e)
	    	{
	    		log.error(e.getMessage(), e);
	    	}
	    	// The writer is null when getWriter was never reached, so close is skipped in that
	    	// case.
	    	if(printWriter != null)
	    		printWriter.close();
    	}
    }
    
    /**
     * Turns a null column value into "" so the JSON always carries a string for each key.
     */
    private String getValue(Object sParam)
	{
		if(sParam == null)
			sParam = "";

		return sParam.toString();
	}

    /**
	 * Returns information about the servlet.
	 *
	 * @return String information about this servlet
	 */
	public String getServletInfo() {
		return "This is my default servlet created by Eclipse";
	}

	/**
	 * Initializes the servlet.
	 * 
	 */
	public void init() throws ServletException {
	}
  
	/**
	 * Scales the number by 10 to the power decimalPlaces, rounds half up to a whole number and
	 * scales back, for example 3.14159 with 2 places gives round(314.159) = 314, then 3.14. A
	 * negative count rounds to tens, hundreds and so on.
	 */
	public static double RoundValue(double number, int decimalPlaces)
	{
	    double modifier = Math.pow(10.0, decimalPlaces);
	    return Math.round(number * modifier) / modifier;
	}
}
