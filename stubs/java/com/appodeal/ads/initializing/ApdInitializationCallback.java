// Stand-in for the Appodeal SDK: the end of Appodeal.initialize, with its errors (none here).
package com.appodeal.ads.initializing;

import java.util.List;

public interface ApdInitializationCallback {
    void onInitializationFinished(List<ApdInitializationError> errors);
}
