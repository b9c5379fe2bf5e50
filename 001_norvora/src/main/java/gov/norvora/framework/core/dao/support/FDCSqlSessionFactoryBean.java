/*
 * Builds the MyBatis SqlSessionFactory itself. The setters keep their own copies of the config
 * file, properties and mapper resources and still pass them to the parent. getObject builds the
 * factory on first use and caches it. The build parses the optional config XML, then parses each
 * mapper XML into one shared Configuration, optionally checking every mapper's namespace against
 * its file name and a dao/domain pattern. Any parse or check failure stops the whole build with a
 * NestedIOException.
 */
package gov.norvora.framework.core.dao.support;

import java.io.IOException;
import java.util.Calendar;
import java.util.Properties;
import java.util.regex.Pattern;

import org.apache.ibatis.builder.xml.XMLConfigBuilder;
import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.builder.xml.XMLMapperEntityResolver;
import org.apache.ibatis.executor.ErrorContext;
import org.apache.ibatis.logging.Log;
import org.apache.ibatis.logging.LogFactory;
import org.apache.ibatis.parsing.XNode;
import org.apache.ibatis.parsing.XPathParser;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.log4j.Logger;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.springframework.core.NestedIOException;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.util.ObjectUtils;

public class FDCSqlSessionFactoryBean extends SqlSessionFactoryBean {

	/**
	 * Debug lines go through this MyBatis logger, while load timing and counts go through the
	 * log4j logger below.
	 */
	private Log logger = LogFactory.getLog(this.getClass());
	
	private Logger logger4j = Logger.getLogger(this.getClass());

	private Resource configLocation;

	private Properties configurationProperties;
	
	private Resource[] mapperLocations;

	private SqlSessionFactory sqlSessionFactory;

	private SqlSessionFactoryBuilder sqlSessionFactoryBuilder = new SqlSessionFactoryBuilder();

	/**
	 * Off by default; when true, each mapper file must pass the namespace checks in
	 * buildSqlSessionFactory.
	 */
	private boolean validateNamespace = false;

	@Override
	public void setConfigLocation(Resource configLocation) {
		this.configLocation = configLocation;
		super.setConfigLocation(configLocation);
	}

	@Override
	public void setMapperLocations(Resource[] mapperLocations) {
		this.mapperLocations = mapperLocations;
		super.setMapperLocations(mapperLocations);
	}

	public void setValidateNamespace(boolean validateNamespace){
		this.validateNamespace = validateNamespace;
	}
	
	@Override
	public void setConfigurationProperties(Properties sqlSessionFactoryProperties) {
		this.configurationProperties = sqlSessionFactoryProperties;
		super.setConfigurationProperties(sqlSessionFactoryProperties);
	}

	/**
	 * Only hands the builder field to the parent and builds nothing here; getObject does the build
	 * lazily.
	 */
	public void afterPropertiesSet() throws Exception {
		super.setSqlSessionFactoryBuilder(sqlSessionFactoryBuilder);
	}

	public SqlSessionFactory getObject() throws Exception {
		if (this.sqlSessionFactory == null) {
			afterPropertiesSet();
			long t1 = Calendar.getInstance().getTimeInMillis();
			this.sqlSessionFactory = buildSqlSessionFactory();
			long t2 = Calendar.getInstance().getTimeInMillis();
			logger4j.info("[LoadingTime] SQL mapper finish, loading cost : " + (t2 - t1) + " ms.");
		}
		return this.sqlSessionFactory;
	}

	protected SqlSessionFactory buildSqlSessionFactory() throws IOException {
		logger.debug(" ### this.configLocation:["+this.configLocation+"] ### ");

		XMLConfigBuilder xmlConfigBuilder = null;
		Configuration configuration;

		Resource[] mapperLocations = this.mapperLocations;
		if (this.configLocation != null) {
			// The properties go to the config parser, which resolves placeholders in the config
			// XML against them; no environment id is passed.
			xmlConfigBuilder = new XMLConfigBuilder(this.configLocation.getInputStream(), null, this.configurationProperties);
			configuration = xmlConfigBuilder.getConfiguration();
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug(" ### Property 'configLocation' not specified, using default MyBatis Configuration ### ");
			}
			configuration = new Configuration();
			configuration.setVariables(this.configurationProperties);
		}

		if (xmlConfigBuilder != null) {
			try {
				xmlConfigBuilder.parse();

				if (logger.isDebugEnabled()) {
					logger.debug(" ### Parsed configuration file: '" + this.configLocation + "' ###");
				}
			} catch (Exception ex) {
				throw new NestedIOException("Failed to parse config resource: " + this.configLocation, ex);
			} finally {
				// ErrorContext is per thread in MyBatis, so it is reset whether or not parsing
				// failed, which keeps stale context out of later error messages.
				ErrorContext.instance().reset();
			}
		}
		logger4j.info("ValidateNamespace="+validateNamespace);
		
		if (!ObjectUtils.isEmpty(mapperLocations)) {
			XMLMapperBuilder xmlMapperBuilder = null;
			int count = 0;
			for (Resource mapperLocation : mapperLocations) {
				// Null entries are skipped and are not counted.
				if (mapperLocation == null) {
					continue;
				}
				count++;
				
				String path = null;
				
				// Classpath resources are named by their classpath path and others by their
				// description string; this name becomes the mapper's resource name in MyBatis.
				if (mapperLocation instanceof ClassPathResource)// 以CLASSPATH方式取的路徑
					path = ((ClassPathResource) mapperLocation).getPath();
				else// 其他方式取的路徑
					path = mapperLocation.toString();
									
				logger.debug(" ### load mapping file[" + count +"] : [" + String.valueOf(path) + "]... ### ");
				try {
					xmlMapperBuilder = new XMLMapperBuilder(mapperLocation.getInputStream(), configuration,	path, configuration.getSqlFragments());
					xmlMapperBuilder.parse();
					
					if(this.validateNamespace){
						// The resource is opened a second time and parsed again only to read the
						// namespace, so each mapper resource must be readable more than once.
						XPathParser parser = new XPathParser(mapperLocation.getInputStream(), true, configuration.getVariables(), new XMLMapperEntityResolver());
						XNode contextXNode = parser.evalNode("/mapper");
						String namespace = contextXNode.getStringAttribute("namespace");
						String filename = mapperLocation.getFilename();
						// The comparison ignores case: namespace a.b.dao.UserDao with file
						// userdao.xml gives a.b.dao.userdao.xml, which ends with .userdao.xml and
						// passes, while file Dao.xml fails because the text does not end with
						// .dao.xml.
						if(!(namespace+".xml").toLowerCase().endsWith(("."+filename).toLowerCase())){
							throw new Exception("mapper namespace is not match with filename: " + filename);	
						}
						// namespace 須為 xxx.domain.xxx 或 xxx.dao.xxx, xxx before dao/domain may hold dots (a.b.dao.xxx)
						if (!Pattern.matches("\\w+(\\.\\w+)*[\\.](domain|dao)[\\.]\\w+", namespace)){
							throw new Exception("mapper namespace is not correct: " + filename);      
						}
					}
					
				} catch (Exception e) {
					// Any failure here, the namespace checks included, is wrapped with the mapper
					// resource named in the message and ends the build; no factory is returned.
					throw new NestedIOException("Failed to parse mapping resource: '" + mapperLocation + "'", e);
				} finally {
					ErrorContext.instance().reset();
				}
			}
			logger4j.info(" ### mapper xml file count : ["+count+"]... ### ");
			logger4j.info(" ### mapper sqlid count : ["+configuration.getMappedStatementNames().size()+"]... ### ");
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug(" ### Property 'mapperLocations' was not specified or no matching resources found ### ");
			}
		}

		return this.sqlSessionFactoryBuilder.build(configuration);
	}
	
	public void close(){
		this.logger = null;
		this.logger4j = null;
		this.configLocation = null;
		this.configurationProperties = null;
		this.mapperLocations = null;
		this.sqlSessionFactory = null;
		this.sqlSessionFactoryBuilder = null;
	}
}
