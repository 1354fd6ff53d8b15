/*
 * Queries system telephony services for SIM state and reads a system property for a USB disk path,
 * mapping missing services and remote errors to -1, false or null.
 */
package com.dorterix.cn;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.support.annotation.RequiresApi;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;

import com.android.internal.telephony.ISub;
import com.android.internal.telephony.ITelephony;

public class GetSimStatus {
    /**
     * Returns -1 when the "isub" service is absent or the remote call fails, so callers treat -1
     * as no subscription.
     */
    public static int getDefaultDataSubId() {
        try {
            ISub isub = ISub.Stub.asInterface(ServiceManager.getService("isub"));
            if (isub != null) {
                return isub.getDefaultDataSubId();
            }
            return -1;
        } catch (RemoteException e) {
            return -1;
        }
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    public static boolean GetSimCardStatus(Context mcontext){
        ITelephony iTelephony = ITelephony.Stub.asInterface(ServiceManager.getService("phone"));

        boolean simCardState=false;
        if (iTelephony != null) {
            try {
                if(getDefaultDataSubId()!=-1){
                    simCardState = iTelephony.isRadioOnForSubscriber(getDefaultDataSubId(), mcontext.getPackageName());
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        SubscriptionInfo activeSub = SubscriptionManager.from(mcontext).getActiveSubscriptionInfo(getDefaultDataSubId());
        return !(activeSub == null)&&simCardState;
    }


    public static  String GetUsbPath(Context mcontext){//获取U盘路径
        String finalStr=null;
        // A missing property leaves usbPath null, so equals throws and the catch returns null, as
        // it also does when there is no "=" or fewer than 23 characters after it.
        String usbPath= SystemProperties.get("persist.usb_Path",null);
        try{
            if(!usbPath.equals("No Usb Disk")){
                String[] split = usbPath.split("=");
                finalStr= split[1].substring(0,23);
            }
        }catch (Exception e){
            Log.d("UDisk", "no U pan");
        }
        return finalStr;
    }
}
