/*
 * Holds one Map per thread. setMap rejects null, getMap returns null until a map is set, and
 * removeMap clears the thread's entry.
 */
package gov.norvora.framework.web.support;

import java.util.Map;

import org.springframework.util.Assert;

/**
 * Web环境下上下文需要保存,这个MAP记录一些与WEB相关的内容<br>
 * 一般情况下这个MAP与Contoller的Model是同一个MAP.<br>
 * 除了SPRING，STRUTS的Contoller之外，其它Web组件若要对Model同步，则需要用到这个MAP
 */
public class WebMap {
	private static final ThreadLocal<Map> mapHolder = new ThreadLocal<Map>();
	
	public static Map getMap() {
		return mapHolder.get();
	}
	
	public static void setMap(Map map) {
		Assert.notNull(map,"can't set null");
		mapHolder.set(map);
	}
	
	public static void removeMap() {
		mapHolder.remove();
	}
}
