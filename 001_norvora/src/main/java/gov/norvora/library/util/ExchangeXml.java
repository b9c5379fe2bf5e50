/*
 * Moves table rows between a database and an XML file. genExportXML reads column names and
 * primary-key flags from JDBC metadata, runs a given SQL query and writes a Table element with
 * mode and name attributes, a ColumnMeta list, and one Row per result row whose Column elements
 * hold the value as CDATA or carry isNull="true". readXmlToTable parses such a file, rebuilds each
 * row as a RowInfo of ColumnInfo values with PK flags, and passes it to an
 * ExchangeXmlImportCallBack between onProcessBefore and onProcessAfter. Instances are obtained
 * through createExchangeXml and hold no state; the XML helpers are static.
 */
package gov.norvora.library.util;

import gov.norvora.library.exception.LTSDefineException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lts.global.core.dao.LTSDao;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.jdbc.datasource.DataSourceUtils;

public class ExchangeXml
{

	private ExchangeXml()
	{}

	public static ExchangeXml createExchangeXml()
	{
		return new ExchangeXml();
	}

	/**
	 * The connections taken from dao are handed back to it at the end, whether or not the export succeeds.
	 */
	@SuppressWarnings({
			"unchecked", "rawtypes"
	})
	public void genExportXML(File xmlFile, LTSDao dao, String sql, String schemaName, String tableName, String type)
	{
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;

		try
		{
			conn = dao.getConnection();

			// Column metadata is read through its own connection from dao, and the primary-key
			// flags written to ColumnMeta come from there, not from the query.
			List<ColumnInfo> columnInfoList = getColumnInfoList(dao, schemaName, tableName);
			for( ColumnInfo columnInfo : columnInfoList )
			{
				System.out.println(columnInfo);
			}
			Document doc = ExchangeXml.createDocument();
			Element root = doc.addElement("Table");
			// The mode value is written as given; readXmlToTable reads it back and passes it to
			// every callback.
			ExchangeXml.addAttribute(root, "mode", type);
			ExchangeXml.addAttribute(root, "name", tableName);
			Element columnMetaElement = root.addElement("ColumnMeta");
			for( ColumnInfo columnInfo : columnInfoList )
			{
				Element columnElement = columnMetaElement.addElement("column");
				// ColumnMeta lists the table's columns from metadata, while each Row lists the
				// query's columns; on import, row columns whose names are not listed here are
				// dropped.
				columnElement.setText(columnInfo.getColumnName());
				if( columnInfo.isPk() )
					ExchangeXml.addAttribute(columnElement, "PK", "true");
			}

			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			// seq_no numbers rows from 1 in the order the query returns them.
			int index = 1;
			while( rs.next() )
			{
				Element rowElement = root.addElement("Row");
				ExchangeXml.addAttribute(rowElement, "seq_no", Integer.toString(index++));
				ResultSetMetaData rsmd = rs.getMetaData();

				// JDBC column indexes start at 1, hence i + 1.
				for( int i = 0; i < rsmd.getColumnCount(); i++ )
				{
					String columnName = rsmd.getColumnName(i + 1);
					Element columnElement = rowElement.addElement("Column");
					ExchangeXml.addAttribute(columnElement, "name", columnName);
					// Read by name, so if the query returns two columns with the same name, both
					// elements get the first one's value.
					String val = rs.getString(columnName);
					// Three cases: a non-empty value becomes CDATA, SQL NULL becomes an empty
					// element with isNull="true", and "" becomes an empty element with no
					// attribute. Import reads both empty cases as "" and tells them apart only by
					// isNull.
					if( StringUtils.isNotEmpty(val) )
					{
						columnElement.addCDATA(rs.getString(columnName));
					}
					else
					{
						if( val == null )
							ExchangeXml.addAttribute(columnElement, "isNull", "true");
					}
				}
			}
			// A write failure is printed and passed on, so the caller never takes a missing or
			// partial file for an export. The file is written in UTF-8, the encoding the XML declares.
			FileWriter fw = null;
			try
			{
				fw = new FileWriter(xmlFile, StandardCharsets.UTF_8);
				fw.write(doc.asXML());
				fw.flush();
			}
			catch( Exception e )
			{
				e.printStackTrace();
				throw e;
			}
			finally
			{
				if( fw != null )
					fw.close();
			}
		}
		catch( Exception e )
		{
			// SQL, XML and file errors all reach the caller wrapped in LTSDefineException.
			throw new LTSDefineException(e);
		}
		finally
		{
			if( rs != null )
			{
				try
				{
					rs.close();
				}
				catch( SQLException e )
				{
					e.printStackTrace();
				}
			}
			if( stmt != null )
			{
				try
				{
					stmt.close();
				}
				catch( SQLException e )
				{
					e.printStackTrace();
				}
			}
			// DataSourceUtils.releaseConnection does nothing for a null connection, and closes it
			// unless it is bound to a Spring-managed transaction.
			DataSourceUtils.releaseConnection(conn, dao.getDataSource());
		}
	}

	@SuppressWarnings({
			"rawtypes"
	})
	private List<ColumnInfo> getColumnInfoList(LTSDao dao, String schemaName, String tableName)
	{
		// Columns keep the order the driver reports them in getColumns.
		List<ColumnInfo> columnInfoList = new ArrayList<ColumnInfo>();

		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;

		try
		{
			conn = dao.getConnection();
			DatabaseMetaData dmd = conn.getMetaData();
			System.out.println(" -- getColumns -----------------------------------------");
			// rs is kept on the open metadata result set, so the finally block closes it on an error
			rs = dmd.getColumns(null, schemaName, tableName, null);
			while( rs.next() )
			{
				ColumnInfo columnInfo = new ColumnInfo();
				columnInfo.setTableSchema(rs.getString("TABLE_SCHEM"));
				columnInfo.setTableName(rs.getString("TABLE_NAME"));
				columnInfo.setColumnName(rs.getString("COLUMN_NAME"));
				columnInfo.setTypeName(rs.getString("TYPE_NAME"));
				// A type for which the driver reports no COLUMN_SIZE gets the size 0.
				columnInfo.setColumnSize(rs.getInt("COLUMN_SIZE"));
				// Only "YES" counts as nullable; "NO" and the unknown answer "" both give false.
				columnInfo.setNullable(StringUtils.equals("YES", rs.getString("IS_NULLABLE")));
				columnInfoList.add(columnInfo);
			}
			rs.close();
	
			System.out.println(" -- getPrimaryKeys -----------------------------------------");
			// Unlike getColumns, getPrimaryKeys takes exact schema and table names, not patterns.
			rs = dmd.getPrimaryKeys(null, schemaName, tableName);
			while( rs.next() )
			{
				String pkName = rs.getString("PK_NAME");
				String columnName = rs.getString("COLUMN_NAME");
				for( ColumnInfo columnInfo : columnInfoList )
				{
					// Each key row marks every collected column with that name, so a composite key
					// marks several columns and the same name in two matched tables is marked in
					// both.
					if( columnName.equals(columnInfo.getColumnName()) )
					{
						columnInfo.setPkName(pkName);
						columnInfo.setPk(true);
					}
				}
			}
			rs.close();

		}
		catch( Exception e )
		{
			throw new LTSDefineException(e);
		}
		finally
		{
			if( rs != null )
			{
				try
				{
					rs.close();
				}
				catch( SQLException e )
				{
					e.printStackTrace();
				}
			}
			if( stmt != null )
			{
				try
				{
					stmt.close();
				}
				catch( SQLException e )
				{
					e.printStackTrace();
				}
			}
			DataSourceUtils.releaseConnection(conn, dao.getDataSource());
		}
		// The list is complete and detached from JDBC, so it stays usable after the connection is
		// released.
		return columnInfoList;
	}

	/**
	 * 解析XML並放入參數中
	 * 
	 * @param xmlFile
	 * @throws Exception
	 */
	@SuppressWarnings({
			"rawtypes", "unchecked"
	})
	public void readXmlToTable(File xmlFile, String schemaName, ExchangeXmlImportCallBack callBack)
			throws Exception
	{
		// Called before parsing, so it runs even when the file then fails to parse.
		callBack.onProcessBefore(xmlFile);
		Document doc = ExchangeXml.parseXml(xmlFile);

		Map<String, ColumnInfo> columnMap = new HashMap<String, ColumnInfo>();

		// If the root element is not Table this is null, and reading its name attribute on the
		// next line throws a NullPointerException.
		Element root = ExchangeXml.getElement(doc, "/Table");
		String tableName = ExchangeXml.getAttribute(root, "name");
		String mode = ExchangeXml.getAttribute(root, "mode");

		List columnList = ExchangeXml.getNodeList(doc, "/Table/ColumnMeta/column");
		for( Object obj : columnList )
		{
			Element colElement = (Element) obj;
			String pkStr = ExchangeXml.getAttribute(colElement, "PK");
			ColumnInfo info = new ColumnInfo();
			info.setColumnName(colElement.getStringValue());
			// Any case of "true" sets the flag; a missing PK attribute reads as "" and gives
			// false.
			info.setPk("true".equalsIgnoreCase(pkStr));

			// Keyed by column name, so a repeated name keeps only the last entry's PK flag.
			columnMap.put(info.getColumnName(), info);
		}

		List rowList = ExchangeXml.getNodeList(doc, "/Table/Row");
		for( Object obj : rowList )
		{
			Element rowElement = (Element) obj;
			String seqNo = ExchangeXml.getAttribute(rowElement, "seq_no");
			RowInfo rowInfo = new RowInfo();
			rowInfo.setSeqNo(seqNo);

			List rcList = ExchangeXml.getNodeList(rowElement, "Column");
			for( Object obj2 : rcList )
			{
				Element rcElement = (Element) obj2;
				boolean isNull = "true".equalsIgnoreCase(ExchangeXml.getAttribute(rcElement, "isNull"));
				String name = ExchangeXml.getAttribute(rcElement, "name");
				// Text of the element including its CDATA; an empty or null column gives "", so
				// isNull is what separates SQL NULL from an empty string.
				String val = rcElement.getStringValue();
				if( columnMap.containsKey(name) )
				{
					ColumnInfo orgCi = columnMap.get(name);
					// 複製新的Item
					ColumnInfo ci = new ColumnInfo();
					ci.setColumnName(name);
					ci.setColumnValue(val);
					ci.setNullValue(isNull);
					// Only name, value, null flag and PK flag are carried over; a new ColumnInfo
					// per cell keeps rows from sharing values.
					ci.setPk(orgCi.isPk);

					rowInfo.add(ci);
				}
				else
				{
					System.out.println("WRAN : NO ColumnInfo !! column[" + name + "]");
				}
			}

			// Called once per Row in document order; an exception from it stops the import, and
			// onProcessAfter is then not called.
			callBack.onProcessRow(schemaName, tableName, mode, rowInfo);
		}

		callBack.onProcessAfter(schemaName, tableName, mode);
	}

	/**
	 * One row's cells in the order they appear in the XML. getColumns returns the live list, so
	 * changes through it affect this row.
	 */
	static class RowInfo
	{
		private String seqNo;
		private List<ColumnInfo> columns = new ArrayList<ColumnInfo>();

		public String getSeqNo()
		{
			return seqNo;
		}

		public void setSeqNo(String seqNo)
		{
			this.seqNo = seqNo;
		}

		public List<ColumnInfo> getColumns()
		{
			return columns;
		}

		public void setColumns(List<ColumnInfo> columns)
		{
			this.columns = columns;
		}

		public boolean add(ColumnInfo column)
		{
			return columns.add(column);
		}

		public void clear()
		{
			columns.clear();
		}

		public ColumnInfo get(int index)
		{
			return columns.get(index);
		}

		public boolean isEmpty()
		{
			return columns.isEmpty();
		}

		public int size()
		{
			return columns.size();
		}

		public Object[] toArray()
		{
			return columns.toArray();
		}
	}

	/**
	 * Serves both directions: export fills the metadata fields (schema, type, size, nullability,
	 * key name), import fills value and null flag. Fields not used on one side keep their
	 * defaults.
	 */
	static class ColumnInfo
	{
		private String tableSchema;
		private String tableName;
		private String columnName;
		private String columnValue;
		private int columnSize;
		private String typeName;
		private boolean isNullable;
		private boolean isNullValue;

		private String pkName;
		private boolean isPk;

		@Override
		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			// hashCode is not overridden, so this identity hash tells instances apart in printed
			// output.
			sb.append("ColumnInfo(").append(hashCode()).append(") : {");
			sb.append("tableSchema[").append(tableSchema).append("]");
			sb.append(", ");
			sb.append("columnName[").append(columnName).append("]");
			sb.append(", ");
			sb.append("columnValue[").append(columnValue).append("]");
			sb.append(", ");
			sb.append("columnSize[").append(columnSize).append("]");
			sb.append(", ");
			sb.append("typeName[").append(typeName).append("]");
			sb.append(", ");
			sb.append("isNullable[").append(isNullable).append("]");
			sb.append(", ");
			sb.append("isNullValue[").append(isNullValue).append("]");
			sb.append(", ");
			sb.append("pkName[").append(pkName).append("]");
			sb.append(", ");
			sb.append("isPk[").append(isPk).append("]");
			sb.append("}");

			return sb.toString();
		}

		public String getTableSchema()
		{
			return tableSchema;
		}

		public void setTableSchema(String tableSchema)
		{
			this.tableSchema = tableSchema;
		}

		public String getTableName()
		{
			return tableName;
		}

		public void setTableName(String tableName)
		{
			this.tableName = tableName;
		}

		public String getColumnName()
		{
			return columnName;
		}

		public void setColumnName(String columnName)
		{
			this.columnName = columnName;
		}

		public String getColumnValue()
		{
			return columnValue;
		}

		public void setColumnValue(String columnValue)
		{
			this.columnValue = columnValue;
		}

		public int getColumnSize()
		{
			return columnSize;
		}

		public void setColumnSize(int columnSize)
		{
			this.columnSize = columnSize;
		}

		public String getTypeName()
		{
			return typeName;
		}

		public void setTypeName(String typeName)
		{
			this.typeName = typeName;
		}

		public boolean isNullable()
		{
			return isNullable;
		}

		public void setNullable(boolean isNullable)
		{
			this.isNullable = isNullable;
		}

		public boolean isNullValue()
		{
			return isNullValue;
		}

		public void setNullValue(boolean isNullValue)
		{
			this.isNullValue = isNullValue;
		}

		public String getPkName()
		{
			return pkName;
		}

		public void setPkName(String pkName)
		{
			this.pkName = pkName;
		}

		public boolean isPk()
		{
			return isPk;
		}

		public void setPk(boolean isPk)
		{
			this.isPk = isPk;
		}
	}

	private static Document createDocument()
	{
		return DocumentFactory.getInstance().createDocument();
	}

	private static void addAttribute(Element e, String key, String value)
	{
		Attribute attr = DocumentFactory.getInstance().createAttribute(e, key, value);
		e.add(attr);
	}

	public static Element getElement(Document doc, String xpath)
	{
		// Returns the first node the XPath matches, or null when nothing matches.
		return (Element) doc.selectSingleNode(xpath);
	}

	public static String getAttribute(Element e, String name)
	{
		// A missing attribute reads as "", never null, so callers can compare with
		// "true".equalsIgnoreCase without a null check.
		return e.attribute(name) == null ? "" : e.attribute(name).getValue();
	}

	@SuppressWarnings({
			"rawtypes"
	})
	public static List getNodeList(Document doc, String xpath)
	{
		return doc.selectNodes(xpath);
	}

	@SuppressWarnings({
			"rawtypes"
	})
	public static List getNodeList(Element e, String xpath)
	{
		// The XPath is relative to the element, so "Column" selects its direct Column children.
		return e.selectNodes(xpath);
	}

	public static Document parseXml(InputStream is) throws Exception
	{
		SAXReader reader = new SAXReader();
		// do not resolve external entities or DTDs
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// setFeature throws SAXException if the underlying parser does not recognise a feature
		// name, so parsing then fails before any input is read.
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return reader.read(is);
	}

	public static Document parseXml(File f) throws Exception
	{
		InputStream is = new FileInputStream(f);
		try
		{
			return ExchangeXml.parseXml(is);
		}
		finally
		{
			// Runs whether or not parsing throws, so the file handle is released in both cases.
			is.close();
		}
	}

}
