/*
 * Wraps persistence of ExternalDBConf entities in static Hibernate helpers that all follow one
 * pattern: obtain a session from HibernateUtil, reject a null or closed one, run a single
 * operation inside its own transaction, commit, and close the session in finally. The write
 * methods pass one entity through. The read methods return all rows, the rows for one name ordered
 * by url, or the id of a row matching five fields. deleteAll, an instance method, reads the full
 * list first and then deletes entries one at a time, each through a separate session and
 * transaction.
 */
package com.talrarex.database.externalDBConf;

import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class ExternalDBConfManager
{

    public static void save(ExternalDBConf oneConf)
        throws HibernateException, Exception
    {
        Session session = null;
        Transaction transaction = null;
        try
        {

            session = com.talrarex.database.hibernate.HibernateUtil.getSession();
            // A null or closed session is turned into a HibernateException before any transaction
            // starts, and finally then has nothing to close.
            if (session == null || !session.isOpen())
                throw new HibernateException("Sesja jest null lub zamknieta!");
            transaction = session.beginTransaction();

            // save assigns the entity an identifier and schedules the insert, which the commit
            // below flushes to the database.
            session.save(oneConf);

            transaction.commit();

        }
        catch (HibernateException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            // The isOpen check avoids closing a session twice, and closing here ends the session
            // even when commit threw.
            if (session != null && session.isOpen())
                session.close();

        }

    }

    public static void update(ExternalDBConf oneConf)
        throws Exception
    {
        Session session = null;
        Transaction transaction = null;
        try
        {
            session = com.talrarex.database.hibernate.HibernateUtil.getSession();
            if (session == null || !session.isOpen())
                throw new HibernateException("Sesja jest null lub zamknieta!");
            transaction = session.beginTransaction();
            // update reattaches a detached instance to this session, so the object passed in must
            // carry an existing identifier.
            session.update(oneConf);
            transaction.commit();
        }
        catch (HibernateException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw e;
        }

        finally
        {
            if (session != null && session.isOpen())
                session.close();
        }
    }

    public static void delete(ExternalDBConf oneConf)
        throws Exception
    {
        Session session = null;
        Transaction transaction = null;
        try
        {
            session = com.talrarex.database.hibernate.HibernateUtil.getSession();
            if (session == null || !session.isOpen())
                throw new HibernateException("Sesja jest null lub zamknieta!");
            transaction = session.beginTransaction();
            session.delete(oneConf);
            transaction.commit();
        }

        catch (HibernateException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            if (session != null && session.isOpen())
                session.close();
        }
    }

    public static List<ExternalDBConf> getExternalDBConfForName(String name)
    {
        List<ExternalDBConf> result = null;
        Session session = null;
        Transaction transaction = null;
        try
        {
            session = com.talrarex.database.hibernate.HibernateUtil.getSession();
            if (session == null || !session.isOpen())
                throw new HibernateException("Sesja jest null lub zamknieta!");
            transaction = session.beginTransaction();
            // Binds name to the ident parameter; when no row matches, the list is empty, not null.
            result = session.createQuery("from ExternalDBConf where externaldbconfname=:ident order by url").setParameter("ident", name).list();
            transaction.commit();
            return result;
        }
        catch (HibernateException e)
        {
            throw e;
        }
        finally
        {
            // Once the session closes, the returned entities are detached, so lazy associations
            // not yet loaded can no longer be initialized.
            if (session != null && session.isOpen())
                session.close();

        }
    }

    public void deleteAll()
        throws Exception
    {
        // The list is loaded and its session closed before any deletion, so the deletes do not
        // share the read session.
        List<ExternalDBConf> allConfList = getAll();
        try
        {
            // Each delete commits on its own; if one throws, the loop stops and entries deleted
            // before it stay deleted.
            for (ExternalDBConf oneConf : allConfList)
                delete(oneConf);
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    public static List<ExternalDBConf> getAll()
    {
        List<ExternalDBConf> result = null;
        Session session = null;
        Transaction transaction = null;
        try
        {
            session = com.talrarex.database.hibernate.HibernateUtil.getSession();
            if (session == null || !session.isOpen())
                throw new HibernateException("Sesja jest null lub zamknieta!");
            transaction = session.beginTransaction();
            // A criteria with no restrictions returns every ExternalDBConf row, in no guaranteed
            // order.
            result = session.createCriteria(ExternalDBConf.class).list();
            transaction.commit();
            return result;
        }
        catch (HibernateException e)
        {
            throw e;
        }
        finally
        {
            if (session != null && session.isOpen())
                session.close();
        }
    }

    public static long checkExistence(String sName, String sUrl, String sDriver, String sLogin, String sPassword)
        throws Exception
    {
        ExternalDBConf conf = null;
        Session session = null;
        Transaction transaction = null;
        // -1 is the value returned when no row matches.
        long result = -1;
        try
        {
            session = com.talrarex.database.hibernate.HibernateUtil.getSession();
            if (session == null || !session.isOpen())
                throw new HibernateException("Sesja jest null lub zamknieta!");
            transaction = session.beginTransaction();
            // All five fields must match exactly; uniqueResult yields null for no row and throws
            // NonUniqueResultException if two or more rows match.
            conf = (ExternalDBConf)session.createQuery("from ExternalDBConf where externalDBConfName=:sName and url=:sUrl and driver=:sDriver and login=:sLogin and password=:sPassword").setParameter("sName", sName).setParameter("sUrl", sUrl).setParameter("sDriver", sDriver).setParameter("sLogin", sLogin).setParameter("sPassword", sPassword).uniqueResult();
            transaction.commit();
            // For example, a name that exists but with a different password yields no row, and the
            // method returns -1.
            if (conf == null)
                return result;
            return conf.getId();
        }
        catch (HibernateException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            if (session != null && session.isOpen())
                session.close();

        }
    }
}
