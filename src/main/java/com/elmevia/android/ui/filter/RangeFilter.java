/*
 * Range filter whose bounds come from JSON params and are edited through a RangeSeekBar that works
 * in integer step positions, not in values. The constructor reads the bounds, a preset selection
 * and optional medians, then derives a step size and the label precision. createView turns the
 * step size into a position count and places the thumbs. Seek bar changes flow back through
 * positionToValue into selectedMin and selectedMax, which feed hasValue, getValue and the BETWEEN
 * clause. createView must run before updateLabels or reset, since both use views it assigns.
 */
package com.elmevia.android.ui.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.ui.visual.Visual;
import com.elmevia.android.ui.widget.RangeSeekBar;

import org.json.JSONArray;
import org.json.JSONObject;

public class RangeFilter extends BaseFilter {

    /**
     * Current selection in value units; it starts at the bounds unless default_value overrides
     * either end.
     */
    float selectedMin;
    float selectedMax;

    private RangeSeekBar<Integer> seekBar;
    private TextView minLabel;
    private TextView maxLabel;

    private final boolean commas;
    private final int decimalPlaces;
    private float stepSize = 0;

    private String prefix;
    private String suffix;

    private float min;
    private float max;
    private int stepCount;

    /**
     * Optional breakpoints; with two or more, the slider maps piecewise-linearly across them
     * instead of uniformly.
     */
    private float[] medians;

    public RangeFilter(JSONObject params) {
        super(params);

        prefix = params.optString("prefix");
        suffix = params.optString("suffix");

        min = (float)params.optDouble("min", 0);
        selectedMin = min;
        max = (float)params.optDouble("max", 100);
        selectedMax = max;

        if (params.has("default_value")) {
            JSONArray defaultValue = params.optJSONArray("default_value");
            if (defaultValue != null) {
                // A short array keeps the bound for the missing end, so [10] selects 10 up to max.
                selectedMin = (float)defaultValue.optDouble(0, min);
                selectedMax = (float)defaultValue.optDouble(1, max);
            }
        }

        commas = params.optBoolean("commas");

        medians = null;
        JSONArray mediansJson = params.optJSONArray("medians");
        if (mediansJson != null) {
            medians = new float[mediansJson.length()];
            for (int i=0; i<mediansJson.length(); i++) {
                    // Non-numeric median entries become 0.
                    medians[i] = (float)mediansJson.optDouble(i, 0);
            }
        }

        computeStepSize();

        // The cast applies before the integer division: step 1 gives (int)1/10 = 0 places, step
        // .01 gives min(100, 20) = 20 and 20/10 = 2 places, and steps of 10 or more give 0.
        decimalPlaces = (int)Math.min(1.f / stepSize, 20.f) / 10;
    }

    @Override
    public boolean hasValue() {
        // True once either end has moved off its bound; a full-range selection counts as no value.
        return selectedMin != min || selectedMax != max;
    }

    @Override
    public String getValue() {
        // An untouched lower end is shown as an upper limit only, e.g. "< 50.0"; when both ends
        // sit at the bounds this branch still wins.
        if (selectedMin == min) {
            return "< " + selectedMax;
        } else if (selectedMax == max) {
            return "> " + selectedMin;
        } else {
            return selectedMin + " - " + selectedMax;
        }
    }

    @Override
    public View createView(Context context) {
        ViewGroup wrapper = new RelativeLayout(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_filter_range, wrapper);

        minLabel = (TextView)wrapper.findViewById(R.id.seekbar_min);
        maxLabel = (TextView)wrapper.findViewById(R.id.seekbar_max);

        seekBar = (RangeSeekBar)wrapper.findViewById(R.id.seekbar);

        // Truncating division: min 0, max 5000 and step 100 give 50 positions.
        stepCount = (int)(((max - min) / stepSize));

        seekBar.setValues(0, stepCount, context);

        seekBar.setSelectedMinValue(valueToPosition(selectedMin));
        seekBar.setSelectedMaxValue(valueToPosition(selectedMax));

        seekBar.setNotifyWhileDragging(true);
        // Every change refreshes the stored values and labels, but only touch-driven changes call
        // notifyChanged.
        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {

            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue, boolean isTouching) {
                selectedMin = positionToValue(minValue);
                selectedMax = positionToValue(maxValue);
                updateLabels(selectedMin, selectedMax);
                if (isTouching) {
                    notifyChanged();
                }
            }
        });

        updateLabels(selectedMin, selectedMax);

        return wrapper;
    }

    final void updateLabels(float min, float max) {
        // formatNumber's second part is appended after a space only when it is non-empty.
        String[] minParts = Visual.formatNumber(min + "", commas, decimalPlaces);
        String[] maxParts = Visual.formatNumber(max + "", commas, decimalPlaces);

        minLabel.setText(prefix + minParts[0] + (minParts[1].length() > 0 ? " " + minParts[1] : "") + suffix);
        maxLabel.setText(prefix + maxParts[0] + (maxParts[1].length() > 0 ? " " + maxParts[1] : "") + suffix);
    }

    private float positionToValue(float position) {
        float value;
        // The ends map exactly to the bounds, so accumulated float steps cannot miss them.
        if (position == 0) {
            value = min;
        } else if (position == stepCount) {
            value = max;
        } else {
            float percent = position / stepCount;
            if (medians != null && medians.length > 1) {
                // The position range is split into medians.length-1 equal segments, each
                // interpolating between neighbouring medians. With medians [0,100,1000], stepCount
                // 100 and position 75: percent .75, lower 1, normalizedPct .25, value 100 + 900 ×
                // .5 = 550.
                int lower = (int)Math.floor(percent * (medians.length - 1));

                float lowerScale = medians[lower];
                float upperScale = (lower + 1 == medians.length) ? max : medians[lower + 1];

                float span = upperScale - lowerScale;

                float normalizedPct = percent - ((float)lower / (medians.length - 1));

                value = lowerScale + span * (normalizedPct * (float)(medians.length - 1));
            } else {
                value = min + (position * stepSize);
            }
        }
        return value;
    }

    private int valueToPosition(float value) {
        // Linear inverse that uses stepSize only, floored so a value between steps lands on the
        // lower position.
        return (int) Math.floor((value - min) / stepSize);
    }

    private void computeStepSize() {
        if (stepSize == 0) {
            // Guess sensible defaults
            float span = Math.abs(max - min);
            // Both bounds positive with a span above 1, or any span of at least 3, start at step
            // 1; narrower ranges use .01.
            if (max > 0 && min > 0) {
                stepSize = (span > 1) ? 1.0f : .01f;
            } else {
                stepSize = (span >= 3) ? 1.0f : .01f;
            }

            // With medians, the step grows tenfold until 100 steps cover the middle median: median
            // 200 and min 0 take the step from 1 to 10.
            if(medians != null && medians.length > 1 && stepSize >= 1){
                float median = medians[medians.length / 2];
                float medianSpan = median - min;

                while(100 * stepSize < medianSpan){
                    stepSize *= 10;
                }
            }
            else if (span >= 50) {
                // Without medians, wide spans get a power-of-ten step that keeps span/step under
                // 250: span 5000 becomes 500, then 50, giving step 100.
                stepSize = 1.0f;
                while (span >= 250) {
                    span /= 10;
                    stepSize *= 10;
                }
            }
        }
    }

    @Override
    public FilterClause[] buildClauses() {
        // Always returns one clause, even when hasValue is false, with the floats rendered as
        // strings such as "0.0".
        return new FilterClause[] {
            new FilterClause(key, "BETWEEN", new String[] { selectedMin + "", selectedMax + "" })
        };
    }

    @Override
    public void reset() {
        // Moves only the thumbs to the ends; selectedMin and selectedMax are not assigned here.
        seekBar.setSelectedMinValue(0);
        seekBar.setSelectedMaxValue(stepCount);
    }


}
