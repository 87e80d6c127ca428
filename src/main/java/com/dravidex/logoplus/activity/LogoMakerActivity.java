package com.dravidex.logoplus.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;

import com.dravidex.logoplus.CustomViewPager;
import com.dravidex.logoplus.R;
import com.dravidex.logoplus.Utils;
import com.dravidex.logoplus.designobjects.ImageObject;
import com.dravidex.logoplus.designobjects.LogoEditor;
import com.dravidex.logoplus.designobjects.PictureObject;
import com.dravidex.logoplus.designobjects.SvgLogoObject;
import com.dravidex.logoplus.designobjects.TextObject;
import com.dravidex.logoplus.gradient.MySeekBar;
import com.dravidex.logoplus.gradient.gdBar;
import com.dravidex.logoplus.gradient.gdEditor;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.jaredrummler.android.colorpicker.ColorPickerView;

import java.io.File;
import java.util.function.Consumer;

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
    public SharedPreferences prefs;
    public LogoEditor logoEditor;
    public View floatingActionButton;
    public TextView zoomButton;
    public TextView gridButton;
    public CustomViewPager viewPager;
    public CustomDialog currentDialog;
    public AlertDialog currentMenu;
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
        prefs = getSharedPreferences("DraviDex", MODE_PRIVATE);
        loadSettings(prefs);

        logoEditor = findViewById(R.id.logoEditor);
        logoEditor.actionListener = this;
        logoEditor.propertyListener = this;
        logoEditor.scaleListener = this;
        logoEditor.rotationListener = this;
        logoEditor.setGridCellSize(Utils.gridCellSize);
        logoEditor.setDrawGrid(Utils.snapGridEnabled);

        floatingActionButton = findViewById(R.id.floatingActionButton);
        floatingActionButton.setOnClickListener(v -> showObjectMenu());
        zoomButton = findViewById(R.id.zoomButton);
        zoomButton.setOnClickListener(v -> toggleZoomMode());
        gridButton = findViewById(R.id.gridButton);
        gridButton.setOnClickListener(v -> toggleGrid());
        findViewById(R.id.undoButton).setOnClickListener(v -> logoEditor.undo());
        findViewById(R.id.redoButton).setOnClickListener(v -> logoEditor.redo());
        findViewById(R.id.settingsButton).setOnClickListener(v -> showSettings());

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
        showToolState();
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

    /**
     * What the canvas reports: 0 the selection changed, 1 an undo or redo, 7 the canvas was
     * fitted, 10 a double tap on empty canvas, 11 a rubber band is drawn, 12 it selected a group,
     * 18 the remove handle, 19 a double tap on text, 20 the menu handle or a double tap on an
     * object, 21 the canvas was cleared.
     */
    @Override
    public void onAction(int action) {
        switch (action) {
            case 10:
                logoEditor.setCanvasSize(logoEditor.getCanvasWidth(), logoEditor.getCanvasHeight(), true);
                break;
            case 18:
                logoEditor.removeObject(logoEditor.getSelected());
                break;
            case 19:
                showTextDialog((TextObject) logoEditor.getSelected());
                break;
            case 20:
                showObjectMenu();
                break;
            default:
                break;
        }
        showToolState();
        logoEditor.invalidate();
    }

    @Override
    public void onPropertiesChanged(int width, int rotation, int textSize) {
        logoEditor.invalidate();
    }

    @Override
    public void onScaleChanged(float scale) {
        showToolState();
    }

    @Override
    public void onRotationChanged(int rotation) {
        logoEditor.invalidate();
    }

    /**
     * The tool bar and the canvas' menu button follow the canvas: zoom and grid show whether
     * they are on, and the menu button shows while one object is selected.
     */
    private void showToolState() {
        zoomButton.setText(getString(R.string.zoom) + " " + Math.round(zoomScale * 100) + "%");
        zoomButton.setBackgroundResource(logoEditor.zoomMode ? R.drawable.tool_button_on : 0);
        gridButton.setBackgroundResource(logoEditor.isDrawGrid() ? R.drawable.tool_button_on : 0);
        boolean single = logoEditor.getSelected() != null && !logoEditor.getMultipleSelectionMode();
        floatingActionButton.setVisibility(single && Utils.showFloatingActionButton ? View.VISIBLE : View.GONE);
        if (logoEditor.getSelected() == null) {
            hideAllPanels();
        }
    }

    /**
     * In zoom mode a pinch zooms the canvas instead of the selected object.
     */
    private void toggleZoomMode() {
        logoEditor.zoomMode = !logoEditor.zoomMode;
        showToolState();
    }

    private void toggleGrid() {
        logoEditor.setDrawGrid(!logoEditor.isDrawGrid());
        Utils.saveSnapGridEnabled(prefs, logoEditor.isDrawGrid());
        showToolState();
        logoEditor.invalidate();
    }

    /**
     * The selected object's menu: duplicate, lock or unlock, delete.
     */
    public void showObjectMenu() {
        ImageObject selected = logoEditor.getSelected();
        if (selected == null) {
            return;
        }
        String[] items = {getString(R.string.duplicate), getString(selected.locked ? R.string.unlock : R.string.lock), getString(R.string.delete)};
        currentMenu = new AlertDialog.Builder(this).setItems(items, (dialog, which) -> {
            if (which == 0) {
                duplicate(selected);
            } else if (which == 1) {
                logoEditor.pushUndoState();
                selected.locked = !selected.locked;
            } else {
                logoEditor.removeObject(selected);
            }
            showToolState();
            logoEditor.invalidate();
        }).show();
    }

    /**
     * The copy gets an id of its own, sits a little below and to the right of the original and
     * becomes the selection.
     */
    private void duplicate(ImageObject object) {
        ImageObject copy;
        if (object instanceof TextObject) {
            copy = new TextObject((TextObject) object, this, false);
        } else if (object instanceof SvgLogoObject) {
            copy = new SvgLogoObject((SvgLogoObject) object, this, false);
        } else {
            copy = new PictureObject((PictureObject) object, this, false);
        }
        logoEditor.pushUndoState();
        int offset = (int) (handlePadding / zoomScale);
        copy.setX(object.getObjectX() + offset);
        copy.setY(object.getObjectY() + offset);
        object.setSelected(false);
        copy.setSelected(true);
        copy.locked = false;
        logoEditor.addObject(copy);
    }

    /**
     * The editor settings, each saved as soon as it changes and read by the canvas.
     */
    private void showSettings() {
        View view = getLayoutInflater().inflate(R.layout.settings_dialog, null);
        MySeekBar cellSize = view.findViewById(R.id.gridCellSizeSeekBar);
        cellSize.setProgress(Utils.gridCellSize - 4);
        cellSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Utils.saveGridCellSize(prefs, progress + 4);
                logoEditor.setGridCellSize(Utils.gridCellSize);
                logoEditor.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        view.findViewById(R.id.gridColorButton).setOnClickListener(v -> pickColor(Utils.gridColor, color -> Utils.saveGridColor(prefs, color)));
        view.findViewById(R.id.largeGridColorButton).setOnClickListener(v -> pickColor(Utils.largeGridColor, color -> Utils.saveLargeGridColor(prefs, color)));
        bindSetting(view, R.id.gridOnBackgroundSwitch, Utils.gridOnBackground, on -> Utils.saveGridOnBackground(prefs, on));
        bindSetting(view, R.id.alwaysShowGridSwitch, Utils.alwaysShowGrid, on -> Utils.saveAlwaysShowGrid(prefs, on));
        bindSetting(view, R.id.rotateButtonSwitch, Utils.showRotateButton, on -> Utils.saveShowRotateButton(prefs, on));
        bindSetting(view, R.id.floatingActionButtonSwitch, Utils.showFloatingActionButton, on -> Utils.saveShowFloatingActionButton(prefs, on));
        bindSetting(view, R.id.snapToGridSwitch, Utils.snapToGrid, on -> Utils.saveSnapToGrid(prefs, on));
        currentMenu = new AlertDialog.Builder(this).setTitle(R.string.settings).setView(view)
                .setPositiveButton(R.string.close, null).show();
    }

    private void bindSetting(View view, int id, boolean value, Consumer<Boolean> save) {
        CompoundButton button = view.findViewById(id);
        button.setChecked(value);
        button.setOnCheckedChangeListener((b, on) -> {
            save.accept(on);
            showToolState();
            logoEditor.invalidate();
        });
    }

    private void pickColor(int color, Consumer<Integer> save) {
        ColorPickerDialog dialog = ColorPickerDialog.newBuilder().setColor(color).create();
        dialog.setColorPickerDialogListener(new ColorPickerDialogListener() {
            @Override
            public void onColorSelected(int dialogId, int chosen) {
                save.accept(chosen);
                logoEditor.invalidate();
            }

            @Override
            public void onDialogDismissed(int dialogId) {
            }
        });
        dialog.show(getSupportFragmentManager(), "color");
    }

    public void showImageList() {
    }

    /**
     * Adds a text in the middle of the canvas.
     */
    public void showTextDialog() {
        showTextDialog(null);
    }

    /**
     * Asks for the words of a new text, or of the given one.
     */
    private void showTextDialog(TextObject editing) {
        EditText input = new EditText(this);
        if (editing != null) {
            input.setText(editing.getText());
        }
        currentMenu = new AlertDialog.Builder(this).setTitle(editing == null ? R.string.add_text : R.string.edit_text)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> applyText(editing, input.getText().toString()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void applyText(TextObject editing, String text) {
        if (text.trim().isEmpty()) {
            return;
        }
        logoEditor.pushUndoState();
        if (editing != null) {
            editing.setText(text);
        } else {
            for (Object object : logoEditor.state.items) {
                ((ImageObject) object).setSelected(false);
            }
            TextObject textObject = new TextObject(canvasWidth / 2, canvasHeight / 2, canvasWidth / 10f, Color.BLACK, 1, "", text,
                    false, false, 0, 0, 0, 0, 0, 0, 0, "", this);
            textObject.setSelected(true);
            logoEditor.addObject(textObject);
        }
        onAction(0);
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
