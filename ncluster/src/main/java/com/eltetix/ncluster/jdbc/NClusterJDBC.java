/*
 * Holds fixed string constants naming a catalog, schema, table and component, plus one integer
 * error code.
 */
package com.eltetix.ncluster.jdbc;

/**
 * nCluster JDBC Driver constants
 */
public class NClusterJDBC{
	
	public static final String AD_CATALOG = "FakeCatalog";

	public static final String AD_SCHEMA = "FakeSchema";

	public static final String AD_TABLE = "Person";
	
	public static final String AD_COMPONENT_NAME = "NClusterJDBCDSII";
	
	public static final int AD_ERROR = 101;
}
