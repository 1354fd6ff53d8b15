// Stand-in for the connection app, another program on the card that relays the company server's
// commands. Bound as dordador.intent.action.CONNECTION_INFO; getServerURL() answers the setting
// "conn.serverURL" (a server on this machine), send() shows each reply in the log.
package com.dordador.xy.conn;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dordador.xy.conn.aidl.ConnService;
import com.dordador.xy.conn.aidl.FpgaInfo;

import java.util.List;

public class ConnectionApp extends Service {
    private final ConnService.Stub stub = new ConnService.Stub() {
        public String getCompanyId() {
            return System.getProperty("conn.companyId", "");
        }

        public String getServerURL() {
            return System.getProperty("conn.serverURL", "http://127.0.0.1:8080");
        }

        public void send(String message) {
            Log.i("ConnectionApp", "send: " + message);
        }

        public void sendFpgaInfoToWeb(List<FpgaInfo> ls) {
        }

        public boolean setCompanyId(String companyId) {
            return false;
        }

        public boolean setServerURL(String url) {
            return false;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return stub;
    }
}
