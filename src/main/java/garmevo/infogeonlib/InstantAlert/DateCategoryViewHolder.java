package garmevo.infogeonlib.InstantAlert;

import android.view.View;
import android.widget.TextView;

import garmevo.infogeonlib.R;

/**
 * The day row of an alert thread; a tap shows or hides that day's alerts.
 */
public class DateCategoryViewHolder extends ParentViewHolder {

    private TextView mDateTextView;

    public DateCategoryViewHolder(View itemView) {
        super(itemView);
        mDateTextView = (TextView) itemView.findViewById(R.id.dateText);
    }

    public void bind(DateCategory dateCategory) {
        mDateTextView.setText(dateCategory.getName());
    }
}
