/*
 * Holds one external database connection setting, as a numeric id, a name, a URL, a driver name, a
 * login and a password. Each field is read and written through a plain getter and setter, and no
 * value is checked or changed on the way in or out.
 */
package com.talrarex.database.externalDBConf;

/**
 * Konfiguracja polaczenia z zewnetrzna baza danych (tabela externaldbconf).
 */
public class ExternalDBConf
{

    /**
     * The id is a primitive long, so an instance whose id was never set reads 0.
     */
    private long id;

    private String externalDBConfName;

    private String url;

    private String driver;

    private String login;

    private String password;

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getExternalDBConfName()
    {
        return externalDBConfName;
    }

    public void setExternalDBConfName(String externalDBConfName)
    {
        this.externalDBConfName = externalDBConfName;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getDriver()
    {
        return driver;
    }

    public void setDriver(String driver)
    {
        this.driver = driver;
    }

    public String getLogin()
    {
        return login;
    }

    public void setLogin(String login)
    {
        this.login = login;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }
}
