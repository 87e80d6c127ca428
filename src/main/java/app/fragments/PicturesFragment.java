/*
 * Shows the pictures tab, with three picture buttons and one sticker button that each forward to
 * the host LogoMakerActivity. The three picture buttons call the same showPictureSourceDialog
 * method and differ only in the code they pass: 100, 101 and 111. The host is cast and cached in
 * onCreate, so the handlers can use it on any later click.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dravidex.logoplus.R;
import com.dravidex.logoplus.activity.LogoMakerActivity;

public class PicturesFragment extends Fragment {

    LogoMakerActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast throws ClassCastException if any other activity hosts this fragment.
        activity = (LogoMakerActivity)getActivity();
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pictures, container, false);
        view.findViewById(R.id.add_picture).setOnClickListener(this::onAddPictureClicked);
        view.findViewById(R.id.add_picture_crop).setOnClickListener(this::onAddPictureCropClicked);
        view.findViewById(R.id.add_picture_crop_advanced).setOnClickListener(this::onAddPictureCropAdvancedClicked);
        view.findViewById(R.id.add_sticker).setOnClickListener(this::onAddStickerClicked);
        return view;
    }

    private void onAddPictureClicked(View v) {
        // Each picture button has its own code, so if any of these three values changes, whatever
        // the host does with that code changes with it.
        activity.showPictureSourceDialog(100);
    }

    private void onAddPictureCropClicked(View v) {
        activity.showPictureSourceDialog(101);
    }

    private void onAddPictureCropAdvancedClicked(View v) {
        activity.showPictureSourceDialog(111);
    }

    private void onAddStickerClicked(View v) {
        // The sticker button passes 100 as well, but to addSticker, so it does not go through the
        // picture source dialog.
        activity.addSticker(100);
    }

}
