/*
 * Reports an unmatched exception by its own message, with no code, and a stack array holding each
 * cause's trace, nearest first, then its own; t caused by A caused by B gives A, B, t.
 */
package gov.norvora.framework.web.controller.message;

import java.util.ArrayList;
import java.util.List;

public class DefaultExceptionMessageHandler extends MessageHandler {
  private Throwable t;

  public DefaultExceptionMessageHandler(Throwable t){
    this.t=t;
  }

  @Override
  public String getMessage() {
    return t.getMessage();
  }

  @Override
  public String[] getErrorStack() {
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

  @Override
  public String getMessageCode() {
    return null;
  }
}
