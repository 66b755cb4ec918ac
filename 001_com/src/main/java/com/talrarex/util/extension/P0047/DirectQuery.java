/*
 * Runs native SQL through Hibernate and returns each result row as an Object array. Every entry of
 * the where-condition map is bound as a string named parameter. Scalars are registered in the
 * order of the LinkedHashMap keys, which fixes the position of each column in every row. An offset
 * or limit is applied only when it is positive. One overload works inside a session the caller
 * supplies. The other opens a session from HibernateUtil, runs the query inside a transaction it
 * commits, and rolls back and rethrows on any exception.
 */
package com.talrarex.util.extension.P0047;

import com.talrarex.database.hibernate.HibernateUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.type.AbstractStandardBasicType;
import org.hibernate.type.Type;

public class DirectQuery {
	public static Logger log = Logger.getLogger(DirectQuery.class);
	
	public DirectQuery(){
		
	}
	
	/**
	 * The caller owns the session and any transaction around it, and nothing is committed or
	 * closed here.
	 */
	public List<Object[]> createHibrenateQuery(Session session, String sQuery, int iOffset, int iLimit, LinkedHashMap<String, AbstractStandardBasicType> hmQueryIds, HashMap<String, String> hmWhereCondition) throws Exception
	{
		
		
		SQLQuery sqlQuery = session.createSQLQuery(sQuery);
		HashMap<String, Type> hmHibColumnsType = new HashMap<String, Type>();
		
		//wstawienie warunku where
		Set<String> setWhereCondition = hmWhereCondition.keySet();
		
		for(String sConditionKey:setWhereCondition){
			String sValue = hmWhereCondition.get(sConditionKey);
			log.debug("Condition:"+sConditionKey+" value: "+sValue);
			// Every value is bound as a string, so non-text columns in the where clause depend on
			// the database converting the string.
			sqlQuery.setString(sConditionKey, sValue);
		}
		
		//wstawianie parametrow wyboru
		Set<String> setQueryIds = hmQueryIds.keySet();
		
		// Iterating a LinkedHashMap keeps insertion order, so with keys "a" then "b" each returned
		// row holds a at index 0 and b at index 1.
		for(String sQueryIdsKey:setQueryIds){
			AbstractStandardBasicType type = hmQueryIds.get(sQueryIdsKey);
			sqlQuery.addScalar(sQueryIdsKey, type);
		}
		
		//			dodanie paginacji
		if(iOffset>0)
	        sqlQuery.setFirstResult(iOffset);
	    if(iLimit>0)
	        sqlQuery.setMaxResults(iLimit);
		
	    List<Object[]> result = null;
	    
	    //			zwrotne wykonanie fraz SQL
        

        result = (List<Object[]>)sqlQuery.list();
        
        return result;
		
	}
	
	/**
	 * Fetches its own session and begins a transaction before the try, so a failure to open either
	 * is thrown straight to the caller without a rollback attempt.
	 */
	public List<Object[]> createHibrenateQuery(String sQuery, int iOffset, int iLimit, LinkedHashMap<String, AbstractStandardBasicType> hmQueryIds, HashMap<String, String> hmWhereCondition) throws Exception
	{
		Session session = HibernateUtil.getSession();
		Transaction transaction = session.beginTransaction();
	    List<Object[]> result = null;
		
        try
        {
		List<Object[]> resultTmp = createHibrenateQuery(session, sQuery, iOffset, iLimit, hmQueryIds, hmWhereCondition);
		
		SQLQuery sqlQuery = session.createSQLQuery(sQuery);
		HashMap<String, Type> hmHibColumnsType = new HashMap<String, Type>();
		
		//wstawienie warunku where
		Set<String> setWhereCondition = hmWhereCondition.keySet();
		
		for(String sConditionKey:setWhereCondition){
			String sValue = hmWhereCondition.get(sConditionKey);
			log.debug("Condition:"+sConditionKey+" value: "+sValue);
			sqlQuery.setString(sConditionKey, sValue);
		}
		
		//wstawianie parametrow wyboru
		Set<String> setQueryIds = hmQueryIds.keySet();
		
		for(String sQueryIdsKey:setQueryIds){
			AbstractStandardBasicType type = hmQueryIds.get(sQueryIdsKey);
			sqlQuery.addScalar(sQueryIdsKey, type);
		}
		
//			dodanie paginacji
		if(iOffset>0)
	        sqlQuery.setFirstResult(iOffset);
	    if(iLimit>0)
	        sqlQuery.setMaxResults(iLimit);
		
//			zwrotne wykonanie fraz SQL
        
        log.debug("Query: "+sqlQuery.getQueryString());
        
	        result = (List<Object[]>)sqlQuery.list();

		    // The commit happens only after the list call returns, so a query failure falls into
		    // the catch block with the transaction still open.
		    transaction.commit();
        }
        
        catch (Exception e)
        {
        	try
	        {
	        	// Rollback is attempted only if the session is still open. A failure of the
	        	// rollback itself is logged under the original exception's message, and the
	        	// original exception is then rethrown.
	        	if ( transaction!=null && session.isOpen() )
	        	{
	        		transaction.rollback();
	        	}
	        }
	        catch (HibernateException he)
	        {
	        	log.error(e.getMessage(), he);
	        }
        	throw e;
        
		}
        return result;
		
	}
	
}
