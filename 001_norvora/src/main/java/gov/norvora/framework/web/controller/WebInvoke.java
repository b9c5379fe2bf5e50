package gov.norvora.framework.web.controller;

/**
 * 
 * <p>
 * Title : used for method invoke process<br>
 * Description : web method invoke介面,詳參Reflect.<br>
 * </p>
 *
 */
public interface WebInvoke {
	
	/**
	 * 設定被invoke的目標物件.
	 * @param object
	 */
	public abstract void setTargetObject(Object object);
	/**
	 * 設定被invoke的目標Method名稱
	 * @param execFunc
	 */
	public abstract void setTargetMathodName(String execFunc);
	/**
	 * Method invoke.
	 * @param arg
	 * @return
	 * @throws Throwable
	 */
	public abstract Object invoke(Object[] arg) throws Throwable;
}
