package app.sheet.rangebar;

import com.mirorex.chatl.modules.rangeBarView.RangeSeekBar;

/**
 * Told when a RangeSeekBar's values change, and when a thumb is picked up and let go.
 */
public interface RangeChangeListener {
    /**
     * Both ends come in one call, so a listener always gets a matching pair.
     */
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
