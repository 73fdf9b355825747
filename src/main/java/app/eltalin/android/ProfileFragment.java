package app.eltalin.android;

import androidx.fragment.app.Fragment;

// SKELETON: to be written
public class ProfileFragment extends Fragment {

    public static ProfileFragment newInstance(String loginKey) {
        return new ProfileFragment();
    }

    public void selectTab(int tab) {
    }
}
