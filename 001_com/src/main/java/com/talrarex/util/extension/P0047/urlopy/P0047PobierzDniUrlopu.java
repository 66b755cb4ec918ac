/*
 * Looks up leave balances for an employee by name in an external database table and returns the
 * rows as maps from column alias to value.
 */
package com.talrarex.util.extension.P0047.urlopy;

import com.talrarex.util.extension.P0047.db.P0047ConnectToDB;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class P0047PobierzDniUrlopu
{
	private static Logger log = Logger.getLogger(P0047PobierzDniUrlopu.class);

	//metoda która zwraca dni urlopu dla podanego uzytkownika
	public static ArrayList<HashMap<String, String>> pobierzDniUrlopu(String realname)
	{
		ArrayList<HashMap<String, String>> list = null;

		// apostrofy podwojone, aby nazwa nie mogla zamknac literalu SQL
		String safeRealname = String.valueOf(realname).replace("'", "''");
		
		String query = "select upt.nazwisko as nazwisko, upt.imie_pierwsze as imie, upt.nazwisko + ' ' +" +
				" upt.imie_pierwsze as realname, jakie_dni as jakie_dni,  upt.dni_zostalo as do_wykorzystania, upt.ile_wykorzystano as wykorzystane_dni,  upt.IZ_Dni as biezace_dni, upt.Dni_Ur_ZPR as zalegle_dni, f.nazwaskrocona as firma from dbo.urlopyDlaObiegu " +
				" as upt join dbo.Firmy as f on upt.id_firmy = f.id where  upt.nazwisko + ' ' + upt.imie_pierwsze like '%"+safeRealname+"%'";
		log.debug(query);
		list = P0047ConnectToDB.P0047getDataFromExternalDB("tabela_urlopow", query);

		return list;

	}
}
