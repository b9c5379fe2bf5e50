/*
 * Runs one web request through either a target controller or a named manager bean, and fills a
 * ResponseBean with status, messages and data. execute stores the request objects in fields and
 * lets beforeExecute stamp metadata on the response. It then builds the RequestBean, runs validate
 * and calls executeImpl, which picks a WebInvoke and calls the method named by the command request
 * parameter. Afterwards the status and message come from the response's own code, the
 * MessageAppender standard message or a MessageHandler, and any Throwable switches to an error
 * handler. All of this state lives in instance fields, and prototype scope makes Spring create a
 * fresh instance on each lookup.
 */
package gov.norvora.framework.web.controller.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import gov.norvora.framework.core.common.BaseConstant;
import gov.norvora.framework.core.common.UserProfile;
import gov.norvora.framework.core.log.LoggerUtil;
import gov.norvora.framework.core.util.FdcThreadHolder;
import gov.norvora.framework.core.util.TimeCost;
import gov.norvora.framework.web.controller.WebExecuteProxy;
import gov.norvora.framework.web.controller.WebInvoke;
import gov.norvora.framework.web.controller.message.MessageHandler;
import gov.norvora.framework.web.manager.BaseWebManager;
import gov.norvora.framework.web.support.Message;
import gov.norvora.framework.web.support.MessageAppender;
import gov.norvora.library.exception.LTSDataAccessException;
import gov.norvora.library.message.MessageManager;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("webExecuteProxy")
@Scope("prototype")
public class WebExecuteProxyImpl implements WebExecuteProxy {
  /**
   * Used only when the request names a manager bean, and in that case it must be set before
   * execute runs.
   */
  private ApplicationContext applicationContext;
  private Object targetControllerObject;
  private HttpServletRequest _request;
  private HttpServletResponse _response;
  private HttpSession _session;
  /**
   * Created once per instance and changed throughout execute; getResponseBean and export2Json read
   * this same object.
   */
  private ResponseBean _responseBean = ResponseBean.newInstance();
  private RequestBean _requestBean;

  @Override
  public final void setApplicationContext(ApplicationContext applicationContext) {
    this.applicationContext = applicationContext;
  }

  @Override
  public void execute(HttpServletRequest request, HttpServletResponse response, HttpSession session, Object targetControllerObj) {
    _request = request;
    _response = response;
    _session = session;
    targetControllerObject = targetControllerObj;
    MessageHandler messageHandler = null;
    // Started before any work, so the leave log reports the time of the whole call, including
    // error handling.
    TimeCost _cost = TimeCost.createTimeCost();

    // Metadata is stamped before the request bean is built, so the response carries the program
    // and function ids even if a later step throws.
    try {
      //--- response init
      this.beforeExecute(_responseBean, _request, _response, _session, targetControllerObject);
      //--- convert request
      _requestBean = RequestBean.buildRequestBean(_request, getCurrentUserRootOrgId(), getSysCd());
      String logMsg = "--- [Enter] Contorller 0 class " + targetControllerObject.getClass().getName() + "." + getInvokeCommand() + "()";
      logMsg += "\n\t\tRequestBean[" + _requestBean.getRequestMap().toString() + "]";
      LoggerUtil.info(this.getClass(), logMsg);
      //--- validate
      boolean validateFlag = this.validate(_requestBean);
      // A false result becomes an LTSDataAccessException with code LTSD006 and the controller's
      // program code, so it takes the same catch path as any failure.
      if (!validateFlag) {
        throw new LTSDataAccessException(this.getProgramCd(), "LTSD006", null);
      }
      //--- invoke
      this.executeImpl(_requestBean, _responseBean, _request, _response, _session);
      //--- message
      if (_responseBean.getStatus() == null) {
        //--- if null 給預設
        _responseBean.setStatus(ResponseBean.Status.SUCCESS);
      }
      // A code without text gets its text looked up here, and the finally block leaves both alone
      // because no handler is set. A code that already has text is kept as it is. Example: code
      // LTSD002 with empty text gets MessageManager's text for LTSD002.
      if (_responseBean.getMessageCode() != null && (_responseBean.getMessageText() == null || _responseBean.getMessageText().length() <= 0)) {
        //--- 有 message code 但無 message，依 code 查詢 message
        String emsg = MessageManager.getInstance().getMessage(_responseBean.getMessageCode());
        if (emsg != null && emsg.length() > 0) {
          _responseBean.setMessageText(emsg);
        }
      }
      else if (_responseBean.getMessageCode() == null) {
        //--- 無 message code 時才依 MessageAppender 或預設給 message
        //--status
        if (MessageAppender.getMessageAppender().getStandard() != null) {
          // Any status other than these four leaves the status as executeImpl set it, or at the
          // SUCCESS default.
          if (MessageAppender.getMessageAppender().getStandard().getStatus() == Message.MsgStatus.SUCCESS) {
            _responseBean.setStatus(ResponseBean.Status.SUCCESS);
          }
          else if (MessageAppender.getMessageAppender().getStandard().getStatus() == Message.MsgStatus.INFO) {
            _responseBean.setStatus(ResponseBean.Status.INFO);
          }
          else if (MessageAppender.getMessageAppender().getStandard().getStatus() == Message.MsgStatus.WARN) {
            _responseBean.setStatus(ResponseBean.Status.WARN);
          }
          else if (MessageAppender.getMessageAppender().getStandard().getStatus() == Message.MsgStatus.ERROR) {
            _responseBean.setStatus(ResponseBean.Status.ERROR);
          }
          // The handler reads the appender when the finally block calls it, not now, so it
          // reflects the appender's state after onFinally; it never supplies an error stack.
          messageHandler = new MessageHandler() {
            @Override
            public String getMessage() {
              return MessageAppender.getMessageAppender().getStandard().getMessage();
            }

            @Override
            public String getMessageCode() {
              return MessageAppender.getMessageAppender().getStandard().getCode();
            }

            @Override
            public String[] getErrorStack() {
              return null;
            }
          };
        }
        else {
          // Only processAddSave, processEditSave and processDelete yield a handler here (LTSI002,
          // LTSI004, LTSI008). Any other command gets null, so the finally block leaves the
          // message fields untouched.
          messageHandler = MessageHandler.getMessageHandler(this.getInvokeCommand(), "SUCCESS", null);
        }

      }
    } catch (Throwable t) {
      // The factory picks a handler from the cause chain. Its code, text and stack are copied in
      // the finally block, after onError has set ERROR status.
      messageHandler = MessageHandler.getMessageHandler(this.getInvokeCommand(), "ERROR", t);
      onError(_responseBean, _request, _response, _session, t);
      return;
    } finally {
      onFinally(_responseBean, _request, _response, _session);
      // Only a handler from the appender, default or error path overwrites the message fields; on
      // the explicit-code path they stay as they were left.
      if (messageHandler != null) {
        _responseBean.setMessageText(messageHandler.getMessage());
        _responseBean.setMessageCode(messageHandler.getMessageCode());
        _responseBean.setErrorStack(messageHandler.getErrorStack());
      }
      _responseBean.setMessagess(MessageAppender.getMessageAppender().custom);
      messageHandler = null;
      String logMsg = "--- [Leave] Contorller class " + _cost.getCostWithCurrent() + " " + targetControllerObject.getClass().getName() + "." + this.getInvokeCommand() + "()";
      // Pretty JSON with HTML escaping turned off keeps characters such as < and = readable in the
      // log.
      logMsg += "\n\t\tResponseBean[" + this.export2JsonPretty() + "]";
      LoggerUtil.info(this.getClass(), logMsg);
    }
  }

  /**
   * 做 input 檢核，回傳成功或失敗，subclass 應該自由實作
   * @param parameterBean
   */
  protected boolean validate(RequestBean parameterBean) {
    // The default accepts every request; an override that returns false makes execute fail with
    // LTSD006 before anything is invoked.
    return true;
  }

  /**
   * subclass 實作主要邏輯
   * @param requestBean
   * @throws Throwable
   */
  public void executeImpl(RequestBean requestBean, ResponseBean responseBean, HttpServletRequest request, HttpServletResponse response, HttpSession session) throws Throwable {
    // Only a missing parameter is rejected here; a blank command trims to an empty name and is
    // left to the method lookup.
    String cmd = (this.getInvokeCommand() == null) ? null : this.getInvokeCommand().trim();
    if (cmd == null) {
      throw new LTSDataAccessException("Controller無對應的Method. command=[" + cmd + "]");
    }
    try {
      WebInvoke webInvoke = getWebInvoke();
      webInvoke.setTargetMathodName(cmd);
      // The target receives the request bean, the response bean and the servlet response, in that
      // order; WebManagerInvokeImpl relies on the first two slots.
      webInvoke.invoke(new Object[] {
          requestBean,
          responseBean,
          response
      });
    } catch (NoSuchMethodException e) {
      // Only a missing method is translated; every other failure from the invoker reaches
      // execute's catch unchanged.
      throw new LTSDataAccessException("Controller無對應的Method. command=[" + cmd + "]");
    }

  }

  private WebInvoke getWebInvoke() {
    String mag = (this.getInvokeManager() == null) ? null : this.getInvokeManager().trim();
    WebInvoke webInvoke = null;
    // A non-blank manager parameter takes priority over the controller. getBean with a type throws
    // if no bean has that name or the bean is not a BaseWebManager.
    if (mag != null && mag.length() > 0) {
      //--- for manager: only web managers may be named here
      webInvoke = new WebManagerInvokeImpl();
      webInvoke.setTargetObject(this.applicationContext.getBean(mag, BaseWebManager.class));

    }
    else {
      //--- for controller
      webInvoke = new WebControllerInvokeImpl();
      webInvoke.setTargetObject(this.targetControllerObject);
    }
    return webInvoke;
  }

  private String getInvokeCommand() {
    return _request.getParameter(BaseConstant.WEB_PROXY_INVOKE_COMMAND);
  }

  private String getInvokeManager() {
    return _request.getParameter(BaseConstant.WEB_PROXY_INVOKE_MANAGER);
  }

  private String getProgramCd() {
    String programCd = null;
    if (targetControllerObject instanceof AbstractContorller) {
      programCd = ((AbstractContorller) this.targetControllerObject).getProgramCd();
    }
    return programCd;
  }

  /**
   * Returns the lower-cased root organization id from the thread's user profile, or null when
   * there is no profile, no id, or any exception while reading them.
   */
  private static String getCurrentUserRootOrgId() {
    try {
      if (FdcThreadHolder.getUserProfile() == null || FdcThreadHolder.getUserProfile().getRootorgid() == null) {
        return null;
      }
      else {
        return FdcThreadHolder.getUserProfile().getRootorgid().toLowerCase();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  private String getSysCd() {
    String sysCd = null;
    if (targetControllerObject instanceof AbstractContorller) {
      sysCd = ((AbstractContorller) this.targetControllerObject).getSystemCd();
    }
    return sysCd;
  }

  protected void beforeExecute(ResponseBean responseBean, HttpServletRequest request, HttpServletResponse response, HttpSession session, Object targetControllerObject) {
    // For a target that is not an AbstractContorller, both parts are null, so the id reads
    // "null.null".
    responseBean.setProgramId(this.getSysCd() + "." + this.getProgramCd());
    responseBean.setFunctionId(this.getInvokeCommand());
    responseBean.setInvokeManager(this.getInvokeManager());
    responseBean.setUser(this.getUserName(FdcThreadHolder.getUserProfile()));
    responseBean.setDataType(ResponseBean.DataType.JSON);
    responseBean.setReturnType(ResponseBean.ReturnType.JSON);
  }

  /**
   * Only logs the failure and sets ERROR; the message fields are filled later from the error
   * handler in execute's finally block.
   */
  protected void onError(ResponseBean responseBean, HttpServletRequest request, HttpServletResponse response, HttpSession session, Throwable t) {
    LoggerUtil.error(getClass(), null, t);
    responseBean.setStatus(ResponseBean.Status.ERROR);
  }

  private Map<String, String> transToMap(String msg) {
    LoggerUtil.debug(this.getClass(), " ##### WebExecuteProxy.parseErrorCode : msg[" + msg + "]");
    Map<String, String> rtn = new HashMap<String, String>();
    if (msg != null) {
      String[] vals = msg.split(",");
      String key, value;
      for (String val : vals) {
        val = val.trim();
        try {
          key = val.substring(0, val.indexOf(":"));
          value = val.substring(val.indexOf("[") + 1, val.lastIndexOf("]"));

          rtn.put(key, value);
        } catch (Exception e) {
        }

      }
    }
    return rtn;

  }

  /**
   * Runs first in execute's finally block, before the handler and appender messages are copied, so
   * changes it makes to those fields may be overwritten.
   */
  protected void onFinally(ResponseBean responseBean, HttpServletRequest request, HttpServletResponse response, HttpSession session) {
  }


  @Override
  public String export2Json() {
    Gson gson = new Gson();
    String rtn = gson.toJson(_responseBean);
    LoggerUtil.debug(this.getClass(), " ### export2Json : " + rtn + " ### ");
    return rtn;
  }

  private String getUserName(UserProfile user) {
    return (user == null) ? "" : (user.getUsernm() == null) ? "" : user.getUsernm();
  }

  private String export2JsonPretty() {
    GsonBuilder g = new GsonBuilder();
    g.setPrettyPrinting().disableHtmlEscaping();
    String rtn = g.create().toJson(_responseBean);
    LoggerUtil.debug(this.getClass(), " ### export2Json : " + rtn + " ### ");
    return rtn;
  }

  @Override
  public Object getExecuteResultObject() {
    // Returns whatever data the invoker stored on the response bean, such as a manager method's
    // return value.
    return _responseBean.getData();
  }

  @Override
  public ResponseBean getResponseBean() {
    return _responseBean;
  }

  @Override
  public RequestBean getRequestBean() {
    return _requestBean;
  }

  public static void main(String[] args) {
    String msg = "apid:[YRQ], messageType:[YRQB402], message:[訊息]";
    String rtn = "";
    String[] vals = msg.split(",");
    for (String val : vals) {
      val = val.trim();
      if (val.trim().toLowerCase().startsWith("messageType") || val.trim().toLowerCase().startsWith("messagetype") || val.trim().toLowerCase().startsWith("messageCode") || val.trim().toLowerCase().startsWith("messagecode")) {
        rtn = val.substring(val.indexOf("[") + 1, val.lastIndexOf("]"));
      }

    }
    System.out.println("rtn:" + rtn);
  }
}
