/*
 * Empty marker interface for batch job types, declaring no methods.
 */
package gov.norvora.framework.batch;

@SuppressWarnings({"unused", "SameReturnValue"})
public interface BaseJob {
}
