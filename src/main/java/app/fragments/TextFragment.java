package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dravidex.logoplus.R;
import com.dravidex.logoplus.activity.LogoMakerActivity;

public class TextFragment extends Fragment {

    LogoMakerActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cast throws ClassCastException under any other host activity. It is set here because
        // onCreate runs before the click that uses it is wired.
        activity = (LogoMakerActivity)getActivity();
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_text, container, false);
        v.findViewById(R.id.add_text).setOnClickListener(this::onAddTextClicked);
        return v;
    }

    private void onAddTextClicked(View v) {
        activity.showTextDialog();
    }
}
