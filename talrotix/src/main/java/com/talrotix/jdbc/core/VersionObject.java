/*
 * Parses a dotted version once into numeric parts and orders versions by comparing those parts
 * from left to right. A shorter version is padded with zeros, so "7.1" equals "7.1.0" and "7.10"
 * sorts after "7.9".
 */
package com.talrotix.jdbc.core;

/**
 * A dotted version such as "7.1.2.0", compared part by part as numbers; missing parts count as 0.
 */
public class VersionObject implements Comparable<VersionObject>
{
    private final String m_version;
    private final long[] m_parts;

    public VersionObject(String version)
    {
        m_version = version;
        String[] parts = version.split("\\.");
        m_parts = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Keeps only the leading digits of each part. "2rc1" gives 2, while "beta" and "-1"
            // give 0. A digit run longer than a long can hold makes parseLong throw.
            String digits = parts[i].replaceAll("\\D.*", "");
            m_parts[i] = digits.isEmpty() ? 0 : Long.parseLong(digits);
        }
    }

    @Override
    public int compareTo(VersionObject other)
    {
        for (int i = 0; i < Math.max(m_parts.length, other.m_parts.length); i++) {
            long mine = i < m_parts.length ? m_parts[i] : 0;
            long theirs = i < other.m_parts.length ? other.m_parts[i] : 0;
            if (mine != theirs) {
                return Long.compare(mine, theirs);
            }
        }
        return 0;
    }

    @Override
    public String toString()
    {
        // Returns the text exactly as given, not a rebuilt form of the parsed parts.
        return m_version;
    }
}
