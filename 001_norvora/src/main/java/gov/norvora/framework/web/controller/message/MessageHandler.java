/*
 * Base for the objects that turn an outcome into a message code, message text and error stack for
 * the response. The factories choose a subclass: a plain code handler, fixed success codes for
 * three save and delete events, or, for errors, a handler matched to an LTS, SQL or ORA- exception
 * in the cause chain. Shared helpers render stack traces and parse key:[value] lists for the
 * subclasses.
 */
package gov.norvora.framework.web.controller.message;

import gov.norvora.framework.core.log.LoggerUtil;
import gov.norvora.library.exception.LTSDefineException;

import java.io.BufferedWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public abstract class MessageHandler {
  public static MessageHandler getMessageHandler(String messageCode) {
    return new DefaultMessageHandler(messageCode);
  }

  /**
   * Returns null for SUCCESS on any other event and for any status other than SUCCESS or ERROR.
   * For ERROR, the throwable must be non-null and a handler is always returned.
   */
  public static MessageHandler getMessageHandler(String event, String status, Throwable throwable) {

    if ("SUCCESS".equals(status)) {
      if ("processAddSave".equalsIgnoreCase(event)) {
        return new DefaultMessageHandler("LTSI002");
      } else if ("processEditSave".equalsIgnoreCase(event)) {
        return new DefaultMessageHandler("LTSI004");
      } else if ("processDelete".equalsIgnoreCase(event)) {
        return new DefaultMessageHandler("LTSI008");
      }
    } else if ("ERROR".equals(status)) {
      MessageHandler handler = null;
      Throwable ex = null;
      Throwable _t = throwable;
      // walk the cause chain; keep the deepest LTS/SQL/ORA- exception
      while (true) {
        // The ORA- test is separate from the type test, so an exception of any type whose message
        // contains ORA- is chosen, and a later match replaces an earlier one.
        if (_t instanceof LTSDefineException ||
          _t instanceof SQLException) {
          ex = _t;
        }
        if (StringUtils.defaultIfEmpty(_t.getMessage(), "").indexOf("ORA-") != -1) {
          ex = _t;
        }
        if (_t.getCause() == null) {
          break;
        }
        _t = _t.getCause();
      }

      if (ex != null) {
        if (ex instanceof LTSDefineException) {
          handler = new LTSExceptionMessageHandler(ex);
        } else {
          //--- SQLException, or another exception carrying an ORA- message
          handler = new SQLExceptionMessageHandler(ex);
        }
      } else {
        // After the loop, _t is the root cause. For a wrapper around an IllegalStateException with
        // message x, the reported message is x.
        handler = new DefaultExceptionMessageHandler(_t);

      }

      // An unmapped failure (LTSD999) during an add or edit save becomes LTSI003 or LTSI005, and
      // the replacement handler carries no error stack.
      if ("LTSD999".equalsIgnoreCase(handler.getMessageCode()) && "processAddSave".equalsIgnoreCase(event)) {
        handler = new DefaultMessageHandler("LTSI003");
      } else if ("LTSD999".equalsIgnoreCase(handler.getMessageCode()) && "processEditSave".equalsIgnoreCase(event)) {
        handler = new DefaultMessageHandler("LTSI005");
      }
      return handler;
    }
    return null;
  }

  public abstract String getMessage();

  public abstract String getMessageCode();

  public abstract String[] getErrorStack();

  protected static String getLTSStack(Throwable t) {
    StringBuffer sb = new StringBuffer();
    sb.append("LTS EXECUTE STACK : [\n");
    for (StackTraceElement element : t.getStackTrace()) {
      if (element.getClassName().startsWith("lts") || element.getClassName().startsWith("gov.norvora") || element.getClassName().startsWith("com.acer")) {
        sb.append("\t\t").append(element.getClassName()).append(".").append(element.getMethodName()).append("(").append("LINE:").append(element.getLineNumber()).append(")").append("\n");
      }
    }
    sb.append("\t").append("]\n");
    return sb.toString();
  }

  protected static String getStack(Throwable t) {
    StringWriter sw = new StringWriter();
    BufferedWriter bw = new BufferedWriter(sw);
    PrintWriter pw = new PrintWriter(bw);
    t.printStackTrace(pw);
    // Closing flushes the buffered writer into the StringWriter, so reading before this could miss
    // text; the result also holds the printed cause sections.
    pw.close();
    return sw.getBuffer().toString();
  }

  /**
   * Example: "messageType:[LTSD002], message:[dup]" gives messageType=LTSD002 and message=dup. A
   * piece with no colon or no closing bracket is dropped, so a comma inside brackets loses that
   * pair; a repeated key keeps its last value.
   */
  protected Map<String, String> transLtsMsgToMap(String msg) {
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

}
