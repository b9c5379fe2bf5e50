/*
 * Maps a database exception to a framework message code and text. The constructor splits the
 * message at its first colon into a trimmed code and text. getMessage translates known ORA- codes,
 * and one connection message matched in full, into LTSD codes, looks up their text and caches the
 * result. getMessageCode calls getMessage first because the mapping overwrites sqlCode.
 */
package gov.norvora.framework.web.controller.message;

import gov.norvora.library.message.MessageManager;

import java.util.ArrayList;
import java.util.List;

public class SQLExceptionMessageHandler extends MessageHandler {
  private Throwable t;
  private String orgMessage;
  private String sqlMessage;
  private String sqlCode;
  private boolean mapped;
  private String mappedMessage;

  public SQLExceptionMessageHandler(Throwable t){
    this.t=t;
    orgMessage=t.getMessage();
    // Example: "ORA-00001: unique constraint violated" gives sqlCode ORA-00001; a message with no
    // colon, or a null message, leaves both parts null.
    if(orgMessage!=null && orgMessage.indexOf(":")>=0){
      sqlCode=orgMessage.substring(0,orgMessage.indexOf(":"));
      sqlMessage=orgMessage.substring(orgMessage.indexOf(":")+1,orgMessage.length());
    }
    if(sqlMessage!=null){
      sqlMessage=sqlMessage.trim();
    }

    if(sqlCode!=null){
      sqlCode=sqlCode.trim();
    }
  }

  @Override
  public String getMessage() {
    // The cache matters because sqlCode has already been replaced by an LTSD code, which a second
    // pass would map to LTSD999.
    if(mapped){
      return mappedMessage;
    }
    String rtn=null;
    if("The Network Adapter could not establish the connection".equalsIgnoreCase(orgMessage)){
      sqlCode="LTSD001";
      rtn=MessageManager.getInstance().getMessage("LTSD001");
    }
    else if("ORA-12505".equalsIgnoreCase(sqlCode)){
      sqlCode="LTSD001";
      rtn=MessageManager.getInstance().getMessage("LTSD001");
    }
    else if("ORA-00001".equalsIgnoreCase(sqlCode)){
      sqlCode="LTSD002";
      rtn=MessageManager.getInstance().getMessage("LTSD002");
    }
    else if("ORA-01400".equalsIgnoreCase(sqlCode)){
      sqlCode="LTSD012";
      rtn=MessageManager.getInstance().getMessage("LTSD012");
    }
    else if("ORA-01722".equalsIgnoreCase(sqlCode)){
      sqlCode="LTSD013";
      rtn=MessageManager.getInstance().getMessage("LTSD013");
    }
    else if("ORA-12899".equalsIgnoreCase(sqlCode)||"ORA-01438".equalsIgnoreCase(sqlCode)){
      sqlCode="LTSD016";
      rtn=MessageManager.getInstance().getMessage("LTSD016");
    }
    else if("ORA-00942".equalsIgnoreCase(sqlCode)){
      sqlCode="LTSD014";
      rtn=MessageManager.getInstance().getMessage("LTSD014");
    }
    else if("ORA-00904".equalsIgnoreCase(sqlCode)){
      sqlCode="LTSD015";
      rtn=MessageManager.getInstance().getMessage("LTSD015");
    }
    else{
      // Any other code, including a null one, maps to LTSD999.
      sqlCode="LTSD999";
      rtn=MessageManager.getInstance().getMessage("LTSD999");
    }
    mapped=true;
    return mappedMessage=rtn;
  }

  @Override
  public String getMessageCode() {
    // Without this call the raw ORA- code would be returned; for ORA-00001 it yields LTSD002.
    getMessage();
    return sqlCode;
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

}
