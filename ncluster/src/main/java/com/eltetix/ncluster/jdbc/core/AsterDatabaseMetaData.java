/*
 * Answers JDBC metadata questions about SQL keywords and scalar function names with fixed text
 * instead of asking the server. Each of the five overridden getters returns a static
 * comma-separated constant, or an empty string for system functions. Results therefore never vary
 * by connection, and no state is read or changed. Everything else, including connection handling
 * and logging, is inherited from SDatabaseMetaData, whose constructor receives the parent
 * connection and logger.
 */
package com.eltetix.ncluster.jdbc.core;

import com.simba.jdbc.SConnection;
import com.simba.jdbc.SDatabaseMetaData;
import com.simba.support.ILogger;

import java.sql.SQLException;

/**
 * The constructor is protected, so only subclasses or code in this package can build an instance.
 * None of the getters below use the connection or logger the instance was built with.
 */
public class AsterDatabaseMetaData extends SDatabaseMetaData {

    /**
     * Any SQLException thrown while the superclass sets itself up reaches the caller unchanged,
     * and no object is produced in that case.
     */
    protected AsterDatabaseMetaData(SConnection parentConnection,
            ILogger logger) throws SQLException {
        // The super call must come first in a Java constructor; it hands the parent connection and
        // logger to the inherited implementation.
        super(parentConnection, logger);
    }

    /**
     * A comma separated list of the database's SQL keywords.
     *
     * @return the list
     * @exception SQLException if a database access error occurs
     */
    @Override
    public String getSQLKeywords() throws SQLException {
        // Returns the same shared string on every call without a server round trip, so the
        // declared SQLException never comes from this body. A caller splitting on commas gets one
        // lowercase word per token.
        return keywords;
    }

    /**
     * Built by concatenating literals, so every fragment but the last must end in a comma.
     * Dropping the comma after case would fuse it with the next entry into casecast, which a
     * caller splitting on commas would see as a single unknown word. The last entry, zone, has no
     * trailing comma, so the list ends without an empty token. Being a compile-time constant, it
     * is ready even though it is declared after the method that returns it.
     */
    private final static String keywords = "abort,absolute,access,action,add,admin,after,aggregate,all,also,"
            + "alter,analyse,analyze,and,any,array,as,asc,assertion,assignment,asymmetric,at,authorization,backward,before,between,binary,bit,bool,boolean,both,by,cache,called,cascade,"
            + "case,"
            + "cast,"
            + "chain,"
            + "char,"
            + "character,"
            + "characteristics,"
            + "check,"
            + "checkpoint,"
            + "class,"
            + "close,"
            + "cluster,"
            + "coalesce,"
            + "collate,"
            + "column,"
            + "comment,"
            + "commit,"
            + "committed,"
            + "connection,"
            + "constraint,"
            + "constraints,"
            + "conversion,"
            + "convert,"
            + "converttz,"
            + "copy,"
            + "create,"
            + "createrole,"
            + "createuser,"
            + "cross,"
            + "csv,"
            + "currentdate,"
            + "currentrole,"
            + "currenttime,"
            + "currenttimestamp,"
            + "currentuser,"
            + "cursor,"
            + "cycle,"
            + "database,"
            + "date,dateadd,datesub,datetrunc,datetime,"
            + "day,"
            + "deallocate,"
            + "dec,"
            + "decimal,"
            + "declare,"
            + "default,"
            + "defaults,"
            + "deferrable,"
            + "deferred,"
            + "definer,"
            + "delete,"
            + "delimiter,"
            + "delimiters,"
            + "desc,"
            + "dimension,"
            + "disable,"
            + "distinct,"
            + "do,"
            + "domain,"
            + "double,"
            + "dow,"
            + "doy,"
            + "drop,"
            + "each,"
            + "else,"
            + "enable,"
            + "encoding,"
            + "encrypted,"
            + "end,"
            + "escape,"
            + "except,"
            + "excluding,"
            + "exclusive,"
            + "execute,"
            + "exists,"
            + "explain,"
            + "external,"
            + "extract,"
            + "fact,"
            + "false,"
            + "fetch,"
            + "first,"
            + "for,"
            + "force,"
            + "forward,"
            + "freeze,"
            + "from,"
            + "full,"
            + "function,"
            + "global,"
            + "grant,"
            + "granted,"
            + "greatest,"
            + "group,"
            + "handler,"
            + "having,"
            + "header,"
            + "hold,"
            + "hour,"
            + "ilike,"
            + "immediate,"
            + "immutable,"
            + "implicit,"
            + "in,"
            + "including,"
            + "increment,"
            + "index,"
            + "inherit,"
            + "inherits,"
            + "initially,"
            + "inner,"
            + "inout,"
            + "input,"
            + "insensitive,"
            + "insert,"
            + "instead,"
            + "integer,"
            + "intersect,"
            + "interval,"
            + "into,"
            + "invoker,"
            + "is,"
            + "isnull,"
            + "isolation,"
            + "join,"
            + "key,"
            + "lancompiler,"
            + "language,"
            + "large,"
            + "last,"
            + "leading,"
            + "least,"
            + "left,"
            + "level,"
            + "like,"
            + "limit,"
            + "listen,"
            + "load,"
            + "local,"
            + "localtime,"
            + "localtimestamp,"
            + "location,"
            + "lock,"
            + "login,"
            + "match,"
            + "maxvalue,"
            + "minute,"
            + "minvalue,"
            + "mode,"
            + "month,"
            + "move,"
            + "names,"
            + "national,"
            + "natural,"
            + "nchar,"
            + "new,"
            + "next,"
            + "no,"
            + "nocreatedb,"
            + "nocreaterole,"
            + "nocreateuser,"
            + "noinherit,"
            + "nologin,"
            + "none,"
            + "nosuperuser,"
            + "not,"
            + "nothing,"
            + "notify,"
            + "notnull,"
            + "nowait,"
            + "null,"
            + "nullif,"
            + "numeric,"
            + "object,"
            + "of,"
            + "off,"
            + "offset,"
            + "oids,"
            + "old,"
            + "on,"
            + "only,"
            + "operator,"
            + "option,"
            + "or,"
            + "order,"
            + "out,"
            + "outer,"
            + "overlaps,"
            + "overlay,"
            + "owner,"
            + "partial,"
            + "partition,"
            + "password,"
            + "placing,"
            + "position,"
            + "postgres,"
            + "precision,"
            + "prepare,"
            + "prepared,"
            + "preserve,"
            + "primary,"
            + "prior,"
            + "privileges,"
            + "procedural,"
            + "procedure,"
            + "quarter,"
            + "quote,"
            + "read,"
            + "recheck,"
            + "references,"
            + "reindex,"
            + "relative,"
            + "release,"
            + "rename,"
            + "repeatable,"
            + "replace,"
            + "reset,"
            + "restart,"
            + "restrict,"
            + "returns,"
            + "revoke,"
            + "right,"
            + "role,"
            + "rollback,"
            + "row,"
            + "rows,"
            + "rule,"
            + "savepoint,"
            + "schema,"
            + "scroll,"
            + "second,"
            + "security,"
            + "select,"
            + "sequence,"
            + "serializable,"
            + "session,"
            + "sessionuser,"
            + "set,"
            + "setof,"
            + "share,"
            + "show,"
            + "similar,"
            + "simple,"
            + "smallint,"
            + "some,"
            + "sqlnocache,"
            + "stable,"
            + "start,"
            + "statement,"
            + "statistics,"
            + "stdin,"
            + "stdout,"
            + "storage,"
            + "strict,"
            + "substring,"
            + "superuser,"
            + "symmetric,"
            + "sysid,"
            + "system,"
            + "table,"
            + "tablespace,"
            + "temp,"
            + "template,"
            + "temporary,"
            + "text,"
            + "then,"
            + "time,"
            + "timestamp,"
            + "tinyint,"
            + "to,"
            + "toast,"
            + "trailing,"
            + "transaction,"
            + "treat,"
            + "trigger,"
            + "trim,"
            + "true,"
            + "truncate,"
            + "trusted,"
            + "type,"
            + "uncommitted,"
            + "unencrypted,"
            + "union,"
            + "unique,"
            + "unknown,"
            + "unlisten,"
            + "until,"
            + "update,"
            + "user,"
            + "using,"
            + "vacuum,"
            + "valid,"
            + "validator,"
            + "values,"
            + "varchar,"
            + "varying,"
            + "verbose,"
            + "view,"
            + "volatile,"
            + "week,"
            + "when,"
            + "where,"
            + "with,"
            + "without,"
            + "work,"
            + "write,"
            + "year,"
            + "zone";
    /**
     * Get a comma separated list of string functions.  These are the
     * <i>XOPEN</i> string function names rather
     * that the native database names.
     *
     * @return the list
     * @exception SQLException if a database access error occurs
     */
    @Override
    public String getStringFunctions() throws SQLException {
        // No server query is made; the same 13-name list comes back on every call, regardless of
        // the connection.
        return stringFunctions;
    }

    /**
     * Thirteen names: ten in the first literal and three in the second. The trailing comma after
     * space in the first literal is what separates it from substring when the two are joined.
     */
    private static final String stringFunctions =
            "ascii,char,concat,lcase,left,length,ltrim,repeat,rtrim,space,"
            + "substring,ucase,replace";

    /**
     * Get a comma separated list of math functions.  These are the
     * <i>XOPEN</i> math function names rather
     * that the native database names.
     *
     * @return the list
     * @exception SQLException if a database access error occurs
     */
    @Override
    public String getNumericFunctions() throws SQLException {
        // Returns the fixed 23-name list. Like the other getters it performs no database access,
        // so the declared SQLException does not arise from this body.
        return numericFunctions;
    }

    /**
     * Twelve names in the first literal plus eleven in the second give 23. The comma after log at
     * the end of the first literal keeps log and log10 apart once the literals are joined.
     */
    private static final String numericFunctions =
            "abs,acos,asin,atan,atan2,ceiling,cos,cot,degrees,exp,floor,log,"
            + "log10,mod,pi,power,radians,round,sign,sin,sqrt,tan,truncate";

    /**
     * {@inheritDoc}
     *
     * <p>This returns a blank String.
     *
     * @return {@inheritDoc}
     * @exception SQLException {@inheritDoc}
     */
    @Override
    public String getSystemFunctions() throws SQLException {
        // An empty string advertises no system functions. A caller using String.split on commas
        // still gets one empty token, not zero, so it has to skip blank entries to count none.
        return "";
    }

    /**
     * Get a comma separated list of time and date functions.
     *
     * @return the list
     * @exception SQLException if a database access error occurs
     */
    @Override
    public String getTimeDateFunctions() throws SQLException {
        // Returns the fixed 16-name list from the constant below; no part of the value depends on
        // the connection.
        return timeDateFunctions;
    }

    /**
     * Ten names in the first literal and six in the continuation lines give 16. Each continuation
     * except the last, timestampadd, ends in a comma so adjacent names stay separate.
     */
    private final static String timeDateFunctions = "curdate,curtime,dayname,dayofmonth,dayofweek,dayofyear,hour,minute,month,monthname,"
            + "now,"
            + "quarter,"
            + "second,"
            + "week,"
            + "year,"
            + "timestampadd";
}
