// Stand-in for the game's native audio engine (Ama.NativeAudioPlayer), which can't be had here:
// it keeps and logs the source and playback values it is given and plays nothing.
package Ama;

import android.util.Log;

public class NativeAudioPlayer {
    private static final String TAG = "NativeAudioPlayer";

    public static String path;
    public static int offset;
    public static int length;
    public static long position;
    public static float volume;
    public static float limitLength;

    public static void onSettingMusicPlayer(String path, int offset, int length) {
        NativeAudioPlayer.path = path;
        NativeAudioPlayer.offset = offset;
        NativeAudioPlayer.length = length;
        Log.i(TAG, "onSettingMusicPlayer " + path + " " + offset + " " + length);
    }

    public static void onPlayAtPosition(long position, float volume, float limitLength) {
        NativeAudioPlayer.position = position;
        NativeAudioPlayer.volume = volume;
        NativeAudioPlayer.limitLength = limitLength;
        Log.i(TAG, "onPlayAtPosition " + position + " " + volume + " " + limitLength);
    }
}
