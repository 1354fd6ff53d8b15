/*
 * Keeps one shared static thread: startThread creates it from the runnable only when none is held,
 * and stopThread interrupts it and clears the field.
 */
package com.dordador.addtools;

public class AddTools {
    static Thread startAnimation;

    public static void startThread(Runnable runnable){
        if (startAnimation==null){
            startAnimation = new Thread(runnable);
        }
        startAnimation.start();
    }

    public static void stopThread(){
        if (startAnimation!=null){
            if (!startAnimation.isInterrupted()){
                startAnimation.interrupt();
            }
            startAnimation = null;
        }
    }
}
