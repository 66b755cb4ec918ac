/*
 * Turns a header row plus data rows into one insert statement per data row, then runs them all in
 * a single transaction.
 */
package com.talrarex.util.extension.P0047.Tools.TableMethods;

import java.util.ArrayList;
import java.util.List;

public class InsertMethods
{
    public static void insertToTable( List< List< String > > lData, String sFilePath, String sFileName, String sTableName )
    {
        ArrayList< String > lQuery = QueryCreate.insertToTableQuery( sTableName, lData );
        QueryExecute.insertIntoTable( lQuery );
    }
}
