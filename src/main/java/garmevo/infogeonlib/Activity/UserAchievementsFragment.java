package garmevo.infogeonlib.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import garmevo.infogeonlib.R;

/**
 * Achievements tab of the profile screen. Nothing in the app records achievements yet, so the
 * tab shows its empty state.
 */
public class UserAchievementsFragment extends Fragment {

    public static Fragment newInstance() {
        return new UserAchievementsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_achievements, container, false);
    }
}
