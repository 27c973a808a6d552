package app.chat.core.model.gallery;

/**
 * A tile of a photo picker: "camera", "gallery", or the path of an image, which may be selected.
 */
public class ChatOption {
    public final String value;
    public boolean selected;

    public ChatOption(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the same string as getValue; it is a real path only for image tiles, not for camera
     * or gallery.
     */
    public String getPath() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }
}
