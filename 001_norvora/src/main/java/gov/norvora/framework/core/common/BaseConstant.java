/*
 * Shared string constants for the framework: character-set names, date and time patterns, Y/N, 0/1
 * and TRUE/FALSE flag values, DAO parameter keys and audit column names, update-code letters, web
 * attribute keys, and HTTP header names and content types. Every field is static final, so callers
 * read the values through the class name and need no instance. DAO_DOMAIN_CRITERIA_NAME and
 * MAPPER_CRITERIA_KEY hold the same string, so code that compares only the text treats them the
 * same.
 */
package gov.norvora.framework.core.common;

/**
 * Being abstract, the class cannot be instantiated directly. A subclass inherits the fields and
 * can refer to them without the class prefix.
 */
public abstract class BaseConstant {

	/**
	 * 系統編碼使用 UTF-8
	 */
	public final static String SYSTEM_ENCODE_UTF8 = "UTF-8";

	/**
	 * 系統編碼使用 MS950
	 */
	public final static String SYSTEM_ENCODE_MS950 = "MS950";

	/**
	 * 系統編碼使用 ISO-8859-1
	 */
	public final static String SYSTEM_ENCODE_ISO88591 = "ISO-8859-1";

	/**
	 * 系統編碼使用 BIG5
	 */
	public final static String SYSTEM_ENCODE_BIG5 = "BIG5";

	/**
	 * 系統編碼使用"yyyyMMddHHmmssSS"
	 */
	public final static String DATE_FORMATTER_yyyyMMddHHmmssSS = "yyyyMMddHHmmssSS";

	/**
	 * 系統編碼使用"yyyyMMddHHmmss"
	 */
	public final static String DATE_FORMATTER_yyyyMMddHHmmss = "yyyyMMddHHmmss";

	/**
	 * 系統編碼使用"yyyyMMdd"
	 */
	public final static String DATE_FORMATTER_yyyyMMdd = "yyyyMMdd";

	/**
	 * 系統編碼使用"HHmmss"
	 */
	public final static String DATE_FORMATTER_HHmmss = "HHmmss";

	/**
	 * 系統編碼使用"HHmmssSS"
	 */
	public final static String DATE_FORMATTER_HHmmssSS = "HHmmssSS";

	/**
	 * 系統編碼使用"Y"
	 */
	public final static String DEFAULT_Y = "Y";

	/**
	 * 系統編碼使用"N"
	 */
	public final static String DEFAULT_N = "N";

	/**
	 * 系統編碼使用"0"
	 */
	public final static String DEFAULT_ZERO = "0";
    
	/**
	 * 系統編碼使用"1"
	 */
	public final static String DEFAULT_ONE = "1";
	
	/**
	 * 系統編碼使用"TRUE"
	 */
	public final static String DEFAULT_TRUE = "TRUE";
	

	/**
	 * 系統編碼使用"FALSE"
	 */
	public final static String DEFAULT_FALSE = "FALSE";	

	/**
	 * 系統編碼使用"_criteria"
	 */
	public final static String DAO_DOMAIN_CRITERIA_NAME = "_criteria";
    
	/**
	 * 系統編碼使用"_framework"
	 */
	public final static String DAO_DOMAIN_FRAMEWORK_NAME = "_framework";

	/**
	 * 系統編碼使用"_schema"
	 */
	public final static String DAO_SCHEMA_PARAMATER_NAME = "_schema";

	/**
	 * 系統編碼使用"mapper._pub_schema"
	 */	
	public static final String APENV_PUB_SCHEMA_KEY = "mapper._pub_schema";
	
	/**
	 * 系統編碼使用"_pub_schema"
	 */
	public final static String DAO_PUB_SCHEMA_PARAMATER_NAME = "_pub_schema";	
	
	/**
	 * 系統編碼使用"UPDATE_DATE"
	 */
	public final static String DAO_SYS_COLUMN_UPDATE_DATE = "UPDATE_DATE";

	/**
	 * 系統編碼使用"UPDATE_TIME"
	 */
	public final static String DAO_SYS_COLUMN_UPDATE_TIME = "UPDATE_TIME";

	/**
	 * 系統編碼使用"UPDATE_USER_ID"
	 */
	public final static String DAO_SYS_COLUMN_UPDATE_USER_ID = "UPDATE_USER_ID";

	/**
	 * 系統編碼使用"UPDATE_CD"
	 */
	public final static String DAO_SYS_COLUMN_UPDATE_CD = "UPDATE_CD";

	/**
	 * 系統編碼使用"I"
	 */
	public final static String DAO_SYS_UPDATE_CD_TYPE_I = "I";

	/**
	 * 系統編碼使用"U"
	 */
	public final static String DAO_SYS_UPDATE_CD_TYPE_U = "U";

	/**
	 * 系統編碼使用"D"
	 */
	public final static String DAO_SYS_UPDATE_CD_TYPE_D = "D";

	/**
	 * 系統編碼使用"C"
	 */
	public final static String DAO_SYS_UPDATE_CD_TYPE_C = "C";
	
	/**
	 * 系統編碼使用"ENABLE_TIMESTAMP_CHECK"
	 */
	public final static String DAO_SYS_ENABLE_TIMESTAMP_CHECK = "ENABLE_TIMESTAMP_CHECK";

	/**
	 * 系統編碼使用"IGNORE_TIMESTAMP_CHECK"
	 */
	public final static String DAO_SYS_IGNORE_TIMESTAMP_CHECK = "IGNORE_TIMESTAMP_CHECK";
	
	/**
	 * 系統編碼使用"_SOURCE_TABLE"
	 */
	public final static String DAO_TRANSUPDATE_SOURCE_TABLE = "_SOURCE_TABLE";

	/**
	 * 系統編碼使用"_TRANS_TABLE"
	 */
	public final static String DAO_TRANSUPDATE_TRANS_TABLE = "_TRANS_TABLE";

	/**
	 * 系統編碼使用"batchjob.enable_ycm"
	 */
	public final static String BATCH_JOB_ENABLE_YCM = "batchjob.enable_ycm";

	/**
	 * 系統編碼使用"command"
	 */
	public final static String WEB_PROXY_INVOKE_COMMAND = "command";

	/**
	 * 系統編碼使用"invokeMag"
	 */
	public final static String WEB_PROXY_INVOKE_MANAGER = "invokeMag";
	
	/**
	 * 系統編碼使用"editData"
	 */
	public final static String WEB_EDIT_DATA_RESULT = "editData";
	/**
	 * 系統編碼使用WEB_GRID_INFO
	 */
	public final static String WEB_GRID_INFO = "GRID_INFO";

	/**
	 * 系統編碼使用WEB_GRID_INFOS
	 */
	public final static String WEB_GRID_INFOS = "GRID_INFOS";

	/**
	 * 系統編碼使用WEB_GRID_RESULT
	 */
	public final static String WEB_GRID_RESULT = "GRID_RESULT";
	
	/**
	 * 系統編碼使用WEB_GRID_EDIT_SOURCE
	 */	
	public final static String WEB_GRID_EDIT_SOURCE = "GRID_EDIT_SOURCE";

	/**
	 * 系統編碼使用WEB_PAGE_INFO
	 */
	public final static String WEB_PAGE_INFO = "PAGE_INFO";

	/**
	 * 系統編碼使用WEB_GRID_COLUMN_META
	 */
	public final static String WEB_GRID_COLUMN_META = "GRID_COLUMN_META";

	/**
	 * 系統編碼使用_criteria
	 */
	public static final String MAPPER_CRITERIA_KEY = "_criteria";

	/**
	 * Response header a server sends to say whether it accepts byte-range requests. It pairs with
	 * the Range request header for partial downloads.
	 */
	public static final String HTTP_HEADER_ACCEPT_RANGES = "Accept-Ranges";
	/**
	 * Header carrying the body size in bytes. For a ranged reply it is the length of the returned
	 * slice, not of the whole resource.
	 */
	public static final String HTTP_HEADER_CONTENT_LENGTH = "Content-Length";
	/**
	 * Header naming the media type of the body. It takes values such as
	 * HTTP_CONTENT_TYPE_TEXT_PLAIN below.
	 */
	public static final String HTTP_HEADER_CONTENT_TYPE = "Content-Type";
	/**
	 * Media type for unformatted text bodies.
	 */
	public static final String HTTP_CONTENT_TYPE_TEXT_PLAIN = "text/plain";

	/**
	 * Header that tells the client whether to show the body inline or save it as an attachment,
	 * optionally with a file name.
	 */
	public static final String HTTP_HEADER_CONTENT_DISPOSITION = "Content-Disposition";
	/**
	 * Request header asking for part of the body. For example, "bytes=0-1023" asks for the first
	 * 1024 bytes.
	 */
	public static final String HTTP_HEADER_RANGE = "Range";

	/**
	 * Content-Type value for raw binary bodies such as file downloads.
	 */
	public static final String HTTP_MINI_TYPE_OCTETSTREAM = "application/octetstream";
	
	/**
	 * Content-Type value for spreadsheet downloads.
	 */
	public static final String HTTP_MINI_TYPE_EXCEL = "application/ms-excel";
	
	/**
	 * 系統編碼使用ResponseBean
	 */
	public static final String WEB_RESPONSE_BEAN = "ResponseBean";
	
	/**
	 * 系統編碼使用RequestBean
	 */
	public static final String WEB_REQUEST_BEAN = "RequestBean";
}
