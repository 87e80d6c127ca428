/*
 * Shows the logo tab, whose single button asks the host LogoMakerActivity to show its image list.
 * The host is cast and cached in onCreate, before the view is built, and the click handler relies
 * on that cached reference.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dravidex.logoplus.R;
import com.dravidex.logoplus.activity.LogoMakerActivity;

public class LogoFragment extends Fragment {

    LogoMakerActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast throws ClassCastException if any other activity hosts this fragment.
        activity = (LogoMakerActivity)getActivity();
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_logo, container, false);
        v.findViewById(R.id.change_logo).setOnClickListener(this::onChangeLogoClicked);
        return v;
    }

    private void onChangeLogoClicked(View v) {
        activity.showImageList();
    }
}
