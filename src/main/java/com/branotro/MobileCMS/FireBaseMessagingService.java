/*
 * Receives Firebase Cloud Messaging data messages and accepts only those from
 * MainActivity.GCM_SENDER_ID that name a device in the saved DeviceList. Accepted messages are
 * shown as a notification that opens MainActivity. onMessageReceived parses the data map's string
 * form, matches the device entry against the DeviceList, strips keys and braces, and passes the
 * comma-joined values to sendNotification. onNewToken stores a refreshed registration token in the
 * static GCM.gGCMDeviceID, the same field that MainActivity fills at startup.
 */
package com.branotro.MobileCMS;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.branotro.MobileCMSLib.DeviceList;
import com.branotro.MobileCMSLib.GCM.GCM;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import androidx.core.app.NotificationCompat;

/**
 *  FireBase 관련
 *
 */
public class FireBaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FMsgService";

    /**
     * Rebuilt from the service context for each message that carries a device name, before the
     * name lookup.
     */
    private DeviceList mDeviceList;

    /**
     * Posts on the "channel" channel with notification id 0, so each new message replaces the
     * previous notification. On Android O and later, the channel is created first because
     * notifications there need one.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping the notification opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP; FLAG_ONE_SHOT
        // lets the PendingIntent be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        String channelId = "channel";
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setColor(Color.GRAY);
        notificationBuilder.setSmallIcon(R.drawable.noti_icon);
        notificationBuilder.setContentTitle(getString(R.string.app_name));
        notificationBuilder.setContentText(messageBody);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "name", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "Sender ID : [" + remoteMessage.getFrom() + "]");

        // Messages from any other sender are only logged and dropped.
        if (!MainActivity.GCM_SENDER_ID.equals(remoteMessage.getFrom())) {
            Log.d(TAG, "return : Diff Sender ID. ");
            return;
        }
        String [] fcmArray = null;

        Boolean device_ret = false;
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            // The data map's string form, such as {device=Cam1, ch=2, message=Motion}, is parsed
            // instead of reading keys. Values that contain commas split into extra pieces, which
            // the final else branch keeps unchanged.
            String msg = remoteMessage.getData().toString();
            // Split the payload's string form into its key=value parts.
            fcmArray = msg.split(",");

            String[] data_array = new String[fcmArray.length];
            String devName = "";

            for (int i = 0; i < fcmArray.length; i++) {
                String s_msg = fcmArray[i].toString();
                data_array[i] = s_msg;

                if(!s_msg.isEmpty())
                {
                    // Branches are checked in order and the first key found wins. Each known key
                    // keeps only the text after its last '=', and the device entry also yields
                    // devName for the list lookup.
                    if (fcmArray[i].contains("device="))
                    {
                        devName = s_msg.substring(s_msg.lastIndexOf("=") + 2);
                        devName = devName.replace("]", "");
                        devName = devName.trim();
                        data_array[i] = s_msg.substring(s_msg.lastIndexOf("=")+1);
                    }
                    else if(s_msg.contains("ch="))
                    {
                        data_array[i] = s_msg.substring(s_msg.lastIndexOf("=")+1);
                    }
                    else if(s_msg.contains("time="))
                    {
                        data_array[i] = s_msg.substring(s_msg.lastIndexOf("=")+1);
                    }
                    else if(s_msg.contains("type="))
                    {
                        data_array[i] = s_msg.substring(s_msg.lastIndexOf("=")+1);
                    }
                    else if(fcmArray[i].contains("message="))
                    {
                        data_array[i] = s_msg.substring(s_msg.lastIndexOf("=")+1);
                        // Strips the closing brace of the map's string form when the message entry
                        // comes last.
                        data_array[i] = data_array[i].replace("}", "");
                    }
                    else
                    {
                        data_array[i] = fcmArray[i];
                    }
                }
            }

            // 현재 디바이스 이름 비교 확인
            if ( devName.isEmpty() == false )
            {
                mDeviceList = new DeviceList(this);
                for(int i=0 ; i< mDeviceList.count() ; i++)
                {
                    // Stops at the first saved device whose mName equals devName.
                    if ( devName.equals(mDeviceList.deviceAtIndex(i).mName) )
                    {
                        device_ret = true;
                        break;
                    }
                }
            }
            else
            {
                Log.d(TAG, "return : Device Name is not exist.");
                return;
            }
            fcmArray = data_array;

        }

        // device_ret stays false when the payload is empty or when no device matched, so both
        // cases end here without a notification.
        if (device_ret)
        {
            if ( remoteMessage.getData() != null )
            {
                String msg ="";

                // Rejoins the stripped values with commas in the map's order; the payload above
                // becomes Cam1,2,Motion.
                for(int i=0;i<fcmArray.length;i++)
                {
                    if ( i ==0)
                    {
                        msg =  fcmArray[i].toString();
                    }
                    else
                    {
                        msg += "," + fcmArray[i].toString();
                    }
                }

                Log.d(TAG, "Noti msg : " + msg );

                sendNotification(msg);
            }
        }
        else
        {
            Log.d(TAG, "return : Same device name not exist ( in device list).");
            return;
        }

    }
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "------------------- Refreshed token");

        // Overwrites any token that MainActivity's startup fetch stored.
        GCM.gGCMDeviceID = token;
    }
}
