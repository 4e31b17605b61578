/*
 * Handles the device's boot-completed broadcast and the alarms that NotificationUtil arms with
 * "MESSAGE" and "REQUESTCODE" extras. After a boot it starts NotificationService to rebuild the
 * schedule. When an alarm fires it posts that notification, then arms the next weekly or monthly
 * ranking alarm, because each alarm fires only once. Nothing at all happens when
 * Const.isProductCN() is true.
 */
package jp.co.dradania.dic.CasioClubEXword.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import jp.co.dradania.dic.CasioClubEXword.R;

/**
 * アラームからの通知ブロードキャスト処理
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context content, Intent intent) {
        DebugLog.d();

        //中華版アプリでは通知処理を行わない
        if (!Const.isProductCN()) {
            //通知メッセージ
            String message = intent.getStringExtra("MESSAGE");
            //通知リクエストコード
            int requestCode = intent.getIntExtra("REQUESTCODE", 0);
            //端末起動完了時は通知Serviceを実行して通知を再セットする
            if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                Intent newIntent = new Intent(content, NotificationService.class);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // From Android 8 a background start must use startForegroundService, and
                // NotificationService then calls startForeground itself.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    content.startForegroundService(newIntent);
                } else {
                    content.startService(newIntent);
                }
            } else {
                //通知の発行
                NotificationUtil.sendLocalNotification(content, message, requestCode);
                //週間通知・毎月通知の場合次回通知をセットする
                if (requestCode == NotificationUtil.REQUESTCODE_RANKING_WEEK) {
                    // The request code defaults to 0 when the extra is absent. Promotion and
                    // unknown codes are posted but not re-armed here.
                    NotificationUtil.setAlarmLocalNotification(content,
                            content.getResources()
                                    .getString(R.string.NOTIFICATION_RANKING_WEEK_MESSAGE),
                            requestCode);
                } else if (requestCode == NotificationUtil.REQUESTCODE_RANKING_MONTH) {
                    NotificationUtil.setAlarmLocalNotification(content,
                            content.getResources()
                                    .getString(R.string.NOTIFICATION_RANKING_MONTH_MESSAGE),
                            requestCode);
                }
            }
        }
    }
}
