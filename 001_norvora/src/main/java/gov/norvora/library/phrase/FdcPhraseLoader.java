/*
 * Builds an in-memory phrase catalogue by querying database schemas. The common schema is loaded
 * first, then each configured account. For each one it gets a DataSource bean from the application
 * context, opens a connection, and reads phrase types and phrase entries from the tables named in
 * the phrase.table.* properties. One UNION query gathers all types, and a second query, sorted by
 * SORT_NO, gathers entries and attaches each to its type. The result maps schema name to
 * CodeAccount. Every helper reads the Properties passed to the constructor, so load depends on
 * that constructor having been used.
 */
package gov.norvora.library.phrase;

import gov.norvora.framework.core.util.ApplicationContextSingleton;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.sql.DataSource;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class FdcPhraseLoader implements Loader {

    private static Logger _log = Logger.getLogger(FdcPhraseLoader.class);

    /**
     * Type query for one table. The system prefix is put in front of PHRASE_TYPE_KEY, so types
     * from different systems can share a key without colliding; for example, GENDER in table
     * ABCC801 becomes ABC.GENDER.
     */
    private static final String C801_SQL = 
        "select PKNO, '{SYSNAME}.'||PHRASE_TYPE_KEY as PHRASE_TYPE_KEY, PHRASE_TYPE_TITLE from {schemaName}.{TABLE_NAME}";
    
    private static final String C802_SQL = 
        "select PKNO, '{SYSNAME}.'||PHRASE_TYPE_KEY as PHRASE_TYPE_KEY, PHRASE_KEY, PHRASE_TITLE, SORT_NO, '{SYSNAME}' as SYSNAME from {schemaName}.{TABLE_NAME} "
        + "where PHRASE_TYPE_KEY = '{PHRASE_TYPE_KEY}'";

    /**
     * Entry query for one table. It prefixes the type key the same way C801_SQL does, so entries
     * can match their types, and it tags each row with the system prefix in SYSNAME.
     */
    private static final String C802_NOCOND_SQL = 
        "select PKNO, '{SYSNAME}.'||PHRASE_TYPE_KEY as PHRASE_TYPE_KEY, PHRASE_KEY, PHRASE_TITLE, SORT_NO, '{SYSNAME}' as SYSNAME from {schemaName}.{TABLE_NAME} ";
    
    /**
     * Wraps the UNION of entry queries so that the rows from all tables come back as one result
     * ordered by SORT_NO; {MAIN_SQL} is replaced by that UNION.
     */
    private static final String C802_WRAPPER_SQL = 
        "select PKNO, PHRASE_TYPE_KEY, PHRASE_KEY, PHRASE_TITLE, SORT_NO, SYSNAME from ( {MAIN_SQL} ) a order by a.SORT_NO";

    /**
     * Comma-separated list of account schemas; each name is also the last part of that account's
     * data source bean name.
     */
    private static final String PHRASE_PROPERTIES_SCHEMAS = "phrase.schemas";

    /**
     * These two properties name the common schema and its data source bean, which are loaded
     * before the accounts; if either is empty, the common load is skipped.
     */
    private static final String PHRASE_PROPERTIES_COMMON_SCHEMA_NAME = "phrase.common.schemaName";

    private static final String PHRASE_PROPERTIES_COMMON_SCHEMA_DATASOURCE = "phrase.common.dsName";

    /**
     * Keys that start with this prefix list a system's tables, for example
     * phrase.table.abc=ABCC801,ABCC802.
     */
    private static final String PHRASE_PROPERTIES_TABLE = "phrase.table";
    
    private Properties properties;

    /**
     * Middle part of every account data source bean name, read from dsName.prefix; with jndiPrefix
     * ds, prefix _ and account S1, the bean looked up is ds_S1.
     */
    private String dsPrefix;

    private String jndiPrefix = "ds";
    
    /**
     * Leaves properties and dsPrefix unset, so load and the table helpers need the Properties
     * constructor to have been used instead.
     */
    public FdcPhraseLoader() throws Exception {
        super();
        _log.info(" --- init FdcPhraseLoader... --- ");
    }

    public FdcPhraseLoader(Properties propertiesFile) throws Exception {
        super();
        _log.info(" --- init FdcPhraseLoader... --- ");
        this.properties = propertiesFile;
        this.dsPrefix = propertiesFile.getProperty("dsName.prefix");
    }

    /**
     * Each schema gets its own connection, which is closed before the next schema is loaded. A
     * failure in the common load or in one account is logged, and only that entry is left out of
     * the result. An account named the same as the common schema replaces the common entry. An
     * exception thrown while closing an account's connection reaches the outer catch and aborts
     * the whole load as a RuntimeException.
     */
    @Override
    public Map<String, CodeAccount> load() {

        // A missing or empty phrase.schemas still gives one element, because "" splits to [""];
        // the length check then passes and the loop skips that blank entry. Only a value made of
        // commas alone, such as ",,", gives an empty array, and then not even the common schema is
        // loaded.
        String[] accounts = getAllSchemaName();
        Map<String, CodeAccount> rtn = new HashMap<String, CodeAccount>();

        if (accounts != null && accounts.length > 0) {
            _log.info(" FdcPhraseLoader : start load phrase ... --- ");
            try {

                // load common
                _log.info(" FdcPhraseLoader : load common schema ... ");
                try {
                    DataSource ds = null;
                    Connection conn = null;
                    try {
                        String commonSchemaName = getCommonSchemaName();
                        String commonDataSourceName = getCommonDataSourceName();
                        // If either value is empty, the common load is skipped without an error
                        // and the accounts are still loaded.
                        if (StringUtils.isEmpty(commonSchemaName) || StringUtils.isEmpty(commonDataSourceName)) {
                            _log.info(" FdcPhraseLoader : common schema name is empty, skip common load!! ");
                        } else {
                            String dsName = commonDataSourceName;
                            _log.info(" FdcPhraseLoader : get datasource... dsName=[" + dsName + "]... --- ");
                            // The common bean name is used exactly as configured, without the
                            // jndiPrefix and dsPrefix parts that account bean names get.
                            ds = (DataSource) ApplicationContextSingleton.getInstance().getBean(dsName);
                            if (ds == null) {
                                throw new Exception("Data source not found! name:[" + dsName + "]");
                            }

                            conn = getConnection(ds);
                            CodeAccount codeAccount = loadByAccount(conn, commonSchemaName);
                            rtn.put(commonSchemaName, codeAccount);
                        }

                    } finally {
                        if (conn != null) {
                            conn.close();
                            conn = null;
                        }
                        if (ds != null) {
                            ds = null;
                        }
                    }
                    // The size is read back from rtn, so a skipped common load logs "codeAccount
                    // is null." here.
                    _log.info(" FdcPhraseLoader : load common schema ... OK, common Name [" + getCommonSchemaName()
                            + "], phraseTypeKey size : " + (rtn.get(getCommonSchemaName()) == null ? "codeAccount is null."
                                    : rtn.get(getCommonSchemaName()).size()) + "---");

                } catch (Exception e) {
                    _log.error(" FdcPhraseLoader : load common schema fail!! ", e);
                }

                _log.info(" FdcPhraseLoader : load accounts count=[" + accounts.length + "], account=[" + Arrays.asList(accounts) + "]... ");

                for (String account : accounts) {
                    _log.info(" --- start load phrase, account [" + account + "] ...  ---");
                    // Blank entries, such as the middle one in "S0, ,S1", are skipped.
                    if (account == null || "".equals(account.trim())) {
                        _log.info(" FdcPhraseLoader : account is empty, skip this account!! ");
                    } else {
                        DataSource ds = null;
                        Connection conn = null;
                        try {
                            // The account is used untrimmed, so with phrase.schemas=S0, S1 the
                            // second bean name keeps the space before S1.
                            String dsName = jndiPrefix + dsPrefix + account;
                            _log.info(" FdcPhraseLoader : get datasource... dsName=[" + dsName + "]... --- ");
                            ds = (DataSource) ApplicationContextSingleton.getInstance().getBean(dsName);
                            if (ds == null) {
                                throw new Exception("Data source not found! name:[" + dsName + "]");
                            }

                            conn = getConnection(ds);
                            CodeAccount codeAccount = loadByAccount(conn, account);
                            rtn.put(account, codeAccount);
                            _log.info(" --- end load phrase ... OK; account [" + account + "], phraseTypeKey size : " + (codeAccount == null ? "codeAccount is null." : codeAccount.size()) + "---");
                        } catch (Exception e) {
                            _log.error(" --- end load phrase ... fail ; account [" + account + "] ---", e);
                            continue;
                        } finally {
                            if (conn != null) {
                                conn.close();
                                conn = null;
                            }
                            if (ds != null) {
                                ds = null;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                _log.error(" FdcPhraseLoader : load phrase fail! --- ", e);
                throw new RuntimeException(e);
            }

            _log.info(" FdcPhraseLoader : load phrase finish. --- ");
        } else {
            _log.info(" FdcPhraseLoader : account is empty!! notthing for load ... ");
        }

        return rtn;
    }

    /**
     * Builds one CodeAccount for a schema. The type query fills it with one CodeBase per type key,
     * and the entry query then attaches entries to those types; this order is required, because an
     * entry whose type was not loaded first is dropped. Both queries run on the caller's
     * connection, which this method leaves open. Query errors are rethrown as RuntimeException.
     */
    private CodeAccount loadByAccount(Connection conn, String account) throws SQLException {
        CodeAccount codeAccount = new CodeAccount();
        codeAccount.setAccount(account);
        // Load C801
        String[] tables = getAll801Table();
        _log.debug(" Load all C801 : " + Arrays.asList(tables));
        if (tables != null && tables.length > 0) {
            String sql = createC801UnionSql(account, tables);
            _log.info(" Load C801 sql : " + sql);
            Statement stmt = null;
            ResultSet rs = null;
            try {
                stmt = conn.createStatement();
                rs = stmt.executeQuery(sql);
                while (rs.next()) {
                    CodeBase codeBase = new CodeBase();
                    codeBase.setPkno(rs.getLong("PKNO"));
                    codeBase.setPhraseTypeKey(rs.getString("PHRASE_TYPE_KEY") == null ? null : rs.getString("PHRASE_TYPE_KEY").trim());
                    codeBase.setPhraseTypeTitle(rs.getString("PHRASE_TYPE_TITLE") == null ? null : rs.getString("PHRASE_TYPE_TITLE").trim());

                    codeAccount.put(codeBase.getPhraseTypeKey(), codeBase);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            } finally {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            }
        }

        // Load C802
        String[] c802Tables = getAll802Table();
        _log.debug(" Load all C802 : " + Arrays.asList(c802Tables));
        // With no C802 tables there is no entry to load: the wrapped query would have an empty
        // inner select.
        if (c802Tables.length == 0) {
            return codeAccount;
        }
        // Entries from all C802 tables arrive as one result ordered by SORT_NO, so addCodeKeySet
        // is called for each type in ascending sort number.
        String sql = createC802UnionSql(account, c802Tables);
        _log.info(" Load C802 sql : " + sql);
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            while (rs.next()) {
                // A null type key becomes "" so the lookup below finds no CodeBase and the row is
                // dropped; rows whose type key has no C801 entry are also silently ignored. The key
                // is trimmed as the C801 keys are, so padded CHAR values still match.
                String phraseTypeKey = rs.getString("PHRASE_TYPE_KEY") == null ? "" : rs.getString("PHRASE_TYPE_KEY").trim();
                CodeKey codeKey = new CodeKey();
                codeKey.setPkno(rs.getLong("PKNO"));
                codeKey.setPhraseTypeKey(phraseTypeKey);
                codeKey.setPhraseKey(rs.getString("PHRASE_KEY") == null ? null : rs.getString("PHRASE_KEY").trim());
                codeKey.setPhraseTitle(rs.getString("PHRASE_TITLE") == null ? null : rs.getString("PHRASE_TITLE").trim());
                // getInt reads a null SORT_NO as 0.
                codeKey.setSortNo(rs.getInt("SORT_NO"));

                CodeBase codeBase = codeAccount.get(phraseTypeKey);
                if (codeBase != null) {
                    _log.debug(" codeBase add codeKey : " + codeKey);
                    codeBase.addCodeKeySet(codeKey);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            if (rs != null) {
                rs.close();
                rs = null;
            }
            if (stmt != null) {
                stmt.close();
                stmt = null;
            }
        }

        return codeAccount;
    }

    /**
     * Returns the first table name containing C802 that turns up while walking the phrase.table.*
     * properties in the Properties iteration order, or "" if there is none.
     */
    private String get802TableWithSys(String sysCode) {
        for (Map.Entry<Object, Object> e : properties.entrySet()) {
            if (e.getKey().toString().toLowerCase().startsWith(PHRASE_PROPERTIES_TABLE)) {
                String sysName = e.getKey().toString().substring(e.getKey().toString().lastIndexOf(".") + 1, e.getKey().toString().length());

                String val = properties.getProperty(PHRASE_PROPERTIES_TABLE + "." + sysName);
                if (val != null && val.length() > 0) {
                    String[] tabnms = val.split(",");
                    for (String tabnm : tabnms) {
                        if (tabnm.indexOf("C802") != -1) {
                            return tabnm;
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * For each phrase.table.* property, takes the first listed table whose name contains C801. The
     * TreeSet removes duplicates and sorts the names; for example,
     * phrase.table.abc=ABCC801,ABCC802 and phrase.table.xyz=XYZC801 give [ABCC801, XYZC801].
     */
    private String[] getAll801Table() {
        Set<String> rtn = new TreeSet<String>();
        for (Map.Entry<Object, Object> e : properties.entrySet()) {
            if (e.getKey().toString().toLowerCase().startsWith(PHRASE_PROPERTIES_TABLE)) {
                // The system name is the text after the last dot of the key, such as abc from
                // phrase.table.abc. The value is then read again under the lower-case prefix, so a
                // key like PHRASE.TABLE.abc passes the check above but yields no tables.
                String sysName = e.getKey().toString().substring(e.getKey().toString().lastIndexOf(".") + 1, e.getKey().toString().length());

                String val = properties.getProperty(PHRASE_PROPERTIES_TABLE + "." + sysName);
                if (val != null && val.length() > 0) {
                    String[] tabnms = val.split(",");
                    for (String tabnm : tabnms) {
                        if (tabnm.indexOf("C801") != -1) {
                            rtn.add(tabnm);
                            // Only the first match in each property counts, so a second C801 table
                            // listed for the same system is ignored.
                            break;
                        }
                    }
                }
            }
        }
        return rtn.toArray(new String[] {});
    }

    /**
     * Same scan as getAll801Table, but it keeps the first table containing C802 from each
     * property.
     */
    private String[] getAll802Table() {
        Set<String> rtn = new TreeSet<String>();
        for (Map.Entry<Object, Object> e : properties.entrySet()) {
            if (e.getKey().toString().toLowerCase().startsWith(PHRASE_PROPERTIES_TABLE)) {
                String sysName = e.getKey().toString().substring(e.getKey().toString().lastIndexOf(".") + 1, e.getKey().toString().length());

                String val = properties.getProperty(PHRASE_PROPERTIES_TABLE + "." + sysName);
                if (val != null && val.length() > 0) {
                    String[] tabnms = val.split(",");
                    for (String tabnm : tabnms) {
                        if (tabnm.indexOf("C802") != -1) {
                            rtn.add(tabnm);
                            break;
                        }
                    }
                }
            }
        }
        return rtn.toArray(new String[] {});
    }

    /**
     * An unset property becomes "", which splits to a single empty account name that load skips.
     */
    private String[] getAllSchemaName() {
        String val = (String) ObjectUtils.defaultIfNull(properties.getProperty(PHRASE_PROPERTIES_SCHEMAS), "");
        return val.split(",");
    }

    private String getCommonSchemaName() {
        return (String) ObjectUtils.defaultIfNull(properties.getProperty(PHRASE_PROPERTIES_COMMON_SCHEMA_NAME), "");
    }

    private String getCommonDataSourceName() {
        return (String) ObjectUtils.defaultIfNull(properties.getProperty(PHRASE_PROPERTIES_COMMON_SCHEMA_DATASOURCE), "");
    }

    /**
     * Joins one type query per table with UNION, which also drops duplicate rows; an empty table
     * array gives an empty string.
     */
    private String createC801UnionSql(String account, String[] tables) {
        StringBuffer sql = new StringBuffer();
        for (int i = 0; i < tables.length; i++) {
            if (i > 0) {
                sql.append(" UNION ");
            }
            // The system prefix is the first three characters of the table name: account S1 with
            // table ABCC801 reads from S1.ABCC801 with keys prefixed ABC. A name shorter than
            // three characters throws StringIndexOutOfBoundsException.
            String sysName = tables[i].substring(0, 3);
            String clause = C801_SQL.replaceAll("\\{schemaName}", account).replaceAll("\\{SYSNAME}", sysName).replaceAll("\\{TABLE_NAME}", tables[i]);
            sql.append(clause);
        }
        return sql.toString();
    }

    /**
     * Builds the entry query the same way createC801UnionSql builds the type query, then wraps the
     * UNION to order it by SORT_NO. Entries match their types only when the C801 and C802 table
     * names start with the same three characters.
     */
    private String createC802UnionSql(String account, String[] tables) {
        StringBuffer sql = new StringBuffer();
        for (int i = 0; i < tables.length; i++) {
            if (i > 0) {
                sql.append(" UNION ");
            }
            String sysName = tables[i].substring(0, 3);
            String clause = 
                C802_NOCOND_SQL.replaceAll("\\{schemaName}", account).replaceAll("\\{SYSNAME}", sysName).replaceAll("\\{TABLE_NAME}",	tables[i]);
            sql.append(clause);
        }
        return C802_WRAPPER_SQL.replaceAll("\\{MAIN_SQL}", sql.toString());
    }

    private Connection getConnection(DataSource ds) throws SQLException {
        return ds.getConnection();
    }

    /**
     * Loads a phrase.properties file and logs the schema names, the table lists and the generated
     * SQL for each account and for the common schema, without opening any database connection.
     */
    public static void main(String[] args) throws Exception {
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream(new File("D:/Finance_Workspace/framework-project/WebContent/WEB-INF/conf/phrase.properties"))) {
            properties.load(in);
        }
        FdcPhraseLoader loader = new FdcPhraseLoader(properties);

        String[] vals = loader.getAllSchemaName();
        String[] c801s = loader.getAll801Table();
        String[] c802s = loader.getAll802Table();

        _log.info(Arrays.asList(vals));
        _log.info(loader.getCommonSchemaName());
        _log.info(Arrays.asList(c801s));
        _log.info(Arrays.asList(c802s));

        for (String account : vals) {
            _log.info(loader.createC801UnionSql(account, c801s));
            _log.info(loader.createC802UnionSql(account, c802s));
        }
        _log.info(loader.createC801UnionSql(loader.getCommonSchemaName(), c801s));
        _log.info(loader.createC802UnionSql(loader.getCommonSchemaName(), c802s));

    }

}
