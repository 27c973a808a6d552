/*
 * Wraps a Parse Gift row; getFile loads unfetched data and yields null on a fetch failure or when
 * the file field holds no ParseFile.
 */
package app.chat.model;

import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@ParseClassName("Gift")
public class Gift extends ParseObject {
    public Gift() {
        super("_Automatic");
    }

    public static ParseQuery<Gift> getQuery() {
        return ParseQuery.getQuery(Gift.class);
    }

    public int getCredits() {
        return getInt("Credits");
    }

    public ParseFile getFile() {
        try {
            // Blocks on the network only when the row's data is not yet loaded.
            Object file = fetchIfNeeded()
                    .get("file");
            return file instanceof ParseFile ?
                    (ParseFile) file :
                    null;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }
}
