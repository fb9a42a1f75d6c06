package cn.symetix.gallavia.rtmpclient;

/** What one native pull of stream data gave: the byte count and the data's time in ms. */
public class DataSizeTime {
    public int size;
    public long time;

    @Override
    public String toString() {
        return "DataSizeTime{size=" + size + ", time=" + time + "}";
    }
}
