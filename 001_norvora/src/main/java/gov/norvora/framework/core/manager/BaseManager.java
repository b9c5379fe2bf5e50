/*
 * A marker interface with no methods; AbstractManager implements it.
 */
package gov.norvora.framework.core.manager;

public interface BaseManager {
}
