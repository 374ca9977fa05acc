/*
 * Shows one driving booking in the four-wheel layout and reports a tap on its attend button to the
 * host activity. newInstance stores the booking as a serializable argument, and onCreate reads it
 * back into details. onCreateView looks up every view and then calls bindDetails, which fills them
 * and switches the labels, icon and visibility between the training and test cases. The host must
 * implement FourWheelListener or onAttach throws; onDetach clears the listener, so a click while
 * detached is dropped. A host that replaces details must call bindDetails again, and only after
 * onCreateView has set the view fields.
 */
package com.ixronix.user.bbdc.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bbdc.android.user.R;
import com.crashlytics.android.Crashlytics;
import com.ixronix.user.bbdc.model.Booking;
import com.ixronix.user.bbdc.utils.AppUtils;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link FourWheelFragment.FourWheelListener} interface
 * to handle interaction events.
 * Use the {@link FourWheelFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FourWheelFragment extends Fragment {

    /**
     * This instance's booking, set from the arguments in onCreate and replaced by the host when it
     * refreshes the screen. bindDetails and notifyAttend use it.
     */
    public Booking details;

    /**
     * These view references are set in onCreateView and read by bindDetails; they stay null until
     * the view is created, so bindDetails must not run earlier with a non-null booking.
     */
    private TextView title;
    private TextView courseName;
    private TextView username;
    private TextView accountId;
    private TextView direction;
    private TextView trainDate;
    private TextView timeLabel;
    private TextView time;
    private TextView trainTime;
    private TextView carNo;
    private TextView carModelLabel;
    private TextView carModelValue;
    private ImageView carModelIcon;
    private TextView testLabel;
    private Button attendButton;
    private LinearLayout warmupGroup;

    /**
     * The host activity, cast in onAttach and cleared in onDetach, so it is null whenever the
     * fragment is not attached.
     */
    private FourWheelListener listener;

    public FourWheelFragment() {
        // Required empty public constructor
    }

    /**
     * Does nothing while no host is attached. Otherwise it hands over this fragment's booking as it
     * is now.
     */
    private void notifyAttend() {
        if (listener != null) {
            listener.onAttend(details);
        }
    }

    /**
     * Stores the booking under the key "detailsvo", the same key onCreate reads, so the booking
     * comes back when the system recreates the fragment from its arguments.
     */
    public static FourWheelFragment newInstance(Booking detailsvo) {
        FourWheelFragment fragment = new FourWheelFragment();
        Bundle args = new Bundle();
        args.putSerializable("detailsvo", detailsvo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns at once when details is null. The date is converted from the ISO form to the display
     * form only when it is not blank; otherwise trainDate keeps its earlier text. warmupGroup,
     * attendButton and testLabel are set visible or gone on each call, so rebinding with a booking
     * of another type or state updates them.
     */
    public void bindDetails() {
        if (details == null) {
            return;
        }
        // Records the course name as a custom key in the crash reporter, so later crash reports
        // carry it.
        Crashlytics.setString("CourseName", details.courseName);
        courseName.setText(details.courseName);
        username.setText(details.traineeName);
        accountId.setText(details.traineeNric);
        if (!AppUtils.isBlank(details.date)) {
            String bookingDate = AppUtils.formatDate(details.date, AppUtils.isoDateFormat, AppUtils.displayDateFormatAlt);
            trainDate.setText(bookingDate);
        }
        time.setText(details.time);
        carNo.setText(details.vehicleNo);
        direction.setText(details.area);

        // type 0 is a training booking, anything else a test
        if (details.type == 0) {
            title.setText(getResources().getString(R.string.title_training));
            warmupGroup.setVisibility(View.GONE);
            timeLabel.setText(getString(R.string.lbl_train_time));
            carModelIcon.setImageResource(R.drawable.car_model);
            carModelLabel.setText(getResources().getString(R.string.lbl_car_model));
            carModelValue.setText(details.vehicleModel);
        } else {
            title.setText(getResources().getString(R.string.title_test));
            warmupGroup.setVisibility(View.VISIBLE);
            trainTime.setVisibility(View.VISIBLE);
            trainTime.setText(details.warmupTime);
            timeLabel.setText(getString(R.string.lbl_test_time));
            carModelIcon.setImageResource(R.drawable.car_reg);
            carModelLabel.setText(getResources().getString(R.string.lbl_veh_reg_no));
            carModelValue.setText(details.vehicleRegNo);
        }


        // A printed booking hides the attend button, so attending can be requested here only for
        // bookings that are not yet printed.
        if(details.isPrinted) {
            attendButton.setVisibility(View.GONE);
        } else {
            attendButton.setVisibility(View.VISIBLE);
        }

        // Additional bookings show their own label text; other bookings hide the label.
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
        View view = inflater.inflate(R.layout.fragment_four_wheel, container, false);

        title = (TextView) view.findViewById(R.id.fragment_four_title);
        attendButton = (Button) view.findViewById(R.id.four_attend_btn);
        // The click goes through notifyAttend, which reads details at click time, so if the host
        // has replaced the booking, the new one is reported.
        attendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyAttend();
            }
        });
        courseName = (TextView) view.findViewById(R.id.course_name);
        username = (TextView) view.findViewById(R.id.four_wheel_username);
        accountId = (TextView) view.findViewById(R.id.four_wheel_account_id);
        testLabel = (TextView) view.findViewById(R.id.test_label1);
        trainDate = (TextView) view.findViewById(R.id.train_date1);
        time = (TextView) view.findViewById(R.id.test_time1);
        timeLabel = (TextView) view.findViewById(R.id.test_time1_lbl);
        trainTime = (TextView) view.findViewById(R.id.train_time1);
        direction = (TextView) view.findViewById(R.id.test_direction1);
        carNo = (TextView) view.findViewById(R.id.train_car_no);
        carModelLabel= (TextView) view.findViewById(R.id.train_car_model);
        carModelValue = (TextView) view.findViewById(R.id.train_car_model_val);
        carModelIcon = (ImageView) view.findViewById(R.id.car_model_icon);
        warmupGroup = (LinearLayout) view.findViewById(R.id.warmupTimeGrp1);

        // Binding here, after every view field is assigned, keeps bindDetails from touching null
        // views on first display.
        bindDetails(); //bind values

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time if the host activity cannot receive attend events.
        if (context instanceof FourWheelListener) {
            this.listener = (FourWheelListener) context;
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
     * Implemented by the host activity. onAttend receives whatever details holds, which is null if
     * the fragment was created without arguments.
     */
    public interface FourWheelListener {
        void onAttend(Booking detailsvo);
    }
}
