/*
 * Final step of the invite flow, shown inside the host activity. It turns the host's shared next
 * button into a Done button that returns to UserSearchActivity. It also picks which confirmation
 * layout to show from the stored role and UserSearchActivity.approvalReqd.
 */
package garmevo.infogeonlib.Activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.R;

public class InviteFragmentFour extends android.app.Fragment {

    Fragment fragment;
    CustomFontTextView next;
    LinearLayout inviteLLAdmin, inviteSentLLInviter;
    NestedScrollView nestedScrollView;
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_four, container, false);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        next = (CustomFontTextView) getActivity().findViewById(R.id.nextButton);
        // The static button from InviteUserActivity replaces the view just looked up, so the click
        // handler and the "Done" label go on that shared button.
        next = InviteUserActivity.nextButton;
        next.setEnabled(true);
        next.setText("Done");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent registrationIntent = new Intent(getActivity(), UserSearchActivity.class);
                // CLEAR_TOP brings back an existing UserSearchActivity and drops the activities
                // above it, instead of stacking a new copy.
                registrationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(registrationIntent);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);


            }
        });
        inviteSentLLInviter = (LinearLayout) getActivity().findViewById(R.id.inviteSentLLInviter);
        inviteLLAdmin = (LinearLayout) getActivity().findViewById(R.id.inviteLLAdmin);
        sharedPreferences = getActivity().getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        String roleString = sharedPreferences.getString("role", "");
        // Role "8" shows the inviter's sent message when approvalReqd is "1" and the admin layout
        // when it is "0"; role "6" always shows the admin layout. Any other role or approvalReqd
        // value leaves both layouts as inflated.
        if(roleString.equals("8")){
            if(UserSearchActivity.approvalReqd.equals("1")){
                inviteLLAdmin.setVisibility(View.GONE);
                inviteSentLLInviter.setVisibility(View.VISIBLE);
            }else if(UserSearchActivity.approvalReqd.equals("0")){
                inviteLLAdmin.setVisibility(View.VISIBLE);
                inviteSentLLInviter.setVisibility(View.GONE);
            }
        }else if(roleString.equals("6")){
            inviteLLAdmin.setVisibility(View.VISIBLE);
            inviteSentLLInviter.setVisibility(View.GONE);
        }


    }
}
