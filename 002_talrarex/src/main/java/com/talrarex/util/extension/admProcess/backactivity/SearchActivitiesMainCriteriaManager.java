package com.talrarex.util.extension.admProcess.backactivity;

import java.util.Iterator;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Klasa udostepniajaca metody do operowania na tabeli z kryterium podstawowym
 * wyszukiwania zadan do cofniecia zdefiniowanych dla danego procesu
 * */
public class SearchActivitiesMainCriteriaManager {

	
	/**
	 * Metoda dodaje nowe kryterium podstawowe dla wyszukiwania zadan dla danego procesu
	 *         
	 * @param criterion '- kryterium podstawowe do dodania
	 *        
	 * @throws HibernateException - zgloszona, gdy wystapil blad aplikacyjny
	 *                              hibernate
	 * @throws Exception          - zgloszona, gdy wystapil blad
	 */
    public static void save(SearchActivitiesMainCriteria criterion) throws HibernateException, Exception
    {
        // Each call opens its own session and transaction and commits before returning. The
        // session is closed in finally whatever the outcome.
        Session session = null;
        Transaction transaction = null;
        try 
        {
            session = BackCommentHibernateUtil.getSession();
            
            // Checked before beginTransaction, so a missing or closed session fails with a clear
            // message.
            if (session == null || !session.isOpen())
                throw new HibernateException("Sesja jest null lub zamknieta!");
            
            transaction = session.beginTransaction();
            session.save(criterion);
            transaction.commit();
            return ;
        } catch (HibernateException e)
            {
                throw e;
            }catch (Exception e)
            {   
                throw e;
            }finally
            {
                try 
                {
                    // Releases the session held by the helper, then also closes the local
                    // reference if it is still open.
                    BackCommentHibernateUtil.closeSession();
                    if (session != null && session.isOpen())
                    {
                        session.close();
                    }
                } catch(HibernateException he)
                {
                    // An exception thrown here replaces any exception already propagating from the
                    // try block.
                    throw he;
                }
            }
    }    

	/**
     * Metoda uaktualnia kryterium podstawowe dla wyszukiwania zadan dla danego procesu
     * 
     * @param criterion '- kryterium podstawowe do uaktualnienia
     * 
     * @throws HibernateException - zgloszona, gdy wystapil blad aplikacyjny
     *                              hibernate
     * @throws Exception          - zgloszona, gdy wystapil blad
     */
	public static void update(SearchActivitiesMainCriteria criterion) throws HibernateException, Exception
	{
		Session session = null;
		Transaction transaction = null;
		try
		{
			session = BackCommentHibernateUtil.getSession();
			if (session == null || !session.isOpen())
				throw new HibernateException("Sesja jest null lub zamknieta!");
			transaction = session.beginTransaction();
			// The criterion passed here may come from an earlier, already closed session. update
			// reattaches it and writes its state to the row with its id.
			session.update(criterion);
			transaction.commit();
			return;
		}catch (HibernateException e)
        {
            throw e;
        }catch (Exception e)
        {   
            throw e;
        }finally
        {
            try
            {
            	BackCommentHibernateUtil.closeSession();
                if (session != null && session.isOpen())
                {
                    session.close();
                }
            } catch(HibernateException he)
            {
                throw he;
            }
        }
	}

	/**
     * Metoda usuwa kryterium podstawowe dla wyszukiwania zadan
     * 
     * @param criterion '- kryterium podstawowe do usuniecia
     * 
     * @throws HibernateException - zgloszona, gdy wystapil blad aplikacyjny
     *                              hibernate
     * @throws Exception          - zgloszona, gdy wystapil blad
     */
	public static void delete(SearchActivitiesMainCriteria criterion) throws HibernateException, Exception
	{
		Session session = null;
		Transaction transaction = null;
		try
		{
			session = BackCommentHibernateUtil.getSession();
			if (session == null || !session.isOpen())
				throw new HibernateException("Sesja jest null lub zamknieta!");
			transaction = session.beginTransaction();
			
			session.delete(criterion);
			
			transaction.commit();
			return;
		}catch (HibernateException e)
        {
            throw e;
        }catch (Exception e)
        {   
            throw e;
        }finally
        {
            try
            {
            	BackCommentHibernateUtil.closeSession();
                if (session != null && session.isOpen())
                {
                    session.close();
                }
            } catch(HibernateException he)
            {
                throw he;
            }
        }
	}


	/**
	 * Metoda usuwa wszystkie kryteria podstawowe dla wyszukiwania zadan 
	 * 
	 * @throws HibernateException - zgloszona, gdy wystapil blad aplikacyjny
	 *                              hibernate
	 * @throws Exception          - zgloszona, gdy wystapil blad
	 */
	public static void deleteAll() throws HibernateException, Exception
	{
		// Every criterion is loaded first, then each is removed through delete, which commits in
		// its own transaction. An error stops the loop, and the rows removed before it stay
		// removed. With an empty table nothing is done.
		List<SearchActivitiesMainCriteria> allCriteria;
		
		allCriteria = SearchActivitiesMainCriteriaManager.getAll();
		
		try
		{
			Iterator<SearchActivitiesMainCriteria> itr = allCriteria.iterator();
	        while (itr.hasNext())
	        {
	        	SearchActivitiesMainCriteria criterion = itr.next();
	            delete(criterion);
	        }
			return;
		}catch (HibernateException e)
        {
            throw e;
        }catch (Exception e)
        {   
            throw e;
        }
	}
	
	/**
     * zwraca liste wszystkich kryteriow podstawowych dla wyszukiwania zadan
     * 
     * @throws HibernateException - zgloszona, gdy wystapil blad aplikacyjny
     *                              hibernate
     * @throws Exception          - zgloszona, gdy wystapil blad
     * @return List - lista wszystkich kryteriow podstawowych wyszukiwania zadan
     */
    public static List<SearchActivitiesMainCriteria> getAll()throws HibernateException, Exception
    {
        List<SearchActivitiesMainCriteria> result = null;
        Session session = null;
        Transaction transaction = null;
        try 
        {
            
            session = BackCommentHibernateUtil.getSession();
            if (session == null || !session.isOpen())
                throw new HibernateException("Sesja jest null lub zamknieta!");
            transaction = session.beginTransaction();
            // Returns an empty list when the table has no rows.
            result = session.createCriteria(SearchActivitiesMainCriteria.class).list();
            transaction.commit();
            return result;
        }catch (HibernateException e)
        {
            throw e;
        }catch (Exception e)
        {
            throw e;
        }finally
        {
            try 
            {
            	BackCommentHibernateUtil.closeSession();
                if (session != null && session.isOpen())
                {
                    session.close();
                }
            } catch(HibernateException he)
            {
                throw he;
            }
        }
    }
	
	
	
	/**
	 * Metoda zwraca kryterium podstawowe wyszukiwania zadan do cofniecia dla procesu o zadanym identyfikatorze 
	 * definicji
	 * 
	 * @param sProcessDefId identyfikator definicji procesu [String]
	 * @return {@link SearchActivitiesMainCriteria} lub null jesli taka 
	 *         konfiguracja nie istnieje
	 * @throws Exception jesli wystapi blad
	 * @throws HibernateException gdy wystapi blad hibernate
	 */
	public static SearchActivitiesMainCriteria getCriterionByProcessDefId(String sProcessDefId)
			throws HibernateException, Exception
	{
		SearchActivitiesMainCriteria criterion = null;
		Session session = null;
        Transaction transaction = null;
        try
        {
            session = BackCommentHibernateUtil.getSession();
            if (session == null || !session.isOpen())
                throw new HibernateException("Sesja jest null lub zamknieta!");
            transaction = session.beginTransaction();
            
            // uniqueResult returns null when no row matches and throws a HibernateException when
            // more than one row matches. Callers therefore rely on at most one criterion per
            // process definition.
            criterion = (SearchActivitiesMainCriteria) session.createQuery(
                    "from SearchActivitiesMainCriteria where processDefId=:pDefId").
                    setParameter("pDefId", sProcessDefId).uniqueResult();
    
            transaction.commit();
        } catch(HibernateException e)
        {
            // The transaction is null if getting or checking the session failed, so a rollback is
            // attempted only once a transaction was begun.
            if (transaction != null && session.isOpen())
            {
                try
                {
                    transaction.rollback();
                } catch(HibernateException he)
                {
                    throw he;
                }
            }
            throw e;
        } finally
        {
            try
            {
            	BackCommentHibernateUtil.closeSession();
                if (session != null && session.isOpen())
                {
                    session.close();
                }
            } catch(HibernateException he)
            {
                throw he;
            }
        }
        // The returned criterion is detached because its session is already closed. update and
        // delete reattach it in a new session.
        return criterion;		
	}

}
