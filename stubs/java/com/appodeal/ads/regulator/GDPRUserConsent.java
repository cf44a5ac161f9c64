// Stand-in for the Appodeal SDK: the GDPR consent the app reports.
package com.appodeal.ads.regulator;

public enum GDPRUserConsent { Personalized }
