// Stand-in for support-v13's FragmentStatePagerAdapter (not served): like the FragmentPagerAdapter
// stand-in, but a page that leaves the screen is removed and made again by getItem when it returns.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

public abstract class FragmentStatePagerAdapter extends FragmentPagerAdapter {

    public FragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    void remove(FragmentTransaction transaction, Fragment fragment) {
        transaction.remove(fragment);
    }
}
