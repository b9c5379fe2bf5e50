/*
 * Runs one web request for a controller subclass and writes the reply. pProcess installs a fresh
 * MessageAppender, records the program code on FdcThreadHolder, and hands the request and this
 * controller to the "webExecuteProxy" bean. It then turns the proxy's ResponseBean into a reply: a
 * JSON body, a JSP view, or nothing. The finally block clears the per-thread state on every exit.
 * The pushToClient overloads let subclasses stream a file or InputStream back as an attachment,
 * and margeValWithSplit joins repeated form values.
 */
package gov.norvora.framework.web.controller.impl;

import gov.norvora.framework.core.common.UserProfile;
import gov.norvora.framework.core.dao.support.DataSourceContextHolder;
import gov.norvora.framework.core.log.LoggerUtil;
import gov.norvora.framework.core.util.FdcThreadHolder;
import gov.norvora.framework.web.controller.BaseController;
import gov.norvora.framework.web.controller.WebExecuteProxy;
import gov.norvora.framework.web.support.MessageAppender;
import gov.norvora.library.exception.LTSDefineException;
import gov.norvora.library.log.LTSLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.HashMap;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * 
 * <p>
 * Title : Controller共通物件,繼承此類別,即可使程式元件具備平台所有功能.<br>
 * Description : 繼承AbstractContorller實做BaseController.<br>
 * </p>
 *
 */

public abstract class AbstractContorller implements BaseController {
	private ApplicationContext applicationContext;
	/**
	 * DOWNLOAD_BUFFER_SIZE
	 */
	private static final int DOWNLOAD_BUFFER_SIZE = 8192;//8K
	/**
	 * mLogger
	 */
	private static LTSLog mLogger= LTSLog.getLogger();

	/**
	 * Final so subclasses cannot replace the injection; pProcess throws a NullPointerException,
	 * which it then passes on, if this was never called.
	 */
	@Autowired
	public final void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

	/**
	 * 取得目前自己,便於子類呼叫此方就取得this參考.
	 * @return 自己
	 */
	protected BaseController getCurrent( ) {
		return this;
	}

	/**
	 * 回傳MessageProccess
	 * @return MessageProccess
	 */
	protected MessageAppender getMsgAppender(){
		return MessageAppender.getMessageAppender();
	}
	
	
	/**
	 * Returning null tells Spring the response is already handled, so no view is rendered. Only
	 * the failing download or report case and SERVER_FORWARD_PAGE return a ModelAndView.
	 */
	@RequestMapping("/")
	public ModelAndView pProcess(final HttpServletRequest request,final HttpServletResponse response, final HttpSession session) throws Exception {
		//************建立本次訊息元件************
		MessageAppender.setMessageAppender(new MessageAppender());//開啟MessageAppender類別
		//************進入處理方法************
		try {
			// Set before the proxy runs so that code called during execute can read the current
			// program code from the thread holder. It is cleared again in finally.
			FdcThreadHolder.setProgramCd(getProgramCd());
			// Looked up by name on every request rather than injected. The context must be handed
			// to the proxy before execute is called.
			WebExecuteProxy webExecuteProxy = (WebExecuteProxy)applicationContext.getBean("webExecuteProxy");
			webExecuteProxy.setApplicationContext(applicationContext);
			// getCurrent() passes this controller as the main execute object.
			webExecuteProxy.execute(request, response,session, getCurrent());
			//檢查是否作出response,若已經response,將不再動作
			if (response.isCommitted()) return null;
			
			// This runs only when the proxy has not committed the response, because encoding and
			// headers set after a commit have no effect.
			response.setCharacterEncoding("UTF-8");
			switch(webExecuteProxy.getResponseBean().getReturnType()){
			case JSON:
				response.setHeader("Content-Type", "text/plain");
				if (webExecuteProxy.getResponseBean().getData() == null) webExecuteProxy.getResponseBean().setData(new HashMap<Object,Object>());//如果沒資料set一個空的map
				String json = webExecuteProxy.export2Json();
				// The JSON text is encoded to UTF-8 bytes here, to match the declared character
				// encoding, and written straight to the raw output stream.
				byte[] rtn = json.getBytes("UTF-8");
				response.getOutputStream().write(rtn);
				response.getOutputStream().close();
				rtn = null;
				break;
			case DOWNLOAD://下載檔案類型
			case WEB_REPORT://網頁報表類型
				//若下載失敗,以html方式回傳response message
				if (webExecuteProxy.getResponseBean().getStatus() == ResponseBean.Status.SUCCESS) {
					// On success nothing more is written here and the method returns null.
					break;
				}else{
					// On failure both beans go into request attributes under the same names as in
					// the forward case, and the generic response JSP is rendered.
					request.setAttribute("RequestBean", webExecuteProxy.getRequestBean());
					request.setAttribute("ResponseBean", webExecuteProxy.getResponseBean());
					return new ModelAndView("/global/util/responseHtml.jsp");
				}
			case NO_RETURN://不回應client
				// Nothing is written and null is returned.
				break;
			case SERVER_FORWARD_PAGE://forward(server)
				request.setAttribute("RequestBean", webExecuteProxy.getRequestBean());
				request.setAttribute("ResponseBean", webExecuteProxy.getResponseBean());
				ModelAndView mav = new ModelAndView();
				// The view name comes from the ResponseBean's return page, so the proxy or
				// controller must set it for this return type.
				mav.setViewName(webExecuteProxy.getResponseBean().getReturnPage());
				return mav;
			default:
				// Any other return type is only logged, and the response is left as it is.
				LoggerUtil.debug(getClass()," ### return type not set!! returnType:["+webExecuteProxy.getResponseBean().getReturnType()+"] ### ");
				break;
			}
			return null;
		} catch (Throwable e) {
			// The exception is printed and rethrown, so the finally block still runs before the
			// container sees the error.
			e.printStackTrace();
			// passed on, so the container answers with an error instead of an empty success
			throw e;
		} finally {
			//clean request session
			DataSourceContextHolder.resetDefaultDataSource();
			// Runs on every exit, normal or thrown, so the data source choice and the thread
			// holder values do not carry over into the next request handled on this thread.
			FdcThreadHolder.clean();
			//************清除本次訊息元件************
			MessageAppender.setMessageAppender(null);
		}
	}

	/**
	 * 
	 * @param response -- HttpServletResponse
	 * @param f -- 要下載的File
	 * @param inlineFlag -- 是否要直接吐到client
	 */
	protected void pushToClient(HttpServletResponse response, File f, boolean inlineFlag) {
		// The file's own name is used as the download name.
		pushToClient(response, f, f.getName(), inlineFlag);
	}

	/**
	 * 
	 * @param response -- HttpServletResponse
	 * @param f -- 要下載的File
	 * @param customFileName -- 客制檔名
	 * @param inlineFlag -- 是否要直接吐到client
	 */
	protected void pushToClient(HttpServletResponse response, File f,
			String customFileName, boolean inlineFlag) {
		// A missing file raises LTSDefineException with the path as its argument. An existing file
		// is opened and passed on with its length as the size, and the InputStream overload closes
		// it.
		if (f.exists()) {
			try {
				pushToClient(response, new FileInputStream(f), f.length() , customFileName, inlineFlag);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			LoggerUtil.debug(getClass()," ### pushToClient : file not found!!  f=["+f+"] ### ");
			throw new LTSDefineException("FRAMEWORK", "LTSS001", null,
					new String[] { f.toString() });
		}
	}

	/**
	 * 
	 * @param response -- HttpServletResponse
	 * @param is -- 要下載的InputStream
	 * @param fSize -- 要下載的File size
	 * @param outputName -- 客制檔名
	 * @param inlineFlag -- 是否要直接吐到client
	 */
	protected void pushToClient(HttpServletResponse response, InputStream is,
			long fSize, String outputName, boolean inlineFlag) {

		// reset() drops any buffered body and headers before the download headers are set. The
		// servlet API throws IllegalStateException if the response is already committed.
		response.reset();

		long pos = 0;
		ServletOutputStream stream = null;

		try {
			stream = response.getOutputStream();
			long _currentPos = 0;

			//check range
			LoggerUtil.debug(getClass()," ### check download range... ### ");
			
			//解決中文檔名的問題
			outputName = new String(outputName.getBytes("UTF-8"), "ISO-8859-1");
			// The line above rereads the UTF-8 bytes of the name as ISO-8859-1, so each byte
			// passes unchanged into the Content-Disposition header.
			response.setHeader("Accept-Ranges", "bytes");
			// Content-Length comes from the caller's fSize, not from the bytes actually read, so
			// fSize must match the stream's length.
			response.setHeader("Content-Length", (fSize) + "");
			response.setHeader("Content-Type", "application/octetstream");
			response.setHeader("Content-Disposition",
					"attachment;filename=" + outputName);
			
			if (pos != 0) {
				LoggerUtil.debug(getClass()," ### download range : "+pos+" ### ");
				_currentPos = 0;
				String contentRange = new StringBuffer("bytes ").append(
						new Long(pos).toString()).append("-").append(
						new Long((fSize) - 1).toString()).append("/").append(
						new Long((fSize)).toString()).toString();
				response.setHeader("Accept-Ranges", contentRange);
				is.skip(pos);
			}



			LoggerUtil.debug(getClass()," ### start download ... ### ");
			//=============================以下為檔案輸出作業============================
			//生成指定buffer
			byte buffer[] = new byte[DOWNLOAD_BUFFER_SIZE];
			int n = 0;
			long logCount = 0;
			// The copy runs until read returns 0 or -1, and only the n bytes read are written each
			// time.
			while ((n = is.read(buffer)) > 0) {
				_currentPos += n;
				logCount += n;
				//每下載200k輸出一次下載百分比
				if (logCount > 200000){
					// Progress is logged once more than 200000 bytes have gone out since the last
					// log. With full 8192-byte reads that happens after 25 reads (204800 bytes);
					// for a 1000000-byte file it logs 20%, and the counter then resets.
					LoggerUtil.info(getClass()," ### download status:"+NumberFormat.getPercentInstance().format(((double)_currentPos)/fSize)+" ### ");
					logCount = 0;
				}
				//開始從來源物件讀取資料，並依buffer大小輸出
				stream.write(buffer, 0, n);
			}
			LoggerUtil.debug(getClass()," ### download status:100% ### ");
			// The audit entry records success only after the whole stream was copied.
			mLogger.audit(FdcThreadHolder.getLogdata(), "DOWNLOAD_DATA\t下載資料\t" + "PROCESS_PARAMS=[fSize=" + fSize +",outputName="+outputName+ "]"+"\t"+ "RETURN_VALUE=" + "[true]");
		}catch (IOException e) {
			//異常處理
			e.printStackTrace();
			// An IOException is logged and audited as failed but not rethrown, so the method
			// returns normally to its caller.
			LoggerUtil.error(getClass()," ### download fail. ###",e);
			mLogger.audit(FdcThreadHolder.getLogdata(), "DOWNLOAD_DATA\t下載資料\t" + "PROCESS_PARAMS=[fSize=" + fSize +",outputName="+outputName+ "]"+"\t"+ "RETURN_VALUE=" + "[false]" + "\t"+"ERROR_MSG=" + "["+e.getMessage()+"]");
		} finally {
			// Both streams are closed here, so the caller gives up ownership of the InputStream it
			// passed in.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			LoggerUtil.debug(getClass()," ### download finish. ### ");
		}
	}

	/**
	 * 當表單中有重覆name(string[])時,可以使用此方法串接
	 * @param valObj
	 * @param split
	 * @return
	 */
	protected String margeValWithSplit(Object valObj,String split){
		// A null value gives null, and a non-array value gives its toString(). For an array, flag
		// puts the separator only between elements: {"a","b","c"} with "," gives "a,b,c", and an
		// empty array gives "".
		if (valObj==null) return null;
		if (valObj instanceof String[]) {
			String[] vals = (String[]) valObj;
			boolean flag  = false;
			StringBuffer sb = new StringBuffer();
			for (String val:vals){
				if (!flag) {
					flag =true;
				}else{
					sb.append(split);
				}
				sb.append(val);
			}
			return sb.toString();
		} else {
			return valObj.toString();
		}
	}
	/**
	 * 取得目前的使用者資訊
	 * @return
	 */
	protected UserProfile getUserProfile(){
		// Read from the thread holder, so it returns the profile set for the current request
		// thread.
		return FdcThreadHolder.getUserProfile();
	}
}
