/*
 * Rebuilds the local notification schedule after a reboot and is started by NotificationReceiver.
 * On Android 8 and later it first puts itself in the foreground with a system-channel notice. When
 * Const.isProductJP() is true and the agreement flag is set, it compares the promotion, weekly and
 * monthly times saved in Pref with now. Any missed time is posted at once. The weekly and monthly
 * alarms are always re-armed; the promotion alarm is re-armed only if its time is still ahead. The
 * service then stops itself after this single pass.
 */
package jp.co.dradania.dic.CasioClubEXword.common;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.util.Calendar;

import jp.co.dradania.dic.CasioClubEXword.R;

//通知の再セットのためのサービス処理を行う
public class NotificationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // This is read once, up front. NotificationUtil's setters check the agreement flag again
        // before they arm anything.
        boolean eulaAgreement = Pref.getPtrf(getApplication()).getAgreement();

        //Android8以上の場合、フォアグラウンドサービスとしてシステム通知を表示する
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // The channel must exist before the notice that names it is shown.
            // createNotificationChannel leaves an existing channel untouched.
            NotificationUtil.createNotificationChannel(
                    this,
                    NotificationUtil.SYSTEM_NOTIFICATION_CHANNEL_ID,
                    getResources().getString(R.string.NOTIFICATION_SYSTEM_CHANNEL_NAME));
            Notification notification =  new Notification.Builder(this)
                    .setContentTitle(Const.NOTIFICATION_TITLE)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.appicon_w_android)
                    .setChannelId(NotificationUtil.SYSTEM_NOTIFICATION_CHANNEL_ID)
                    .setWhen(System.currentTimeMillis())
                    .build();
            // This must be called soon after a startForegroundService start, which is how the
            // receiver starts this service on Android 8 and later.
            startForeground(Const.FOREGROUND_SERVICE_KEY, notification);
        }

        //日本版かつ利用許諾に同意している場合のみ通知を再セットする
        if (Const.isProductJP() && eulaAgreement) {
            //通知日時取得
            //プロモーション
            Long promotionNotification = Pref.getPtrf(this).getPromotionNotification();
            // This copy and calendarNow below are cut to midnight, so their difference counts
            // whole calendar days and ignores the hour of the saved time.
            Calendar calendarDiffPromNotification = Calendar.getInstance();
            calendarDiffPromNotification.setTimeInMillis(promotionNotification);
            calendarDiffPromNotification.set(Calendar.HOUR_OF_DAY, 0);
            calendarDiffPromNotification.set(Calendar.MINUTE, 0);
            calendarDiffPromNotification.set(Calendar.SECOND, 0);
            calendarDiffPromNotification.set(Calendar.MILLISECOND, 0);
            Calendar calendarNow = Calendar.getInstance();
            calendarNow.setTimeInMillis(System.currentTimeMillis());
            calendarNow.set(Calendar.HOUR_OF_DAY, 0);
            calendarNow.set(Calendar.MINUTE, 0);
            calendarNow.set(Calendar.SECOND, 0);
            calendarNow.set(Calendar.MILLISECOND, 0);
            Calendar calendarPromNotification = Calendar.getInstance();
            calendarPromNotification.setTimeInMillis(promotionNotification);

            //週間ランキング
            Long weeklyNotification = Pref.getPtrf(this).getWeeklyNotification();
            Calendar calendarWeeklyNotification = Calendar.getInstance();
            calendarWeeklyNotification.setTimeInMillis(weeklyNotification);

            //月間ランキング
            Long monthlyNotification = Pref.getPtrf(this).getMonthlyNotification();
            Calendar calendarMonthlyNotification = Calendar.getInstance();
            calendarMonthlyNotification.setTimeInMillis(monthlyNotification);

            //現在時刻の取得（各種通知時刻の比較の基準になる）
            Calendar calendarNow2 = Calendar.getInstance();
            calendarNow2.setTimeInMillis(System.currentTimeMillis());

            // A day is 86,400,000 ms, which fits in an int. With both calendars at midnight, a
            // promotion saved for 5 days ahead at 20:00 gives 5 × 86,400,000 / 86,400,000 = 5.
            // That is the day offset used when the promotion is re-armed below.
            final int oneDateTime = 1000 * 60 * 60 * 24;
            //再セット時の次の間隔日数
            int diffInterval = (int) ((calendarDiffPromNotification.getTimeInMillis()
                    - calendarNow.getTimeInMillis()) / oneDateTime);
            //現在時刻と各通知日時の差分を取り、次に行う処理を判断する
            long diffPromotionDate = calendarPromNotification.getTimeInMillis()
                    - calendarNow2.getTimeInMillis();
            // These diffs, like the promotion one above, use the exact current time. A saved time
            // earlier today therefore gives a diff of 0 or less and is posted at once.
            long diffWeeklyDate = calendarWeeklyNotification.getTimeInMillis()
                    - calendarNow2.getTimeInMillis();
            long diffMonthlyDate = calendarMonthlyNotification.getTimeInMillis()
                    - calendarNow2.getTimeInMillis();

            //プロモーション通知
            if (diffPromotionDate <= 0) {
                //今すぐ通知する
                NotificationUtil.sendLocalNotification(this,
                        getResources()
                                .getString(R.string.NOTIFICATION_PROMOTE_MESSAGE),
                        NotificationUtil.REQUESTCODE_PROMOTE);
                //セットフラグ設定
                Pref.getPtrf(this).setPromotionNotificationFlg(true);

            } else {
                //次回の通知をセットする
                NotificationUtil.setAlarmLocalNotification(this,
                        getResources()
                                .getString(R.string.NOTIFICATION_PROMOTE_MESSAGE),
                        NotificationUtil.REQUESTCODE_PROMOTE, diffInterval);
            }

            //週間ランキング通知
            if (diffWeeklyDate <= 0) {
                //今すぐ通知する
                NotificationUtil.sendLocalNotification(this,
                        getResources()
                                .getString(R.string.NOTIFICATION_RANKING_WEEK_MESSAGE),
                        NotificationUtil.REQUESTCODE_RANKING_WEEK);
            }
            // This runs whether or not the missed weekly notice was just posted. The overload
            // computes the next Saturday at the saved hour and minute, saves it to Pref, and
            // replaces any pending alarm with the same request code.
            NotificationUtil.setAlarmLocalNotification(this,
                    getResources()
                            .getString(R.string.NOTIFICATION_RANKING_WEEK_MESSAGE),
                    NotificationUtil.REQUESTCODE_RANKING_WEEK);
            //月間ランキング通知
            if (diffMonthlyDate <= 0) {
                //今すぐ通知する
                NotificationUtil.sendLocalNotification(this,
                        getResources()
                                .getString(R.string.NOTIFICATION_RANKING_MONTH_MESSAGE),
                        NotificationUtil.REQUESTCODE_RANKING_MONTH);
            }
            // Same as the weekly case, but the target is the first day of the current or the next
            // month.
            NotificationUtil.setAlarmLocalNotification(this,
                    getResources()
                            .getString(R.string.NOTIFICATION_RANKING_MONTH_MESSAGE),
                    NotificationUtil.REQUESTCODE_RANKING_MONTH);
        }
        // This stops the service only if startId is the latest start request, so a newer start
        // delivered meanwhile keeps it running.
        stopSelf(startId);
        // The service is not restarted if its process is killed; the next boot broadcast triggers
        // the rebuild again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // The service is start-only and does not support binding.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
