/*
 * Supplies the four settings tabs to a pager: preferences, connection, device and admin tasks.
 * Each fragment is created on its first request and cached by position, so repeated getItem calls
 * return the same instance; positions outside 0 to 3 give null.
 */
package abs.la.activity.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.HashMap;

public class SettingsActivityTabsAdapter extends FragmentPagerAdapter {

	/**
	 * Cache of created tab fragments keyed by page position.
	 */
	private HashMap<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();

	public SettingsActivityTabsAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			if (fragments.get(0) == null) {
				fragment = new ActivityScreenPreferencesFragment();
				fragments.put(0, fragment);
			} else {
				fragment = fragments.get(0);
			}
			break;
		case 1:
			if (fragments.get(1) == null) {
				fragment = new ActivityScreenConnectionFragment();
				fragments.put(1, fragment);
			} else {
				fragment = fragments.get(1);
			}
			break;
		case 2:
			if (fragments.get(2) == null) {
				fragment = new ActivityScreenDeviceFragment();
				fragments.put(2, fragment);
			} else {
				fragment = fragments.get(2);
			}
			break;
		case 3:
			if (fragments.get(3) == null) {
				fragment = new ActivityScreenAdminTasksFragment();
				fragments.put(3, fragment);
			} else {
				fragment = fragments.get(3);
			}
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		// Must match the cases handled in getItem.
		return 4;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Tabs carry no title text.
		return "";
	}
}
