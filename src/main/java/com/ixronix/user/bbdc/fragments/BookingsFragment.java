package com.ixronix.user.bbdc.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bbdc.android.user.R;

/**
 * {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link BookingsFragment.Listener} interface
 * to handle interaction events.
 * Use the {@link BookingsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BookingsFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Filled from the arguments in onCreate and left null when no arguments were set. Nothing else
     * in this class reads them.
     */
    private static final String ARG_PARAM2 = "param2";

    private String param1;
    private String param2;

    private Listener listener;

    public BookingsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BookingsFragment.
     */
    public static BookingsFragment newInstance(String param1, String param2) {
        // Values go through the arguments bundle, not the constructor, so they come back when the
        // system recreates the fragment with the empty constructor.
        BookingsFragment fragment = new BookingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bookings, container, false);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement Listener. Any other context fails here at attach time rather
        // than later, on first use.
        if (context instanceof Listener) {
            this.listener = (Listener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment keeps no reference to its former host.
        this.listener = null;
    }


    public interface Listener {
    }
}
