/*
 * Reacts to edits in the manual city field of ManualLocationActivity. Each change sets the
 * activity's search state and hint from the text length. Each text of four or more characters
 * sends a cities-only Places autocomplete request, and the resulting predictions are handed back
 * to the activity. Android calls onTextChanged before afterTextChanged for the same edit, so the
 * views are updated before any request goes out.
 */
package app.chat.nearby;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.mirorex.chatl.R;
import com.mirorex.chatl.home.nearby.ManualLocationActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;

import java.util.ArrayList;

/**
 * Obrobka zmiany wpisywanej miejscowości
 */
public class CitySearchWatcher implements TextWatcher {

    public final ManualLocationActivity activity;

    public CitySearchWatcher(ManualLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // no-op
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The boundary is four characters, matching the length > 3 test in afterTextChanged: "Ber"
        // disables search and shows the hint, while "Berl" enables search and hides it.
        if (s.length() < 4) {
            activity.updateSearchState(false, false);
            activity.hintView.setVisibility(View.VISIBLE);
        } else {
            activity.updateSearchState(true, false);
            activity.hintView.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Ask Places for city predictions once more than three characters are typed
        if (s.length() > 3) {
            String query = s.toString();
            // A new session token is made on every qualifying keystroke, so each request gets its
            // own Places session.
            AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();
            FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                    .setTypeFilter(TypeFilter.CITIES).setSessionToken(token).setQuery(query).build();
            // Passed empty to onPredictionsLoaded together with the response.
            ArrayList list = new ArrayList<>();
            Task<FindAutocompletePredictionsResponse> task = activity.placesClient.findAutocompletePredictions(request);
            // Both listeners run on the main thread, so the activity can update views directly.
            // Responses may arrive out of order across keystrokes; only the one for the field's
            // current text is shown.
            task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, response -> {
                // The field is read again when the response arrives and compared with query, which
                // was captured when the request was built, so after typing "Pari" then "Paris" a
                // late "Pari" response is dropped.
                if (query.equals(((EditText) activity.findViewById(R.id.manualLocation_city)).getText().toString())) {
                    activity.onPredictionsLoaded(list, response);
                }
            });
            task.addOnFailureListener(TaskExecutors.MAIN_THREAD, error -> activity.onPredictionsFailed(error));
        }
    }
}
