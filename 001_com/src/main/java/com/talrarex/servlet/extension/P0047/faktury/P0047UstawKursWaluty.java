package com.talrarex.servlet.extension.P0047.faktury;

import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.ajaxtags.xml.AjaxXmlBuilder;
import org.apache.log4j.Logger;
import org.hibernate.type.StandardBasicTypes;

/**
 * AJAX endpoint that converts net and gross amounts at the exchange rate for a currency and date.
 * It returns the rate and both results as XML items addressed to the three ids given in "dest".
 */
public class P0047UstawKursWaluty extends HttpServlet {
    
	private static final long serialVersionUID = 1L;
	public static Logger log = Logger.getLogger(P0047UstawKursWaluty.class);

    /**
     * Destruction of the servlet. <br>
     */
    public void destroy() {
        super.destroy();
    }

    /**
     * The doPost method of the servlet. <br>
     * 
     * This method is called when a form has its tag value method equals to post.
     * 
     * @param request the request send by the client to the server
     * @param response the response send by the server to the client
     * @throws ServletException if an error occurred
     * @throws IOException if an error occurred
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	PrintWriter printWriter = null;
    	try{
    		AjaxXmlBuilder ajaxXmlBuilder = new AjaxXmlBuilder();
	        String sCurrency = request.getParameter("param");
	        String sExchangeRateDate = request.getParameter("param1");
	        String netto = request.getParameter("param3");
	        if( netto != null ){
	        	// Accepts input typed in local format. For example, "1 234,50" becomes "1234.50"
	        	// before parsing.
	        	netto = netto.replaceAll(",", ".");
	        	netto = netto.replaceAll(" ", "");
	        }else{
	        	netto = "";
	        }
	        String brutto = request.getParameter("param4");
	        if( brutto != null && !brutto.equals("") ){
	        	brutto = brutto.replaceAll(",", ".");
	        	brutto = brutto.replaceAll(" ", "");
	        }else{
	        	brutto = "";
	        }
	        
	        String sDestValue = request.getParameter("dest");
	        // "dest" must contain at least three ';'-separated ids, such as "kurs;netto;brutto".
	        // With fewer ids, the split indexing throws, the exception is logged at the catch
	        // below, and no XML is written.
	        String sDestination = sDestValue.split(";")[0];
	        String sDestination2 = sDestValue.split(";")[1];
	        String sDestination3 = sDestValue.split(";")[2];
	        
	        String sResult2 = netto;
	        String sResult3 = brutto;
	        String sValue = "";
	        
	        // PLN, or a missing currency, uses the rate 1.0000 without a database lookup.
	        if( sCurrency != null && sCurrency.compareToIgnoreCase("PLN") != 0 ){
	        	log.debug(sCurrency);
            	log.debug(sExchangeRateDate);
            	sValue = pobierzKursWaluty(sExchangeRateDate, sCurrency);
            }else{
            	sValue = "1.0000";
            }
	        
            log.debug("Kwota: "+netto+" - kurs: "+sValue);
            if( !netto.equals("") || !brutto.equals("") ){    	
            	// BigDecimal.valueOf goes through Double.toString, so a rate of 4.2345 stays
            	// 4.2345 and does not become its long binary expansion.
            	BigDecimal bdKurs = BigDecimal.valueOf(Double.valueOf(sValue));
            	
            	if( !netto.equals("") ){
            		BigDecimal bdNetto = BigDecimal.valueOf(Double.valueOf(netto));
            	
            		BigDecimal bdNettoPrzeliczone = bdKurs.multiply(bdNetto);
            		// For example, a rate of 4.2345 times a net of 100.10 gives 423.87345, which
            		// rounds HALF_UP to 423.87.
            		bdNettoPrzeliczone = bdNettoPrzeliczone.setScale(2, BigDecimal.ROUND_HALF_UP);
            		sResult2 = String.valueOf(bdNettoPrzeliczone);
            	}
                
                // Gross is converted whether or not a net amount was given; an empty amount is
                // returned empty.
                if( !brutto.equals("") ){
                	BigDecimal bdBrutto = BigDecimal.valueOf(Double.valueOf(brutto));
                	
                	BigDecimal bdBruttoPrzeliczone = bdKurs.multiply(bdBrutto);
                	bdBruttoPrzeliczone = bdBruttoPrzeliczone.setScale(2, BigDecimal.ROUND_HALF_UP);
                	sResult3 = String.valueOf(bdBruttoPrzeliczone);
                }
                
                // The rate is rounded to 4 places only after both amounts are computed, so the
                // amounts use the unrounded rate. A rate of 4.2 is returned as "4.2000".
                bdKurs = bdKurs.setScale(4, BigDecimal.ROUND_HALF_UP);
            	sValue = String.valueOf(bdKurs);
            } else if ( sValue == null || sValue.equals("") ){
            	sValue = "1.0000";
            }
            
            log.debug("kurs: "+sValue+" netto: "+sResult2+" brutto: "+sResult3);
            
            ajaxXmlBuilder.addItem(sDestination, sValue);
            ajaxXmlBuilder.addItem(sDestination2, sResult2);
            ajaxXmlBuilder.addItem(sDestination3, sResult3);

            response.setContentType("text/xml");
            response.setCharacterEncoding("UTF-8");
      	  
            printWriter = response.getWriter();
            String sAjaxResponse = ajaxXmlBuilder.toString();
            printWriter.print(sAjaxResponse);
    	}catch (Exception e){
    		// Any failure is only logged. The response body stays empty, so the client receives no
    		// items.
    		log.error(e.getMessage(), e);
    	}
    }

    /**
     * The doGet method of the servlet. <br>
     * 
     * This method is called when a form has its tag value method equals to get.
     * 
     * @param request the request send by the client to the server
     * @param response the response send by the server to the client
     * @throws ServletException if an error occurred
     * @throws IOException if an error occurred
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        response.setContentType("text/html");
        PrintWriter out = response.getWriter();
        out.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
        out.println("<HTML>");
        out.println("  <HEAD><TITLE>A Servlet</TITLE></HEAD>");
        out.println("  <BODY>");
        out.print("    This is ");
        out.print(this.getClass());
        out.println(", using the POST method");
        out.println("  </BODY>");
        out.println("</HTML>");
        out.flush();
        out.close();
    }

    /**
     * Initialization of the servlet. <br>
     * 
     * @throws ServletException if an error occure
     */
    public void init() throws ServletException {
    }
    
    /**
     * Looks up the rate for a currency and date, with the date bound exactly as received. If
     * several rows match, the last non-null one wins. If none match, "1.0000" is returned.
     */
    private static String pobierzKursWaluty(String sData, String sWaluta){

    	String sReturn = "1.0000";
    	String sQuery = "SELECT kurs FROM pm_eris_v_KursWaluty_M3 where waluta = :waluta and data_kursu = :data";
        SQLBuilder builder = new SQLBuilder(sQuery);
        builder.addScalar("kurs",StandardBasicTypes.DOUBLE);
        
        Map<String, Object> hmWhereCondition = new HashMap<String, Object>();
        hmWhereCondition.put("data", sData);
        hmWhereCondition.put("waluta", sWaluta);
        builder.setParameters(hmWhereCondition);
        
        SQLFinder finder = FinderFactory.getSQLFinder();
        List<Map<String, Object>> list = finder.find(builder);
        
        for (Map<String, Object> j : list) {
        	// The cast matches the DOUBLE scalar type registered for "kurs" above.
        	Double kurs = (Double)j.get("kurs");
        	if (kurs != null) {
        		sReturn = String.valueOf(kurs);
        	}
        }
        
        return sReturn;
    }
}
