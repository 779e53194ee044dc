/*
 * Lists the downloadable documents of every module the database returns, each marked as downloaded
 * or not. The list is built once in onCreate. The downloaded state is checked again on every bind,
 * so a redraw always reflects what is on the device. Downloading, file paths and deleting go
 * through the static helpers of ModuleDocumentsDetailsActivity, so this screen looks for files
 * where that one stores them. A broadcast receiver is registered in onCreate and unregistered in
 * onDestroy; it redraws the list whenever either download service reports back.
 */
package garmevo.infogeonlib.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ModuleDocumentsDataBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.util.ArrayList;

/**
 * The downloadable documents of all modules: each shows whether its file (or unzipped HTML5
 * package) is on the device; a tap downloads it or offers to delete it, and "Download All" fetches
 * every one not yet downloaded.
 */
public class DocumentDownloadManagerActivity extends AppCompatActivity {

    /**
     * Id of the only menu item added here, matched in onOptionsItemSelected.
     */
    private static final int MENU_DOWNLOAD_ALL = 1;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    /**
     * Filled only in onCreate; an index into this list is the position passed to startDownload.
     */
    ArrayList<ModuleDocumentsDataBean> documents = new ArrayList<ModuleDocumentsDataBean>();
    RecyclerView recyclerview;
    DownloadListAdapter downloadListAdapter;
    DownloadReceiver downloadReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_documents_layout);
        Toolbar toolbar = findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Download Manager");
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
        // Only documents that isDownloadable accepts are kept. The list is not rebuilt later, so
        // documents added while the screen is open show up only when it is reopened.
        for (ModulesDataBean module : infogeonDatabaseHandler.getAllModulesListByChid("")) {
            for (ModuleDocumentsDataBean doc : infogeonDatabaseHandler.getAllModulesDocumentsByMid(module.getMid())) {
                if (ModuleDocumentsDetailsActivity.isDownloadable(doc)) {
                    documents.add(doc);
                }
            }
        }
        TextView emptyText = findViewById(R.id.empty_view);
        emptyText.setText("No documents to download.");
        // The empty message appears only when no document qualified.
        emptyText.setVisibility(documents.size() > 0 ? View.GONE : View.VISIBLE);
        recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.addItemDecoration(new DividerItemDecoration(5));
        downloadListAdapter = new DownloadListAdapter();
        recyclerview.setAdapter(downloadListAdapter);

        downloadReceiver = new DownloadReceiver();
        // These are the two actions the document and HTML5 download services broadcast. The
        // receiver stays registered until onDestroy.
        IntentFilter filter = new IntentFilter("garmevo.infogeon.intent.action.FILE_SERVICE_DOWNLOAD_RESPONSE");
        filter.addAction("garmevo.infogeon.intent.action.FILE_HTML5_DOWNLOAD_RESPONSE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(downloadReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered; that exception is swallowed
        // so teardown finishes.
        try {
            unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_DOWNLOAD_ALL, Menu.NONE, "Download All");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == MENU_DOWNLOAD_ALL) {
            if (InfogeonUtil.isOnline(this)) {
                // Documents already on the device are skipped, so pressing again does not fetch
                // them twice. This passes true as the last argument, where a single tap passes
                // false.
                for (int i = 0; i < documents.size(); i++) {
                    if (!ModuleDocumentsDetailsActivity.isDownloaded(this, documents.get(i))) {
                        ModuleDocumentsDetailsActivity.startDownload(this, documents.get(i), i, true);
                    }
                }
            } else {
                InfogeonUtil.showToast(this, "Please connect to internet and try.");
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void deleteDownload(ModuleDocumentsDataBean doc) {
        // An HTML5 document is kept as an unzipped folder and is removed as a whole; any other
        // type is a single file.
        if (doc.getDoc_type().equalsIgnoreCase("html5")) {
            DecompressZipFile.deleteDirectory(ModuleDocumentsDetailsActivity.getHtml5Folder(this, doc));
        } else {
            ModuleDocumentsDetailsActivity.getLocalFile(this, doc).delete();
        }
        // A full redraw makes onBindViewHolder check isDownloaded again, so each row shows the
        // real state even if the delete did not succeed.
        downloadListAdapter.notifyDataSetChanged();
    }

    public class DownloadListAdapter extends RecyclerView.Adapter<DownloadListAdapter.DownloadViewHolder> {

        @Override
        public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.module_document_single_layout, parent, false);
            return new DownloadViewHolder(layout);
        }

        @Override
        public void onBindViewHolder(final DownloadViewHolder holder, int position) {
            final ModuleDocumentsDataBean doc = documents.get(position);
            // Not cached, so a redraw after a delete or a finished download shows the current
            // state.
            final boolean downloaded = ModuleDocumentsDetailsActivity.isDownloaded(DocumentDownloadManagerActivity.this, doc);
            holder.docName.setText(doc.getDoc_name());
            holder.docType.setText(doc.getDoc_type().toUpperCase());
            holder.docStatus.setText(downloaded ? "Downloaded" : "Not downloaded");
            holder.docDownload.setVisibility(downloaded ? View.GONE : View.VISIBLE);
            // Always hidden on bind, so the redraw triggered by the receiver hides the spinner
            // that was shown when the download started.
            holder.docProgress.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // downloaded is the state captured at bind time, and the tap acts on that
                    // state until the row is redrawn.
                    if (downloaded) {
                        new AlertDialog.Builder(DocumentDownloadManagerActivity.this)
                                .setTitle("Delete")
                                .setMessage("Delete the downloaded copy of " + doc.getDoc_name() + "?")
                                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        deleteDownload(doc);
                                    }
                                })
                                .setNegativeButton("Cancel", null)
                                .show();
                    } else if (InfogeonUtil.isOnline(DocumentDownloadManagerActivity.this)) {
                        holder.docProgress.setVisibility(View.VISIBLE);
                        // getAdapterPosition is used instead of the bound position, which can be
                        // stale by the time of the tap.
                        ModuleDocumentsDetailsActivity.startDownload(DocumentDownloadManagerActivity.this, doc, holder.getAdapterPosition(), false);
                    } else {
                        InfogeonUtil.showToast(DocumentDownloadManagerActivity.this, "Please connect to internet and try.");
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return documents.size();
        }

        public class DownloadViewHolder extends RecyclerView.ViewHolder {
            TextView docName, docType, docStatus;
            ImageView docDownload;
            ProgressBar docProgress;

            public DownloadViewHolder(View itemView) {
                super(itemView);
                docName = itemView.findViewById(R.id.docName);
                docType = itemView.findViewById(R.id.docType);
                docStatus = itemView.findViewById(R.id.docStatus);
                docDownload = itemView.findViewById(R.id.docDownload);
                docProgress = itemView.findViewById(R.id.docProgress);
            }
        }
    }

    /**
     * Redraws the rows when a download ends (a message from either download service).
     */
    public class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            // Only broadcasts with a non-empty "message" trigger a redraw. The whole list is
            // redrawn because the broadcast is not matched to a particular row.
            if (message != null && !message.equals("")) {
                downloadListAdapter.notifyDataSetChanged();
            }
        }
    }
}
