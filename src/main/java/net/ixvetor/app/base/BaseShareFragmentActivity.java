package net.ixvetor.app.base;

/**
 * Base of the main screens from which the user shares; the sharing itself goes through
 * UIHelper, so this adds nothing to BaseFragmentActivity.
 */
public class BaseShareFragmentActivity extends BaseFragmentActivity {
}
