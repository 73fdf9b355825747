package app.eltalin.android;

import androidx.fragment.app.Fragment;

// SKELETON: to be written
public class TeamFragment extends Fragment {

    public static TeamFragment newInstance(String loginKey) {
        return new TeamFragment();
    }

    public void selectTab(int tab) {
    }
}
