// Stand-in for the Appodeal SDK: an initialization error (never reported here).
package com.appodeal.ads.initializing;

public class ApdInitializationError extends Exception {
}
