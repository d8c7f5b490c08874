/*
 * Edits an hours-and-minutes value through a 24-hour TimePicker dialog and stores it as a string
 * preference. m_time holds the current value: onSetInitialValue fills it from storage or from the
 * default, onBindDialogView loads it into the picker, and onDialogClosed writes a confirmed choice
 * back only after the change listener agrees.
 */
package com.ralteto.android.smsdeliverynotifier.tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

/**
 * Lets the user pick a duration as hours and minutes, stored as the string "h:mm".
 */
public class TimePreference extends DialogPreference
{
    private String m_time = "0:00";
    private TimePicker m_picker;

    public TimePreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public static int getHour(String time)
    {
        // Parses the text before the colon, so "1:30" gives 1; text that is not a number makes
        // Integer.parseInt throw.
        return Integer.parseInt(time.split(":")[0]);
    }

    public static int getMinute(String time)
    {
        // Parses the text after the colon, so "1:30" gives 30; a string with no colon has no
        // second part, and the index throws.
        return Integer.parseInt(time.split(":")[1]);
    }

    @Override
    protected View onCreateDialogView()
    {
        m_picker = new TimePicker(getContext());
        m_picker.setIs24HourView(true);
        return m_picker;
    }

    @Override
    protected void onBindDialogView(View view)
    {
        super.onBindDialogView(view);
        m_picker.setCurrentHour(getHour(m_time));
        m_picker.setCurrentMinute(getMinute(m_time));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult)
    {
        super.onDialogClosed(positiveResult);

        if (positiveResult)
        {
            // Minutes are zero-padded and hours are not, so 1 h 5 min becomes "1:05", the form
            // that getHour and getMinute read back.
            String time = m_picker.getCurrentHour() + ":" + String.format("%02d", m_picker.getCurrentMinute());

            if (callChangeListener(time))
            {
                m_time = time;
                persistString(time);
                setSummary(time);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index)
    {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue)
    {
        // With no persisted value, the default from the XML attribute is used as it is, so it must
        // already have the "h:mm" form for onBindDialogView to parse it.
        m_time = restoreValue ? getPersistedString(m_time) : (String) defaultValue;
        setSummary(m_time);
    }
}
