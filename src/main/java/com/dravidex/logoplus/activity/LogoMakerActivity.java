/*
 * Runs the editor screen around one LogoEditor canvas. onCreate fills the static sizes and the
 * Utils paths, loads the settings, makes this activity the canvas's listener and binds every
 * panel. A panel edit goes through changeObject, changeBackground or changeFill, which push an
 * undo state, apply the change and redraw. Canvas events come back through onAction, which shows
 * the right panel again. showingValues is raised whenever code moves a control, so the listeners
 * that move fires neither edit nor push undo. Server reads run on a background thread and hand
 * their results to the main thread.
 */
package com.dravidex.logoplus.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.logoplus.CategoryMenuClickListener;
import com.dravidex.logoplus.CustomViewPager;
import com.dravidex.logoplus.FileDownloadCallback;
import com.dravidex.logoplus.FocusMarginListener;
import com.dravidex.logoplus.FocusPanelListener;
import com.dravidex.logoplus.LanguageMenuClickListener;
import com.dravidex.logoplus.R;
import com.dravidex.logoplus.Utils;
import com.dravidex.logoplus.designobjects.ImageObject;
import com.dravidex.logoplus.designobjects.LogoEditor;
import com.dravidex.logoplus.designobjects.PictureObject;
import com.dravidex.logoplus.designobjects.SvgLogoObject;
import com.dravidex.logoplus.designobjects.TextObject;
import com.dravidex.logoplus.gradient.ColorGridAdapter;
import com.dravidex.logoplus.gradient.ColorItem;
import com.dravidex.logoplus.gradient.GradientBinder;
import com.dravidex.logoplus.gradient.GradientGridAdapter;
import com.dravidex.logoplus.gradient.IntStringPair;
import com.dravidex.logoplus.gradient.MySeekBar;
import com.dravidex.logoplus.gradient.gdBar;
import com.dravidex.logoplus.gradient.gdEditor;
import com.dravidex.logoplus.view.CropView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.jaredrummler.android.colorpicker.ColorPickerView;

import account.AccountManager;
import account.BitmapCache;
import app.canvas.DrawingView;
import app.filter.FilterFactory;
import app.filter.FilterItem;
import app.fonts.CustomFontAdapter;
import app.fonts.CustomFontEditDialog;
import app.fonts.FontItem;
import app.fonts.FontListAdapter;
import app.fonts.FontPickerAdapter;
import app.fonts.WebFontAdapter;
import app.fragments.BackgroundFragment;
import app.fragments.LogoFragment;
import app.fragments.PicturesFragment;
import app.fragments.SaveFragment;
import app.fragments.TextFragment;
import app.frames.CategoryAdapter;
import app.frames.DownloadableTemplateAdapter;
import app.frames.LocalTemplateAdapter;
import app.frames.TemplateItem;
import app.template.list.CanvasListAdapter;
import app.template.list.TemplateInfo;
import billing.Billing;
import dialog2.CustomDialog;
import drafts.DraftsDialog;
import eyedropper.EyeDropperDialog;
import loading.LoadingDialog;
import me.kareluo.ui.PopupMenuView;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import svg.SvgRenderer;
import tasks.BackgroundTask;
import text.LogoItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntConsumer;
import java.util.function.ObjIntConsumer;

/**
 * The editor: the logo canvas, the object panels, and the five tab pages (Logo, Text, Pictures,
 * Background, Save). Its statics hold the screen and canvas sizes that the canvas and the design
 * objects read.
 */
public class LogoMakerActivity extends AppCompatActivity implements LogoEditor.ActionListener,
        LogoEditor.PropertyListener, LogoEditor.ScaleListener, LogoEditor.RotationListener,
        FontPickerAdapter.FontPickerCallback, FontListAdapter.FontListCallback, WebFontAdapter.WebFontCallback,
        DownloadableTemplateAdapter.DownloadListener, CategoryAdapter.CategoryListener {
    /**
     * The square design size used at start, for the square and logo choices of a new design, and
     * by openSpecialCanvas when special is false.
     */
    private static final int DEFAULT_CANVAS_SIZE = 1000;

    /**
     * Set from the display metrics in onCreate; the special canvas takes this size, and the eye
     * dropper gets half the height.
     */
    public static int screenWidth;
    public static int screenHeight;
    /** The width and height of the canvas view, in pixels. */
    public static int displayWidth;
    /**
     * Both start from the screen (full width, half the height) and are replaced in onEditorLayout
     * by the editor view's measured size, which then refits the canvas.
     */
    public static int editorHeight;
    /** The design's size, in canvas units. */
    public static int canvasWidth;
    /**
     * addLogo, applyText and addPicture size new objects and centre them from these two values.
     */
    public static int canvasHeight;
    /** Screen pixels per canvas unit. */
    public static float zoomScale = 1.0f;
    /** The size of an object's handles, in pixels. */
    public static int handlePadding;
    /** The smallest width that the size slider reaches. */
    public static int minSliderWidth = 10;
    /** The uniqueId of the object selected last, and of the one selected before it. */
    public static long lastSelectedId = -1;
    public static long previousSelectedId = -1;
    /**
     * Created anew in every onCreate, so a rebuilt activity starts with an empty cache.
     */
    public static BitmapCache bitmapCache;
    public static LoadingDialog progressDialog;
    /** Set when the app leaves for another app on purpose (the store, a picker, a share). */
    public static boolean openingOtherApp;
    /** Whether the server answers over plain HTTP. */
    public static boolean serverReachable;
    public static boolean hideLetterSpacing;

    /**
     * Turned off by onPurchaseResult for every product except the exclusive icons.
     */
    public static boolean adsEnabled = true;
    public static int personalizedAdsMode;
    /**
     * The purchase flags are raised by onPurchaseResult when the store reports a product as paid;
     * being static, they last as long as the process, not the activity.
     */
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
    /**
     * The last dialog built with CustomDialog: either the account dialog or the new-design size
     * list.
     */
    public CustomDialog currentDialog;
    /**
     * Kept so that action 8 from the canvas can dismiss both new-design dialogs.
     */
    private CustomDialog canvasSizes, templateList;
    /**
     * The last AlertDialog shown. The icon grids in chooseBlendTexture and showImageList dismiss
     * it on a tap, so it must still be the dialog that holds them.
     */
    public AlertDialog currentMenu;
    /**
     * Raised when a web font download starts in downloadFont.
     */
    public boolean downloadingFont;

    public View bottomPanelColorPanel;
    public View bottomPanelGradientPanel;
    public View fillTab;
    public View gradientTab;
    public TextView pageIndicator;
    public ColorPickerView colorPickerView;
    public LinearLayout bottomLayout;
    /**
     * Found by the id autoSaveSwitch, but its clicks switch the selected object's texture blend
     * mode between 0 and 1.
     */
    public SwitchCompat blendModeSwitch;
    public View clearButton;
    public gdBar gradientBar;
    public gdEditor gradientEditor;
    /**
     * The two radio buttons choose gradient type 1 (linear) and type 2 (radial) through
     * setGradientType; editGradient checks whichever one matches a model.
     */
    public RadioButton linearGradientButton;
    public RadioButton radialGradientButton;
    public View textPanel;
    public EditText textInput;
    public View fontPanel;
    /**
     * All three font tabs share this list and swap its adapter, so refreshCustomFonts tells which
     * tab is showing by the adapter's class.
     */
    public RecyclerView toolRecycler;
    /** The web fonts' list; its filters are the category menu's family and the language menu's styles. */
    public WebFontAdapter webFontAdapter;
    public PopupMenuView fontMenu;
    /** The panels' frame, which grows while a text field has the keyboard, and its content. */
    public View editPanelLayout;
    public View backgroundPanelLayout;
    /** The visible height of the window, measured while the keyboard shows. */
    public int visibleHeight;
    /**
     * Made anew each time a field gains focus, and kept so that the loss of focus reaches the same
     * listener.
     */
    private View.OnFocusChangeListener keyboardListener;
    /**
     * The result launchers are registered as field initializers, during construction, because the
     * Activity Result API accepts a registration only before the activity is started.
     */
    private final ActivityResultLauncher<String[]> importFontLauncher = registerForActivityResult(
            new ActivityResultContracts.OpenDocument(), this::importFont);
    private final ActivityResultLauncher<String[]> customTextureLauncher = registerForActivityResult(
            new ActivityResultContracts.OpenDocument(), this::setCustomTexture);
    private final ActivityResultLauncher<String[]> pictureLauncher = registerForActivityResult(
            new ActivityResultContracts.OpenDocument(), this::onPicturePicked);
    /**
     * Starts EraseActivity; onEraseResult places what it returns.
     */
    private final ActivityResultLauncher<Intent> eraseLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onEraseResult);
    /** The account's calls: register, log in, reset the password, its logos, delete it. */
    private AccountManager accountManager;
    /** The drafts' dialog over their database, which also keeps the saved colours and gradients. */
    public DraftsDialog draftsDialog;
    /** The document a drafts backup is written to, and the backup to read: the system's pickers. */
    public final ActivityResultLauncher<Intent> createDocumentLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onBackupDocumentCreated);
    /**
     * onBackupDocumentPicked hands the chosen backup's URI to draftsDialog.importBackup.
     */
    public final ActivityResultLauncher<Intent> openDocumentLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onBackupDocumentPicked);
    /** What the picked picture is for: 100 add it, 101 crop it first, 111 advanced crop. */
    private int pictureSource;
    /**
     * The open sticker chooser. Its views are looked up through it, and a finished download closes
     * it.
     */
    public AlertDialog stickerDialog;
    /**
     * Which tab of the sticker chooser is shown. It picks the server's type word (photo or
     * sticker) and is handed to the adapters.
     */
    private DownloadableTemplateAdapter.TemplateType stickerType = DownloadableTemplateAdapter.TemplateType.PREMIUM_STICKER;
    /**
     * The category names from the last fetch. onCategorySelected indexes this list with the
     * adapter's position, so both must come from the same list.
     */
    private List<String> stickerCategories = new ArrayList<>();
    /** Set while the panels show values, so that the sliders' listeners change nothing. */
    private boolean showingValues;
    /** Set while the background panel is open: the colour panel then sets the canvas background. */
    private boolean editingBackground;
    /**
     * Rebuilt by showSavedColors; the long-press handler removes items from it.
     */
    private ColorGridAdapter savedColors;
    /** The drawing layer over the canvas while the draw tool is open, else null. */
    private DrawingView drawingView;
    private View drawPanel;
    private GradientGridAdapter savedGradients;
    private View backgroundPanel;
    /**
     * Returns to setBlendImage, which makes the picked image the background's blend image.
     */
    private final ActivityResultLauncher<String[]> blendImageLauncher = registerForActivityResult(
            new ActivityResultContracts.OpenDocument(), this::setBlendImage);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo_maker);
        appContext = this;

        // The screen size fills the statics before anything reads them; the editor area counts as
        // half the screen until the first layout measures it.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        displayWidth = screenWidth;
        editorHeight = screenHeight / 2;
        // 24 dp in pixels; duplicate also uses it to offset a copy.
        handlePadding = (int) Utils.dpToPx(24);
        bitmapCache = new BitmapCache();

        Utils.internalDirectory = getFilesDir().getAbsolutePath();
        Utils.imagesDirectory = new File(getFilesDir(), "images").getAbsolutePath();
        Utils.customFontsDirectory = getDir("custom_fonts", MODE_PRIVATE).getAbsolutePath();
        Utils.texturesDirectory = getDir("textures", MODE_PRIVATE).getAbsolutePath();
        Utils.textureBaseUrl = getString(R.string.textures_url);
        Utils.probeHost = getString(R.string.connectivity_probe_host);
        Utils.probePort = getResources().getInteger(R.integer.connectivity_probe_port);
        Utils.serverCheckUrl = getString(R.string.server_check_url);
        // The reachability check needs the probe host, port and check URL set just above, so it
        // cannot move any earlier.
        Utils.checkServerReachableAsync(false);
        Utils.webFontsDirectory = getDir("fonts", MODE_PRIVATE).getAbsolutePath();
        Utils.photosDirectory = getDir("photos", MODE_PRIVATE).getAbsolutePath();
        Utils.stickersDirectory = getDir("stickers", MODE_PRIVATE).getAbsolutePath();
        // Runs after every directory path is set, since it works inside those directories.
        Utils.initFontsAndTextures();
        // loadSettings fills the Utils settings that the grid calls below read, so it has to run
        // before them.
        prefs = getSharedPreferences("DraviDex", MODE_PRIVATE);
        loadSettings(prefs);

        logoEditor = findViewById(R.id.logoEditor);
        logoEditor.actionListener = this;
        logoEditor.propertyListener = this;
        logoEditor.scaleListener = this;
        logoEditor.rotationListener = this;
        logoEditor.setGridCellSize(Utils.gridCellSize);
        logoEditor.setDrawGrid(Utils.snapGridEnabled);
        // The drafts dialog needs the editor, so it is made only after the view is found.
        draftsDialog = new DraftsDialog(this, logoEditor, null, null);
        // Account calls report back through onAccountResult.
        accountManager = new AccountManager(getResources(), prefs, this::onAccountResult);

        floatingActionButton = findViewById(R.id.floatingActionButton);
        floatingActionButton.setOnClickListener(v -> showObjectMenu());
        zoomButton = findViewById(R.id.zoomButton);
        zoomButton.setOnClickListener(v -> toggleZoomMode());
        gridButton = findViewById(R.id.gridButton);
        gridButton.setOnClickListener(v -> toggleGrid());
        findViewById(R.id.undoButton).setOnClickListener(v -> logoEditor.undo());
        findViewById(R.id.redoButton).setOnClickListener(v -> logoEditor.redo());
        findViewById(R.id.settingsButton).setOnClickListener(v -> showSettings());
        findViewById(R.id.drawButton).setOnClickListener(v -> startDrawing());
        findViewById(R.id.newDesignButton).setOnClickListener(v -> showNewDesign());

        bottomPanelColorPanel = findViewById(R.id.bottomPanelColorPanel);
        bottomPanelGradientPanel = findViewById(R.id.bottomPanelGradientPanel);
        fillTab = findViewById(R.id.fillTab);
        gradientTab = findViewById(R.id.gradientTab);
        pageIndicator = findViewById(R.id.pageIndicator);
        colorPickerView = findViewById(R.id.colorPickerView);
        bottomLayout = findViewById(R.id.bottomLayout);
        blendModeSwitch = findViewById(R.id.autoSaveSwitch);
        clearButton = findViewById(R.id.clearButton);
        gradientBar = findViewById(R.id.gradientBar);
        gradientEditor = findViewById(R.id.gradientEditor);
        linearGradientButton = findViewById(R.id.radioButton);
        radialGradientButton = findViewById(R.id.radioOptionB);

        textPanel = findViewById(R.id.textPanel);
        textInput = findViewById(R.id.textInput);
        fontPanel = findViewById(R.id.fontPanel);
        toolRecycler = findViewById(R.id.toolRecycler);
        toolRecycler.setLayoutManager(new LinearLayoutManager(this));
        editPanelLayout = findViewById(R.id.editPanelLayout);
        backgroundPanelLayout = findViewById(R.id.backgroundPanelLayout);
        backgroundPanel = findViewById(R.id.backgroundPanel);
        drawPanel = findViewById(R.id.drawPanel);
        // The panels are bound before viewPager is assigned; none of these bind methods touch the
        // pager.
        bindTextPanel();
        bindFontPanel();
        bindColorPanels();
        bindBackgroundPanel();
        bindDrawPanel();

        // the tab pages make room while a panel is open
        backgroundPanelLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // The listener runs on layouts after onCreate, by which time viewPager (assigned
            // further down) is set. Any visible child of the panel frame counts as an open panel.
            boolean panelOpen = false;
            for (int i = 0; i < ((ViewGroup) backgroundPanelLayout).getChildCount(); i++) {
                panelOpen |= ((ViewGroup) backgroundPanelLayout).getChildAt(i).getVisibility() == View.VISIBLE;
            }
            int pages = panelOpen ? View.GONE : View.VISIBLE;
            // The comparison keeps the pages and tab row from being set on every layout pass; they
            // change only when a panel opens or the last one closes.
            if (viewPager.getVisibility() != pages) {
                viewPager.setVisibility(pages);
                findViewById(R.id.tabRow).setVisibility(pages);
            }
        });

        viewPager = findViewById(R.id.viewPager);
        // With five pages and a limit of 4, every tab's fragment stays alive once the pager has
        // built it.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new TabPagerAdapter());
        int[] tabs = {R.id.tab_logo, R.id.tab_text, R.id.tab_pictures, R.id.tab_background, R.id.tab_save};
        for (int i = 0; i < tabs.length; i++) {
            final int page = i;
            findViewById(tabs[i]).setOnClickListener(v -> openTab(page));
        }

        // The editor starts with a 1000 by 1000 design fitted into the view.
        logoEditor.setCanvasSize(DEFAULT_CANVAS_SIZE, DEFAULT_CANVAS_SIZE, true);
        logoEditor.addOnLayoutChangeListener(this::onEditorLayout);
        showToolState();
        // An autosave left by onStop is offered, and loaded into the editor's state only if the
        // user agrees.
        if (draftsDialog.hasAutosave()) {
            currentMenu = new AlertDialog.Builder(this).setMessage(R.string.load_autosave)
                    .setPositiveButton(R.string.yes, (dialog, which) -> draftsDialog.loadAutosave(logoEditor.getStateRef()))
                    .setNegativeButton(R.string.no, null).show();
        }
    }

    /**
     * A design is kept as the autosave when the editor goes to the background.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // An empty design writes no autosave.
        if (!logoEditor.state.items.isEmpty()) {
            draftsDialog.saveDraft(logoEditor.getStateRef(), getString(R.string.autosave_name), true);
        }
    }

    /**
     * The canvas is fitted again whenever the editor area changes size.
     */
    private void onEditorLayout(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Equal sizes return at once. On a real change the design keeps its size while the editor
        // recomputes its fit. An open drawing layer gets the new scale and its own copy of the
        // offset, so its strokes stay over the canvas and the two views never share one Point.
        if (right - left != displayWidth || bottom - top != editorHeight) {
            displayWidth = right - left;
            editorHeight = bottom - top;
            logoEditor.setCanvasSize(logoEditor.getCanvasWidth(), logoEditor.getCanvasHeight(), true);
            if (drawingView != null) {
                drawingView.setCanvasScale(logoEditor.getCanvasScale());
                drawingView.setCanvasOffset(new Point(logoEditor.getCanvasOffset()));
            }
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
        // The background flag is reset first, so colour edits go to objects again. stopDrawing
        // drops an unfinished drawing without placing it, and the height reset undoes the growth
        // that the keyboard listeners give the panel frame.
        editingBackground = false;
        backgroundPanel.setVisibility(View.GONE);
        stopDrawing();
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
        // Because hideAllPanels has already run, an early return leaves every panel closed.
        if (selected == null || logoEditor.getMultipleSelectionMode()) {
            return;
        }
        // The values are loaded before the panel shows, under showingValues, so the sliders'
        // listeners ignore those moves.
        showStyleValues(selected);
        // Each tag marks the views for one kind of object, and fill views show for texts and logos
        // but not pictures. Example: for a PictureObject the text, logo and fill views hide and
        // the picture views show.
        showTagged(textPanel, "text", selected instanceof TextObject);
        showTagged(textPanel, "logo", selected instanceof SvgLogoObject);
        showTagged(textPanel, "picture", selected instanceof PictureObject);
        showTagged(textPanel, "fill", !(selected instanceof PictureObject));
        textPanel.setVisibility(View.VISIBLE);
    }

    /** Shows or hides the views of a panel that carry the tag. */
    private static void showTagged(View view, String tag, boolean shown) {
        // tag.equals(null) is false, so untagged views keep their visibility. The whole subtree is
        // walked, including the children of a tagged group that was just hidden.
        if (tag.equals(view.getTag())) {
            view.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                showTagged(((ViewGroup) view).getChildAt(i), tag, shown);
            }
        }
    }

    /** No object stays selected. */
    private void deselectAll() {
        // Casts each item to ImageObject, which the text, logo and picture objects all extend.
        for (Object object : logoEditor.state.items) {
            ((ImageObject) object).setSelected(false);
        }
    }

    /** The selected text, or null. */
    private TextObject selectedText() {
        // In a multiple selection this still returns the editor's selected text; selectedObject is
        // the one that gives null then.
        ImageObject selected = logoEditor.getSelected();
        return selected instanceof TextObject ? (TextObject) selected : null;
    }

    /** The selected object, or null while nothing or a group is selected. */
    private ImageObject selectedObject() {
        return logoEditor.getMultipleSelectionMode() ? null : logoEditor.getSelected();
    }

    private SvgLogoObject selectedLogo() {
        ImageObject selected = selectedObject();
        return selected instanceof SvgLogoObject ? (SvgLogoObject) selected : null;
    }

    /**
     * Applies a change to the selected object as one undo step and redraws it.
     */
    private void changeObject(Consumer<ImageObject> change) {
        ImageObject object = selectedObject();
        // Nothing happens while showingValues is set, so controls moved by code never push undo.
        // The undo state is pushed before the change, so it holds the old values.
        if (object != null && !showingValues) {
            logoEditor.pushUndoState();
            change.accept(object);
            redraw(object);
        }
    }

    /** Draws the object again from its changed settings. */
    private void redraw(ImageObject object) {
        // A logo rebuilds its bitmap, a picture reloads and a text drops its cached bitmaps; the
        // editor is then invalidated to draw again.
        if (object instanceof SvgLogoObject) {
            ((SvgLogoObject) object).rebuildBitmap();
        } else if (object instanceof PictureObject) {
            ((PictureObject) object).reload(true, false);
        } else {
            object.recycleBitmaps();
        }
        logoEditor.invalidate();
    }

    private void changeText(Consumer<TextObject> change) {
        // The text check comes first so the cast inside is sure to hold; changeObject then also
        // refuses a multiple selection.
        if (selectedText() != null) {
            changeObject(object -> change.accept((TextObject) object));
        }
    }

    private void bindTextPanel() {
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Each keystroke updates the text without an undo push, since the undo step was
                // pushed when the field took focus. An empty field is ignored, so deleting every
                // character keeps the last non-empty words.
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
        // A text fills the colour buttons and opens the first of them; a logo refreshes its colour
        // buttons and both colour panels instead.
        findViewById(R.id.textColorButton).setOnClickListener(v -> {
            TextObject text = selectedText();
            SvgLogoObject logo = selectedLogo();
            if (text != null) {
                text.populateColorButtons();
                bottomLayout.getChildAt(0).performClick();
            } else if (logo != null) {
                logo.updateColorButtons();
                logo.updateColorPanel();
                logo.updateGradientPanel();
            }
        });
        findViewById(R.id.logoSplitButton).setOnClickListener(v -> splitLogo());
        findViewById(R.id.pictureFilterButton).setOnClickListener(v -> chooseTextureFilter());
        // Bold and italic toggle, while the cyclic buttons below step through their states with a
        // modulus.
        findViewById(R.id.textBoldButton).setOnClickListener(v -> changeText(t -> t.setBold(!t.isBold())));
        findViewById(R.id.textItalicButton).setOnClickListener(v -> changeText(t -> t.setItalic(!t.isItalic())));
        // none, underline, strike-through, both
        findViewById(R.id.textUnderlineButton).setOnClickListener(v -> changeText(t -> t.setUnderline((t.getUnderline() + 1) % 4)));
        // Alignment cycles through 0, 1 and 2, then back to 0.
        findViewById(R.id.textAlignButton).setOnClickListener(v -> changeText(t -> t.setAlignText((t.getAlignText() + 1) % 3)));
        findViewById(R.id.textFlipHButton).setOnClickListener(v -> changeObject(o -> o.setFlipHorizontal(!o.isFlipHorizontal())));
        findViewById(R.id.textFlipVButton).setOnClickListener(v -> changeObject(o -> o.setFlipVertical(!o.isFlipVertical())));
        findViewById(R.id.textStrokeColorButton).setOnClickListener(v -> {
            ImageObject object = selectedObject();
            if (object != null) {
                // The colour is applied through changeObject when the dialog reports it, as one
                // undo step.
                pickColor(object.getStrokeColor(), color -> changeObject(o -> o.setStrokeColor(color)));
            }
        });
        findViewById(R.id.textShadowColorButton).setOnClickListener(v -> {
            ImageObject object = selectedObject();
            if (object != null) {
                pickColor(object.shadowColor, color -> changeObject(o -> o.setShadowColor(color)));
            }
        });
        // Each slider maps progress to a value with an offset, and showStyleValues applies the
        // inverse offset, so both must change together. Example: line-height progress 100 gives 0,
        // progress 60 gives -40, and font-size progress 0 gives 8.
        bindSlider(R.id.fontSizeSeekBar, (o, p) -> ((TextObject) o).setTextSize(p + 8));
        bindSlider(R.id.letterSpacingSeekBar, (o, p) -> ((TextObject) o).setLetterSpacing(p));
        bindSlider(R.id.lineHeightSeekBar, (o, p) -> ((TextObject) o).setLineHeight(p - 100));
        bindSlider(R.id.curvedHeightSeekBar, (o, p) -> ((TextObject) o).setCurveHeight(p - 100));
        bindSlider(R.id.waveSeekBar, (o, p) -> ((TextObject) o).setWaveHeight(p - 25));
        bindSlider(R.id.circularTextSeekBar, (o, p) -> ((TextObject) o).setCircularTextDegree(p - 360));
        // Skew divides by 100: progress 150 gives 0.5, and progress 100 gives no skew.
        bindSlider(R.id.skewXSeekBar, (o, p) -> o.setSkewX((p - 100) / 100f));
        bindSlider(R.id.skewYSeekBar, (o, p) -> o.setSkewY((p - 100) / 100f));
        bindSlider(R.id.rotation3dX, (o, p) -> o.setRotation3dX(p - 75));
        bindSlider(R.id.rotation3dY, (o, p) -> o.setRotation3dY(p - 75));
        // Rotation progress 180 is 0 degrees; onRotationChanged writes the same mapping back.
        bindSlider(R.id.rotateSeekBar, (o, p) -> o.setRotation(p - 180));
        bindSlider(R.id.opacitySeekBar, ImageObject::setOpacity);
        bindSlider(R.id.strokeSeekBar, ImageObject::setStrokeWidth);
        bindSlider(R.id.shadowRadiusSeekBar, (o, p) -> o.setShadowRadius(p));
        // Shadow offsets centre on progress 50.
        bindSlider(R.id.shadowXSeekBar, (o, p) -> o.setShadowX(p - 50));
        bindSlider(R.id.shadowYSeekBar, (o, p) -> o.setShadowY(p - 50));
        bindSlider(R.id.depthSeekBar, ImageObject::setDepthSize3d);
    }

    /**
     * A slider of the style panel; a drag is one undo step.
     */
    private void bindSlider(int id, ObjIntConsumer<ImageObject> apply) {
        // Undo is pushed when a drag begins, not for each value, so a whole drag undoes at once.
        // The change skips changeObject, so no further states are pushed during the drag.
        onSlide(findViewById(id), logoEditor::pushUndoState, progress -> {
            ImageObject object = selectedObject();
            if (object != null && !showingValues) {
                apply.accept(object, progress);
                redraw(object);
            }
        });
    }

    /**
     * A slider's listener: change takes each new value, start runs as a drag begins.
     */
    private static void onSlide(SeekBar slider, Runnable start, IntConsumer change) {
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so setProgress from code also reaches change; the
                // callers' showingValues checks are what keep such moves from editing anything.
                change.accept(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                start.run();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void setProgress(int id, int progress) {
        ((SeekBar) findViewById(id)).setProgress(progress);
    }

    private void showStyleValues(ImageObject t) {
        // Raised for the whole method, so every setProgress below, each of which fires a listener,
        // changes nothing.
        showingValues = true;
        if (t instanceof TextObject) {
            TextObject text = (TextObject) t;
            // Setting identical text would move the cursor, so the field is replaced only when its
            // text differs.
            if (!textInput.getText().toString().equals(text.getText())) {
                textInput.setText(text.getText());
            }
            // The cast truncates: size 20.7 gives progress 12.
            setProgress(R.id.fontSizeSeekBar, (int) text.getTextSize() - 8);
            setProgress(R.id.letterSpacingSeekBar, text.getLetterSpacing());
            setProgress(R.id.lineHeightSeekBar, text.getLineHeight() + 100);
            setProgress(R.id.curvedHeightSeekBar, text.getCurveHeight() + 100);
            setProgress(R.id.waveSeekBar, text.getWaveHeight() + 25);
            setProgress(R.id.circularTextSeekBar, text.getCircularTextDegree() + 360);
        }
        // Rounds skew × 100 and adds 100: skew 0.25 gives 125.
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
        colorPickerView.setOnColorChangedListener(color -> {
            // Order of precedence: with the gradient panel open, the colour belongs to the
            // selected stop; while the background is being edited, it becomes a solid background;
            // otherwise it goes to the selected object.
            if (bottomPanelGradientPanel.getVisibility() == View.VISIBLE) {
                // with the gradient panel open, the colour is the selected stop's
                gradientBar.setSelectedColor(color);
                applyGradient();
            } else if (editingBackground) {
                // Texture and gradient are cleared so that the solid colour is what shows.
                changeBackground(() -> {
                    logoEditor.setBgTextureDrawable(0);
                    logoEditor.setBgGradient("");
                    logoEditor.setBgColor(color);
                });
            } else {
                changeObject(o -> {
                    // A text drops its gradient for the flat colour; a logo swaps only its
                    // selected colour group's colour for the new one.
                    if (o instanceof TextObject) {
                        ((TextObject) o).setGradient("");
                        ((TextObject) o).setColor(color);
                    } else if (o instanceof SvgLogoObject) {
                        ((SvgLogoObject) o).replaceFillColor(((SvgLogoObject) o).getSelectedColor(), color);
                    }
                });
            }
        });
        // The fill tab clears a gradient, either the background's or a text's; for a logo it still
        // records an undo step and redraws.
        fillTab.setOnClickListener(v -> {
            changeFill(() -> logoEditor.setBgGradient(""), o -> {
                if (o instanceof TextObject) {
                    ((TextObject) o).setGradient("");
                }
            });
            bottomPanelGradientPanel.setVisibility(View.GONE);
            fillTab.setBackgroundColor(getColor(R.color.tab_selected_color));
            gradientTab.setBackgroundResource(R.drawable.gradient_tab_button_disabled);
        });
        findViewById(R.id.saveColorButton).setOnClickListener(v -> {
            // Saved colours and gradients go into the drafts database, and then both lists are
            // rebuilt.
            draftsDialog.addSolidColor(colorPickerView.getColor());
            showSavedColors();
        });
        findViewById(R.id.saveGradientButton).setOnClickListener(v -> {
            draftsDialog.addGradient(gradientEditor.getGradientModel().serialize());
            showSavedColors();
        });
        ((RecyclerView) findViewById(R.id.savedColorsList)).setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ((RecyclerView) findViewById(R.id.savedGradientsList)).setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        showSavedColors();
        gradientTab.setOnClickListener(v -> {
            // The model starts from the target's own gradient, or from its flat colour to white
            // when it has none. A logo part that already has a gradient is handled by the logo's
            // own panel, and with nothing to edit the tab does nothing. Example: a red text
            // without a gradient opens a red-to-white gradient.
            TextObject text = selectedText();
            SvgLogoObject logo = selectedLogo();
            GradientBinder.GradientModel model;
            if (editingBackground) {
                model = logoEditor.getBgGradient().equals("")
                        ? new GradientBinder.GradientModel(logoEditor.getBgColor(), Color.WHITE)
                        : new GradientBinder.GradientModel(logoEditor.getBgGradient());
            } else if (text != null) {
                model = text.getGradient().equals("")
                        ? new GradientBinder.GradientModel(text.getColor(), Color.WHITE)
                        : new GradientBinder.GradientModel(text.getGradient());
            } else if (logo != null && logo.getSelectedGradientId() == null) {
                // a flat colour group becomes a gradient from its colour to white
                model = new GradientBinder.GradientModel(SvgLogoObject.parseHexColor(logo.getSelectedColor()), Color.WHITE);
            } else if (logo != null) {
                logo.updateGradientPanel();
                return;
            } else {
                return;
            }
            editGradient(model);
        });
        gradientBar.setGradientApplyListener(this::applyGradient);
        LinearLayout textures = findViewById(R.id.textureRow);
        int size = getResources().getDimensionPixelSize(R.dimen.color_btn);
        // Built-in textures are numbered from 1, so index 0 of textureIcons is texture 1; 0 means
        // no texture (the clear button) and -1 an own image.
        for (int i = 0; i < Utils.textureIcons.length; i++) {
            ImageView icon = new ImageView(this);
            icon.setImageResource(Utils.textureIcons[i]);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(0, 0, 8, 0);
            final int texture = i + 1;
            icon.setOnClickListener(v -> changeFill(() -> logoEditor.setBgTextureDrawable(texture), o -> o.setTextureDrawable(texture)));
            textures.addView(icon, params);
        }
        linearGradientButton.setOnClickListener(v -> setGradientType(1));
        radialGradientButton.setOnClickListener(v -> setGradientType(2));
        findViewById(R.id.colorPanelDone).setOnClickListener(v -> showObjectPanel());
        findViewById(R.id.customTextureButton).setOnClickListener(v -> {
            openingOtherApp = true;
            customTextureLauncher.launch(new String[]{"image/*"});
        });
        findViewById(R.id.textureFilterButton).setOnClickListener(v -> chooseTextureFilter());
        // The filter strength slider pushes no undo when a drag starts; each value goes through
        // changeFill, so every step of the drag is its own undo state. For an object, the texture
        // cache is cleared and its texture set again so the new strength renders.
        onSlide(findViewById(R.id.filterAdjust), () -> { }, progress -> changeFill(() -> logoEditor.setBgTextureFilterAdjuster(progress), o -> {
            o.setTextureFilterAdjuster(progress);
            o.clearTextureCache();
            o.setTextureDrawable(o.textureDrawable);
        }));
        // The switch's checked state maps to blend mode 1 or 0, and the texture is set again so it
        // renders with that mode.
        blendModeSwitch.setOnClickListener(v -> changeObject(o -> {
            o.textureBlendMode = blendModeSwitch.isChecked() ? 1 : 0;
            o.setTextureDrawable(o.textureDrawable);
        }));
        clearButton.setOnClickListener(v -> changeFill(() -> logoEditor.setBgTextureDrawable(0), o -> o.setTextureDrawable(0)));
        findViewById(R.id.addStopButton).setOnClickListener(v -> {
            // The new stop takes the current colour, and the gradient is applied at once.
            gradientBar.addStopInLargestGap(gradientBar.getCurrentColor());
            applyGradient();
        });
        findViewById(R.id.removeStopButton).setOnClickListener(v -> {
            gradientBar.removeSelectedStop();
            applyGradient();
        });
        findViewById(R.id.eyeDropperButton).setOnClickListener(v -> {
            // The dropper samples a render of the design at full scale. setColor with true fires
            // the picker's listener, so a sampled colour applies just like a picked one.
            EyeDropperDialog dropper = new EyeDropperDialog(this, color -> colorPickerView.setColor(color, true), screenHeight / 2);
            dropper.setBitmap(logoEditor.renderToBitmap(0, 1.0d));
            dropper.show();
        });
    }

    /**
     * The draw tool: a drawing layer over the canvas, in the canvas's place and zoom and clipped
     * to its corners, with its options panel.
     */
    private void startDrawing() {
        // hideAllPanels also calls stopDrawing, so a layer left open is removed before a new one
        // is made.
        hideAllPanels();
        // With nothing selected, no handles show under the drawing.
        deselectAll();
        logoEditor.invalidate();
        // The new layer takes the panel's current settings, so switches and sliders set earlier
        // keep their effect.
        drawingView = new DrawingView(this, Color.BLACK, ((SeekBar) findViewById(R.id.drawWidthSeekBar)).getProgress());
        drawingView.setCanvasLimits(logoEditor.getCanvasLimits());
        drawingView.setCanvasScale(logoEditor.getCanvasScale());
        // The scale and a copy of the offset make strokes land where the canvas shows, and the
        // corner radii clip them to the background's rounded corners.
        drawingView.setCanvasOffset(new Point(logoEditor.getCanvasOffset()));
        drawingView.setClipParams(logoEditor.getBgBorderRadiusTopLeft(), logoEditor.getBgBorderRadiusTopRight(),
                logoEditor.getBgBorderRadiusBottomLeft(), logoEditor.getBgBorderRadiusBottomRight());
        drawingView.setSmoothness(((SeekBar) findViewById(R.id.drawSmoothnessSeekBar)).getProgress());
        drawingView.setCurrBlur(((SeekBar) findViewById(R.id.drawBlurSeekBar)).getProgress());
        drawingView.setCurrFill(((SwitchCompat) findViewById(R.id.drawFillSwitch)).isChecked());
        drawingView.setCurrStrokeType(((SwitchCompat) findViewById(R.id.drawSharpSwitch)).isChecked() ? DrawingView.StrokeType.sharp : DrawingView.StrokeType.round);
        drawingView.panMode = ((SwitchCompat) findViewById(R.id.drawPanSwitch)).isChecked();
        drawingView.setEditorPositionChangeListener(state -> {
            // State 1 means the layer panned or zoomed and the canvas follows; state 2 means a
            // gradient stroke needs premium, which a toast tells the user.
            if (state == 1) {
                // the canvas moves and zooms with the drawing
                logoEditor.setCanvasScale(drawingView.getCanvasScale());
                logoEditor.setCanvasOffset(new Point(drawingView.getCanvasOffset()));
                logoEditor.invalidate();
            } else if (state == 2) {
                showToast(getString(R.string.gradient_stroke_premium), Toast.LENGTH_LONG);
            }
        });
        ((ViewGroup) findViewById(R.id.canvasFrame)).addView(drawingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The draw panel becomes visible only here, after drawingView has been set.
        drawPanel.setVisibility(View.VISIBLE);
    }

    /** Closes the drawing layer and its panel; what it holds is dropped. */
    private void stopDrawing() {
        drawPanel.setVisibility(View.GONE);
        // Works with no layer open, since hideAllPanels calls it every time.
        if (drawingView != null) {
            ((ViewGroup) findViewById(R.id.canvasFrame)).removeView(drawingView);
            drawingView = null;
        }
    }

    /**
     * The drawing, cut to what it covers, becomes a picture in the same place on the canvas.
     */
    private void placeDrawing() {
        // With no strokes, the layer simply closes.
        if (drawingView.hasDrawings()) {
            Rect limits = logoEditor.getCanvasLimits();
            // The bitmap has the size of the canvas limits. Scale is set to 1 and offset to 0
            // while drawing into it, so its pixels line up with the canvas, and both are restored
            // afterwards.
            Bitmap drawing = Bitmap.createBitmap(limits.width(), limits.height(), Bitmap.Config.ARGB_8888);
            float scale = drawingView.getCanvasScale();
            Point offset = drawingView.getCanvasOffset();
            drawingView.setCanvasScale(1f);
            drawingView.setCanvasOffset(new Point(0, 0));
            drawingView.draw(new Canvas(drawing));
            drawingView.setCanvasScale(scale);
            drawingView.setCanvasOffset(offset);
            // Scans every pixel for the bounding box of what was drawn. The box starts inverted
            // (left at the width, right at 0), so the first drawn pixel sets it. Example: drawn
            // pixels at (3,5) and (10,7) give left 3, top 5, right 11 and bottom 8, a cut of 8 by
            // 3 centred at (7,6).
            int[] pixels = new int[drawing.getWidth() * drawing.getHeight()];
            drawing.getPixels(pixels, 0, drawing.getWidth(), 0, 0, drawing.getWidth(), drawing.getHeight());
            Rect drawn = new Rect(drawing.getWidth(), drawing.getHeight(), 0, 0);
            for (int i = 0; i < pixels.length; i++) {
                // A pixel counts as drawn whenever its int is not 0, whatever its alpha.
                if (pixels[i] != Color.TRANSPARENT) {
                    int x = i % drawing.getWidth();
                    int y = i / drawing.getWidth();
                    drawn.set(Math.min(drawn.left, x), Math.min(drawn.top, y), Math.max(drawn.right, x + 1), Math.max(drawn.bottom, y + 1));
                }
            }
            // A box still inverted means nothing was drawn, and nothing is placed.
            if (drawn.left < drawn.right) {
                Bitmap cut = Bitmap.createBitmap(drawing, drawn.left, drawn.top, drawn.width(), drawn.height());
                // PNG keeps the transparency around the strokes, and the file stays under the
                // images directory as the picture's path.
                File file = new File(Utils.imagesDirectory, "drawing_" + System.currentTimeMillis() + ".png");
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    cut.compress(Bitmap.CompressFormat.PNG, 100, out);
                    // The cut's centre, in the bitmap's coordinates, becomes the picture's
                    // position, at scale 1.
                    placePicture(cut, file.getAbsolutePath(), drawn.centerX(), drawn.centerY(), 1f);
                } catch (IOException e) {
                    // A failed write is recorded and the drawing is lost, since the layer closes
                    // anyway.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
        stopDrawing();
    }

    private void bindDrawPanel() {
        // These buttons use drawingView without a check: the panel holding them is shown only in
        // startDrawing, after the layer is set, and hidden as stopDrawing clears it.
        findViewById(R.id.drawPenButton).setOnClickListener(v -> drawingView.setCurrPenType(DrawingView.PenType.default_pen));
        findViewById(R.id.drawEraserButton).setOnClickListener(v -> drawingView.setCurrPenType(DrawingView.PenType.eraser));
        findViewById(R.id.drawShapeButton).setOnClickListener(v -> {
            // The labels' order must match DrawingView.ShapeType's values, because the chosen
            // index picks the enum value.
            int[] names = {R.string.shape_free, R.string.shape_line, R.string.shape_square, R.string.shape_rectangle,
                    R.string.shape_circle, R.string.shape_oval, R.string.shape_triangle, R.string.shape_right_triangle,
                    R.string.shape_rhomb, R.string.shape_pentagon, R.string.shape_hexagon, R.string.shape_octagon,
                    R.string.shape_star, R.string.shape_heart, R.string.shape_bubble, R.string.shape_arrow};
            String[] labels = new String[names.length];
            for (int i = 0; i < names.length; i++) {
                labels[i] = getString(names[i]);
            }
            currentMenu = new AlertDialog.Builder(this).setTitle(R.string.shape)
                    .setItems(labels, (dialog, which) -> drawingView.setCurrDrawingType(DrawingView.ShapeType.values()[which])).show();
        });
        findViewById(R.id.drawColorButton).setOnClickListener(v -> pickColor(drawingView.color, drawingView::setCurrColor));
        // The gradient runs from the current pen colour to white.
        findViewById(R.id.drawGradientButton).setOnClickListener(v -> drawingView.setCurrGradient(
                new GradientBinder.GradientModel(drawingView.color, Color.WHITE).serialize()));
        findViewById(R.id.drawUndoButton).setOnClickListener(v -> drawingView.undo());
        findViewById(R.id.drawClearButton).setOnClickListener(v -> drawingView.clearDrawings());
        findViewById(R.id.drawDoneButton).setOnClickListener(v -> placeDrawing());
        SwitchCompat fill = findViewById(R.id.drawFillSwitch);
        fill.setOnClickListener(v -> drawingView.setCurrFill(fill.isChecked()));
        SwitchCompat sharp = findViewById(R.id.drawSharpSwitch);
        sharp.setOnClickListener(v -> drawingView.setCurrStrokeType(sharp.isChecked() ? DrawingView.StrokeType.sharp : DrawingView.StrokeType.round));
        SwitchCompat pan = findViewById(R.id.drawPanSwitch);
        pan.setOnClickListener(v -> drawingView.panMode = pan.isChecked());
        ((SeekBar) findViewById(R.id.drawWidthSeekBar)).setProgress(12);
        // The default width of 12 is set before this listener exists; a width below 1 becomes 1.
        bindDrawSlider(R.id.drawWidthSeekBar, p -> drawingView.setCurrStrokeWidth(Math.max(1, p)));
        bindDrawSlider(R.id.drawSmoothnessSeekBar, p -> drawingView.setSmoothness(p));
        bindDrawSlider(R.id.drawBlurSeekBar, p -> drawingView.setCurrBlur(p));
    }

    private void bindDrawSlider(int id, IntConsumer apply) {
        onSlide(findViewById(id), () -> { }, progress -> {
            // Slider moves with no layer open change nothing.
            if (drawingView != null) {
                apply.accept(progress);
            }
        });
    }

    /**
     * The background's own settings: opacity, texture size and tiles, filter strength, the
     * corners and the blend image of a blend filter.
     */
    private void bindBackgroundPanel() {
        // Texture scale is offset by -10, the inverse of resetEditorPanel's +10, so progress 10
        // gives 0. Filter opacity clears the background textures itself, because
        // bindBackgroundSlider does not.
        bindBackgroundSlider(R.id.bgOpacitySeekBar, logoEditor::setBgOpacity);
        bindBackgroundSlider(R.id.textureScaleSeekBar, p -> logoEditor.setBgTextureScale(p - 10));
        bindBackgroundSlider(R.id.filterOpacitySeekBar, p -> {
            logoEditor.setBgTextureFilterOpacity(p);
            logoEditor.clearBgTextures();
        });
        bindBackgroundSlider(R.id.cornerTopLeftSeekBar, logoEditor::setBgBorderRadiusTopLeft);
        bindBackgroundSlider(R.id.cornerTopRightSeekBar, logoEditor::setBgBorderRadiusTopRight);
        bindBackgroundSlider(R.id.cornerBottomLeftSeekBar, logoEditor::setBgBorderRadiusBottomLeft);
        bindBackgroundSlider(R.id.cornerBottomRightSeekBar, logoEditor::setBgBorderRadiusBottomRight);
        SwitchCompat tiles = findViewById(R.id.tileModeSwitch);
        // Tile mode is 1 when checked and 0 otherwise, and it goes through changeBackground as one
        // undo step.
        tiles.setOnClickListener(v -> changeBackground(() -> logoEditor.setBgTextureTileMode(tiles.isChecked() ? 1 : 0)));
        findViewById(R.id.blendTextureButton).setOnClickListener(v -> chooseBlendTexture());
    }

    /**
     * A slider of the background panel; a drag is one undo step.
     */
    private void bindBackgroundSlider(int id, IntConsumer apply) {
        onSlide(findViewById(id), logoEditor::pushUndoState, progress -> {
            // Moves pass only while the background panel is open and not while resetEditorPanel is
            // loading values; unlike changeBackground, these only invalidate.
            if (editingBackground && !showingValues) {
                apply.accept(progress);
                logoEditor.invalidate();
            }
        });
    }

    /**
     * The colour panel's changes go to the background while its panel is open, else to the
     * selected object.
     */
    private void changeFill(Runnable background, Consumer<ImageObject> object) {
        if (editingBackground) {
            changeBackground(background);
        } else {
            changeObject(object);
        }
    }

    /**
     * Applies a change to the canvas background as one undo step; its texture is made again.
     */
    private void changeBackground(Runnable change) {
        // Textures are cleared after every change, so the cached background texture is built again
        // with the new settings.
        if (!showingValues) {
            logoEditor.pushUndoState();
            change.run();
            logoEditor.clearBgTextures();
            logoEditor.invalidate();
        }
    }

    /**
     * The blend image of a blend filter on the background: a built-in texture or an own image.
     */
    private void chooseBlendTexture() {
        // Blend textures are numbered from 1 like the fill textures, with -1 kept for an own image
        // (see setBlendImage).
        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(5);
        int size = getResources().getDimensionPixelSize(R.dimen.color_btn);
        for (int i = 0; i < Utils.textureIcons.length; i++) {
            ImageView icon = new ImageView(this);
            icon.setImageResource(Utils.textureIcons[i]);
            icon.setPadding(4, 4, 4, 4);
            final int texture = i + 1;
            icon.setOnClickListener(v -> {
                // The tap closes the grid's dialog through currentMenu, which holds it.
                currentMenu.dismiss();
                changeBackground(() -> logoEditor.setBgTextureBlendDrawable(texture));
            });
            grid.addView(icon, new ViewGroup.LayoutParams(size, size));
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(grid);
        currentMenu = new AlertDialog.Builder(this).setTitle(R.string.blend_texture).setView(scroll)
                .setNeutralButton(R.string.custom_texture, (dialog, which) -> {
                    // The flag marks the jump to the system picker, and setBlendImage clears it.
                    openingOtherApp = true;
                    blendImageLauncher.launch(new String[]{"image/*"});
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** The gradient panel edits the model, and applies it once the bar has taken its colours. */
    private void editGradient(GradientBinder.GradientModel model) {
        // The binder ties the model to the bar and the editor as it is made; it is not kept
        // afterwards.
        new GradientBinder(model, gradientBar, gradientEditor);
        (model.getType() == 1 ? linearGradientButton : radialGradientButton).setChecked(true);
        bottomPanelGradientPanel.setVisibility(View.VISIBLE);
        fillTab.setBackgroundColor(getColor(R.color.tab_deselected_color));
        gradientTab.setBackgroundResource(R.drawable.gradient_tab_button);
        gradientBar.post(this::applyGradient);
    }

    /**
     * The saved colours and gradients: a tap uses one, a long press deletes it.
     */
    private void showSavedColors() {
        // The drafts database may answer null, which becomes an empty list.
        ArrayList colors = draftsDialog.getSolidColors();
        ArrayList gradients = draftsDialog.getGradients();
        ColorGridAdapter.ColorClickListener listener = new ColorGridAdapter.ColorClickListener() {
            @Override
            public void onColorSelected(ColorItem item, IntStringPair gradient) {
                // One listener serves both lists; a null colour item means the tap was on a
                // gradient.
                if (item != null) {
                    colorPickerView.setColor(item.color, true);
                } else {
                    editGradient(new GradientBinder.GradientModel(gradient.label));
                }
            }

            @Override
            public void onColorLongPressed(ColorItem item, IntStringPair gradient) {
                if (item != null) {
                    // A long press deletes from the database by key or number and from the
                    // adapter, without rebuilding the lists.
                    draftsDialog.deleteSolidColor(item.key);
                    savedColors.removeItem(item);
                } else {
                    draftsDialog.deleteGradient(gradient.number);
                    savedGradients.removeItem(gradient);
                }
            }
        };
        savedColors = new ColorGridAdapter(colors == null ? new ArrayList() : colors, listener);
        savedGradients = new GradientGridAdapter(gradients == null ? new ArrayList() : gradients, listener);
        ((RecyclerView) findViewById(R.id.savedColorsList)).setAdapter(savedColors);
        ((RecyclerView) findViewById(R.id.savedGradientsList)).setAdapter(savedGradients);
    }

    private void setGradientType(int type) {
        // Only the type changes; the current model's coordinates are kept.
        gradientEditor.setTypeAndCoords(type, gradientEditor.getGradientModel().getCoords());
        applyGradient();
    }

    private void applyGradient() {
        // The model is read from the editor at call time, so it carries the bar's latest stops.
        // The background loses its texture so the gradient shows, texts store the model serialized
        // and logos get the model itself.
        GradientBinder.GradientModel model = gradientEditor.getGradientModel();
        changeFill(() -> {
            logoEditor.setBgTextureDrawable(0);
            logoEditor.setBgGradient(model.serialize());
        }, o -> {
            if (o instanceof TextObject) {
                ((TextObject) o).setGradient(model.serialize());
            } else if (o instanceof SvgLogoObject) {
                ((SvgLogoObject) o).applyGradient(model);
            }
        });
    }

    /**
     * Built-in fonts: the first three of Utils.fontNames are the system's monospace, sans and serif
     * faces, the others are bundled under assets/fonts. fromFile takes nameOrPath as a font file.
     */
    public Typeface createTypeface(boolean fromFile, String nameOrPath, int style) {
        Typeface typeface;
        // Any runtime failure, such as a missing asset or a bad file, falls back to the default
        // face, and the style is applied in every case. Example: fontNames[1] gives the sans-serif
        // face, and a name beyond the first three loads fonts/<name>.ttf.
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
            // The frame's height is taken at focus gain, before it grows. A loss of focus goes to
            // the listener made at the last gain, and nothing happens if none has been made yet.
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
            openingOtherApp = true;
            importFontLauncher.launch(new String[]{"font/*", "application/octet-stream", "*/*"});
        });
        findViewById(R.id.editFontsButton).setOnClickListener(v -> new CustomFontEditDialog(this, prefs, this).show());
        findViewById(R.id.fontPanelDone).setOnClickListener(v -> showObjectPanel());
        SearchView search = findViewById(R.id.webFontSearchView);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting a query filters exactly as typing does.
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // The adapter is set when the web catalogue arrives; before that, a query is
                // ignored.
                if (webFontAdapter != null) {
                    webFontAdapter.filter(query);
                    webFontAdapter.notifyDataSetChanged();
                }
                return true;
            }
        });
        // The search field uses the panel listener, not the margin listener of the text field.
        search.setOnQueryTextFocusChangeListener((v, hasFocus) -> onKeyboardFocus(v, hasFocus, false));
        findViewById(R.id.filterWebFontsCategory).setOnClickListener(new CategoryMenuClickListener(this, search));
        findViewById(R.id.filterWebFonts).setOnClickListener(new LanguageMenuClickListener(this, search));
    }

    public void showFontPanel() {
        // The panel always opens on the built-in tab.
        hideAllPanels();
        fontPanel.setVisibility(View.VISIBLE);
        showBuiltInFonts();
    }

    private void showBuiltInFonts() {
        findViewById(R.id.webFontFilterRow).setVisibility(View.GONE);
        List<FontItem> fonts = new ArrayList<>();
        for (int i = 0; i < Utils.fontNames.length; i++) {
            // Built-in entries have an empty file name, which onFontSelected reads as a built-in
            // font chosen by position; it also makes them all equal under FontItem.equals.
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
        // The old list is cleared while the catalogue loads, and the anonymous TypeToken keeps the
        // list's element type for Gson.
        toolRecycler.setAdapter(null);
        fetchJson(getString(R.string.web_fonts_url), new TypeToken<List<FontItem>>() {}, fonts -> {
            webFontAdapter = new WebFontAdapter(fonts, this);
            toolRecycler.setAdapter(webFontAdapter);
        });
    }

    /**
     * A font file chosen with the system's picker is copied into the imported fonts.
     */
    private void importFont(Uri uri) {
        // The picker returns here with a null URI when it is cancelled.
        openingOtherApp = false;
        if (uri == null) {
            return;
        }
        // The URI's last segment is the fallback name, replaced by the provider's display name
        // when it has one; a failed query is recorded and the fallback kept.
        String name = uri.getLastPathSegment();
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Only the last part of the name is kept, so the copy lands directly in the custom fonts
        // directory. Example: a display name of docs/Title.TTF becomes Title.TTF, which passes the
        // check in lower case.
        name = new File(name).getName();
        String lower = name.toLowerCase();
        if (!lower.endsWith(".ttf") && !lower.endsWith(".otf")) {
            showToast(getString(R.string.not_a_font), Toast.LENGTH_LONG);
            return;
        }
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // After the copy the imported tab is shown; a read or write failure gives the same
            // not-a-font message as a wrong type.
            Utils.copyStreamToFile(in, new File(Utils.customFontsDirectory, name));
            refreshCustomFonts(true);
        } catch (IOException e) {
            showToast(getString(R.string.not_a_font), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onFontSelected(int pos, boolean isFreeFont, String fontName, String filename) {
        // An empty file name selects a built-in face by position and clears any custom face, which
        // would otherwise override it; any other name becomes the custom face. Only a single
        // selected text changes, and the list is redrawn to show the new choice.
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
        // Empty when no text is selected.
        TextObject text = selectedText();
        return text == null ? "" : text.getCustomTypeface();
    }

    /**
     * A request to delete imported fonts: the one named, or, without a name, those selected in
     * the adapter. A long press in the font list asks first.
     */
    @Override
    public void onFontRequested(String fontName, String filename, CustomFontAdapter customFontAdapter) {
        // A null file name takes the adapter's selected fonts; a given name makes a one-font list,
        // whose id does not matter because deletion goes by file.
        List<FontItem> doomed = new ArrayList<>();
        if (filename == null) {
            doomed.addAll(customFontAdapter.getSelectedFonts());
        } else {
            doomed.add(new FontItem(0, fontName, filename));
        }
        // Without an adapter the user confirms first; with one, the fonts go at once and the
        // adapter is refreshed.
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
            // Each file is deleted by its path, and a failed delete is not reported.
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
        // The extension is cut case-insensitively: Lobster-Regular.TTF gives Lobster-Regular.
        String fontName = filename.replaceAll("(?i)\\.(ttf|otf)$", "");
        // A file that is already there is applied at once; its non-empty path makes the position 0
        // irrelevant.
        if (file.exists()) {
            onFontSelected(0, true, fontName, file.getAbsolutePath());
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // The download runs on OkHttp's threads; FileDownloadCallback gets the client, the target
        // file and the progress bar to finish the job.
        downloadingFont = true;
        OkHttpClient client = new OkHttpClient();
        client.newCall(new Request.Builder().url(source).build())
                .enqueue(new FileDownloadCallback(this, source, client, file, progressBar, fontName));
    }

    public void showToast(String message, int duration) {
        // Posted to the main thread, so background work such as fetch can call it.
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
                // Action 10 fits the canvas again at its current size.
                logoEditor.setCanvasSize(logoEditor.getCanvasWidth(), logoEditor.getCanvasHeight(), true);
                break;
            case 8:
                // Action 8 closes the new-design dialogs if they were opened.
                Utils.dismissDialog(canvasSizes);
                Utils.dismissDialog(templateList);
                break;
            case 18:
                logoEditor.removeObject(logoEditor.getSelected());
                break;
            case 19:
                // The cast relies on 19 being sent only for a text.
                showTextDialog((TextObject) logoEditor.getSelected());
                break;
            case 20:
                showObjectMenu();
                break;
            // No break here: after the grid is reset, undo and redo fall through to refresh the
            // panel just as a selection change does.
            case 1:
                // undo or redo: the grid is a setting, which they leave as it is
                logoEditor.setDrawGrid(Utils.snapGridEnabled);
            case 0:
            case 12:
            case 21:
                showObjectPanel();
                break;
            // Other actions, such as 7 and 11, only refresh the tool bar and redraw below.
            default:
                break;
        }
        // Every action ends by updating the tool bar and redrawing.
        showToolState();
        logoEditor.invalidate();
    }

    /**
     * After a resize or pinch: the panel shows the object's new values.
     */
    @Override
    public void onPropertiesChanged(int width, int rotation, int textSize) {
        // The values shown are read from the object, not from the arguments, and nothing is loaded
        // while the panel is hidden.
        if (textPanel.getVisibility() == View.VISIBLE && selectedObject() != null) {
            showStyleValues(selectedObject());
        }
        logoEditor.invalidate();
    }

    @Override
    public void onScaleChanged(float scale) {
        showToolState();
    }

    @Override
    public void onRotationChanged(int rotation) {
        // The flag keeps the slider's listener from setting the rotation back and pushing undo.
        // Example: rotation -30 gives progress 150.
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
        // Example: zoomScale 1.25 shows the zoom label followed by 125%; a background resource of
        // 0 removes the on look.
        zoomButton.setText(getString(R.string.zoom) + " " + Math.round(zoomScale * 100) + "%");
        zoomButton.setBackgroundResource(logoEditor.zoomMode ? R.drawable.tool_button_on : 0);
        gridButton.setBackgroundResource(logoEditor.isDrawGrid() ? R.drawable.tool_button_on : 0);
        // The floating button also depends on its setting.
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
        // The grid state is saved as the snap-grid setting, the one that onCreate and undo
        // restore.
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
        // Item 0 duplicates, 1 toggles the lock and 2 deletes; the object acted on is the one
        // selected when the menu opened.
        String[] items = {getString(R.string.duplicate), getString(selected.locked ? R.string.unlock : R.string.lock), getString(R.string.delete)};
        currentMenu = new AlertDialog.Builder(this).setItems(items, (dialog, which) -> {
            if (which == 0) {
                duplicate(selected);
            } else if (which == 1) {
                // Locking and unlocking are recorded as an undo step.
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
        // Any object that is neither a text nor a logo is copied as a picture.
        if (object instanceof TextObject) {
            copy = new TextObject((TextObject) object, this, false);
        } else if (object instanceof SvgLogoObject) {
            copy = new SvgLogoObject((SvgLogoObject) object, this, false);
        } else {
            copy = new PictureObject((PictureObject) object, this, false);
        }
        // Undo is pushed before the copy is added, so undoing removes the copy.
        logoEditor.pushUndoState();
        // The offset is one handle size on screen, turned into canvas units. Example:
        // handlePadding 72 at zoom 2 moves the copy 36 units right and down.
        int offset = (int) (handlePadding / zoomScale);
        copy.setX(object.getObjectX() + offset);
        copy.setY(object.getObjectY() + offset);
        object.setSelected(false);
        copy.setSelected(true);
        // The copy is never locked, even when the original is.
        copy.locked = false;
        logoEditor.addObject(copy);
    }

    /**
     * The editor settings, each saved as soon as it changes and read by the canvas.
     */
    private void showSettings() {
        View view = getLayoutInflater().inflate(R.layout.settings_dialog, null);
        MySeekBar cellSize = view.findViewById(R.id.gridCellSizeSeekBar);
        // The slider shows the size minus 4: size 20 is progress 16, and progress 0 is size 4.
        cellSize.setProgress(Utils.gridCellSize - 4);
        onSlide(cellSize, () -> { }, progress -> {
            // The editor reads Utils.gridCellSize right after the save, so saving must also update
            // that static.
            Utils.saveGridCellSize(prefs, progress + 4);
            logoEditor.setGridCellSize(Utils.gridCellSize);
            logoEditor.invalidate();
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
        // The starting value is set before the listener is attached, so opening the dialog saves
        // nothing.
        button.setChecked(value);
        button.setOnCheckedChangeListener((b, on) -> {
            save.accept(on);
            showToolState();
            logoEditor.invalidate();
        });
    }

    private void pickColor(int color, Consumer<Integer> save) {
        // The dialog id is ignored, and dismissing without a choice calls nothing.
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

    /**
     * The logos shipped with the app (assets/logos); the one chosen is added to the canvas.
     */
    public void showImageList() {
        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(3);
        int size = (int) Utils.dpToPx(80);
        try {
            // Every logo file is read and rendered on the main thread as the dialog opens. Logo
            // ids are the asset list's index plus 1, so they follow that list's order.
            String[] names = getAssets().list("logos");
            for (int i = 0; i < names.length; i++) {
                String svg = readAsset("logos/" + names[i]);
                ImageView preview = new ImageView(this);
                preview.setImageDrawable(SvgRenderer.render(svg, 0, 0, 0, 0, 255, null, 0, 0, 0, 0, 0, false, 0, 0, i, 1).getDrawable());
                preview.setPadding(8, 8, 8, 8);
                final int logoId = i + 1;
                preview.setOnClickListener(v -> {
                    currentMenu.dismiss();
                    addLogo(svg, logoId);
                });
                grid.addView(preview, new ViewGroup.LayoutParams(size, size));
            }
        } catch (IOException e) {
            // A failed read is recorded, and the dialog shows the logos read before it.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        currentMenu = new AlertDialog.Builder(this).setTitle(R.string.choose_logo).setView(grid)
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    private String readAsset(String path) throws IOException {
        try (InputStream in = getAssets().open(path)) {
            // Reads the whole file as UTF-8 text.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * A logo a third of the canvas wide, in its middle, selected.
     */
    private void addLogo(String svg, int logoId) {
        // Example: on a 1000 by 1000 canvas the logo is 333.3 wide at (500, 500); integer division
        // gives the centre.
        logoEditor.pushUndoState();
        deselectAll();
        SvgLogoObject logo = new SvgLogoObject(svg, canvasWidth / 3f, canvasWidth / 2, canvasHeight / 2, logoId, 0, 1, this);
        logo.setSelected(true);
        logoEditor.addObject(logo);
        // onAction(0) shows the new logo's panel and refreshes the tool bar.
        onAction(0);
    }

    /**
     * Puts each part of the selected logo on the canvas in its place, instead of the logo.
     */
    private void splitLogo() {
        SvgLogoObject logo = selectedLogo();
        if (logo == null) {
            return;
        }
        List<String> parts = logo.getSvgChildren();
        // Fewer than two parts would only swap the logo for a copy of itself, so nothing happens.
        if (parts.size() < 2) {
            return;
        }
        logoEditor.pushUndoState();
        // The logo leaves the list directly, inside the same undo step as the pieces' adding, so
        // one undo restores it.
        logoEditor.state.items.remove(logo);
        for (String part : parts) {
            // Each piece gets the original's base width, position, ids, type, version and
            // rotation, so the parts stay laid out as they were.
            SvgLogoObject piece = new SvgLogoObject(part, logo.baseWidth, logo.getObjectX(), logo.getObjectY(), logo.getLogoID(), logo.getLogoType(), logo.getSvgVersion(), this);
            piece.setRotation(logo.getRotation());
            logoEditor.addObject(piece);
        }
        onAction(0);
    }

    /**
     * An image chosen with the system's picker becomes the selected object's texture.
     */
    private void setCustomTexture(Uri uri) {
        // -1 marks a custom texture, whose image is the path set alongside it.
        usePickedImage(uri, path -> changeFill(() -> {
            logoEditor.setBgCustomTextureDrawable(path);
            logoEditor.setBgTextureDrawable(-1);
        }, o -> {
            o.setCustomTextureDrawable(path);
            o.setTextureDrawable(-1);
        }));
    }

    /**
     * An image chosen with the system's picker becomes the background's blend image.
     */
    private void setBlendImage(Uri uri) {
        usePickedImage(uri, path -> changeBackground(() -> {
            logoEditor.setBgCustomTextureBlendDrawable(path);
            logoEditor.setBgTextureBlendDrawable(-1);
        }));
    }

    /** use takes the path of a copy of a picked image under the images directory; what is no image is refused. */
    private void usePickedImage(Uri uri, Consumer<String> use) {
        openingOtherApp = false;
        if (uri == null) {
            return;
        }
        // A copy under the app's storage keeps the texture readable by path, and the time in the
        // name keeps copies apart.
        File file = new File(Utils.imagesDirectory, "texture_" + System.currentTimeMillis());
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            file.getParentFile().mkdirs();
            Utils.copyStreamToFile(in, file);
            // A bounds-only decode checks that the file is an image without loading its pixels;
            // the decoder leaves outWidth at -1 when it fails.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
            if (bounds.outWidth <= 0) {
                file.delete();
                showToast(getString(R.string.picture_load_error), Toast.LENGTH_LONG);
                return;
            }
            use.accept(file.getAbsolutePath());
        } catch (IOException e) {
            // A failed copy is recorded, with no message to the user.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The effect and glitch filters of FilterFactory, for the selected object's texture; the background's
     * texture also takes the blend filters, with its blend image.
     */
    private void chooseTextureFilter() {
        List<FilterItem> filters = new ArrayList<>();
        // The first entry has a null type, which becomes the empty filter name, meaning no filter.
        filters.add(new FilterItem(getString(R.string.no_filter), null));
        filters.addAll(FilterFactory.getEffectFilters());
        filters.addAll(FilterFactory.getGlitchFilters());
        // Blend filters need a blend image, which only the background has.
        if (editingBackground) {
            filters.addAll(FilterFactory.getBlendFilters());
        }
        String[] labels = new String[filters.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = filters.get(i).label;
        }
        currentMenu = new AlertDialog.Builder(this).setTitle(R.string.texture_filter).setItems(labels, (dialog, which) -> {
            // The filter is stored by its enum name, and the object's texture is set again so it
            // renders with the filter.
            String type = filters.get(which).type == null ? "" : filters.get(which).type.name();
            changeFill(() -> logoEditor.setBgTextureFilterType(type), o -> {
                o.setTextureFilterType(type);
                o.setTextureDrawable(o.textureDrawable);
            });
        }).show();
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
        // Blank or whitespace-only words are ignored, so no empty text is made or set.
        if (text.trim().isEmpty()) {
            return;
        }
        logoEditor.pushUndoState();
        if (editing != null) {
            editing.setText(text);
        } else {
            deselectAll();
            // A new text is black, sized a tenth of the canvas width, and centred: size 100 at
            // (500, 500) on a 1000 by 1000 canvas.
            TextObject textObject = new TextObject(canvasWidth / 2, canvasHeight / 2, canvasWidth / 10f, Color.BLACK, 1, "", text,
                    false, false, 0, 0, 0, 0, 0, 0, 0, "", this);
            textObject.setSelected(true);
            logoEditor.addObject(textObject);
        }
        onAction(0);
    }

    /**
     * Picks a picture with the system's picker for the given purpose (100 add, 101 crop, 111
     * advanced crop).
     */
    public void showPictureSourceDialog(int source) {
        // Stored across the picker. If the activity was rebuilt meanwhile it is back to 0, which
        // places the picture directly.
        pictureSource = source;
        openingOtherApp = true;
        pictureLauncher.launch(new String[]{"image/*"});
    }

    /**
     * The picked picture is copied under the app's images directory, then placed, cropped or sent
     * to the erase screen.
     */
    private void onPicturePicked(Uri uri) {
        openingOtherApp = false;
        if (uri == null) {
            return;
        }
        // The .jpg name is only a name; BitmapFactory finds the format from the content.
        File file = new File(Utils.imagesDirectory, "picture_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            file.getParentFile().mkdirs();
            Utils.copyStreamToFile(in, file);
        } catch (IOException e) {
            showToast(getString(R.string.picture_load_error), Toast.LENGTH_LONG);
            return;
        }
        // 101 crops, 111 goes to the erase screen, and any other value places the picture.
        if (pictureSource == 101) {
            showCropDialog(file);
        } else if (pictureSource == 111) {
            openEraseScreen(file);
        } else {
            addPicture(file.getAbsolutePath());
        }
    }

    /**
     * Places a picture file on the canvas, fitted into three fifths of it, selected.
     */
    public void addPicture(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A null decode means the file is not a readable image.
        if (bitmap == null) {
            showToast(getString(R.string.picture_load_error), Toast.LENGTH_LONG);
            return;
        }
        // Never enlarged, since the scale is at most 1. Example: a 3000 by 1500 picture on a 1000
        // by 1000 canvas gets min(0.2, 0.4) = 0.2 and shows 600 by 300.
        float scale = Math.min(1f, Math.min(canvasWidth * 0.6f / bitmap.getWidth(), canvasHeight * 0.6f / bitmap.getHeight()));
        placePicture(bitmap, path, canvasWidth / 2, canvasHeight / 2, scale);
    }

    /** A picture on the canvas at x, y, selected. */
    private void placePicture(Bitmap bitmap, String path, int x, int y, float scale) {
        // One undo step covers both the deselection and the adding.
        logoEditor.pushUndoState();
        deselectAll();
        PictureObject picture = new PictureObject(bitmap, x, y, 0, scale, path, this);
        picture.setSelected(true);
        logoEditor.addObject(picture);
        onAction(0);
    }

    /**
     * The part of the picture marked with a drag is saved as a new picture and placed.
     */
    private void showCropDialog(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            showToast(getString(R.string.picture_load_error), Toast.LENGTH_LONG);
            return;
        }
        CropView cropView = new CropView(this);
        cropView.setImageBitmap(bitmap);
        cropView.setMinimumHeight((int) Utils.dpToPx(320));
        currentMenu = new AlertDialog.Builder(this).setTitle(R.string.crop).setView(cropView)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The rectangle is taken in the bitmap's pixels. The crop is saved as a new
                    // PNG in the images directory, which onPicturePicked already made, and placed
                    // like a picked picture; the picked file stays as it is.
                    Rect crop = cropView.getCropRect();
                    File cropped = new File(Utils.imagesDirectory, "cropped_" + System.currentTimeMillis() + ".png");
                    try (FileOutputStream out = new FileOutputStream(cropped)) {
                        Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height()).compress(Bitmap.CompressFormat.PNG, 100, out);
                        addPicture(cropped.getAbsolutePath());
                    } catch (IOException e) {
                        showToast(getString(R.string.picture_load_error), Toast.LENGTH_LONG);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    private void openEraseScreen(File file) {
        openingOtherApp = true;
        // The file goes to the erase screen as a file URI.
        eraseLauncher.launch(new Intent(this, EraseActivity.class).setData(Uri.fromFile(file)));
    }

    /**
     * The erase screen returns the cut-out and what was cut away, either or both.
     */
    private void onEraseResult(ActivityResult result) {
        openingOtherApp = false;
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            // Each path that is present becomes a picture, the background part first.
            for (String extra : new String[]{"advancedCroppedFileBgPath", "advancedCroppedFilePath"}) {
                String path = result.getData().getStringExtra(extra);
                if (path != null) {
                    addPicture(path);
                }
            }
        }
    }

    /**
     * The sticker and photo chooser: categories from the content server, its pictures to
     * download and place, and the ones downloaded before.
     */
    public void addSticker(int source) {
        View view = getLayoutInflater().inflate(R.layout.sticker_dialog, null);
        RecyclerView categories = view.findViewById(R.id.categoryRecycler);
        categories.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        RecyclerView grid = view.findViewById(R.id.stickerRecycler);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        view.findViewById(R.id.photosTab).setOnClickListener(v -> showStickerCategories(DownloadableTemplateAdapter.TemplateType.ROYALTY_FREE_PHOTO));
        view.findViewById(R.id.stickersTab).setOnClickListener(v -> showStickerCategories(DownloadableTemplateAdapter.TemplateType.PREMIUM_STICKER));
        view.findViewById(R.id.downloadedTab).setOnClickListener(v -> showDownloadedStickers());
        // The dialog is shown before the categories load, because they find their views through
        // it.
        stickerDialog = new AlertDialog.Builder(this).setView(view).setNegativeButton(R.string.close, null).show();
        showStickerCategories(DownloadableTemplateAdapter.TemplateType.PREMIUM_STICKER);
    }

    private String stickerKind() {
        return stickerType == DownloadableTemplateAdapter.TemplateType.ROYALTY_FREE_PHOTO ? "photo" : "sticker";
    }

    private void showStickerCategories(DownloadableTemplateAdapter.TemplateType type) {
        stickerType = type;
        RecyclerView categories = stickerDialog.findViewById(R.id.categoryRecycler);
        categories.setVisibility(View.VISIBLE);
        // Example: the photos tab asks for stickers_url plus categories?type=photo. An empty
        // answer leaves the grid as it was.
        fetchJson(getString(R.string.stickers_url) + "categories?type=" + stickerKind(), new TypeToken<List<String>>() {}, names -> {
            stickerCategories = names;
            categories.setAdapter(new CategoryAdapter(names, this));
            if (!names.isEmpty()) {
                onCategorySelected(0);
            }
        });
    }

    @Override
    public void onCategorySelected(int position) {
        RecyclerView categories = stickerDialog.findViewById(R.id.categoryRecycler);
        CategoryAdapter adapter = (CategoryAdapter) categories.getAdapter();
        adapter.setSelectedIndex(position);
        adapter.notifyDataSetChanged();
        // The type is captured now, so the adapter gets the type of this request even if the tab
        // changes while it runs.
        DownloadableTemplateAdapter.TemplateType type = stickerType;
        // The category name is URL-encoded. Each entry of the answer supplies the source,
        // thumbnail and fileName keys, which are null when missing.
        fetchJson(getString(R.string.stickers_url) + "list?type=" + stickerKind() + "&category=" + Uri.encode(stickerCategories.get(position)),
                new TypeToken<List<Map<String, String>>>() {}, list -> {
                    List<TemplateItem> items = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        items.add(new TemplateItem(i, list.get(i).get("source"), list.get(i).get("thumbnail"), list.get(i).get("fileName")));
                    }
                    ((RecyclerView) stickerDialog.findViewById(R.id.stickerRecycler)).setAdapter(new DownloadableTemplateAdapter(items, type, this));
                });
    }

    private void showDownloadedStickers() {
        stickerDialog.findViewById(R.id.categoryRecycler).setVisibility(View.GONE);
        List<TemplateItem> items = new ArrayList<>();
        // Stickers come first, then photos; the adapter gets the type of the last chosen tab.
        items.addAll(Utils.listTemplates(new File(Utils.stickersDirectory)));
        items.addAll(Utils.listTemplates(new File(Utils.photosDirectory)));
        ((RecyclerView) stickerDialog.findViewById(R.id.stickerRecycler)).setAdapter(new LocalTemplateAdapter(items, stickerType, this));
    }

    /**
     * Reads a JSON answer of a server off the main thread.
     */
    private <T> void fetchJson(String url, TypeToken<T> type, Consumer<T> use) {
        // A fresh Gson turns the body into the type that the token carries.
        fetch(url, body -> new Gson().fromJson(body, type.getType()), use);
    }

    /**
     * Reads an answer of a server off the main thread; use takes it, as read, on the main thread.
     */
    private <T> void fetch(String url, Function<String, T> read, Consumer<T> use) {
        // Each call runs on a new single-thread executor.
        BackgroundTask.runInBackground(() -> {
            // The whole body is read as a string whatever the status code. A failed call, a failed
            // read or a parse error ends in the toast, and use is not called.
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                T answer = read.apply(response.body().string());
                BackgroundTask.runOnMainThread(() -> use.accept(answer));
            } catch (IOException | RuntimeException e) {
                showToast(getString(R.string.unable_to_fetch_data), Toast.LENGTH_LONG);
            }
        }, Executors.newSingleThreadExecutor());
    }

    @Override
    public void onDownloadResult(int index, String path, boolean success) {
        // A finished download closes the chooser and places the file as a picture; the index plays
        // no part.
        if (success) {
            if (stickerDialog != null) {
                stickerDialog.dismiss();
            }
            addPicture(path);
        } else {
            showToast(getString(R.string.unable_to_fetch_data), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onLoadingStateChanged(boolean loading, DownloadableTemplateAdapter.TemplateType templateType) {
        if (stickerDialog != null) {
            // INVISIBLE keeps the bar's space, so the layout does not jump.
            stickerDialog.findViewById(R.id.stickerLoadingBar).setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onPremiumLocked(int code) {
        currentMenu = new AlertDialog.Builder(this).setMessage(R.string.premium_locked)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * A long press on a downloaded picture offers to delete it.
     */
    @Override
    public void onTemplateSelected(String path, DownloadableTemplateAdapter.TemplateType templateType) {
        currentMenu = new AlertDialog.Builder(this).setMessage(R.string.delete_download)
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    // Deletes the file, then lists the downloads again.
                    new File(path).delete();
                    showDownloadedStickers();
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * The background panel: while it is open, the colour panel sets the canvas background, and
     * the background's own settings show under it. No object stays selected.
     */
    public void resetEditorPanel() {
        // hideAllPanels clears editingBackground, so the flag is raised after it.
        deselectAll();
        hideAllPanels();
        editingBackground = true;
        // The values load under showingValues; setColor with false keeps the picker's listener
        // silent.
        showingValues = true;
        colorPickerView.setColor(logoEditor.getBgColor(), false);
        setProgress(R.id.filterAdjust, logoEditor.getBgTextureFilterAdjuster());
        setProgress(R.id.bgOpacitySeekBar, logoEditor.getBgOpacity());
        // Texture scale shows as the value plus 10: scale -4 is progress 6.
        setProgress(R.id.textureScaleSeekBar, logoEditor.getBgTextureScale() + 10);
        setProgress(R.id.filterOpacitySeekBar, logoEditor.getBgTextureFilterOpacity());
        setProgress(R.id.cornerTopLeftSeekBar, logoEditor.getBgBorderRadiusTopLeft());
        setProgress(R.id.cornerTopRightSeekBar, logoEditor.getBgBorderRadiusTopRight());
        setProgress(R.id.cornerBottomLeftSeekBar, logoEditor.getBgBorderRadiusBottomLeft());
        setProgress(R.id.cornerBottomRightSeekBar, logoEditor.getBgBorderRadiusBottomRight());
        ((SwitchCompat) findViewById(R.id.tileModeSwitch)).setChecked(logoEditor.getBgTextureTileMode() != 0);
        showingValues = false;
        // The object colour buttons are removed, since the background has none.
        bottomLayout.removeAllViews();
        fillTab.setBackgroundColor(getColor(R.color.tab_selected_color));
        gradientTab.setBackgroundResource(R.drawable.gradient_tab_button_disabled);
        bottomPanelColorPanel.setVisibility(View.VISIBLE);
        backgroundPanel.setVisibility(View.VISIBLE);
        logoEditor.invalidate();
    }

    /**
     * The design is stored as a new draft, with its thumbnail, under a numbered name.
     */
    public void saveDraft() {
        // Example: with three drafts stored, the name is built with 4.
        draftsDialog.saveDraft(logoEditor.getStateRef(), getString(R.string.draft_name, draftsDialog.getDraftCount() + 1), false);
        showToast(getString(R.string.draft_saved), Toast.LENGTH_SHORT);
    }

    private void onBackupDocumentCreated(ActivityResult result) {
        openingOtherApp = false;
        // A cancelled picker or a missing URI writes nothing; a stream that fails to open is
        // recorded.
        if (result.getResultCode() == RESULT_OK && result.getData() != null && result.getData().getData() != null) {
            try {
                draftsDialog.exportBackup(getContentResolver().openOutputStream(result.getData().getData()));
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    private void onBackupDocumentPicked(ActivityResult result) {
        openingOtherApp = false;
        if (result.getResultCode() == RESULT_OK && result.getData() != null && result.getData().getData() != null) {
            draftsDialog.importBackup(result.getData().getData());
        }
    }

    /**
     * The design at the canvas size as a picture in the device's pictures folder: format 0 a JPG,
     * 1 a PNG, which stays see-through where the background is unset.
     */
    public void saveImage(int format) {
        // The format also goes to the render, which decides how the background is handled.
        Bitmap design = logoEditor.renderToBitmap(format, 1.0d);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
        File file = new File(folder, "logo_" + System.currentTimeMillis() + (format == 0 ? ".jpg" : ".png"));
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG ignores the quality value of 95; it applies only to the JPG.
            design.compress(format == 0 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 95, out);
            // The scan makes the new file visible to gallery apps.
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
            showToast(getString(R.string.image_saved, file.getAbsolutePath()), Toast.LENGTH_LONG);
        } catch (IOException | RuntimeException e) {
            // Render and write failures are recorded and reported to the user.
            FirebaseCrashlytics.getInstance().recordException(e);
            showToast(getString(R.string.image_not_saved), Toast.LENGTH_LONG);
        }
    }

    /**
     * The purchases of the app; the store's billing answers whether one is paid.
     */
    public void showStore() {
        // Product ids match the store_products labels by index, so both lists must keep the same
        // order.
        String[] products = {"premium_icons", "exclusive_icons", "golden_ratio", "reseller_license", "no_ads"};
        String[] labels = getResources().getStringArray(R.array.store_products);
        currentMenu = new AlertDialog.Builder(this).setTitle(R.string.open_store)
                .setItems(labels, (dialog, which) -> Billing.purchase(products[which], this::onPurchaseResult))
                .setNeutralButton(R.string.account, (dialog, which) -> showAccount())
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * The account: register, log in, reset the password, its logos, delete it.
     */
    private void showAccount() {
        CustomDialog dialog = new CustomDialog.Builder(this).title(getString(R.string.account))
                .customView(R.layout.account_dialog, true).negativeText(getString(R.string.close)).build();
        View view = dialog.getCustomView();
        EditText email = view.findViewById(R.id.accountEmail);
        EditText password = view.findViewById(R.id.accountPassword);
        // Register and login send the fields as typed, and the answers arrive in onAccountResult.
        view.findViewById(R.id.accountRegister).setOnClickListener(v -> accountManager.register(email.getText().toString(), password.getText().toString()));
        view.findViewById(R.id.accountLogin).setOnClickListener(v -> accountManager.login(email.getText().toString(), password.getText().toString()));
        view.findViewById(R.id.accountForgot).setOnClickListener(v -> accountManager.forgotPassword(email.getText().toString()));
        view.findViewById(R.id.accountLogos).setOnClickListener(v -> {
            CustomDialog logos = new CustomDialog.Builder(this).title(getString(R.string.my_logos))
                    .customView(R.layout.my_logos, false).negativeText(getString(R.string.close)).build();
            logos.show();
            // The account's logos load into the second dialog, and a chosen one goes to
            // addAccountLogo.
            accountManager.loadLogos(logos, this, this::addAccountLogo, draftsDialog);
        });
        view.findViewById(R.id.accountDelete).setOnClickListener(v -> accountManager.deleteAccount());
        currentDialog = dialog;
        dialog.show();
    }

    /** What an account call answered, told to the user. */
    private void onAccountResult(int code, String error) {
        // Codes 1 and 7 count as done and 3 as a reset mail sent; any other code shows the
        // server's trimmed error, or a general message when the error is empty.
        if (code == 1 || code == 7) {
            showToast(getString(R.string.account_done), Toast.LENGTH_LONG);
        } else if (code == 3) {
            showToast(getString(R.string.password_reset_sent), Toast.LENGTH_LONG);
        } else {
            showToast(error.isEmpty() ? getString(R.string.account_failed) : error.trim(), Toast.LENGTH_LONG);
        }
    }

    /** A logo of the account is fetched and added to the design. */
    private void addAccountLogo(LogoItem logo) {
        // The logo's svg field is fetched as a URL, and its text is used as it is.
        fetch(logo.getSvg(), svg -> svg, svg -> addLogo(svg, logo.getId()));
    }

    private void onPurchaseResult(String product, boolean paid) {
        if (!paid) {
            showToast(getString(R.string.purchase_not_completed), Toast.LENGTH_LONG);
            return;
        }
        // Any product id not listed counts as no_ads.
        switch (product) {
            case "premium_icons":
                premiumIconsPurchased = true;
                break;
            case "exclusive_icons":
                exclusiveIconsPurchased = true;
                break;
            case "golden_ratio":
                goldenRatioPurchased = true;
                break;
            case "reseller_license":
                resellerLicensePurchased = true;
                break;
            default:
                noAdsPurchased = true;
                break;
        }
        // as with the account's licences, every purchase but the exclusive icons turns the ads off
        if (!product.equals("exclusive_icons")) {
            adsEnabled = false;
        }
    }

    public void openDrafts() {
        draftsDialog.show();
    }

    /**
     * Lists the imported fonts again where they show; select opens that list.
     */
    public void refreshCustomFonts(boolean select) {
        // select forces the imported list; otherwise the list is redrawn only when it already
        // shows, and nothing happens while the font panel is closed. Example: after an import from
        // the built-in tab, the imported tab opens.
        if (select || toolRecycler.getAdapter() instanceof FontListAdapter) {
            if (fontPanel.getVisibility() == View.VISIBLE) {
                showImportedFonts();
            }
        }
    }

    /**
     * A new design starts from the list of canvas sizes: blank canvases, the special canvas, and
     * the templates of the server by type.
     */
    public void showNewDesign() {
        CustomDialog sizes = new CustomDialog.Builder(this).title(getString(R.string.new_design))
                .customView(R.layout.canvas_list, false).negativeText(getString(R.string.cancel)).build();
        CustomDialog templates = new CustomDialog.Builder(this).title(getString(R.string.new_design))
                .customView(R.layout.template_list, false).negativeText(getString(R.string.back)).build();
        ArrayList<TemplateInfo> items = new ArrayList<>();
        // Types: 1 is blank, 45 the special canvas at the screen's size, 101 logos, and 2 the
        // server's templates of type 2. Wide is 1280 by 720 and posters 720 by 1280.
        items.add(new TemplateInfo(getString(R.string.canvas_square), DEFAULT_CANVAS_SIZE, DEFAULT_CANVAS_SIZE, 1));
        items.add(new TemplateInfo(getString(R.string.canvas_wide), 1280, 720, 1));
        items.add(new TemplateInfo(getString(R.string.canvas_special), screenWidth, screenHeight, 45));
        items.add(new TemplateInfo(getString(R.string.canvas_logos), DEFAULT_CANVAS_SIZE, DEFAULT_CANVAS_SIZE, 101));
        items.add(new TemplateInfo(getString(R.string.canvas_posters), 720, 1280, 2));
        RecyclerView list = sizes.getCustomView().findViewById(R.id.recyclerViewCanvasList);
        list.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.custom_canvas_list_span_count)));
        list.setAdapter(new CanvasListAdapter(items, sizes, templates, null, logoEditor, this));
        // Both dialogs are kept so that action 8 can close them.
        canvasSizes = sizes;
        templateList = templates;
        currentDialog = sizes;
        sizes.show();
    }

    /**
     * The special canvas has the size of the device's screen; without special, the default one.
     */
    public void openSpecialCanvas(boolean special) {
        // The design is cleared and the zoom reset before the new size is set.
        logoEditor.clearCanvas();
        logoEditor.setCanvasScale(1.0f);
        logoEditor.setCanvasSize(special ? screenWidth : DEFAULT_CANVAS_SIZE, special ? screenHeight : DEFAULT_CANVAS_SIZE, true);
    }

    /** The logos to choose from, for the logo canvas. */
    public void onAllLogosSelected() {
        showImageList();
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

    /**
     * Pages follow the order of the tab ids in onCreate; only the current page is resumed, while
     * the others stay started.
     */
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
            // Must match the five tab ids bound in onCreate.
            return 5;
        }
    }
}
