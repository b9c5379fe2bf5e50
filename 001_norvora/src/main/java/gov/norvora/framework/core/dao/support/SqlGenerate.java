package gov.norvora.framework.core.dao.support;

import java.util.Map;

/**
 * Produces executable SQL for a mapped statement id and its named parameters.
 */
public interface SqlGenerate {

	/**
	 * 根據 sql id 與相對應傳入的参数，產生 sql
	 * @param sqlId
	 * @param params
	 * @return
	 */
	public GenerateResult generate(String sqlId , Map<String,Object> params);
	
	public void close();
	
}
