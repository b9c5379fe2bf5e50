package gov.norvora.library.exception;

/**
 * Raised by the data access layer; a database error is kept in its cause chain.
 */
public class LTSDataAccessException extends LTSDefineException {

	private static final long serialVersionUID = 1L;

	public LTSDataAccessException(String apid, String code, String message, String[] params, Throwable cause) {
		super(apid, code, message, params, cause);
	}

	public LTSDataAccessException(String apid, String code, String message, String[] params) {
		super(apid, code, message, params);
	}

	public LTSDataAccessException(String apid, String code, String message) {
		// No params: getParams returns null.
		super(apid, code, message, null);
	}

	/**
	 * A plain message, not in the apid/messageType form; getMesageType returns null.
	 */
	public LTSDataAccessException(String message) {
		super(message);
	}
}
