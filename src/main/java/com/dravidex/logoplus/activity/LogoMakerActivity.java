package com.dravidex.logoplus.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;

import com.dravidex.logoplus.CustomViewPager;
import com.dravidex.logoplus.R;
import com.dravidex.logoplus.Utils;
import com.dravidex.logoplus.designobjects.LogoEditor;
import com.dravidex.logoplus.gradient.gdBar;
import com.dravidex.logoplus.gradient.gdEditor;
import com.jaredrummler.android.colorpicker.ColorPickerView;

import java.io.File;

import account.BitmapCache;
import app.fragments.BackgroundFragment;
import app.fragments.LogoFragment;
import app.fragments.PicturesFragment;
import app.fragments.SaveFragment;
import app.fragments.TextFragment;
import dialog2.CustomDialog;
import loading.LoadingDialog;

/**
 * The editor: the logo canvas, the object panels, and the five tab pages (Logo, Text, Pictures,
 * Background, Save). Its statics hold the screen and canvas sizes that the canvas and the design
 * objects read.
 */
public class LogoMakerActivity extends AppCompatActivity implements LogoEditor.ActionListener,
        LogoEditor.PropertyListener, LogoEditor.ScaleListener, LogoEditor.RotationListener {
    private static final int DEFAULT_CANVAS_SIZE = 1000;

    public static int screenWidth;
    public static int screenHeight;
    /** The width and height of the canvas view, in pixels. */
    public static int displayWidth;
    public static int editorHeight;
    /** The design's size, in canvas units. */
    public static int canvasWidth;
    public static int canvasHeight;
    /** Screen pixels per canvas unit. */
    public static float zoomScale = 1.0f;
    /** The size of an object's handles, in pixels. */
    public static int handlePadding;
    /** The smallest width that the size slider reaches. */
    public static int panelMargin = 10;
    /** The uniqueId of the object selected last, and of the one selected before it. */
    public static long lastSaveTime = -1;
    public static long lastSelectedId = -1;
    public static BitmapCache sessionHelper;
    public static LoadingDialog progressDialog;
    /** Set when the app leaves for another app on purpose (the store, a picker, a share). */
    public static boolean eraseRequested;
    /** Whether the server answers over plain HTTP. */
    public static boolean isSnapEnabled;
    public static boolean hideLetterSpacing;

    public static boolean adsEnabled = true;
    public static int personalizedAdsMode;
    public static boolean premiumIconsPurchased;
    public static boolean exclusiveIconsPurchased;
    public static boolean goldenRatioPurchased;
    public static boolean resellerLicensePurchased;
    public static boolean noAdsPurchased;
    public static String userEmail = "";
    public static String authToken = "";

    public Context appContext;
    public LogoEditor logoEditor;
    public CustomViewPager viewPager;
    public CustomDialog currentDialog;
    public boolean isCropping;

    public View bottomPanelColorPanel;
    public View bottomPanelGradientPanel;
    public View fillTab;
    public View leftTab;
    public View gradientTab;
    public TextView pageIndicator;
    public ColorPickerView colorPickerView;
    public LinearLayout bottomLayout;
    public SwitchCompat autoSaveSwitch;
    public View clearButton;
    public gdBar gradientBar;
    public gdEditor gradientEditor;
    public RadioButton radioButton;
    public RadioButton radioOptionB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo_maker);
        appContext = this;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        displayWidth = screenWidth;
        editorHeight = screenHeight / 2;
        handlePadding = (int) Utils.dpToPx(24);
        sessionHelper = new BitmapCache();

        Utils.internalDirectory = getFilesDir().getAbsolutePath();
        Utils.imagesDirectory = new File(getFilesDir(), "images").getAbsolutePath();
        Utils.customFontsDirectory = getDir("custom_fonts", MODE_PRIVATE).getAbsolutePath();
        Utils.texturesDirectory = getDir("textures", MODE_PRIVATE).getAbsolutePath();
        Utils.initFontsAndTextures();
        loadSettings(getSharedPreferences("DraviDex", MODE_PRIVATE));

        logoEditor = findViewById(R.id.logoEditor);
        logoEditor.actionListener = this;
        logoEditor.propertyListener = this;
        logoEditor.scaleListener = this;
        logoEditor.rotationListener = this;

        bottomPanelColorPanel = findViewById(R.id.bottomPanelColorPanel);
        bottomPanelGradientPanel = findViewById(R.id.bottomPanelGradientPanel);
        fillTab = findViewById(R.id.fillTab);
        leftTab = fillTab;
        gradientTab = findViewById(R.id.gradientTab);
        pageIndicator = findViewById(R.id.pageIndicator);
        colorPickerView = findViewById(R.id.colorPickerView);
        bottomLayout = findViewById(R.id.bottomLayout);
        autoSaveSwitch = findViewById(R.id.autoSaveSwitch);
        clearButton = findViewById(R.id.clearButton);
        gradientBar = findViewById(R.id.gradientBar);
        gradientEditor = findViewById(R.id.gradientEditor);
        radioButton = findViewById(R.id.radioButton);
        radioOptionB = findViewById(R.id.radioOptionB);

        viewPager = findViewById(R.id.viewPager);
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new TabPagerAdapter());
        int[] tabs = {R.id.tab_logo, R.id.tab_text, R.id.tab_pictures, R.id.tab_background, R.id.tab_save};
        for (int i = 0; i < tabs.length; i++) {
            final int page = i;
            findViewById(tabs[i]).setOnClickListener(v -> openTab(page));
        }

        logoEditor.setCanvasSize(DEFAULT_CANVAS_SIZE, DEFAULT_CANVAS_SIZE, true);
        logoEditor.addOnLayoutChangeListener(this::onEditorLayout);
    }

    /**
     * The canvas is fitted again whenever the editor area changes size.
     */
    private void onEditorLayout(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != displayWidth || bottom - top != editorHeight) {
            displayWidth = right - left;
            editorHeight = bottom - top;
            logoEditor.setCanvasSize(logoEditor.getCanvasWidth(), logoEditor.getCanvasHeight(), true);
        }
    }

    private void loadSettings(SharedPreferences prefs) {
        Utils.loadGridCellSize(prefs);
        Utils.loadGridColor(prefs);
        Utils.loadLargeGridColor(prefs);
        Utils.loadGridOnBackground(prefs);
        Utils.loadAlwaysShowGrid(prefs);
        Utils.loadShowRotateButton(prefs);
        Utils.loadShowFloatingActionButton(prefs);
        Utils.loadSnapGridEnabled(prefs);
        Utils.loadSnapToGrid(prefs);
    }

    public void openTab(int page) {
        viewPager.setCurrentItem(page);
    }

    public void hideAllPanels() {
        bottomPanelColorPanel.setVisibility(View.GONE);
        bottomPanelGradientPanel.setVisibility(View.GONE);
    }

    /**
     * Built-in fonts: the first three of Utils.fontNames are the system's monospace, sans and serif
     * faces, the others are bundled under assets/fonts. fromFile takes nameOrPath as a font file.
     */
    public Typeface createTypeface(boolean fromFile, String nameOrPath, int style) {
        Typeface typeface;
        try {
            if (fromFile) {
                typeface = Typeface.createFromFile(nameOrPath);
            } else if (nameOrPath.equals(Utils.fontNames[0])) {
                typeface = Typeface.MONOSPACE;
            } else if (nameOrPath.equals(Utils.fontNames[1])) {
                typeface = Typeface.SANS_SERIF;
            } else if (nameOrPath.equals(Utils.fontNames[2])) {
                typeface = Typeface.SERIF;
            } else {
                typeface = Typeface.createFromAsset(getAssets(), "fonts/" + nameOrPath + ".ttf");
            }
        } catch (RuntimeException e) {
            typeface = Typeface.DEFAULT;
        }
        return Typeface.create(typeface, style);
    }

    public void showToast(String message, int duration) {
        runOnUiThread(() -> Toast.makeText(this, message, duration).show());
    }

    @Override
    public void onAction(int action) {
    }

    @Override
    public void onPropertiesChanged(int width, int rotation, int textSize) {
    }

    @Override
    public void onScaleChanged(float scale) {
    }

    @Override
    public void onRotationChanged(int rotation) {
    }

    public void showImageList() {
    }

    public void showTextDialog() {
    }

    public void showPictureSourceDialog(int source) {
    }

    public void addSticker(int source) {
    }

    public void resetEditorPanel() {
    }

    public void saveDraft() {
    }

    public void saveImage(int format) {
    }

    public void showStore() {
    }

    public void openDrafts() {
    }

    public void refreshCustomFonts(boolean select) {
    }

    public void openSpecialCanvas(boolean special) {
    }

    public void onAllLogosSelected() {
    }

    /**
     * A grid layout manager without predictive item animations, whose changes can otherwise crash
     * a RecyclerView that is updated while it animates.
     */
    public static class NpaGridLayoutManager extends GridLayoutManager {
        public NpaGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {
        TabPagerAdapter() {
            super(getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new LogoFragment();
                case 1:
                    return new TextFragment();
                case 2:
                    return new PicturesFragment();
                case 3:
                    return new BackgroundFragment();
                default:
                    return new SaveFragment();
            }
        }

        @Override
        public int getCount() {
            return 5;
        }
    }
}
