/*
 * A plain bean with no logic. A command fills its fields through the setters. Gson reads the
 * fields directly, so a field with only a setter still reaches the client.
 */
package gov.norvora.framework.web.controller.impl;

import gov.norvora.framework.web.support.Message;

import java.util.List;

/**
 * What a command answers. Gson writes it as the JSON the client receives, so its field names are
 * the contract with the client.
 */
public class ResponseBean {

	/**
	 * Names the kind of answer the command gives; the bean itself does not act on it.
	 */
	public enum ReturnType {
		JSON, DOWNLOAD, WEB_REPORT, NO_RETURN, SERVER_FORWARD_PAGE
	}

	/**
	 * Has the same four constants as Message.MsgStatus, so a status can be mapped by name.
	 */
	public enum Status {
		SUCCESS, INFO, WARN, ERROR
	}

	/**
	 * Has a single constant.
	 */
	public enum DataType {
		JSON
	}

	/**
	 * Any object; it becomes the JSON payload under the key "data".
	 */
	private Object data;
	private ReturnType returnType;
	private String returnPage;
	private Status status;
	private String messageCode;
	private String messageText;
	/**
	 * The error's stack as lines of text.
	 */
	private String[] errorStack;
	/**
	 * Written to JSON under the key "messagess", spelled as the field is named.
	 */
	private List<Message> messagess;
	private String programId;
	private String functionId;
	private String invokeManager;
	private String user;
	private DataType dataType;

	/**
	 * Returns a new, empty bean with every field null.
	 */
	public static ResponseBean newInstance() {
		return new ResponseBean();
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public ReturnType getReturnType() {
		return returnType;
	}

	public void setReturnType(ReturnType returnType) {
		this.returnType = returnType;
	}

	public String getReturnPage() {
		return returnPage;
	}

	public void setReturnPage(String returnPage) {
		this.returnPage = returnPage;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public String getMessageCode() {
		return messageCode;
	}

	public void setMessageCode(String messageCode) {
		this.messageCode = messageCode;
	}

	public String getMessageText() {
		return messageText;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	public String[] getErrorStack() {
		return errorStack;
	}

	public void setErrorStack(String[] errorStack) {
		this.errorStack = errorStack;
	}

	public void setMessagess(List<Message> messagess) {
		this.messagess = messagess;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public void setFunctionId(String functionId) {
		this.functionId = functionId;
	}

	public String getInvokeManager() {
		return invokeManager;
	}

	public void setInvokeManager(String invokeManager) {
		this.invokeManager = invokeManager;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}
}
