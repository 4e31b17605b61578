/*
 * Runs one call to the dictionary service off the main thread and returns an ApiResult, choosing
 * the call from the API_TYPE given at construction. Construction stores the context, type and
 * ApiParams and may build one of two progress dialogs. onPreExecute shows the dialog,
 * doInBackground dispatches to the matching do…API method, and onPostExecute dismisses the dialog.
 * Most API methods turn ApiParams into form fields, send them through requestPost (whose body
 * getEncodedData builds), and copy the JSON reply's result and result_status into the ApiResult;
 * the news check instead sends a HEAD request and reads the Last-Modified date. Checked failures
 * become statuses rather than exceptions: an empty or non-200 reply or bad JSON gives
 * ERR_API_OTHER_ERROR, and an IOException gives ERR_API_TIMEOUT.
 */
package jp.co.dradania.dic.CasioClubEXword.webapi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.dradania.dic.CasioClubEXword.R;
import jp.co.dradania.dic.CasioClubEXword.common.Const;
import jp.co.dradania.dic.CasioClubEXword.common.DebugLog;
import jp.co.dradania.dic.CasioClubEXword.common.ErrorManager;
import jp.co.dradania.dic.CasioClubEXword.common.QrCodeUtil;
import jp.co.dradania.dic.CasioClubEXword.common.UserInfoUtil;
import jp.co.dradania.dic.CasioClubEXword.group.data.GroupItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance carries exactly one request, and AsyncTask lets a task be executed only once, so a
 * new task is built for each call. The ApiResult returned from doInBackground is handed by
 * AsyncTask to onPostExecute on the main thread.
 */
public class HttpPostTask extends AsyncTask<Void,Void,ApiResult> {
    /**
     * Selects which private do…API method doInBackground runs. The switch there has a case for
     * every constant, so a new constant also needs a case and a method, or doInBackground returns
     * null for it.
     */
    public static enum API_TYPE {
        API_REGISTER_USER_INFO,
        API_INIT_APPLI_CONNECTION,
        API_GET_MOVIE_URL,
        API_CONFIRM_EXPIRATION,
        API_GET_NEWS_LAST_MODIFIED,
        API_UPDATE_GROUP_INFO,
        API_GET_GROUP_INFO_LIST,
        API_UPDATE_GROUP_MEMBER_INFO,
        API_CERT_GROUP_ACCESS,
        API_UPDATE_DEVICE_TOKEN,
        API_GET_LATEST_VERSION,
        API_DELETE_TERMINAL_DATA,
    }

    /**
     * Milliseconds, applied separately as the connect timeout and the read timeout. An expired
     * timeout surfaces as an IOException, which the API methods report as ERR_API_TIMEOUT.
     */
    private static final int TIMEOUT = 30000;// 30秒

    /**
     * Compared with ApiParams.getProcessingType() in doUpdateGroupInfoAPI: only register parses
     * the new group's identifiers from the reply, and only delete leaves out permission_limit.
     */
    private static final int PROCESS_TYPE_REGISTER = 1; // グループ登録
    private static final int PROCESS_TYPE_UPDATE = 2;   // グループ更新
    private static final int PROCESS_TYPE_DELETE = 3;   // グループ解散

    /**
     * Used to inflate the dialogs and, on the background thread, to read the app's version name
     * for the User-Agent header.
     */
    private Context mContext = null;
    private API_TYPE mApiType = null;           // API種別
    /**
     * Only the six-argument constructor changes this. doRegistUserInfoAPI uses it to pick the
     * registration endpoint and to decide whether contents_id and collins_index are read back.
     */
    private QrCodeUtil.DIC_TYPE mDicType = QrCodeUtil.DIC_TYPE.DIC_MAIN;
    /**
     * Set only in setup, when the message dialog is built; otherwise it stays 0, so the later wait
     * computes a negative delay and no sleep happens.
     */
    private long mStartTimeMillis;
    /**
     * Must be set before setup runs, because setup uses it to choose the message dialog.
     * doGetGroupInfoListAPI also reads it to decide whether to enforce the minimum display time.
     */
    private boolean mShowQRReadMsg = false;

    /**
     * Supplies every request field; each do…API method reads only the getters its endpoint needs.
     */
    private ApiParams mApiParams = null;
    /**
     * setup builds at most one of these two dialogs through an if/else. Both stay null when
     * hasProgress is false.
     */
    private Dialog mProgressDialog = null;                  // プログレスダイアログ
    private AlertDialog mProgressAndMessage = null;        // QR読み取り完了プログレスダイアログ+メッセージ

    /**
     * Base URL of the service, read for each request: the JVM property dic.service.url points the
     * app at another server, such as a stand-in on this machine.
     */
    private static String serviceUrl() {
        return System.getProperty("dic.service.url", "https://service.example");
    }

    /**
     * Private, so every instance goes through setup with a context, a type and parameters.
     */
    private HttpPostTask() {
    }

    /**
     * Common form: main dictionary type, no QR message, and the plain (non-sequence) title.
     */
    public HttpPostTask(Context context, API_TYPE apiType, ApiParams apiParams, boolean hasProgress) {
        DebugLog.d();
        setup(context, apiType, apiParams, hasProgress, false);
    }

    /**
     * isSeqCmd only changes the title of the message dialog. In this form that dialog is built
     * only for registration, because mShowQRReadMsg stays false.
     */
    public HttpPostTask(Context context, API_TYPE apiType, ApiParams apiParams, boolean hasProgress, QrCodeUtil.DIC_TYPE dic, boolean isSeqCmd) {
        mDicType = dic;
        setup(context, apiType, apiParams, hasProgress, isSeqCmd);
    }

    /**
     * mShowQRReadMsg is assigned before setup, because setup reads it to pick the message dialog
     * over the spinner.
     */
    public HttpPostTask(Context context, API_TYPE apiType, ApiParams apiParams, boolean hasProgress, boolean showQRReadMsg) {
        mShowQRReadMsg = showQRReadMsg;
        setup(context, apiType, apiParams, hasProgress, false);
    }

    /**
     * Only builds the dialogs. Showing waits for onPreExecute and hiding happens in onPostExecute.
     */
    private void setup(Context context, API_TYPE apiType, ApiParams apiParams, boolean hasProgress, boolean isSeqCmd) {
        mContext = context;
        mApiType = apiType;
        mApiParams = apiParams;

        if (hasProgress) {
            // ユーザー情報登録時とQR読み取りメッセージ表示時はメッセージ付きダイアログ
            if ((mApiType == API_TYPE.API_REGISTER_USER_INFO) || mShowQRReadMsg) {
                // The start time is taken at construction, so the minimum display time counts from
                // when the task was built, not from when the request started.
                mStartTimeMillis = System.currentTimeMillis();

                View dialogView = null;
                TextView textProgress1 = null;
                TextView textProgress2 = null;
                AlertDialog.Builder dialogbuilder = null;
                LayoutInflater inflater = LayoutInflater.from(context);
                dialogView = inflater.inflate(R.layout.progress_custom, null);
                textProgress1 = (TextView)dialogView.findViewById(R.id.textProgress1);
                textProgress2 = (TextView)dialogView.findViewById(R.id.textProgress2);
                // isSeqCmd picks between two title strings only; the body text set next is the
                // same either way.
                if (!isSeqCmd) {
                    textProgress1.setText(R.string.QR_SCAN_SUCCESS_TITLE);
                } else {
                    textProgress1.setText(R.string.SEQUENCE_QR_SCAN_SUCCESS_TITLE);
                }
                textProgress2.setText(R.string.QR_SCAN_SUCCESS_MSG);
                dialogbuilder = new AlertDialog.Builder(context);
                dialogbuilder.setView(dialogView);
                mProgressAndMessage = dialogbuilder.create();
                // Not cancelable, so the user cannot close the dialog while the request runs; it
                // closes only in onPostExecute.
                mProgressAndMessage.setCancelable(false);
            } else {
                // プログレスダイアログ(くるくる)
                mProgressDialog = new Dialog(context);
                mProgressDialog.setCancelable(false);
                // Spinner with no title bar and a transparent window background, so only the
                // progress_no_message layout shows.
                mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mProgressDialog.setContentView(R.layout.progress_no_message);
                mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        DebugLog.d();
        // Either field may be null: both are null when hasProgress was false, and one is null when
        // the other kind was built.
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
        if (mProgressAndMessage != null) {
            mProgressAndMessage.show();
        }
    }
    @Override
    protected ApiResult doInBackground(Void... unused) {
        DebugLog.d();
        ApiResult apiResult = null;
        switch (mApiType) {
            case API_REGISTER_USER_INFO:
                apiResult = doRegistUserInfoAPI();
                break;
            case API_INIT_APPLI_CONNECTION:
                apiResult = doInitAppliConnectionAPI();
                break;
            case API_GET_MOVIE_URL:
                apiResult = doGetMovieUrlAPI();
                break;
            case API_CONFIRM_EXPIRATION:
                apiResult = doConfirmExpirationAPI();
                break;
            case API_GET_NEWS_LAST_MODIFIED:
                apiResult = doGetNewsLastModifiedAPI();
                break;
            case API_UPDATE_GROUP_INFO:
                apiResult = doUpdateGroupInfoAPI();
                break;
            case API_GET_GROUP_INFO_LIST:
                apiResult = doGetGroupInfoListAPI();
                break;
            case API_UPDATE_GROUP_MEMBER_INFO:
                apiResult = doUpdateGroupMemberInfoAPI();
                break;
            case API_CERT_GROUP_ACCESS:
                apiResult = doCertGroupAccessAPI();
                break;
            case API_UPDATE_DEVICE_TOKEN:
                apiResult = doUpdateDeviceTokenAPI();
                break;
            case API_GET_LATEST_VERSION:
                apiResult = doGetLatestVersionAPI();
                break;
            case API_DELETE_TERMINAL_DATA:
                apiResult = doDeleteTerminalDataAPI();
                break;
        }
        return apiResult;
    }

    @Override
    protected void onPostExecute(ApiResult apiResult) {
        DebugLog.d();
        super.onPostExecute(apiResult);
        // isShowing skips a dialog that was never shown or is already closed. Dismissal happens
        // whether the call succeeded or not, since a failure is carried inside apiResult.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (mProgressAndMessage != null && mProgressAndMessage.isShowing()) {
            mProgressAndMessage.dismiss();
        }
    }

    @Override
    protected void onCancelled() {
        DebugLog.d();
        super.onCancelled();
    }

    /**
     * Registers the device for a dictionary and, on success, returns the appli_id, terminal_id and
     * model name from the reply, plus contents_id and collins_index for DIC_COLLINS. After a reply
     * has been parsed or an exception caught, it waits out the minimum progress time before
     * returning. The early return on an empty reply skips that wait.
     */
    private ApiResult doRegistUserInfoAPI() {
        DebugLog.d("開始");
        ApiResult apiResult = new ApiResult();
        try {
            String url = Const.REGISTER_USER_INFO_API_NAME;
            ContentValues values = new ContentValues();
            // appli_id and terminal_id are left out of the form when empty. On success the reply's
            // values for both are read back either way.
            if (!TextUtils.isEmpty(mApiParams.getAppliId())) {
                values.put("appli_id", mApiParams.getAppliId()); // アプリID
            }
            if(!TextUtils.isEmpty(mApiParams.getTerminalId())) {
                values.put("terminal_id", mApiParams.getTerminalId()); // 端末ID
            }
            values.put("version", String.valueOf(mApiParams.getVersion())); // 辞書バージョン番号
            values.put("country_type", mApiParams.getCountryType()); // 仕向け先
            values.put("dic_url", mApiParams.getDicUrl()); // 辞書URL
            int occupation = mApiParams.getOccupation();
            // The occupation code kept in the app is mapped by UserInfoUtil to the server's value
            // before sending.
            int value = UserInfoUtil.occupationServerValue(occupation);
            // Bracketed key names go into the body unencoded, because getEncodedData encodes only
            // values. This gives nested user_info fields on the form.
            values.put("user_info[occupation]", value); // 職業
            // A school of 0 means none was chosen, so school and grade are both left out; grade is
            // never sent without school.
            if(mApiParams.getSchool()!=0) {
                values.put("user_info[student_info][school]", mApiParams.getSchool()); // 学校種別
                values.put("user_info[student_info][grade]", mApiParams.getGrade()); // 学年
            }
            // Same rule for business: a value of 0 leaves it out.
            if(mApiParams.getBusiness()!=0) {
                values.put("user_info[working_info][business]", mApiParams.getBusiness()); // 業種
            }
            DebugLog.d("辞書登録データ：" + values.toString());
            // Overrides the endpoint chosen above. Any DIC_TYPE value without a case keeps
            // REGISTER_USER_INFO_API_NAME.
            switch(mDicType) {
                case DIC_MAIN:
                    url = Const.REGISTER_USER_INFO_API_NAME;
                    break;
                case DIC_VOCABULARY:
                    url = Const.REGISTER_VOCABULARY_API_NAME;
                    break;
                case DIC_PRONUNCIATION:
                    url = Const.REGISTER_PRONUNCIATION_API_NAME;
                    break;
                case DIC_BOOKS:
                    url = Const.REGISTER_BOOKS_API_NAME;
                    break;
                case DIC_COLLINS:
                    url = Const.REGISTER_COLLINS_API_NAME;
                    break;
            }
            DebugLog.d("deviceToken: " + mApiParams.getDeviceToken());
            // device is always sent; device_token is sent only when it is non-empty.
            values.put("device", mApiParams.getDevice());
            if (!TextUtils.isEmpty(mApiParams.getDeviceToken())) {
                values.put("device_token", mApiParams.getDeviceToken());
            }

            String jsonData = requestPost(serviceUrl() + "/dic_api/" + url,values);
            // requestPost returns null for a non-200 status, so this one check covers both an HTTP
            // error and an empty body.
            if(TextUtils.isEmpty(jsonData)){
                DebugLog.d("POSTエラー");
                apiResult.setResult(false);
                apiResult.setResultStatus(ErrorManager.ERR_API_OTHER_ERROR);
                DebugLog.d("終了");
                return apiResult;
            }
            DebugLog.d(jsonData);

            // Any missing key below throws JSONException. The catch then sets result false with
            // ERR_API_OTHER_ERROR, even if the server said true.
            JSONObject jso = new JSONObject(jsonData);
            String result;
            result = jso.getString("result");
            // result is compared as text. Any value other than "true" counts as failure, and
            // result_status then holds the server's reason code.
            if(result.equals("true")){
                DebugLog.d("API成功");
                apiResult.setResult(true);
                apiResult.setResultStatus(jso.getString("result_status")); // 結果ステータス
                apiResult.setAppliId(jso.getString("appli_id")); // アプリID
                apiResult.setTerminalId(jso.getString("terminal_id")); // 端末ID
                apiResult.setModelName(jso.getString("model_name")); // 機種名
                if (mDicType == QrCodeUtil.DIC_TYPE.DIC_COLLINS) {
                    apiResult.setContentsId(jso.getString("contents_id")); // コンテンツID
                    // collins_index is read as a string and parsed into an int before it is
                    // stored.
                    apiResult.setCollinsIndex(Integer.valueOf(jso.getString("collins_index"))); // コリンズ初期登録インデックス
                }
            } else {
                DebugLog.d("API失敗");
                apiResult.setResult(false);
                apiResult.setResultStatus(jso.getString("result_status")); // 結果ステータス
            }
        } catch (JSONException e) {
            e.printStackTrace();
            apiResult.setResult(false);
            apiResult.setResultStatus(ErrorManager.ERR_API_OTHER_ERROR);
        } catch (IOException e) {
            e.printStackTrace();
            apiResult.setResult(false);
            apiResult.setResultStatus(ErrorManager.ERR_API_TIMEOUT);
        }
        // 開始から最低1秒は待つ
        long elapseTimeMillis = System.currentTimeMillis();
        // Example with a 1000 ms minimum: a task built at t=0 that finishes at t=300 waits
        // 1000−300=700 ms, while one finishing at t=1200 gets −200 and does not sleep. When
        // mStartTimeMillis is 0, the difference is the whole clock value, so the wait is always
        // negative.
        long waitTimeMillis = Const.PROGRESS_TIME_AT_LEAST - (elapseTimeMillis - mStartTimeMillis);
        if (waitTimeMillis > 0) {
            DebugLog.d("Delay time : " + waitTimeMillis);
            try {
                Thread.sleep(waitTimeMillis);
            } catch (InterruptedException ioe) {
                ioe.printStackTrace();
            }
        }
        DebugLog.d("終了");
        return apiResult;
    }

    /**
     * Posts country, app, terminal and version to the init endpoint. Only result and result_status
     * are copied back.
     */
    private ApiResult doInitAppliConnectionAPI() {
        DebugLog.d("開始");
        ApiResult apiResult = new ApiResult();
        try {
            String url = Const.INIT_APPLI_CONNECTION_API_NAME;
            ContentValues values = new ContentValues();
            values.put("country_type", mApiParams.getCountryType()); // 仕向け先
            values.put("appli_id", mApiParams.getAppliId()); // アプリID
            values.put("terminal_id", mApiParams.getTerminalId()); // 端末ID
            values.put("version", String.valueOf(mApiParams.getVersion()));
            String jsonData = requestPost(serviceUrl() + "/dic_api/" + url,values);
            if (TextUtils.isEmpty(jsonData)) {
                DebugLog.d("POSTエラー");
                apiResult.setResult(false);
                apiResult.setResultStatus(ErrorManager.ERR_API_OTHER_ERROR);
                DebugLog.d("終了");
                return apiResult;
            }
            DebugLog.d(jsonData);
            JSONObject jso = new JSONObject(jsonData);
            String result;
            result = jso.getString("result");
            if(result.equals("true")){
                DebugLog.d("API成功");
                apiResult.setResult(true);
                apiResult.setResultStatus(jso.getString("result_status"));
            } else {
                DebugLog.d("API失敗");
                apiResult.setResult(false);
                apiResult.setResultStatus(jso.getString("result_status"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            apiResult.setResult(false);
            apiResult.setResultStatus(ErrorManager.ERR_API_OTHER_ERROR);
        } catch (IOException e) {
            e.printStackTrace();
            apiResult.setResult(false);
            apiResult.setResultStatus(ErrorManager.ERR_API_TIMEOUT);
        }
        DebugLog.d("終了");
        return apiResult;
    }

    /**
     * Asks for a video URL. appli_id and version are always sent; the other fields only when
     * non-empty. On success, movie_url must be in the reply or the call ends as a failure.
     */
    private ApiResult doGetMovieUrlAPI() {
        DebugLog.d("開始");
        ApiResult apiResult = new ApiResult();
        try {
            String url = Const.GET_MOVIE_URL_API_NAME;
            ContentValues values = new ContentValues();
            values.put("appli_id", mApiParams.getAppliId()); // アプリID
            if(!TextUtils.isEmpty(mApiParams.getTerminalId())) {
                values.put("terminal_id", mApiParams.getTerminalId()); // 端末ID
            }
            values.put("version", String.valueOf(mApiParams.getVersion()));
            if(!TextUtils.isEmpty(mApiParams.getContentsId())) {
                values.put("contents_id", mApiParams.getContentsId()); // コンテンツID
            }
            if(!TextUtils.isEmpty(mApiParams.getDataType())) {
                values.put("data_type", mApiParams.getDataType()); // データタイプ
            }
            if(!TextUtils.isEmpty(mApiParams.getWordId())) {
                values.put("word_id", mApiParams.getWordId()); // 単語ID
            }
            if(!TextUtils.isEmpty(mApiParams.getFunctionType())) {
                values.put("function_type", mApiParams.getFunctionType());  // 機能種別
            }
            String jsonData = requestPost(serviceUrl() + "/dic_api/" + url,values);
            if(TextUtils.isEmpty(jsonData)){
                DebugLog.d("POSTエラー");
                apiResult.setResult(false);
                apiResult.setResultStatus(ErrorManager.ERR_API_OTHER_ERROR);
                DebugLog.d("終了");
                return apiResult;
            }
            DebugLog.d(jsonData);
            JSONObject jso = new JSONObject(jsonData);
            String result;
            result = jso.getString("result");
            if(result.equals("true")){
                DebugLog.d("API成功");
                apiResult.setResult(true);
                apiResult.setResultStatus(jso.getString("result_status"));
                apiResult.setMovieUrl(jso.getString("movie_url"));
            } else {
                DebugLog.d("API失敗");
                apiResult.setResult(false);
                apiResult.setResultStatus(jso.getString("result_status"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            apiResult.setResult(false);
            apiResult.setResultStatus(ErrorManager.ERR_API_OTHER_ERROR);
        } catch (IOException e) {
            e.printStackTrace();
            apiResult.setResult(false);
            apiResult.setResultStatus(ErrorManager.ERR_API_TIMEOUT);
        }
        DebugLog.d("終了");
        return apiResult;
    }

    /**
     * On success, is_valid must be a JSON boolean. It is stored apart from result, so a successful
     * call can still carry is_valid false.
     */
    private ApiResult doConfirmExpirationAPI() {
        DebugLog.d("開始");
        ApiResult apiResult = new ApiResult();
        try {
            String url = Const.CONFIRM_EXPIRATION_API_NAME;
            ContentValues values = new ContentValues();
            values.put("country_type", mApiParams.getCountryType()); // 仕向け先
            values.put("appli_id", mApiParams.getAppliId()); // アプリID
            values.put("terminal_id", mApiParams.getTerminalId()); // 端末ID
            values.put("version", String.valueOf(mApiParams.getVersion()));
            String jsonData = requestPost(serviceUrl() + "/dic_api/" + url,values);
            if (TextUtils.isEmpty(jsonData)) {
                DebugLog.d("POSTエラー");
                apiResult.setResult(false);
                apiResult.setResultStatus(ErrorManager.ERR_API_OTHER_ERROR);
                DebugLog.d("終了");
                return apiResult;
            }
            DebugLog.d(jsonData);
            JSONObject jso = new JSONObject(jsonData);
            String result;
            result = jso.getString("result");
            if(result.equals("true")){
                DebugLog.d("API成功");
                apiResult.setResult(true);
                apiResult.setResultStatus(jso.getString("result_status"));
                apiResult.setIsValid(jso.getBoolean("is_valid"));
            } else {
                DebugLog.d("API失敗");
                apiResult.setResult(false);
                apiResult.setResultStatus(jso.getString("result_status"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            apiResult.setResult(false);
            apiResult.setResultStatus(ErrorManager.ERR_API_OTHER_ERROR);
        } catch (IOException e) {
            e.printStackTrace();
            apiResult.setResult(false);
            apiResult.setResultStatus(ErrorManager.ERR_API_TIMEOUT);
        }
        DebugLog.d("終了");
        return apiResult;
    }

    /**
     * Sends no form and parses no JSON: a HEAD request fetches only headers, and the page's
     * Last-Modified header becomes the result date. Only IOException can arise here, hence the
     * single catch.
     */
    private ApiResult doGetNewsLastModifiedAPI() {
        DebugLog.d("開始");
        ApiResult apiResult = new ApiResult();
        try {
            // The news page is on the same host as the API, but outside /dic_api/.
            String newsUrl = serviceUrl();
            String path = Const.SITE_NEWS_JP;
            // When Const.isProductCN() is true, a fixed path replaces Const.SITE_NEWS_JP on the
            // same host.
            if (Const.isProductCN()) {
                path = "/zh/education/classroom/news/index_and.html";
            }
            URL url = new URL(newsUrl + path);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(TIMEOUT);
            urlConnection.setReadTimeout(TIMEOUT);
            urlConnection.setRequestMethod("HEAD");
            PackageManager packageManager = mContext.getPackageManager();
            // Used if the package lookup fails, so the User-Agent is still filled in.
            String versionName = "2.0.0";
            try {
                PackageInfo info = packageManager.getPackageInfo(mContext.getPackageName(), 0);
                versionName = info.versionName;
            } catch (PackageManager.NameNotFoundException nnfe) {
                nnfe.printStackTrace();
            }
            // Same User-Agent as requestPost: Const.USER_AGENT_BASE followed by the app's version
            // name.
            String userAgent = Const.USER_AGENT_BASE + versionName;
            urlConnection.setRequestProperty("User-Agent", userAgent);
            urlConnection.connect();
            int response = urlConnection.getResponseCode();
            switch (response) {
                case HttpURLConnection.HTTP_OK:
                    DebugLog.d("HTTP_OK(" + String.valueOf(response) + ")");
                    apiResult.setResult(true);
                    // getLastModified returns 0 when the header is missing, which gives a Date at
                    // the epoch rather than a failure.
                    Date modifiedDate = new Date(urlConnection.getLastModified());
                    DebugLog.d("更新情報の日付：" + modifiedDate.toString());
                    apiResult.setLastModified(modifiedDate);
                    break;
                // Any other status, 3xx or 4xx alike, is reported as ERR_API_OTHER_ERROR.
                default:
                    DebugLog.d("更新情報の日付取得エラー(" + String.valueOf(response) + ")");
                    apiResult.setResult(false);
                    apiResult.setResultStatus(ErrorManager.ERR_API_OTHER_ERROR);
                    break;
            }
            urlConnection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
            apiResult.setResult(false);
            apiResult.setResultStatus(ErrorManager.ERR_API_TIMEOUT);
        }
        DebugLog.d("終了");
        return apiResult;
    }

    /**
     * Registers, updates or dissolves a group according to processingType. Only the group fields
     * that are non-empty are sent.
     */
    private ApiResult doUpdateGroupInfoAPI() {
        DebugLog.d("開始");
        ApiResult apiResult = new ApiResult();
        try {
            String url = Const.UPDATE_GROUP_INFO_API_NAME;
            ContentValues values = new ContentValues();
            values.put("appli_id", mApiParams.getAppliId()); // アプリID
            values.put("terminal_id", mApiParams.getTerminalId()); // 端末ID
            values.put("version", String.valueOf(mApiParams.getVersion())); // 辞書バージョン番号
            values.put("country_type", mApiParams.getCountryType()); // 仕向け先

            // Read once and reused for the form field, the permission_limit rule and the reply
            // handling, so all three see the same value.
            int processingType = mApiParams.getProcessingType();
            values.put("processing_type", processingType); // 処理タイプ
            GroupItem groupItem = mApiParams.getGroupItem();
            // Empty group fields are left out of the form rather than sent as empty values.
            if(!TextUtils.isEmpty(groupItem.getNumber())) {
                values.put("group_no", groupItem.getNumber());
            }
            if(!TextUtils.isEmpty(groupItem.getAccessKey())) {
                values.put("access_key", groupItem.getAccessKey());
            }
            if(!TextUtils.isEmpty(groupItem.getName())) {
                values.put("group_name", groupItem.getName()); // グループ名
            }
            if(!TextUtils.isEmpty(groupItem.getGroupText())) {
                values.put("group_text", groupItem.getGroupText()); // グループテキスト
            }
            // グループ解散時はアクセス権限は不要
            if (processingType != PROCESS_TYPE_DELETE) {
                // The boolean is sent as 1 or 0 because form values are text.
                values.put("permission_limit", groupItem.getPermissionLimit() ? 1 : 0); // アクセス権限
            }
            if(!TextUtils.isEmpty(groupItem.getCreateCode())) {
                values.put("create_code", groupItem.getCreateCode());
            }

            String jsonData = requestPost(serviceUrl() + "/dic_api/" + url,values);
            if (TextUtils.isEmpty(jsonData)) {
                DebugLog.d("POSTエラー");
                apiResult.setResult(false);
                apiResult.setResultStatus(ErrorManager.ERR_API_OTHER_ERROR);
                DebugLog.d("終了");
                return apiResult;
            }

            DebugLog.d(jsonData);

            JSONObject jso = new JSONObject(jsonData);
            String result;
            result = jso.getString("result");
            if(result.equals("true")){
                DebugLog.d("API成功");
                apiResult.setResult(true);
                apiResult.setResultStatus(jso.getString("result_status")); // 結果ステータス
                // Only a new group gets server-assigned number, access key and create code. They
                // are wrapped in a one-item list because ApiResult carries groups as a list.
                // Update and delete leave the list unset.
                if (processingType == PROCESS_TYPE_REGISTER) {
                    GroupItem newGroupItem = new GroupItem();
                    newGroupItem.setNumber(jso.getString("group_no")); // グループNo
                    newGroupItem.setAccessKey(jso.getString("access_key")); // アクセスキー
                    newGroupItem.setCreateCode(jso.getString("create_code")); // 作成コード
                    List<GroupItem> groupItemList = new ArrayList<>();
                    groupItemList.add(newGroupItem);
                    apiResult.setGroupItemList(groupItemList);
                }
            } else {
                DebugLog.d("API失敗");
                apiResult.setResult(false);
                apiResult.setResultStatus(jso.getString("result_status"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            apiResult.setResult(false);
            apiResult.setResultStatus(ErrorManager.ERR_API_OTHER_ERROR);
        } catch (IOException e) {
            e.printStackTrace();
            apiResult.setResult(false);
            apiResult.setResultStatus(ErrorManager.ERR_API_TIMEOUT);
        }

        DebugLog.d("終了");
        return apiResult;
    }

    /**
     * Fetches group details using group_no and create_code; each is sent only when non-empty.
     */
    private ApiResult doGetGroupInfoListAPI() {
        DebugLog.d("開始");
        ApiResult apiResult = new ApiResult();
        try {
            String url = Const.GET_GROUP_INFO_LIST_API_NAME;
            ContentValues values = new ContentValues();
            values.put("appli_id", mApiParams.getAppliId()); // アプリID
            values.put("terminal_id", mApiParams.getTerminalId()); // 端末ID
            values.put("version", String.valueOf(mApiParams.getVersion())); // 辞書バージョン番号
            values.put("country_type", mApiParams.getCountryType()); // 仕向け先

            GroupItem groupItem = mApiParams.getGroupItem();
            if(!TextUtils.isEmpty(groupItem.getNumber())) {
                values.put("group_no", groupItem.getNumber());
            }
            if(!TextUtils.isEmpty(groupItem.getCreateCode())) {
                values.put("create_code", groupItem.getCreateCode());
            }
            String jsonData = requestPost(serviceUrl() + "/dic_api/" + url,values);
            if(TextUtils.isEmpty(jsonData)){
                DebugLog.d("POSTエラー");
                apiResult.setResult(false);
                apiResult.setResultStatus(ErrorManager.ERR_API_OTHER_ERROR);
                DebugLog.d("終了");
                return apiResult;
            }
            DebugLog.d(jsonData);
            JSONObject jso = new JSONObject(jsonData);
            String result;
            result = jso.getString("result");
            if(result.equals("true")){
                DebugLog.d("API成功");
                apiResult.setResult(true);
                apiResult.setResultStatus(jso.getString("result_status"));
                List<GroupItem> groupItemList = new ArrayList<>();
                JSONArray groupArray = jso.getJSONArray("group_list");
                // An empty group_list gives an empty list with result still true. A bad field in
                // any entry discards the whole list through the JSONException catch.
                for (int i = 0; i < groupArray.length(); i++) {
                    JSONObject obj = groupArray.getJSONObject(i);
                    GroupItem item = new GroupItem();

                    item.setIsEnabled(obj.getBoolean("is_enabled")); // 有効フラグ
                    item.setNumber(obj.getString("group_no")); // グループNo
                    // Disabled entries are read for is_enabled and group_no only, so the reply
                    // need not include their other fields.
                    if (item.getIsEnabled()) {
                        item.setName(obj.getString("group_name")); // グループ名
                        item.setGroupText(obj.getString("group_text")); // グループテキスト
                        item.setPermissionLimit(obj.getBoolean("permission_limit")); // アクセス権限
                        item.setNickname(obj.getString("nickname")); // ニックネーム
                        item.setJoinFlg(obj.getBoolean("join_flg")); // 参加フラグ
                    }
                    groupItemList.add(item);
                }
                apiResult.setGroupItemList(groupItemList);
            } else {
                DebugLog.d("API失敗");
                apiResult.setResult(false);
                apiResult.setResultStatus(jso.getString("result_status"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            apiResult.setResult(false);
            apiResult.setResultStatus(ErrorManager.ERR_API_OTHER_ERROR);
        } catch (IOException e) {
            e.printStackTrace();
            apiResult.setResult(false);
            apiResult.setResultStatus(ErrorManager.ERR_API_TIMEOUT);
        }
        // Here the minimum display wait applies only when the QR message dialog was requested.
        // Otherwise mStartTimeMillis is 0 and the computed wait would be negative anyway.
        if (mShowQRReadMsg) {
            long elapseTimeMillis = System.currentTimeMillis();
            long waitTimeMillis = Const.PROGRESS_TIME_AT_LEAST - (elapseTimeMillis - mStartTimeMillis);
            if (waitTimeMillis > 0) {
                DebugLog.d("Delay time : " + waitTimeMillis);
                try {
                    Thread.sleep(waitTimeMillis);
                } catch (InterruptedException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        DebugLog.d("終了");
        return apiResult;
    }

    /**
     * Sends a member change for one group. processing_type is taken from an Integer through
     * intValue, and nickname is sent only when non-empty.
     */
    private ApiResult doUpdateGroupMemberInfoAPI() {
        DebugLog.d("開始");
        ApiResult apiResult = new ApiResult();
        try {
            String url = Const.UPDATE_GROUP_MEMBER_API_NAME;
            ContentValues values = new ContentValues();
            values.put("appli_id", mApiParams.getAppliId()); // アプリID
            values.put("terminal_id", mApiParams.getTerminalId()); // 端末ID
            values.put("version", String.valueOf(mApiParams.getVersion())); // 辞書バージョン番号
            values.put("country_type", mApiParams.getCountryType()); // 仕向け先

            values.put("processing_type", mApiParams.getProcessingType().intValue());
            GroupItem groupItem = mApiParams.getGroupItem();
            if(!TextUtils.isEmpty(groupItem.getNumber())) {
                values.put("group_no", groupItem.getNumber());
            }
            if(!TextUtils.isEmpty(groupItem.getNickname())) {
                values.put("nickname", groupItem.getNickname());
            }
            String jsonData = requestPost(serviceUrl() + "/dic_api/" + url,values);
            if (TextUtils.isEmpty(jsonData)) {
                DebugLog.d("POSTエラー");
                apiResult.setResult(false);
                apiResult.setResultStatus(ErrorManager.ERR_API_OTHER_ERROR);
                DebugLog.d("終了");
                return apiResult;
            }
            DebugLog.d(jsonData);
            JSONObject jso = new JSONObject(jsonData);
            String result;
            result = jso.getString("result");
            if(result.equals("true")){
                DebugLog.d("API成功");
                apiResult.setResult(true);
                apiResult.setResultStatus(jso.getString("result_status"));
            } else {
                DebugLog.d("API失敗");
                apiResult.setResult(false);
                apiResult.setResultStatus(jso.getString("result_status"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            apiResult.setResult(false);
            apiResult.setResultStatus(ErrorManager.ERR_API_OTHER_ERROR);
        } catch (IOException e) {
            e.printStackTrace();
            apiResult.setResult(false);
            apiResult.setResultStatus(ErrorManager.ERR_API_TIMEOUT);
        }
        DebugLog.d("終了");
        return apiResult;
    }

    /**
     * Sends group_no and access_key for the server to check. The outcome is carried only by result
     * and result_status.
     */
    private ApiResult doCertGroupAccessAPI() {
        DebugLog.d("開始");
        ApiResult apiResult = new ApiResult();
        try {
            String url = Const.CERT_GROUP_ACCESS_API_NAME;
            ContentValues values = new ContentValues();
            values.put("appli_id", mApiParams.getAppliId()); // アプリID
            values.put("terminal_id", mApiParams.getTerminalId()); // 端末ID
            values.put("version", String.valueOf(mApiParams.getVersion())); // 辞書バージョン番号
            values.put("country_type", mApiParams.getCountryType()); // 仕向け先

            GroupItem groupItem = mApiParams.getGroupItem();
            if(!TextUtils.isEmpty(groupItem.getNumber())) {
                values.put("group_no", groupItem.getNumber());
            }
            if(!TextUtils.isEmpty(groupItem.getAccessKey())) {
                values.put("access_key", groupItem.getAccessKey());
            }

            String jsonData = requestPost(serviceUrl() + "/dic_api/" + url,values);
            if (TextUtils.isEmpty(jsonData)) {
                DebugLog.d("POSTエラー");
                apiResult.setResult(false);
                apiResult.setResultStatus(ErrorManager.ERR_API_OTHER_ERROR);
                DebugLog.d("終了");
                return apiResult;
            }
            DebugLog.d(jsonData);
            JSONObject jso = new JSONObject(jsonData);
            String result;
            result = jso.getString("result");
            if(result.equals("true")){
                DebugLog.d("API成功");
                apiResult.setResult(true);
                apiResult.setResultStatus(jso.getString("result_status"));
            } else {
                DebugLog.d("API失敗");
                apiResult.setResult(false);
                apiResult.setResultStatus(jso.getString("result_status"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            apiResult.setResult(false);
            apiResult.setResultStatus(ErrorManager.ERR_API_OTHER_ERROR);
        } catch (IOException e) {
            e.printStackTrace();
            apiResult.setResult(false);
            apiResult.setResultStatus(ErrorManager.ERR_API_TIMEOUT);
        }
        DebugLog.d("終了");
        return apiResult;
    }

    /**
     * Unlike registration, this always sends device and device_token, both turned into text with
     * String.valueOf.
     */
    private ApiResult doUpdateDeviceTokenAPI() {
        DebugLog.d("開始");
        ApiResult apiResult = new ApiResult();
        try {
            String url = Const.UPDATE_DEVICE_TOKEN_API_NAME;
            ContentValues values = new ContentValues();
            values.put("country_type", mApiParams.getCountryType()); // 仕向け先
            values.put("terminal_id", mApiParams.getTerminalId()); // 端末ID
            values.put("appli_id", mApiParams.getAppliId()); // アプリID
            values.put("version", String.valueOf(mApiParams.getVersion()));
            values.put("device", String.valueOf(mApiParams.getDevice())); // デバイスの種類
            values.put("device_token", String.valueOf(mApiParams.getDeviceToken())); // デバイストークン

            String jsonData = requestPost(serviceUrl() + "/dic_api/" + url,values);
            if (TextUtils.isEmpty(jsonData)) {
                DebugLog.d("POSTエラー");
                apiResult.setResult(false);
                apiResult.setResultStatus(ErrorManager.ERR_API_OTHER_ERROR);
                DebugLog.d("終了");
                return apiResult;
            }
            DebugLog.d(jsonData);
            JSONObject jso = new JSONObject(jsonData);
            String result;
            result = jso.getString("result");
            if(result.equals("true")){
                DebugLog.d("API成功");
                apiResult.setResult(true);
                apiResult.setResultStatus(jso.getString("result_status"));
            } else {
                DebugLog.d("API失敗");
                apiResult.setResult(false);
                apiResult.setResultStatus(jso.getString("result_status"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            apiResult.setResult(false);
            apiResult.setResultStatus(ErrorManager.ERR_API_OTHER_ERROR);
        } catch (IOException e) {
            e.printStackTrace();
            apiResult.setResult(false);
            apiResult.setResultStatus(ErrorManager.ERR_API_TIMEOUT);
        }
        DebugLog.d("終了");
        return apiResult;
    }

    /**
     * On success, latest_version is stored as text; comparing it with the installed version is
     * left to the caller.
     */
    private ApiResult doGetLatestVersionAPI() {
        DebugLog.d("開始");
        ApiResult apiResult = new ApiResult();
        try {
            String url = Const.GET_LATEST_VERSION_API_NAME;
            ContentValues values = new ContentValues();
            values.put("country_type", mApiParams.getCountryType()); // 仕向け先
            values.put("terminal_id", mApiParams.getTerminalId()); // 端末ID
            values.put("appli_id", mApiParams.getAppliId()); // アプリID
            values.put("version", String.valueOf(mApiParams.getVersion()));
            values.put("device", String.valueOf(mApiParams.getDevice())); // デバイスの種類

            String jsonData = requestPost(serviceUrl() + "/dic_api/" + url,values);
            if (TextUtils.isEmpty(jsonData)) {
                DebugLog.d("POSTエラー");
                apiResult.setResult(false);
                apiResult.setResultStatus(ErrorManager.ERR_API_OTHER_ERROR);
                DebugLog.d("終了");
                return apiResult;
            }
            DebugLog.d(jsonData);
            JSONObject jso = new JSONObject(jsonData);
            String result;
            result = jso.getString("result");
            if(result.equals("true")){
                DebugLog.d("API成功");
                apiResult.setResult(true);
                apiResult.setResultStatus(jso.getString("result_status"));
                apiResult.setLatestVersion(jso.getString("latest_version")); // 最新バージョン
            } else {
                DebugLog.d("API失敗");
                apiResult.setResult(false);
                apiResult.setResultStatus(jso.getString("result_status"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            apiResult.setResult(false);
            apiResult.setResultStatus(ErrorManager.ERR_API_OTHER_ERROR);
        } catch (IOException e) {
            e.printStackTrace();
            apiResult.setResult(false);
            apiResult.setResultStatus(ErrorManager.ERR_API_TIMEOUT);
        }
        DebugLog.d("終了");
        return apiResult;
    }

    /**
     * Posts the app and terminal identifiers to the delete endpoint; only the status comes back.
     */
    private ApiResult doDeleteTerminalDataAPI() {
        DebugLog.d("開始");
        ApiResult apiResult = new ApiResult();
        try {
            String url = Const.DELETE_TERMINAL_DATA_API_NAME;
            ContentValues values = new ContentValues();
            values.put("country_type", mApiParams.getCountryType()); // 仕向け先
            values.put("appli_id", mApiParams.getAppliId()); // アプリID
            values.put("terminal_id", mApiParams.getTerminalId()); // 端末ID
            values.put("version", String.valueOf(mApiParams.getVersion()));

            String jsonData = requestPost(serviceUrl() + "/dic_api/" + url,values);
            if (TextUtils.isEmpty(jsonData)) {
                DebugLog.d("POSTエラー");
                apiResult.setResult(false);
                apiResult.setResultStatus(ErrorManager.ERR_API_OTHER_ERROR);
                DebugLog.d("終了");
                return apiResult;
            }
            DebugLog.d(jsonData);
            JSONObject jso = new JSONObject(jsonData);
            String result;
            result = jso.getString("result");
            if(result.equals("true")){
                DebugLog.d("API成功");
                apiResult.setResult(true);
                apiResult.setResultStatus(jso.getString("result_status"));
            } else {
                DebugLog.d("API失敗");
                apiResult.setResult(false);
                apiResult.setResultStatus(jso.getString("result_status"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            apiResult.setResult(false);
            apiResult.setResultStatus(ErrorManager.ERR_API_OTHER_ERROR);
        } catch (IOException e) {
            e.printStackTrace();
            apiResult.setResult(false);
            apiResult.setResultStatus(ErrorManager.ERR_API_TIMEOUT);
        }
        DebugLog.d("終了");
        return apiResult;
    }

    /**
     * Sends values as a URL-encoded POST body. Returns the whole reply body for status 200, or
     * null for any other status. I/O failures propagate as IOException to the calling do…API
     * method, which maps them to ERR_API_TIMEOUT. It reads mContext, so it needs an instance built
     * through a constructor.
     */
    public String requestPost(String url, ContentValues values) throws IOException {
        DebugLog.d("開始:" + url);
        URL connectUrl = new URL(url);
        HttpURLConnection urlConnection = (HttpURLConnection) connectUrl.openConnection();
        urlConnection.setConnectTimeout(TIMEOUT);
        urlConnection.setReadTimeout(TIMEOUT);
        urlConnection.setRequestMethod("POST");
        PackageManager packageManager = mContext.getPackageManager();
        String versionName = "2.0.0";
        try {
            PackageInfo info = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException nnfe) {
            nnfe.printStackTrace();
        }
        String userAgent = Const.USER_AGENT_BASE + versionName;
        urlConnection.setRequestProperty("User-Agent", userAgent);
        // setDoOutput lets the request carry the form body written below.
        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);

        String postData = getEncodedData(values);
        DebugLog.d("Postデータ(encoded) : " + postData);
        // The body must be written and closed before getResponseCode, which sends the request and
        // waits for the reply. URLEncoder output is ASCII only, so the PrintStream's default
        // charset leaves the bytes unchanged.
        PrintStream ps = new PrintStream(urlConnection.getOutputStream());
        ps.print(postData);
        ps.close();

        String jsonData = null;
        int response = urlConnection.getResponseCode();
        // Only 200 counts as success. Other 2xx codes and redirects return null, like errors.
        switch (response) {
            case HttpURLConnection.HTTP_OK:
                DebugLog.d("HTTP_OK(" + String.valueOf(response) + ")");
                StringBuffer sb = new StringBuffer();
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), Const.CHARSET_UTF));
                // readLine drops line breaks, so the reply is joined into one line; JSON parsing
                // does not depend on them.
                while((line = br.readLine()) != null){
                    sb.append(line);
                }
                jsonData = sb.toString();
                br.close();
                DebugLog.d(jsonData);
                break;
            default:
                DebugLog.d("Postエラー(" + String.valueOf(response) + ")");
                break;
        }
        urlConnection.disconnect();
        DebugLog.d("終了");
        return jsonData;
    }

    /**
     * Builds key=value pairs joined by '&'. Keys are written as they are; values are URL-encoded
     * as UTF-8, and getAsString turns numbers into text. Example: version 3 and dic_url "a b" give
     * "version=3&dic_url=a+b". Pair order follows keySet iteration, not the order of put calls.
     */
    private String getEncodedData(ContentValues values) {
        StringBuilder sb = new StringBuilder();
        for (String key : values.keySet()) {
            String encodedValue = null;
            try {
                encodedValue = URLEncoder.encode(values.getAsString(key), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The separator goes before every pair but the first, so the body has no leading or
            // trailing '&'.
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(key + "=" + encodedValue);
        }
        return sb.toString();
    }
}
