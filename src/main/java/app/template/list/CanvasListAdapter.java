/*
 * Shows the available canvas sizes and, on a tap, either resizes the editor, opens the special
 * canvas or opens a dialog listing templates for that size. Each time the template dialog shows,
 * setupDialogContent builds a fresh list and TemplateGridAdapter, attaches a CanvasScrollListener
 * and loads page 0. loadTemplates hands each page to a worker thread running loadPage, which
 * fetches the page and posts its entries to onLoadFinished on the main thread. The fields
 * templates, gridAdapter, scrollListener and recyclerView are replaced on every show and are
 * shared with CanvasScrollListener, which loads later pages.
 */
package app.template.list;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import account.ConfigLoader;
import account.EndlessScrollListener;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dravidex.logoplus.DraviDexApplication;
import com.dravidex.logoplus.R;
import com.dravidex.logoplus.Utils;
import com.dravidex.logoplus.activity.LogoMakerActivity;
import com.dravidex.logoplus.designobjects.LogoEditor;

import dialog2.CustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class CanvasListAdapter extends RecyclerView.Adapter {

    /**
     * Holds TemplateInfo entries; bindCanvasItem casts each element, so an element of any other
     * type fails when it is bound.
     */
    ArrayList items;
    CustomDialog canvasSizesDialog;
    CustomDialog dialog;
    CustomDialog templateDialog;
    LogoEditor editor;
    Context context;

    /**
     * Replaced on every dialog show; the grid adapter keeps this same instance, so entries added
     * in onLoadFinished appear in the grid after its notification.
     */
    private List templates;
    private TemplateGridAdapter gridAdapter;
    private EndlessScrollListener scrollListener;

    /**
     * Package-visible so CanvasScrollListener can post grid refreshes on it; set in
     * setupDialogContent.
     */
    RecyclerView recyclerView;

    public CanvasListAdapter(ArrayList items, CustomDialog canvasSizesDialog, CustomDialog dialog, CustomDialog templateDialog, LogoEditor editor, Context context) {
        this.items = items;
        this.canvasSizesDialog = canvasSizesDialog;
        this.dialog = dialog;
        this.templateDialog = templateDialog;
        this.editor = editor;
        this.context = context;
    }

    /**
     * Gives CanvasScrollListener the current grid adapter; this is null until the template dialog
     * has been shown once.
     */
    static TemplateGridAdapter getGridAdapter(CanvasListAdapter adapter) {
        return adapter.gridAdapter;
    }

    public static class CanvasViewHolder extends RecyclerView.ViewHolder {

        ImageView canvasImage;
        TextView canvasName;

        public CanvasViewHolder(View itemView) {
            super(itemView);
            canvasImage = (ImageView) itemView.findViewById(R.id.canvasImage);
            canvasName = (TextView) itemView.findViewById(R.id.canvasName);
        }
    }

    @Override
    public CanvasListAdapter.CanvasViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // With a null parent the item root's layout_* attributes are not applied, so
        // bindCanvasItem sets the image size itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_canvas_list_item, null);
        return new CanvasListAdapter.CanvasViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CanvasViewHolder holder = (CanvasViewHolder) viewHolder;
        bindCanvasItem(holder, position);
    }

    public void bindCanvasItem(CanvasViewHolder holder, final int position) {

        final TemplateInfo t = (TemplateInfo) items.get(position);

        holder.itemView.setOnClickListener(v->onTemplateClick(t, v));

        holder.canvasName.setText(t.getTitle());

        // The size dialog's width is split by the column count and reduced by a 20dp margin, e.g.
        // width 900, span 3 and a margin of 60px give 240.
        int maxSize = (int)(canvasSizesDialog.getCustomView().getWidth() / context.getResources().getInteger(R.integer.custom_canvas_list_span_count) - Utils.dpToPx(20));
        int width = maxSize;
        int height = maxSize;

        // keep the canvas aspect ratio inside a square of maxSize
        if(t.getWidth() > t.getHeight()) {
            width = maxSize;
            // Integer math: maxSize 240 with an 800x400 canvas gives a height of 120, while square
            // canvases skip both branches and stay maxSize by maxSize.
            height = (maxSize * t.getHeight())/t.getWidth();
        } else if(t.getWidth() < t.getHeight()) {
            height = maxSize;
            width = (maxSize * t.getWidth())/t.getHeight();
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        holder.canvasImage.setLayoutParams(params);

    }

    /**
     * Chooses by template type: 45 closes the size dialog and opens the special canvas, 1 resets
     * the editor to the tapped size, and any other type opens the template dialog. Exceptions,
     * including a context that is not a LogoMakerActivity, are reported to Crashlytics rather than
     * thrown.
     */
    private void onTemplateClick(TemplateInfo t, View v)
    {
        try {

            if(t.getType() == 45) {
                Utils.dismissDialog(canvasSizesDialog);
                ((LogoMakerActivity)context).openSpecialCanvas(true);
            }
            else if (t.getType() == 1) {
                editor.clearCanvas();
                // The canvas is cleared first, so the new size starts from an empty canvas.
                editor.setCanvasSize(t.getWidth(), t.getHeight(), true);
                Utils.dismissDialog(canvasSizesDialog);
            } else {

                // The listener is set before show, so setupDialogContent runs with the tapped
                // template on every show; a later tap replaces it.
                dialog.setOnShowListener(dialogInterface -> setupDialogContent(t, dialogInterface));
                // If the activity is finishing or the visibility flag is off, the tap has no visible
                // effect.
                if (!((Activity) context).isFinishing() && DraviDexApplication.isActivityVisible()) {
                    dialog.show();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }

    private void setupDialogContent(TemplateInfo t, DialogInterface dialogInterface)
    {
        dialog.setTitle(t.getTitle());
        View content = dialog.getCustomView();
        // A fresh list per show. loadPage's entries are added to it on the main thread, where the
        // grid reads it.
        templates = Collections.synchronizedList(new ArrayList());
        recyclerView = (RecyclerView)content.findViewById(R.id.recyclerViewTemplatesList);

        // The same dialog view serves every type, so the all-logos button is hidden explicitly for
        // types other than 101 rather than left as an earlier show set it.
        if(t.getType() == 101) {
            content.findViewById(R.id.allLogos).setVisibility(View.VISIBLE);
            content.findViewById(R.id.allLogos).setOnClickListener(v->openAllLogos(v));
        }
        else content.findViewById(R.id.allLogos).setVisibility(View.GONE);


        int span = context.getResources().getInteger(R.integer.template_list_span_count);
        if(t.getType() == 101)
            span = context.getResources().getInteger(R.integer.template_list_span_count_logos);

        LogoMakerActivity.NpaGridLayoutManager gridlayout = new LogoMakerActivity.NpaGridLayoutManager(context, span);

        recyclerView.setLayoutManager(gridlayout);
        recyclerView.setHasFixedSize(true);
        // Each cell gets the size dialog's width divided by the column count, e.g. 900 over 3
        // gives 300.
        gridAdapter = new TemplateGridAdapter(templates, canvasSizesDialog.getCustomView().getWidth()/span);
        recyclerView.setAdapter(gridAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The listener keeps t so that later pages request the same template type as page 0.
        scrollListener = new CanvasScrollListener(this, gridlayout, t);
        scrollListener.setOnlyLoadOnDownScroll(true);
        // the listener of an earlier show would load pages of its own type
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(scrollListener);

        // Page 0 clears the list, and its results start with the entry built from the template
        // size, ahead of the fetched ones.
        loadTemplates(0, t);
    }

    /**
     * Notifies the activity, closes both dialogs and opens a square canvas at scale 1 whose side
     * is the screen's shorter side, e.g. 1080x1920 gives 1080x1080.
     */
    private void openAllLogos(View v) {
        ((LogoMakerActivity)context).onAllLogosSelected();
        Utils.dismissDialog(canvasSizesDialog);
        Utils.dismissDialog(dialog);

        int width = Math.min(LogoMakerActivity.screenWidth, LogoMakerActivity.screenHeight);
        editor.clearCanvas();
        editor.setCanvasScale(1.0f);
        editor.setCanvasSize(width, width, true);
    }

    /**
     * Marks the listener as loading until onLoadFinished clears it. It needs scrollListener,
     * templates and the dialog's views, which setupDialogContent creates, so it must not run
     * before the dialog has been shown.
     */
    void loadTemplates(int page, final TemplateInfo templateInfo)
    {
        scrollListener.setLoading(true);
        // Written by the worker thread and read by onLoadFinished on the main thread; it becomes
        // true only when the page held at least one entry.
        final AtomicBoolean loaded = new AtomicBoolean(false);
        final ProgressBar loadingBar = (ProgressBar)dialog.getCustomView().findViewById(R.id.loadingBar);
        loadingBar.setVisibility(View.VISIBLE);

        // Runs on the calling thread, before the page's entries are added, so page 0 starts from an
        // empty list.
        if(page == 0)
            templates.clear();

        // Each call starts its own single-thread executor, keeping the network work off the main
        // thread; its thread ends once the page is loaded.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> loadPage(page, templateInfo, loaded, loadingBar));
        // shutdown still lets the queued task run to completion and accepts no further tasks.
        executorService.shutdown();
    }

    /**
     * Runs on the worker thread. It gathers entries in a local list, POSTs template_type and page,
     * decrypts and parses the body, then posts onLoadFinished after the try, so that callback runs
     * even when the fetch throws.
     */
    private void loadPage(int page, final TemplateInfo templateInfo, AtomicBoolean loaded, ProgressBar loadingBar)
    {
        Handler handler = new Handler(Looper.getMainLooper());
        // The page's entries, added to the grid's list on the main thread with its notification.
        List added = new ArrayList();
        try {

            // The first page begins with an entry built with id 0, empty data and preview, and
            // true in the position where fetched entries pass false, sized from the chosen
            // template.
            if(page == 0) {
                CustomTemplateModel t = new CustomTemplateModel(0, "", "", editor, context, canvasSizesDialog, dialog, templateDialog, true, templateInfo.getWidth(), templateInfo.getHeight(), templateInfo.getType());
                added.add(t);
            }

            OkHttpClient client = new OkHttpClient();
            FormBody.Builder builder = new FormBody.Builder();
            FormBody body = builder
                    .add("template_type", ""+templateInfo.getType())
                    .add("page", Integer.toString(page))
                    .build();

            // build the request with the url and pass the request body
            Request request = new Request.Builder()
                    .url(Utils.adjustUrlScheme(context.getResources().getString(R.string.templates_json_url)))
                    .post(body)
                    .build();
            // execute this request
            Response response = null;
            // One retry is triggered if isSuccessful() returns false or if the first request throws.
            boolean isFailed = false;
            try {
                response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    isFailed = true;
                }
            } catch (Exception e){ e.printStackTrace(); isFailed = true; }

            // retry with the fallback url and client
            if (isFailed) {
                // A failed response is closed before the retry so that its connection is released.
                if (response != null)
                    response.close();
                // The retry uses toHttps and a client from createHttpClient. If it throws, the
                // outer catch ends the load with loaded still false.
                request = new Request.Builder()
                        .url(Utils.toHttps(context.getResources().getString(R.string.templates_json_url)))
                        .post(body)
                        .build();
                OkHttpClient retryClient = Utils.createHttpClient();
                response = retryClient.newCall(request).execute();
            }

            // if the request was successful, parse the response body
            if (response.isSuccessful()) {
                // The body is decrypted with the key from resources before it is parsed as JSON.
                String result = response.body().string();
                result = ConfigLoader.decryptAes(result, context.getResources().getString(R.string.template_json_key));
                JSONObject data = new JSONObject(result);

                // getJSONArray throws when "logos" is missing, which ends the load in the outer
                // catch with loaded still false.
                JSONArray jsonArray = data.getJSONArray("logos");

                if(jsonArray != null && jsonArray.length() != 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject entry = jsonArray.getJSONObject(i);
                        CustomTemplateModel template = new CustomTemplateModel(entry.getInt("id"),
                                entry.getString("data"), entry.getString("preview"), editor, context, canvasSizesDialog, dialog, templateDialog, false, templateInfo.getWidth(), templateInfo.getHeight(), templateInfo.getType());
                        added.add(template);
                    }
                    // An empty logos array leaves loaded false, so page 0 falls back to a blank
                    // canvas. A parse failure partway through also leaves it false, although the
                    // entries parsed so far are still posted.
                    loaded.set(true);
                }
            } else
                response.close();
        } catch (Exception e){
            e.printStackTrace();
        }
        handler.post(()->onLoadFinished(loadingBar, loaded, page, templateInfo, added));
    }

    /**
     * Runs on the main thread, so adding to templates and notifying the grid happen on the thread
     * that draws it.
     */
    private void onLoadFinished(ProgressBar loadingBar, AtomicBoolean loaded, int page, TemplateInfo templateInfo, List added)
    {
        loadingBar.setVisibility(View.GONE);
        // The whole set is refreshed because the worker gathered an unknown number of entries.
        templates.addAll(added);
        gridAdapter.notifyDataSetChanged();
        // nothing could be loaded for the first page: open a blank canvas of the template size
        if(!loaded.get() && page == 0) {
            editor.clearCanvas();
            editor.setCanvasSize(templateInfo.getWidth(), templateInfo.getHeight(), true);
            Utils.dismissDialog(canvasSizesDialog);
            Utils.dismissDialog(dialog);
        }

        // Reached on every outcome, including a failed page, so the listener is never left marked
        // as loading.
        scrollListener.setLoading(false);
    }
}
