// Stand-in for the card's system service (a device program on the player card). It answers the
// size of the screen it runs on, and the card id from the setting "card.id".
package com.dordador.joey.aidlset;

import android.content.Context;
import android.util.DisplayMetrics;

public class CommunicationJoey {
    private final DisplayMetrics metrics;

    private CommunicationJoey(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public static CommunicationJoey getCardService(Context context) {
        return new CommunicationJoey(context);
    }

    public static String getCardId() {
        return System.getProperty("card.id", "y10-0000-0001");
    }

    public int getScreenWidth() {
        return metrics.widthPixels;
    }

    public int getScreenHeight() {
        return metrics.heightPixels;
    }
}
