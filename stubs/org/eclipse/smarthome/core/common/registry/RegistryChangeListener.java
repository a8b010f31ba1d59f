/*
 * Stand-in for the Eclipse SmartHome framework class of the same name (not served by any registry
 * here), written from its callers in this project: only the members they use.
 */
package org.eclipse.smarthome.core.common.registry;

/** Told of elements added to or removed from a registry. */
public interface RegistryChangeListener<E> {

    void added(E element);

    void removed(E element);
}
