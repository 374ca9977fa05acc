/*
 * Shows the trainee's name, account id and course list, and passes a tapped course to the host
 * activity. newInstance stores a BaseRecord under "profilevo", and onCreate reads it into profile.
 * onCreateView fills the header and builds a CourseAdapter over profile.slots. A tap on an item
 * looks up the same list by position, then either forwards the slot through ProfileListener or
 * shows the expired dialog. The host must implement ProfileListener, and the profile argument must
 * be present, because onCreateView reads profile without a null check.
 */
package com.ixronix.user.bbdc.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bbdc.android.user.R;
import com.ixronix.user.bbdc.course.CourseAdapter;
import com.ixronix.user.bbdc.model.BaseRecord;
import com.ixronix.user.bbdc.model.SlotRecord;
import com.ixronix.user.bbdc.utils.DialogUtils;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ProfileFragment.ProfileListener} interface
 * to handle interaction events.
 * Use the {@link ProfileFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProfileFragment extends Fragment {

    /**
     * Set only in onCreate from the arguments. The adapter and the click handler both index its
     * slots list, so the two stay in step only while that list is unchanged.
     */
    private BaseRecord profile;

    private TextView usernameView;
    private TextView accountIdView;
    private ProfileListener listener;
    private ListView courseList;

    private void showExpiredDialog() {
        DialogUtils.showDialog(getActivity(), getResources().getString(R.string.str_expired_title),
                getResources().getString(R.string.str_expired_msg), DialogUtils.alertTypeDefault);
    }

    public ProfileFragment() {
        // Required empty public constructor
    }

    public static ProfileFragment newInstance(BaseRecord profilevo) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putSerializable("profilevo", profilevo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A slot whose isAvailable flag is false is forwarded to the host; a slot with the flag set
     * gets the expired dialog instead and never reaches onCourseSelected.
     */
    private void onCourseClicked(SlotRecord slot) {
        if(!slot.isAvailable) {
            dispatchCourse(slot);
        } else {
            showExpiredDialog();
        }
    }

    /**
     * Drops the selection when the fragment is detached and listener is null.
     */
    private void dispatchCourse(SlotRecord slot) {
        if(listener != null) {
            listener.onCourseSelected(slot);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_profile, container, false);

        usernameView = (TextView) view.findViewById(R.id.profile_username);
        usernameView.setText(profile.traineeName);
        accountIdView = (TextView) view.findViewById(R.id.prof_account_id);
        accountIdView.setText(profile.traineeNric);

        courseList = (ListView) view.findViewById(R.id.course_list);
        CourseAdapter adapter = new CourseAdapter(getActivity(),
                profile.slots);
        courseList.setAdapter(adapter);
        courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The position indexes profile.slots directly, matching the adapter built from the
                // same list; for example, the third row (position 2) gives slots.get(2).
                SlotRecord vo = profile.slots.get(position);
                onCourseClicked(vo);
            }
        });

        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host cannot receive course selections.
        if (context instanceof ProfileListener) {
            this.listener = (ProfileListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            profile = (BaseRecord) getArguments().getSerializable("profilevo");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface ProfileListener {
        void onCourseSelected(SlotRecord vo);
    }
}
