/*
 * Builds a lead filter screen of four collapsible sections that behave as an accordion: opening
 * one header closes the other three and resets their arrow icons. Clicking an open header closes
 * it. After wiring the headers, it reads every lead config row from the local database and
 * inflates a checkbox cell for each. Each cell goes into a section and a matching view list chosen
 * by the row's type (1 to 4). The boolean flags hold which section is open, and the view lists
 * keep the cells for later lookup.
 */
package garmevo.infogeonlib.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.LeadConfigBean;
import garmevo.infogeonlib.R;

import java.util.ArrayList;

public class LeadFilterFragment extends Fragment {

	RelativeLayout dealStageRL, dueRL, productRL, campaignRL;
	ImageView dealIV, dueinIV, productIV, campaignIV;
	LinearLayout dealContents, dueinContents, productContents, campaignContents;
	
	/**
	 * At most one flag is true at a time; all start false, so the first click on any header opens
	 * it.
	 */
	boolean dealFlag, dueFlag, productFlag, campaignFlag;
	InfogeonDatabaseHandler infogeonDatabaseHandler;
	/**
	 * Cells per config type: product gets type 1, program type 2, stages type 3, sources type 4.
	 */
	ArrayList<View> product, program, stages, sources;
	ArrayList<String> productArr, programArr, stagesArr, sourcesArr;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lead_filter, container,
				false);

		dealStageRL = (RelativeLayout) view.findViewById(R.id.dealStageRL);
		dueRL = (RelativeLayout) view.findViewById(R.id.dueRL);
		productRL = (RelativeLayout) view.findViewById(R.id.productRL);
		campaignRL = (RelativeLayout) view.findViewById(R.id.campaignRL);

		dealIV = (ImageView) view.findViewById(R.id.dealIV);
		dueinIV = (ImageView) view.findViewById(R.id.dueinIV);
		productIV = (ImageView) view.findViewById(R.id.productIV);
		campaignIV = (ImageView) view.findViewById(R.id.campaignIV);

		dealContents = (LinearLayout) view.findViewById(R.id.dealContents);
		dueinContents = (LinearLayout) view.findViewById(R.id.dueinContents);
		productContents = (LinearLayout) view
				.findViewById(R.id.productContents);
		campaignContents = (LinearLayout) view
				.findViewById(R.id.campaignContents);
		
		product = new ArrayList<View>();
		program = new ArrayList<View>();
		stages = new ArrayList<View>();
		sources = new ArrayList<View>();
		
		productArr = new ArrayList<String>();
		programArr = new ArrayList<String>();
		stagesArr = new ArrayList<String>();
		sourcesArr = new ArrayList<String>();

		// Example: with the deal section open, clicking the product header first clears dealFlag
		// and hides dealContents, then finds productFlag false and opens productContents.
		dealStageRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dueFlag = false;
				productFlag = false;
				campaignFlag = false;

				dueinIV.setImageDrawable(getResources().getDrawable(
						R.drawable.drop_down_icon_new));
				productIV.setImageDrawable(getResources().getDrawable(
						R.drawable.drop_down_icon_new));
				campaignIV.setImageDrawable(getResources().getDrawable(
						R.drawable.drop_down_icon_new));

				dueinContents.setVisibility(View.GONE);
				productContents.setVisibility(View.GONE);
				campaignContents.setVisibility(View.GONE);

				// Toggle: an open section closes with the down arrow, a closed one opens with the
				// inverted arrow.
				if (dealFlag) {
					dealContents.setVisibility(View.GONE);
					dealIV.setImageDrawable(getResources().getDrawable(
							R.drawable.drop_down_icon_new));
					dealFlag = false;
				} else {
					dealContents.setVisibility(View.VISIBLE);
					dealIV.setImageDrawable(getResources().getDrawable(
							R.drawable.drop_down_inverted));
					dealFlag = true;
				}
			}
		});

		// Same accordion logic as the deal header, with due-in as the section being toggled.
		dueRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dealFlag = false;
				productFlag = false;
				campaignFlag = false;

				dealIV.setImageDrawable(getResources().getDrawable(
						R.drawable.drop_down_icon_new));
				productIV.setImageDrawable(getResources().getDrawable(
						R.drawable.drop_down_icon_new));
				campaignIV.setImageDrawable(getResources().getDrawable(
						R.drawable.drop_down_icon_new));

				dealContents.setVisibility(View.GONE);
				productContents.setVisibility(View.GONE);
				campaignContents.setVisibility(View.GONE);

				if (dueFlag) {
					dueinContents.setVisibility(View.GONE);
					dueinIV.setImageDrawable(getResources().getDrawable(
							R.drawable.drop_down_icon_new));
					dueFlag = false;
				} else {
					dueinContents.setVisibility(View.VISIBLE);
					dueinIV.setImageDrawable(getResources().getDrawable(
							R.drawable.drop_down_inverted));
					dueFlag = true;
				}
			}
		});

		// Same accordion logic, toggling the product section.
		productRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dealFlag = false;
				dueFlag = false;
				campaignFlag = false;

				dealIV.setImageDrawable(getResources().getDrawable(
						R.drawable.drop_down_icon_new));
				dueinIV.setImageDrawable(getResources().getDrawable(
						R.drawable.drop_down_icon_new));
				campaignIV.setImageDrawable(getResources().getDrawable(
						R.drawable.drop_down_icon_new));

				dealContents.setVisibility(View.GONE);
				dueinContents.setVisibility(View.GONE);
				campaignContents.setVisibility(View.GONE);

				if (productFlag) {
					productContents.setVisibility(View.GONE);
					productIV.setImageDrawable(getResources().getDrawable(
							R.drawable.drop_down_icon_new));
					productFlag = false;
				} else {
					productContents.setVisibility(View.VISIBLE);
					productIV.setImageDrawable(getResources().getDrawable(
							R.drawable.drop_down_inverted));
					productFlag = true;
				}
			}
		});

		// Same accordion logic, toggling the campaign section.
		campaignRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dealFlag = false;
				dueFlag = false;
				productFlag = false;

				dealIV.setImageDrawable(getResources().getDrawable(
						R.drawable.drop_down_icon_new));
				dueinIV.setImageDrawable(getResources().getDrawable(
						R.drawable.drop_down_icon_new));
				productIV.setImageDrawable(getResources().getDrawable(
						R.drawable.drop_down_icon_new));

				dealContents.setVisibility(View.GONE);
				dueinContents.setVisibility(View.GONE);
				productContents.setVisibility(View.GONE);

				if (campaignFlag) {
					campaignContents.setVisibility(View.GONE);
					campaignIV.setImageDrawable(getResources().getDrawable(
							R.drawable.drop_down_icon_new));
					campaignFlag = false;
				} else {
					campaignContents.setVisibility(View.VISIBLE);
					campaignIV.setImageDrawable(getResources().getDrawable(
							R.drawable.drop_down_inverted));
					campaignFlag = true;
				}
			}
		});
		
		// Reads all config rows synchronously on the thread running onCreateView.
		infogeonDatabaseHandler = new InfogeonDatabaseHandler(getActivity());
		ArrayList<LeadConfigBean> leadConfigBeans = infogeonDatabaseHandler
				.getAllLeadsConfigData();
		for (int i = 0; i < leadConfigBeans.size(); i++) {
			// Inflated with a null parent; the cell is attached to a section below by addView.
			View v = getActivity().getLayoutInflater().inflate(
					R.layout.checkbox_cell, null);
			final CheckBox checkBox = (CheckBox) v
					.findViewById(R.id.checkBox);
			TextView idTv = (TextView) v.findViewById(R.id.idTv);
			checkBox.setText(leadConfigBeans.get(i).getLead_config_name());
			// The config ID is held as text in the cell so the selection can be mapped back to a
			// row.
			idTv.setText(leadConfigBeans.get(i).getLead_configid() + "");
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (checkBox.isChecked()) {
						checkBox.setChecked(true);
					} else {
						checkBox.setChecked(false);
					}
				}
			});
			// Place each config entry into the section matching its type
			if (leadConfigBeans.get(i).getLead_config_type() == 1) {
				// Type 1 fills the deal section, 2 due-in, 3 product and 4 campaign. A row with
				// any other type is inflated but never attached or listed.
				dealContents.addView(v);
				product.add(v);
			} else if (leadConfigBeans.get(i).getLead_config_type() == 2) {
				dueinContents.addView(v);
				program.add(v);
			} else if (leadConfigBeans.get(i).getLead_config_type() == 3) {
				productContents.addView(v);
				stages.add(v);
			} else if (leadConfigBeans.get(i).getLead_config_type() == 4) {
				campaignContents.addView(v);
				sources.add(v);
			}
		}
		// Sections start hidden or shown as the layout defines; the flags assume all start closed.
		return view;
	}
}
