/*
 * Stand-in for the platform's Hibernate helpers.
 */
package com.valdador.cuf.database;

import java.sql.Blob;
import java.sql.SQLException;

import javax.sql.rowset.serial.SerialBlob;

public class HibernateHelper
{
	public static Blob createBlob(byte[] bytes) throws SQLException
	{
		return new SerialBlob(bytes);
	}
}
