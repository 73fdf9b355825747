package app.eltalin.android.gamezone;

import androidx.fragment.app.Fragment;

// SKELETON: to be written
public class GameZoneFragment extends Fragment {

    public static GameZoneFragment newInstance(String loginKey) {
        return new GameZoneFragment();
    }

    public void selectTab(int tab) {
    }

    public void onTutorialFinished() {
    }

    public interface GameZoneListener {
    }
}
