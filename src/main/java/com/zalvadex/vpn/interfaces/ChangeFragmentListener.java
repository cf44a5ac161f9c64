/*
 * Implemented by the host activity so fragments can switch or pop screens.
 */
package com.zalvadex.vpn.interfaces;

import androidx.fragment.app.Fragment;

public interface ChangeFragmentListener {
    void changeFragment(Fragment previousFragment, Fragment newFragment, String newFragmentName, boolean setAsMainFragment);

    void backFragment();
}
