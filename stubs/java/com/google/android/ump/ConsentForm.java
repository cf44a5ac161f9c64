// Stand-in for Google User Messaging Platform (consent): holds the form-dismissed listener type (no form is ever shown).
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
