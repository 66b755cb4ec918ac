/*
 * Runs a SQL query against an external database whose connection settings are looked up by name,
 * and returns the rows as a list of column-name to string maps. P0047getDataFromExternalDB chains
 * the steps: it looks up the configuration, connects with connectToExternalDB using the first
 * match, runs executeQuery, then closes the connection itself. executeQuery closes only its
 * Statement, so the caller owns the connection.
 */
package com.talrarex.util.extension.P0047.db;

import com.talrarex.database.externalDBConf.ExternalDBConf;
import com.talrarex.database.externalDBConf.ExternalDBConfManager;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class P0047ConnectToDB {


	private static Logger log = Logger.getLogger(P0047ConnectToDB.class);
	

	public static ArrayList<HashMap<String, String>> P0047getDataFromExternalDB(String conName, String query) 
	{

		// Returned as null if the configuration lookup or the query fails; a query with no rows
		// gives an empty list instead.
		ArrayList<HashMap<String, String>> list = null;
 
		List<ExternalDBConf> conf = null;

		try {
			conf = ExternalDBConfManager.getExternalDBConfForName(conName);
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage(), e);
		}
		if(conf != null) {
			Connection con = null;
			try {
				// Only the first configuration for the name is used; an empty configuration list
				// throws here and the method also returns null.
				con = connectToExternalDB(conf.get(0));
				list = executeQuery(con, query);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (con != null) {
					try {
						con.close();
					} catch (SQLException e) {
						log.error(e.getMessage(), e);
					}
				}
			}

		}
		return list;
	}



	public static Connection connectToExternalDB(ExternalDBConf conParams) throws Exception {
		Connection con = null;

		String url = conParams.getUrl();
		String driver = conParams.getDriver();
		String login =  conParams.getLogin();
		String password = conParams.getPassword();


		try {
			// A driver class that cannot be loaded is only logged, and the connection is still
			// attempted with whatever drivers DriverManager already knows.
			if (driver != null)
				Class.forName(driver);

		} catch (Exception e) {

			log.debug("Niepoprawny sterownik");
			log.error(e.getMessage(), e);
		}
		try {
			
			con = DriverManager.getConnection(url, login, password);
			if (con.isClosed() || con == null) {
				log.error("Brak polaczenia z zewnetrzna baza danych");
				throw new Exception("Nie mo\u0139\u013dna nawiazac polaczenia z baza");


				
			} else {
				log.info("Uzyskano polaczenie z " + url);
			}

			
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}

		return con;
	}

	public static ArrayList<HashMap<String, String>> executeQuery(Connection con, String query) throws Exception {
		log.trace("************************* executeQuery(Connection, query=" + query + ") ********************");
		ArrayList<HashMap<String, String>> results = null;


		Statement stmt = null;
		ResultSet rset = null;
		try {

			results = new ArrayList<HashMap<String, String>>();

			Date dtStart = new Date();
			log.debug("Wykonanie zapytania: " + query);
			DatabaseMetaData metaData = con.getMetaData();

			// Dirty reads are requested when the database supports them, so rows from uncommitted
			// transactions may appear; the isolation level stays set on the connection afterwards.
			if (metaData.supportsTransactionIsolationLevel(Connection.TRANSACTION_READ_UNCOMMITTED)) {
				con.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			}

			stmt = con.createStatement();


			rset = stmt.executeQuery(query);

			ResultSetMetaData rsmd = rset.getMetaData();
			int numColumns = rsmd.getColumnCount();

			while (rset.next()) {
				HashMap<String, String> oneRow = new HashMap<String, String>();

				for (int i = 1; i < numColumns + 1; i++) {
					String columnName = rsmd.getColumnName(i);
					// Values are fetched by column name and SQL NULL becomes an empty string; two
					// columns with the same name collapse into one map key.
					String value = rset.getString(columnName);
					if (value == null)
						value = "";

					oneRow.put(columnName, value);
				}

				results.add(oneRow);
			}

			log.debug("Ilosc zwroconych wynikow: " + results.size());
			Date dtEnd = new Date();
			// Elapsed milliseconds between the two Date snapshots, covering execution and row
			// reading.
			log.debug("Przyblizony czas wykonania zapytania: " + ((dtEnd.getTime() - dtStart.getTime())));

			return results;
		} catch (Exception e) {
			throw e;
		}

		finally {
				if (stmt != null) stmt.close();
			
		}
	}

}
