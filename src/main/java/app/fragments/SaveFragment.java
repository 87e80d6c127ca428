/*
 * Shows the save tab, whose buttons pass save, draft and store actions to the host
 * LogoMakerActivity, plus a rate row that opens a like or dislike dialog. The dialog is kept in
 * the host's shared currentDialog field so the handlers can dismiss it later. Both answers write
 * the same disable_rate_us flag to the DraviDex preferences. The answer hides the row at once, and
 * because onCreateView reads the flag, it stays hidden on later views. The liking path also opens
 * the store page for this app's own package.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dravidex.logoplus.DraviDexApplication;
import com.dravidex.logoplus.R;
import com.dravidex.logoplus.Utils;
import com.dravidex.logoplus.activity.LogoMakerActivity;

import dialog2.CustomDialog;

public class SaveFragment extends Fragment {

    LogoMakerActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast throws ClassCastException if any other activity hosts this fragment.
        activity = (LogoMakerActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_save, container, false);

        // Kept final because the rate click lambda and both answer handlers hide this same row.
        final LinearLayout rateus = (LinearLayout) v.findViewById(R.id.rate_us);

        v.findViewById(R.id.save_draft).setOnClickListener(this::onSaveDraftClicked);
        v.findViewById(R.id.save_jpg).setOnClickListener(this::onSaveJpgClicked);
        v.findViewById(R.id.save_png).setOnClickListener(this::onSavePngClicked);
        v.findViewById(R.id.open_store).setOnClickListener(this::onOpenStoreClicked);
        v.findViewById(R.id.open_drafts).setOnClickListener(this::onOpenDraftsClicked);

        // The "DraviDex" file and "disable_rate_us" key must match what the like and dislike
        // handlers write. Once the flag is true, the rate row stays hidden.
        final SharedPreferences sharedPreferences = getContext().getSharedPreferences("DraviDex", Context.MODE_PRIVATE);
        if (sharedPreferences.getBoolean("disable_rate_us", false) == false)
            rateus.setOnClickListener(view -> SaveFragment.this.showRateDialog(sharedPreferences, rateus, view));
        else
            rateus.setVisibility(View.GONE);

        return v;
    }

    private void onSaveDraftClicked(View v) {
        activity.saveDraft();
    }

    private void onSaveJpgClicked(View v) {
        // The JPG button passes 0 and the PNG button passes 1. Only saveImage gives these values a
        // meaning.
        activity.saveImage(0);
    }

    private void onSavePngClicked(View v) {
        activity.saveImage(1);
    }

    private void onOpenStoreClicked(View v) {
        activity.showStore();
    }

    private void onOpenDraftsClicked(View v) {
        activity.openDrafts();
    }

    /**
     * A new dialog is built on every tap of the rate row, and it replaces whatever the host held
     * in currentDialog.
     */
    private void showRateDialog(SharedPreferences sharedPreferences, LinearLayout rateus, View view)
    {
        activity.currentDialog = new CustomDialog.Builder(getActivity())
                .title(getResources().getString(R.string.do_you_like_us))
                .customView(R.layout.rate_dialog, true)
                .negativeText(getResources().getString(R.string.later))
                .build();

        // The like and dislike buttons are wired before the visibility check below, so the stored
        // dialog is ready whether or not it gets shown.
        View rateview = activity.currentDialog.getCustomView();

        //Dialog buttons
        rateview.findViewById(R.id.dislike).setOnClickListener((View v) -> onDislikeClicked(sharedPreferences, rateus, v));
        rateview.findViewById(R.id.like).setOnClickListener((View v) -> onLikeClicked(sharedPreferences, rateus, v));

        // The dialog is shown only while the host activity is alive and isActivityVisible() is true.
        // Otherwise it stays built but unshown.
        if (getActivity() == null || getActivity().isFinishing() || DraviDexApplication.isActivityVisible() == false)
            return;

        activity.currentDialog.show();
    }
    private void onDislikeClicked(SharedPreferences sharedPreferences, LinearLayout rateus, View view) {
        // apply() writes the flag in the background. Any failure is only printed, and the row is
        // still hidden afterwards.
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("disable_rate_us", true);
            editor.apply();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        rateus.setVisibility(View.GONE);
        Utils.dismissDialog(activity.currentDialog);

        Utils.showToast(getActivity(), "Thank you for your feedback.", Toast.LENGTH_LONG);
    }

    /**
     * This repeats the dislike path, then also sends the user to the app's store page.
     */
    private void onLikeClicked(SharedPreferences sharedPreferences, LinearLayout rateus, View view) {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("disable_rate_us", true);
            editor.apply();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        // The static flag is set before the launch, so it is already true when the store opens.
        LogoMakerActivity.openingOtherApp = true;
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + getContext().getPackageName()));
        // If no app can handle the market: URI, startActivity throws. The error is printed, and
        // the row still hides and the dialog is still dismissed.
        try
        {
            getContext().startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        rateus.setVisibility(View.GONE);
        Utils.dismissDialog(activity.currentDialog);
    }
}
