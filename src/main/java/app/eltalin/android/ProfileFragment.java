/*
 * Shows the stored profile, paytm and bank details as three tabs over one text view, and holds
 * helpers that TeamFragment reuses. onCreateView reads every value from UserPrefs once and
 * registers a listener that rewrites the text from the labels and values at the selected index. It
 * then adds the tabs with the remembered one selected, which fires the listener for the first
 * fill. The tab index survives onDestroyView; the TabLayout reference does not.
 */
package app.eltalin.android;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.eltalin.android.inc.UserPrefs;

import com.google.android.material.tabs.TabLayout;

/**
 * The stored profile, paytm and bank fields (UserPrefs), one tab each.
 */
public class ProfileFragment extends Fragment {

    // the tab to show; kept while there is no view, so selectTab works before the screen is shown
    private int tab;
    private TabLayout tabs;

    public static ProfileFragment newInstance(String loginKey) {
        return new ProfileFragment();
    }

    public void selectTab(int tab) {
        this.tab = tab;
        // Without a view only the index is kept; onCreateView selects it when it adds the tabs.
        if (tabs != null)
            tabs.getTabAt(tab).select();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        TextView details = view.findViewById(R.id.details);
        UserPrefs prefs = new UserPrefs(inflater.getContext());
        // The indices match the tab order added below: 0 profile, 1 paytm, 2 bank.
        int[] labels = {R.array.labels_profile, R.array.labels_paytm, R.array.labels_bank};
        // Values are read once per view, so a change in UserPrefs shows only after the view is
        // rebuilt.
        String[][] values = {
                {prefs.getName(), prefs.getUsername(), prefs.getEmail(), prefs.getPhone(), prefs.getGender(),
                        prefs.getProfession(), prefs.getCountry()},
                {prefs.getPaytm()},
                {prefs.getPayee(), prefs.getBank(), prefs.getBranch(), prefs.getAccountNo(), prefs.getIfsc()}};

        tabs = view.findViewById(R.id.tabs);
        tabs.addOnTabSelectedListener(new TabListener() {
            @Override
            public void onTabSelected(TabLayout.Tab selected) {
                tab = selected.getPosition();
                details.setText(details(details.getContext(), labels[tab], values[tab]));
            }
        });
        // The listener must be registered before this call, because selecting a tab while it is
        // added is what first fills the text.
        addTabs(tabs, tab, R.string.title_profile, R.string.title_paytm, R.string.title_bank);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so that selectTab only records the index while no view exists.
        tabs = null;
    }

    /**
     * Adds the tabs and selects the given one, which tells the tab listener.
     */
    static void addTabs(TabLayout tabs, int selected, int... titles) {
        for (int i = 0; i < titles.length; i++)
            tabs.addTab(tabs.newTab().setText(titles[i]), i == selected);
    }

    /**
     * One "label: value" line per field.
     */
    static String details(Context context, int labels, String... values) {
        // The label array needs at least as many entries as there are values, or names[i] throws;
        // a null value is appended as "null".
        String[] names = context.getResources().getStringArray(labels);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < values.length; i++)
            text.append(names[i]).append(": ").append(values[i]).append('\n');
        return text.toString();
    }

    /**
     * Only a selected tab matters to these screens.
     */
    abstract static class TabListener implements TabLayout.OnTabSelectedListener {
        /**
         * Left empty: unselecting or reselecting a tab needs no work on these screens.
         */
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    }
}
