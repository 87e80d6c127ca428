/*
 * Wraps calls to one remote user-functions endpoint: sign-up, login, password reset, account
 * deletion, and loading a user's logos into a grid. Each public method starts the network work on
 * a new single-thread executor through BackgroundTask. That work posts a form whose "function"
 * field picks the server action, parses the JSON reply, and then goes back through
 * BackgroundTask.runOnMainThread to report a numeric code to the AccountCallback. Results cross
 * threads in an AtomicBoolean, and register and login also share the lastError field, which is
 * cleared before the background work starts and read by the done handler. A successful register or
 * login copies the token and email into LogoMakerActivity's static fields and SharedPreferences,
 * and login also stores license flags.
 */
package account;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dravidex.logoplus.R;
import com.dravidex.logoplus.Utils;
import com.dravidex.logoplus.activity.LogoMakerActivity;

import tasks.BackgroundTask;

import dialog2.CustomDialog;

import drafts.DraftsDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import text.GoldenIconAdapter;
import text.LogoItem;

/**
 * Holds only the resources, preferences and callback given at construction. Every request reads
 * its URL from the same string resource, so all five operations go to one endpoint.
 */
public class AccountManager {

    /**
     * Message for the last failed register or login, ending in a newline. It is passed as the
     * error text of result code 6. runForgotPassword declares a local of the same name, so a
     * password reset never reads or changes this field.
     */
    String lastError;

    /**
     * Receives the outcome of every operation on the main thread. Codes: 1 or 6 for register and
     * login, 3 or 4 for a password reset, 7 or 8 for deletion, and 9 when loading logos fails.
     */
    public interface AccountCallback{
        /**
         * The error text is empty for every code except 6 and 4, and even for those it can be
         * empty when the server sent no code that maps to a message.
         */
        void onResult(int success, String error);
    }

    Resources resources;
    SharedPreferences preferences;
    AccountCallback callback;

    /**
     * Nothing is validated here. The resources must provide user_functions_url and the token key
     * string, because every operation reads them.
     */
    public AccountManager(Resources resources, SharedPreferences preferences , AccountCallback callback) {
        this.resources = resources;
        this.preferences = preferences;
        this.callback = callback;
    }

    public void register(String email , String password) {
        // This reset must happen before the background task starts, because onRegisterDone reads
        // the field once the task ends. A stale message from an earlier login or register would
        // otherwise show up again.
        lastError = "";

        // Each call creates its own executor, so two quick register calls run at the same time and
        // write the same lastError field.
        BackgroundTask.runInBackground(()->runRegister(email, password),
                Executors.newSingleThreadExecutor());

    }

    /**
     * Sends the sign-up form with an empty logo_ids field and the stored purchase data and
     * signature pairs from Utils. It then maps any server error code to a message and stores the
     * returned token and email.
     */
    private void runRegister(String email , String password) {

        // A mutable holder is needed because the lambda given to runOnMainThread may only capture
        // effectively final locals. It starts false, so any path that never sets it reports
        // failure.
        final AtomicBoolean success = new AtomicBoolean(false);

        try {
            //Create client
            OkHttpClient httpClient = new OkHttpClient();

            //Create request body
            FormBody body = new FormBody.Builder()
                    .add("function", "register")
                    .add("email", email)
                    .add("password", password)
                    .add("logo_ids", "")
                    .add("purchase_data_premium", Utils.premiumPurchaseData)
                    .add("signature_premium", Utils.premiumSignature)
                    .add("purchase_data_exclusive", Utils.exclusivePurchaseData)
                    .add("signature_exclusive", Utils.exclusiveSignature)
                    .add("purchase_data_golden", Utils.goldenPurchaseData)
                    .add("signature_golden", Utils.goldenSignature)
                    .add("purchase_data_reseller", Utils.resellerPurchaseData)
                    .add("signature_reseller", Utils.resellerSignature)
                    .add("purchase_data_noads", Utils.noAdsPurchaseData)
                    .add("signature_noads", Utils.noAdsSignature).build();

            // Create request for remote resource.
            Request request = new Request.Builder().url(resources.getString(R.string.user_functions_url)).post(body).build();

            //Execute request and get response
            Response response = null;

            // Fallback rule: an IOException, or a first response that fails the same check used
            // below, sends the request again through Utils.createHttpClient(), rebuilt with the
            // same body. An IOException from that second attempt is not caught here; it reaches
            // the outer catch and is reported as a failure.
            boolean shouldUseBackupHost = false;

            // The first attempt uses a plain OkHttpClient. Only the retry goes through
            // Utils.createHttpClient().
            try {
                //Get response and fall back if the request was not successful
                response = httpClient.newCall(request).execute();

                if(!response.isSuccessful()) {
                    // The failed response is closed before the retry so its connection is not left
                    // open while a second response is read.
                    response.close();

                    shouldUseBackupHost = true;
                }
            } catch(IOException e) {
                shouldUseBackupHost = true;
                //Fires if the request fails
                e.printStackTrace();
            }

            if(shouldUseBackupHost) {

                //Retry the request with the backup client
                response = Utils.createHttpClient().newCall(new Request.Builder().url(resources.getString(R.string.user_functions_url)).post(body).build()).execute();
            }

            // If the retry also fails, the else branch closes it and reports failure without
            // reading the body.
            if(response.isSuccessful()) {

                //Read the response body as a string
                String stringResponse = response.body().string();
                //Parse the response as JSON
                JSONObject userReturn = new JSONObject(stringResponse);
                //Parse android json array
                JSONArray jsonArray = userReturn.getJSONArray("android");

                //If there is an error map it to a message
                if(jsonArray.getJSONObject(0).has("error_code")) {
                    // The server answers with an "android" array, and only its first element is
                    // read. Codes 1 to 7 each pick a sign-up message. Each check reads the code
                    // again, so at most one matches, and the message ends in a newline.
                    if (jsonArray.getJSONObject(0).getString("error_code").equals("1"))
                        lastError = resources.getString(R.string.signup_error_1)+"\n";
                    if (jsonArray.getJSONObject(0).getString("error_code").equals("2"))
                        lastError = resources.getString(R.string.signup_error_2) +"\n";
                    if (jsonArray.getJSONObject(0).getString("error_code").equals("3"))
                        lastError = resources.getString(R.string.signup_error_3)+"\n";
                    if (jsonArray.getJSONObject(0).getString("error_code").equals("4"))
                        lastError = resources.getString(R.string.signup_error_4)+"\n";
                    if (jsonArray.getJSONObject(0).getString("error_code").equals("5"))
                        lastError = resources.getString(R.string.signup_error_5)+"\n";
                    if (jsonArray.getJSONObject(0).getString("error_code").equals("6"))
                        lastError = resources.getString(R.string.signup_error_6)+"\n";
                    if (jsonArray.getJSONObject(0).getString("error_code").equals("7"))
                        lastError = resources.getString(R.string.signup_error_7)+"\n";

                    // An error code outside 1 to 7 leaves lastError empty, but success is still
                    // false from its initial value. Such a reply is therefore reported as code 6
                    // with empty text.
                    if (!lastError.equals("")) success.set(false);
                }

                else success.set(true);

                //Parse token and email from api response and store those values in LogoMakerActivity
                LogoMakerActivity.authToken = jsonArray.getJSONObject(0).getString("token");
                // These reads run even when an error code was present. If either key is missing,
                // getString throws a JSONException, the outer catch sets failure, and nothing is
                // written to preferences.
                LogoMakerActivity.userEmail = jsonArray.getJSONObject(0).getString("email_address");

                //Put email and auth token into shared preferences
                SharedPreferences.Editor editor = preferences.edit();
                // These are the literal preference keys "useremail" and "token". apply() writes
                // them asynchronously, so the callback may run before they reach disk.
                editor.putString("useremail", LogoMakerActivity.userEmail);
                editor.putString("token", LogoMakerActivity.authToken);
                editor.apply();

            } else { response.close(); success.set(false); }

            //Fires if anything happens when loading from url
        } catch (IOException | JSONException e) {
            success.set(false);
            e.printStackTrace();
        }

        // The result is handed back on the main thread, so the callback can touch views.
        BackgroundTask.runOnMainThread(()-> onRegisterDone(success));
    }

    /**
     * Reads the shared lastError field rather than a copied value, so the message shown is the one
     * this object last stored.
     */
    private void onRegisterDone(AtomicBoolean success) {
        if(success.get())
            callback.onResult(1,"");
        else callback.onResult(6, lastError);
    }

    /**
     * Unlike register and login, this does not reset lastError. The reset flow keeps its message
     * in a local and passes it along explicitly.
     */
    public void forgotPassword(String email){
        BackgroundTask.runInBackground(()->runForgotPassword(email),
                Executors.newSingleThreadExecutor());
    }

    /**
     * Posts only the function name and email, using the same two-step fallback as register, and
     * reports code 3 or 4.
     */
    private void runForgotPassword(String email) {

        // Shadows the field of the same name. Its final value is copied into finalLastError before
        // the lambda captures it.
        String lastError="";

        final AtomicBoolean success = new AtomicBoolean(false);


        try {

            //Create client
            OkHttpClient httpClient = new OkHttpClient();

            //Create request body
            FormBody body = new FormBody.Builder()
                    .add("function", "forgot")
                    .add("email", email).build();

            // Create request for remote resource.
            Request request = new Request.Builder().url(resources.getString(R.string.user_functions_url)).post(body).build();

            //Execute request and get response
            Response response = null;
            boolean shouldUseBackupHost = false;

            try {
                //Get response and fall back if the request was not successful
                response = httpClient.newCall(request).execute();

                if(!response.isSuccessful()) {
                    response.close();

                    shouldUseBackupHost = true;
                }
            } catch(IOException e) {
                shouldUseBackupHost = true;
                //Fires if the request fails
                e.printStackTrace();
            }

            if(shouldUseBackupHost) {

                //Retry the request with the backup client
                response = Utils.createHttpClient().newCall(new Request.Builder().url(resources.getString(R.string.user_functions_url)).post(body).build()).execute();
            }

            // Only the first element of the "android" array is inspected. A reply without an
            // error_code counts as success.
            if(response.isSuccessful()) {
                //Read the response body as a string
                String stringResponse = response.body().string();
                //Parse the response as JSON
                JSONObject userReturn = new JSONObject(stringResponse);
                //Parse android json array
                JSONArray jsonArray = userReturn.getJSONArray("android");

                //If there is an error map it to a message
                if(jsonArray.getJSONObject(0).has("error_code")) {
                    // Codes 1 to 4 map to the password-reset messages.
                    if (jsonArray.getJSONObject(0).getString("error_code").equals("1"))
                        lastError = resources.getString(R.string.forgot_password_error_1) + "\n";
                    if (jsonArray.getJSONObject(0).getString("error_code").equals("2"))
                        lastError = resources.getString(R.string.forgot_password_error_2) + "\n";
                    if (jsonArray.getJSONObject(0).getString("error_code").equals("3"))
                        lastError = resources.getString(R.string.forgot_password_error_3) + "\n";
                    if (jsonArray.getJSONObject(0).getString("error_code").equals("4"))
                        lastError = resources.getString(R.string.forgot_password_error_4) + "\n";

                    // Success follows from whether a message was found. For example, error_code
                    // "9" matches none of the four checks, so lastError stays empty and the
                    // outcome is reported as success, code 3.
                    success.set(lastError.equals(""));
                }

                else success.set(true);
            } else { response.close(); success.set(false); }

            //Fires if anything happens when loading from url
        } catch (IOException | JSONException e) {
            success.set(false);
            e.printStackTrace();
        }

        // A copy is needed because lastError is reassigned above and so cannot be captured by the
        // lambda directly.
        String finalLastError = lastError;
        BackgroundTask.runOnMainThread(()-> onForgotDone(success, finalLastError));

    }

    /**
     * The error text is the value passed in, not the lastError field.
     */
    private void onForgotDone(AtomicBoolean success,String lastError) {
        if(success.get()) {
            callback.onResult(3,"");
        } else {
            callback.onResult(4, lastError);
        }
    }

    public void login(String email , String password) {
        // Cleared here for the same reason as in register, since onLoginDone reads the field after
        // the background task finishes.
        lastError = "";

        BackgroundTask.runInBackground(()->runLogin(email, password),
                Executors.newSingleThreadExecutor());

    }

    /**
     * Sends the credentials with the same purchase pairs as register, but without logo_ids. On
     * success it stores the token, email, has_single_golden and any license flags the server
     * reports.
     */
    private void runLogin(String email , String password) {

        final AtomicBoolean success = new AtomicBoolean(false);

        try {
            //Create client
            OkHttpClient httpClient = new OkHttpClient();

            //Create request body
            FormBody body = new FormBody.Builder()
                    .add("function", "login")
                    .add("email", email)
                    .add("password", password)
                    .add("purchase_data_premium", Utils.premiumPurchaseData)
                    .add("signature_premium", Utils.premiumSignature)
                    .add("purchase_data_exclusive", Utils.exclusivePurchaseData)
                    .add("signature_exclusive", Utils.exclusiveSignature)
                    .add("purchase_data_golden", Utils.goldenPurchaseData)
                    .add("signature_golden", Utils.goldenSignature)
                    .add("purchase_data_reseller", Utils.resellerPurchaseData)
                    .add("signature_reseller", Utils.resellerSignature)
                    .add("purchase_data_noads", Utils.noAdsPurchaseData)
                    .add("signature_noads", Utils.noAdsSignature).build();


            // Create request for remote resource.
            Request request = new Request.Builder().url(resources.getString(R.string.user_functions_url)).post(body).build();

            //Execute request and get response
            Response response = null;
            // Same fallback rule as in runRegister: an IOException or an unsuccessful first
            // response triggers one retry through Utils.createHttpClient().
            boolean shouldUseBackupHost = false;

            try {
                //Get response and fall back if the request was not successful
                response = httpClient.newCall(request).execute();

                if(!response.isSuccessful()) {
                    response.close();

                    shouldUseBackupHost = true;
                }
            } catch(IOException e) {
                shouldUseBackupHost = true;
                //Fires if the request fails
                e.printStackTrace();
            }

            if(shouldUseBackupHost) {

                //Retry the request with the backup client
                response = Utils.createHttpClient().newCall(new Request.Builder().url(resources.getString(R.string.user_functions_url)).post(body).build()).execute();
            }

            // The token and email are read only in the branch without an error code, unlike
            // register.
            if(response.isSuccessful()) {
                //Read the response body as a string
                String stringResponse = response.body().string();
                //Parse the response as JSON
                JSONObject userReturn = new JSONObject(stringResponse);
                //Parse android json array
                JSONArray jsonArray = userReturn.getJSONArray("android");

                //If there is an error map it to a message
                if(jsonArray.getJSONObject(0).has("error_code")) {
                    // Only code 1 has a message. Any other code still fails but leaves lastError
                    // empty.
                    if (jsonArray.getJSONObject(0).getString("error_code").equals("1"))
                        lastError = resources.getString(R.string.login_error_1) + "\n";
                    // Set explicitly so that any error code, matched or not, reports code 6.
                    success.set(false);
                } else {
                    //Parse token and email from api response and store those values in LogoMakerActivity
                    LogoMakerActivity.authToken = jsonArray.getJSONObject(0).getString("token");
                    LogoMakerActivity.userEmail = jsonArray.getJSONObject(0).getString("email_address");

                    //Put email and auth token into shared preferences
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("useremail", LogoMakerActivity.userEmail);
                    editor.putString("token", LogoMakerActivity.authToken);
                    // This getInt is outside the inner try. A missing or non-integer
                    // has_single_golden jumps to the outer catch and reports failure, and because
                    // apply() is never reached the edits are dropped. The static token and email
                    // assigned above stay set.
                    editor.putInt("has_single_golden",jsonArray.getJSONObject(0).getInt("has_single_golden"));

                    //Retrieve license levels from login data
                    try {
                        //Premium
                        if(jsonArray.getJSONObject(0).getInt("is_premium") == 1) {
                            // License flags are only ever turned on here, never cleared. A value
                            // other than 1 leaves the earlier stored state as it was.
                            LogoMakerActivity.premiumIconsPurchased = true;
                            editor.putBoolean("premium_icons_purchased", true);
                            LogoMakerActivity.adsEnabled = false;
                        }
                        //Exclusive
                        if(jsonArray.getJSONObject(0).getInt("is_exclusive") == 1) {
                            // This is the only license that does not also turn off adsEnabled.
                            LogoMakerActivity.exclusiveIconsPurchased = true;
                            editor.putBoolean("exclusive_icons_purchased", true);
                        }
                        //Golden Ratio
                        if(jsonArray.getJSONObject(0).getInt("is_golden") == 1) {
                            // A golden-ratio purchase turns ads off, the same as premium, reseller
                            // and no-ads.
                            LogoMakerActivity.goldenRatioPurchased = true;
                            editor.putBoolean("golden_ratio_purchased", true);
                            LogoMakerActivity.adsEnabled = false;
                        }
                        //Reseller Pack
                        if(jsonArray.getJSONObject(0).getInt("is_reseller") == 1) {
                            // The server sends only a yes or no for the reseller license, so the
                            // type is always stored as 3.
                            LogoMakerActivity.resellerLicensePurchased = true;
                            editor.putBoolean("reseller_purchased", true);
                            // The fixed type value 3 is what gets stored for any reseller account
                            // that logs in this way.
                            editor.putInt("reseller_license_type",3);
                            LogoMakerActivity.adsEnabled = false;
                        }

                        //No Ads
                        if(jsonArray.getJSONObject(0).getInt("is_noads") == 1) {
                            // If any of these keys is missing, the JSONException is caught just
                            // below. Flags checked before it are kept and later ones are skipped.
                            // For example, with is_premium=1 and no is_exclusive key, premium is
                            // recorded, the golden, reseller and no-ads checks never run, and
                            // login still succeeds.
                            LogoMakerActivity.noAdsPurchased = true;
                            editor.putBoolean("no_ads_purchased", true);

                            LogoMakerActivity.adsEnabled = false;
                        }

                        //Catch JSON exceptions here
                    } catch(JSONException e) {e.printStackTrace();}

                    // Runs whether or not the license block threw, so the token, email and any
                    // flags already set are saved together.
                    editor.apply();
                    success.set(true);
                }

            } else { response.close(); success.set(false); }

            //Fires if anything happens when loading from url
        } catch (IOException | JSONException e) {
            success.set(false);
            e.printStackTrace();
        }

        // The outcome is reported on the main thread with the code pair 1 or 6, the same as
        // register.
        BackgroundTask.runOnMainThread(()-> onLoginDone(success));
    }

    /**
     * The result is read after the background thread has finished writing it.
     */
    private void onLoginDone(AtomicBoolean success) {
        if(success.get())
            callback.onResult(1,"");
        else callback.onResult(6, lastError);
    }

    /**
     * Must run on the main thread, because it sets up the RecyclerView and shows the progress bar
     * before starting the background fetch. The dialog's custom view must contain loadingBar and
     * recyclerViewMyLogos.
     */
    public void loadLogos(CustomDialog dialog ,
                          Context context ,
                          GoldenIconAdapter.Listener listener ,
                          DraftsDialog draftsDialog) {
        // Reads the token under the key held in the token string resource, with "" when none is
        // stored. That empty token is still sent to the server.
        String token = preferences.getString(resources.getString(R.string.token), "");

        final AtomicBoolean success = new AtomicBoolean(false);

        //Get the dialog's content view
        View view = dialog.getCustomView();

        //Attempt to get user purchased items and display them
        ProgressBar progressBar = view.findViewById(R.id.loadingBar);

        // The adapter gets this same list, so filling it later on the main thread and notifying
        // the adapter is enough to show the logos.
        List<LogoItem> userLogos = new ArrayList<>();

        RecyclerView recyclerView = view.findViewById(R.id.recyclerViewMyLogos);

        // Gives one column for every 100dp of screen width, rounded down. For example, a 1080px
        // screen at 3x density gives 1080 / 300 = 3.6, so 3 columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, (int) Math.floor(LogoMakerActivity.screenWidth / Utils.dpToPx(100)));

        recyclerView.setLayoutManager(gridLayoutManager);
        GoldenIconAdapter mAdapter = new GoldenIconAdapter(userLogos , listener );
        recyclerView.setAdapter(mAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Joins the purchased logo IDs with a trailing comma. For example, [12, 40] becomes
        // "12,40,", and a null array sends "".
        String purchased = "";
        // getPurchasedLogos() is called again on every loop pass, so the array it returns must not
        // change during the loop.
        if(draftsDialog.getPurchasedLogos()!=null) {
            for (int i = 0; i < draftsDialog.getPurchasedLogos().length; i++) {
                purchased += draftsDialog.getPurchasedLogos()[i] + ",";
            }
        }
        // Shown before the fetch starts and hidden in onLogosLoaded, which runs on both success
        // and failure.
        progressBar.setVisibility(View.VISIBLE);
        String finalPurchased = purchased;
        // purchased is reassigned in the loop and cannot be captured, so its final value is copied
        // first.
        BackgroundTask.runInBackground(()->fetchLogos(token,finalPurchased ,userLogos,draftsDialog,success , progressBar, mAdapter),
                Executors.newSingleThreadExecutor());
    }


    /**
     * Runs on the background executor and fetches the user's logos. Parsed items go into a local
     * list rather than the adapter's list.
     */
    private void fetchLogos(String token,
                            String purchasedLogos,
                            List<LogoItem> userLogos,
                            DraftsDialog draftsDialog,
                            AtomicBoolean success ,
                            ProgressBar progressBar,
                            GoldenIconAdapter mAdapter)
    {
        // Unlike the account calls, this request has no fallback client, and it always asks for
        // page 0. The logos reach the adapter's list on the main thread.
        List<LogoItem> loaded = new ArrayList<>();
        // This catch takes any Exception, including ones from decryption or a malformed item,
        // records it to Crashlytics, and reports failure.
        try {


            //Create client
            OkHttpClient httpClient = new OkHttpClient();

            //Create request body
            FormBody body = new FormBody.Builder()
                    .add("function", "userlogos")
                    .add("token", token)
                    .add("page", Integer.toString(0)).add("logo_ids", purchasedLogos).build();

            // Create request for remote resource.
            Request request = new Request.Builder().url(resources.getString(R.string.user_functions_url)).post(body).build();

            //Execute request and get response
            Response response = httpClient.newCall(request).execute();

            // Unlike the other calls, the body is decrypted before it is parsed as JSON.
            if (response.isSuccessful()) {

                //Read the response body as a string
                String stringResponse = response.body().string();

                //Decrypt response and load string into JSON array
                stringResponse = ConfigLoader.decryptAes(stringResponse, "REPLACE_WITH_KEY");

                // The reply must be an object with a "logos" array.
                JSONObject userReturn = new JSONObject(stringResponse);
                JSONArray jsonArray = userReturn.getJSONArray("logos");

                // Each item needs id, png, svg, png_preview and svg_preview. Each URL goes through
                // Utils.adjustUrlScheme before it is stored.
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Pulling items from the array
                        JSONObject obj = jsonArray.getJSONObject(i);
                        // If an item fails to parse, the items before it stay in loaded and are
                        // still shown, while the callback reports failure with code 9.
                        loaded.add(new LogoItem(obj.getInt("id"), Utils.adjustUrlScheme(obj.getString("png")), Utils.adjustUrlScheme(obj.getString("svg")), Utils.adjustUrlScheme(obj.getString("png_preview")), Utils.adjustUrlScheme(obj.getString("svg_preview"))));
                        // Each loaded ID is also recorded in the drafts dialog from this
                        // background thread.
                        draftsDialog.addPurchasedLogo(obj.getInt("id"));
                    }
                }
                // Set only after every item was added. An empty "logos" array still counts as
                // success.
                success.set(true);

            } else {
                response.close();
                success.set(false);
            }

        } catch (Exception e) {
            success.set(false);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // The adapter's list is changed only here on the main thread, right before
        // notifyDataSetChanged. This keeps the RecyclerView from seeing changes made off the main
        // thread.
        BackgroundTask.runOnMainThread(()->{ userLogos.addAll(loaded); onLogosLoaded(progressBar, mAdapter,success); });
    }

    /**
     * Hides the bar and refreshes the grid in every case. The callback is called only on failure,
     * so success is reported by no callback at all.
     */
    private void onLogosLoaded(ProgressBar progressBar ,
                               GoldenIconAdapter adapter ,
                               AtomicBoolean success) {
        progressBar.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        // Code 9 is sent with empty error text.
        if(!success.get())
            callback.onResult(9, "");
    }

    /**
     * The flag is created here and passed in, unlike the other operations, but it likewise starts
     * false and is set only by the background work.
     */
    public void deleteAccount() {
        final AtomicBoolean success = new AtomicBoolean(false);

        BackgroundTask.runInBackground(()->runDeleteAccount(success),
                Executors.newSingleThreadExecutor());
    }

    /**
     * Sends the stored token with delete_user_account. There is no retry, and the outcome is
     * reported as code 7 or 8.
     */
    private void runDeleteAccount(AtomicBoolean success) {

        try {


            // Uses the same preference key and empty default as loadLogos.
            String token = preferences.getString(resources.getString(R.string.token), "");

            try {
                //Create client
                OkHttpClient httpClient = new OkHttpClient();

                //Create request body
                FormBody body = new FormBody.Builder()
                        .add("function", "delete_user_account")
                        .add("token", token)
                        .build();


                // Create request for remote resource.
                Request request = new Request.Builder().url(resources.getString(R.string.user_functions_url)).post(body).build();

                //Execute request and get response
                Response response = httpClient.newCall(request).execute();

                if (response.isSuccessful()) {
                    //Read the response body as a string
                    String stringResponse = response.body().string();
                    //Parse the response as JSON
                    JSONObject userReturn = new JSONObject(stringResponse);
                    //Parse android json array
                    JSONArray jsonArray = userReturn.getJSONArray("android");

                    //Error code 1 means the account was not deleted
                    if (jsonArray.getJSONObject(0).has("error_code")) {
                        // Only error code 1 means failure. Any other code, or no code, counts as a
                        // successful deletion.
                        success.set(!jsonArray.getJSONObject(0).getString("error_code").equals("1"));
                    } else {
                        success.set(true);
                    }


                } else {
                    response.close();
                    success.set(false);
                }

                //Fires if anything happens when loading from url
            } catch (IOException | JSONException e) {
                success.set(false);
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Catches anything the inner catch lets through, such as runtime exceptions. The flag
            // is not changed here, so it stays false unless it was already set.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // Called on every path, so the callback always gets 7 or 8.
        BackgroundTask.runOnMainThread(()-> onDeleteDone(success));
    }

    /**
     * Neither code carries an error message.
     */
    private void onDeleteDone(AtomicBoolean success) {
        if(success.get())
            callback.onResult(7,"");
        else callback.onResult(8, "");
    }

}
