package lts.xyz.api;

import gov.norvora.framework.api.BaseAdapter;
import gov.norvora.framework.api.impl.AdapterHelper;

import org.springframework.stereotype.Component;

/**
 * Hands out the example's adapter for a source and starts it.
 */
@Component
public class XYZAdapterHelper extends AdapterHelper {

	/**
	 * Starts the adapter before handing it back, so its return object and error list are ready for
	 * the caller.
	 */
	public BaseAdapter run(BaseAdapter.SOURCE source) {
		BaseAdapter adapter = getAdapter("xyzA001Adapter", source);
		adapter.doStart();
		return adapter;
	}
}
