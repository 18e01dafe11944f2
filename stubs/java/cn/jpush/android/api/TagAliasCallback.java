/* Stand-in for the JPush client's TagAliasCallback: told the outcome of setting the alias or tags (0 = done). */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	void gotResult(int responseCode, String alias, Set<String> tags);
}
