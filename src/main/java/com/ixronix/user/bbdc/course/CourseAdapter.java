/*
 * Supplies list rows for a list of SlotRecord courses; each row shows the course name, a bike or
 * car icon chosen by courseType, and an optional expiry date.
 */
package com.ixronix.user.bbdc.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bbdc.android.user.R;
import com.ixronix.user.bbdc.model.SlotRecord;
import com.ixronix.user.bbdc.utils.AppUtils;

import java.util.ArrayList;

public class CourseAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list itself, not a copy, so the rows reflect whatever it holds when the list
     * view asks.
     */
    private ArrayList<SlotRecord> courses;

    public CourseAdapter(Context context, ArrayList<SlotRecord> courses) {
        this.context = context;
        this.courses = courses;
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView icon;
        TextView text;
        TextView date;
        // A recycled row is reused and only an absent one is inflated; the child views are looked
        // up again on every call either way.
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null root, so the row is not attached here and the list view adds
            // the returned view.
            convertView = inflater.inflate(R.layout.course_item_layout, null);
        }
        icon = (ImageView) convertView.findViewById(R.id.icon_course);
        text = (TextView) convertView.findViewById(R.id.course_name);
        date = (TextView) convertView.findViewById(R.id.course_date);
        // position must be within 0..getCount()-1; get throws otherwise.
        SlotRecord course = courses.get(position);

        text.setText(course.courseName);
        // courseType "2" gets the bike icon. Any other value, "4" included, gets the car icon. A null
        // courseType throws here.
        if(course.courseType.equals("2")){
            icon.setImageResource(R.drawable.test_bike);
        }else{
            icon.setImageResource(R.drawable.test_car);
        }

        // The expiry line is set only for a non-blank expiryDate value, and cleared otherwise. That
        // value is read as isoDateFormat and shown as displayDateFormat.
        if(!AppUtils.isBlank(course.expiryDate)){
            date.setText("Expires " + AppUtils.formatDate(course.expiryDate, AppUtils.isoDateFormat, AppUtils.displayDateFormat));
        }else{
            date.setText("");
        }

        return convertView;
    }
}
