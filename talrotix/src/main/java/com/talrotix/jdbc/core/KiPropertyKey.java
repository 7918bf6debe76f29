package com.talrotix.jdbc.core;

import com.simba.dsi.utilities.DSIPropertyKey;

/**
 * The string values, not the constant names, are the property names that settings must spell, so
 * changing a value changes which setting is read.
 */
public class KiPropertyKey extends DSIPropertyKey
{
	/** one string containing all connect info, username, login, basic auth, etc */
	public static final String KI_URL = "URL";
        /** primary MidaDex URL in case of HA ring */
	public static final String KI_PRIMARY_URL = "PrimaryURL";
	/** clear username */
	public static final String KI_USERNAME = "UID";
    /** clear password */
    public static final String KI_PASSWORD = "PWD";
    /** http timeout when sending to MidaDex */
    public static final String KI_TIMEOUT = "Timeout";
    /** whether to bypass SSL Cert Check */
    public static final String KI_BYPASS_CERT_CHECK = "BypassSslCertCheck";
    /** path for Cert */
    public static final String KI_CERT_PATH = "SslCACertPath";
    /** password for Cert */
    public static final String KI_CERT_PASSWORD = "SslCACertPassword";
    /** if set, do a prepared statement in one server request */
    public static final String KI_COMBINE_PREPARE_AND_EXECUTE = "CombinePrepareAndExecute";
    /** 1 = minimal 2 = none other = include all parameters */
    public static final String KI_COMBINE_RESULTS = "CombineResults";
    /** if set, disable auto discovery */
    public static final String KI_DISABLE_AUTO_DISCOVERY = "DisableAutoDiscovery";
    /** if set, disable connection failover */
    public static final String KI_DISABLE_FAILOVER = "DisableFailover";
    /** disable multihead ingest when using bulk insert */
    public static final String KI_DISABLE_MULTIHEAD_INSERT = "DisableMultiheadInsert";
    /** if set, do not compress encoded data */
    public static final String KI_DISABLE_SNAPPY = "DisableSnappy";
    /** if set, will throw exceptions when invalid values are inserted into various types of columns */
    public static final String KI_ERROR_MODE = "ErrorMode";
    /** if set, setAutoCommit(false) will be accepted but ignored */
    public static final String KI_FAKE_TRANSACTIONS = "FakeTransactions";
    /** used as the ReadComment value but for the LOAD INFILE command */
    public static final String KI_FILE_READ_COMMENT = "FileReadCommentChar";
    /** used as the ReadDelimiter value but for the LOAD INFILE command */
    public static final String KI_FILE_READ_DELIMITER = "FileReadDelimiter";
    /** used as the ReadEscapeChar value but for the LOAD INFILE command */
    public static final String KI_FILE_READ_ESCAPE_CHAR = "FileReadEscapeChar";
    /** used as the ReadHasHeader value but for the LOAD INFILE command */
    public static final String KI_FILE_READ_HAS_HEADER = "FileReadHasHeader";
    /** used as the ReadInitialClear value but for the LOAD INFILE command */
    public static final String KI_FILE_READ_INITIAL_CLEAR = "FileReadInitialClear";
    /** used as the ReadLimit value but for the LOAD INFILE command */
    public static final String KI_FILE_READ_LIMIT = "FileReadLimit";
    /** used as the ReadNullString value but for the LOAD INFILE command */
    public static final String KI_FILE_READ_NULL_STRING = "FileReadNullString";
    /** used as the ReadQuoteChar value but for the LOAD INFILE command */
    public static final String KI_FILE_READ_QUOTE_CHAR = "FileReadQuoteChar";
    /** used as the ReadSkip value but for the LOAD INFILE command */
    public static final String KI_FILE_READ_SKIP = "FileReadSkip";
    /** if set to 0, no logging if > 0, log with logger level if > 1, log everything */
    public static final String KI_LOG_LEVEL = "LogLevel";
    /** if set, all statements will fail except for SELECT statements */
    public static final String KI_READ_ONLY = "ReadOnly";
    /** used to override the fetch size of result sets */
    public static final String KI_ROWS_PER_FETCH = "RowsPerFetch";
    /** used to override the number of rows per insertion */
    public static final String KI_ROWS_PER_INSERTION = "RowsPerInsertion";
    /** if set, will allow SSL hostname mismatch */
    public static final String KI_SSL_ALLOW_HOST_MISMATCH = "SslAllowHostMismatch";
    /** if set, will override the system timezone in various operations within the driver */
    public static final String KI_TIME_ZONE_OVERRIDE = "TimeZoneOverride";
    /** whether to truncate input strings for insert as needed */
    public static final String KI_TRUNCATE_STRINGS = "TruncateStrings";
    /** override java default path for trusted truststore */
    public static final String KI_TRUSTED_STORE_PATH = "TrustedStorePath";
    /** whether to use ordered column if found for various operations */
    public static final String KI_USE_KEY_LOOKUP = "UseKeyLookup";

    public static final String KI_IMPERSONATE_USER = "ImpersonateUser";

    /** If set, drivers will append a LIMIT statement to the SQL that you pass. */
    public static final String KI_LIMIT = "Limit";

    /** Set to TRUE to disable any flushing conducted by MidaDex */
    public static final String KI_NO_SYNC = "NoSync";

    /** Used to automatically turn on or turn off paging table usage. '-1' - let MidaDex determine whether to use paging tables for the queries; '0' - do not use paging tables; '1' - force table persist/paging to be used for all queries for the session. */
    public static final String KI_PAGING_TABLE_TTL = "PagingTableTtl";

    /** If set, drivers will use the provided schema name to access the table. */
    public static final String KI_SCHEMA = "Schema";

    /** TTL is used for new paging tables - set a value that will last while you are executing requests for pages */
    public static final String KI_TTL = "TTL";


    // extended property keys
    public static final String KI_COST_BASED_OPTIMIZATION = "CostBasedOptimization";
    /**
     * These keys have no per-key notes. KI_RULE_BASED_OPTIMIZATIONS and KI_SSQ_OPTIMIZATIONS have
     * plural constant names but singular values.
     */
    public static final String KI_DISTRIBUTED_JOINS = "DistributedJoins";
    public static final String KI_IGNORE_EXISTING_PK = "IgnoreExistingPk";
    public static final String KI_LATE_MATERIALIZATION = "LateMaterialization";
    public static final String KI_PARALLEL_EXECUTION = "ParallelExecution";
    public static final String KI_PLAN_CACHE = "PlanCache";
    public static final String KI_RESULTS_CACHING = "ResultsCaching";
    public static final String KI_RULE_BASED_OPTIMIZATIONS = "RuleBasedOptimization";
    public static final String KI_SSQ_OPTIMIZATIONS = "SsqOptimization";
    public static final String KI_UPDATE_ON_EXISTING_PK = "UpdateOnExistingPk";
    public static final String KI_USE_APPROX_COUNT_DISTINCT = "UseApproxCountDistinct";
    public static final String KI_VALIDATE_CHANGE = "ValidateChange";
}
