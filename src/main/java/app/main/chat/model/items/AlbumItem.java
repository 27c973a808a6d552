package app.main.chat.model.items;

/**
 * A folder of the device's photos; a null bucket stands for all of them.
 */
public class AlbumItem {
    public final String name;
    /**
     * Compared with the bucket display name. For device albums it equals name.
     */
    public final String bucket;

    public AlbumItem(String name, String bucket) {
        this.name = name;
        this.bucket = bucket;
    }
}
