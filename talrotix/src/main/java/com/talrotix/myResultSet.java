/*
 * Wraps a JDBC ResultSet and renders each column value as display text in one of two styles, isql
 * mode or the default. Callers can hide raw columns with ignoreThisColumn. After that, every
 * accessor takes a 1-based position among the visible columns, and col2ndx maps it back to the raw
 * JDBC index. getString chooses the formatting by the column's SQL type. Number formats fix '.' as
 * the decimal separator and 'e' as the exponent separator. Dates, times and timestamps are read
 * and printed in the zone held by kisql.optTZ, through the shared calendar and the formatters set
 * up in the constructor. getColumnCount and colPrintfFlags give a printf-style caller the visible
 * column count and the justification flag for each column.
 */
package com.talrotix;

import com.midadex.util.json.JsonUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.Array;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Locale;

class myResultSet {

	/**
	 * Indexed by raw JDBC column number, so slot 0 is never used. true marks a column hidden from
	 * every accessor.
	 */
	@SuppressWarnings("unused")
private    boolean[]                           ignoreCol                      ;
private    boolean                             optIsqlMode                    ;    // isql-style output mode

	private   ResultSetMetaData              md                     ;
    /**
     * Built from kisql.optTZ and passed to getDate, getTime and getTimestamp, so the driver reads
     * those values in that zone.
     */
    private    Calendar                            m_calendar                     ;


	private   DateTimeFormatter                 DATETIME_FORMAT_0_MS           ;
	private   DateTimeFormatter                 DATETIME_FORMAT_3_MS           ;
	private   DateTimeFormatter                 TIME_FORMAT_0_MS               ;
	private   DateTimeFormatter                 TIME_FORMAT_3_MS               ;
	private   DateTimeFormatter                 DATE_FORMAT_0_MS               ;
	private   ResultSet rs;
	private   int nCols;
    private ZoneId utcZone = ZoneId.of("UTC");
	
	public myResultSet( ResultSet r, boolean isqlMode) throws Exception {
		
		DATETIME_FORMAT_0_MS           = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"   ).withZone(utcZone);
		DATETIME_FORMAT_3_MS           = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(utcZone);
		TIME_FORMAT_0_MS               = DateTimeFormatter.ofPattern("HH:mm:ss"         );
		TIME_FORMAT_3_MS               = DateTimeFormatter.ofPattern("HH:mm:ss.SSS"     );
		DATE_FORMAT_0_MS               = DateTimeFormatter.ofPattern("yyyy-MM-dd"       ).withZone(utcZone);
		
		rs=r;
		md = rs.getMetaData();
		nCols=md.getColumnCount();
		
		ignoreCol=new boolean[nCols+1];
		optIsqlMode=isqlMode;

        m_calendar = Calendar.getInstance(kisql.optTZ);
        ZoneId zoneId = kisql.optTZ.toZoneId();

        // Timestamp and date formats now use the optTZ zone instead of UTC, so they print in that
        // zone. The TIME formats have no zone, so times print at the offset of the OffsetDateTime
        // built from them, which is optTZ's.
        DATETIME_FORMAT_0_MS           = DATETIME_FORMAT_0_MS.withZone(zoneId)       ;
        DATETIME_FORMAT_3_MS           = DATETIME_FORMAT_3_MS.withZone(zoneId)       ;	
        DATE_FORMAT_0_MS               = DATE_FORMAT_0_MS.withZone(zoneId)           ;
	}
	
	// normalize column number skipping columns that are specified to be ignored
	private int col2ndx(final int col) {
		int n=0;
		for (int i=1;i<=nCols;i++) {
			if (! ignoreCol[i]) {
				n++;
			}
			if (n==col) return i;
		}
		return 0;
	}

	public void close() throws Exception { rs.close();    }
	public boolean next() throws Exception { return rs.next(); }
	public boolean wasNull() throws Exception {  return rs.wasNull(); }

	@SuppressWarnings("deprecation")
	public String getString(int colIndex) throws Exception {
		String ret="";

		int i=col2ndx(colIndex);
		
	    // Locale.US fixes '.' as the decimal separator whatever the default locale is. The
	    // exponent separator becomes lowercase 'e'.
	    DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
	      otherSymbols.setExponentSeparator("e");
	      
	      int sqlColumnType= md.getColumnType(i);
		switch (sqlColumnType) {
		
		  case  Types.DECIMAL:
		  case  Types.FLOAT:
		  case  Types.DOUBLE:                 // double precision or float8
		  case  Types.REAL:                   // real or float4
			   // FLOAT is treated as double precision. REAL uses the single-precision thresholds
			   // and digit counts below, and DECIMAL ends at its own format first.
			   boolean isDouble = sqlColumnType==Types.DOUBLE ||  sqlColumnType==Types.FLOAT;
				Double dbl = rs.getDouble(i);
				// NaN and infinity are checked on the double first, because BigDecimal cannot hold
				// them. In isql mode, infinity prints as INFINITY or -INFINITY, and otherwise as
				// Infinity or -Infinity.
				if (Double.isNaN(dbl)) {
					ret = "NaN"  ;
					break;
				} else if (Double.isInfinite(dbl)) {
					ret = dbl.toString();
					if (optIsqlMode) {
						ret = ret.toUpperCase();
					}
					break;
				}
				
		        BigDecimal d = rs.getBigDecimal(i);  
		    	if (null==d) { 
					ret="";
					break;
				}

					if (sqlColumnType==Types.DECIMAL) {
						if (optIsqlMode ) {
							// In isql mode, zero prints as 0. Other values print with exactly four
							// decimals and no leading zero, so 0.5 becomes .5000 and 12.3 becomes
							// 12.3000. The default style keeps one integer digit, so 0.5 becomes
							// 0.5000.
							if (d.compareTo(BigDecimal.ZERO)==0) {
								ret = BigDecimal.ZERO.toString();
							} else {
								DecimalFormat df = new DecimalFormat(".0000", otherSymbols);
								ret = df.format(d);
							}
						} else {
							DecimalFormat df = new DecimalFormat("#0.0000", otherSymbols);
							ret = df.format(d);
						}
						break;			
					}
					
		
					if (optIsqlMode ) {

						// isql mode rounds the double itself to a fixed number of significant
						// digits before formatting: 15 for double, 7 or 8 for REAL. A REAL 0.1
						// that widens to 0.10000000149011612 rounds to 0.1000000 and prints as
						// 0.1.
						int total_digits = 15;
						String scientific_format;
						if (isDouble) {
							 // Scientific notation applies to nonzero magnitudes below 1e-10 or at
							 // least 1e17. Zero stays in plain notation.
							 boolean use_scientific =
								(   (   d.compareTo(new BigDecimal(1.0E-10))<0
										&& d.compareTo(new BigDecimal(0      ))>0 )
								 ||
								    (   d.compareTo(new BigDecimal(-1.0E-10))>0
										&& d.compareTo(new BigDecimal(0      ))<0 )
								 ||
								   d.compareTo(new BigDecimal(1E17)) >=0
								 ||
								   d.compareTo(new BigDecimal(-1E17)) <=0 
								);
							 scientific_format = use_scientific ? "0.##########E000" : "#0.###############";	
						    
						} else {
							 boolean use_scientific =
									(   (   d.compareTo(new BigDecimal(1.0E-05))<0
											&& d.compareTo(new BigDecimal(0      ))>0 )
									 ||
									(   d.compareTo(new BigDecimal(-1.0E-05))>0
											&& d.compareTo(new BigDecimal(0      ))<0 )
									 ||
										  d.compareTo(new BigDecimal(1E8)) >=0
									 ||
										  d.compareTo(new BigDecimal(-1E8)) <=0 
									);
							scientific_format = use_scientific ? "0.#####E000"           : "#0.#######";	
							// REAL values of magnitude 1e7 or more keep 8 significant digits. All
							// others keep 7.
							total_digits      = Math.abs(dbl.doubleValue()) >=            1E7  ?   8   :  7;
						}
							DecimalFormat df = new DecimalFormat(scientific_format,otherSymbols);
							ret = df.format(new BigDecimal(dbl.doubleValue(),new MathContext( total_digits, RoundingMode.HALF_UP)));
							// The three-digit exponent gets an explicit plus sign: 1.5e20 formats
							// as 1.5e020 and becomes 1.5e+020, while 1e-011 keeps its minus.
							if (ret.contains("e") && ! ret.contains("e-")) ret=ret.replace("e","e+");
						} else {
							// The default style formats the unrounded BigDecimal, and the plain
							// patterns always keep one decimal, so 2 prints as 2.0. Doubles switch
							// to scientific at the same bounds as in isql mode, and REAL switches
							// below 1e-5 or at 1e7 and above.
							boolean use_scientific=false;
							String scientific_format;
							if (isDouble) {
								use_scientific =
								   ( d.compareTo(new BigDecimal(1.0E-10))<0 &&  d.compareTo(new BigDecimal(0)) >0) ||
								   ( d.compareTo(new BigDecimal(-1.0E-10))>0 && d.compareTo(new BigDecimal(0)) <0) ||
								                  d.compareTo(new BigDecimal(1E17))   >=0                           ||
								                  d.compareTo(new BigDecimal(-1E17))  <=0                            
								  ; 
								scientific_format = use_scientific ? "0.0#########E0"        : "#0.0###############";
								
							}  else {
								use_scientific =
								   ( d.compareTo(new BigDecimal(1.0E-05))<0 &&  d.compareTo(new BigDecimal(0)) >0) ||
								   ( d.compareTo(new BigDecimal(-1.0E-05))>0 && d.compareTo(new BigDecimal(0)) <0) ||
								                  d.compareTo(new BigDecimal(1E07))   >=0                           ||
								                  d.compareTo(new BigDecimal(-1E07))  <=0                            
								  ; 
								scientific_format = use_scientific ? "0.0###E0"              : "#0.0#####";
								
							}
						
							DecimalFormat df = new DecimalFormat(scientific_format,otherSymbols);
							ret = df.format(d);
							
							// pad with blanks so the decimal points line up
							int maxDecimalDigits = use_scientific ? ( isDouble ? 14:8) : (isDouble ? 16:6);
							// Counts every character after the last '.', so for 1.5e20 the count
							// is 4. That value then gets 14 - 4 = 10 blanks, and 2.0 as a double
							// gets 16 - 1 = 15 blanks. The largest pad is 16, which fits in the
							// 20-blank source string.
							int decimalDigits = ret.length() - Math.max(0,ret.lastIndexOf('.')) - 1;
							ret = ret + "                    ".substring(0,Math.max(0, maxDecimalDigits - decimalDigits));
							
						}
	
						break;	
		
		case Types.BOOLEAN:
			// The default style pads "true " to five characters, the same width as "false".
			String[] bool_map={(optIsqlMode ? "0" :"false"), (optIsqlMode ? "1" : "true ")};
			boolean bool_val = rs.getBoolean(i);
			ret =bool_map[bool_val?1:0];
			break;
		case Types.BINARY:
			byte[] ba = rs.getBytes(i);
			ret = "";
			// Each byte becomes two uppercase hex digits, so bytes 0x0A and 0xFF give 0AFF, shown
			// as x'0AFF' outside isql mode.
			if (null != ba) ret = (optIsqlMode ? "" : "x'") +  printHexBinary( ba) + (optIsqlMode?"":"'");
			break;	
		case Types.DATE:
			
			Date date = rs.getDate(i,m_calendar); 
			if (null==date) {
				ret = "";
			} else {
				// The formatter's zone, optTZ, overrides the UTC zone of odt, so the date prints
				// in optTZ.
				Instant instant = Instant.ofEpochMilli(date.getTime());
				OffsetDateTime odt = OffsetDateTime.ofInstant(instant,utcZone );
				ret = odt.format(DATE_FORMAT_0_MS);
			}
			break;
		case Types.TIME:
		
			Time tVal = rs.getTime(i,m_calendar);

			if (null == tVal) {
				ret = "";
			} else {
				Instant instant = Instant.ofEpochMilli(tVal.getTime());
				OffsetDateTime odt = OffsetDateTime.ofInstant(instant, m_calendar.getTimeZone().toZoneId());

				// TIME_FORMAT_0_MS has no zone, so odt's optTZ offset is what prints. isql mode
				// drops the milliseconds.
				if (! optIsqlMode) {
					ret = odt.format(TIME_FORMAT_3_MS);
				} else {
					ret = odt.format(TIME_FORMAT_0_MS);
				}
			}
			break;
		
		case Types.TIMESTAMP:

			Timestamp tsVal = rs.getTimestamp(i,m_calendar);
			if (null == tsVal) {
				ret = "";
			} else {
				Instant instant = Instant.ofEpochMilli(tsVal.getTime());
				OffsetDateTime odt = OffsetDateTime.ofInstant(instant, utcZone);

				if (!optIsqlMode) {
					ret = odt.format(DATETIME_FORMAT_3_MS);
				} else {
					// whole seconds are printed without a fraction
					if (tsVal.getNanos() == 0) {
						ret = odt.format(DATETIME_FORMAT_0_MS);
					} else {
						ret = odt.format(DATETIME_FORMAT_3_MS) + "000";
					}
				}
			}
			break;
		case Types.ARRAY:
			Array array = rs.getArray(i);
			if (null != array) {
				// A SQL NULL array leaves ret empty. Otherwise the array's elements are rendered
				// as JSON text.
				ret = com.midadex.util.json.JsonUtils.toJsonString(array.getArray());
			}
			break;
		
		// all other types use the driver's getString() text presentation
		default:
			ret = rs.getString(i);
			// Text that holds a JSON_REQUEST field is unescaped for display: each literal \n
			// becomes a real newline followed by 12 spaces of indent, and each \" becomes a plain
			// quote.
			if (null != ret && ret.contains("\"JSON_REQUEST\": \"")) {
				ret = ret.replace("\\n", "\n            ");
				ret = ret.replace("\\\"", "\"");
			}
			

		}
		
		// This catches SQL NULL in every branch after the read, for example a null BOOLEAN that
		// getBoolean reports as false.
		if (rs.wasNull()) ret="";
		return ret;
	}
	private static final char[] hexCode = "0123456789ABCDEF".toCharArray();
	private String printHexBinary(byte[] byteAr) {
		StringBuilder r = new StringBuilder(byteAr.length*2); // preallocate buffer to avoid repeated reallocation
		for ( byte b : byteAr) {
		  // The mask after the shift drops the sign extension of negative bytes: 0xFF is -1, which
		  // still yields F.
		  r.append(hexCode[(b >> 4) & 0xF]);
		  r.append(hexCode[(b & 0xF)]);
		}
		return r.toString();
	}

	
	/**
	 * n is a raw JDBC column number, not a visible position, and must lie between 1 and the column
	 * count or the array index fails.
	 */
	public void ignoreThisColumn(int n) {
		ignoreCol[n] = true;
	}

	public String getColumnName(int i) throws Exception {
		
		return  md.getColumnName(col2ndx(i));
	}
	public int getColumnType(int i) throws Exception {	
		return  md.getColumnType(col2ndx(i));
	}
	
	public int getColumnCount() {
		// net number of columns
		int n=0;
		for (int i=1;i<=nCols;i++) if (! ignoreCol[i]) n++;
		return n;

	}

	public String colPrintfFlags(int i) throws Exception {
		int colType = md.getColumnType(col2ndx(i));
		String flags;
	
		// The "-" flag left-justifies character, binary and array columns. Every other type,
		// numbers and dates among them, gets no flag and is right-justified.
		if         (   colType == Types.ARRAY
			|| colType == Types.CHAR
			|| colType == Types.NCHAR
			|| colType == Types.VARCHAR
			|| colType == Types.NVARCHAR
			|| colType == Types.BINARY
		){
			flags = "-";   // left justify character, binary and array types
		} else {
			flags="";
		}
		return flags;
	}

}
