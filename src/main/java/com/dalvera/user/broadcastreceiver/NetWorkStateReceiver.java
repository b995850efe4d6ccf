/*
 * Reports the device's network state in a toast whenever the broadcast arrives. On API 21 and
 * above it lists every network the ConnectivityManager knows. Below that it checks only the Wi-Fi
 * and mobile types and picks one of four fixed messages.
 */
package com.dalvera.user.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.Toast;

public class NetWorkStateReceiver extends BroadcastReceiver {



    @Override
    public void onReceive(Context context, Intent intent) {
            System.out.println("网络状态发生变化");
        //检测API
        if (android.os.Build.VERSION.SDK_INT >= 21) {
//5.0 以上
            System.out.println("API level 大于21");
//获取联网状态的NetworkInfo对象
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // An empty array leaves the builder empty, so the toast shows a blank message.
            Network[] networks = connectivityManager.getAllNetworks();

            StringBuilder sb = new StringBuilder();
                    //通过循环将网络信息逐个取出来
        for (Network network : networks) {
//获取ConnectivityManager对象对应的NetworkInfo对象
//注意这里传进去的Network对象
       try{ NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
            // Entries are joined with no separator, so two networks give something like "WIFI
            // connect is trueMOBILE connect is false". A network whose lookup throws, such as one
            // with a null NetworkInfo, is skipped without any message.
            sb.append(networkInfo.getTypeName() + " connect is " + networkInfo.isConnected());}catch (Exception e){
       }
        }
        Toast.makeText(context,sb.toString(),Toast.LENGTH_SHORT).show();

        } else {
//5.0 以下
            ConnectivityManager connectionmanager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info1 = connectionmanager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo info2 = connectionmanager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // A null mobile NetworkInfo counts as disconnected, so the branches below only test
            // the boolean.
            boolean mobileConnected = info2 != null && info2.isConnected();
//wifi已连接,移动数据连接
            if (info1.isConnected() && mobileConnected) {
                Toast.makeText(context,"WIFI已连接,移动数据已连接",Toast.LENGTH_SHORT).show();
//wifi已连接,移动数据断开
            } else if (info1.isConnected() && !mobileConnected) {
                Toast.makeText(context,"WIFI已连接,移动数据已断开",Toast.LENGTH_SHORT).show();
//wifi已断开,移动数据连接
            } else if (!info1.isConnected() && mobileConnected) {
                Toast.makeText(context,"WIFI已断开,移动数据已连接",Toast.LENGTH_SHORT).show();
//都没连接
            } else {
            Toast.makeText(context,"WIFI已断开,移动数据已断开",Toast.LENGTH_SHORT).show(); }
        }
    }

}
