/*
 * Builds SQL text for the table helpers, and reads stored queries and column definitions from the
 * database. For inserts, the first list in the data holds the column names and each later list
 * holds one row of values, so every statement shares the header's column list. Lookups go through
 * the SQL finder with named parameters and throw a checked Exception when nothing matches, so
 * callers must handle a missing key.
 */
package com.talrarex.util.extension.P0047.Tools.TableMethods;

import com.talrarex.util.extension.P0047.Tools.DataTools.ListToString;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.type.StandardBasicTypes;

public class QueryCreate
{
    private static Logger log = Logger.getLogger( QueryCreate.class );

    /**
     * Returns one insert statement per data row, in row order; a list holding only the header
     * gives an empty list.
     */
    public static ArrayList< String > insertToTableQuery( String sTableName, List< List< String > > lData )
    {
        String sColumns = getColumnsName( lData );
        String sPermPartQuery = getFirstPartInsertQuery( sTableName, sColumns );
        ArrayList< String > lQuery = new ArrayList< String >();
        
        // Starts at 1 because index 0 is the header, which getColumnsName reads.
        for( int i = 1; i < lData.size(); i++ )
        {
            StringBuffer sb = new StringBuffer();
            List< String > lList = lData.get( i );
            // escape apostrophes so values stay inside their SQL literals
            List< String > lEscaped = new ArrayList< String >();
            for( String sValue : lList )
            {
                // Doubling an apostrophe is how SQL writes a quote inside a string literal; null
                // entries are passed on as null.
                lEscaped.add( sValue == null ? null : sValue.replace( "'", "''" ) );
            }
            // The separator ',' closes one literal and opens the next, so with a prefix ending in
            // (' and the suffix ') the row ["a", "O'Neil"] becomes values ('a','O''Neil').
            String sData = ListToString.convertListToString( lEscaped, "','" );
            sb.append( sPermPartQuery );
            sb.append( sData );
            sb.append( "')" );
            lQuery.add( sb.toString() );
        }
        
        return lQuery;
    }
    
    private static String getFirstPartInsertQuery( String sTableName,
        String sColumns )
    {
        StringBuffer sb = new StringBuffer();
        sb.append( "insert into " );
        sb.append( sTableName );
        sb.append( " (" );
        sb.append( sColumns );
        // The opening quote of the first value is part of this shared prefix, so
        // insertToTableQuery appends only the joined values and the closing ').
        sb.append( " ) values ('" );
        log.debug(sb.toString());
        return sb.toString();
    }
    
    private static String getColumnsName( List< List< String > > lData )
    {
        String sResult = "";
        if( lData != null && lData.size() > 0 )
        {
            List< String > lColName = lData.get( 0 );
            sResult = ListToString.convertListToString( lColName, "," );
            // Column names are lowercased, so a header of ID and Name gives id,name.
            sResult = sResult.toLowerCase();
        }
        return sResult;
    }
    
    /**
     * With no where clause, the statement removes every row of the table.
     */
    public static String deleteAllDataFromTable( String sTableName )
    {
        StringBuffer sb = new StringBuffer();
        sb.append( "delete from " );
        sb.append( sTableName );
        return sb.toString();
    }
    
    /**
     * Returns the query text stored under the key and type; when several rows match, only the
     * first row returned is used.
     */
    public static String getQueryByKey( String sKey, String sQueryType ) throws Exception
    {
        String sQueryIn = "select query from pm_cust_query where datakey = :key and type = :type";
        SQLBuilder builder = new SQLBuilder(sQueryIn);
        builder.addScalar("query", StandardBasicTypes.STRING);
        Map< String, Object > hmWhereCondition = new HashMap< String, Object >();
        hmWhereCondition.put( "key" , sKey );
        hmWhereCondition.put( "type" , sQueryType );
        builder.setParameters(hmWhereCondition);
        SQLFinder finder = FinderFactory.getSQLFinder();
        List< Map< String, Object > > listOfMaps = finder.find(builder);
        
        
        if( listOfMaps != null && listOfMaps.size() > 0 )
        {
            String sQuery = ( String ) listOfMaps.get( 0 ).get("query");
            log.debug( "sQuery: " + sQuery );
            return sQuery;
        }
        // No matching row is an error, not an empty result, so a caller gets either a query or an
        // exception.
        throw new Exception( "Brak zapytania dla klucza " + sKey + ", sQueryType: " +
            sQueryType );
    }

    
    /**
     * Returns each definition as a map with the entries column_name and column_type; it never
     * returns an empty list.
     */
    public static List< Map< String, Object > > getColumnsByKey( String sKey, String sQueryType ) throws Exception
    {
        String sQueryIn =  
                "select column_name, column_type from pm_cust_columns where datakey = :key ";
            SQLBuilder builder = new SQLBuilder(sQueryIn);
            builder.addScalar("column_name", StandardBasicTypes.STRING);
            builder.addScalar("column_type", StandardBasicTypes.STRING);
            Map< String, Object > hmWhereCondition = new HashMap< String, Object >();
            hmWhereCondition.put( "key" , sKey );
            builder.setParameters(hmWhereCondition);
            SQLFinder finder = FinderFactory.getSQLFinder();
            List< Map< String, Object > > listOfMaps = finder.find(builder);
        
        

        if( listOfMaps != null && listOfMaps.size() > 0 )
        {
            return listOfMaps;
        }
        throw new Exception( "Brak definicji kolumn dla klucza " + sKey );
    }

}
