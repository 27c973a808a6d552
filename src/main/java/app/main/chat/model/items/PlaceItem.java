package app.main.chat.model.items;

/**
 * A place found by the city search: its address, and the place id that locates it.
 */
public class PlaceItem {
    public final String address;
    public final String location;

    public PlaceItem(String address, String location) {
        this.address = address;
        this.location = location;
    }
}
