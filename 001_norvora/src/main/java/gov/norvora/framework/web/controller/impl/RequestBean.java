/*
 * Wraps one HTTP request as a map of field values plus, for multipart requests, a map from each
 * file field to its uploaded files. The static buildRequestBean methods are the entry point. They
 * flatten the servlet parameter map, so a field with one value becomes a String, several values
 * become a String[], and anything else becomes "". For multipart requests, each file with a
 * non-blank name is first copied to a temp file under "upload.temp.path". Every built bean keeps
 * the HttpServletRequest, which the path, URI and resource methods delegate to.
 */
package gov.norvora.framework.web.controller.impl;

import gov.norvora.framework.core.log.LoggerUtil;
import gov.norvora.framework.web.support.UploadFile;
import gov.norvora.library.env.ApEnv;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * 
 * <p>
 * Title : 包裝client傳送的資訊,包含一般表單/multipart表單(含file)<br>
 * Description : web params bean .<br>
 * </p>
 *
 */
public class RequestBean {
	/**
	 * request value map
	 */
	private Map requestMap;
	/**
	 * multi file map
	 */
	private Map<String,List<UploadFile>> multiFileMap;
	/**
	 * isMultipartHttpServletRequest
	 */
	private boolean multipartHttpServletRequest;
	
	/**
	 * Its single constant is the only type reSetField acts on.
	 */
	public enum Type{Array}
	
	/**
	 * The map passed in is stored as given, not copied. multiFileMap stays null with this
	 * constructor.
	 */
	public RequestBean(Map _requestMap){
		requestMap = _requestMap;
	}
	public RequestBean(Map _requestMap,Map<String,List<UploadFile>> _multiFileMap){
		requestMap = _requestMap;
		multiFileMap = _multiFileMap;
	}
	
	/**
	 * isMultipartHttpServletRequest?
	 * @return
	 */
	public boolean isMultipartHttpServletRequest() {
		return multipartHttpServletRequest;
	}

	public void setIsMultipartHttpServletRequest(boolean multipartHttpServletRequest) {
		this.multipartHttpServletRequest = multipartHttpServletRequest;
	}
	
	/**
	 * getRequestMap
	 * @return
	 */
	public Map getRequestMap(){
		return requestMap;
	}
	
	/**
	 * 回傳欄位值
	 * @param key
	 * @return value
	 */
	public String getParameter(String key){
		// Multi-valued fields are stored as String[], so toString() here gives the array's own
		// string, not its values. Read those fields through getRequestMap instead.
		return requestMap.get(key) == null?null:requestMap.get(key).toString();
	}
	
	/**
	 * getMultiFileMap
	 * @return
	 */
	public Map<String,List<UploadFile>> getMultiFileMap(){
		return multiFileMap;
	}

	/**
	 * 回傳指定檔案欄位的質量物件
	 * @param key
	 * @return upload file
	 */
	public List<UploadFile>  getUploadFile(String key){
		// Only the two-map constructor sets the file map. A file field whose files all had blank
		// names maps to an empty list.
		return multiFileMap.get(key);
	}
	
	/**
	 * 配合ISO 將前端的value(String)轉成String[],可以配合jqGrid的posrData使用
	 * @param fields
	 */
	public void reSetField(Type type,String[] fields){
		// Wraps each listed field that holds a single String into a one-element array, so "x"
		// becomes {"x"}. Fields that already hold arrays or are absent are left unchanged, and the
		// shared request map is changed in place.
		if (type==Type.Array){
			Map _map = this.getRequestMap();
			for (String field:fields){
				Object obj =  _map.get(field);
				if (obj instanceof String) _map.put(field, new String[]{obj.toString()});
			}
		}
	}
	
	//==================================getByServletContext===============================================>
	private HttpServletRequest request;
	
	/**
	 * setHttpServletRequest
	 * @param request
	 */
	public void setHttpServletRequest(HttpServletRequest request){
		// Both builders set this. The web resource, context path, URI, URL and query string
		// methods all read it and need it set.
		this.request = request;
	}
	/**
	 * 取得server端webpath 路徑檔案
	 * @param webPath
	 * @return
	 */
	public File getWebResoueceAsFile(final String webPath){
		// The webapp root's real path and webPath are joined as plain strings, so webPath should
		// begin with a separator, as in "/data/a.txt".
		return new File(
				request.getSession().getServletContext().getRealPath("")+webPath);
	}
	
	/**
	 * 取得server端webpath 路徑檔案inputStream
	 * @param webPath
	 * @return
	 */
	public InputStream getWebResoueceAsStream(final String webPath){
		return request.getSession().getServletContext().getResourceAsStream(webPath);
	}
	
	/**
	 * getContextPath
	 * @return
	 */
	public String getContextPath(){
		return request.getContextPath();
	}
	//==================================static method===============================================>

	/**
	 * 配合WebControllerProxyImpl轉成RequestBean
	 * @param request
	 * @return RequestBean
	 * @throws Exception
	 */
	public static RequestBean buildRequestBean(HttpServletRequest request,String orgid,String sysCd) throws Exception {
		// The multipart check decides the whole path. Only the multipart builder receives orgid
		// and sysCd.
		if (request instanceof MultipartHttpServletRequest){
			return buildRequestBeanWithMultipart(request,orgid,sysCd);
		}else{
			return buildRequestBeanWithoutMultipart(request);
		}
	}
	/**
	 * 配合WebControllerProxyImpl轉成RequestBean
	 * @param request
	 * @return RequestBean
	 * @throws Exception
	 */
	public static RequestBean buildRequestBean(HttpServletRequest request) throws Exception {
		// This overload never reads uploaded files, even when the request is multipart.
		return buildRequestBeanWithoutMultipart(request);
	}
	
	/**
	 * 建立multipart requestbean
	 * @param request
	 * @return requestbean
	 * @throws Exception
	 */
	private static RequestBean buildRequestBeanWithMultipart(HttpServletRequest request,String orgid,String sysCd) throws Exception {
		RequestBean requestBean = null;
		Map<?,?> _map = request.getParameterMap();
		LoggerUtil.debug(
				RequestBean.class,
				" ### ================== request is a multipart ================== ### ");
		
		//log request infomation
		StringBuffer sb = new StringBuffer();
		// Hashtable rejects null keys and values, which is why missing or empty values are stored
		// as "" rather than null.
		Map<String,Object> tranMap = new Hashtable<String,Object>();
		for (Iterator iterator = _map.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<?,?> e = (Map.Entry<?,?>) iterator.next();
			// Each servlet parameter value is a String[]: length 1 is stored as a String, length
			// above 1 as the array, and anything else as "". For example a=["1"] gives "1" and
			// b=["1","2"] gives the array.
			sb.append('\n').append(" --- --- --- "+e.getKey()+" - "+((e.getValue() instanceof String[])?Arrays.asList((String[])e.getValue()):e.getValue().toString())+" --- --- --- ");
			//處理單個欄位單值附件,如一般文字/hidden/下拉/radio
			if (e.getValue() != null && ((String[])e.getValue()).length == 1){
				String val = ((String[])e.getValue())[0];
				tranMap.put(e.getKey().toString(), val);
			}else if (e.getValue() != null && ((String[])e.getValue()).length > 1){
				String[] vals = (String[])e.getValue();
				tranMap.put(e.getKey().toString(), vals);
			}else{
				tranMap.put(e.getKey().toString(), "");
			}
		}
		LoggerUtil.debug(
				RequestBean.class,
				sb.toString());
		
		//建立附件
		MultipartHttpServletRequest mhr = (MultipartHttpServletRequest)request;
		Map<String,List<UploadFile>> table = new Hashtable<String,List<UploadFile>>();
		//表單中的檔案元件name
		Iterator<String> it = mhr.getFileNames();
		while(it.hasNext()){
			String fieldName = it.next();
			List<UploadFile> list = new Vector<UploadFile>();
			for (int i=0;i<mhr.getFiles(fieldName).size();i++){
				MultipartFile multipartFile = mhr.getFiles(fieldName).get(i);
				//將上傳的檔案先放至暫存空間
				LoggerUtil.debug(
						RequestBean.class,
						" ### start: save file to temp path... ### ");
				
				// An empty file input arrives with a blank original name, and that entry is
				// skipped.
				if (StringUtils.isNotBlank(multipartFile.getOriginalFilename())){
					String tempPathStr = ApEnv.get("upload.temp.path");
					// The temp name is the current milliseconds and two random numbers from 0 to
					// 9999, as in "<millis>-1234-567.tmp", so uploads arriving in the same
					// millisecond rarely collide.
					String tempFileNameStr = System.currentTimeMillis() + "-" + (int)(Math.random() * 10000)  +  "-" + (int)(Math.random() * 10000) + ".tmp";
					
					File tempPath = new File(tempPathStr);
					// The temp directory is created on first use.
					if(!tempPath.exists()) tempPath.mkdirs();
					
					//建立實體檔案
					File tempFile = new File(tempPathStr + File.separatorChar + tempFileNameStr);
					InputStream is = null;
					OutputStream os = null;
					try {
						is = new ByteArrayInputStream(multipartFile.getBytes()); 
						
						os = new FileOutputStream(tempFile);
						
						int len = 0;
						// The uploaded bytes are copied to the temp file in 16 KB chunks.
						byte[] buf = new byte[16*1024];
						
						while((len = is.read(buf)) != -1 ) os.write(buf, 0, len);
					} catch (Throwable t){
						LoggerUtil.debug(
								RequestBean.class,
								" ### [" + RequestBean.class + "]:process file fail! ### ",
								t);
						// a file that could not be written is not handed on as an upload
						throw t;
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (os != null){
							try {
								os.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						
					}
					
					//生成上傳檔案並加入至list
					UploadFile uploadFile = new UploadFile();
					// The stored size is the size the multipart file reports, and the file handed
					// on is the temp copy, not the upload part itself.
					uploadFile.setOrgName(multipartFile.getOriginalFilename());
					uploadFile.setRowSize(multipartFile.getSize());
					uploadFile.setUploadFile(tempFile);
					
					list.add(uploadFile);
					
					LoggerUtil.debug(
							RequestBean.class,
							" ### end: save file to temp path. uploadFile=["+uploadFile+"] ### ");
				}else{
					LoggerUtil.debug(
							RequestBean.class,
							" ### end: file name not found, skip process. ### ");
				}
			}
			table.put(fieldName, list);
		}
		requestBean = new RequestBean(tranMap,table);
		// The flag is set only on this path, so non-multipart beans report false.
		requestBean.setIsMultipartHttpServletRequest(true);
		LoggerUtil.debug(
				RequestBean.class,
				" ### parameterBean : "+requestBean+" ### ");
		LoggerUtil.debug(
				RequestBean.class,
				" ### parameterBean.getParameterMap() : "+requestBean.getRequestMap()+" ### ");
		// Attached last, after the debug logging above, so the built bean can serve the
		// request-based methods.
		requestBean.setHttpServletRequest(request);
		return requestBean;
	}
	
	/**
	 * 建立non-multipart requestbean
	 * @param request
	 * @return reqestbean
	 * @throws Exception
	 */
	private static RequestBean buildRequestBeanWithoutMultipart(HttpServletRequest request) throws Exception{
		RequestBean requestBean = null;
		Map<?,?> _map = request.getParameterMap();

		//log request infomation
		LoggerUtil.debug(
				RequestBean.class,
				" ### ================== request is not a multipart ================== ### ");
		
		//log request infomation
		StringBuffer sb = new StringBuffer();
		Map tranMap = new Hashtable();
		for (Iterator iterator = _map.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<?,?> e = (Map.Entry<?,?>) iterator.next();
			sb.append('\n').append(" --- --- --- "+e.getKey()+" - "+((e.getValue() instanceof String[])?Arrays.asList((String[])e.getValue()):e.getValue().toString())+" --- --- --- ");
			if (e.getValue() != null && ((String[])e.getValue()).length == 1){
				String val = ((String[])e.getValue())[0];
				tranMap.put(e.getKey().toString(), val);
			}else if (e.getValue() != null && ((String[])e.getValue()).length > 1){
				String[] vals = (String[])e.getValue();
				tranMap.put(e.getKey().toString(), vals);
			}else{
				tranMap.put(e.getKey().toString(), "");
			}
		}
		LoggerUtil.debug(
				RequestBean.class,
				sb.toString());
		
		// The single-map constructor leaves the file map null for non-multipart requests.
		requestBean = new RequestBean(tranMap);
		LoggerUtil.debug(
				RequestBean.class,
				" ### parameterBean : "+requestBean+" ### ");
		LoggerUtil.debug(
				RequestBean.class,
				" ### parameterBean.getParameterMap() : "+requestBean.getRequestMap()+" ### ");
		requestBean.setHttpServletRequest(request);
		return requestBean;
	}
	
	/**
	 * 回傳request URI
	 * @return request URI
	 */
	public String getRequestUri() {
		// This and the two methods below delegate to the stored request, so they need a bean built
		// by buildRequestBean or given one through setHttpServletRequest.
		return request.getRequestURI();
	}
	
	/**
	 * 回傳request URL
	 * @return request URL
	 */
	public StringBuffer getRequestUrl(){
		return request.getRequestURL();
	}
	
	/**
	 * 回傳query string
	 * @return query string
	 */
	public String QueryString(){
		return request.getQueryString();
	}
}
