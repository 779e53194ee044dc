/*
 * Lists one module's documents from the local database and sends a tap to the screen that fits the
 * document's type and whether it is on disk. onCreate fills the static modulesDocList, binds
 * DocumentListAdapter to that same list and registers two receivers whose final broadcasts redraw
 * the rows, so the download button and status follow the files now stored. The static helpers work
 * out file paths and download rules from a document's fields alone, so the rows, openDocument and
 * startDownload agree on where a file lives. Positions handed to other screens index into
 * modulesDocList, and onResume redraws after they return.
 */
package garmevo.infogeonlib.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ModuleDocumentsDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * The documents of one module (extra "mid"), under their section headers, with viewed/completed
 * state and a download button. Tapping a document opens it by type: video and audio in
 * VideoPlayerActivity, pdf in PDFWebviewActivity, html5 in HTML5TrainingOfflineActivity once
 * downloaded, a quiz in QuizStartOverviewActivity, a link in UrlLinkWebviewActivity, others in an
 * outside viewer or UrlWebviewActivity. The extra "docFile" opens that document at once. The
 * screens opened get the row's position and mark modulesDocList when a document is viewed or
 * completed.
 */
public class ModuleDocumentsDetailsActivity extends AppCompatActivity {

    /**
     * onCreate assigns a fresh list on each creation, so this always holds the rows of the most
     * recently created instance; every position sent out from here indexes into it.
     */
    public static ArrayList<ModuleDocumentsDataBean> modulesDocList = new ArrayList<ModuleDocumentsDataBean>();

    /**
     * Created in onCreate and also read by onCreateOptionsMenu, which by lifecycle runs after
     * onCreate.
     */
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    RecyclerView recyclerview;
    TextView emptyText;
    DocumentListAdapter documentListAdapter;
    /**
     * The module id from the extra; it keys the title lookup, the chat flag, the chat screen and
     * the info screen.
     */
    String mid;
    FileDownloadReceiver fileDownloadReceiver;
    HTML5DownloadReceiver html5DownloadReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_documents_layout);
        Toolbar toolbar = findViewById(R.id.tabanim_toolbar);
        mid = getIntent().getStringExtra("mid");
        String docName = getIntent().getStringExtra("doc_name");
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
        // Pins and searches may pass only the mid. An empty module list makes get(0) throw, and
        // the catch leaves the title as "".
        if (docName == null) {
            docName = "";
            try {
                docName = infogeonDatabaseHandler.getAllModulesListByMid(mid).get(0).getModule_name();
            } catch (Exception e) {
            }
        }
        toolbar.setTitle(docName);
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // the title opens the module's info screen
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent info = new Intent(ModuleDocumentsDetailsActivity.this, ChannelModuleInfoActivity.class);
                // The info screen takes 0 for a channel, 1 for a module and 2 for a document, with
                // the id always under "chid".
                info.putExtra("type", 1);
                info.putExtra("chid", mid);
                startActivity(info);
            }
        });

        emptyText = findViewById(R.id.empty_view);
        recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.addItemDecoration(new DividerItemDecoration(5));

        // The adapter reads this static list directly rather than a copy, so markViewed and the
        // opened screens change what the rows show.
        modulesDocList = infogeonDatabaseHandler.getAllModulesDocumentsByMid(mid);
        documentListAdapter = new DocumentListAdapter();
        recyclerview.setAdapter(documentListAdapter);
        // Decided once here; later redraws do not change it.
        emptyText.setVisibility(modulesDocList.size() > 0 ? View.GONE : View.VISIBLE);

        // Registered for the whole life of the activity, so broadcasts still arrive while a viewer
        // screen is on top, and onResume's redraw shows the result.
        fileDownloadReceiver = new FileDownloadReceiver();
        IntentFilter fileFilter = new IntentFilter("garmevo.infogeon.intent.action.FILE_SERVICE_DOWNLOAD_RESPONSE");
        fileFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(fileDownloadReceiver, fileFilter);
        html5DownloadReceiver = new HTML5DownloadReceiver();
        IntentFilter html5Filter = new IntentFilter("garmevo.infogeon.intent.action.FILE_HTML5_DOWNLOAD_RESPONSE");
        html5Filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(html5DownloadReceiver, html5Filter);

        // a document picked in the home search opens at once
        String docFile = getIntent().getStringExtra("docFile");
        // The extra may carry either the docid or the mdid; the first row matching either one
        // wins. openDocument runs inside onCreate, so the viewer opens above the list and back
        // returns to it.
        if (docFile != null) {
            for (int i = 0; i < modulesDocList.size(); i++) {
                if (docFile.equals(modulesDocList.get(i).getDocid()) || docFile.equals(modulesDocList.get(i).getMdid())) {
                    openDocument(i);
                    break;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the screens opened from here mark viewed/completed in modulesDocList
        documentListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch keeps onDestroy from failing on it.
        try {
            unregisterReceiver(fileDownloadReceiver);
            unregisterReceiver(html5DownloadReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // the module's chat, when it has one
        getMenuInflater().inflate(R.menu.menu_module_documents, menu);
        try {
            // The chat item shows only when the module row's chat status is "1"; a missing row or
            // a null status throws into the catch, which hides it.
            menu.findItem(R.id.module_chat).setVisible(infogeonDatabaseHandler.getAllModulesListByMid(mid).get(0).getChatStatus().equals("1"));
        } catch (Exception e) {
            menu.findItem(R.id.module_chat).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like back.
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.module_chat) {
            Intent chat = new Intent(this, ModuleChatRoomActivity.class);
            chat.putExtra("mid", mid);
            startActivity(chat);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * pdf, mp3 and mp4 keep their type as the extension, word is docx, powerpoint ppt or pptx by
     * the file name; other types have none.
     */
    static String getExtension(ModuleDocumentsDataBean doc) {
        // Type matching ignores case, so "MP4" gives "mp4". For powerpoint, ".pptx" is tested
        // first because ".ppt" is contained in ".pptx": "deck.pptx" gives pptx, "deck.ppt" gives
        // ppt. Any other type returns "", so getLocalFile then ends the name with a bare dot.
        String extension = "";
        if (doc.getDoc_type().equalsIgnoreCase("pdf") || doc.getDoc_type().equalsIgnoreCase("mp3") || doc.getDoc_type().equalsIgnoreCase("mp4")) {
            extension = doc.getDoc_type().toLowerCase();
        } else if (doc.getDoc_type().equalsIgnoreCase("word")) {
            extension = "docx";
        } else if (doc.getDoc_type().equalsIgnoreCase("powerpoint")) {
            if (doc.getFilename().contains(".pptx")) {
                extension = "pptx";
            } else if (doc.getFilename().contains(".ppt")) {
                extension = "ppt";
            }
        }
        return extension;
    }

    /**
     * Where ProcessFileDownloadService stores the document: Garmevo/Files/<doc_file>.<extension>.
     */
    static File getLocalFile(Context context, ModuleDocumentsDataBean doc) {
        // Example: doc_file "123" of type pdf gives <external files dir>/Garmevo/Files/123.pdf;
        // the same path serves isDownloaded and openDocument.
        return new File(context.getExternalFilesDir("Garmevo/") + "/Files/", doc.getDoc_file() + "." + getExtension(doc));
    }

    /**
     * Where HTML5TrainingZipDownloadService unzips the package: Garmevo/HTML5/<docid>_unZipped.
     */
    static File getHtml5Folder(Context context, ModuleDocumentsDataBean doc) {
        // Example: docid "77" gives Garmevo/HTML5/77_unZipped; the folder's existence alone counts
        // as downloaded.
        return new File(new File(context.getExternalFilesDir("Garmevo"), "/HTML5"), doc.getDocid() + "_unZipped");
    }

    static boolean isDownloaded(Context context, ModuleDocumentsDataBean doc) {
        // html5 packages are checked by their folder; every other type by its file path.
        if (doc.getDoc_type().equalsIgnoreCase("html5")) {
            return getHtml5Folder(context, doc).exists();
        }
        return getLocalFile(context, doc).exists();
    }

    static boolean isDownloadable(ModuleDocumentsDataBean doc) {
        // Sections, quizzes and links never get a download button, and the flag must be exactly
        // "1"; with the literal first, a null flag gives false instead of throwing.
        return !doc.getEntity_type().equalsIgnoreCase("section") && !doc.getEntity_type().equalsIgnoreCase("quiz")
                && !doc.getDoc_type().equalsIgnoreCase("link") && "1".equals(doc.getAllow_download_flag());
    }

    /**
     * Starts the download service for the document at position; html5 packages are unzipped.
     */
    static void startDownload(Context context, ModuleDocumentsDataBean doc, int position, boolean downloadAll) {
        if (doc.getDoc_type().equalsIgnoreCase("html5")) {
            // No intent is sent while the service's downloadId map holds an entry for this docid,
            // so repeated taps on one row do not send a second request.
            if (HTML5TrainingZipDownloadService.downloadId.get(doc.getDocid()) == null) {
                Intent intent = new Intent(context, HTML5TrainingZipDownloadService.class);
                intent.putExtra("docid", doc.getDocid());
                // The position goes as a String extra here, unlike the int position the viewer
                // screens receive.
                intent.putExtra("position", String.valueOf(position));
                // The s3 url is used unless it is the empty string, in which case the plain uri is
                // used.
                intent.putExtra("url", doc.getHtml_s3_url().equals("") ? doc.getUri() : doc.getHtml_s3_url());
                intent.putExtra("downloadAll", downloadAll);
                context.startService(intent);
            }
        } else if (ProcessFileDownloadService.downloadId.get(doc.getDoc_file()) == null) {
            Intent intent = new Intent(context, ProcessFileDownloadService.class);
            intent.putExtra("fid", doc.getDoc_file());
            intent.putExtra("filename", doc.getFilename());
            intent.putExtra("url", doc.getUri());
            intent.putExtra("position", String.valueOf(position));
            // The same extension getLocalFile appends, so the stored name and the name checked
            // later match.
            intent.putExtra("format", getExtension(doc));
            intent.putExtra("downloadAll", downloadAll);
            context.startService(intent);
        }
    }

    /**
     * Writes the flag to the database and to the row in memory, so "Viewed" shows on return
     * without reloading the list; each caller runs it only once a screen is about to open, never
     * on the offline or not-downloaded toasts.
     */
    private void markViewed(int position) {
        ModuleDocumentsDataBean doc = modulesDocList.get(position);
        infogeonDatabaseHandler.updateModulesDocumentsViewed(doc.getMdid(), "1");
        doc.setDoc_viewed(1);
    }

    /**
     * Opens the document at position by its type (see the class comment).
     */
    void openDocument(int position) {
        ModuleDocumentsDataBean doc = modulesDocList.get(position);
        // Section rows are headers only; a tap on them does nothing.
        if (doc.getEntity_type().equalsIgnoreCase("section")) {
            return;
        }
        if (doc.getEntity_type().equalsIgnoreCase("quiz")) {
            // Quizzes need no file and skip markViewed; the quiz screen receives the mdid under
            // "docid".
            Intent quiz = new Intent(this, QuizStartOverviewActivity.class);
            quiz.putExtra("mid", doc.getMid());
            quiz.putExtra("quiz_id", doc.getEntity_id());
            quiz.putExtra("docid", doc.getMdid());
            quiz.putExtra("position", position);
            startActivity(quiz);
            return;
        }
        String type = doc.getDoc_type();
        // Links are never downloaded, so each view needs the network.
        if (type.equalsIgnoreCase("link")) {
            if (InfogeonUtil.isOnline(this)) {
                markViewed(position);
                startActivity(trackedIntent(UrlLinkWebviewActivity.class, doc.getDoc_link(), doc, position));
            } else {
                InfogeonUtil.showToast(this, "Please connect to internet and try.");
            }
            return;
        }
        // html5 opens only from the unzipped folder; there is no online fallback.
        if (type.equalsIgnoreCase("html5")) {
            File folder = getHtml5Folder(this, doc);
            if (folder.exists()) {
                markViewed(position);
                Intent html5 = new Intent(this, HTML5TrainingOfflineActivity.class);
                html5.putExtra("mid", doc.getMid());
                html5.putExtra("fileid", doc.getDocid());
                html5.putExtra("docid", doc.getDocid());
                startActivity(html5);
            } else {
                InfogeonUtil.showToast(this, "Please download the file and try again.");
            }
            return;
        }
        // All remaining types try the local file first and otherwise stream from the uri. Example:
        // a downloaded pdf opens in PDFWebviewActivity with its file path, while an undownloaded
        // pdf opens online in UrlWebviewActivity.
        File filepath = getLocalFile(this, doc);
        boolean media = type.equalsIgnoreCase("mp3") || type.equalsIgnoreCase("mp4");
        if (filepath.exists()) {
            markViewed(position);
            if (media) {
                startActivity(trackedIntent(VideoPlayerActivity.class, null, doc, position).putExtra("path", filepath.getPath()));
            } else if (type.equalsIgnoreCase("pdf")) {
                startActivity(trackedIntent(PDFWebviewActivity.class, filepath.getPath(), doc, position));
            } else {
                Uri path = Uri.fromFile(filepath);
                Intent view = new Intent(Intent.ACTION_VIEW);
                String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(doc));
                view.setDataAndType(path, mimetype == null ? "text/*" : mimetype);
                view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(view);
            }
        } else if (InfogeonUtil.isOnline(this)) {
            markViewed(position);
            if (media) {
                // Streaming media uses the same "path" extra as a local file, holding the uri
                // instead.
                startActivity(trackedIntent(VideoPlayerActivity.class, null, doc, position).putExtra("path", doc.getUri()));
            } else {
                startActivity(trackedIntent(UrlWebviewActivity.class, doc.getUri(), doc, position));
            }
        } else {
            InfogeonUtil.showToast(this, "Please connect to internet and try.");
        }
    }

    /**
     * The extras of the document screens that track viewing time and completion.
     */
    private Intent trackedIntent(Class<?> screen, String url, ModuleDocumentsDataBean doc, int position) {
        Intent intent = new Intent(this, screen);
        // The video player is called with url null and gets "path" instead.
        if (url != null) {
            intent.putExtra("url", url);
        }
        intent.putExtra("type", doc.getDoc_type());
        intent.putExtra("file_fid", doc.getDocid());
        intent.putExtra("mid", doc.getMid());
        // The minimum viewing time and current completion let the opened screen decide when to
        // mark the row completed.
        intent.putExtra("viewingTime", doc.getMin_doc_time());
        intent.putExtra("mdid", doc.getMdid());
        intent.putExtra("position", position);
        intent.putExtra("is_completed", doc.getDoc_completed());
        return intent;
    }

    public class DocumentListAdapter extends RecyclerView.Adapter<DocumentListAdapter.DocumentViewHolder> {

        @Override
        public DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.module_document_single_layout, parent, false);
            return new DocumentViewHolder(layout);
        }

        @Override
        public void onBindViewHolder(final DocumentViewHolder holder, int position) {
            // Each bind hides the progress bar first, so a recycled row keeps no stale spinner and
            // a redraw after a download clears it.
            final ModuleDocumentsDataBean doc = modulesDocList.get(position);
            holder.docProgress.setVisibility(View.GONE);
            // A section row keeps any click listener from an earlier bind, which is harmless
            // because openDocument returns at once for sections; the long press is cleared so no
            // info screen opens.
            if (doc.getEntity_type().equalsIgnoreCase("section")) {
                holder.docName.setText(doc.getSection_name());
                holder.docType.setText("Section");
                holder.docStatus.setVisibility(View.GONE);
                holder.docDownload.setVisibility(View.GONE);
                holder.itemView.setOnLongClickListener(null);
                return;
            }
            holder.docName.setText(doc.getDoc_name());
            holder.docType.setText(doc.getEntity_type().equalsIgnoreCase("quiz") ? "Quiz" : doc.getDoc_type().toUpperCase());
            holder.docStatus.setVisibility(View.VISIBLE);
            // Completed outranks viewed, and viewed outranks new: a row with both flags at 1 shows
            // "Completed".
            holder.docStatus.setText(doc.getDoc_completed() == 1 ? "Completed" : doc.getDoc_viewed() == 1 ? "Viewed" : "New");
            // Recomputed from disk on every bind, so the button disappears once a broadcast's
            // redraw finds the file.
            if (isDownloadable(doc) && !isDownloaded(ModuleDocumentsDetailsActivity.this, doc)) {
                holder.docDownload.setVisibility(View.VISIBLE);
            } else {
                holder.docDownload.setVisibility(View.GONE);
            }
            holder.docDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InfogeonUtil.isOnline(ModuleDocumentsDetailsActivity.this)) {
                        holder.docProgress.setVisibility(View.VISIBLE);
                        // getAdapterPosition is read at click time, so the position stays correct
                        // if rows have moved since binding; a single tap sends downloadAll false.
                        startDownload(ModuleDocumentsDetailsActivity.this, doc, holder.getAdapterPosition(), false);
                    } else {
                        InfogeonUtil.showToast(ModuleDocumentsDetailsActivity.this, "Please connect to internet and try.");
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDocument(holder.getAdapterPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Intent info = new Intent(ModuleDocumentsDetailsActivity.this, ChannelModuleInfoActivity.class);
                    // A long press opens the document's info screen, keyed by mdid.
                    info.putExtra("type", 2);
                    info.putExtra("chid", doc.getMdid());
                    startActivity(info);
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return modulesDocList.size();
        }

        public class DocumentViewHolder extends RecyclerView.ViewHolder {
            TextView docName, docType, docStatus;
            ImageView docDownload;
            ProgressBar docProgress;

            public DocumentViewHolder(View itemView) {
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
     * Progress of ProcessFileDownloadService; a message ends the download.
     */
    public class FileDownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a message are ignored; one with a non-empty message is shown, and
            // the redraw updates the row's button and spinner.
            String message = intent.getStringExtra("message");
            if (message != null && !message.equals("")) {
                InfogeonUtil.showToast(ModuleDocumentsDetailsActivity.this, message);
                documentListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Progress of HTML5TrainingZipDownloadService; "fileDownloaded" ends the download.
     */
    public class HTML5DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the final broadcast counts; earlier progress broadcasts leave the row's spinner
            // running.
            if (intent.getBooleanExtra("fileDownloaded", false)) {
                InfogeonUtil.showToast(ModuleDocumentsDetailsActivity.this, intent.getStringExtra("message"));
                documentListAdapter.notifyDataSetChanged();
            }
        }
    }
}
