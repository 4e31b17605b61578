/*
 * Static helpers that arm, cancel and post the app's three local notifications: promotion, weekly
 * ranking and monthly ranking. Each kind's negative request code serves as the PendingIntent
 * request code, the "REQUESTCODE" extra and the notification id, so re-arming or re-posting a kind
 * replaces the earlier one. The setters work out the next fire time from the hour and minute saved
 * in Pref, arm a one-shot RTC_WAKEUP alarm aimed at NotificationReceiver, and save that time to
 * Pref, where NotificationService reads it after a reboot.
 */
package jp.co.dradania.dic.CasioClubEXword.common;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

import jp.co.dradania.dic.CasioClubEXword.R;
import jp.co.dradania.dic.CasioClubEXword.SplashActivity;

/**
 * 通知ユーティリティクラス
 */
public class NotificationUtil extends Application {

    /**
     * These are used as PendingIntent request code, alarm extra and notification id.
     * sendLocalNotificationOreo posts only these three codes.
     */
    public static final int REQUESTCODE_PROMOTE = -1;          //プロモーション通知
    public static final int REQUESTCODE_RANKING_WEEK = -2;     //週間ランキング通知
    public static final int REQUESTCODE_RANKING_MONTH = -3;    //月間ランキング通知


    /**
     * Channel for NotificationService's foreground notice; it is created with IMPORTANCE_LOW.
     */
    public static final String SYSTEM_NOTIFICATION_CHANNEL_ID = "notification_system";
    /**
     * Channel used on Android 8 and later for promotion notifications.
     */
    public static final String REMIND_NOTIFICATION_CHANNEL_ID = "notification_remind";
    /**
     * Channel used on Android 8 and later for weekly and monthly ranking notifications.
     */
    public static final String UPDATE_NOTIFICATION_CHANNEL_ID = "notification_update";

    /**
     * アラーム付きローカル通知をセットする。
     * @param context コンテキスト
     * @param message 通知メッセージ
     * @param type 通知タイプ
     *              利用許諾に同意している場合のみセットする
     */
    public static void setAlarmLocalNotification(Context context,
                                                 String message, int type) {
        // This overload handles only the weekly and monthly codes. Any other type builds the
        // PendingIntent but arms nothing, and promotion must use the four-argument overload.
        // Without the agreement flag nothing is armed or saved.
        DebugLog.d();
        //利用許諾に同意している場合のみ通知を行う
        if (Pref.getPtrf(context).getAgreement()) {
            //Intentの設定
            Intent intent = new Intent(context, NotificationReceiver.class);
            //値のセット
            intent.putExtra("MESSAGE", message);
            // PendingIntent matching ignores extras, so getBroadcast with the same type returns
            // the existing PendingIntent and FLAG_UPDATE_CURRENT swaps in this message. The alarm
            // set below then replaces the earlier alarm of this type.
            intent.putExtra("REQUESTCODE", type);

            //PendingIntentの設定
            PendingIntent alarmIntent = PendingIntent.getBroadcast(
                    context, type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            //週間
            if (type == REQUESTCODE_RANKING_WEEK) {
                //現在時刻を取得
                Calendar nextAlarmTime = Calendar.getInstance();
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the day offset below is 0
                // to 6; for example, Wednesday (4) gives 3. nowTime is seconds since midnight, so
                // 21:30:00 gives 77400.
                nextAlarmTime.setTimeInMillis(System.currentTimeMillis());
                //次の土曜日までの日数を算出する
                int nextAlarmDate = (Calendar.SATURDAY - nextAlarmTime.get(Calendar.DAY_OF_WEEK)) % 7;
                //時分秒を見て、今日の通知時間の前だったら今日にするため加工
                int nowTime = nextAlarmTime.get(Calendar.HOUR_OF_DAY) * NUM_SECONDS_PER_HOUR +
                        nextAlarmTime.get(Calendar.MINUTE) * NUM_SECONDS_PER_MINUTE +
                        nextAlarmTime.get(Calendar.SECOND);
                // This is the configured time in seconds since midnight. With hour 20 and minute 0
                // it is 72000. So on a Saturday at 21:30 (77400) the check below moves the alarm a
                // full week ahead, while at 19:00 the offset stays 0 and the alarm is today.
                int nextNotificationTime = Pref.getPtrf(context).getNotificationHour() * NUM_SECONDS_PER_HOUR +
                        Pref.getPtrf(context).getNotificationMinutes() * NUM_SECONDS_PER_MINUTE;
                //今日が土曜日で通知時刻を過ぎている場合は翌週にする
                if (nextAlarmDate == 0 && (nowTime >= nextNotificationTime)) {
                    // Without this, a Saturday after the set time would target today's time, which
                    // has already passed.
                    nextAlarmDate = 7;
                }
                //次の通知日に変更
                nextAlarmTime.add(Calendar.DATE, nextAlarmDate);
                //現在月をセットする
                nextAlarmTime.set(Calendar.MONTH, nextAlarmTime.get(Calendar.MONTH));
                //指定日時をセットする
                //時
                nextAlarmTime.set(Calendar.HOUR_OF_DAY, Pref.getPtrf(context).getNotificationHour());
                //分
                nextAlarmTime.set(Calendar.MINUTE, Pref.getPtrf(context).getNotificationMinutes());
                //秒
                nextAlarmTime.set(Calendar.SECOND, 0);
                //ミリ秒
                nextAlarmTime.set(Calendar.MILLISECOND, 0);
                // Debug output only. The month is printed 1-based because Calendar.MONTH starts at
                // 0.
                DebugLog.d("次のアラーム時刻-2:" + nextAlarmTime.get(Calendar.YEAR) + "/" +
                        (nextAlarmTime.get(Calendar.MONTH)+1) + "/" +
                        nextAlarmTime.get(Calendar.DATE) + " " +
                        nextAlarmTime.get(Calendar.HOUR_OF_DAY) + ":" +
                        nextAlarmTime.get(Calendar.MINUTE) + ":" +
                        nextAlarmTime.get(Calendar.SECOND));
                // AlarmManager.set is one-shot, which is why NotificationReceiver re-arms this
                // type after each delivery.
                AlarmManager am_week = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                //次のアラームをセット
                am_week.set(AlarmManager.RTC_WAKEUP, nextAlarmTime.getTimeInMillis(), alarmIntent);
                //現在セットされている次回の通知を保存する
                Pref.getPtrf(context).setWeeklyNotification(nextAlarmTime.getTimeInMillis());
                //月間
            } else if (type == REQUESTCODE_RANKING_MONTH) {
                //現在時刻を取得
                Calendar nextAlarmTime = Calendar.getInstance();
                // The decision below compares today's date with the month's first day (always 1).
                // From the 2nd onward, or on the 1st once the set time has passed, the month is
                // advanced. For example, Jan 15 gives Feb 1, and Jan 1 at 08:00 with a 20:00
                // setting gives Jan 1. Jan 31 plus one month is clamped by Calendar into February,
                // and the date is then set to the 1st.
                nextAlarmTime.setTimeInMillis(System.currentTimeMillis());
                //次のアラーム月を算出する
                //現在年セット
                nextAlarmTime.set(Calendar.YEAR, nextAlarmTime.get(Calendar.YEAR));
                //現在月セット
                nextAlarmTime.set(Calendar.MONTH, nextAlarmTime.get(Calendar.MONTH));
                //すべてに共通になるように一律初日
                int nextMonthFirstDate = nextAlarmTime.getActualMinimum(Calendar.DATE);
                //時分秒を見て、今日の通知時間の前だったら今日にするため加工
                int nowTime = nextAlarmTime.get(Calendar.HOUR_OF_DAY) * NUM_SECONDS_PER_HOUR +
                        nextAlarmTime.get(Calendar.MINUTE) * NUM_SECONDS_PER_MINUTE +
                        nextAlarmTime.get(Calendar.SECOND);
                int nextNotificationTime = Pref.getPtrf(context).getNotificationHour() * NUM_SECONDS_PER_HOUR +
                        Pref.getPtrf(context).getNotificationMinutes() * NUM_SECONDS_PER_MINUTE;
                //月初日の通知時刻を過ぎていたら次の月に変更する
                if (nextMonthFirstDate < nextAlarmTime.get(Calendar.DATE) ||
                        (nextMonthFirstDate == nextAlarmTime.get(Calendar.DATE) &&
                                (nowTime >= nextNotificationTime))) {
                    //月を１ずらす
                    nextAlarmTime.add(Calendar.MONTH, 1);
                    //次月のもっとも小さい月日を取得する
                    nextMonthFirstDate = nextAlarmTime.getActualMinimum(Calendar.DATE);
                }
                //指定日付セット
                nextAlarmTime.set(Calendar.DATE, nextMonthFirstDate);
                //指定時間セット
                nextAlarmTime.set(Calendar.HOUR_OF_DAY, Pref.getPtrf(context).getNotificationHour());
                //分
                nextAlarmTime.set(Calendar.MINUTE, Pref.getPtrf(context).getNotificationMinutes());
                //秒
                nextAlarmTime.set(Calendar.SECOND, 0);
                //ミリ秒
                nextAlarmTime.set(Calendar.MILLISECOND, 0);
                // Debug output only, in the same format as the weekly case.
                DebugLog.d("次のアラーム時刻-3:" + nextAlarmTime.get(Calendar.YEAR) + "/" +
                        (nextAlarmTime.get(Calendar.MONTH) +1) + "/" +
                        nextAlarmTime.get(Calendar.DATE) + " " +
                        nextAlarmTime.get(Calendar.HOUR_OF_DAY) + ":" +
                        nextAlarmTime.get(Calendar.MINUTE) + ":" +
                        nextAlarmTime.get(Calendar.SECOND));
                // The time saved to Pref below lets NotificationService tell after a reboot
                // whether this notice was missed.
                AlarmManager am_month = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                //次のアラームをセット
                am_month.set(AlarmManager.RTC_WAKEUP, nextAlarmTime.getTimeInMillis(), alarmIntent);
                //現在セットされている次回の通知を保存する
                Pref.getPtrf(context).setMonthlyNotification(nextAlarmTime.getTimeInMillis());
            }
        }
    }

    /**
     * These convert the hour and minute fields into seconds since midnight for the same-day
     * comparisons above.
     */
    private static final int NUM_SECONDS_PER_HOUR = 60 * 60;
    private static final int NUM_SECONDS_PER_MINUTE = 60;
    //通知実行からプロモーション再通知日までの日数を引数に入れることで通知をセットする処理
    /**
     * アラーム付きローカル通知をセットする。
     * @param context コンテキスト
     * @param message 通知メッセージ
     * @param type 通知タイプ
     *              利用許諾に同意している場合のみセットする
     * @param diffInterval 通知から再通知までの日にち
     */
    public static void setAlarmLocalNotification(Context context,
                                                 String message, int type, int diffInterval) {
        // This overload handles only REQUESTCODE_PROMOTE; other types arm nothing. The date is not
        // derived from the calendar but given as diffInterval days after today.
        DebugLog.d();
        //利用許諾に同意している場合のみ通知を行う
        if (Pref.getPtrf(context).getAgreement()) {
            //Intentの設定
            Intent intent = new Intent(context, NotificationReceiver.class);
            //値のセット
            intent.putExtra("MESSAGE", message);
            // Same extras and PendingIntent matching as the three-argument overload, so a re-armed
            // promotion replaces the pending one.
            intent.putExtra("REQUESTCODE", type);

            //PendingIntentの設定
            PendingIntent alarmIntent = PendingIntent.getBroadcast(
                    context, type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            //プロモーション
            if (type == REQUESTCODE_PROMOTE) {
                    //現在時刻を取得
                    Calendar nextAlarmTime = Calendar.getInstance();
                    // Example: called on Mar 10 with diffInterval 3 and a 20:00 setting, the alarm
                    // is Mar 13 at 20:00:00.000. A diffInterval of 0 targets today at the set
                    // time, and AlarmManager delivers a time already past right away.
                    nextAlarmTime.setTimeInMillis(System.currentTimeMillis());
                    //diffInterval日後のデータを作成
                    nextAlarmTime.add(Calendar.DATE, diffInterval);
                    //指定日時をセットする
                    //時
                    nextAlarmTime.set(Calendar.HOUR_OF_DAY, Pref.getPtrf(context).getNotificationHour());
                    //分
                    nextAlarmTime.set(Calendar.MINUTE, Pref.getPtrf(context).getNotificationMinutes());
                    //秒
                    nextAlarmTime.set(Calendar.SECOND, 0);
                    //ミリ秒
                    nextAlarmTime.set(Calendar.MILLISECOND, 0);
                    // Debug output only.
                    DebugLog.d("次のアラーム時刻-1:" + nextAlarmTime.get(Calendar.YEAR) + "/" +
                            (nextAlarmTime.get(Calendar.MONTH)+1) + "/" +
                            nextAlarmTime.get(Calendar.DATE) + " " +
                            nextAlarmTime.get(Calendar.HOUR_OF_DAY) + ":" +
                            nextAlarmTime.get(Calendar.MINUTE) + ":" +
                            nextAlarmTime.get(Calendar.SECOND));
                    // Saving the time gives NotificationService a value to compare against after a
                    // reboot. Clearing the flag marks the promotion as armed; the service sets the
                    // flag to true when it posts a missed promotion.
                    AlarmManager am_promote = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    //次のアラームをセット
                    am_promote.set(AlarmManager.RTC_WAKEUP, nextAlarmTime.getTimeInMillis(), alarmIntent);
                    //現在セットされている次回の通知を保存する
                    Pref.getPtrf(context).setPromotionNotification(nextAlarmTime.getTimeInMillis());
                    //セットフラグを下ろす
                    Pref.getPtrf(context).setPromotionNotificationFlg(false);
            }
        }
    }

    /**
     * ローカル通知の登録
     * @param context コンテキスト
     */
    public static void setLocalNotification(Context context) {
        //Android8以上のデバイスの場合、事前に通知設定の親となるチャンネルを作成する
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // Runs the full scheduling setup: the channels come first on Android 8 and later, then
            // each kind is cancelled and re-armed, with the promotion set
            // getNotificationPromotionPeriod() days ahead. Re-arming alone would replace a pending
            // alarm, so the cancel matters when the setter arms nothing, for example without the
            // agreement flag.
            NotificationUtil.createNotificationChannel(
                    context,
                    UPDATE_NOTIFICATION_CHANNEL_ID,
                context.getResources().getString(R.string.NOTIFICATION_UPDATE_CHANNEL_NAME));
            NotificationUtil.createNotificationChannel(
                    context,
                    REMIND_NOTIFICATION_CHANNEL_ID,
                context.getResources().getString(R.string.NOTIFICATION_REMIND_CHANNEL_NAME));
            NotificationUtil.createNotificationChannel(
                    context,
                    SYSTEM_NOTIFICATION_CHANNEL_ID,
                context.getResources().getString(R.string.NOTIFICATION_SYSTEM_CHANNEL_NAME));
        }
        //以前の通知をキャンセル
        NotificationUtil.cancelLocalNotification(context, REQUESTCODE_RANKING_WEEK);
        //週間ランキング
        NotificationUtil.setAlarmLocalNotification(context,
                context.getResources().getString(R.string.NOTIFICATION_RANKING_WEEK_MESSAGE), REQUESTCODE_RANKING_WEEK);
        //以前の通知をキャンセル
        NotificationUtil.cancelLocalNotification(context, REQUESTCODE_RANKING_MONTH);
        //月間ランキング
        NotificationUtil.setAlarmLocalNotification(context,
                context.getResources().getString(R.string.NOTIFICATION_RANKING_MONTH_MESSAGE), REQUESTCODE_RANKING_MONTH);
        //以前の通知をキャンセル
        NotificationUtil.cancelLocalNotification(context, REQUESTCODE_PROMOTE);
        //プロモーション
        NotificationUtil.setAlarmLocalNotification(context,
                context.getResources().getString(R.string.NOTIFICATION_PROMOTE_MESSAGE), REQUESTCODE_PROMOTE,
                Pref.getPtrf(context).getNotificationPromotionPeriod());
    }

    /**
     * 指定したローカル通知のアラームをキャンセルする。
     * @param context コンテキスト
     * @param type 通知リクエストコード
     */
    public static void cancelLocalNotification(Context context, int type) {
        //リクエストコードに対応するアラームを解除する
        Intent intent = new Intent(context, NotificationReceiver.class);
        //送信元指定用PendingIntent
        PendingIntent sender =
                PendingIntent.getBroadcast(context, type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        //アラーム取得
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        //アラームをキャンセル
        am.cancel(sender);
    }

    /**
     * 表示中の通知をすべてキャンセルする。
     * @param context コンテキスト
     */
    public static void cancelAllNotification(Context context) {

        // Removes every notification this app is currently showing, whatever its id.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    /**
     * 通知の発行
     * @param content コンテキスト
     * @param message 通知メッセージ
     * @param requestCode リクエストコード
     *                    通知IDとしてしようするので値は消さない
     */
    public static void sendLocalNotification(Context content, String message, int requestCode) {

        // On Android 8 and later all posting goes through the channel-aware method. Both paths
        // post only while the lifecycle handler reports the app in the background. When
        // Const.isProductJP() is true, they also need the notification setting to parse as "true"
        // (null or any other text reads as false).
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            sendLocalNotificationOreo(content, message, requestCode);
        } else {
            //バックグラウンド時かつ、設定で通知がOFFでないとき
            if (CasioLifecycleHandler.isApplicationInBackground()
                    && (!Const.isProductJP()
                        || (Boolean.parseBoolean(Pref.getPtrf(content).getNotification())))) {

                //通知表示用にNotificationManagerを利用
                NotificationManager notificationManager = (NotificationManager)
                        content.getSystemService(Context.NOTIFICATION_SERVICE);

                // Tapping the notice opens SplashActivity through a launcher-style main intent.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setClassName(content.getPackageName(), SplashActivity.class.getName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                // The per-kind request code keeps the three tap intents distinct as
                // PendingIntents.
                PendingIntent contentIntent = PendingIntent.getActivity(content, requestCode, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                // 通知を作成する
                //deprecatedになっているがminapiがおよばないのでそのまま適用
                Notification.Builder notificationBuilder = new Notification.Builder(content)
                        .setContentIntent(contentIntent)
                        .setSmallIcon(R.drawable.appicon_w_android)
                        .setAutoCancel(true)
                        .setContentTitle(Const.NOTIFICATION_TITLE)
                        .setContentText(message)
                        .setWhen(System.currentTimeMillis())
                        .setDefaults(Notification.DEFAULT_SOUND|
                                Notification.DEFAULT_VIBRATE);

                //文字列が多い場合でも省略されずに表示されるようにする
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    // BigTextStyle exists from API 16, hence the check. It shows long messages in
                    // full when the notice is expanded.
                    Notification.BigTextStyle bigText
                            = new Notification.BigTextStyle();
                    bigText.bigText(message);
                    notificationBuilder.setStyle(bigText);
                }

                //通知の作成
                Notification notification = notificationBuilder.getNotification();
                // 通知を表示する
                notificationManager.notify(requestCode, notification);
            }
        }
    }

    /**
     * 通知の発行・Android8以上
     * @param content コンテキスト
     * @param message 通知メッセージ
     * @param requestCode リクエストコード
     *                    通知IDとしてしようするので値は消さない
     */
    @TargetApi(26)
    public static void sendLocalNotificationOreo(Context content, String message, int requestCode) {

        //バックグラウンド時かつ、設定で通知がOFFでないとき
        if (CasioLifecycleHandler.isApplicationInBackground()
                && (!Const.isProductJP()
                || (Boolean.parseBoolean(Pref.getPtrf(content).getNotification())))) {

            //通知表示用にNotificationManagerを利用
            NotificationManager notificationManager = (NotificationManager)
                    content.getSystemService(Context.NOTIFICATION_SERVICE);

            String channelId;
            // Codes other than the three kinds, including the receiver's default 0, post nothing
            // on this path, although the pre-Android 8 path posts them.
            switch (requestCode){
                case REQUESTCODE_RANKING_WEEK:
                case REQUESTCODE_RANKING_MONTH:
                    channelId = UPDATE_NOTIFICATION_CHANNEL_ID;
                    break;
                case REQUESTCODE_PROMOTE:
                    channelId = REMIND_NOTIFICATION_CHANNEL_ID;
                    break;
                default:
                    return;
            }

            // Same launch intent as the pre-Android 8 path, so both open SplashActivity on tap.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClassName(content.getPackageName(), SplashActivity.class.getName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            PendingIntent contentIntent = PendingIntent.getActivity(content, requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // 通知を作成する
            Notification notification =  new Notification.Builder(content)
                    .setContentIntent(contentIntent)
                    .setContentTitle(Const.NOTIFICATION_TITLE)
                    .setAutoCancel(true)
                    .setContentText(message)
                    .setSmallIcon(R.drawable.appicon_w_android)
                    .setChannelId(channelId)
                    .setWhen(System.currentTimeMillis())
                    .setStyle(new Notification.BigTextStyle().bigText(message))
                    .build();
            // The request code is reused as the id, so a newer notice of the same kind replaces
            // the one already shown.
            notificationManager.notify(requestCode, notification);

        }
    }

    /**
     * 通知の親チャンネルの作成・Android8以上
     * @param content コンテキスト
     * @param channelId チャンネルID
     * @param channelName チャンネル名
     */
    @TargetApi(26)
    public static void createNotificationChannel(Context content, String channelId, String channelName) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)
                    content.getSystemService(Context.NOTIFICATION_SERVICE);

            // The channel is looked up first so an existing one is not created again; its name and
            // importance stay as first set.
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);

            if (channel == null ) {
                // Importance is fixed when the channel is created.
                int importance = getNotificationImportance(channelId);
                channel = new NotificationChannel(
                        channelId,
                        channelName,
                        importance);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * 通知の重要度の取得・Android8以上
     * @param channelId チャンネルID
     */
    @TargetApi(26)
    private static int getNotificationImportance(String channelId){
        // Any id not listed keeps IMPORTANCE_DEFAULT. Only the system channel is low, so the
        // foreground-service notice makes no sound.
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        switch (channelId){
            case UPDATE_NOTIFICATION_CHANNEL_ID:
            case REMIND_NOTIFICATION_CHANNEL_ID:
                importance = NotificationManager.IMPORTANCE_DEFAULT;
                break;
            case SYSTEM_NOTIFICATION_CHANNEL_ID:
                importance = NotificationManager.IMPORTANCE_LOW;
                break;
        }
        return importance;
    }

}
