package polis.app.callrecorder.pro.service;

/**
 * Stand-in for the device's native call-audio routing. There is no phone device here, so the
 * commands are accepted and change nothing; the recorders capture what AudioRecord delivers.
 */
public class Audio {

    public static void nativeSetCMD(int cmd, int sessionId, String params) {
    }
}
