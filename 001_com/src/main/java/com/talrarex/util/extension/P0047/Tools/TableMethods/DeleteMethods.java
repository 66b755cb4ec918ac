/*
 * Empties a table: QueryCreate builds an unconditional delete, and QueryExecute runs it in one
 * transaction.
 */
package com.talrarex.util.extension.P0047.Tools.TableMethods;

public class DeleteMethods
{
    public static void deleteAllDataFromTable( String sTableName )
    {
        String sQuery = QueryCreate.deleteAllDataFromTable(sTableName);
        QueryExecute.deleteTable( sQuery );
    }
}
