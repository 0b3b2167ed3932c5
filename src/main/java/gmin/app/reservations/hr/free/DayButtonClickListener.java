/*
 * Handles a tap on a day button. It first restores the unselected look on every active day button.
 * It then selects the day column among the active slots whose date matches the tapped button and
 * deselects the others. Finally it gives the tapped button its selected look. Sundays use their
 * own text colour and background selectors in both states. The tapped view must be a DayButton.
 */
package gmin.app.reservations.hr.free;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import gmin.app.reservations.hr.free.shape.DayButton;
import gmin.app.reservations.hr.free.shape.DayLinearLayout;

import java.util.Calendar;

class DayButtonClickListener implements View.OnClickListener {
    private final LinearLayout buttons;
    private final LinearLayout slots;
    final CalendarLayoutBuilder calendarLayoutBuilder;

    DayButtonClickListener(CalendarLayoutBuilder calendarLayoutBuilder, LinearLayout buttons, LinearLayout slots) {
        this.calendarLayoutBuilder = calendarLayoutBuilder;
        this.buttons = buttons;
        this.slots = slots;
    }

    @Override
    public void onClick(View v) {
        // Inactive buttons and children that are not DayButtons are skipped. The reset runs before
        // the tapped button is styled, so the selected look set at the end is not overwritten.
        for (int k=0; k<buttons.getChildCount(); k++)
        {
            if (buttons.getChildAt(k) instanceof DayButton)
            {
                if (((DayButton) buttons.getChildAt(k)).active)
                {
                    if (((DayButton) buttons.getChildAt(k)).dayOfWeek == Calendar.SUNDAY)
                    {
                        ((Button) buttons.getChildAt(k)).setTextColor(calendarLayoutBuilder.context.getResources().getColor(R.color.date_btn_sunday_textColor));
                        ((Button) buttons.getChildAt(k)).setBackgroundResource(R.drawable.day7_btn_selector);
                    }
                    else
                    {
                        ((Button) buttons.getChildAt(k)).setTextColor(calendarLayoutBuilder.context.getResources().getColor(R.color.date_btn_textColor));
                        ((Button) buttons.getChildAt(k)).setBackgroundResource(R.drawable.day_btn_selector);
                    }
                }
            }
        }


        for (int w=0; w<slots.getChildCount(); w++)
        {
            if (slots.getChildAt(w) instanceof DayLinearLayout)
            {
                if (((DayLinearLayout) slots.getChildAt(w)).isActive())
                {
                    // A column matches only when its year, month and day all equal the tapped
                    // button's date.
                    if (((DayLinearLayout)slots.getChildAt(w)).year == ((DayButton)v).year && ((DayLinearLayout)slots.getChildAt(w)).month == ((DayButton)v).month && ((DayLinearLayout)slots.getChildAt(w)).day == ((DayButton)v).day)
                    {
                        ((DayLinearLayout)slots.getChildAt(w)).select();
                    }
                    else
                    {
                        ((DayLinearLayout)slots.getChildAt(w)).deselect();
                    }
                }
            }
        }

        ((DayButton)v).setTextColor(calendarLayoutBuilder.context.getResources().getColor(R.color.date_btn_selected_textColor));
        // Sunday buttons get the Sunday variant of the selected background, matching the split in
        // the reset loop.
        if (((DayButton)v).dayOfWeek == Calendar.SUNDAY)
        {
            ((DayButton)v).setBackgroundResource(R.drawable.day7_btn_selected_selector);
        }
        else
        {
            ((DayButton)v).setBackgroundResource(R.drawable.day_btn_selected_selector);
        }
    }
}
