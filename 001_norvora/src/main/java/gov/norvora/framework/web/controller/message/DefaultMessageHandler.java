/*
 * Reports a fixed message code, looking up its text in MessageManager on every getMessage call. An
 * error stack is built only when a throwable was given, in the same cause-first order as the
 * exception handlers.
 */
package gov.norvora.framework.web.controller.message;

import gov.norvora.library.message.MessageManager;

import java.util.ArrayList;
import java.util.List;

public class DefaultMessageHandler extends MessageHandler {
  private String messageCode;
  private Throwable t;

  /**
   * Without a throwable, getErrorStack returns null, as it does for the LTSI success codes.
   */
  public DefaultMessageHandler(String messageCode){
    this.messageCode=messageCode;
  }

  public DefaultMessageHandler(String messageCode,Throwable t){
    this.messageCode=messageCode;
    this.t=t;
  }

  @Override
  public String getMessage() {
    return MessageManager.getInstance().getMessage(messageCode);
  }

  @Override
  public String getMessageCode() {
    return this.messageCode;
  }

  @Override
  public String[] getErrorStack() {
    if(t!=null){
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
    return null;
  }

}
