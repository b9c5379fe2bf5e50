package gov.norvora.library.exception;

/**
 * Framework exception that carries a program id, a message code and the parameters of its text.
 * Its message reads "apid:[...], messageType:[...], message:[...]", the form that the message
 * handlers and the batch manager parse back into a code.
 */
public class LTSDefineException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private String messageType;

	private String[] params;

	public LTSDefineException(String apid, String messageType, String message, String[] params) {
		this(apid, messageType, message, params, null);
	}

	public LTSDefineException(String apid, String messageType, String message, String[] params, Throwable cause) {
		// Example: "FRAMEWORK", "LTSD999", "x" give "apid:[FRAMEWORK], messageType:[LTSD999],
		// message:[x]". A null part is written as "null".
		super("apid:[" + apid + "], messageType:[" + messageType + "], message:[" + message + "]", cause);
		this.messageType = messageType;
		this.params = params;
	}

	public LTSDefineException(String message) {
		// Leaves messageType and params null, and the message is not in the parsed form.
		super(message);
	}

	public LTSDefineException(Throwable cause) {
		super(cause);
	}

	public String getMesageType() {
		return messageType;
	}

	public String[] getParams() {
		return params;
	}
}
