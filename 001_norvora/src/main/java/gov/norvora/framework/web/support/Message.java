/*
 * Holds one user message as a plain bean. A command can send several of them to the client through
 * ResponseBean's message list.
 */
package gov.norvora.framework.web.support;

/**
 * One message shown to the user: its code, status and text.
 */
public class Message {

	/**
	 * Has the same four constants as ResponseBean.Status.
	 */
	public enum MsgStatus {
		SUCCESS, INFO, WARN, ERROR
	}

	private String code;

	private MsgStatus status;

	private String message;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public MsgStatus getStatus() {
		return status;
	}

	public void setStatus(MsgStatus status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
