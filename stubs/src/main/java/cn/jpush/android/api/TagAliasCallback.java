package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for JPush's callback of setAlias/setAliasAndTags: told the result code (0 is
 * success), the alias and the tags.
 */
public interface TagAliasCallback {

	void gotResult(int responseCode, String alias, Set<String> tags);
}
