/*
 * Pairs a generated SQL string with its parameter values as an array.
 */
package gov.norvora.framework.core.dao.support;

public interface GenerateResult {
	
	public String getSql();
	
	public Object[] getParams();
	
}
