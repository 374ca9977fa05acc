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
 * {@link CancellationFragment.CancellationListener} interface
 * to handle interaction events.
 * Use the {@link CancellationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CancellationFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled from the arguments in onCreate and stay null when the fragment was created without
     * arguments. No other method here reads them.
     */
    private String param1;
    private String param2;

    private CancellationListener listener;

    public CancellationFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CancellationFragment.
     */
    public static CancellationFragment newInstance(String param1, String param2) {
        // Parameters travel in the arguments bundle, so they survive the system recreating the
        // fragment through the empty constructor.
        CancellationFragment fragment = new CancellationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_cancellation, container, false);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement CancellationListener throws at once
        // instead of failing on first use.
        if (context instanceof CancellationListener) {
            this.listener = (CancellationListener) context;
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
        // Released on detach so the fragment holds no reference to a host it has left.
        listener = null;
    }


    public interface CancellationListener {
    }
}
