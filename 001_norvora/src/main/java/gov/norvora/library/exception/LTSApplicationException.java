package gov.norvora.library.exception;

/**
 * A business rule failure: its message is shown to the user without a stack.
 */
public class LTSApplicationException extends LTSDefineException {

	private static final long serialVersionUID = 1L;

	public LTSApplicationException(String apid, String messageType, String message, String[] params) {
		// No cause can be given; the message goes into LTSDefineException's
		// apid/messageType/message form.
		super(apid, messageType, message, params);
	}
}
