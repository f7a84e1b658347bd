/* Stand-in for the Parse Android SDK (not served): the callback of ParseQuery.findInBackground. */
package com.parse;

import java.util.List;

public interface FindCallback<T extends ParseObject> extends ParseCallback2<List<T>, ParseException> {
}
