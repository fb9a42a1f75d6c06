package cn.symetix.gallavia.room.event;

/**
 * A picked or captured image (a room cover) given as a local file path; type 1 is the room face.
 */
public class ImageEvent {
    private String fileUrl;
    private int type;

    public ImageEvent(String fileUrl, int type) {
        this.fileUrl = fileUrl;
        this.type = type;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public int getType() {
        return type;
    }
}
