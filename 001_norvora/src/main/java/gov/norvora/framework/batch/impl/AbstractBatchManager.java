/*
 * Base for batch programs: the constructor takes a program code plus a job sequence number and
 * datasource name from the arguments, then prepares the process: the FdcThreadHolder, ApEnv, the
 * datasource and schema, the user profile, phrases, messages, APData and APConfig. If any of that
 * fails, the JVM exits. executeJob then loads the job's parameters and user info from the schema
 * tables and copies them into the thread's UserProfile and Logdata. It calls validate(), builds a
 * YCMProgLog, injects a DAO, runs doJob() inside a transaction and commits or rolls back. Every
 * failure becomes return value 1, and per-run fields are cleared in the finally block.
 */
package gov.norvora.framework.batch.impl;

import com.acer.apps.APConfig;
import com.acer.apps.APData;
import com.acer.batch.YCMProgLog;

import gov.norvora.framework.batch.BaseBatchManager;
import gov.norvora.framework.core.common.UserProfile;
import gov.norvora.framework.core.dao.DBResultList;
import gov.norvora.framework.core.dao.DataAccess;
import gov.norvora.framework.core.dao.Query;
import gov.norvora.framework.core.dao.support.DataSourceContextHolder;
import gov.norvora.framework.core.dao.support.FDCTransactionManager;
import gov.norvora.framework.core.log.LoggerUtil;
import gov.norvora.framework.core.util.FdcThreadHolder;
import gov.norvora.framework.core.util.TimeCost;
import gov.norvora.library.env.ApEnv;
import gov.norvora.library.env.EnvLoader4Properties;
import gov.norvora.library.exception.LTSDefineException;
import gov.norvora.library.log.LTSLog;
import gov.norvora.library.log.logobj.Apdata;
import gov.norvora.library.log.logobj.Logdata;
import gov.norvora.library.log.logobj.Processdata;
import gov.norvora.library.log.logobj.Userdata;
import gov.norvora.library.log.util.DatatSourceMapUtil;
import gov.norvora.library.log.util.LogUtil;
import gov.norvora.library.message.FdcWebMessageLoader;
import gov.norvora.library.message.MessageManager;
import gov.norvora.library.phrase.FdcPhraseLoader;
import gov.norvora.library.phrase.Phrase;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.sql.Connection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import lts.global.core.dao.LTSDao;
import lts.global.core.dao.LTSDaoFactory;
import lts.global.core.dao.support.LTSDaoAdviceTarget;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;

/**
 * Subclasses supply getSystemCd(), validate() and doJob(). They must call the two-argument
 * constructor, because it is the only path that runs initBatchManager. A false from validate()
 * makes executeJob return 1 before any DAO or transaction exists.
 */
public abstract class AbstractBatchManager implements  BaseBatchManager{
	/**
    *job sequence number
    */	
	private String jobSeqNo;
	/**
    *programCD
    */	
	private  String progCd;
	/**
     * Datasource名稱
     */
    private String dsName;
    /**
     * MessageManager實體
     */
    private MessageManager messageManager = MessageManager.getInstance();
	/**
     * YCM_PROG_LOG
     */
    protected YCMProgLog ycmProgLog;
    /**
     * 請求參數內容
     */
    protected Map<String ,String> jobParamater; 
    
    /**
     * 使用者資訊
     */
    protected Map<String ,String> jobUserInfo; 
    
    /**
     * Logdata
     */
    private Logdata logdata;   
    /**
     * Static, so one audit logger serves every manager in the JVM.
     */
    private static LTSLog mLogger = LTSLog.getLogger();
	/**
	 * Default Constructor
	 */
	public AbstractBatchManager() {
		// Leaves progCd, jobSeqNo and dsName null and skips initBatchManager entirely.
		super();
	}
	 
	/**
	 * args needs at least two elements, or args[1] throws ArrayIndexOutOfBoundsException before
	 * any init runs.
	 */
	protected AbstractBatchManager(String progCd,String[] args){
		this.progCd = progCd;
		jobSeqNo = args[0];
		dsName = args[1];
		if(jobSeqNo!=null)jobSeqNo = jobSeqNo.trim();
		// A null dsName passes this check but makes the dsName.replaceAll call in initBatchManager
		// throw, which ends the process through exit(-1).
		if(dsName!=null)dsName = dsName.trim();
		
		//init...
		initBatchManager();
	}	
	/**
	 * The steps depend on order: env.properties must load before ApEnv.get supplies the phrase and
	 * message locations, and the schema must be set before the UserProfile copies it. Any
	 * Exception or Error logs, audits and exits with -1, so the constructor never returns a
	 * half-initialised manager.
	 */
	private void initBatchManager(){
		try{
			TimeCost timeCost = TimeCost.createTimeCost();
			LoggerUtil.debug(getCurrent().getClass(), " ### start init batch manager...  ### ");
			//1.	設programCD, set value to thread holder
			LoggerUtil.debug(getCurrent().getClass(), " ### set program cd : progCd["+progCd+"]  ### ");
			// Stored first so the program code is already in the thread holder when the later
			// steps run.
			FdcThreadHolder.setProgramCd(progCd);
			
			//2.	load ApEnv
			LoggerUtil.debug(getCurrent().getClass(), " ### init : load env.properties...  ### ");
			ApEnv.init(ApEnv.ExecuteType.BATCH);
			// The classpath path is built from the lower-cased system code, e.g. "XY" gives
			// /lts/xy/batch/conf/env.properties.
			ApEnv.loadEnv(new EnvLoader4Properties(this.getClass().getResource("/lts/"+getSystemCd().toLowerCase()+"/batch/conf/env.properties")));
			// The application context path is the process working directory.
			ApEnv.setApContextPath(new File(".").getPath());
			
			//3.	set dsName, schema...
			LoggerUtil.debug(getCurrent().getClass(), " ### init [DataSourceContextHolder]...  ### ");
			DataSourceContextHolder.setTargetDataSource(dsName);
	        // Removes every lower-case "ds" and takes the part after the last underscore as the
	        // schema, e.g. "ds_LTX_FDCA" becomes "_LTX_FDCA", splits to ["", "LTX", "FDCA"], and
	        // the schema is "FDCA".
	        String[] vals = dsName.replaceAll("ds","").split("_");
	        DataSourceContextHolder.setSchemaName(vals[vals.length-1]);

	        //4.    init userProfile  in thread
	        LoggerUtil.debug(getCurrent().getClass(), " ### init [User Profile]...  ### ");
			UserProfile user = new UserProfile();
			// The default schema holds the full datasource name, while the schema name holds only
			// the derived suffix.
			user.setDefaultschema(dsName);	        
		    user.setSchemaName(DataSourceContextHolder.getSchemaName());
		    FdcThreadHolder.setUserProfile(user);
		    
		    //5.    load Phrase
		   LoggerUtil.debug(getCurrent().getClass(), " ### init [Phrase]...  ### ");
		   Properties p = new Properties();
		   // Try-with-resources closes the stream. A missing property or resource ends in an
		   // exception here and thus in exit(-1).
		   try (InputStream in = getClass().getResourceAsStream(ApEnv.get("phrase.loader.properties"))) {
			   p.load(in);
		   }
		   FdcPhraseLoader loader = new FdcPhraseLoader(p);
		   Phrase.getInstance().load(loader);
		   // Only drops the local reference; Phrase keeps what it loaded.
		   loader = null;
		   
			    //6.    load message
	       LoggerUtil.debug(getCurrent().getClass(), " ### init [MessageManager]...  ### ");
	       String messageLocation = ApEnv.get("message.loader.location");
		   // CRLF is replaced before CR and LF so a Windows line break turns into one space, not
		   // two; tabs also become spaces.
		   String configStr = messageLocation.replaceAll("\r\n", " ").replaceAll("\r", " ").replaceAll("\n"," ").replaceAll("\t"," ");
		   File f = new java.io.File(configStr);
		   // A missing folder is only logged; listFiles then returns null, and the else branch
		   // below reports no properties files.
		   if(!f.exists()){
			   LoggerUtil.error(this.getClass(),
				  		" ### [MessageServlet] Message folder("+ f.getAbsolutePath()+")" +
				  				" is not exist, so by pass ### ");
		   }
		   File [] files = f.listFiles(
				new FilenameFilter(){
					public boolean accept(File dir, String name) {
						// Matches any name ending in "properties" in any case; no dot is required.
						if(name.toLowerCase().endsWith("properties")){
							return true;	
						}
						return false;
					}				
				}
			);

		   if(files!=null){
			   for(File properties : files){
				   // Empty files are skipped; each non-empty one is loaded into the MessageManager
				   // singleton.
				   if((properties!=null) && properties.length() > 0){
					   LoggerUtil.error(this.getClass(),
						" ### [Message] load ..., properties = [" + properties + "] ### ");
					   MessageManager.getInstance().loadMessage(new FdcWebMessageLoader( properties.getAbsolutePath() ) );	    
				   }
			   }    
		   }else{
			   LoggerUtil.error(getCurrent().getClass(), " ### [Message] no properties files!  ### ");
		   }
			    //7.    load AP data
		  LoggerUtil.debug(getCurrent().getClass(), " ### init [APData]...  ### ");
		  // Same lower-cased system-code path scheme as env.properties, here for apdata.conf.
		  APData.init(this.getClass().getResourceAsStream("/lts/"+getSystemCd().toLowerCase()+"/batch/conf/apdata.conf"),true);
	 
			    //8.    load AP config
		  LoggerUtil.debug(getCurrent().getClass(), " ### init [APConfig]...  ### ");
		  APConfig.init(this.getClass().getResourceAsStream("/lts/"+getSystemCd().toLowerCase()+"/batch/conf/acerreport.properties"),true);
		  
		  LoggerUtil.debug(getCurrent().getClass(), " ### end init batch manager. cost["+timeCost.getCostWithCurrent()+"]  ### ");
		 
		}catch(Exception e){
			// Init failures print the trace, log with program code and job number, write a false
			// audit and end the JVM.
			e.printStackTrace();
			LoggerUtil.error(getCurrent().getClass(), "["+this.getProgramCd()+"]["+this.getJobSeqNo()+"]" +
					"batch job init fail!", e);
			mLogger.audit(FdcThreadHolder.getLogdata(),
					"YCM_BATCH_PROCESS\t\u57f7\u884c\u6279\u6b21\u4f5c\u696d(initBatchManager)\tRETURN_VALUE=[false]\tERROR_MSG=["
					+e.getMessage()+"]");
			// Exit code -1 reports the failure to whatever launched the batch process.
			System.exit(-1);
		}catch(Error e){
			e.printStackTrace();
			LoggerUtil.error(getCurrent().getClass(), "["+this.getProgramCd()+"]["+this.getJobSeqNo()+"]" +
					"batch job init fail!", e);
			mLogger.audit(FdcThreadHolder.getLogdata(),
					"YCM_BATCH_PROCESS\t\u57f7\u884c\u6279\u6b21\u4f5c\u696d(initBatchManager)\tRETURN_VALUE=[false]\tERROR_MSG=["
					+e.getMessage()+"]");
			System.exit(-1);
		}
	}
	/**
	 * Uses the datasource given on the command line.
	 */
	protected Connection getConnection(){
		return getConnection(dsName);
	}
	protected Connection getConnection(String dsType){
		// Lets a subclass open a connection to any other named datasource through the same
		// factory.
		return getDaoFactory().getConnection(dsType);
	}
	public LTSDaoFactory getDaoFactory(){
		return LTSDaoFactory.getDaoFactory();
	}
	public String getJobSeqNo() {
		return jobSeqNo;
	}
	public String getProgramCd() {
		return progCd;
	}

	/**
	 * Used only to get the runtime class for log calls.
	 */
	private AbstractBatchManager getCurrent(){
		return this;
	}
	/**
	 * Set during init, then filled with the job's user fields in executeJob.
	 */
	protected UserProfile getUserProfile(){
		return FdcThreadHolder.getUserProfile();
	}
	public Phrase getPhrase(){
		return Phrase.getInstance();
	}
	
	public MessageManager getMessageManager(){
		return messageManager; 
	}	
	public YCMProgLog getYCMProgLog() {
		return ycmProgLog;
	}	
	public Map<String,String> getJobParamater() {
		return jobParamater;
	}
	/**
     * 取得使用者資訊
     * @return 使用者資訊
     */
	public Map<String,String> getJobUserInfo() {
		return jobUserInfo;
	}
	
	/**
	 * Getter method for Attribute logdata
     * @return the logdata
     */
    public Logdata getLogdata() {
        return logdata;
    }
	/**
	 * Reads only the first YCMT110 row for the job. USER_INFO holds "&&"-separated key=value
	 * pairs; keys are upper-cased and values kept as-is. With no row the result is an empty map.
	 */
	private Map <String , String >queryUserInfo(){
		final String sql = "select USER_INFO  from {_schema}.YCMT110 where JOB_SEQ_NO = ?";
		// {_schema} is replaced with the schema derived in initBatchManager.
		String _sql = sql.replaceAll("\\{_schema}",
				FdcThreadHolder.getUserProfile().getSchemaName());
		DataAccess dataAccess = getDaoFactory().createDataAccess(
                dsName);
		List<?> dataMapList = dataAccess.queryForList(_sql,
                new String[]{jobSeqNo});
		if (dataMapList.size() > 0) {
			Map dataMap = (Map) dataMapList.get(0);
			Map <String , String > userInfoMap = new HashMap<String, String>();
			// A null column becomes "", which splits to one empty pair and so stores key "" with
			// value "".
			String [] userInfo = (dataMap.get("USER_INFO")==null?"":dataMap.get("USER_INFO")).toString().split("&&");
			for (int i=0; i<userInfo.length;i++){
				// "userid=u1" gives USERID→u1; "org=" splits to ["org"] and gives ORG→""; in
				// "a=b=c" only "b" is kept.
				String [] pair  = userInfo[i].split("=");
				if (pair != null) {
					if (pair.length == 1){
						userInfoMap.put(pair[0].toUpperCase(), "");
					} else {
						userInfoMap.put(pair[0].toUpperCase(), pair[1]);
					}
				}
			}
			return userInfoMap;
		}
		return new HashMap<String, String>();
	}
	/**
	 * Query job paramater
	 * @return {@link Map}
	 * 			的實體
	 */	
	private Map <String , String >queryJobParamater(){		
		// The left join yields every parameter defined in YCMT030 for this program. If the job has
		// no YCMT130 row for a parameter, its value is "". Rows come in seq_no order, so a
		// repeated PARA_CD keeps the last row's value.
		LoggerUtil.debug(getCurrent().getClass(), " ### start get job paramater...  ### ");
		String sql = " select  r1.job_seq_no ,r1.para_cntnt  "+
        			" ,main.para_cd ,main.prog_cd\t" +
        			",main.para_nm  ,main.seq_no, main.len ,main.is_key  "+
        			"from   "+
        			"{_schema}.YCMT030 main  "+
        			"left join {_schema}.YCMT130 r1 on main.para_cd = r1.para_cd and main.prog_cd = r1.prog_cd and r1.prog_cd = ? and r1.job_seq_no = ?  "+
        			"where   "+
        			"main.prog_cd = ?  "+
        			"order by main.seq_no ";
		// The three placeholders bind in order: program code, job sequence number, program code.
		sql =sql.replaceAll("\\{_schema}",FdcThreadHolder.getUserProfile().getSchemaName());
		
		Map<String ,String > rtn = new HashMap<String, String>();
		//Create query
		Query q = Query.createQuery().setSql(sql).setParamObjs(
				new String[]{
						getProgramCd(),
						getJobSeqNo(),
						getProgramCd()
				});
		
		LTSDao dao = getDaoFactory().createDao(dsName);
		DBResultList resultList = dao.queryForDBResultList(q);
		Map dataMap;
		for(Object obj : resultList.getDataList()){
			LoggerUtil.debug(getCurrent().getClass(), " ### param Info : "+obj+" ### ");
			dataMap = (Map)obj;
			// Null codes or contents become "", so every row adds or overwrites an entry.
			String key = dataMap.get("PARA_CD")==null?"":dataMap.get("PARA_CD").toString();
			String value = dataMap.get("PARA_CNTNT")==null?"":dataMap.get("PARA_CNTNT").toString();
			rtn.put(key,value);			
		}

		//clear
		sql = null;
		dao=null;
		// Clears the result and query objects once their values are copied into rtn.
		resultList.clear();
		resultList = null;
		q.clear();
		q=null;
		return rtn;
	}
	/**
	 * executeJob
	 */
	public int executeJob(){
        // Start time for the cost and spent-seconds figures in the fail and finish audit lines.
        long t1 = System.currentTimeMillis();
		LoggerUtil.debug(this.getClass(), 
				" ### "+getClass().getName()+"("+hashCode()+"):executeJob : start at ["+new Date(System.currentTimeMillis())+"]...  ###");             
		LTSDao dao = null;
		FDCTransactionManager tx = null;
		boolean success = false;
		
		try{
			try{
	
				 //1.     load job paramater
				 jobParamater = queryJobParamater();
				 //2.	   load job userdData
				 jobUserInfo = queryUserInfo(); 
				//3.	   set user data  in thread
			    UserProfile user = this.getUserProfile();
			    // Keys missing from USER_INFO give null to the setter, leaving that profile field
			    // null.
			    user.setCounty(jobUserInfo.get("COUNTY"));
			    user.setCountyid(jobUserInfo.get("COUNTYID"));
			    user.setUserid(jobUserInfo.get("USERID"));
			    user.setUsernm(jobUserInfo.get("USERNM"));
			    user.setDivision(jobUserInfo.get("DIVISION"));
			    user.setDivisionid(jobUserInfo.get("DIVISIONID"));
			    user.setJtitlenm(jobUserInfo.get("JTITLENM"));
			    user.setLogindatetime(jobUserInfo.get("LOGINDATETIME"));
			    user.setMgrgrd(jobUserInfo.get("MGRGRD"));
			    user.setMgrgrdnm(jobUserInfo.get("MGRGRDNM"));
			    user.setOrg(jobUserInfo.get("ORG"));
			    user.setOrgid(jobUserInfo.get("ORGID"));
			    user.setRootorg(jobUserInfo.get("ROOTORG"));
			    user.setRootorgid(jobUserInfo.get("ROOTORGID"));
			    user.setSection(jobUserInfo.get("SECTION"));
			    user.setSectionid(jobUserInfo.get("SECTIONID"));
			    user.setTown(jobUserInfo.get("TOWN"));
			    user.setTownid(jobUserInfo.get("TOWNID"));
			    user.setUserremark(jobUserInfo.get("USERREMARK"));
			    user.setEmail(jobUserInfo.get("EMAIL"));
			    user.setIdcd(jobUserInfo.get("IDCD"));
			    user.setIdnm(jobUserInfo.get("IDNM"));
			    user.setJtitleid(jobUserInfo.get("JTITLEID"));
			    user.setPrivileges(jobUserInfo.get("PRIVILEGES"));
			    user.setRoles(jobUserInfo.get("ROLES"));
			    user.setCV00(jobUserInfo.get("CV00"));
			    user.setCV01(jobUserInfo.get("CV01"));
			    user.setCV02(jobUserInfo.get("CV02"));
			    user.setCV03(jobUserInfo.get("CV03"));
			    user.setCV04(jobUserInfo.get("CV04"));
			    user.setCV05(jobUserInfo.get("CV05"));
			    user.setLogoutdatetime(jobUserInfo.get("LOGOUTDATETIME"));
			    // Stores the filled profile back so later getUserProfile calls and the DAO layer
			    // see the job's user.
			    FdcThreadHolder.setUserProfile(user);
			    
			    if (user.getOrgid() != null ){
			    	// Puts the root org id into the log4j MDC for this thread's log lines; skipped
			    	// when the job has no ORGID.
			    	MDC.put("ROOTORGID", DatatSourceMapUtil.getRootOrgid(getSystemCd(),user.getOrgid()));
			    }
			    
		        // Reuses any Logdata already in the thread holder, otherwise creates a new one.
		        if ( FdcThreadHolder.getLogdata() == null ) {
		        	logdata = new LTSLog().getLogdata();
		        } else {
		        	logdata = FdcThreadHolder.getLogdata();
		        }
		        
		        Userdata userdata = logdata.getUserdata();
		        Apdata apdata = logdata.getApdata();
		        Processdata processdata = logdata.getProcessdata();
		        
		        // Replaces the Logdata's own Userdata with the UserProfile, which must therefore
		        // be assignable to Userdata.
		        userdata = this.getUserProfile();
		        apdata.setAptype("BATCH");
		        apdata.setClassname(this.getClass().getName());
		        apdata.setSysid(ApEnv.get("sys.cd"));
		        processdata.setBatchjobid(this.getJobSeqNo());
		        processdata.setServerip(LogUtil.getCurrentIP());
		        processdata.setServername(LogUtil.getCurrentHost());
		        
		        logdata.setUserdata(userdata);
		        logdata.setApdata(apdata);
		        logdata.setProcessdata(processdata);
		        
		        
		        // Stored in the thread holder so every later audit call in this run uses this
		        // Logdata.
		        FdcThreadHolder.setLogdata(logdata);
			    // Start audit; the fail and finish audits below reuse the same Logdata.
			    mLogger.audit(FdcThreadHolder.getLogdata(),
						"YCM_BATCH_PROCESS\t\u57f7\u884c\u6279\u6b21\u4f5c\u696d(executeJob)\tPROCESS_PARAMS=[start at:"
						+new Date(System.currentTimeMillis())+"]"+"RETURN_VALUE="+"[true]");			    
			}catch(Exception e){
				// The batchjob.enable_ycm setting decides whether a failure loading job data
				// aborts the run or is ignored.
				boolean enableFlag = false;
				if (ApEnv.get("batchjob.enable_ycm") != null
						&& "true".equalsIgnoreCase(ApEnv.get("batchjob.enable_ycm").trim())) {
					enableFlag = true;
				}
				if (enableFlag) {
					// The wrapped exception goes to the outer catch with tx still null, so no
					// rollback is attempted and 1 is returned.
					throw new LTSDefineException(e);
				} else {
					LoggerUtil.debug(getClass(), " batchJob.enable_ycm_flag is false, skip this process ..." );
					// With the flag off the job continues with empty maps, and the profile keeps
					// whatever the failed step already set.
					jobParamater = new HashMap();
					jobUserInfo = new HashMap();
				}
			}
		    
		    //the job goes on only when the manager's validate() says it may
		    if(!validate()) return 1;

		    //4.    build ycmprog log
			ycmProgLog = new YCMProgLog(
				jobSeqNo,//jobSeqNo
				progCd,//progCd
				getDaoFactory().getDatasource(dsName),
				getDaoFactory().getDatasource("ds_LTX_FDCA")
			);

			//5.	invoke dao injection
        	dao = getDaoFactory().createDao(DataSourceContextHolder.getTargetDataSource());
        	//注入寫法
        	if(this instanceof LTSDaoAdviceTarget){
        		// Only subclasses implementing LTSDaoAdviceTarget receive the DAO whose
        		// transaction is begun next.
        		LoggerUtil.debug(this.getClass(), " ### AbstractBatchManager : inject dao("+dao.hashCode()+") ...  ### ");
        		((LTSDaoAdviceTarget)this).setDao(dao); //注入DAO         		
        	}
		    
		    //start transaction
		    tx = dao.beginTransaction();
        	LoggerUtil.debug(this.getClass(), " ### AbstractBatchManager : beginTransaction("+tx.hashCode()+") ...  ### ");

		    //6.    invoke user doJob be override
		    Runtime.getRuntime().addShutdownHook(new Thread(){
        		// The hook only prints a line; a new one is registered on every executeJob call.
        		public void run(){
        			System.out.println("##### AbstractBatchManager execute shutdown hook #####");
        		}
        	});
		    // The return value is kept, and the transaction is then settled whether or not it is
		    // 0.
		    int rtn = doJob();		    
	        //7.    check tx.status and commit or roll back		    
		    LoggerUtil.debug(this.getClass(), " ### AbstractBatchManager : start tx.commited("+tx.hashCode()+") ...  ### ");	        
	        // If doJob already completed the transaction, only a rollback-only status triggers a
	        // rollback. Otherwise rollback-only leads to rollback and anything else to commit.
	        if(tx.getTransaction().isCompleted()){
	        	LoggerUtil.debug(this.getClass(),
						" ### AbstractBatchManager : tx is Completed.  ### " );
	        	if(tx.getTransaction().isRollbackOnly()){
		        	LoggerUtil.warn(this.getClass(),
							" ### AbstractBatchManager :tx.status.isRollbackOnly. execute rollback!! ...  ### " );
		        	tx.rollback();
	        	}
	        }else{
	        	LoggerUtil.debug(this.getClass(),
						" ### AbstractBatchManager : tx is not Completed.  ### " );
	        	if(tx.getTransaction().isRollbackOnly()){
		        	LoggerUtil.warn(this.getClass(),
							" ### AbstractBatchManager :tx.status.isRollbackOnly. skip commit," +
									" do rollBack!! ...  ### " );		        	
		        	tx.rollback();
	        	}else{
		        	LoggerUtil.debug(this.getClass(),
							" ### AbstractBatchManager : tx.commited("+tx.hashCode()+") ...  ### " );		        	
		        	tx.commit();
	        	}
	        }
	        LoggerUtil.debug(this.getClass(), " ### AbstractBatchManager : finish tx.commited.  ### " );	        
	        // A non-zero doJob result is committed too, but the finish audit records success as
	        // false.
	        success = rtn == 0;
		    return rtn;
		}catch(Throwable t){
			
		    try{
		    	// tx is null when the failure came before the transaction began, e.g. in loading
		    	// job data or building YCMProgLog.
		    	if (tx != null) {
			    	LoggerUtil.debug(this.getClass(
			    			), " ### AbstractBatchManager : start tx.rollback("+tx.hashCode()+") ...  ### " );				
			    	// An incomplete transaction is always rolled back; a completed one only if it
			    	// is marked rollback-only.
			    	if(tx.getTransaction().isCompleted()){
			    		LoggerUtil.debug(this.getClass(), " ### AbstractBatchManager : tx is Completed.  ### " );
			        	if(tx.getTransaction().isRollbackOnly()){
				        	LoggerUtil.warn(this.getClass(),
									" ### AbstractBatchManager :tx.status.isRollbackOnly. do rollBack!! ...  ### " );		        	
				        	tx.rollback();
			        	}
			    	}else{
			    		LoggerUtil.debug(this.getClass(), " ### AbstractBatchManager : tx.rollback("+tx.hashCode()+") ...  ### " );
			    		tx.rollback();
			    	}
			    	LoggerUtil.debug(this.getClass(), " ### AbstractBatchManager : finish tx.rollback("+tx.hashCode()+") ...  ### " );
		    	}
		    }catch(Exception e){
		    	e.printStackTrace();		    	
		    	LoggerUtil.error(this.getClass(), e );		    	
		    }

	    	try{
			    LoggerUtil.error(this.getClass(), 
			    		" ### "+getClass().getName()+"("+hashCode()+"):executeJob : fail at ["+new Date(System.currentTimeMillis())+"], cost["+(System.currentTimeMillis()-t1)+"]ms  ###", t);
			    // The spent time is reported in seconds, e.g. 2500 ms gives "spent:2.5 secs".
			    mLogger.audit(FdcThreadHolder.getLogdata(),
						"YCM_BATCH_PROCESS\t\u57f7\u884c\u6279\u6b21\u4f5c\u696d(executeJob)\tPROCESS_PARAMS=[executeJob : fail at:"
						+new Date(System.currentTimeMillis())+",spent:"+((System.currentTimeMillis()-t1)/1000f)+" secs]"
						+"RETURN_VALUE="+"[false]"+"\t"+"ERROR_MSG="+"["+t.getMessage()+"]");    		
	    	}catch(Exception e){
		    	e.printStackTrace();		    	
		    	LoggerUtil.error(this.getClass(), t);		    	
	    	}
	    	
	    	try{
	    		t.printStackTrace();
	    		//++++++++++++++++++++++++++++++++++++++++++
	            //+ get last error message, if had +
	            //++++++++++++++++++++++++++++++++++++++++++
	            StringBuffer sb = new StringBuffer();
	            // Walks the cause chain from the first cause down. Non-blank messages are joined
	            // with ", " until a cause yields an error code, either parsed from its message or
	            // from an LTSDefineException message type. If none does, the top-level message is
	            // appended and parsed instead.
	            Throwable _t = t;
	            boolean flag = false;
	            String code = null, emsg;
	            String[] params = null;

	            while (true) {

	                //loop to last cause
	                _t = _t.getCause();

	                //break loop
	                if (_t == null) {
	                	// parseErrorCode returns "" rather than null when no token matches, so
	                	// code stays null only when no cause and no top-level message was
	                	// non-blank.
	                	if (StringUtils.isNotBlank(t.getMessage())) {
		                    sb.append(t.getMessage());

		                    //parsing string while , fetch code
		                    code = parseErrorCode(t.getMessage());

		                    if (code != null) {
		                    	if (t instanceof LTSDefineException) {
		                        	LTSDefineException defineExpt = (LTSDefineException) t;
		                            params = defineExpt.getParams();
		                        }
		                    }
	                	}
	                    break;
	                }

	                //not first time
	                if (flag) {
	                    sb.append(", ");
	                }

	                // Causes with blank messages are skipped without setting flag, so no separator
	                // is added for them.
	                if (!StringUtils.isNotBlank(_t.getMessage())) {
	                    continue;
	                }

	                flag = true;
	                sb.append(_t.getMessage());

	                //parsing string while , fetch code
	                code = parseErrorCode(_t.getMessage());
	                // Falls back to the LTSDefineException message type when the message held no
	                // code token.
	                if (code == null || code.length() <= 0) {
	                    if (_t instanceof LTSDefineException) {
	                        LTSDefineException defineExpt = (LTSDefineException) _t;
	                        code = defineExpt.getMesageType();
	                    }
	                }

	                if (code == null || code.length() <= 0) {
	                    // No code from this cause, so the loop moves on to the next one.
	                    continue;
	                }

	                if (_t instanceof LTSDefineException) {
	                    LTSDefineException defineExpt = (LTSDefineException) _t;
	                    params = defineExpt.getParams();
	                }

	                // Stops at the first cause that yields a code, so deeper causes are neither
	                // collected nor parsed.
	                break;

	            } //end while

	            //log the resolved message if an error code was found, otherwise the collected messages
	            if (code != null) {
	                // Every branch returns 1; they differ only in whether the resolved message or
	                // the collected text is logged.
	                emsg = MessageManager.getInstance().getMessage(code, params);
	                if (emsg != null && emsg.length() > 0) {
	                    LoggerUtil.debug(getClass(), emsg);
	                    return 1;
	                } else {
	                    LoggerUtil.debug(getClass(), sb.toString());
	                    return 1;
	                }
	            } else {
	                LoggerUtil.debug(getClass(), sb.toString());
	                return 1;
	            }
	    	}catch(Exception e){
		    	e.printStackTrace();		    	
		    	LoggerUtil.error(this.getClass(), t);		    	
	    		return 1;
	    	}
	        
		}finally{
			//clear state and write finish audit log
			dao = null;
			tx = null;
			jobParamater = null;
			jobUserInfo = null;
			ycmProgLog = null;
			
	    	try{
			    // Runs on every path, including a false validate(), and records success, which is
			    // true only for a doJob result of 0.
			    LoggerUtil.debug(this.getClass(), " ### "+getClass().getName()+"("+hashCode()+"):executeJob : finish at ["+new Date(System.currentTimeMillis())+"], cost["+(System.currentTimeMillis()-t1)+"]ms  ###");
			    mLogger.audit(FdcThreadHolder.getLogdata(),
						"YCM_BATCH_PROCESS\t\u57f7\u884c\u6279\u6b21\u4f5c\u696d(executeJob)\tPROCESS_PARAMS=[finish at:"
						+new Date(System.currentTimeMillis())+",spent:"+((System.currentTimeMillis()-t1)/1000f)+" secs]"
						+"RETURN_VALUE="+"["+success+"]");    		
	    	}catch(Exception e){
		    	e.printStackTrace();		    	
		    	LoggerUtil.error(this.getClass(), e);		    	
	    	}
		    
		    //10.    gc
			System.gc();
		}		
	}  

    /**
     * parsing error message, return error code
     * @param msg Exception's message
     * @return error code, if have
     */
    private String parseErrorCode(String msg) {
        // Splits on commas and returns the text between the first "[" and last "]" of the first
        // token starting with messagetype or messagecode. For example "x, messageCode[E01], y"
        // gives "E01". If no token matches, it returns "".
        LoggerUtil.debug(getClass(), " ##### AbstractBatchManager.parseErrorCode : msg["+msg+"]");
        String[] vals = msg.split(",");
        for (String val : vals) {
            val = val.trim();
            if (val.trim().toLowerCase().startsWith("messageType") ||
                    val.trim().toLowerCase().startsWith("messagetype") ||
                    val.trim().toLowerCase().startsWith("messageCode") ||
                    val.trim().toLowerCase().startsWith("messagecode")) {
                return val.substring(val.indexOf("[") + 1, val.lastIndexOf("]"));
            }
        }
        return "";
    }
	/**
	 * Lower-cased to build the classpath config paths, and passed as-is for the root-org lookup in
	 * executeJob.
	 */
	public abstract String getSystemCd();
	/**
	 * Validate
	 * @return boolean 是否AbstractBatchManager認為可以繼續執行
	 */
	public abstract boolean validate();
	
	/**
	 * do job
	 */
	public abstract int doJob();
			
}
