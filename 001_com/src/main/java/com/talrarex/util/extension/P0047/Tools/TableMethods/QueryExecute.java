/*
 * Runs prepared SQL strings through a Hibernate session and wraps a paged read. Both write methods
 * check that the session exists and is open, start a transaction, run native SQL, commit, and log
 * the number of affected rows. On a HibernateException they roll back if a transaction was begun,
 * then rethrow the original exception. The read method passes its arguments to DirectQuery and
 * turns any failure into an unchecked HibernateException.
 */
package com.talrarex.util.extension.P0047.Tools.TableMethods;

import com.talrarex.util.extension.P0047.DirectQuery;
import com.talrarex.database.hibernate.HibernateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.type.AbstractStandardBasicType;

public class QueryExecute
{
    private static Logger log = Logger.getLogger(QueryExecute.class);
    
    /**
     * All statements share one transaction, so a failing insert also rolls back the rows that
     * earlier statements in the list added; an empty list commits with zero rows.
     */
    public static void insertIntoTable( ArrayList< String > lQuery )
        throws HibernateException
    {
        log.trace("************************* insertIntoTable ********************");
        Session session = null;
        Transaction transaction = null;
        try
        {
            session = HibernateUtil.getSession();
            // Both checks throw before beginTransaction, so transaction is still null and the
            // catch block skips the rollback.
            if( session == null  )
            {
                throw new HibernateException(
                    "Sesja jest null lub zamknieta!");
            }
            else if( !session.isOpen() )
            {
                throw new HibernateException(
                    "Sesja jest null lub zamknieta!");
            }
            transaction = session.beginTransaction();
            
            Iterator< String > iter = lQuery.iterator();
            String sQuery = "";
            int rows = 0;
            while( iter.hasNext() )
            {
                sQuery = iter.next();
                // Sums the count from each statement: three single-row inserts give rows = 3 in
                // the log.
                rows += session.createSQLQuery( sQuery ).executeUpdate();
            }
            transaction.commit();
            log.debug("Operacja INSERT na tabeli zostala wykonana. Dodano " +
                rows + " wierszy");
            
        }
        catch( HibernateException he )
        {
            log.error(he.getMessage(), he);
            log.error(he.fillInStackTrace());
            try
            {
                if( transaction != null )
                    transaction.rollback();
            }
            catch(HibernateException heRollback)
            {
                // A failed rollback is only logged, so the caller still receives the original
                // exception, not the rollback one.
                log.error(he.getMessage(), heRollback);

            }
            throw he;
        }
    }
    
    public static void deleteTable( String sQuery )
        throws HibernateException
    {
        log.trace("************************* deleteTable ********************");
        Session session = null;
        Transaction transaction = null;
        try
        {
            session = HibernateUtil.getSession();
            if( session == null  )
            {
                throw new HibernateException(
                    "Sesja jest null lub zamknieta!");
            }
            else if( !session.isOpen() )
            {
                throw new HibernateException(
                    "Sesja jest null lub zamknieta!");
            }
            transaction = session.beginTransaction();
            // Unlike insertIntoTable, this runs exactly one statement in its transaction.
            int rows = session.createSQLQuery( sQuery ).executeUpdate();
            transaction.commit();
            log.debug("Operacja DELETE na tabeli zostala wykonana. Usunieto " +
                rows + " wierszy");
            
        }
        catch( HibernateException he )
        {
            log.error(he.getMessage(), he);
            log.error(he.fillInStackTrace());
            try
            {
                if( transaction != null )
                    transaction.rollback();
            }
            catch(HibernateException heRollback)
            {
                log.error(he.getMessage(), heRollback);

            }
            throw he;
        }
    }
    
    /**
     * Wraps any exception from DirectQuery in a HibernateException, which is unchecked, so callers
     * need no throws clause.
     */
    public static List< Object[] > getDataFromTable( String sQuery, 
        LinkedHashMap< String, AbstractStandardBasicType > hmQueryIds,
        HashMap< String, String > hmWhereCondition, String sOrder, int iLimit, 
        int iOffset )
    {
        DirectQuery dc = new DirectQuery(); 
        List< Object[] > response = new ArrayList< Object[] >();
        try
        {
            // The arguments go in the order offset then limit, the reverse of this method's
            // parameter order.
            response =
                dc.createHibrenateQuery( sQuery, iOffset, iLimit, hmQueryIds, hmWhereCondition);
        }
        catch( Exception e )
        {
            e.printStackTrace();
            log.error( e.getMessage(), e );
            throw new HibernateException( e );
        }
        
        return response;
    }
}
