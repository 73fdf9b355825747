package app.eltalin.android;

import androidx.fragment.app.Fragment;

// SKELETON: to be written
public class VideoAcademyFragment extends Fragment {

    public static VideoAcademyFragment newInstance(String loginKey) {
        return new VideoAcademyFragment();
    }

    public void selectTab(int tab) {
    }
}
