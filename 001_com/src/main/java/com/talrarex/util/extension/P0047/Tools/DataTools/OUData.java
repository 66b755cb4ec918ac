package com.talrarex.util.extension.P0047.Tools.DataTools;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.hibernate.type.StandardBasicTypes;

public class OUData {
    private static Logger log = Logger.getLogger(OUData.class);
    
    /**
     * Zwraca pełną nazwę użytkownika na podstawie jego loginu
     * @param sUserName Nazwa użytkownika zwracana
     * domyślnie
     * @return Prawdziwa nazwa użytkownika jeśli istnieje,
     * nazwa wywołania jeśli wystąpił błąd
     */
    public static String GetRealUserName(String sUserName)
    {
        try
        {
            return Shark.getInstance().getAdminInterface().getUserGroupAdministration().getUserRealName(sUserName);
        } 
        catch (Exception e)
        {
            log.warn("Błąd pobierania pełnej nazwy użytkownika:" + e.getMessage());
            return sUserName;
        }
    }
    /*Pobiera użytkowników dla podanej grupy
    * @param sGroup grupa użytkowników
    */
   
   public static ArrayList<String> pobierzOsobyPoGrupie(String sGroup) {
	   
    	UserFinder uf = FinderFactory.getUserFinder();  	
    	
    	ArrayList<String> ret = new ArrayList<String>();
    	
	    	try {
				
	    		List<User> users = uf.findByGroup(sGroup);
	    		
	    		for (User u : users) {
	    			ret.add(u.getUserName());
	    		}
				
				
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				throw e;
			}
	    	
	    	return ret;
	   
   }
   /**
    * Pobranie listy użytkowników z daną rolą
    * @param role identyfikator roli
    * @return  lista użytkowników z daną rolą
    */
   public static ArrayList<String> getUsersForRole(String role) {
   	
   	// distinct keeps a user who holds the role through several positions from being listed more
   	// than once.
   	String query = "select distinct up.userId as userid "
   			+ "from pm_roles r "
   			+ "join pm_position_role pr on pr.roleid = r.id "
   			+ "join pm_userposition up on pr.positionid = up.positionId where r.roleId = :role";
   	
   	 SQLBuilder builder = new SQLBuilder(query);     

		 builder.addScalar("userid", StandardBasicTypes.STRING);    

		 Map<String, Object> hmWhereCondition = new HashMap<String, Object>();
		 hmWhereCondition.put("role", role);
		 builder.setParameters(hmWhereCondition);
		      
		 SQLFinder finder = FinderFactory.getSQLFinder();
		     
		 List<Map<String,Object>> listOfMaps = finder.find(builder);
		  
		 // A null result is treated as "no users", so callers always get a list.
		 if (listOfMaps == null) {
         	log.debug("listOfMaps == null");         
         	return new ArrayList<String>();             	
         }
		 
         log.debug("size: "+listOfMaps.size());
         
         ArrayList<String> sResult = new ArrayList<String>();
         
		 for (Map<String,Object> mRow : listOfMaps) {
         
          	String login = (String) mRow.get("userid");
          	
          	sResult.add(login);
         } 
         
        
		 return sResult;
   	
   }
   
   /**
    * Pobranie listy użytkowników z daną rolą jako tekst
    * @param role identyfikator roli
    * @return loginy użytkowników z daną rolą rozdzielone średnikami
    */
   public static String getUsersForRoleStr(String role) {
   	
   	ArrayList<String> users = OUData.getUsersForRole(role);
   	  
   	StringBuilder sb = new StringBuilder();
   	
   	for (int i=0; i<users.size(); i++) {
   		
   		String login = users.get(i);
   		sb.append(login);
   		
   		if (i < users.size()-1) 
   			sb.append(";");
   	}
   		
   	log.debug(sb.toString());
   	
   	return sb.toString();
   	
   }
}
