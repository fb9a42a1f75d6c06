package cn.symetix.gallavia.utils;

/**
 * The audio track of a media file, as MediaUtil.getAudioMeidaInfo reads it; a key the track lacks
 * keeps 0.
 */
public class AudioMediaInfo {
    public int trackIndex;
    public int bitRate;
    public int sampleRate;
    public int channelCount;
    public int isAdts;
    public int keyChannelMask;
    public int aacProfile;

    @Override
    public String toString() {
        return "AudioMediaInfo{trackIndex=" + trackIndex + ", bitRate=" + bitRate + ", sampleRate=" + sampleRate
                + ", channelCount=" + channelCount + ", isAdts=" + isAdts + ", keyChannelMask=" + keyChannelMask
                + ", aacProfile=" + aacProfile + '}';
    }
}
