package au.org.talraren.reportit.android.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import au.org.talraren.reportit.android.fragments.ValidatingFragment;

import java.util.ArrayList;

/**
 * Pages of the report wizard, titled by each page's "page_title" argument. Only the pages up to
 * and including the first invalid one are counted, so no page past it can be reached.
 */
public class PagerAdapter extends FragmentPagerAdapter {
    private static final String ARG_PAGE_TITLE = "page_title";

    public ArrayList<Fragment> data = new ArrayList<Fragment>();

    public PagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void buildData(Fragment fragment) {
        data.add(fragment);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getCount() {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) instanceof ValidatingFragment && !((ValidatingFragment) data.get(i)).isValid()) {
                return i + 1;
            }
        }

        return data.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return data.get(position).getArguments().getString(ARG_PAGE_TITLE);
    }

    public String[] getPageTitles() {
        String[] titles = new String[data.size()];

        for (int i = 0; i < data.size(); i++) {
            titles[i] = getPageTitle(i).toString();
        }

        return titles;
    }
}
