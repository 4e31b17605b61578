/*
 * Shows one page chosen by an integer action extra in a Crosswalk web view, and turns certain page
 * navigations into native screen changes. onCreate tags the user agent as tablet or phone and
 * installs a resource client that sees every URL load. It then builds the start URL for the action
 * and loads it from the service domain or from the bundled HTML directory. The resource client
 * toggles the progress bar, the network and server error views and loadFinishedFlg, and
 * dispatchKeyEvent reads these to choose what back does. The double_tap flag and a running
 * mWebApiTask are checked before the back key and header-logo handling act.
 */
package jp.co.dradania.dic.CasioClubEXword;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jp.co.dradania.dic.CasioClubEXword.common.Const;
import jp.co.dradania.dic.CasioClubEXword.common.DebugLog;
import jp.co.dradania.dic.CasioClubEXword.common.Pref;
import jp.co.dradania.dic.CasioClubEXword.group.GroupTopActivity;
import jp.co.dradania.dic.CasioClubEXword.group.data.GroupItem;
import jp.co.dradania.dic.CasioClubEXword.webapi.ApiParams;
import jp.co.dradania.dic.CasioClubEXword.webapi.ApiResult;
import jp.co.dradania.dic.CasioClubEXword.webapi.HttpPostTask;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkView;
import org.xwalk.core.internal.XWalkSettingsInternal;

/**
 * Views are bound in onCreate before the resource client is installed, because its callbacks read
 * networkErrorView, serverErrorView and webView.
 */
public class WebActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // The header starts hidden; only the two EULA actions, OSS and privacy policy show it
        // again below.
        headerView = findViewById(R.id.header);
        headerView.setVisibility(View.GONE);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        networkErrorView = findViewById(R.id.networkError_layout);
        serverErrorView = findViewById(R.id.serverError_layout);
        View webEulaLayout = findViewById(R.id.web_eula_layout);
        View webEulaView = findViewById(R.id.web_eula_view);
        webView = (XWalkView) findViewById(R.id.webView);

        //スマートフォン/タブレット判定
        String userAgent = XWalkSettingsInternal.getDefaultUserAgent();
        // A tablet gets " Android_Tablet" added to the default agent, plus overview mode and wide
        // viewport so the page is fitted to its declared width; a phone only gets "
        // Android_Phone".
        if(context.getResources().getBoolean(R.bool.is_tablet)){
            userAgent += " Android_Tablet";
            XWalkSettings settings = webView.getSettings();
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
        }else{
            userAgent += " Android_Phone";
        }
        webView.setUserAgentString(userAgent);


        // Returning true from shouldOverrideUrlLoading stops the view from loading the URL itself;
        // returning false lets the load go ahead.
        webView.setResourceClient(new XWalkResourceClient(webView) {
            @Override
            public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
                DebugLog.d("UrlLoading：" + url);

                //今回戻るを押したときスピナーを表示しないようにFlgを用意
                loadFinishedFlg = false;
                //キャッシュクリア保険
                webView.clearCache(false);


                //該当WEBVIEWの遷移の挙動でスピナーを制御
                if (url.startsWith(Const.HTML_FILEDIRECTORY)){
                    // Bundled HTML pages load in place, so the spinner is shown until
                    // onLoadFinished hides it.
                    progressBar.setVisibility(View.VISIBLE);
                } else if (url.startsWith(Const.CALLNATIVE_BASE_URL)){
                    // The base prefix is stripped, and the remaining path picks the native action:
                    // movie URL, top transition, group transition, or any other path, which also
                    // goes to the top screen.
                    String callnative_after_url = url.replace(Const.CALLNATIVE_BASE_URL, "");

                    if (callnative_after_url.startsWith(Const.CALLNATIVE_MOVIE_URL)){
                        //動画URL取得

                        String params = callnative_after_url.replace(Const.CALLNATIVE_MOVIE_URL, "").replace("?", "");

                        // replace("?", "") removes every "?", not only the first, so
                        // "?contents_id=10&data_type=2" becomes the pairs "contents_id=10" and
                        // "data_type=2".
                        String[] arr_params = params.split("&");

                        Map<String,String> param_map = new HashMap<>();
                        // An empty query splits to a single empty string, so the loop is skipped
                        // and the map stays empty. A pair like "word_id=" splits to one element
                        // and is dropped. In "a=b=c" only "b" is kept.
                        if (!params.isEmpty()){
                            for (String arr:arr_params){
                                String[] vals = arr.split("=");
                                if (vals.length >= 2){
                                    param_map.put(vals[0], vals[1]);
                                    DebugLog.d(vals[0] + "：" + vals[1]);
                                }
                            }
                        }

                        ApiParams apiParams = new ApiParams();
                        // Only when all four keys are present is the request sent with terminal
                        // and appli IDs. Otherwise only the fixed no-connection appli ID is set,
                        // for movie-only use.
                        if (param_map.get("contents_id") != null && param_map.get("data_type") != null && param_map.get("word_id") != null && param_map.get("function_type") != null) {
                            DebugLog.d("辞書接続状態 動画URL取得処理開始");
                            apiParams.setTerminalId(Pref.getPtrf(WebActivity.this).getTerminalId());
                            apiParams.setAppliId(Pref.getPtrf(WebActivity.this).getAppliId());
                            apiParams.setContentsId(param_map.get("contents_id"));
                            apiParams.setDataType(param_map.get("data_type"));
                            apiParams.setWordId(param_map.get("word_id"));
                            apiParams.setFunctionType(param_map.get("function_type"));
                        } else {
                            DebugLog.d("辞書未接続状態 動画URL取得処理開始");
                            apiParams.setAppliId(Const.GET_MOVIE_NO_CONNECT_APPLI_ID);
                            //動画のみの利用の場合
                        }



                        // 特典動画の場合

                        mWebApiTask = new HttpPostTask(WebActivity.this, HttpPostTask.API_TYPE.API_GET_MOVIE_URL, apiParams, true) {
                            // mWebApiTask is cleared here, which unblocks the back key and the
                            // header logo; both refuse to act while the task is RUNNING.
                            @Override
                            protected void onPostExecute(ApiResult result) {
                                super.onPostExecute(result);

                                mWebApiTask = null;
                                // On success the returned URL is passed to MovieActivity as the
                                // "movie" extra and this page stays behind it. On failure the
                                // error page is loaded, and onLoadFinished then shows the server
                                // error view.
                                if(result.getResult()) {
                                    // 動画アクティビティへ遷移する
                                    String movie_url = result.getMovieUrl();
                                    Intent i = new Intent();
                                    i.putExtra( "movie", movie_url);
                                    i.setClass(WebActivity.this, MovieActivity.class);
                                    startActivity(i);
                                    DebugLog.d("動画アクティビティに遷移");
                                } else {
                                    //エラー画面に遷移する
                                    webView.load("https://dic-service.example/dic/error", null);
                                }
                            }
                        };

                        // Returning true keeps the view from trying to fetch the callnative URL
                        // itself.
                        mWebApiTask.execute();
                        return true;


                    } else if (callnative_after_url.startsWith(Const.CALLNATIVE_TRANSITION_URL)){

                        // finish() runs first so this screen leaves the stack. CLEAR_TOP brings
                        // back an existing TopActivity in the task instead of stacking a new one.
                        finish();
                        Intent i = new Intent(getApplication(), TopActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        return true;

                    } else if (callnative_after_url.startsWith(Const.CALLNATIVE_TRANSITION_GROUP_URL)){

                        // Same pattern as the top transition, but the target is GroupTopActivity.
                        finish();
                        //グループトップアクティビティへ遷移する
                        Intent i = new Intent(getApplication(), GroupTopActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        return true;

                    } else {
                        // Any callnative path not matched above falls back to the top screen.
                        finish();
                        Intent i = new Intent(getApplication(), TopActivity.class);
                        //同じActivityの重複を防ぐ
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        return true;
                    }

                } else if (url.equals("https://dic-service.example/dic/error")){
                    //サーバー接続エラー
                    putAppNameAnalytics("サーバー接続エラー（アプリ）");
                    // Both views are hidden so that onLoadFinished, which needs the network error
                    // view GONE, will show the server error view for this URL.
                    webView.setVisibility(View.GONE);
                    networkErrorView.setVisibility(View.GONE);
                } else if (
                        (
                                url.startsWith("https://dic-service.example")
                                && (!url.contains(Const.SITE_MANUAL)) && (!url.contains(Const.SITE_APK_DOWNLOAD))
                        )
                                || (url.startsWith("https://dic-service.example")
                                && url.contains(Const.SITE_MANUAL_USE))
                        ) {
                    //webviewで表示
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    //ブラウザで表示
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Reached by URLs outside the service domain, and by manual or APK download
                    // pages on it unless they match the manual-use path. These open in an external
                    // viewer and are not loaded here.
                    startActivity(intent);
                    DebugLog.d("ブラウザ表示");
                    return true;
                }
                // Bundled pages, the error page and allowed service pages continue loading in this
                // view.
                return false;
            }

            @Override
            public void onLoadFinished(XWalkView view, String url) {
                // Runs after each load, including the error page, and settles which one of the web
                // view, the network error view and the server error view is visible.
                DebugLog.d("LoadFinish：" + url);

                super.onLoadFinished(view, url);

                // Once true, the back key hands navigation to the page
                // (CHANGE_TRANSITION_BACK_KEY) instead of closing. It is reset to false at the
                // start of every intercepted navigation.
                loadFinishedFlg = true;

                progressBar.setVisibility(View.GONE);

                // The server error view only appears for the error URL when no network error is
                // already showing, so a network error takes priority.
                if(url.equals("https://dic-service.example/dic/error") && networkErrorView.getVisibility() == View.GONE){
                    serverErrorView.setVisibility(View.VISIBLE);
                }

                // The web view is revealed only when neither error view is visible. A page that
                // loads after a network error therefore stays hidden.
                if (networkErrorView.getVisibility() == View.GONE && serverErrorView.getVisibility() == View.GONE){
                    webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {

                // Failures on callnative URLs are ignored, since those URLs are handled natively
                // and never meant to load.
                DebugLog.d("WEBVIEW_ERROR_URL："+ failingUrl);

                DebugLog.d("WEBVIEW_ERROR_CODE："+ Integer.toString(errorCode));

                DebugLog.d("WEBVIEW_ERROR Description :" + description);
                //callnative以外の読み込みエラー時
                if(!failingUrl.startsWith(Const.CALLNATIVE_BASE_URL)){

                    //ネットワークエラー出力時
                    putAppNameAnalytics("ネットワークエラー（アプリ）");

                    // The server error view is hidden as the network one appears, so at most one
                    // error view shows after a failed load.
                    webView.setVisibility(View.GONE);
                    serverErrorView.setVisibility(View.GONE);
                    networkErrorView.setVisibility(View.VISIBLE);

                }
            }
        });

        // The launching intent must carry extras; a missing EXTRA_KEY_ACTION reads as 0 through
        // Bundle.getInt's default.
        Intent intent = getIntent();

        Bundle bundle = intent.getExtras();
        int action = bundle.getInt(Const.EXTRA_KEY_ACTION);

        String url = null;
        // The agreement area stays hidden unless the action is WEBVIEW_EULA.
        webEulaLayout.setVisibility(View.GONE);
        webEulaView.setVisibility(View.GONE);

        //ソフトウェア使用許諾契約（リンク）
        if(action == Const.WEBVIEW_EULA) {
            // The first-run EULA uses a header with no back logo and shows the agreement layout
            // that leads to onClickAgreement.
            headerView.setVisibility(View.VISIBLE);
            setHeader(HeaderLogoType.LOGO_NONE, context.getResources().getString(R.string.SETTING_EULA));
            webEulaLayout.setVisibility(View.VISIBLE);
            webEulaView.setVisibility(View.VISIBLE);
            setTitle(R.string.SETTING_EULA);
            url = Const.SITE_I_EULA;
            putAppNameAnalytics("ソフトウェア使用許諾契約同意");
        }
        //ソフトウェア使用許諾契約（設定項目）
        else if(action == Const.WEBVIEW_EULA2) {
            headerView.setVisibility(View.VISIBLE);
            setHeader(HeaderLogoType.LOGO_BACK, context.getResources().getString(R.string.SETTING_EULA));
            setTitle(R.string.SETTING_EULA);
            url = Const.SITE_A_EULA;
            putAppNameAnalytics("ソフトウェア使用許諾");
        }
        // OSSライセンス
        else if (action == Const.WEBVIEW_OSS) {
            headerView.setVisibility(View.VISIBLE);
            setHeader(HeaderLogoType.LOGO_BACK, context.getResources().getString(R.string.SETTING_OSS));
            setTitle(R.string.SETTING_OSS);
            url = Const.SITE_OSS;
            putAppNameAnalytics("OSSライセンス情報");
        }
        //プライバシーポリシー
        else if (action == Const.WEBVIEW_PRIVACY_POLICY) {
            headerView.setVisibility(View.VISIBLE);
            setHeader(HeaderLogoType.LOGO_BACK, context.getResources().getString(R.string.SETTING_PRIVACY_POLICY));
            setTitle(R.string.SETTING_PRIVACY_POLICY);
            url = Const.SITE_PRIVACY_POLICY;
            putAppNameAnalytics("プライバシーポリシー");
        }
        // 特典動画
        else if (action == Const.WEBVIEW_MOVIE) {
            setTitle(R.string.MOVIE_TITLE);
            // The bonus movie page is a service page; its movie links come back through the
            // callnative movie branch.
            url = "https://dic-service.example/dic/movie";
            putAppNameAnalytics("特典動画（未登録）");
            DebugLog.d("BONUS_MOVIE_URL："+url);
        }
        // 更新情報
        else if(action == Const.WEBVIEW_UPDATE) {
            setTitle(R.string.UPDATE_TITLE);
            // Service domain plus the news path, with the CN path used when Const.isProductCN() is
            // true.
            url = "https://dic-service.example";
            String c_string = "";
            c_string = Const.SITE_NEWS_JP;
            if (Const.isProductCN()) {
                c_string = Const.SITE_NEWS_CN;
            }
            url = url + c_string;
            putAppNameAnalytics("更新情報");
            DebugLog.d("NEWS_URL："+url);
        }
        // 学習＆チェック
        else if(action == Const.WEBVIEW_STUDY_AND_CHECK) {
            setTitle(R.string.STUDY_AND_CHECK_TITLE);
            String Param = "";
            String terminalId = Pref.getPtrf(this).getTerminalId();
            Param = "terminal_id=" + terminalId;
            String clabi = "country_type=jp";
            if (Const.isProductCN()) {
                clabi = "country_type=cn";
            }
            // For terminal "T1" on a JP build this gives
            // ".../dic/top?terminal_id=T1&country_type=jp", before the flag, device and version
            // parameters are added.
            url = "https://dic-service.example/dic/top?" + Param +"&"+ clabi ;
            String s = "";

            // 情報送信OFFの場合１をセットする
            if(Boolean.parseBoolean(Pref.getPtrf(this).getSendInfo())) {
                s = "0";
            } else {
                s = "1";
            }
            url += "&ga_guard_flag=" + s;

            // 機種ID固定  1
            url+= "&device=1";

            // バージョンセット
            url+= "&appli_version=" + getVersionName();

            putAppNameAnalytics("学習＆チェック");
            DebugLog.d("STUDY_AND_CHECK_URL："+url);
        }
        // 初級コリンズ
        else if(action == Const.WEBVIEW_STUDY_AND_CHECK_COLLINS) {
            setTitle(R.string.STUDY_AND_CHECK_TITLE);
            String Param = "";
            String terminalId = Pref.getPtrf(this).getTerminalId();
            Param = "terminal_id=" + terminalId;
            String clabi = "country_type=jp";
            if (Const.isProductCN()) {
                clabi = "country_type=cn";
            }
            url = "https://dic-service.example/dic/collins/showList?" + Param + "&" + clabi;
            String s = "";

            // 情報送信OFFの場合１をセットする
            if (Boolean.parseBoolean(Pref.getPtrf(this).getSendInfo())) {
                s = "0";
            } else {
                s = "1";
            }
            url += "&ga_guard_flag=" + s;

            // 機種ID固定  1
            url += "&device=1";

            // バージョンセット
            url += "&appli_version=" + getVersionName();

            // The contents ID and list index come from the launching intent; a missing index
            // defaults to 0.
            String param1 = "contents_id=" + getIntent().getStringExtra(Const.EXTRA_KEY_COLLINS_ID) + "&collins_index=" + getIntent().getIntExtra(Const.EXTRA_KEY_COLLINS_INDEX, 0);
            url += "&" + param1;
            DebugLog.d("COLLINS_URL：" + url);

        }
        // データ比較
        else if (action == Const.WEBVIEW_DATA_COMPARE) {
            String Param;
            String terminalId = Pref.getPtrf(this).getTerminalId();
            // The group item must be in the intent. create_code is appended only when it is
            // non-empty, e.g. "...&group_no=3&country_type=jp&create_code=X".
            GroupItem groupItem = (GroupItem) getIntent().getSerializableExtra(Const.EXTRA_KEY_GROUP_ITEM);
            String clabi = getCountryTypeBase();
            url = "https://dic-service.example/dic/group/compareData";
            Param = "terminal_id=" + terminalId + "&"
                    + "group_no=" + groupItem.getNumber() + "&"
                    + "country_type=" + clabi;

            if (!TextUtils.isEmpty(groupItem.getCreateCode())) {
                Param += "&create_code=" + groupItem.getCreateCode();
            }

            String s = "";
            // 情報送信OFFの場合１をセットする
            if (Boolean.parseBoolean(Pref.getPtrf(this).getSendInfo())) {
                s = "0";
            } else {
                s = "1";
            }
            Param += "&ga_guard_flag=" + s;

            // 機種ID固定  1
            Param += "&device=1";

            // バージョンセット
            Param += "&appli_version=" + getVersionName();
            url = url + "?" + Param;
            putAppNameAnalytics("データ比較");
            DebugLog.d("データ比較 URL：" + url);
        }
        // 学習カレンダー
        else if (action == Const.WEBVIEW_LEARNING_CALENDAR) {
            String Param;
            String terminalId = Pref.getPtrf(this).getTerminalId();
            String clabi = getCountryTypeBase();
            url = "https://dic-service.example/dic/group/learningCalendar";
            // The calendar request also tells the page which screen it was opened from, via the
            // parent-screen parameter.
            Param = "terminal_id=" + terminalId + "&"
                    + "country_type=" + clabi + "&"
                    + Const.CALENDAR_REQUEST_PARAM_PARENT_SCREEN + "=" + Const.CALENDAR_PARENT_SCREEN;
            String s = "";
            // 情報送信OFFの場合１をセットする
            if (Boolean.parseBoolean(Pref.getPtrf(this).getSendInfo())) {
                s = "0";
            } else {
                s = "1";
            }
            Param += "&ga_guard_flag=" + s;
            // 機種ID固定  1
            Param += "&device=1";
            // バージョンセット
            Param += "&appli_version=" + getVersionName();
            url = url + "?" + Param;
            putAppNameAnalytics("カレンダー");
            DebugLog.d("学習カレンダー URL：" + url);
        }
        // 電子辞書の使い方
        else if (action == Const.WEBVIEW_MANUAL_USE){
            // 電子辞書の使い方（取扱説明書）
            url = createManualUrl();
            // The manual URL is built by createManualUrl; it loads in place because the manual-use
            // path is allowed in shouldOverrideUrlLoading.
            DebugLog.d("電子辞書の使い方（取扱説明書）URL："+url);
            putAppNameAnalytics("電子辞書の使い方");
        }

        //リソースキャッシュのクリア
        webView.clearCache(true);
        //外部ファイル参照
        if(url.startsWith("https://dic-service.example")){
            // URLs starting with the service domain are loaded as they are; anything else is taken
            // as a file name under the bundled HTML directory.
            DebugLog.d("外部");
            webView.load(url,null);
        }
        //内部ファイル参照
        else{
            DebugLog.d("内部ファイル");
            // For example, a name "a.html" becomes HTML_FILEDIRECTORY + "/a.html" through File's
            // path joining.
            File file = new File(Const.HTML_FILEDIRECTORY, url);
            webView.load(file.getPath(), null);
        }
    }

    private View headerView;
    private View networkErrorView;
    private View serverErrorView;
    private XWalkView webView = null;
    /**
     * Set while a transition is being started and checked by the click and key handlers; onResume
     * clears it.
     */
    private boolean double_tap = false;
    /**
     * False from each intercepted navigation until onLoadFinished, so back during a load closes to
     * the top screen.
     */
    private boolean loadFinishedFlg;
    /**
     * Non-null only while a movie URL request is pending; onPostExecute sets it back to null.
     */
    private HttpPostTask mWebApiTask = null;

    /**
     * Opens user registration on top of the EULA page without finishing it, so back from
     * registration returns here.
     */
    public void onClickAgreement(View view) {
        if (!double_tap) {
            double_tap = true;
            Intent intent = new Intent(getApplication(), UserInfoActivity.class);
            intent.putExtra(Const.EXTRA_KEY_ACTION, Const.EXTRA_DATA_ACTION_USER_REGISTER);
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            double_tap = false;
        }
    }

    /**
     * Finishes this page and returns to an existing TopActivity through CLEAR_TOP, with a
     * slide-right animation.
     */
    public void onClickBackToTop(View view) {
        if(!double_tap) {
            double_tap = true;
            finish();
            Intent intent = new Intent(getApplication(), TopActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            double_tap = false;
        }
    }

    /**
     * Every key event is consumed, since every path returns true. Only a back key ACTION_UP is
     * acted on, and nothing happens while the movie request is running.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        if (e.getAction() == KeyEvent.ACTION_UP) {
            if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (!double_tap && !(mWebApiTask != null && mWebApiTask.getStatus() == AsyncTask.Status.RUNNING)) {
                    DebugLog.d("KEYCODE_BACK");
                    double_tap = true;
                    Intent intent = getIntent();
                    Bundle bundle = intent.getExtras();
                    int action = bundle.getInt(Const.EXTRA_KEY_ACTION);
                    // EULA, OSS, privacy, bonus movie and news pages simply close. Action 0
                    // closes without a slide animation.
                    if (action == Const.WEBVIEW_EULA || action == Const.WEBVIEW_EULA2 || action == Const.WEBVIEW_PRIVACY_POLICY
                            || action == Const.WEBVIEW_OSS || action == Const.WEBVIEW_MOVIE || action == Const.WEBVIEW_UPDATE) {
                        finish();
                        if (action != Const.WEBVIEW_EULA) {
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        }
                    } else if (action == Const.WEBVIEW_DATA_COMPARE || action == Const.WEBVIEW_STUDY_AND_CHECK
                            || action == Const.WEBVIEW_STUDY_AND_CHECK_COLLINS
                            || action == Const.WEBVIEW_LEARNING_CALENDAR || action == Const.WEBVIEW_MANUAL_USE ){
                        // If an error view is showing or the current page has not finished
                        // loading, back goes to the top screen; otherwise the back-key URL is
                        // loaded so the page can handle back itself.
                        if (networkErrorView.getVisibility() == View.VISIBLE || serverErrorView.getVisibility() == View.VISIBLE || !loadFinishedFlg) {
                            finish();
                            Intent i = new Intent();
                            i.setClass(WebActivity.this, TopActivity.class);
                            //同じActivityの重複を防ぐ
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        }
                        else webView.load(Const.CHANGE_TRANSITION_BACK_KEY, null);
                    }
                } else {
                    return true;
                }
            }
            // Cleared after any ACTION_UP that reaches here, so the next back press is accepted.
            double_tap = false;
        }

        return true;
    }

    /**
     * Informational pages (EULA, OSS, privacy) just close; every other action returns to the top
     * screen. double_tap stays true here until onResume clears it.
     */
    @Override
    public void onClickHeaderLogo(View v) {
        if(!double_tap && !(mWebApiTask != null && mWebApiTask.getStatus() == AsyncTask.Status.RUNNING)) {
            double_tap = true;

            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            int action = bundle.getInt(Const.EXTRA_KEY_ACTION);
            if(action == Const.WEBVIEW_EULA || action == Const.WEBVIEW_EULA2
                    || action == Const.WEBVIEW_PRIVACY_POLICY || action == Const.WEBVIEW_OSS ) {
                finish();
            }
            else{
                finish();
                Intent i = new Intent();
                i.setClass(WebActivity.this, TopActivity.class);
                //同じActivityの重複を防ぐ
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    /**
     * Clearing double_tap on return lets the header logo and the back key work again after another
     * screen closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        double_tap = false;

    }
}
