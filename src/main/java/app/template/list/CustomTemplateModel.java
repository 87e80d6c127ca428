/*
 * Represents one template and, when displayed, either gives the editor a blank canvas of a stored
 * size or downloads the template and rebuilds the editor's design from it. display picks the path.
 * loadTemplate shows a progress dialog held in a static field of LogoMakerActivity and runs
 * fetchTemplate on a background thread. That thread retrieves and decrypts the template JSON,
 * saves each referenced image, texture and font to local folders, then posts applyTemplate to the
 * main thread. applyTemplate closes the dialog, clears the canvas and fills the editor's state
 * from the JSON, with parseObjects pointing every object at the downloaded copies. The two threads
 * share only the success flag and the response string created in loadTemplate.
 */
package app.template.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dravidex.logoplus.DesignState;
import com.dravidex.logoplus.DraviDexApplication;
import com.dravidex.logoplus.R;
import com.dravidex.logoplus.Utils;
import com.dravidex.logoplus.activity.LogoMakerActivity;
import com.dravidex.logoplus.designobjects.ImageObject;
import com.dravidex.logoplus.designobjects.LogoEditor;
import com.dravidex.logoplus.designobjects.PictureObject;
import com.dravidex.logoplus.designobjects.SvgLogoObject;
import com.dravidex.logoplus.designobjects.TextObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

import account.ConfigLoader;
import dialog2.CustomDialog;
import loading.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context passed in must be a LogoMakerActivity: it is cast to Activity when loading and to
 * LogoMakerActivity in parseObjects and openFirstTab.
 */
public class CustomTemplateModel {

    /**
     * Fixed by the constructor from the template id and read by isAvailable.
     */
    boolean aligned=false;
    public int templateType;
    private final int templateId;
    private final String url;
    private final String previewUrl;
    LogoEditor editor;
    Context context;
    /**
     * display dismisses canvasSizesDialog and templateListDialog after a direct load.
     */
    CustomDialog canvasSizesDialog,templateListDialog,templateDialog;
    boolean directLoad;
    /**
     * Used only by display on a direct load; a fetched template takes its size from the
     * canvas_width and canvas_height keys of its JSON.
     */
    private final int canvasWidth,canvasHeight;

    public CustomTemplateModel(int templateId, String url, String previewUrl, final LogoEditor editor, Context context, CustomDialog canvasSizesDialog, CustomDialog templateListDialog, CustomDialog templateDialog, boolean directLoad, int canvasWidth, int canvasHeight, int templateType) {
        this.templateId = templateId;
        this.url = url;
        this.previewUrl = previewUrl;
        this.editor = editor;
        this.context = context;
        this.canvasSizesDialog = canvasSizesDialog;
        this.directLoad = directLoad;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.templateListDialog = templateListDialog;
        this.templateDialog = templateDialog;
        this.templateType = templateType;
        // Worked examples: id 8 gives 8 % 4 == 0, so aligned is true; id 10 leaves it false. Id 0
        // also sets it true, but isAvailable rejects id 0 separately.
        if (templateId % 4 == 0)
            aligned=true;
    }

    /**
     * Returns each distinct non-empty custom_typeface value, so a font used by several objects is
     * downloaded only once. An entry that is not an object, or has no custom_typeface key, throws
     * a JSONException; that entry is logged and skipped and the loop continues.
     */
    private Set collectTypefaces(JSONArray templateObjects){
        Set typefaces=new HashSet<String>();
        for(int i=0;i<templateObjects.length();i++){
            try {
                JSONObject obj=templateObjects.getJSONObject(i);
                // Backslashes are stripped the same way parseObjects strips them, so the last path
                // segment taken here matches the file name parseObjects later builds.
                String custom_typeface=obj.getString("custom_typeface").replace("\\","");
                if (!custom_typeface.equals(""))
                    typefaces.add(custom_typeface);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return typefaces;
    }

    /**
     * Gathers the distinct non-empty image and texture references of all objects. All three keys
     * are read before anything is added, so if an entry lacks any one of them, none of that
     * entry's files are collected.
     */
    private Set collectTextureFiles(JSONArray templateObjects){
        Set textureFiles=new HashSet<String>();
        for(int i=0;i<templateObjects.length();i++){
            try {
                JSONObject obj=templateObjects.getJSONObject(i);
                String file = obj.getString("file").replace("\\","");
                String custom_texture_drawable=obj.getString("custom_texture_drawable").replace("\\","");
                String custom_texture_blend_drawable=obj.getString("custom_texture_blend_drawable").replace("\\","");
                if (!file.equals(""))
                    textureFiles.add(file);
                if (!custom_texture_drawable.equals(""))
                    textureFiles.add(custom_texture_drawable);
                if (!custom_texture_blend_drawable.equals(""))
                    textureFiles.add(custom_texture_blend_drawable);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return textureFiles;
    }

    /**
     * Runs on the main thread once fetchTemplate has finished, whether it succeeded or failed. The
     * progress dialog is closed first, so the spinner goes away even when nothing loads. The JSON
     * is parsed before clearCanvas, so text that cannot be parsed leaves the current design
     * untouched. A missing background key, however, is only found after the canvas has been
     * cleared. Every exception in the parsing block ends in the icon_loading_error toast.
     */
    private void applyTemplate(AtomicBoolean success, AtomicReference responseString){
        // The shared dialog is cancelled and the static field cleared only while the activity
        // still exists.
        if (!((Activity)context).isDestroyed()) {
            if (LogoMakerActivity.progressDialog != null) {
                LogoMakerActivity.progressDialog.cancel();
                LogoMakerActivity.progressDialog = null;
            }
        }
        if (!success.get()){
            Utils.showToast(context,context.getResources().getString(R.string.unable_to_fetch_data),Toast.LENGTH_LONG);
        }else {
            try {
                JSONArray templateObjects=null;
                JSONObject jObject = new JSONObject((String) responseString.get());

                try {
                    // A template without this array still loads its background settings;
                    // newState.items is then not reassigned below.
                    templateObjects = jObject.getJSONArray("templateObjects");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                editor.clearCanvas();

                // The fields below are written onto the object that getStateRef returns; it is not
                // passed to any setter afterwards.
                DesignState newState = editor.getStateRef();
                // Must be the same folder fetchTemplate downloads into, or the rewritten paths
                // would point at files that do not exist.
                String path = context.getDir("templateImages", Context.MODE_PRIVATE).getPath() + File.separator;

                String bg_custom_texture_drawable=jObject.getString("bg_custom_texture_drawable").replace("\\","");
                String bg_custom_texture_blend_drawable=jObject.getString("bg_custom_texture_blend_drawable").replace("\\","");
                // Only the last segment is kept. For example, a value of tex/wood.png becomes path
                // + "wood.png", which is where fetchTemplate saved it.
                if (!bg_custom_texture_drawable.equals(""))
                    bg_custom_texture_drawable=path+bg_custom_texture_drawable.substring(bg_custom_texture_drawable.lastIndexOf(File.separator)+1);
                if (!bg_custom_texture_blend_drawable.equals(""))
                    bg_custom_texture_blend_drawable=path+bg_custom_texture_blend_drawable.substring(bg_custom_texture_blend_drawable.lastIndexOf(File.separator)+1);

                if (templateObjects!=null){
                    // Bitmaps are decoded here from the local files, so this must run after the
                    // downloads in fetchTemplate.
                    newState.items = parseObjects(templateObjects);
                }

                // canvas size and background color
                newState.canvasWidth = jObject.getInt("canvas_width");
                newState.canvasHeight = jObject.getInt("canvas_height");
                newState.bgColor = jObject.getInt("bg_color");

                //texture
                newState.bgTextureDrawable=jObject.getInt("bg_texture_drawable");
                newState.bgCustomTextureDrawable=bg_custom_texture_drawable;
                newState.bgTextureScale = jObject.getInt("bg_texture_scale");
                newState.bgTextureTileMode = jObject.getInt("bg_texture_tile_mode");
                newState.bgTextureBlendDrawable=jObject.getInt("bg_texture_blend_drawable");
                newState.bgCustomTextureBlendDrawable=bg_custom_texture_blend_drawable;
                newState.bgTextureFilterAdjuster=jObject.getInt("bg_texture_filter_adjuster");
                newState.bgTextureFilterType=jObject.getString("bg_texture_filter_type");

                // gradient
                newState.bgGradient = jObject.getString("bg_gradient");
                // opacity
                newState.bgOpacity = jObject.getInt("bg_opacity");

                //border radius
                newState.bgBorderRadiusTopRight=jObject.getInt("bg_border_radius_top_right");
                newState.bgBorderRadiusTopLeft=jObject.getInt("bg_border_radius_top_left");
                newState.bgBorderRadiusBottomLeft=jObject.getInt("bg_border_radius_bottom_left");
                newState.bgBorderRadiusBottomRight=jObject.getInt("bg_border_radius_bottom_right");


                // The scale is reset before resizing, in the same order display uses for a direct
                // load.
                editor.setCanvasScale(1.0f);
                editor.setCanvasSize(newState.canvasWidth,newState.canvasHeight,true);

                editor.invalidate();
                editor.actionListener.onAction(7);
                editor.actionListener.onAction(8);
            } catch (Exception e) {
                Utils.showToast(context,context.getResources().getString(R.string.icon_loading_error),Toast.LENGTH_LONG);
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the executor thread made by loadTemplate, so the blocking network calls and file
     * writes stay off the main thread. The template URL is tried once with a default client. If
     * that call throws or returns a non-2xx status, it is retried once with Utils.createHttpClient
     * on the toHttps form of the URL. The success flag becomes true only after decryption, parsing
     * and every download have finished without an exception.
     */
    private void fetchTemplate(AtomicReference responseString, AtomicBoolean success) {

        // Bound to the main looper so that applyTemplate, which changes views and dialogs, runs on
        // the UI thread.
        Handler handler=new Handler(Looper.getMainLooper());

                try {
                    OkHttpClient client=new OkHttpClient();
                    Request request = new Request.Builder().url(Utils.adjustUrlScheme(url)).build();
                    Response response=null;
                    // Starts as true so that an exception from the first call, which skips the
                    // assignments below, still leads to the retry.
                    boolean isFailed = true;
                    try {
                        response = client.newCall(request).execute();
                        if (!response.isSuccessful())
                            isFailed = true;
                        else
                            isFailed = false;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // retry through the secure client
                    if (isFailed){
                        // The failed response is closed before the second request so that its
                        // connection is released.
                        if (response!=null)
                            response.close();
                        OkHttpClient c=Utils.createHttpClient();
                        Request r=new Request.Builder().url(Utils.toHttps(url)).build();
                        // The retry is not wrapped in its own catch: if it throws, control goes to
                        // the outer catch, success stays false and applyTemplate shows the fetch
                        // error.
                        response=c.newCall(r).execute();
                    }
                    if (response.isSuccessful()) {
                        if (response.body()!=null){
                            // The body is decrypted with a key from the string resources before it
                            // is stored. The stored plaintext is what applyTemplate parses again
                            // later.
                            responseString.set(ConfigLoader.decryptAes(response.body().string(),context.getResources().getString(R.string.template_json_key)));
                            try {
                                JSONObject jObject = new JSONObject((String) responseString.get());
                                try {
                                    // Without the array, only the background's files are fetched.
                                    JSONArray templateObjects = jObject.optJSONArray("templateObjects");

                                    String path = context.getDir("templateImages", Context.MODE_PRIVATE).getPath() + File.separator;

                                    // A set, so a file referenced by both the background and an
                                    // object, or by several objects, is downloaded once.
                                    Set textureFiles = new HashSet<String>();
                                    String bg_custom_texture_drawable = jObject.getString("bg_custom_texture_drawable").replace("\\", "");
                                    String bg_custom_texture_blend_drawable = jObject.getString("bg_custom_texture_blend_drawable").replace("\\", "");
                                    if (!bg_custom_texture_drawable.equals(""))
                                        textureFiles.add(bg_custom_texture_drawable);
                                    if (!bg_custom_texture_blend_drawable.equals(""))
                                        textureFiles.add(bg_custom_texture_blend_drawable);

                                    if (templateObjects != null) {
                                        textureFiles.addAll(collectTextureFiles(templateObjects));
                                    }
                                    // Files are saved under their last path segment, matching what
                                    // applyTemplate and parseObjects expect. An IOException from
                                    // downloadFile reaches the catch below, so the remaining files
                                    // are skipped and success stays false. A false return, meaning
                                    // a non-2xx status, is ignored and the loop continues.
                                    for (Object fileName : textureFiles) {
                                        downloadFile((String) fileName, path + ((String) fileName).substring(((String) fileName).lastIndexOf(File.separator) + 1));
                                    }
                                    // download fonts
                                    Set fontFileNames = new HashSet<String>();
                                    if (templateObjects != null) {
                                        fontFileNames.addAll(collectTypefaces(templateObjects));
                                    }
                                    for (Object fileName : fontFileNames) {
                                        // Fonts go to Utils.webFontsDirectory under their last segment, the
                                        // path parseObjects gives custom_typeface.
                                        downloadFile((String) fileName, Utils.webFontsDirectory + File.separator + ((String) fileName).substring(((String) fileName).lastIndexOf(File.separator) + 1));
                                    }
                                    success.set(true);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else
                        response.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posted after the outer try, so the dialog is closed after any caught failure
                // too.
                handler.post(() -> applyTemplate(success,responseString));


    }

    /**
     * With directLoad nothing is downloaded. The canvas is cleared and resized to the stored width
     * and height, and the canvas sizes and template list dialogs are dismissed.
     */
    public void display(){
        if (this.directLoad){
            editor.clearCanvas();
            editor.setCanvasScale(1.0f);
            editor.setCanvasSize(getCanvasWidth(),getCanvasHeight(),true);
            Utils.dismissDialog(canvasSizesDialog);
            Utils.dismissDialog(templateListDialog);
        }else{
            // In this path the dialogs are not dismissed here. The call returns at once, and the
            // work continues on the background thread and then in applyTemplate.
            loadTemplate();
        }
    }

    /**
     * Returns true without any network call when the target file already exists. Because a file is
     * only created once its whole body is in memory, and is deleted if the write fails, an
     * existing file is taken as a completed download. Returns false on a non-2xx status. Throws
     * IOException when the retry call or the write fails.
     */
    public boolean downloadFile(String fileURL, String path) throws IOException {
        if ((new File(path)).exists())
            return true;

        OkHttpClient client=null;
        // The choice depends on the URL as given, before adjustUrlScheme changes it for the
        // request below.
        if (URLUtil.isHttpsUrl(fileURL)){
            // https downloads use TLS 1.2 with a fixed set of cipher suites
            ConnectionSpec cs=new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                    .build();
            client = new OkHttpClient.Builder()
                    .connectionSpecs(Collections.singletonList(cs))
                    .build();
        }else{
            client = new OkHttpClient();
        }
        Response response=null;
        boolean isFailed = false;
        Request request = new Request.Builder().url(Utils.adjustUrlScheme(fileURL)).build();
        try{
            response = client.newCall(request).execute();
            isFailed = !response.isSuccessful();
        }catch (Exception e){
            e.printStackTrace();
            isFailed=true;
        }
        // retry through the secure client
        if (isFailed){
            if (response!=null)
                response.close();
            OkHttpClient c=Utils.createHttpClient();
            Request r=new Request.Builder().url(Utils.toHttps(fileURL)).build();
            response=c.newCall(r).execute();
        }
        if (response.isSuccessful()) {
            // The whole body is read before the file is made, so a download cut off mid-way
            // leaves no file behind, and is fetched again next time; so is one whose write fails.
            byte[] body = response.body().bytes();
            try (FileOutputStream fo=new FileOutputStream(path)) {
                fo.write(body);
            } catch (IOException e) {
                new File(path).delete();
                throw e;
            }
        }else {
            // The failed response is closed before returning, so its connection is not held.
            response.close();
            return false;
        }

        return true;
    }

    public Integer getCanvasHeight() {
        return this.canvasHeight;
    }

    public Integer getCanvasWidth() {
        return this.canvasWidth;
    }

    /**
     * Turns each template entry into an editor object. Every common key is read first; if one is
     * missing, the JSONException is logged and that entry skipped. The kind is chosen in order: a
     * non-empty txt makes a TextObject; otherwise a non-empty file makes a PictureObject;
     * otherwise non-empty svg_data makes an SvgLogoObject. An entry with none of these adds
     * nothing. An entry with both txt and file becomes text. Shared attributes are applied after
     * construction.
     */
    public Vector parseObjects(JSONArray templateObjects){
        Vector items = new Vector();
        String path = context.getDir("templateImages", Context.MODE_PRIVATE).getPath() + File.separator;

        for(int i=0;i<templateObjects.length();i++){
            try {
                JSONObject obj=templateObjects.getJSONObject(i);
                String file = obj.getString("file").replace("\\","");
                String custom_texture_drawable=obj.getString("custom_texture_drawable").replace("\\","");
                String custom_texture_blend_drawable=obj.getString("custom_texture_blend_drawable").replace("\\","");
                String custom_typeface=obj.getString("custom_typeface").replace("\\","");
                // The same last-segment rewrite as applyTemplate; for example, img/cat.png becomes
                // path + "cat.png".
                if (!file.equals(""))
                    file=path+file.substring(file.lastIndexOf(File.separator)+1);
                if (!custom_texture_drawable.equals(""))
                    custom_texture_drawable=path+custom_texture_drawable.substring(custom_texture_drawable.lastIndexOf(File.separator)+1);
                if (!custom_texture_blend_drawable.equals(""))
                    custom_texture_blend_drawable=path+custom_texture_blend_drawable.substring(custom_texture_blend_drawable.lastIndexOf(File.separator)+1);
                if (!custom_typeface.equals("")){
                    custom_typeface=Utils.webFontsDirectory+File.separator+custom_typeface.substring(custom_typeface.lastIndexOf(File.separator)+1);
                    // refresh fonts only when a custom typeface is used
                    ((LogoMakerActivity) context).refreshCustomFonts(false);
                }
                // Expected as "x,y", for example "120,340", giving two parts that are parsed with
                // Integer.parseInt only after the kind is chosen. A value such as "120.5" or a
                // missing comma fails inside the inner try and drops just this entry.
                String[] position=obj.getString("position").split(",");
                // parseFloat throws NumberFormatException for text it cannot read. That is not a
                // JSONException, so the catch below does not take it; it leaves parseObjects and
                // applyTemplate shows its error toast.
                float rotation=Float.parseFloat(obj.getString("rotation"));
                float scale=Float.parseFloat(obj.getString("scale"));
                String txt=obj.getString("txt");
                String svg_data=obj.getString("svg_data");
                int stroke_color=obj.getInt("stroke_color");
                int stroke_width=obj.getInt("stroke_width");
                // Only the value 1 counts as true; any other integer gives false. The same rule
                // applies to bold, italic, locked and both flips.
                boolean stroke_only=obj.getInt("stroke_only")==1?true:false;
                float shadow_radius=Float.parseFloat(obj.getString("shadow_radius"));
                int shadow_x=obj.getInt("shadow_x");
                int shadow_y=obj.getInt("shadow_y");
                int shadow_color=obj.getInt("shadow_color");
                int opacity=obj.getInt("opacity");

                int texture_drawable=obj.getInt("texture_drawable");

                int rotation_3d_x=obj.getInt("rotation_3d_x");
                int rotation_3d_y=obj.getInt("rotation_3d_y");
                int depth_size_3d=obj.getInt("depth_size_3d");

                int texture_scale=obj.getInt("texture_scale");
                int texture_tile_mode=obj.getInt("texture_tile_mode");
                int blend_with_color=obj.getInt("blend_with_color");

                float width_ratio=Float.parseFloat(obj.getString("width_ratio"));
                float height_ratio=Float.parseFloat(obj.getString("height_ratio"));
                float skew_x=Float.parseFloat(obj.getString("skew_x"));
                float skew_y=Float.parseFloat(obj.getString("skew_y"));

                int texture_blend_drawable=obj.getInt("texture_blend_drawable");
                int texture_filter_adjuster=obj.getInt("texture_filter_adjuster");
                String texture_filter_type=obj.getString("texture_filter_type");

                // any failure while building the object is logged and the object skipped
                try {
                    if (texture_filter_type==null)
                        texture_filter_type="";

                    ImageObject io;
                    if (txt.length() > 0){
                        // These keys are read only for text entries, so a missing one drops only
                        // text objects, through the catch at the end of this block.
                        float text_size=Float.parseFloat(obj.getString("text_size"));
                        int color=obj.getInt("color");
                        int typeface=obj.getInt("typeface");
                        boolean bold=obj.getInt("bold")==1?true:false;
                        boolean italic=obj.getInt("italic")==1?true:false;
                        int letter_spacing=obj.getInt("letter_spacing");
                        int line_height=obj.getInt("line_height");
                        int curve_height=obj.getInt("curve_height");
                        int wave_height=obj.getInt("wave_height");
                        int circular_degree=obj.getInt("circular_degree");
                        int align_text=obj.getInt("align_text");
                        int underline=obj.getInt("underline");

                        String gradient=obj.getString("gradient");
                        if (gradient==null)
                            gradient="";
                        int x = Integer.parseInt(position[0]);
                        int y = Integer.parseInt(position[1]);
                        io = new TextObject(x,y,text_size,color,typeface,custom_typeface,txt, bold, italic,underline,letter_spacing,line_height,curve_height,wave_height,circular_degree,align_text,gradient,context);
                        // Text and SVG objects get scale and rotation after construction, while
                        // PictureObject receives them in its constructor.
                        io.setScaleIfValid(scale);
                        io.setRotation(rotation);
                    }else if(file.length() > 0){
                        Bitmap bitmap=null;
                        try{
                            // Decodes the copy fetchTemplate saved locally. BitmapFactory returns
                            // null when the file is missing or cannot be decoded. An
                            // OutOfMemoryError is recorded to Crashlytics along with the template
                            // id.
                            bitmap=BitmapFactory.decodeFile(file);
                        }catch(OutOfMemoryError e){
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().log("CustomTemplateModel OutOfMemoryError, Template ID: "+ this.getTemplateId());
                        }
                        // Without a bitmap the entry is skipped, and the loop moves on to the next
                        // index.
                        if (bitmap==null)
                            continue;
                        int x = Integer.parseInt(position[0]);
                        int y = Integer.parseInt(position[1]);
                        io = new PictureObject(bitmap,x,y,rotation,scale,file, this.context);
                    }
                    else if (svg_data.length()>0){
                        float svg_size = Float.parseFloat(obj.getString("svg_size"));
                        int svg_version = Integer.parseInt(obj.getString("svg_version"));

                        int x = Integer.parseInt(position[0]);
                        int y = Integer.parseInt(position[1]);
                        io = new SvgLogoObject(svg_data, svg_size, x, y, 1, 1,
                                shadow_radius, shadow_x,shadow_y,shadow_color,opacity,texture_scale,texture_tile_mode,stroke_width,stroke_color,stroke_only,texture_filter_adjuster,texture_filter_type,custom_texture_drawable,custom_texture_blend_drawable, texture_drawable, texture_blend_drawable,depth_size_3d,width_ratio,height_ratio,blend_with_color,svg_version,this.context);
                        io.setScaleIfValid(scale);
                        io.setRotation(rotation);
                    }else
                        io=null;
                    if (io!=null) {
                        // Applied to every kind of object, so each entry needs these three keys as
                        // well; if one is missing, the object is dropped by the catch below.
                        io.locked = obj.getInt("locked") == 1 ? true : false;
                        io.setFlipHorizontal(obj.getInt("flip_horizontal") == 1 ? true : false);
                        io.setFlipVertical(obj.getInt("flip_vertical") == 1 ? true : false);

                        io.setStrokeColor(stroke_color);
                        io.setStrokeWidth(stroke_width);
                        io.setStrokeOnly(stroke_only);
                        io.setShadowRadius(shadow_radius);
                        io.setShadowX(shadow_x);
                        io.setShadowY(shadow_y);
                        io.setShadowColor(shadow_color);
                        io.setOpacity(opacity);

                        io.setTextureFilterAdjuster(texture_filter_adjuster);
                        io.setTextureFilterType(texture_filter_type);
                        io.setCustomTextureDrawable(custom_texture_drawable);
                        io.setCustomTextureBlendDrawable(custom_texture_blend_drawable);

                        //3d
                        io.setRotation3dX(rotation_3d_x);
                        io.setRotation3dY(rotation_3d_y);
                        io.setDepthSize3d(depth_size_3d);

                        io.setWidthRatio(width_ratio);
                        io.setHeightRatio(height_ratio);
                        io.setSkewX(skew_x);
                        io.setSkewY(skew_y);

                        io.setTextureBlendDrawable(texture_blend_drawable);
                        io.setTextureScale(texture_scale);
                        io.setTextureTileMode(texture_tile_mode);
                        io.setTextureDrawable(texture_drawable);

                        items.add(io);
                    }
                } catch (Exception e) {
                    // Only a message with the template id is logged; the exception itself is not
                    // recorded.
                    FirebaseCrashlytics.getInstance().log("CustomTemplateModel Exception, Template ID: "+ this.getTemplateId());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return items;
    }

    public String getUrl() {
        return url;
    }
    public int getTemplateId() {
        return templateId;
    }
    public String getPreviewUrl() {
        return previewUrl;
    }

    /**
     * Worked examples: id 12 gives true unless the reseller license flag is set, id 10 gives
     * false, and id 0 gives false even though its aligned field is true.
     */
    public boolean isAvailable() {
        if (LogoMakerActivity.resellerLicensePurchased)
            return false;
        if (this.templateId==0)
            return false;
        return aligned;
    }

    /**
     * Must be called on the main thread, because it creates and shows a dialog. The success flag
     * and the response string are made fresh on each call and passed to the background task, which
     * fills them for applyTemplate.
     */
    void loadTemplate() {
        final AtomicBoolean success = new AtomicBoolean(false);
        final AtomicReference responseString = new AtomicReference("");
        // Stored in a static field so that applyTemplate can cancel it and set it back to null. It
        // is created even when it is not shown.
        LogoMakerActivity.progressDialog = new LoadingDialog((Activity) context);
        LogoMakerActivity.progressDialog.setMessage(context.getResources().getString(R.string.please_wait));
        LogoMakerActivity.progressDialog.setTitle(context.getResources().getString(R.string.template_loading));
        // The dialog is shown only while the activity is not finishing and the application reports
        // it as visible. Otherwise the load still runs without a visible dialog.
        if (!((Activity) context).isFinishing() && DraviDexApplication.isActivityVisible()) {
            LogoMakerActivity.progressDialog.show();
        }
        // Set after show, so the user cannot dismiss the dialog while the template loads; only
        // applyTemplate closes it.
        LogoMakerActivity.progressDialog.setCancelable(false);

        // Each load gets its own single-thread executor, keeping the network calls off the main
        // thread; its thread ends once the template is fetched.
        ExecutorService executor= Executors.newSingleThreadExecutor();
        executor.execute(() -> fetchTemplate(responseString,success));
        executor.shutdown();
    }

    /**
     * Switches the activity to the tab at index 0; context must be a LogoMakerActivity for the
     * cast.
     */
    public void openFirstTab() {
        ((LogoMakerActivity) context).openTab(0);
    }

}
