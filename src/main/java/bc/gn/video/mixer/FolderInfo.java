package bc.gn.video.mixer;

/**
 * One video bucket as Video_Folder lists it: its id, name, newest date, a file path in it and its
 * video count.
 */
public class FolderInfo {
    private long bucketId;
    private String name;
    private String date;
    private String path;
    private int count;

    public void setBucketId(long bucketId) {
        this.bucketId = bucketId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
