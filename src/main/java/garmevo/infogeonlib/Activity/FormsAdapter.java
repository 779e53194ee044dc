/*
 * Binds a list of report forms to RecyclerView rows, each showing the form title, a colored one-
 * or two-letter initial and a divider that is hidden on the last row. Tapping a row looks up the
 * form's submit-once flag and a submission count in the database handler. It then shows a dialog
 * that only closes, shows a dialog that asks before opening, or opens the form at once. Opening
 * goes through openFormFromNid, which sends customer forms with no customer chosen to account
 * selection and otherwise picks one of four form activities from the form's code and rules,
 * passing the form's fields as intent extras.
 */
package garmevo.infogeonlib.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FormsAdapter extends RecyclerView.Adapter<FormsAdapter.MyViewHolder> {

    private List<ReportListBean> formsList = new ArrayList<>();
    Context context;
    /**
     * Static, so it is shared by every adapter instance; the only write here sets it to true, when
     * a customer form is routed to account selection.
     */
    static boolean channelIsFromHome;
    InfogeonDatabaseHandler infogeonDatabaseHandler;

    /**
     * Keeps the caller's list itself in place of the empty default, so positions handed out by the
     * RecyclerView index straight into that list.
     */
    public FormsAdapter(List<ReportListBean> formsList, Context context) {
        this.infogeonDatabaseHandler = new InfogeonDatabaseHandler(context);
        this.formsList = formsList;
        this.context = context;

    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.forms_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        final ReportListBean model = formsList.get(position);

        holder.form_name.setText(model.getTitle());
        // The listener keeps the position it was bound with, and every lookup in the click path
        // uses that index.
        holder.formsub_parent_lin_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Date currentTime = Calendar.getInstance().getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                String strDate = sdf.format(currentTime);
                String startUnixTime = String.valueOf(InfogeonUtil.getUnixTimeFromDate("0"));
                String endUnixTime = String.valueOf(InfogeonUtil.getLastUnixTimeFromDate(strDate));
                // The count is read for this row's nid, passed as a string; it only matters when
                // the submit-once value below is 1.
                int SubmittedCount = infogeonDatabaseHandler.getSubmittedReportSubmittedTimeByDatesCount("0", String.valueOf(formsList.get(position).getNid()), startUnixTime, System.currentTimeMillis() + "", 0);
                int submitOnce = infogeonDatabaseHandler.getPointsandSubmissionValue(formsList.get(position).getNid(), true);
                // With submit-once set, a positive count shows a dialog that can only be
                // dismissed, and zero shows a dialog whose select button opens the form; any other
                // submit-once value opens the form directly.
                if (submitOnce == 1) {
                    if (SubmittedCount > 0) {

                        final Dialog dialog = new Dialog(context);
                        // Android requires the no-title feature to be requested before
                        // setContentView, so this order has to stay.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.form_submission_dialog);
                        // A transparent window background lets the layout's own shape show instead
                        // of the default dialog frame.
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialog.setCancelable(true);
                        dialog.show();
                        //initialize views

                        TextView cancelTv = (TextView) dialog.findViewById(R.id.cancelTv);

                        cancelTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    } else {
                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.form_alert_dialog);
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialog.setCancelable(true);
                        dialog.show();
                        //initialize views

                        TextView selectTv = (TextView) dialog.findViewById(R.id.selectTv);
                        TextView cancelTv = (TextView) dialog.findViewById(R.id.cancelTv);

                        selectTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Dismissing first keeps the dialog from staying attached to a
                                // window while the next activity starts.
                                dialog.dismiss();
                                openFormFromNid(position, String.valueOf(formsList.get(position).getNid()), "0", false);

                            }
                        });

                        cancelTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();

                            }
                        });
                    }
                } else {
                    openFormFromNid(position, String.valueOf(formsList.get(position).getNid()), "0", false);
                }

            }
        });


        // The position is always below the list size, so the modulo leaves it unchanged: only row
        // 1 gets testColor and row 2 the red shade. For a one-row list, position % 1 is 0, so that
        // row keeps the default color.
        if (position % formsList.size() == 1) {
            holder.form_name_initial.setTextColor(context.getResources().getColor(R.color.testColor));
        } else if (position % formsList.size() == 2) {
            holder.form_name_initial.setTextColor(Color.parseColor("#EE4035"));
        } else {
            // Holders are recycled, so without resetting to the color captured at creation, a
            // reused row would keep the red or testColor of an earlier row.
            holder.form_name_initial.setTextColor(holder.initialColors);
        }

        try {
            // Takes the first letter of each of the first two words, for example "Daily Sales
            // Report" gives "DS". An empty title splits to [""], and a double space yields an
            // empty second word. In both cases substring throws, the catch below handles it, and
            // the initial is cleared.
            String[] arrOfStr = formsList.get(position).getTitle().trim().split(" ");

            // A single word gets a leading space, so "Inventory" shows " I", while "Daily Sales
            // Report" shows "DS".
            if (arrOfStr.length == 1) {
                holder.form_name_initial.setText(" " + String.valueOf(arrOfStr[0].substring(0, 1).toUpperCase()));
            } else {
                holder.form_name_initial.setText(String.valueOf(arrOfStr[0].substring(0, 1).toUpperCase()) + String.valueOf(arrOfStr[1].substring(0, 1).toUpperCase()));

            }
        } catch (Exception e) {
            e.printStackTrace();
            holder.form_name_initial.setText("");
        }

        // Hiding the divider on the last row only, and showing it on every other, also restores it
        // on recycled holders.
        if (position == formsList.size() - 1) {
            holder.formoutlineView.setVisibility(View.GONE);
        } else {
            holder.formoutlineView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return formsList.size();
    }

    /**
     * Caches the row's views once per holder, and records the initial's layout-defined text colors
     * before any bind changes them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView form_name, form_name_initial;
        LinearLayout formsub_parent_lin_layout;
        View formoutlineView;
        ColorStateList initialColors;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            form_name = itemView.findViewById(R.id.form_name);
            form_name_initial = itemView.findViewById(R.id.form_name_initial);
            formsub_parent_lin_layout = itemView.findViewById(R.id.formsub_parent_lin_layout);
            formoutlineView = itemView.findViewById(R.id.formoutlineView);
            initialColors = form_name_initial.getTextColors();
        }
    }

    /**
     * The nid argument is only used on the account-selection path; the form activities read nid
     * and the other fields from the list entry at position.
     */
    private void openFormFromNid(final int position, final String nid, final String cust_guid, boolean isFromCustomerForms) {
        try {
            // This is the adapter's own list, not a copy; the size check stops an empty list from
            // reaching get.
            List<ReportListBean> filteredList = formsList;
            if (filteredList.size() > 0) {
                final ReportListBean selectedForm = filteredList.get(position);
                // A customer form with cust_guid "0" has no customer chosen yet, so the user picks
                // an account first and only the nid is passed on.
                if (selectedForm.getIs_customer_form().equals("1") && cust_guid.equals("0")) {
                    channelIsFromHome = true;
                    final Intent intSales = new Intent(context, AccountSelectActivity.class);
                    intSales.putExtra("nid", nid);
                    context.startActivity(intSales);
                } else {
                    Intent formIntent;
                    // Code "0" means on-demand and "1" sales capture, each with a branching
                    // variant when rules contain "branching". Any other code, such as "2", falls
                    // through to SalesCaptureFormActivity.
                    if (selectedForm.getCode().equals("0") && selectedForm.getRules().contains("branching")) {
                        formIntent = new Intent(context, OnDemandFromBranchActivity.class);
                    } else if (selectedForm.getCode().equals("0")) {
                        formIntent = new Intent(context, OnDemandFromActivity.class);
                    } else if (selectedForm.getCode().equals("1") && selectedForm.getRules().contains("branching")) {
                        formIntent = new Intent(context, SalesCaptureBranchFormActivity.class);
                    } else {
                        formIntent = new Intent(context, SalesCaptureFormActivity.class);
                    }
                    formIntent.putExtra("nid", String.valueOf(selectedForm.getNid()));
                    formIntent.putExtra("rid", String.valueOf(selectedForm.getRid()));
                    formIntent.putExtra("rdid", String.valueOf(selectedForm.getRdid()));
                    formIntent.putExtra("title", String.valueOf(selectedForm.getTitle()));
                    formIntent.putExtra("gps", String.valueOf(selectedForm.getGps()));
                    formIntent.putExtra("duedate", InfogeonUtil.getUnixTime());
                    formIntent.putExtra("cust_guid", cust_guid);
                    // These parses throw NumberFormatException on non-numeric strings; the catch
                    // below only prints the trace, so no activity starts.
                    formIntent.putExtra("code", Integer.parseInt(selectedForm.getCode()));
                    formIntent.putExtra("volume", Float.parseFloat(selectedForm.getVolume()));
                    formIntent.putExtra("revenue", Integer.parseInt(selectedForm.getRevenue()));
                    formIntent.putExtra("comment", Integer.parseInt(selectedForm.getComment()));
                    formIntent.putExtra("discount", Float.parseFloat(selectedForm.getDiscount()));
                    // Occurrence type is fixed at 1, and the account name is left empty because no
                    // customer is attached on this path.
                    formIntent.putExtra("occurrence_type", 1);
                    formIntent.putExtra("account_name", "");
                    formIntent.putExtra("barcode", Integer.parseInt(selectedForm.getBarcode()));
                    formIntent.putExtra("gps_mandatory", selectedForm.getGpsMandatory());
                    formIntent.putExtra("revenue_mandatory", selectedForm.getRevenueMandatory());
                    formIntent.putExtra("discount_mandatory", selectedForm.getDiscountMandatory());
                    formIntent.putExtra("comment_mandatory", selectedForm.getCommentMandatory());
                    context.startActivity(formIntent);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
