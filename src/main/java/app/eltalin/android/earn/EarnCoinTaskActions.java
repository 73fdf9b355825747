package app.eltalin.android.earn;

import androidx.fragment.app.Fragment;

import app.eltalin.android.inc.model.EarnCoinTaskButton;

// SKELETON: to be written
public class EarnCoinTaskActions extends Fragment {

    public static EarnCoinTaskActions newInstance(String loginKey) {
        return new EarnCoinTaskActions();
    }

    public interface EarnCoinTaskClickListener {
        void click(EarnCoinTaskButton button);
    }
}
