/*
 * Builds and hands out a Hibernate SessionFactory from BackCommentHibernate.cfg.xml, with the
 * file's dialect property rewritten to the dialect that HibernateUtil.getDialect() reports.
 * rebuildSessionFactory finds the file next to this class, either inside its jar or under its
 * class directory, parses it to a DOM and patches it with setDialectInHibernate before building.
 * When a step yields nothing, it configures from the resource name and keeps the file's own
 * dialect. getSessionFactory and getSession rebuild lazily while the shared static factory is
 * null, and getSession keeps one open Session per thread, which closeSession closes and clears.
 * Errors are logged rather than thrown, so callers can receive null.
 */
package com.talrarex.util.extension.admProcess.backactivity;

import com.talrarex.CUF.util.extension.CUFTools;
import com.talrarex.database.hibernate.HibernateUtil;

import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.dialect.Dialect;

public class BackCommentHibernateUtil
{

  public static Logger log = Logger.getLogger(BackCommentHibernateUtil.class);

  /**
   * Used three ways: as the jar entry name, as the file name appended to the class directory, and
   * as the classpath resource name in the fallback configure calls.
   */
  private static String BACKCOMMENT_HIBERNATE = "BackCommentHibernate.cfg.xml";

  /**
   * Made anew by every call to rebuildSessionFactory, so the mapping is never added twice.
   */
  private static Configuration configuration = new Configuration();

  /**
   * Shared by all threads; null means not built yet, dropped by initSessionFactory, or a rebuild
   * that threw before building.
   */
  private static SessionFactory sessionFactory;
  
  /**
   * Holds each thread's current Session; getSession fills it and closeSession empties it.
   */
  private static final ThreadLocal threadLocal = new ThreadLocal();

  private BackCommentHibernateUtil(){}
  
  /**
   * Closing and dropping the factory makes the next getSessionFactory or getSession call build it
   * again.
   */
  public static synchronized void initSessionFactory()
  {
    log.trace("************* initSessionFactory() **************");
    try
    {
      // If close throws, the catch skips the assignment below, so the old reference stays in
      // place.
      if(sessionFactory != null)
      {
        sessionFactory.close();
      }
      sessionFactory = null;
    }
    catch(Exception e)
    {
      log.error(e.getMessage(), e);
    }
  }
  
  /**
   * Starts from a new Configuration, chooses one of several ways to configure it, then builds the
   * factory. Any exception skips the build, so sessionFactory keeps whatever value it had before
   * the call.
   */
  public static synchronized void rebuildSessionFactory()
  {
    
    log.trace("************* rebuildSessionFactory() **************");
    InputStream is = null;
    JarFile jarFile = null;
    String xmlContent = "";
    org.w3c.dom.Document xmlFile = null;
    try
    {
      configuration = new Configuration();
      String dialectProperty = "";
      Dialect dialect = HibernateUtil.getDialect();
      if(dialect != null)
      {
        // The dialect's string form is written into the dialect property of the parsed file.
        dialectProperty = dialect.toString();
        // This is where the class was loaded from; a path ending in ".jar" means the config is
        // read as an entry of that jar.
        String sJarFilePath = BackCommentHibernateUtil.class.getProtectionDomain()
          .getCodeSource().getLocation().getPath().toString();
        
        if(sJarFilePath != null)
        {
          if (sJarFilePath.endsWith(".jar") || sJarFilePath.endsWith(".JAR")) 
          {
            log.info("Poczatkowa sciezka do pliku hibernate biblioteki " +
                "Common Used Functions: "+sJarFilePath);
            jarFile = new JarFile(sJarFilePath);
            // A missing entry makes the stream call throw, so the catch logs it and no new factory
            // is built.
            JarEntry jarEntry = jarFile.getJarEntry(BACKCOMMENT_HIBERNATE);
            is = jarFile.getInputStream(jarEntry);
            xmlContent = CUFTools.convertXMLFileToStringFromInputStream(is);
            xmlFile = CUFTools.convertStringToXMLFile(xmlContent);
            // A null DOM leads to configuring from the resource name, so the dialect written in
            // the file itself is used.
            if(xmlFile!=null)
            {
              xmlFile = setDialectInHibernate(xmlFile, dialectProperty);
              configuration.configure(xmlFile);
              log.info("Ustawiono dialekt na "+dialectProperty);
            }
            else
            {
              configuration.configure(BACKCOMMENT_HIBERNATE);
              log.warn("Ustawiono domyslny dialekt dla Postgres. " +
              "Moze to spowodowac niepoprawne dzialanie biblioteki " +
                "Common Used Functions");
            }
          } 
          else
          {
            String filePath = "";
            // Running from a class directory: the path is cut before the package folders. For
            // example "/x/classes/com/talrarex/" becomes "/x/classes/BackCommentHibernate.cfg.xml".
            int pos = sJarFilePath.lastIndexOf("com/talrarex");
            // Only a path containing the package folders can be cut back to the directory that
            // holds the config file; otherwise the resource-name fallback is used.
            if(pos != -1)
            {
              sJarFilePath = sJarFilePath.substring(0, pos);
              log.info("Poczatkowa sciezka do pliku hibernate biblioteki " +
                  "Common Used Functions: "+sJarFilePath);
              // Avoids a doubled slash, so "/x/classes/" and "/x/classes" both give
              // "/x/classes/BackCommentHibernate.cfg.xml".
              if(sJarFilePath.endsWith("/"))
              {
                filePath = sJarFilePath + BACKCOMMENT_HIBERNATE;
              }
              else
              {
                filePath = sJarFilePath + "/" + BACKCOMMENT_HIBERNATE;
              }
              xmlContent = CUFTools.convertXMLFileToStringFromFilePath(filePath);
              xmlFile = CUFTools.convertStringToXMLFile(xmlContent);
              if(xmlFile!=null)
              {
                xmlFile = setDialectInHibernate(xmlFile, dialectProperty);
                configuration.configure(xmlFile);
                log.info("Ustawiono dialekt na "+dialectProperty);
              }
              else
              {
                configuration.configure(BACKCOMMENT_HIBERNATE);
                log.warn("Ustawiono domyslny dialekt dla Postgres. " +
                "Moze to spowodowac niepoprawne dzialanie biblioteki " +
                  "Common Used Functions");
              }
            }
            else
            {
              configuration.configure(BACKCOMMENT_HIBERNATE);
              log.warn("Ustawiono domyslny dialekt dla Postgres. " +
                "Moze to spowodowac niepoprawne dzialanie biblioteki " +
                "Common Used Functions");
            }
          }
        }
        else
        {
          configuration.configure(BACKCOMMENT_HIBERNATE);
          log.warn("Ustawiono domyslny dialekt dla Postgres. " +
            "Moze to spowodowac niepoprawne dzialanie biblioteki " +
            "Common Used Functions");
        }
      }
      else
      {
        configuration.configure(BACKCOMMENT_HIBERNATE);
        log.warn("Ustawiono domyslny dialekt dla Postgres. " +
          "Moze to spowodowac niepoprawne dzialanie biblioteki " +
          "Common Used Functions");
      }
      // Reached only when one of the branches above has configured the object without throwing.
      sessionFactory = configuration.buildSessionFactory();
      log.info("Stworzono konfiguracje Hibernate dla biblioteki " +
          "Common Used Functions z pliku "+BACKCOMMENT_HIBERNATE);
    }
    catch(Exception e)
    {
      log.error(e.getMessage(), e);
    }
    finally
    {
      // The jar entry stream and the jar are closed here.
      try
      {
        if (is != null)
          is.close();
        if (jarFile != null)
          jarFile.close();
      }
      catch (Exception e)
      {
        log.error(e.getMessage(), e);
      }
    }
  }

  /**
   * Builds the factory on first use; the result is null if that build failed.
   */
  public static synchronized SessionFactory getSessionFactory()
  {
    log.trace("************* getSessionFactory() **************");
    try
    {
      if(sessionFactory == null)
      {
        rebuildSessionFactory();
      }

    }
    catch(Exception e)
    {
      log.error(e.getMessage(), e);
    }
    return sessionFactory;
  }

  public static synchronized Session getSession()
    throws HibernateException
  {
    log.trace("************* getSession() **************");
    Session session = null;
    try
    {

      // An open session on this thread is reused. A missing or closed one is replaced, and null is
      // stored when no factory could be built.
      session = (Session)threadLocal.get();
      if(session == null || !session.isOpen())
      {
        if(sessionFactory == null)
        {
          rebuildSessionFactory();
        }
        session = (sessionFactory != null) ? sessionFactory.openSession() : null;
        threadLocal.set(session);
      }
     
    }
    catch(Exception e)
    {
      log.error(e.getMessage(), e);
    }
    return session;
  }

  /**
   * Not synchronized because it touches only the calling thread's own slot. The slot is cleared
   * before close, so even if close throws, the next getSession on this thread opens a new session.
   */
  public static void closeSession()
    throws HibernateException
  {
    log.trace("************* closeSession() **************");
    try
    {
     
      Session session = (Session)threadLocal.get();
      threadLocal.set(null);
      if(session != null)
      {
        session.close();
      }
      
    }
    catch(Exception e)
    {
      log.error(e.getMessage(), e);
    }
  }
  
  /**
   * Changes the DOM in place and returns the same object. Only the first "dialect" property (name
   * matched ignoring case) under the first session-factory element is rewritten. Without that
   * element, or without a text child, the exception is logged and the document comes back
   * unchanged.
   */
  private static org.w3c.dom.Document setDialectInHibernate(
      org.w3c.dom.Document hibernateFile, String dialectProperty)
  {
    String dialectPropertyName = "dialect";
    String propertyName = "";
    try
    {
      org.w3c.dom.NodeList sessionFactoryList = hibernateFile.getElementsByTagName(
      "session-factory");
      org.w3c.dom.Element sessionFactoryElem = (org.w3c.dom.Element)sessionFactoryList.item(0);
      org.w3c.dom.NodeList propetryList = sessionFactoryElem.getElementsByTagName(
          "property");
      for(int i=0;i<propetryList.getLength();i++)
      {
        org.w3c.dom.Element propertyElem = (org.w3c.dom.Element)propetryList.item(i);
        propertyName = propertyElem.getAttribute("name");
        if(propertyName.equalsIgnoreCase(dialectPropertyName))
        {
          // Replaces the property's first child, its text, so <property
          // name="dialect">A</property> ends up holding the new dialect string.
          propertyElem.getChildNodes().item(0).setNodeValue(dialectProperty);
          return hibernateFile;
        }
      }
    } 
    catch (Exception e)
    {
      log.error(e.getMessage(), e);
    }
    return hibernateFile;
  }

}
