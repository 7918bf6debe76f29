/*
 * Holds a version string in a public static field that any code can reassign.
 */
package com.talrotix.jdbc.core;

public class Version
{
    public static String versionString = "7.2.0.5.20240416093207";
}
