package com.dravidex.logoplus.activity;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SearchView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.logoplus.CategoryMenuClickListener;
import com.dravidex.logoplus.FileDownloadCallback;
import com.dravidex.logoplus.FocusMarginListener;
import com.dravidex.logoplus.FocusPanelListener;
import com.dravidex.logoplus.LanguageMenuClickListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import app.fonts.CustomFontAdapter;
import app.fonts.CustomFontEditDialog;
import app.fonts.FontItem;
import app.fonts.FontListAdapter;
import app.fonts.FontPickerAdapter;
import app.fonts.WebFontAdapter;
import me.kareluo.ui.PopupMenuView;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import tasks.BackgroundTask;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.dravidex.logoplus.gradient.GradientBinder;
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
        LogoEditor.PropertyListener, LogoEditor.ScaleListener, LogoEditor.RotationListener,
        FontPickerAdapter.FontPickerCallback, FontListAdapter.FontListCallback, WebFontAdapter.WebFontCallback {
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
    public View textPanel;
    public EditText textInput;
    public View fontPanel;
    public RecyclerView toolRecycler;
    /** The web fonts' list; its filters are the category menu's family and the language menu's styles. */
    public WebFontAdapter colorAdapter;
    public PopupMenuView fontMenu;
    /** The panels' frame, which grows while a text field has the keyboard, and its content. */
    public View editPanelLayout;
    public View backgroundPanelLayout;
    /** The visible height of the window, measured while the keyboard shows. */
    public int currentIndex;
    private View.OnFocusChangeListener keyboardListener;
    private final ActivityResultLauncher<String[]> importFontLauncher = registerForActivityResult(
            new ActivityResultContracts.OpenDocument(), this::importFont);
    /** Set while the panels show values, so that the sliders' listeners change nothing. */
    private boolean showingValues;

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
        Utils.webFontsDirectory = getDir("fonts", MODE_PRIVATE).getAbsolutePath();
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

        textPanel = findViewById(R.id.textPanel);
        textInput = findViewById(R.id.textInput);
        fontPanel = findViewById(R.id.fontPanel);
        toolRecycler = findViewById(R.id.toolRecycler);
        toolRecycler.setLayoutManager(new LinearLayoutManager(this));
        editPanelLayout = findViewById(R.id.editPanelLayout);
        backgroundPanelLayout = findViewById(R.id.backgroundPanelLayout);
        bindTextPanel();
        bindFontPanel();
        bindColorPanels();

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
        textPanel.setVisibility(View.GONE);
        fontPanel.setVisibility(View.GONE);
        editPanelLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        editPanelLayout.requestLayout();
    }

    /**
     * The panel of the selected object, showing its values; none while nothing or a group is
     * selected.
     */
    public void showObjectPanel() {
        hideAllPanels();
        ImageObject selected = logoEditor.getSelected();
        if (selected == null || logoEditor.getMultipleSelectionMode()) {
            return;
        }
        if (selected instanceof TextObject) {
            showTextValues((TextObject) selected);
            textPanel.setVisibility(View.VISIBLE);
        }
    }

    /** The selected text, or null. */
    private TextObject selectedText() {
        ImageObject selected = logoEditor.getSelected();
        return selected instanceof TextObject ? (TextObject) selected : null;
    }

    /**
     * Applies a change to the selected text as one undo step and redraws it.
     */
    private void changeText(Consumer<TextObject> change) {
        TextObject text = selectedText();
        if (text != null && !showingValues) {
            logoEditor.pushUndoState();
            change.accept(text);
            text.recycleBitmaps();
            logoEditor.invalidate();
        }
    }

    private void bindTextPanel() {
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                TextObject selected = selectedText();
                if (selected != null && !showingValues && text.length() > 0) {
                    selected.setText(text.toString());
                    logoEditor.invalidate();
                }
            }

            @Override
            public void afterTextChanged(Editable text) {
            }
        });
        textInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                logoEditor.pushUndoState();
            }
            onKeyboardFocus(v, hasFocus, true);
        });
        findViewById(R.id.textEditButton).setOnClickListener(v -> showTextDialog(selectedText()));
        findViewById(R.id.textFontButton).setOnClickListener(v -> showFontPanel());
        findViewById(R.id.textColorButton).setOnClickListener(v -> {
            TextObject text = selectedText();
            if (text != null) {
                text.populateColorButtons();
                bottomLayout.getChildAt(0).performClick();
            }
        });
        findViewById(R.id.textBoldButton).setOnClickListener(v -> changeText(t -> t.setBold(!t.isBold2())));
        findViewById(R.id.textItalicButton).setOnClickListener(v -> changeText(t -> t.setItalic(!t.isItalic())));
        // none, underline, strike-through, both
        findViewById(R.id.textUnderlineButton).setOnClickListener(v -> changeText(t -> t.setUnderline((t.getUnderline() + 1) % 4)));
        findViewById(R.id.textAlignButton).setOnClickListener(v -> changeText(t -> t.setAlignText((t.getAlignText() + 1) % 3)));
        findViewById(R.id.textFlipHButton).setOnClickListener(v -> changeText(t -> t.setFlipHorizontal(!t.isFlipHorizontal())));
        findViewById(R.id.textFlipVButton).setOnClickListener(v -> changeText(t -> t.setFlipVertical(!t.isFlipVertical())));
        findViewById(R.id.textStrokeColorButton).setOnClickListener(v -> {
            TextObject text = selectedText();
            if (text != null) {
                pickColor(text.getStrokeColor(), color -> changeText(t -> t.setStrokeColor(color)));
            }
        });
        findViewById(R.id.textShadowColorButton).setOnClickListener(v -> {
            TextObject text = selectedText();
            if (text != null) {
                pickColor(text.shadowColor, color -> changeText(t -> t.setShadowColor(color)));
            }
        });
        bindTextSlider(R.id.fontSizeSeekBar, (t, p) -> t.setTextSize(p + 8));
        bindTextSlider(R.id.letterSpacingSeekBar, TextObject::setLetterSpacing);
        bindTextSlider(R.id.lineHeightSeekBar, (t, p) -> t.setLineHeight(p - 100));
        bindTextSlider(R.id.curvedHeightSeekBar, (t, p) -> t.setCurveHeight(p - 100));
        bindTextSlider(R.id.waveSeekBar, (t, p) -> t.setWaveHeight(p - 25));
        bindTextSlider(R.id.circularTextSeekBar, (t, p) -> t.setCircularTextDegree(p - 360));
        bindTextSlider(R.id.skewXSeekBar, (t, p) -> t.setSkewX((p - 100) / 100f));
        bindTextSlider(R.id.skewYSeekBar, (t, p) -> t.setSkewY((p - 100) / 100f));
        bindTextSlider(R.id.rotation3dX, (t, p) -> t.setRotation3dX(p - 75));
        bindTextSlider(R.id.rotation3dY, (t, p) -> t.setRotation3dY(p - 75));
        bindTextSlider(R.id.rotateSeekBar, (t, p) -> t.setRotation(p - 180));
        bindTextSlider(R.id.opacitySeekBar, TextObject::setOpacity);
        bindTextSlider(R.id.strokeSeekBar, TextObject::setStrokeWidth);
        bindTextSlider(R.id.shadowRadiusSeekBar, (t, p) -> t.setShadowRadius(p));
        bindTextSlider(R.id.shadowXSeekBar, (t, p) -> t.setShadowX(p - 50));
        bindTextSlider(R.id.shadowYSeekBar, (t, p) -> t.setShadowY(p - 50));
        bindTextSlider(R.id.depthSeekBar, TextObject::setDepthSize3d);
    }

    private void bindTextSlider(int id, java.util.function.ObjIntConsumer<TextObject> apply) {
        SeekBar slider = findViewById(id);
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                TextObject text = selectedText();
                if (text != null && !showingValues) {
                    apply.accept(text, progress);
                    text.recycleBitmaps();
                    logoEditor.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                logoEditor.pushUndoState();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void setProgress(int id, int progress) {
        ((SeekBar) findViewById(id)).setProgress(progress);
    }

    private void showTextValues(TextObject t) {
        showingValues = true;
        if (!textInput.getText().toString().equals(t.getText())) {
            textInput.setText(t.getText());
        }
        setProgress(R.id.fontSizeSeekBar, (int) t.getTextSize() - 8);
        setProgress(R.id.letterSpacingSeekBar, t.getLetterSpacing());
        setProgress(R.id.lineHeightSeekBar, t.getLineHeight() + 100);
        setProgress(R.id.curvedHeightSeekBar, t.getCurveHeight() + 100);
        setProgress(R.id.waveSeekBar, t.getWaveHeight() + 25);
        setProgress(R.id.circularTextSeekBar, t.getCircularTextDegree() + 360);
        setProgress(R.id.skewXSeekBar, Math.round(t.skewX * 100) + 100);
        setProgress(R.id.skewYSeekBar, Math.round(t.skewY * 100) + 100);
        setProgress(R.id.rotation3dX, t.getRotation3dX() + 75);
        setProgress(R.id.rotation3dY, t.getRotation3dY() + 75);
        setProgress(R.id.rotateSeekBar, Math.round(t.getRotation()) + 180);
        setProgress(R.id.opacitySeekBar, t.opacity);
        setProgress(R.id.strokeSeekBar, t.getStrokeWidth());
        setProgress(R.id.shadowRadiusSeekBar, Math.round(t.shadowRadius));
        setProgress(R.id.shadowXSeekBar, t.shadowX + 50);
        setProgress(R.id.shadowYSeekBar, t.shadowY + 50);
        setProgress(R.id.depthSeekBar, t.getDepthSize3d());
        showingValues = false;
    }

    /**
     * The colour panel sets the selected object's colour; its gradient tab edits a gradient with
     * the bar and the editor and applies it when a drag ends.
     */
    private void bindColorPanels() {
        colorPickerView.setOnColorChangedListener(color -> changeText(t -> {
            t.setGradient("");
            t.setColor(color);
        }));
        fillTab.setOnClickListener(v -> {
            changeText(t -> t.setGradient(""));
            bottomPanelGradientPanel.setVisibility(View.GONE);
            fillTab.setBackgroundColor(getColor(R.color.tab_selected_color));
            gradientTab.setBackgroundResource(R.drawable.gradient_tab_button_disabled);
        });
        gradientTab.setOnClickListener(v -> {
            TextObject text = selectedText();
            if (text == null) {
                return;
            }
            GradientBinder.GradientModel model = text.getGradient().equals("")
                    ? new GradientBinder.GradientModel(text.getColor(), Color.WHITE)
                    : new GradientBinder.GradientModel(text.getGradient());
            new GradientBinder(model, gradientBar, gradientEditor);
            (model.getType() == 1 ? radioButton : radioOptionB).setChecked(true);
            bottomPanelGradientPanel.setVisibility(View.VISIBLE);
            fillTab.setBackgroundColor(getColor(R.color.tab_deselected_color));
            gradientTab.setBackgroundResource(R.drawable.gradient_tab_button);
            applyGradient();
        });
        gradientBar.setGradientApplyListener(this::applyGradient);
        LinearLayout textures = findViewById(R.id.textureRow);
        int size = getResources().getDimensionPixelSize(R.dimen.color_btn);
        for (int i = 0; i < Utils.textureIcons.length; i++) {
            ImageView icon = new ImageView(this);
            icon.setImageResource(Utils.textureIcons[i]);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(0, 0, 8, 0);
            final int texture = i + 1;
            icon.setOnClickListener(v -> changeText(t -> t.setTextureDrawable(texture)));
            textures.addView(icon, params);
        }
        radioButton.setOnClickListener(v -> setGradientType(1));
        radioOptionB.setOnClickListener(v -> setGradientType(2));
        findViewById(R.id.colorPanelDone).setOnClickListener(v -> showObjectPanel());
    }

    private void setGradientType(int type) {
        gradientEditor.setTypeAndCoords(type, gradientEditor.getGradientModel().getCoords());
        applyGradient();
    }

    private void applyGradient() {
        changeText(t -> t.setGradient(gradientEditor.getGradientModel().serialize()));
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

    /**
     * While a text field of the panels has the keyboard, the panels grow over the canvas and
     * their content stays above the keyboard; the text panel's field and the web font search each
     * have their listener.
     */
    private void onKeyboardFocus(View field, boolean hasFocus, boolean textField) {
        if (hasFocus) {
            int height = editPanelLayout.getHeight();
            keyboardListener = textField ? new FocusMarginListener(this, height) : new FocusPanelListener(this, height);
        }
        if (keyboardListener != null) {
            keyboardListener.onFocusChange(field, hasFocus);
        }
    }

    private void bindFontPanel() {
        findViewById(R.id.fontTabBuiltIn).setOnClickListener(v -> showBuiltInFonts());
        findViewById(R.id.fontTabImported).setOnClickListener(v -> showImportedFonts());
        findViewById(R.id.fontTabWeb).setOnClickListener(v -> showWebFonts());
        findViewById(R.id.importFontButton).setOnClickListener(v -> {
            eraseRequested = true;
            importFontLauncher.launch(new String[]{"font/*", "application/octet-stream", "*/*"});
        });
        findViewById(R.id.editFontsButton).setOnClickListener(v -> new CustomFontEditDialog(this, prefs, this).show());
        findViewById(R.id.fontPanelDone).setOnClickListener(v -> showObjectPanel());
        SearchView search = findViewById(R.id.webFontSearchView);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String query) {
                if (colorAdapter != null) {
                    colorAdapter.filter(query);
                    colorAdapter.notifyDataSetChanged();
                }
                return true;
            }
        });
        search.setOnQueryTextFocusChangeListener((v, hasFocus) -> onKeyboardFocus(v, hasFocus, false));
        findViewById(R.id.filterWebFontsCategory).setOnClickListener(new CategoryMenuClickListener(this, search));
        findViewById(R.id.filterWebFonts).setOnClickListener(new LanguageMenuClickListener(this, search));
    }

    public void showFontPanel() {
        hideAllPanels();
        fontPanel.setVisibility(View.VISIBLE);
        showBuiltInFonts();
    }

    private void showBuiltInFonts() {
        findViewById(R.id.webFontFilterRow).setVisibility(View.GONE);
        List<FontItem> fonts = new ArrayList<>();
        for (int i = 0; i < Utils.fontNames.length; i++) {
            fonts.add(new FontItem(i, Utils.fontNames[i], ""));
        }
        toolRecycler.setAdapter(new FontPickerAdapter(fonts, this));
    }

    private void showImportedFonts() {
        findViewById(R.id.webFontFilterRow).setVisibility(View.GONE);
        toolRecycler.setAdapter(new FontListAdapter(Utils.getCustomFonts(prefs), this));
    }

    /**
     * The catalogue comes from the font server whose address is the web_fonts_url setting.
     */
    private void showWebFonts() {
        findViewById(R.id.webFontFilterRow).setVisibility(View.VISIBLE);
        toolRecycler.setAdapter(null);
        String url = getString(R.string.web_fonts_url);
        BackgroundTask.runInBackground(() -> {
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                List<FontItem> fonts = new Gson().fromJson(response.body().string(), new TypeToken<List<FontItem>>() {}.getType());
                BackgroundTask.runOnMainThread(() -> {
                    colorAdapter = new WebFontAdapter(fonts, this);
                    toolRecycler.setAdapter(colorAdapter);
                });
            } catch (IOException | RuntimeException e) {
                showToast(getString(R.string.unable_to_fetch_data), Toast.LENGTH_LONG);
            }
        }, Executors.newSingleThreadExecutor());
    }

    /**
     * A font file chosen with the system's picker is copied into the imported fonts.
     */
    private void importFont(Uri uri) {
        eraseRequested = false;
        if (uri == null) {
            return;
        }
        String name = uri.getLastPathSegment();
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        name = new File(name).getName();
        String lower = name.toLowerCase();
        if (!lower.endsWith(".ttf") && !lower.endsWith(".otf")) {
            showToast(getString(R.string.not_a_font), Toast.LENGTH_LONG);
            return;
        }
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Utils.copyStreamToFile(in, new File(Utils.customFontsDirectory, name));
            refreshCustomFonts(true);
        } catch (IOException e) {
            showToast(getString(R.string.not_a_font), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onFontSelected(int pos, boolean isFreeFont, String fontName, String filename) {
        changeText(t -> {
            if (filename.isEmpty()) {
                t.setTypeFace(pos);
                t.setCustomTypeFace("");
            } else {
                t.setCustomTypeFace(filename);
            }
        });
        if (toolRecycler.getAdapter() != null) {
            toolRecycler.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public TextObject getCurrentDesign() {
        return selectedText();
    }

    @Override
    public String getCurrentFontName() {
        TextObject text = selectedText();
        return text == null ? "" : text.getCustomTypeface();
    }

    /**
     * A request to delete imported fonts: the one named, or, without a name, those selected in
     * the adapter. A long press in the font list asks first.
     */
    @Override
    public void onFontRequested(String fontName, String filename, CustomFontAdapter customFontAdapter) {
        List<FontItem> doomed = new ArrayList<>();
        if (filename == null) {
            doomed.addAll(customFontAdapter.getSelectedFonts());
        } else {
            doomed.add(new FontItem(0, fontName, filename));
        }
        if (customFontAdapter == null) {
            currentMenu = new AlertDialog.Builder(this).setMessage(getString(R.string.delete_font, fontName))
                    .setPositiveButton(R.string.delete, (dialog, which) -> deleteFonts(doomed, null))
                    .setNegativeButton(android.R.string.cancel, null).show();
        } else {
            deleteFonts(doomed, customFontAdapter);
        }
    }

    private void deleteFonts(List<FontItem> fonts, CustomFontAdapter customFontAdapter) {
        for (FontItem font : fonts) {
            new File(font.getFileName()).delete();
        }
        if (customFontAdapter != null) {
            customFontAdapter.setFonts(Utils.getCustomFonts(prefs));
        }
        refreshCustomFonts(false);
    }

    @Override
    public void onOrderChanged() {
        refreshCustomFonts(false);
    }

    /**
     * Shows a downloaded web font at once, or downloads it into the web fonts directory and
     * applies it.
     */
    @Override
    public void downloadFont(String source, String filename, ProgressBar progressBar) {
        File file = new File(Utils.webFontsDirectory, filename);
        String fontName = filename.replaceAll("(?i)\\.(ttf|otf)$", "");
        if (file.exists()) {
            onFontSelected(0, true, fontName, file.getAbsolutePath());
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        isCropping = true;
        OkHttpClient client = new OkHttpClient();
        client.newCall(new Request.Builder().url(source).build())
                .enqueue(new FileDownloadCallback(this, source, client, file, progressBar, fontName));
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
            case 0:
            case 1:
            case 12:
            case 21:
                showObjectPanel();
                break;
            default:
                break;
        }
        showToolState();
        logoEditor.invalidate();
    }

    /**
     * After a resize or pinch: the panel shows the object's new values.
     */
    @Override
    public void onPropertiesChanged(int width, int rotation, int textSize) {
        if (textPanel.getVisibility() == View.VISIBLE && selectedText() != null) {
            showTextValues(selectedText());
        }
        logoEditor.invalidate();
    }

    @Override
    public void onScaleChanged(float scale) {
        showToolState();
    }

    @Override
    public void onRotationChanged(int rotation) {
        showingValues = true;
        setProgress(R.id.rotateSeekBar, rotation + 180);
        showingValues = false;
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
            showObjectPanel();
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

    /**
     * Lists the imported fonts again where they show; select opens that list.
     */
    public void refreshCustomFonts(boolean select) {
        if (select || toolRecycler.getAdapter() instanceof FontListAdapter) {
            if (fontPanel.getVisibility() == View.VISIBLE) {
                showImportedFonts();
            }
        }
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
