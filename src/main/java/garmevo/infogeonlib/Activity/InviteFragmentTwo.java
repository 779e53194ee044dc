/*
 * Lets the user tick groups in a multiple-choice list filled from UserSearchActivity.groups,
 * restoring earlier ticks from UserSearchActivity.sparseBooleanArray. On Next, each ticked label
 * goes into selectedGrpText, which InviteFragmentThree shows in its summary. The label's mapping
 * in UserSearchActivity.groupsValueAsKey goes into UserSearchActivity.grpsArray, which
 * InviteFragmentThree sends. The checked positions are saved and InviteFragmentThree is shown. A
 * left-to-right fling instead returns to InviteFragmentOne and sets its returnedFromStepTwo flag.
 */
package garmevo.infogeonlib.Activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class InviteFragmentTwo extends Fragment {

    ListView listview;
    RelativeLayout parentLL;
    /**
     * Static, so the positions checked at the last Next press stay reachable after this fragment
     * is gone.
     */
    static SparseBooleanArray checked;
    Fragment fragment;
    NestedScrollView nestedScrollView;
    static HashMap<String, String> parentHashMap;
    /**
     * Reset in onActivityCreated, filled in the Next handler, and read by InviteFragmentThree to
     * list the chosen groups.
     */
    static ArrayList<String> selectedGrpText;
    CustomFontTextView tvNoGrp;
    CustomFontTextView next;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_two, container, false);
        listview = (ListView) view.findViewById(R.id.listView);

        parentLL = (RelativeLayout) view.findViewById(R.id.parentLL);
        nestedScrollView = (NestedScrollView) view.findViewById(R.id.nestedScrollView);
        tvNoGrp = (CustomFontTextView) view.findViewById(R.id.tvNoGrp);
        final GestureDetector gesture = new GestureDetector(getActivity(),
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Claims the down event so the rest of the gesture reaches the detector
                        // and onFling can fire.
                        return true;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2,
                                           float velocityX, float velocityY) {
                        Log.i("", "onFling has been called!");

                        // Same pixel thresholds as in InviteFragmentThree: at least 100 px
                        // horizontally, at most 200 px vertical drift, and a speed over 200.
                        final int SWIPE_MIN_DISTANCE = 100;
                        final int SWIPE_MAX_OFF_PATH = 200;
                        final int SWIPE_THRESHOLD_VELOCITY = 200;
                        try {
                            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                                return false;
                            // right to left swipe
                            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                                // A left-to-right swipe returns to the details step.
                                fragment = new InviteFragmentOne();
                                FragmentTransaction transaction = getFragmentManager()
                                        .beginTransaction();
                                transaction.setCustomAnimations(R.animator.right_in_details, R.animator.right_out);
                                transaction.replace(R.id.fragment_place, fragment);
                                transaction.addToBackStack(null);
                                transaction.commit();
                                // commit only schedules the transaction, so this flag is already
                                // set when the new InviteFragmentOne runs its lifecycle methods.
                                InviteFragmentOne.returnedFromStepTwo = 1;
                            }
                        } catch (Exception e) {
                            // nothing
                        }
                        return super.onFling(e1, e2, velocityX, velocityY);
                    }

                });

        // The same detector is attached to the list, the layout and the scroll view, so a swipe is
        // caught whichever of them receives the touch.
        listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });
        parentLL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
               return gesture.onTouchEvent(event);
            }
        });
        nestedScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
               return gesture.onTouchEvent(event);
            }
        });
        return view;
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A fresh list each time the step is shown, so labels from an earlier visit don't carry
        // into the summary.
        selectedGrpText = new ArrayList<String>();

        parentHashMap = new HashMap<String, String>();
        // This replaces the map created on the line above; parentHashMap now refers to the same
        // map object as UserSearchActivity.groups.
        parentHashMap = UserSearchActivity.groups;

        List<String> grpValues = new ArrayList<String>();
        List<String> grpId = new ArrayList<String>();

        // Walks the map once: keys go into grpValues and values into grpId at the same index. The
        // list shows the values, in the map's iteration order.
        Set set = parentHashMap.keySet();
        Iterator it = set.iterator();
        while(it.hasNext()){
            String key = (String)it.next();
            grpValues.add(key);
            grpId.add(parentHashMap.get(key));
        }

        listview =(ListView) getActivity().findViewById(R.id.listView);
        // Adapter positions match grpId indices, and the ticks restored below and the checked
        // positions read on Next both depend on that.
        ArrayAdapter mArrayAdapter = new ArrayAdapter(getActivity(), R.layout.item_multiple_choice, android.R.id.text1, grpId);
        listview.setAdapter(mArrayAdapter);

        // With no groups, the "no group" text replaces the list.
        if(grpValues.size() == 0)
        {
            tvNoGrp.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        }
        else
        {
            tvNoGrp.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
        }

        // Ticks are restored by position, so they match the earlier picks only if the list comes
        // out in the same order as when they were saved.
        SparseBooleanArray sparseBooleanArray = UserSearchActivity.sparseBooleanArray;

        for(int i=0; i<= grpId.size(); i++) {
            if (sparseBooleanArray.get(i)) {
                listview.setItemChecked(i,true);
            }
        }

        next = (CustomFontTextView) getActivity().findViewById(R.id.nextButton);
        // The static button from InviteUserActivity is used. Its label is not changed here, so it
        // keeps the text it already shows.
        next = InviteUserActivity.nextButton;
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int itemCount = listview.getCount();
                checked = listview.getCheckedItemPositions();

                // Clears earlier picks so that returning to this step and pressing Next again
                // doesn't add the same groups twice.
                if(UserSearchActivity.grpsArray.size() != 0)
                    UserSearchActivity.grpsArray.clear();
                for (int i = 0; i < itemCount; i++) {
                    if (checked.get(i)) {
                        String itemAtPosition = listview.getItemAtPosition(i).toString();
                        selectedGrpText.add(listview.getItemAtPosition(i).toString());
                        // The shown label goes into selectedGrpText for display, while its mapping
                        // in groupsValueAsKey goes into grpsArray for the request. If label L maps
                        // to V, the summary shows L and the server receives V.
                        itemAtPosition = UserSearchActivity.groupsValueAsKey.get(listview.getItemAtPosition(i).toString());
                        UserSearchActivity.grpsArray.add(itemAtPosition);

                    }
                }
                // Stores the list's own checked-positions array, which is used to restore the
                // ticks the next time this step is built.
                UserSearchActivity.sparseBooleanArray = checked;

                // Moves forward to the summary step with the left-side animations.
                fragment = new InviteFragmentThree();
                FragmentTransaction transaction = getFragmentManager()
                        .beginTransaction();
                transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction.replace(R.id.fragment_place, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
    }
}
