/*
 * Static helpers for the P0047 workflow built on the workflow platform services. They round and
 * format numbers, resolve user logins to display names, e-mail addresses, numbers, superiors,
 * group members or role members, and format dates. They also draw zero-padded numbers from
 * database sequences and check whether an activity holds a document of a given class. generatePDF
 * renders a template to PDF with document indexes copied from process variables and attaches the
 * archived file to the process. dodajKomentarzDzisiaj stores a comment stamped with the current
 * time.
 */
package com.talrarex.util.extension.P0047;

import com.talrarex.CUF.util.extension.DocTemplates2Pdf.PrepeareDoc;
import com.talrarex.database.ActionTable;
import com.talrarex.database.CommentsTable;
import com.talrarex.database.DBManagement;
import com.talrarex.database.DocClassTable;
import com.talrarex.util.UsersManagement;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.structure.RoleService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.database.sequence.SequenceUtils;
import com.valdador.pwfl.persistence.comments.CommentDAO;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfservice.UserGroupAdministration;

public class P0047Tools {
	
	private static Logger log = Logger.getLogger(P0047Tools.class);
	
    /**
     * DecimalFormat is not thread-safe, so this shared instance is only used inside the
     * synchronized format2.
     */
    private static final DecimalFormat DF_KWOTA = new DecimalFormat("0.00");
	public static double round2(double liczba)
    {
        // Rounds half up at two decimals, for example 1.236 gives round(123.6) = 124, then 1.24.
        // round4 does the same at four decimals.
        return (double)Math.round(liczba * 100D) / 100D;
    }

    public static double round4(double liczba)
    {
        return (double)Math.round(liczba * 10000D) / 10000D;
    }

    public static synchronized String format2(Double liczba)
    {
        // A null amount gives an empty string, and otherwise the value is rounded to two places
        // before formatting, so 1.236 prints as "1.24".
        if(liczba == null)
            return "";
        else
            return DF_KWOTA.format(round2(liczba.doubleValue()));
    }

    public static String pobierzPrzelozonego(String pracownik)
    {
    	log.debug("pracownik: "+pracownik);
    	String answer="";
    	ArrayList<String> sSuperiors = UsersManagement.getUserSuperior(pracownik);
    	// Takes the first entry of the superiors list, and returns "" when the list is empty.
    	if(sSuperiors.size()>0) //najpierw bezposredni przelozony
    		answer = sSuperiors.get(0);
    	
    	log.debug("return: "+answer);
        return answer;
    }
    
    public static List<String> pobierzOsobyPoGrupie(String nazwaGrupy)
    {
    	List<String> answer = new ArrayList<String>();
    	UserFinder uf = FinderFactory.getUserFinder();
    	try
    	{
    		List<User> users_from_group = uf.findByGroup(nazwaGrupy);
    		for(User user : users_from_group)
    		{
    			answer.add(user.getUserName());
    		}
    	}
    	catch(Exception e){}
        return answer;
    }
    
    public static String getRealNameForUserId(String userId)
	{
		log.trace("************ getRealNameForUserId(userId=" + userId + ") ************");
		UserService us = ServiceFactory.getUserService();
		User user = us.getUser(userId);
		String userName = "";
		
		try
		{
		    if(user != null)
		    {		    
		        String userFirstName = user.getFirstName();
		        
		        String userLastName = user.getLastName();
		            
		        // First name only gives that name, last name only gives the last name, both give
		        // "first last", and neither gives the login followed by " (login)". An unknown
		        // user gives "".
		        if(userFirstName != null)
		            userName = userFirstName;
		        if(userLastName != null)
		        {
		            if(!userName.equalsIgnoreCase(""))
		                userName += (" " + userLastName);
		            else
		                userName = userLastName;
		        }
		        
		        if(userName.equals(""))
		            userName = userId + " (login)";
		    }
		}
		catch( Exception e )
		{
		    log.error( e.getMessage(), e );
		}
		
		return userName;
	}
    
    public static String getRealNameLastFirst(String sUserLogin)
	{
		String sResult = sUserLogin;
		UserService us = ServiceFactory.getUserService();
		User user = us.getUser(sUserLogin);
		if(user == null)
			return sResult;
		
		String firstName = user.getFirstName();
		String lastName = user.getLastName();
		// The login is returned unchanged unless the user exists and both names are non-null, and
		// the order is last name then first name.
		if(firstName!=null && lastName!=null){
			sResult = lastName + " "+firstName;
		}
		
		return sResult;
	}
    
    public static String getUserEmail(String sUserLogin){
    	
		String result = "";
		UserService us = ServiceFactory.getUserService();
		User user = us.getUser(sUserLogin);
		// Returns "" for an unknown user, and otherwise whatever getEmail returns, which may
		// itself be null.
		if(user!=null)
			result = user.getEmail();
		return result;
		
	}
    
    /**
     * Appends a newline after every element, so the result ends with "\n" and an empty list gives
     * "".
     */
    public static String KomentarzJakoString(List<String> list){
    	StringBuffer sb = new StringBuffer();
    	Iterator<String> iter = list.iterator();
    	while (iter.hasNext()) {
    	sb.append(iter.next());
    	sb.append("\n");
    	}
    	return sb.toString();
    	
    }
    
    /**
     * lTime is milliseconds since the epoch, and the result is formatted in the JVM's default time
     * zone.
     */
    public static String getDate(String sDataFormat, long lTime)
	{
		Date dt = new Date(lTime);
		
		return getDate(dt,sDataFormat);
	}
	
	public static String getDate(Date dDate, String sDataFormat)
	{
		// A new SimpleDateFormat is built on each call because instances of that class are not
		// thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat(sDataFormat);
		
		String sDate = sdf.format(dDate);
		
		return sDate;
	}
	
	//zwraca aktualna date w podanym formacie
	public static String getCurrentDate(String sDataFormat)
	{
		Date dt = new java.util.Date();
		
		return getDate(dt,sDataFormat);
	}
    
    public static String generateNextValue(String sValue, int iPosNr)
	{
		// Slashes become underscores to form the sequence name, for example "A/B" uses sequence
		// "seq_A_B".
		sValue = sValue.replace("/", "_");
		long lNr = SequenceUtils.nextValue("seq_"+sValue);
		// One is added to the value from the sequence, and the result is left-padded with zeros to
		// iPosNr digits, so 41 with 5 digits gives "00042". Longer numbers are not truncated.
		lNr++;
		
		return String.format("%0"+iPosNr+"d", lNr).toString();
	}
	
    public static String getUserNumber(String sUserLogin)
	{
    	String result = "";
    	UserService us = ServiceFactory.getUserService();
    	User user = us.getUser(sUserLogin);
    	if(user!=null)
    		result = user.getNumber();
		return result;
	}
    
    public static String checkDocument(String processId, String sActivityId, String sDocClass)
    {
    	// Returns the string "TAK" when the activity holds at least one document of the named
    	// class, and "NIE" otherwise.
    	String result = "NIE";
    	DocumentFinder df = FinderFactory.getDocumentFinder();
    	DBManagement dbm = new DBManagement();
    	
    	DocClassTable docClass = dbm.getDocClassByName(sDocClass);
    	Long doc_id=docClass.getId();
    	log.debug("docclass: "+sDocClass+", id: "+doc_id);
    	List<WfDocument> dokumenty = df.getDocumentsFromActivity(processId, sActivityId);
    	for(WfDocument dokument : dokumenty)
    	{
    		Long id = dokument.getDocumentClassId();
    		log.trace("id: "+id);
    		// Compared with equals because both ids are Long objects, for which == would compare
    		// references.
    		if(id.equals(doc_id))
    		{
    			result = "TAK";
    			break;
    		}
    	}
    	log.debug("result: "+result);
    	
    	return result;
    }
    
    public static String getUsersForRole(String pack_id, String actdef_id, String role)
    {
    	log.trace("******************** getUsersForRole *******************");
    	RoleService rs = ServiceFactory.getRoleService();
    	// The role is looked up by package, activity definition and role name, and its id selects
    	// the users.
    	Role rola = rs.getRole(pack_id, actdef_id, role);
    	UserFinder uf = FinderFactory.getUserFinder();
    	List<User> users = uf.findByRoleId(rola.getId());
    	String result = "";
    	try
    	{
	    	StringBuffer sb = new StringBuffer();
	    	for(User user : users)
	    	{
	    		sb.append(user.getUserName());
	    		sb.append(";");
	    	}
	    	// Logins are joined with ";" and the trailing separator is dropped, so users a and b
	    	// give "a;b".
	    	result = removeSemi(sb.toString());
	    	log.debug("UserList with "+role+": "+result);
    	}
    	catch(Exception e)
    	{
    		log.error(e.getMessage(),e);
    	}
    	log.debug("return: "+result);
    	return result;
    }
    
    private static String removeSemi(String value)
	{
		// Drops the last character of any non-empty string and returns an empty string unchanged.
		if(value.compareToIgnoreCase("") != 0)
			value = value.substring(0, value.length()-1);
	    return value;
	}
    
    /**
     * Builds the PDF from the template, copies the process values into the document indexes, and
     * attaches the archived file to the process. Every error, including the id check, is logged
     * here and passed on to the caller.
     */
    public static void generatePDF(String sActivityId, String sProcessId, Map<String, Object> mProcessContextMap, String sPath, List<Boolean> lWhichTables, List<Boolean> lWhichHeaders, String sDocClassName) throws Exception
	{
		try
		{
			// Work continues when at least one id is present. If the context map is null or empty,
			// the method returns without doing anything and without an error.
			if (sProcessId != null || sActivityId != null)
			{
				if (mProcessContextMap != null && mProcessContextMap.size()>0)
				{
					log.debug("scieżka pliku ze wozrem: ".concat(sPath));
					log.debug("klasa dokumentów: ".concat(sDocClassName));
					Map<String, Object> optionalParameters = new HashMap<String, Object>();
					optionalParameters.put("variablesMarker", "@");
					optionalParameters.put("whichTables", lWhichTables);
					optionalParameters.put("whichHeaders", lWhichHeaders);
					
					DBManagement dbm = new DBManagement();
					//wyciągnięcie indeksow z metryczki
					DocClassTable docClass = dbm.getDocClassByName(sDocClassName);
					HashMap<String, Object> hmDocClassIndecies = new HashMap<String, Object>();
					ArrayList<ActionTable> alActions = DBManagement.GetAllActions(docClass.getId().toString());
					if(alActions!=null && alActions.size()>0)
					{
						for(int k=0; k<alActions.size(); k++)
		        		{
		        			ActionTable actionTable = alActions.get(k);
		        			
		        			// An action applies when the process id, or the activity id if the
		        			// process id is null, contains the action's value as a substring.
		        			if((sProcessId != null ? sProcessId : sActivityId).contains(actionTable.getActionValue()))
		        	        {
		        	        	if(actionTable.getActionSource().compareTo("changeProcessData")==0)
		        	            {
		        	                if(actionTable.getActionType().compareTo("rewriteIdxFromProcessToDoc")==0)
		        	                {
		        	                	String indeciesMappings = actionTable.getActionValue2();
		        	                	// actionValue2 holds pairs like
		        	                	// "docIdx=procVar&docIdx2=procVar2". Each document index
		        	                	// receives the value of the named process variable.
		        	                	if(indeciesMappings!=null && indeciesMappings.trim().compareToIgnoreCase("")!=0)
		        	                	{
		        	                		String[] sSets = indeciesMappings.split("&"); //rozbicie po stringach
		        	                		for(int f=0; f<sSets.length; f++)
		        	                		{
		        	                			String[] sSet = sSets[f].split("="); //rozbicie stringa: 0: sIdx=1: sWf
		        	                			// Pairs without exactly one "=" are skipped. A
		        	                			// variable missing from the context maps to null and
		        	                			// later appears as "key=null".
		        	                			if(sSet.length == 2)
		        	                			{
		        	                				Object tmp = mProcessContextMap.get(sSet[1]);//wyciagniecie wartosci indeksu procesowego
		        	                    			hmDocClassIndecies.put(sSet[0], tmp);
		        	                			}
		        	                		}
		        	                	}
		        	                }
		        	            }
		        	        }
		        		}
					}
					
					int noOfIndexes = hmDocClassIndecies.size();
					String[] indexes = new String[noOfIndexes];
					
					int i=0;
					// The order of the entries follows HashMap iteration, not the order of the
					// mappings in the action value.
					for(String key : hmDocClassIndecies.keySet())
					{
						indexes[i] = key+"="+hmDocClassIndecies.get(key);
						log.debug(i+": "+indexes[i]);
						i++;
					}
					
					optionalParameters.put("documentIndices", indexes);
					
					log.debug("Generowanie dokumentu PDF");
			
					Long docId = PrepeareDoc.createPdfAndSaveInArchive(sPath, sDocClassName, mProcessContextMap, sProcessId, optionalParameters);
					
					// The document is attached only when the archive returns a positive id. It is
					// located by file id and document class id and attached under the user
					// "admin".
					if(docId != null && docId>0)
					{
						log.debug("podlaczanie pod proces, fileid: "+ docId);
						DocumentService documentService = ServiceFactory.getDocumentService();
						DocumentFinder documentFinder = FinderFactory.getDocumentFinder();
						
						DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
						//szukanie ID klasy dokumentu
						DocumentClass documentClass = documentClassService.getDocumentClass(sDocClassName);
						WfDocument wfDocument = documentFinder.findByFileId(docId, documentClass.getId());
						documentService.attachDocumentToProcess(wfDocument, "admin", sProcessId, sActivityId);
					}		
				}
			}
			else
			{
				throw new Exception("Błędny processId i/lub activityId");
			}
		}
		catch (Exception ex)
		{
			log.error("Generowanie metryczki nie powiodło się ");
			log.error(ex.getMessage(), ex);
			throw ex;
		}
	}
    
    public static void dodajKomentarzDzisiaj(String processId, String activityId, String errorMsg)
    {
    	// A null message adds nothing. Otherwise the comment is stored under the user "admin" with
    	// the current time in milliseconds.
    	if(errorMsg==null)
    		return;
    	Date dDate = new Date();
    	Long lTime = dDate.getTime();
    	CommentsTable ctComment = new CommentsTable(processId, activityId, "admin", errorMsg, lTime);
    	CommentDAO.addComment(ctComment);
    }
    
    /**
	 * @param sUserLogin
	 * @return Imię i nązwisko na podstawie identyfikatora użytkownika
	 */
	public static String getRealName(String sUserLogin)
	{
		String sResult = sUserLogin;
		UserGroupAdministration uga = Shark.getInstance().getAdminInterface().getUserGroupAdministration();

		// Names stay null if the engine lookup throws, so the login is returned. As in
		// getRealNameLastFirst, both names must be present to get "last first".
		String sFirstName = null, sLastName = null;
		try {
			sFirstName = uga.getUserFirstName(sUserLogin);
			sLastName = uga.getUserLastName(sUserLogin);
		} catch (BaseException e) {
			e.printStackTrace();
		}
		
		if(sFirstName!=null && sLastName!=null){
			sResult = sLastName + " "+sFirstName;
		}
		
		return sResult;
		
	}
    
}
