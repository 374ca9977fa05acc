/*
 * Shows one booking in the two-wheel layout and reports a tap on its attend button to the host
 * activity. newInstance stores the booking under "detailsvo", and onCreate restores it into
 * details. onCreateView looks up the views and then calls bindDetails. For training bookings,
 * bindDetails shows the date header and the training and colour-tag groups and reads the expiry
 * date from MainActivity.selectedCourse; for tests it shows only the warm-up group. The host must
 * implement TwoWheelListener, and onDetach clears it, so clicks while detached are dropped. When
 * the host replaces details, it must call bindDetails again once the view exists.
 */
package com.ixronix.user.bbdc.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bbdc.android.user.R;
import com.crashlytics.android.Crashlytics;
import com.ixronix.user.bbdc.activity.MainActivity;
import com.ixronix.user.bbdc.model.Booking;
import com.ixronix.user.bbdc.utils.AppUtils;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link TwoWheelFragment.TwoWheelListener} interface
 * to handle interaction events.
 * Use the {@link TwoWheelFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TwoWheelFragment extends Fragment {

    /**
     * This instance's booking, set from the arguments in onCreate and replaced by the host when it
     * refreshes the screen. bindDetails and notifyAttend read it.
     */
    public Booking details;

    /**
     * Assigned in onCreateView. bindDetails dereferences them, so with a non-null booking it must
     * run only after the view exists.
     */
    private TextView title;
    private TextView courseName;
    private TextView username;
    private TextView accountId;
    private TextView dateValue;
    private TextView trainDateLabel;
    private TextView directionValue;
    private TextView trainDateValue;
    private TextView testTimeValue;
    private TextView trainTimeValue;
    private TextView testTimeLabel;
    private TextView subject;
    private TextView tagValue;
    private TextView colourTagValue;
    private TextView rowValue;
    private TextView testLabel;

    private Button attendButton;
    /**
     * bindDetails toggles these groups by booking type: warmupGroup for tests, trainGroup and
     * colourTagGroup for training.
     */
    private LinearLayout warmupGroup;
    private LinearLayout trainGroup;
    private LinearLayout colourTagGroup;

    /**
     * The host activity from onAttach; null after onDetach.
     */
    private TwoWheelListener listener;

    public TwoWheelFragment() {
        // Required empty public constructor
    }

    /**
     * Does nothing while detached. Otherwise it passes this fragment's booking to the host.
     */
    private void notifyAttend() {
        if (listener != null) {
            listener.onAttend(details);
        }
    }

    /**
     * The key "detailsvo" must match the one onCreate reads back.
     */
    public static TwoWheelFragment newInstance(Booking detailsvo) {
        TwoWheelFragment fragment = new TwoWheelFragment();
        Bundle args = new Bundle();
        args.putSerializable("detailsvo", detailsvo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns at once when there is no booking. On each call the type branch sets the three groups
     * and dateValue either visible or gone, and the attend button and test label are also set
     * either way, so rebinding with another booking refreshes them. Fields common to both types
     * are set after the branch. Text that a branch does not set keeps its previous value; for
     * example, subject keeps its text after a switch from a training booking to a test.
     */
    public void bindDetails() {
        if (details == null) {
            return;
        }
        Crashlytics.setString("CourseName", details.courseName);
        courseName.setText(details.courseName);

        // type 0 is a training booking, anything else a test
        if (details.type == 0) {
            warmupGroup.setVisibility(View.GONE);
            dateValue.setVisibility(View.VISIBLE);
            trainGroup.setVisibility(View.VISIBLE);
            colourTagGroup.setVisibility(View.VISIBLE);
            title.setText(getResources().getString(R.string.title_training));
            trainDateLabel.setText(getResources().getString(R.string.lbl_train_date));
            // For training bookings the header date is the course's expiry date, held in
            // MainActivity.selectedCourse.expiryDate, which must then be non-null. When it is
            // blank, dateValue keeps its previous text.
            if (!AppUtils.isBlank(MainActivity.selectedCourse.expiryDate)) { //use isoDateFormat
                String bookingDate = AppUtils.formatDate(MainActivity.selectedCourse.expiryDate, AppUtils.isoDateFormat, AppUtils.displayDateFormatAlt);
                dateValue.setText(bookingDate);
            }
            testTimeLabel.setText(getResources().getString(R.string.lbl_train_time));
            subject.setText(details.subject);
            tagValue.setText(details.tagNo);
            colourTagValue.setText(details.colorTag);
            rowValue.setText(details.row);
        } else {
            warmupGroup.setVisibility(View.VISIBLE);
            dateValue.setVisibility(View.GONE);
            trainGroup.setVisibility(View.GONE);
            colourTagGroup.setVisibility(View.GONE);
            // For tests, trainTimeValue shows the warm-up time rather than a training time.
            trainTimeValue.setText(details.warmupTime);
            title.setText(getResources().getString(R.string.title_test));
            testTimeLabel.setText(getResources().getString(R.string.lbl_test_time));
        }

        username.setText(details.traineeName);
        accountId.setText(details.traineeNric);
        directionValue.setText(details.area);
        // As with the header date, a blank booking date leaves trainDateValue unchanged; otherwise
        // the date is converted from the ISO form to the display form.
        if (!AppUtils.isBlank(details.date)) { //use isoDateFormat
            String bookingDate = AppUtils.formatDate(details.date, AppUtils.isoDateFormat, AppUtils.displayDateFormatAlt);
            trainDateValue.setText(bookingDate);
        }
        testTimeValue.setText(details.time);

        // Printed bookings hide the attend button, so only unprinted ones can reach onAttend from
        // here.
        if (details.isPrinted) {
            attendButton.setVisibility(View.GONE);
        } else {
            attendButton.setVisibility(View.VISIBLE);
        }

        if (details.isAdditionalBookings) {
            testLabel.setVisibility(View.VISIBLE);
            testLabel.setText(details.label);
        } else {
            testLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_two_wheel, container, false);

        title = (TextView) view.findViewById(R.id.fragment_two_title);
        attendButton = (Button) view.findViewById(R.id.two_attend_btn);
        // Routed through notifyAttend, so the booking reported is whatever details holds at click
        // time.
        attendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyAttend();
            }
        });
        courseName = (TextView) view.findViewById(R.id.course_name_tw);
        username = (TextView) view.findViewById(R.id.two_wheel_username);
        accountId = (TextView) view.findViewById(R.id.two_wheel_account_id);
        dateValue = (TextView) view.findViewById(R.id.two_wheel_date);
        testLabel = (TextView) view.findViewById(R.id.test_label);
        trainDateLabel = (TextView) view.findViewById(R.id.train_date_lbl);
        trainDateValue = (TextView) view.findViewById(R.id.train_date);
        testTimeLabel = (TextView) view.findViewById(R.id.test_time_lbl);
        testTimeValue = (TextView) view.findViewById(R.id.test_time);
        warmupGroup = (LinearLayout) view.findViewById(R.id.warmupTimeGrp);
        trainTimeValue = (TextView) view.findViewById(R.id.train_time);
        directionValue = (TextView) view.findViewById(R.id.test_direction);
        subject = (TextView) view.findViewById(R.id.subject);
        tagValue = (TextView) view.findViewById(R.id.tag_value);
        colourTagValue = (TextView) view.findViewById(R.id.colour_tag_value);
        rowValue = (TextView) view.findViewById(R.id.row_value);
        trainGroup = (LinearLayout) view.findViewById(R.id.train_grp);
        colourTagGroup= (LinearLayout) view.findViewById(R.id.colourTagGrp);

        // Called only after every view field is assigned, which bindDetails relies on.
        bindDetails();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws at attach time when the host cannot receive attend events.
        if (context instanceof TwoWheelListener) {
            this.listener = (TwoWheelListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments the booking stays null, and bindDetails leaves the layout as it is.
            details = (Booking) getArguments().getSerializable("detailsvo");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * onAttend may receive null if the fragment was created without arguments, because the button
     * is wired regardless of the booking.
     */
    public interface TwoWheelListener {
        void onAttend(Booking detailsvo);
    }
}
