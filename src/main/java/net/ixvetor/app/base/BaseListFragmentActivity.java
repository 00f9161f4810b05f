package net.ixvetor.app.base;

/**
 * The support-library paged list activity; BaseListActivity already is one, so this only keeps
 * the name its subclasses use.
 */
public abstract class BaseListFragmentActivity<T> extends BaseListActivity<T> {
}
