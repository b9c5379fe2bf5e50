/*
 * Reports an LTS exception by parsing its message into key/value pairs once, at construction; the
 * code comes from the messageType key, and the message key decides how the text is found.
 */
package gov.norvora.framework.web.controller.message;

import gov.norvora.library.exception.LTSApplicationException;
import gov.norvora.library.exception.LTSDefineException;
import gov.norvora.library.message.MessageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class LTSExceptionMessageHandler extends MessageHandler {
  private Throwable t;
  Map<String,String> messageMap=new WeakHashMap<String,String>();
  public LTSExceptionMessageHandler(Throwable t){
    this.t=t;
    messageMap=this.transLtsMsgToMap(t.getMessage());
  }

  @Override
  public String getMessage() {
    // Without a message key, the raw exception message is returned. With one, the text is looked
    // up by code, filling in any parameters, and the parsed text is kept only when there is no
    // messageType. This branch expects t to be an LTSDefineException.
    String message=messageMap.get("message");
    if(message==null){
      message=t.getMessage();
    }else{
      String code=getMessageCode();
      String[] params=((LTSDefineException)t).getParams();
      if(code!=null){
        if(params!=null && params.length>0){
          message=MessageManager.getInstance().getMessage(code, params);
        }else{
          message=MessageManager.getInstance().getMessage(code);
        }
      }
    }
    return message;
  }

  @Override
  public String getMessageCode() {
    return messageMap.get("messageType");
  }

  @Override
  public String[] getErrorStack() {
    // Application exceptions are reported without any stack.
    if(t instanceof LTSApplicationException){
      return null;
    }
    List<String> list=new ArrayList<String>();
    Throwable _t=t;
    while(true){
      _t=_t.getCause();
      if(_t==null){
        break;
      }
      list.add(getStack(_t));
    }
    list.add(getStack(t));
    String[] rtn=list.toArray(new String[]{});
    list=null;
    return rtn;
  }
}
