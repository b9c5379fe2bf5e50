/*
 * Extends the logging library's user record with a session uuid and a schema name. It is
 * serializable with a fixed serialVersionUID, so serialized forms stay compatible while the fields
 * are unchanged.
 */
package gov.norvora.framework.core.common;

import gov.norvora.library.log.logobj.Userdata;

import java.io.Serializable;

public class UserProfile extends Userdata implements Serializable {
	private static final long serialVersionUID = -7223692415252719057L;
	
	private String uuid;
	
	private String schemaName;

	@Override
	public String toString() {
		// Prints the uuid, selected inherited fields and the schema name, each in brackets. A null
		// prints as "null", and the trailing "..." marks the list as partial.
		StringBuffer sb = new StringBuffer();
		sb.append("uuid:[").append(uuid).append("], ");
		sb.append("userid:[").append(this.getUserid()).append("], ");
		sb.append("usernm:[").append(this.getUsernm()).append("], ");
		sb.append("countryid:[").append(this.getCountyid()).append("], ");
		sb.append("rootorgid:[").append(this.getRootorgid()).append("], ");
		sb.append("orgid:[").append(this.getOrgid()).append("], ");
		sb.append("schemaName:[").append(schemaName).append("], ");
		sb.append("... ");
		return sb.toString();
	}
	
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}
	
}
