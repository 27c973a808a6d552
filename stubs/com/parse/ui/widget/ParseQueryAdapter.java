package com.parse.ui.widget;

import com.parse.ParseObject;
import com.parse.ParseQuery;

/**
 * Stand-in for ParseUI's query adapter (ParseUI is not served by any registry): only the factory
 * type that app.widget.QueryAdapter takes, which builds a fresh query for each load.
 */
public class ParseQueryAdapter {
    public interface QueryFactory<T extends ParseObject> {
        ParseQuery<T> create();
    }
}
