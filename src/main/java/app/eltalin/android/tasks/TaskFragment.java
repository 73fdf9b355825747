package app.eltalin.android.tasks;

import androidx.fragment.app.Fragment;

// SKELETON: to be written
public class TaskFragment extends Fragment {

    public static TaskFragment newInstance(String loginKey) {
        return new TaskFragment();
    }

    public void setType(String type) {
    }

    public void setTaskId(String taskId) {
    }
}
