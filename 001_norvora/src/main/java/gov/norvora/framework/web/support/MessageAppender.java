/*
 * Collects the messages for the current thread's work: one standard message plus an ordered list
 * of custom ones. Each message is built from a status and either literal text or a MessageManager
 * code with optional parameters. An instance is published per thread with setMessageAppender and
 * read with getMessageAppender. Nothing here creates one, so get returns null until a caller sets
 * it on that thread.
 */
package gov.norvora.framework.web.support;

import gov.norvora.library.message.MessageManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MessageAppender {
	/**
	 * Nothing here removes the value, so a reused thread keeps its appender until another one is
	 * set.
	 */
	private static final ThreadLocal<MessageAppender> messageAppenderHolder = new ThreadLocal<MessageAppender>();
	
	public Message standard;
	public List<Message> custom = new ArrayList<Message>();
	
	public MessageAppender () {
	}
	
	public Message getStandard() {
		return standard;
	}
	public void setStandard(Message message) {
		this.standard = message;
	}
	public List<Message> getCustom() {
		return custom;
	}
	public void setStandard(Message.MsgStatus status , String code, String[] messageParam){
		
		Message messageObj = new Message();
		messageObj.setCode(code);
		messageObj.setStatus(status);
		/**
		 * 如果有message param 则带参数generate msg.
		 * 否则, 直接按code获取msg.
		 */
		String message = "";
		// A null or empty parameter array uses the code-only lookup, and a null or empty lookup
		// result is stored as an empty string.
		if(messageParam != null && messageParam.length>0){
			message = MessageManager.getInstance().getMessage(code,messageParam);
		}else{
			message = MessageManager.getInstance().getMessage(code);
		}
		if(StringUtils.isEmpty(message)) message="";
		
		messageObj.setMessage(message);
		standard = messageObj;
	}
	
	public void setStandard(Message.MsgStatus status , String message){
		Message messageObj = new Message();
		messageObj.setStatus(status);
		// Literal-text messages get an empty code rather than null.
		messageObj.setCode("");
		messageObj.setMessage(message);
		standard = messageObj;
	}
	
	/**
	 * Every appendCustom variant returns this, so calls chain, for example
	 * appendCustom(a).appendCustom(b).
	 */
	public MessageAppender appendCustom(Message message){
		custom.add(message);
		return this;
	}

	public MessageAppender appendCustom(Message.MsgStatus status , String code,String[] messageParam){
		Message messageObj = new Message();
		messageObj.setCode(code);
		messageObj.setStatus(status);
		String message = "";
		if(messageParam != null && messageParam.length>0){
			message = MessageManager.getInstance().getMessage(code,messageParam);
		}else{
			message = MessageManager.getInstance().getMessage(code);
		}
		if(StringUtils.isEmpty(message)) message="";
		
		messageObj.setMessage(message);
		custom.add(messageObj);
		return this;
	}
	
	public MessageAppender appendCustom(Message.MsgStatus status , String message){
		Message messageObj = new Message();
		messageObj.setStatus(status);
		messageObj.setCode("");
		messageObj.setMessage(message);
		custom.add(messageObj);
		return this;
	}
	
	public void cleanStandard(){
		standard = null;
	}
	
	public void cleanCustom(){
		custom.clear();
	}
	
	public void cleanAll(){
		cleanStandard();
		cleanCustom();
	}
	
	public static MessageAppender getMessageAppender () {
		return messageAppenderHolder.get();
	}

	public static void setMessageAppender (MessageAppender appender) {
		messageAppenderHolder.set(appender);
	}
}
