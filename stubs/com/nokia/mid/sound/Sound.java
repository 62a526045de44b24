// Stand-in for the Nokia UI API's Sound, which no registry serves:
// the phone's tone player, which this machine does not have; it plays nothing.
package com.nokia.mid.sound;

public class Sound {
    public Sound(byte[] data, int type) {
    }

    public void init(byte[] data, int type) {
    }

    public void setGain(int gain) {
    }

    public void play(int loop) {
    }
}
