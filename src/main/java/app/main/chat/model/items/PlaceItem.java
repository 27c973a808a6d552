package app.main.chat.model.items;

/**
 * A place found by the city search: its address, and the place id that locates it.
 */
public class PlaceItem {
    public final String address;
    /**
     * Both fields are final and are set only by the constructor.
     */
    public final String placeId;

    public PlaceItem(String address, String placeId) {
        this.address = address;
        this.placeId = placeId;
    }
}
