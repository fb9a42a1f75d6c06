package cn.gallavia.ffmpeg;

/** A crop rectangle for ffmpeg's crop filter: width, height and the top-left corner. */
public class CropProgram {
    public int width;
    public int height;
    public int x;
    public int y;

    public CropProgram(int width, int height, int x, int y) {
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
    }
}
