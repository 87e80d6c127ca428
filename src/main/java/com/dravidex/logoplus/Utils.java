/*
 * Static helpers and process-wide state for the logo editor. Grid and button settings live both in
 * SharedPreferences and in static fields: each load method reads a preference into its field, and
 * each save method sets the field and writes the preference under the same key. Other groups of
 * methods list custom fonts and templates on disk and fetch textures into a local cache, falling
 * back to the bundled asset. They also probe connectivity to set
 * LogoMakerActivity.serverReachable, which adjustUrlScheme reads, decrypt assets into a
 * memory-mapped cache file, and turn design objects into JSON and back. initFontsAndTextures must
 * run before loadTextureBitmap, and the directory fields must be set before the path helpers use
 * them.
 */
package com.dravidex.logoplus;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravidex.logoplus.activity.LogoMakerActivity;
import com.dravidex.logoplus.designobjects.ImageObject;
import com.dravidex.logoplus.designobjects.PictureObject;
import com.dravidex.logoplus.designobjects.SvgLogoObject;
import com.dravidex.logoplus.designobjects.TextObject;

import tasks.BackgroundTask;
import support.GlideApp;

import dialog2.CustomDialog;

import loading.LoadingDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.TlsVersion;
import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.fonts.FontItem;

import app.frames.TemplateItem;

import utils.ApiHelper;

public abstract class Utils {
    public static String premiumPurchaseData = "";
    public static String premiumSignature = "";
    public static String exclusivePurchaseData = "";
    public static String exclusiveSignature = "";
    public static String goldenPurchaseData = "";
    public static String goldenSignature = "";
    public static String resellerPurchaseData = "";
    public static String resellerSignature = "";
    public static String noAdsPurchaseData = "";
    public static String noAdsSignature = "";
    public static String sharedString11 = "";
    public static String sharedString12 = "";
    public static String sharedString13 = "";
    public static String sharedString14 = "";
    public static String sharedString15 = "";
    public static String sharedString16 = "";
    public static String sharedString17 = "";
    /**
     * Directory roots that start empty; the path helpers join each with File.separator and a file
     * name, so they must be assigned before those helpers run.
     */
    public static String imagesDirectory = "";
    public static String internalDirectory = "";
    public static String customFontsDirectory = "";
    public static String texturesDirectory = "";
    public static String webFontsDirectory = "";
    public static String photosDirectory = "";
    /**
     * downloadTexture appends the texture file name directly to this prefix, so it keeps its
     * trailing slash.
     */
    public static String textureBaseUrl = "https://designapp.example/files/textures/";
    public static int themeMode = 0;
    /**
     * The connectivity probe's host and port, and the server whose answer over plain HTTP allows
     * plain HTTP: settings that the editor reads.
     */
    public static String probeHost = "";
    public static int probePort;
    public static String serverCheckUrl = "";
    /** Sent as the "language" of a configuration request. */
    public static String configLanguage = "";
    public static String stickersDirectory = "";
    public static String sharedString21 = "";
    public static String sharedString22 = "";
    public static boolean isDebugMode = false;
    public static boolean showHandles = true;
    /**
     * Null until initFontsAndTextures runs.
     */
    public static String[] fontNames;
    public static int[] textureIcons;
    /**
     * One flag per texture, at index i - 1 for texture number i. loadTextureBitmap sets a flag
     * when it schedules a download, and a flag is cleared only when initFontsAndTextures replaces
     * the array, so each texture is requested at most once until then.
     */
    public static boolean[] textureDownloadStarted;
    public static String instagramPackage = "com.instagram.android";
    public static String messengerPackage = "com.facebook.orca";
    public static String twitterPackage = "com.twitter.android";
    public static String whatsappPackage = "com.whatsapp";
    public static String facebookPackage = "com.facebook.katana";
    public static String gmailPackage = "com.google.android.gm";
    public static String sharedString23 = "";
    public static String sharedString24 = "";
    public static String sharedString25 = "";
    public static String collageMakerPackage = "com.dravidex.collagemaker";
    public static int adsMode = 0; // 1: follow adsEnabled, 2: inverse of adsEnabled, 3: always, other: never

    public static boolean showRotateButton = true; //show dynamic rotate button
    public static boolean showFloatingActionButton = true; //show floating action button
    public static boolean snapGridEnabled = false; //enable snap to grid
    public static boolean gridOnBackground = true; // draw grid on background
    public static boolean alwaysShowGrid = true; //always show grid

    public static boolean snapToGrid = true; //snap object to grid
    public static int gridCellSize = 20; //snap grid size
    /**
     * Black only until loadGridColor runs; that method's default for an unset preference is
     * #DADADA, and loadLargeGridColor likewise falls back to #CCCCCC for largeGridColor.
     */
    public static int gridColor = Color.BLACK; //snap grid color
    public static int largeGridColor = Color.BLACK;

    /**
     * Returns false whatever the state; no field is read.
     */
    public static boolean isFlagEnabled() {
        return false;
    }

    /**
     * Decodes the JSON list saved by saveCustomFontsOrder under CUSTOM_FONTS_ORDER into FontItem
     * objects and wraps them in a synchronized list; with no saved value the result is an empty
     * synchronized list.
     */
    public static List getCustomFontsOrder(SharedPreferences sharedPrefs) {
        List fonts = Collections.synchronizedList(new ArrayList<>());
        String json = sharedPrefs.getString("CUSTOM_FONTS_ORDER", null);
        return json != null
                ? Collections.synchronizedList((List) new Gson()
                .fromJson(json, new TypeToken<List<FontItem>>() {}.getType())) : fonts;
    }

    public static List getCustomFonts(SharedPreferences sharedPrefs) {
        // The scan of customFontsDirectory decides what exists: only fonts found on disk can end
        // up in the result.
        List fonts = listFonts(new File(customFontsDirectory));
        List savedOrder = getCustomFontsOrder(sharedPrefs);
        // With no saved order the scan order is kept. Otherwise, for a scan of [A, B, C] and a
        // saved order of [C, A, D], the loops give [B, C, A]: B is new so it comes first, C and A
        // keep their saved order, and D, no longer on disk, is dropped. Matching uses FontItem's
        // equals.
        if (savedOrder.size() > 0) {
            List ordered = Collections.synchronizedList(new ArrayList<>());
            // fonts without a saved position come first, then the saved order of fonts that still exist
            for (FontItem font : (List<FontItem>) fonts) {
                if (!savedOrder.contains(font)) {
                    ordered.add(font);
                }
            }
            for (FontItem font : (List<FontItem>) savedOrder) {
                if (fonts.contains(font)) {
                    ordered.add(font);
                }
            }
            fonts.clear();
            fonts.addAll(ordered);
        }
        // Saving on every call rewrites the stored order from the current result, so removed fonts
        // leave it and new ones join at the front.
        saveCustomFontsOrder(fonts, sharedPrefs);
        return fonts;
    }

    /**
     * Each load method reads one preference, stores it in its static field so later reads of the
     * field see the saved setting, and returns it; the keys match those of the corresponding save
     * methods.
     */
    public static int loadGridCellSize(SharedPreferences sharedPrefs) {
        gridCellSize = sharedPrefs.getInt("setting_grid_cell_size", 20);
        return gridCellSize;
    }

    public static int loadGridColor(SharedPreferences sharedPrefs) {
        gridColor = sharedPrefs.getInt("setting_grid_color", Color.parseColor("#DADADA"));
        return gridColor;
    }

    public static boolean loadGridOnBackground(SharedPreferences sharedPrefs) {
        gridOnBackground = sharedPrefs.getBoolean("setting_grid_on_background", true);
        return gridOnBackground;
    }

    public static int loadLargeGridColor(SharedPreferences sharedPrefs) {
        largeGridColor = sharedPrefs.getInt("setting_large_grid_color", Color.parseColor("#CCCCCC"));
        return largeGridColor;
    }

    public static boolean loadAlwaysShowGrid(SharedPreferences sharedPrefs) {
        alwaysShowGrid = sharedPrefs.getBoolean("setting_always_show_grid", true);
        return alwaysShowGrid;
    }

    public static boolean loadShowRotateButton(SharedPreferences sharedPrefs) {
        showRotateButton = sharedPrefs.getBoolean("setting_rotate_button", true);
        return showRotateButton;
    }

    public static boolean loadShowFloatingActionButton(SharedPreferences sharedPrefs) {
        showFloatingActionButton = sharedPrefs.getBoolean("setting_floating_action_button", true);
        return showFloatingActionButton;
    }

    /**
     * Defaults to false, unlike the other boolean settings loaded here, which default to true.
     */
    public static boolean loadSnapGridEnabled(SharedPreferences sharedPrefs) {
        snapGridEnabled = sharedPrefs.getBoolean("setting_snap_grid_enabled", false);
        return snapGridEnabled;
    }

    public static boolean loadSnapToGrid(SharedPreferences sharedPrefs) {
        snapToGrid = sharedPrefs.getBoolean("setting_snap_to_grid", true);
        return snapToGrid;
    }
    /**
     * Texture numbers are 1-based: i = 3 reads texture_3.webp and uses textureDownloadStarted[2],
     * so i must lie between 1 and the array's length of 59. A cached copy in texturesDirectory
     * wins. Otherwise a one-time download is scheduled and the bundled asset under textures/ is
     * decoded for now. The method returns null when the asset cannot be opened, and decoding
     * itself may also yield null.
     */
    public static Bitmap loadTextureBitmap(int i, BitmapFactory.Options options, Context context) {
        String textureName = "texture_" + i + ".webp";

        File localFile = new File(texturesDirectory + File.separator + textureName);
        if (!localFile.exists()) {
            if (!textureDownloadStarted[i - 1]) {
                // The flag is set before the task is queued, so later calls for the same texture
                // go straight to the asset while the download runs.
                textureDownloadStarted[i - 1] = true;
                // A new single-thread executor per texture keeps the network and file work off the
                // caller's thread, and ends with it.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(() -> downloadTexture(textureName, context, localFile));
                // shutdown lets the queued download finish and then lets the thread exit; it does
                // not wait for the download.
                executor.shutdown();
            }

            try (InputStream ims = context.getAssets().open("textures/" + textureName)) {
                return BitmapFactory.decodeStream(ims, null, options);
            } catch(IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return null;
            }
        } else {
            // The same options are used here and for the asset, so sampling and config settings
            // behave alike for either source.
            return BitmapFactory.decodeFile(localFile.getAbsolutePath(), options);
        }
    }

    /**
     * If building the restricted client throws, a default-constructed OkHttpClient is returned instead, so
     * callers always get a client.
     */
    public static OkHttpClient createHttpClient() {
        try {
            ConnectionSpec specs = new ConnectionSpec
                .Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(TlsVersion.TLS_1_2)
                .cipherSuites(
                    CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                    CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256
                )
                .build();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            return builder.connectionSpecs(Collections.singletonList(specs)).build();
        } catch (Exception e) {
            e.printStackTrace();
            return new OkHttpClient();
        }
    }

    /**
     * toggleSoftInput toggles, so a call while the keyboard is already shown can hide it instead.
     */
    public static void showKeyboard(InputMethodManager inputMethodManager) {
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    public static void initFontsAndTextures() {
        fontNames = new String[]{"Monospace", "Sans", "Serif", "OpenSans", "Quicksand", "AlexBrush", "GoodDog", "Pacifico", "Aller", "Roboto", "GreatVibes", "Chunkfive", "Raleway", "Lobster", "Amatic", "Lato", "Ostrich", "Allura", "League Gothic", "Kaushan Script", "Oswald", "Caviar Dreams", "Windsong", "Titillium", "Grand Hotel", "Sofia", "Bebas", "Exo", "Walkway", "Colaborate", "Capture it", "Learning Curve", "BlackJack", "Lobster Two", "CAC Champagne", "Sansation", "Seaside Resort", "Dancing Script OT", "Montserrat", "Junction", "Blackout Midnight", "Blackout Sunrise", "Blackout Two AM", "Knewave", "Knewave Outline", "LeagueSpartan", "Orbitron", "BOYCOTT", "DirtyEgo", "FingerPaint Regular", "ArmWrestler", "Bigfish", "Spincycle 3d", "Dited", "Spincycle", "Bobz Type", "Magna Black Condensed", "20 DB", "Heavy Data", "Virgo"};
        textureIcons = new int[]{R.drawable.icon_texture_1, R.drawable.icon_texture_2, R.drawable.icon_texture_3, R.drawable.icon_texture_4, R.drawable.icon_texture_5, R.drawable.icon_texture_6, R.drawable.icon_texture_7, R.drawable.icon_texture_8, R.drawable.icon_texture_9, R.drawable.icon_texture_10, R.drawable.icon_texture_11, R.drawable.icon_texture_12, R.drawable.icon_texture_13, R.drawable.icon_texture_14, R.drawable.icon_texture_15, R.drawable.icon_texture_16, R.drawable.icon_texture_17, R.drawable.icon_texture_18, R.drawable.icon_texture_19, R.drawable.icon_texture_20, R.drawable.icon_texture_21, R.drawable.icon_texture_22, R.drawable.icon_texture_23, R.drawable.icon_texture_24, R.drawable.icon_texture_25, R.drawable.icon_texture_26, R.drawable.icon_texture_27, R.drawable.icon_texture_28, R.drawable.icon_texture_29, R.drawable.icon_texture_30, R.drawable.icon_texture_31, R.drawable.icon_texture_32, R.drawable.icon_texture_33, R.drawable.icon_texture_34, R.drawable.icon_texture_35, R.drawable.icon_texture_36, R.drawable.icon_texture_37, R.drawable.icon_texture_38, R.drawable.icon_texture_39, R.drawable.icon_texture_40, R.drawable.icon_texture_41, R.drawable.icon_texture_42, R.drawable.icon_texture_43, R.drawable.icon_texture_44, R.drawable.icon_texture_45, R.drawable.icon_texture_46, R.drawable.icon_texture_47, R.drawable.icon_texture_48, R.drawable.icon_texture_49, R.drawable.icon_texture_50, R.drawable.icon_texture_51, R.drawable.icon_texture_52, R.drawable.icon_texture_53, R.drawable.icon_texture_54, R.drawable.icon_texture_55, R.drawable.icon_texture_56, R.drawable.icon_texture_57, R.drawable.icon_texture_58, R.drawable.icon_texture_59};
        // Sized to the 59 texture icons. A texture number above this length would overflow the
        // index in loadTextureBitmap, so both must grow together. Reassigning the array also
        // clears every download flag.
        textureDownloadStarted = new boolean[59];
    }
    public enum BlendMode {
        BASIC,
        BLEND,
        GLITCH
    }
    public static String getEditTextString(EditText editText) {
        // A null EditText gives the empty string rather than throwing.
        return editText != null ? nullToEmpty(editText.getText().toString()) : "";
    }

    public static boolean shouldShowAds(Context context) {
        // An installed and enabled collage maker app turns ads off before adsMode is consulted.
        if (isPackageEnabled(context, collageMakerPackage)) return false;

        switch (adsMode){ // control add show mode
            case 0:
                return false;
            case 1:
                return LogoMakerActivity.adsEnabled;
            case 2:
                return !LogoMakerActivity.adsEnabled;
            case 3:
                return true;
            default:
                return false;
        }
    }
    public static void checkServerReachableAsync(boolean force) {
        // A new single-thread executor is passed on each call together with the check; force is
        // carried through unchanged.
        BackgroundTask.runInBackground(() -> checkServerReachable(force), Executors.newSingleThreadExecutor());
    }

    public static boolean isNetworkAvailable(Context context) {
        // A null context counts as offline.
        if (context == null) return false;
        boolean isNetworkAvailable = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            Network network = cm.getActiveNetwork();
            if (network != null) {
                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
                // Only cellular and Wi-Fi transports count, so an active network on Ethernet or
                // another transport alone reports false. Having a transport does not prove the
                // internet is reachable; isInternetReachable probes that.
                isNetworkAvailable = networkCapabilities != null && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI));
            }
        }
        return isNetworkAvailable;
    }


    /**
     * Blocking TCP connect to the probe's address with a 1.5 s timeout, so it must not
     * run on the main thread. Refusal, timeout and no route all return false.
     */
    private static boolean isInternetReachable() {
        try {
            Socket socket = new Socket();
            SocketAddress socketAddress = new InetSocketAddress(probeHost, probePort);
            socket.connect(socketAddress, 1500);
            socket.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
    public static boolean isPackageEnabled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra metadata. A package that is installed but disabled reports
            // false, as does one that is not found.
            ApplicationInfo app_info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return app_info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when any one of the five purchase flags on LogoMakerActivity is set.
     */
    public static boolean hasAnyPurchase() {
        if(LogoMakerActivity.premiumIconsPurchased || LogoMakerActivity.exclusiveIconsPurchased || LogoMakerActivity.goldenRatioPurchased || LogoMakerActivity.noAdsPurchased || LogoMakerActivity.resellerLicensePurchased) {
            return true;
        }
        return false;
    }

    public static boolean isDefaultLocaleRtl() {
        // The default locale's display name is written in that same locale, so for an Arabic
        // default locale the first letter is Arabic and the check succeeds.
        return isRtl(Locale.getDefault());
    }

    public static boolean isRtl(Locale locale) {
        try {
            // Only the first character of the display name, rendered in the default locale,
            // decides. With an English default locale, an Arabic locale displays as "Arabic",
            // which starts with a left-to-right letter, so this returns false. An empty display
            // name makes charAt throw, which is caught and gives false.
            int directionality = Character.getDirectionality(locale.getDisplayName().charAt(0));
            return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            exception.printStackTrace();
        }
        return false;
    }

    private static void downloadTexture(String textureName, Context context, File localFile) {
        // Glide loads the URL and hands the drawable to a DrawableCacheTarget, which writes it to
        // localFile only if that file does not exist yet. The catch sees only exceptions thrown
        // while the request starts. A failed load leaves textureDownloadStarted set, so the
        // texture is not requested again until initFontsAndTextures resets the flags.
        String imageFileUrl = textureBaseUrl + textureName;
        try {
            GlideApp.with(context)
                    .load(imageFileUrl)
                    .into(new DrawableCacheTarget(localFile));
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            exception.printStackTrace();
        }
    }

    /**
     * Runs a blocking HEAD request and sets LogoMakerActivity.serverReachable to true only on HTTP
     * 200; an I/O error sets it to false. The socket probe is always tried first, even with force,
     * and costs up to 1.5 s when offline. When the probe fails and force is false, serverReachable
     * keeps its old value.
     */
    private static void checkServerReachable(boolean force)
    {
        if(Utils.isInternetReachable() || force) {
            try {
                URL url = new URL(serverCheckUrl);
                // No connect or read timeout is set here, so HttpURLConnection's defaults apply;
                // any status other than 200 sets serverReachable to false.
                HttpURLConnection huc = (HttpURLConnection) url.openConnection();
                huc.setRequestMethod("HEAD");
                LogoMakerActivity.serverReachable = huc.getResponseCode() == HttpURLConnection.HTTP_OK;
            } catch (IOException e) {
                e.printStackTrace();
                LogoMakerActivity.serverReachable = false;
            }
        }
    }

    private static void showToastNow(Context context, String message, int duration) {
        try {
            // Using the application context keeps the toast independent of the activity that asked
            // for it; any failure is recorded and swallowed.
            Toast.makeText(context.getApplicationContext(), message, duration).show();
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            exception.printStackTrace();
        }
    }
    private static void forceShowKeyboard(EditText editText) {
        try {
            InputMethodManager imm = (InputMethodManager) editText.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // SHOW_FORCED is used here where showKeyboard uses SHOW_IMPLICIT. This runs
                // through postDelayed from focusEditText, and a null input method manager is
                // skipped.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            exception.printStackTrace();
        }
    }

    /**
     * Tries three locations in order: the path itself, then the same file name in
     * internalDirectory, then in customFontsDirectory; each must exist and be readable. If none
     * fits, the original path comes back unchanged. A null path throws inside the try, so null is
     * returned.
     */
    public static String resolveReadablePath(String path) {
        try {
            File file = new File(path);
            if (file.exists() && file.canRead()) {
                return path;
            }

            // lastIndexOf gives -1 when there is no separator, so +1 starts at 0 and the whole
            // string is used as the name: Logo.ttf stays Logo.ttf, while /a/b/Logo.ttf becomes
            // Logo.ttf.
            String filename = path.substring(path.lastIndexOf(File.separator) + 1);

            File internalFile = new File(internalDirectory + File.separator + filename);
            if (internalFile.exists() && internalFile.canRead()) {
                return internalDirectory + File.separator + filename;
            }

            File externalFile = new File(customFontsDirectory + File.separator + filename);
            if (externalFile.exists() && externalFile.canRead()) {
                return customFontsDirectory + File.separator + filename;
            }

        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            exception.printStackTrace();
        }
        return path;
    }

    /**
     * Checks existence only, not readability, and has a single fallback: a missing /old/pics/p.png
     * becomes imagesDirectory plus /p.png even if that file is missing too. A null input is first
     * turned into the empty string.
     */
    public static String resolveImagePath(String filePath) {
        try {
            filePath = nullToEmpty(filePath);
            File file = new File(filePath);
            if (!file.exists()) {
                String filename = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
                filePath = imagesDirectory + File.separator + filename;
            }
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            exception.printStackTrace();
        }

        return filePath;
    }

    /**
     * Builds a new array holding the four literals in insertion order on every call, so a caller
     * may change the result without affecting later calls.
     */
    public static String[] getEncodedStrings() {
        List<String> mList = new ArrayList<String>();
        mList.add("wApgo2l9TzFfTTlNvpB30ESFYV3xXJhUM1hnvYElOao=");
        mList.add("HDYO3V0jLLnEi7EQ");
        mList.add("QT1p8Q8km9Ee7V3X");
        mList.add("tR_rZ5aV29qM");
        String[] mStringArray = new String[mList.size()];
        mStringArray = mList.toArray(mStringArray);
        return mStringArray;
    }

    public static String nullToEmpty(String value) {
        return (value == null) ? "" : value;
    }

    /**
     * Same pattern as getEncodedStrings: four asset paths, each prefixed with fonts/, in a fresh
     * array per call.
     */
    public static String[] getFontAssetPaths() {
        List<String> mList = new ArrayList<String>();
        mList.add("fonts/" + "mMZIg8weo8rKfpt1fSx");
        mList.add("fonts/" + "jPoK6yenH2d9o4cWsTD");
        mList.add("fonts/" + "qv795QW2JIODm6DmfZk");
        mList.add("fonts/" + "6yD5vBH9ZHQBufgXYRi");
        String[] mStringArray = new String[mList.size()];
        mStringArray = mList.toArray(mStringArray);
        return mStringArray;
    }
    public static String toHttps(String url) {//change to https
        try {
            return url.replace("http://", "https://");
        } catch (Exception e) {
            e.printStackTrace();
            return url;
        }
    }

    public static String adjustUrlScheme(String url) {
        try {
            if(LogoMakerActivity.serverReachable) {
                return url;
            } else {
                return url.replace("http://", "https://");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return url;
        }
    }
    /**
     * Copies in 1 KB chunks until read reports end of stream, then closes both streams, so the
     * caller must not use in afterwards. An existing dst is truncated.
     */
    public static void copyStreamToFile(InputStream in, File dst) throws IOException {
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Directories and missing paths give false; a null path throws inside the try and also gives
     * false.
     */
    public static boolean isExistingFile(String path) {
        try
        {
            File file = new File(path);
            return (file.exists() && file.isFile());
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * apply writes in the background; getKeyboardHeight reads the same key and returns -1 when
     * nothing has been saved.
     */
    public static void saveKeyboardHeight(SharedPreferences prefs, int heightOfKeyboard) {
        SharedPreferences.Editor editor = prefs.edit();;
        editor.putInt("height_of_keyboard", heightOfKeyboard);
        editor.apply();
    }
    /**
     * True when any entry contains text as a substring, not only on equality: "a.png"
     * matches "/x/a.png".
     */
    public static boolean anyContains(String text, ArrayList<String> loadedImagePaths) {
        for (String st : loadedImagePaths) {
            if(st.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Read back by getNotchHeight, which returns -1 while no value is stored.
     */
    public static void saveNotchHeight(SharedPreferences prefs, int heightOfNotch) {
        SharedPreferences.Editor editor = prefs.edit();;
        editor.putInt("height_of_notch", heightOfNotch);
        editor.apply();
    }

    public static String readStreamText(InputStream inputStream) throws IOException {
        // No charset is named, so the platform default decodes the bytes.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder builder = new StringBuilder();
        String aux;
        while ((aux = reader.readLine()) != null) {
            // readLine strips each line ending, and a newline is appended after every line, the
            // last one included: a text of "a", CRLF, "b" comes back as "a", LF, "b", LF, and an
            // empty stream gives an empty string.
            builder.append(aux);
            builder.append('\n');
        }
        // Closing the reader also closes the caller's stream.
        reader.close();
        return builder.toString();
    }

    public static void saveCustomFontsOrder(List mAdapter, SharedPreferences settings) {
        Gson gson = new Gson();
        // Gson writes the whole list; getCustomFontsOrder later reads it back as FontItem entries
        // under the same key.
        String json = gson.toJson(mAdapter);
        settings.edit().putString("CUSTOM_FONTS_ORDER", json).apply();
    }

    /**
     * Same chunked copy as copyStreamToFile; both streams are closed at the end.
     */
    public static void writeStreamToFile(InputStream in, File dst) throws IOException {
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    public static void saveAlwaysShowGrid(SharedPreferences prefs, boolean alwaysShow) {
        SharedPreferences.Editor editor = prefs.edit();;
        // Each save method first sets the static field, so readers of the field see the new value
        // at once. It then stores the value with apply, which writes in the background under the
        // key its load method reads.
        alwaysShowGrid = alwaysShow;
        editor.putBoolean("setting_always_show_grid", alwaysShow);
        editor.apply();
    }

    public static void copyRecursively(File sourceLocation, File targetLocation)
            throws IOException {

        // Copying a path onto itself does nothing. The comparison uses absolute paths, so a
        // relative form and an absolute form of the same location match.
        if (sourceLocation.getAbsolutePath().equals(targetLocation.getAbsolutePath())) {
            return;
        }
        if (sourceLocation.isDirectory()) {
            // An existing target directory is reused: contents already there are kept, and files
            // with the same name are overwritten.
            if (!targetLocation.exists() && !targetLocation.mkdirs()) {
                throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
            }

            // The recursion mirrors the tree one entry at a time: dir/a/b.png goes to
            // target/a/b.png.
            String[] children = sourceLocation.list();
            for (String child : children) {
                copyRecursively(new File(sourceLocation, child),
                        new File(targetLocation, child));
            }
        } else {

            // Parent directories are created on demand, so a file copy works even when the
            // target's folders do not exist yet.
            File directory = targetLocation.getParentFile();
            if (directory != null && !directory.exists()) {
                if (!directory.mkdirs()) {
                    throw new IOException("Cannot create dir " + directory.getAbsolutePath());
                }
            }

            copyFile(sourceLocation, targetLocation);
        }
    }

    public static void saveShowFloatingActionButton(SharedPreferences prefs, boolean showFAB) {
        SharedPreferences.Editor editor = prefs.edit();;
        showFloatingActionButton = showFAB;
        editor.putBoolean("setting_floating_action_button", showFAB);
        editor.apply();
    }


    public static void copyFile(File sourceLocation, File targetLocation) throws IOException {
        // try-with-resources closes both streams even when a read or write fails; the target is
        // truncated when it is opened.
        try (InputStream in = new FileInputStream(sourceLocation);
             OutputStream out = new FileOutputStream(targetLocation)) {
            // Copy the data from in stream to out stream
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

    /**
     * No range check is made; the value is stored as given.
     */
    public static void saveGridCellSize(SharedPreferences prefs, int newSize) {
        SharedPreferences.Editor editor = prefs.edit();
        gridCellSize = newSize;
        editor.putInt("setting_grid_cell_size", newSize);
        editor.apply();
    }


    public static void decryptFiles(String[] zippedFiles, String outputPath, Context context, boolean inAssets) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        // The AES key is the text that decryptString recovers from ApiHelper.getEncryptedKey().
        // Its bytes, in the platform charset, must have a valid AES key length of 16, 24 or 32, or
        // init throws InvalidKeyException.
        String key = decryptString(ApiHelper.getEncryptedKey());
        File f = new File(outputPath);
        File dir = f.getParentFile();
        // Only the direct parent is created, with mkdir, so every higher directory must already
        // exist.
        if (!(dir.exists()))
            dir.mkdir();
        // The output is opened before any input, so an existing file at outputPath is truncated
        // even if decryption later fails.
        FileOutputStream mFileOutputStream = new FileOutputStream(outputPath);

        SecretKeySpec mKeySpec = new SecretKeySpec(key.getBytes(), "AES");

        // One Cipher serves every input. Reaching the end of each CipherInputStream finishes
        // decryption with doFinal, which resets the cipher, so each file is decrypted as its own
        // ciphertext and the plaintexts are appended to the output in array order.
        Cipher mCipher = Cipher.getInstance("AES");
        mCipher.init(Cipher.DECRYPT_MODE, mKeySpec);
        CipherInputStream cis = null;

        // all input files are decrypted one after another into the same output file
        for (String path : zippedFiles) {
            // inAssets picks the source: asset paths are opened through the AssetManager,
            // otherwise the paths are file system paths.
            if (inAssets) {
                InputStream mInputStream = context.getAssets().open(path);
                cis = new CipherInputStream(mInputStream, mCipher);
            } else {
                FileInputStream mInputStream = new FileInputStream(path);
                cis = new CipherInputStream(mInputStream, mCipher);
            }
            // The 8-byte buffer only sets how much is copied per read; the output is the same with
            // any size.
            byte[] buffer = new byte[8];
            int len = 0;
            while ((len = cis.read(buffer)) != -1) {
                mFileOutputStream.write(buffer, 0, len);
            }
            cis.close();
        }
        mFileOutputStream.flush();
        mFileOutputStream.close();
        cis.close();
    }



    public static void saveGridColor(SharedPreferences prefs, int newColor) {
        SharedPreferences.Editor editor = prefs.edit();;
        gridColor = newColor;
        editor.putInt("setting_grid_color", newColor);
        editor.apply();
    }

    /**
     * Decodes the Base64 input, then decrypts it with AES/CBC/PKCS7Padding using the key from
     * buildSecretKey and a fixed 16-byte IV, and reads the plaintext as UTF-8. Any failure, such
     * as bad Base64, a wrong key or a null input, is recorded and yields the empty string, so
     * callers cannot tell a failure from an empty plaintext.
     */
    public static String decryptString(String input) {
        try {
            SecretKeySpec key = buildSecretKey();
            byte[] iv = new byte[16];
            Arrays.fill(iv, (byte) 0x00);
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
            byte[] cipherText = cipher.doFinal(Base64.decode(input.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
            return new String(cipherText, StandardCharsets.UTF_8);
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            exception.printStackTrace();
        }
        return "";
    }

    public static void saveGridOnBackground(SharedPreferences prefs, boolean newShow) {
        SharedPreferences.Editor editor = prefs.edit();;
        gridOnBackground = newShow;
        editor.putBoolean("setting_grid_on_background", newShow);
        editor.apply();
    }

    public static void dismissDialog(CustomDialog progress) {
        // Only a dialog that is still showing is dismissed; an IllegalArgumentException from
        // dismiss is recorded and otherwise ignored.
        if (progress != null && progress.isShowing())
            try {
                progress.dismiss();
            } catch (IllegalArgumentException e) {
                FirebaseCrashlytics.getInstance().recordException(e);

            }

    }

    public static void saveLargeGridColor(SharedPreferences prefs, int newColor) {
        SharedPreferences.Editor editor = prefs.edit();
        largeGridColor = newColor;
        editor.putInt("setting_large_grid_color", newColor);
        editor.apply();
    }

    public static void dismissLoadingDialog(LoadingDialog progress) {
        // LogoMakerActivity.progressDialog is cleared only after a successful dismiss; a dialog
        // that is not showing leaves that field as it is.
        if (progress != null && progress.isShowing())
            try {
                progress.dismiss();
                LogoMakerActivity.progressDialog = null;
            } catch (IllegalArgumentException e) {
                FirebaseCrashlytics.getInstance().recordException(e);

            }

    }

    public static void saveShowRotateButton(SharedPreferences prefs, boolean showRotateButtonValue) {
        SharedPreferences.Editor editor = prefs.edit();;
        showRotateButton = showRotateButtonValue;
        editor.putBoolean("setting_rotate_button", showRotateButtonValue);
        editor.apply();
    }

    public static float dpToPx(int dp) {
        // Uses the system resources' density, not that of any activity: at density 2.0, 16 dp
        // gives 32.0 px. The result is not rounded.
        return (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void saveSnapGridEnabled(SharedPreferences prefs, boolean isEnabled) {
        SharedPreferences.Editor editor = prefs.edit();;
        snapGridEnabled = isEnabled;
        editor.putBoolean("setting_snap_grid_enabled", isEnabled);
        editor.apply();
    }

    /**
     * Lists .ttf and .otf files, in any case, from dir and its subfolders. Ids start at 0 in each
     * folder and follow listFiles order, which is unspecified. A null listing, as for a missing
     * directory, gives an empty list.
     */
    public static List listFonts(File dir) {
        int i = 0;
        File[] files = dir.listFiles();
        List<FontItem> list = Collections.synchronizedList(new ArrayList());
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    list.addAll(listFonts(f));
                } else {
                    // Lower-casing the path makes the extension test case-insensitive, so Logo.TTF
                    // is accepted.
                    String path = f.getPath().toLowerCase();
                    if (path.endsWith(".ttf") || path.endsWith(".otf")) {
                        // Each pattern removes only a trailing extension, ignoring case, and runs
                        // once: Logo.TTF becomes Logo, and a.ttf.otf becomes a.ttf.
                        String name = f.getName().replaceAll("(?i)\\.ttf$", "").replaceAll("(?i)\\.otf$", "");
                        list.add(new FontItem(i, name, f.getAbsoluteFile().toString()));
                        i++;
                    }
                }
            }
        }
        return list;
    }

    public static void saveSnapToGrid(SharedPreferences prefs, boolean isOn) {
        SharedPreferences.Editor editor = prefs.edit();;
        snapToGrid = isOn;
        editor.putBoolean("setting_snap_to_grid", isOn);
        editor.apply();
    }

    /**
     * Collects files, also in subfolders, whose path ends in ".cache" (case-sensitive), each with
     * id 1 and its path passed twice. A null listing gives an empty list.
     */
    public static ArrayList listTemplates(File dir) {
        File[] files = dir.listFiles();
        ArrayList list = new ArrayList();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    list.addAll(listTemplates(f));
                } else if (f.getPath().endsWith(".cache")) {
                    String path = f.getPath();
                    list.add(new TemplateItem(Integer.valueOf(1), path, path, f.getName()));
                }
            }
        }
        return list;
    }

    /**
     * Shows a toast only for an Activity context that is not finishing, and only while
     * DraviDexApplication.isActivityVisible() holds; otherwise the message is silently dropped.
     * Posting to the UI thread lets background threads call this.
     */
    public static void showToast(Context context, String message, int duration) {
        if (context.getApplicationContext() == null || !(context instanceof Activity)) return;
        Activity activity = (Activity) context;
        if (!activity.isFinishing() && DraviDexApplication.isActivityVisible()) {
            activity.runOnUiThread(
                () -> showToastNow(context, message, duration)
            );
        }
    }

    /**
     * Rebuilds design objects from the JSON written by serializeDesignObjects, keeping the order
     * of the input array. object_type picks the class: 2 is text, 3 is SVG and 4 is a picture.
     * Each element is parsed in its own try, so a missing key or a bad number drops only that
     * element and the rest still load. Elements of any other type are skipped, as are pictures
     * whose image cannot be decoded.
     */
    public static Vector parseDesignObjects(JSONArray designs, Context context) {
        JSONObject obj;
        String blendTexture;
        String filePath;
        ImageObject object = null;
        Vector<ImageObject> designObjects = new Vector();
        for (int j = 0; j < designs.length(); ++j) {
            try {
                object = null;
                // The keys read before the type switch are required for every type, even where the
                // constructor does not use them; a missing one throws JSONException and drops the
                // element.
                obj = designs.getJSONObject(j);
                int type = obj.getInt("object_type");
                // Every backslash is removed from the stored paths, not only those that form
                // escapes.
                filePath = obj.getString("file").replace("\\", "");
                String customTexture = obj.getString("custom_texture_drawable").replace("\\", "");
                blendTexture = obj.getString("custom_texture_blend_drawable").replace("\\", "");
                // position holds x and y separated by a comma, and each half must parse as an int:
                // 10,20 works, but 10.5,20 throws and drops the element.
                String[] position = obj.getString("position").split(",");
                // getString also returns numbers as text, so floats stored by
                // serializeDesignObjects come back through Float.parseFloat.
                float rotation = Float.parseFloat(obj.getString("rotation"));
                float scale = Float.parseFloat(obj.getString("scale"));
                int strokeColor = obj.getInt("stroke_color");
                int strokeWidth = obj.getInt("stroke_width");
                boolean strokeOnly = obj.getBoolean("stroke_only");
                boolean selected = obj.getBoolean("selected");
                float shadowRadius = Float.parseFloat(obj.getString("shadow_radius"));
                int shadowX = obj.getInt("shadow_x");
                int shadowY = obj.getInt("shadow_y");
                int shadowColor = obj.getInt("shadow_color");
                int opacity = obj.getInt("opacity");
                int textureDrawable = obj.getInt("texture_drawable");
                int rotation3dX = obj.getInt("rotation_3d_x");
                int rotation3dY = obj.getInt("rotation_3d_y");
                int depthSize3d = obj.getInt("depth_size_3d");
                int textureScale = obj.getInt("texture_scale");
                int textureTileMode = obj.getInt("texture_tile_mode");
                int blendWithColor = obj.getInt("blend_with_color");
                float widthRatio = Float.parseFloat(obj.getString("width_ratio"));
                float heightRatio = Float.parseFloat(obj.getString("height_ratio"));
                float skewX = Float.parseFloat(obj.getString("skew_x"));
                float skewY = Float.parseFloat(obj.getString("skew_y"));
                int blendTextureDraw = obj.getInt("texture_blend_drawable");
                int textureFilterAdjuster = obj.getInt("texture_filter_adjuster");
                String textureFilterType = obj.getString("texture_filter_type");
                int textureFilterOpacity = obj.getInt("texture_filter_opacity");
                textureFilterType = nullToEmpty(textureFilterType);
                if (type == 2) {
                    String customTypeface = obj.getString("custom_typeface").replace("\\", "");
                    String text = obj.getString("txt");
                    float size = Float.parseFloat(obj.getString("text_size"));
                    int color = obj.getInt("color");
                    int typeFace = obj.getInt("typeface");
                    boolean bold = obj.getBoolean("bold");
                    boolean italic = obj.getBoolean("italic");
                    int letterSpacing = obj.getInt("letter_spacing");
                    int lineHeight = obj.getInt("line_height");
                    int curveHeight = obj.getInt("curve_height");
                    int wave = obj.getInt("wave_height");
                    int circularTextDegree = obj.getInt("circular_degree");
                    int alignText = obj.getInt("align_text");
                    int underline = obj.getInt("underline");
                    String gradient = obj.getString("gradient");

                    TextObject mTextObject =
                        new TextObject(
                            Integer.parseInt(position[0]),
                            Integer.parseInt(position[1]),
                            size,
                            color,
                            typeFace,
                            customTypeface,
                            text,
                            bold,
                            italic,
                            underline,
                            letterSpacing,
                            lineHeight,
                            curveHeight,
                            wave,
                            circularTextDegree,
                            alignText,
                            nullToEmpty(gradient),
                            context
                    );
                    mTextObject.setRotation(rotation);
                    mTextObject.setScaleIfValid(scale);
                    object = mTextObject;
                } else if (type == 4) {
                    Bitmap bitmap = null;
                    try {
                        // resolveImagePath falls back to imagesDirectory when the stored path no
                        // longer exists. An OutOfMemoryError while decoding is recorded and leaves
                        // bitmap null, which skips the element.
                        bitmap = BitmapFactory.decodeFile(resolveImagePath(filePath));
                    } catch (OutOfMemoryError e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }

                    if (bitmap != null) {
                        PictureObject pictureObject = new PictureObject(
                                bitmap,
                                Integer.parseInt(position[0]),
                                Integer.parseInt(position[1]),
                                rotation,
                                scale,
                                filePath,
                                context
                        );
                        object = pictureObject;
                    }
                } else if (type == 3) {
                    String svgData = obj.getString("svg_data");
                    float svgSize = Float.parseFloat(obj.getString("svg_size"));
                    int svgVersion = Integer.parseInt(obj.getString("svg_version"));
                    ImageObject svgObject = new SvgLogoObject(
                            svgData,
                            svgSize,
                            Integer.parseInt(position[0]),
                            Integer.parseInt(position[1]),
                            1, 1,
                            shadowRadius,
                            shadowX,
                            shadowY,
                            shadowColor,
                            opacity,
                            textureScale,
                            textureTileMode,
                            strokeWidth,
                            strokeColor,
                            strokeOnly,
                            textureFilterAdjuster,
                            textureFilterType,
                            customTexture,
                            blendTexture,
                            textureDrawable,
                            blendTextureDraw,
                            depthSize3d,
                            widthRatio, heightRatio, blendWithColor, svgVersion, context);
                    svgObject.setRotation(rotation);
                    svgObject.setScaleIfValid(scale);
                    object = svgObject;
                }
                // Unknown types and undecodable pictures leave object null and are skipped here,
                // before the shared properties are applied.
                if (object == null) continue;
                // These setters run after construction, so for every type they override any
                // matching values the constructor set. They are also the only place where skew and
                // texture filter opacity are applied.
                object.locked = obj.getBoolean("locked");
                object.setFlipHorizontal(obj.getBoolean("flip_horizontal"));
                object.setFlipVertical(obj.getBoolean("flip_vertical"));
                object.setStrokeColor(strokeColor);
                object.setStrokeWidth(strokeWidth);
                object.setStrokeOnly(strokeOnly);
                object.setShadowRadius(shadowRadius);
                object.setShadowX(shadowX);
                object.setShadowY(shadowY);
                object.setShadowColor(shadowColor);
                object.setOpacity(opacity);
                object.setTextureFilterAdjuster(textureFilterAdjuster);
                object.setTextureFilterType(textureFilterType);
                object.setTextureFilterOpacity(textureFilterOpacity);
                object.setCustomTextureDrawable(customTexture);
                object.setCustomTextureBlendDrawable(blendTexture);
                object.setRotation3dX(rotation3dX);
                object.setRotation3dY(rotation3dY);
                object.setDepthSize3d(depthSize3d);
                object.setWidthRatio(widthRatio);
                object.setHeightRatio(heightRatio);
                object.setSkewX(skewX);
                object.setSkewY(skewY);
                object.setTextureBlendDrawable(blendTextureDraw);
                object.setTextureScale(textureScale);
                object.setTextureTileMode(textureTileMode);
                object.setTextureDrawable(textureDrawable);
                object.setSelected(selected);
                designObjects.add(object);
            } catch (JSONException jsonException) {
                FirebaseCrashlytics.getInstance().recordException(jsonException);
                jsonException.printStackTrace();
            } catch (Exception throwable) {
                FirebaseCrashlytics.getInstance().recordException(throwable);
                throwable.printStackTrace();
            }
        }
        return designObjects;
    }

    public static int getKeyboardHeight(SharedPreferences prefs) {
        return prefs.getInt("height_of_keyboard", -1);
    }

    public static void focusEditText(EditText editText, boolean select) {
        // With select, the whole text is selected when focus arrives; without it, the caret is
        // placed at the end of the text.
        if (select) editText.setSelectAllOnFocus(true);

        editText.requestFocus();
        if (!select) {
            try {
                editText.setSelection(editText.getText().length());
            }catch (Exception exception) {
                FirebaseCrashlytics.getInstance().recordException(exception);
                exception.printStackTrace();
            }
        }
        // The keyboard is forced open 10 ms later through forceShowKeyboard, posted to the view's
        // message queue after the focus request has been made.
        editText.postDelayed(() -> Utils.forceShowKeyboard(editText), 10);
    }

    public static int getNotchHeight(SharedPreferences prefs) {
        return prefs.getInt("height_of_notch", -1);
    }

    /**
     * Writes one JSON object per design object, in order, using the keys parseDesignObjects reads.
     * object_type comes from zOrder, so only objects whose zOrder is 2, 3 or 4 can be read back.
     * Text and SVG objects add their own keys, while a picture instead overwrites scale.
     */
    public static JSONArray serializeDesignObjects(Vector<ImageObject> objects) {
        JSONArray objectsArray = new JSONArray();

        for (ImageObject designObject : objects) {
            JSONObject obj = new JSONObject();
            try {
                String file = designObject.tag;
                String customTexture = designObject.customTextureDrawable;
                String customBlendTexture = designObject.customTextureBlendDrawable;
                obj.put("object_type", designObject.zOrder);
                // Position is written as x, a comma and y; parseDesignObjects reads each half with
                // Integer.parseInt, so the coordinates must be whole numbers to be read back.
                obj.put("position", designObject.getPosition().x + "," + designObject.getPosition().y);
                obj.put("rotation", designObject.getRotation());
                obj.put("scale", designObject.getScale());
                obj.put("file", file);
                obj.put("flip_vertical", designObject.flipVertical);
                obj.put("flip_horizontal", designObject.flipHorizontal);
                obj.put("locked", designObject.locked);
                obj.put("selected", designObject.isSelected());
                obj.put("rotation_3d_x", designObject.rotation3dX);
                obj.put("rotation_3d_y", designObject.rotation3dY);
                obj.put("depth_size_3d", designObject.depthSize3d);
                obj.put("texture_scale", designObject.getTextureScale());
                obj.put("texture_tile_mode", designObject.getTextureTileMode());
                obj.put("stroke_color", designObject.strokeColor);
                obj.put("stroke_width", designObject.strokeWidth);
                obj.put("stroke_only", designObject.strokeOnly);
                obj.put("width_ratio", designObject.widthRatio);
                obj.put("height_ratio", designObject.heightRatio);
                // Stored as blend_with_color; on load, that value reaches only the SVG
                // constructor.
                obj.put("blend_with_color", designObject.textureBlendMode);
                obj.put("skew_x", designObject.skewX);
                obj.put("skew_y", designObject.skewY);
                obj.put("shadow_radius", designObject.shadowRadius);
                obj.put("shadow_x", designObject.shadowX);
                obj.put("shadow_y", designObject.shadowY);
                obj.put("shadow_color", designObject.shadowColor);
                obj.put("opacity", designObject.opacity);
                obj.put("texture_drawable", designObject.textureDrawable);
                obj.put("custom_texture_drawable", customTexture);
                obj.put("texture_blend_drawable", designObject.textureBlendDrawable);
                obj.put("custom_texture_blend_drawable", customBlendTexture);
                obj.put("texture_filter_adjuster", designObject.textureFilterAdjuster);
                obj.put("texture_filter_type", designObject.textureFilterType);
                obj.put("texture_filter_opacity", designObject.textureFilterOpacity);
                if (designObject instanceof TextObject) {
                    TextObject mTextObject = (TextObject) designObject;
                    String customTypeface = mTextObject.getCustomTypeface();
                    obj.put("text_size", mTextObject.getTextSize());
                    obj.put("color", mTextObject.getColor());
                    obj.put("typeface", mTextObject.getTypeFace());
                    obj.put("custom_typeface", customTypeface);
                    obj.put("txt", mTextObject.getText());
                    obj.put("bold", mTextObject.isBold());
                    obj.put("italic", mTextObject.isItalic());
                    obj.put("underline", mTextObject.getUnderline());
                    obj.put("letter_spacing", mTextObject.getLetterSpacing());
                    obj.put("line_height", mTextObject.getLineHeight());
                    obj.put("curve_height", mTextObject.getCurveHeight());
                    obj.put("wave_height", mTextObject.getWaveHeight());
                    obj.put("circular_degree", mTextObject.circularTextDegree);
                    obj.put("align_text", mTextObject.getAlignText());
                    obj.put("gradient", mTextObject.getGradient());
                } else if (designObject instanceof SvgLogoObject) {
                    SvgLogoObject svgObject = (SvgLogoObject) designObject;
                    obj.put("svg_data", svgObject.svgData);
                    // svg_size is written from perspectiveOffset and read back as svgSize for the
                    // SVG constructor.
                    obj.put("svg_size", svgObject.perspectiveOffset);
                    obj.put("svg_version", svgObject.svgVersion);
                } else if (designObject instanceof PictureObject) {
                    // Replaces the scale written above with baseWidth / textureOffsetX times
                    // scale: baseWidth 400, textureOffsetX 200 and scale 0.5 store 1.0. A
                    // textureOffsetX of 0 gives an infinite or NaN value, which JSONObject.put
                    // rejects with a JSONException, so that object is left out.
                    float pictureScale= designObject.baseWidth*1.0f/(designObject.textureOffsetX*1.0f);
                    obj.put("scale", pictureScale * designObject.scale);
                }
                objectsArray.put(obj);
            } catch (JSONException exception) {
                FirebaseCrashlytics.getInstance().recordException(exception);
                exception.printStackTrace();
            }
        }
        return objectsArray;
    }

    private static SecretKeySpec buildSecretKey() {
        // Builds a 32-byte AES key. The UTF-8 bytes of the literal are copied to the start, a
        // longer source is cut to 32 bytes, and any bytes past a shorter source keep the value
        // from the fill.
        byte[] key = new byte[32];
        Arrays.fill(key, (byte) 0x00);

        byte[] keySourceBytes = "PLACEHOLDER_KEY_SOURCE".getBytes(StandardCharsets.UTF_8);

        System.arraycopy(keySourceBytes, 0, key, 0, Math.min(keySourceBytes.length, key.length));

        return new SecretKeySpec(key, "AES");
    }

    public static MappedByteBuffer loadDecryptedBuffer(Context context, String[] unzipPath) {
        try {
            // The cache file name is fixed, so every call shares one decrypted copy in the cache
            // directory until that file is deleted.
            String mModelPath = context.getCacheDir() + "/5uclf3bh3r9mssagfwm2";
            // An existing cache file is reused as it is, without decrypting again; a failed
            // decryption leaves none.
            if (!(new File(mModelPath).exists())) {
                try {
                    // inAssets is passed as true, so unzipPath must hold asset paths.
                    decryptFiles(unzipPath, mModelPath, context, true);
                } catch (Throwable throwable) {
                    new File(mModelPath).delete();
                    throw throwable;
                }
            }
            FileInputStream inputStream = new FileInputStream(mModelPath);
            FileChannel fileChannel = inputStream.getChannel();
            long startOffset = 0;
            long declaredLength = fileChannel.size();
            // The whole file is mapped read-only. A mapping stays valid after its channel is
            // closed, so the stream can be closed right after.
            MappedByteBuffer file = fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
            inputStream.close();
            return file;
        } catch (Throwable throwable) {
            // Any failure reaches the caller as the original throwable, not wrapped; writing throw
            // before the call tells the compiler this branch ends.
            throw sneakyThrow(throwable);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so no ClassCastException occurs and the original
        // throwable propagates as it is; the RuntimeException return type is never actually
        // produced.
        throw (T) thrown;
    }

}
