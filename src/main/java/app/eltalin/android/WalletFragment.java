package app.eltalin.android;

import androidx.fragment.app.Fragment;

// SKELETON: to be written
public class WalletFragment extends Fragment {

    public static WalletFragment newInstance(String loginKey) {
        return new WalletFragment();
    }

    public void selectTab(int tab) {
    }
}
