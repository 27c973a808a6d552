package app.chat.core.model.gallery;

/**
 * A tile of the chat's photo strip: "camera", "gallery", or the path of a recent image.
 */
public class ChatOption {
    public final String value;

    public ChatOption(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
