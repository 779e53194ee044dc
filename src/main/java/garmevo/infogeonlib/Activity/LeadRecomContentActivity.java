/*
 * Shows recommended content that matches a search phrase passed in the launching intent, and opens
 * the document a user taps. onCreate reads the phrase. When the phrase is non-empty, it starts a
 * worker thread that queries the local database through InfogeonDatabaseHandler, narrows and
 * tidies the rows, then posts to a main-looper Handler to install a MyHomeSearchAdapter on the
 * list. The adapter draws rows whose chid is "0" as section headers. Every other row is an entry
 * with a highlighted name, a description looked up by form guid and a logo chosen by pin type.
 * Tapping an entry hands its chid to processDocumentStreamRequest, which opens the first matching
 * document locally, streams it when online, or shows a toast.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.CustomFonts.RecyclerViewEmptySupport;
import garmevo.infogeonlib.CustomFonts.WrapContentLinearLayoutManager;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.ImageDownload.ImageLoader;
import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.POJO.ModuleDocumentsDataBean;
import garmevo.infogeonlib.POJO.MyPinsDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.io.File;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Fields are filled in two phases: views in onCreate, then database results on the worker thread
 * started by setUpLocalHomeSearchData.
 */
public class LeadRecomContentActivity extends AppCompatActivity {

    InfogeonDatabaseHandler infogeonDatabaseHandler;
    EditText inputSearch;
    RecyclerViewEmptySupport home_list_view;
    RelativeLayout emptyRelative;
    ImageView im_back, im_search;
    AppBarLayout appBar;
    /**
     * Working result list, built and trimmed on the worker thread. It is cloned before the adapter
     * sees it, so the displayed rows are a separate list from this field.
     */
    ArrayList<MyPinsDataBean> myHomeSearch = null;
    CustomFontTextView moduleCompletion, channelCount, moduleCount;
    int comPerc = 0, channelCountValue = 0;
    /**
     * Per-channel counts keyed by chid. A channel counts as present only when its chid has an
     * entry here, and the same map is passed to the recommended-content query.
     */
    LinkedHashMap<String, String> channlesModCount = new LinkedHashMap<>();
    /**
     * Active module list for the channels found in channlesModCount; it is passed along with the
     * first search word to the recommended-content query.
     */
    ArrayList<String> moduleActiveList = new ArrayList<>();
    /**
     * Bound to the main looper so the worker thread can post view updates, since Android views may
     * only be touched on the main thread.
     */
    Handler refresh=new Handler(Looper.getMainLooper());
    /**
     * Description text per row, keyed by form guid. It stays null until the worker thread loads
     * it, and that load finishes before the adapter that reads it is created.
     */
    HashMap<String,String> channelModDocTitels;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommended_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Recommended Content");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
        inputSearch = (EditText) findViewById(R.id.ed_account_search);
        im_back = (ImageView) findViewById(R.id.im_back_button);
        im_search = (ImageView) findViewById(R.id.search_button);
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        home_list_view = (RecyclerViewEmptySupport) findViewById(R.id.recommend_list_view);
        emptyRelative = (RelativeLayout) findViewById(R.id.empty_view);
        home_list_view.setEmptyView(emptyRelative);
        home_list_view.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // The phrase arrives as the "search_data" extra and may be null. It replaces the field's
        // empty default and is read later by both the worker thread and the adapter's
        // highlighting.
        homeSearchStr = getIntent().getStringExtra("search_data");
        System.out.println("search>>>" + homeSearchStr);
        try{

            // Visibility is set here before any results exist; the worker's posted runnable sets
            // it again once the adapter is attached. A missing or empty phrase skips the query and
            // leaves only the empty view showing.
            if (homeSearchStr != null && !homeSearchStr.toString().isEmpty()) {
                if (homeSearchStr.length() >= 1)
                    setUpLocalHomeSearchData();

                home_list_view.setVisibility(View.VISIBLE);
                emptyRelative.setVisibility(View.GONE);
            } else {
                home_list_view.setVisibility(View.GONE);
                emptyRelative.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e){

        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow has an action, mapped to back navigation. Returning true for
        // every item marks all menu selections as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Only delegates to the default back behaviour, which the up arrow in onOptionsItemSelected
     * also reaches.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /*
   Search
    */

    private void setUpLocalHomeSearchData() {
        // The database reads run off the main thread. getOfflineHomeSearchData posts back through
        // refresh when it is done, so nothing is returned here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getOfflineHomeSearchData();
            }
        }).start();
    }

    /**
     * Declared with an empty default. onCreate replaces it with the intent extra, and the worker
     * and adapter only run after that value has been checked as non-null and non-empty.
     */
    private String homeSearchStr = "";

    //MyHomeSearchAdapter
    public class MyHomeSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        Context context;
        int resourceId;
        /**
         * items holds a copy of the rows made at construction. filteredData keeps the list passed
         * in, and filteredData is the one used for the count, clicks and most of the binding.
         */
        private List<MyPinsDataBean> items = new ArrayList<>();
        private List<MyPinsDataBean> filteredData;

        /**
         * obj must be non-null. The activity passes a clone of myHomeSearch, so this adapter does
         * not share a list with the worker thread.
         */
        public MyHomeSearchAdapter(Context context, int textViewResourceId, List<MyPinsDataBean> obj) {
            this.items.addAll(obj);
            this.filteredData = obj;
            this.context = context;
            this.resourceId = textViewResourceId;
        }

        @Override
        public int getItemCount() {
            // Counts header and entry rows alike, since both come from the same list.
            return this.filteredData.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // One layout serves headers and entries; onBindViewHolder hides whichever parts a row
            // does not use.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_home_list_single_layout, null);
            return new ListHeaderViewHolder(view);
        }

        /**
         * Returns the row at a bound position, indexing filteredData rather than the items copy.
         */
        public MyPinsDataBean getSelectedItem(int position) {
            return this.filteredData.get(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            final ListHeaderViewHolder itemViewHolder = (ListHeaderViewHolder) holder;

            // A chid of "0" marks a section header: only the header text is shown, white on the
            // section background, with the entry body and divider hidden. Because views are
            // recycled, each branch sets every visibility it relies on.
            if (filteredData.get(position).getChid().equals("0")) {
                itemViewHolder.overAllRelative.setVisibility(View.GONE);
                itemViewHolder.bottomView.setVisibility(View.GONE);
                itemViewHolder.homeHeader.setVisibility(View.VISIBLE);
                itemViewHolder.homeHeader.setText(filteredData.get(position).getChannel_name());
                itemViewHolder.homeHeader.setTextColor(Color.WHITE);
                itemViewHolder.homeHeader.setBackgroundResource(R.color.section_bg);

            } else {
                itemViewHolder.overAllRelative.setVisibility(View.VISIBLE);
                itemViewHolder.bottomView.setVisibility(View.VISIBLE);
                itemViewHolder.homeHeader.setVisibility(View.GONE);

                // Highlighting uses the activity's whole search phrase, so every space-separated
                // word in it is marked in the channel name.
                String searchText = LeadRecomContentActivity.this.homeSearchStr;

                String channel_name = filteredData.get(position).getChannel_name();

                CharSequence highlightedText = highlight(searchText, channel_name);

                itemViewHolder.channel_name.setText(highlightedText);
                if (filteredData.get(position).getPin_type().equals("1") || filteredData.get(position).getPin_type().equals("4")) {

                    itemViewHolder.channel_modules.setVisibility(View.GONE);
                } else
                    itemViewHolder.channel_modules.setVisibility(View.GONE);


                // The description is capped at two lines, however much text the map holds for this
                // form guid.
                itemViewHolder.channel_desc.setMaxLines(2);



                // Rows whose form guid has no entry in channelModDocTitels get an empty
                // description, which also clears text left behind by a recycled view.
                if(channelModDocTitels.get(filteredData.get(position).getForm_guid())!=null){
                    itemViewHolder.channel_desc.setText(channelModDocTitels.get(filteredData.get(position).getForm_guid()));
                }
                else
                    itemViewHolder.channel_desc.setText("");

                // Pin type "4" rows show a fixed icon chosen by doc_type, and any type not listed
                // falls back to the quiz icon.
                if (filteredData.get(position).getPin_type().equals("4")) {
                    itemViewHolder.accountLogo.setVisibility(View.VISIBLE);
                    itemViewHolder.acc_logo_text.setVisibility(View.GONE);

                    if (filteredData.get(position).getDoc_type().equals("mp3"))
                        itemViewHolder.accountLogo.setImageResource(R.drawable.ic_doc_audio_icon);
                    else if (items.get(position).getDoc_type().equals("mp4"))
                        itemViewHolder.accountLogo.setImageResource(R.drawable.ic_doc_video_icon);
                    else if (items.get(position).getDoc_type().equals("word"))
                        itemViewHolder.accountLogo.setImageResource(R.drawable.ic_doc_word_icon);
                    else if (items.get(position).getDoc_type().equals("powerpoint"))
                        itemViewHolder.accountLogo.setImageResource(R.drawable.ic_doc_ppt_icon);
                    else if (items.get(position).getDoc_type().equals("link"))
                        itemViewHolder.accountLogo.setImageResource(R.drawable.ic_doc_link_icon);
                    else if (items.get(position).getDoc_type().equals("pdf"))
                        itemViewHolder.accountLogo.setImageResource(R.drawable.ic_doc_pdf_icon);
                    else if (items.get(position).getDoc_type().equals("html5"))
                        itemViewHolder.accountLogo.setImageResource(R.drawable.ic_doc_html_icon);
                    else
                        itemViewHolder.accountLogo.setImageResource(R.drawable.ic_doc_quiz_icon);

                    // Sizes the icon from the screen: width is the display width divided by 4.2,
                    // and height keeps a 16:9 ratio. On a 1080-pixel-wide screen that gives 257 by
                    // 144 pixels.
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    int height = displaymetrics.heightPixels;
                    int screenwidth = (int) (displaymetrics.widthPixels / 4.2);
                    // The layout params are changed after requestLayout is queued, so the pending
                    // layout pass uses the new size.
                    itemViewHolder.accountLogo.requestLayout();
                    itemViewHolder.accountLogo.getLayoutParams().width = screenwidth;
                    itemViewHolder.accountLogo.getLayoutParams().height = (int) (screenwidth / 1.77777778);


                } else if (filteredData.get(position).getPin_type().equals("0") || filteredData.get(position).getPin_type().equals("1")) {

                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    int height = displaymetrics.heightPixels;
                    int screenwidth = (int) (displaymetrics.widthPixels / 3);
                    itemViewHolder.accountLogo.requestLayout();
                    itemViewHolder.accountLogo.getLayoutParams().width = screenwidth;
                    itemViewHolder.accountLogo.getLayoutParams().height = (int) (screenwidth / 1.77777778);

                    itemViewHolder.accountLogo.setVisibility(View.VISIBLE);
                    itemViewHolder.acc_logo_text.setVisibility(View.GONE);

                    // A new ImageLoader is created on every bind and is given both the image view
                    // and the letter view for this row.
                    ImageLoader imgLoader = new ImageLoader(context, true);
                    imgLoader.DisplayContentImage(filteredData.get(position).getChannel_image(), itemViewHolder.accountLogo, 200, itemViewHolder.acc_logo_text);
                } else if (filteredData.get(position).getPin_type().equals("2")) {
                    itemViewHolder.accountLogo.setVisibility(View.GONE);
                    itemViewHolder.acc_logo_text.setVisibility(View.VISIBLE);
                    itemViewHolder.acc_logo_text.setText(filteredData.get(position).getChannel_name().substring(0, 1).toUpperCase());
                } else {
                    itemViewHolder.accountLogo.setVisibility(View.GONE);
                    itemViewHolder.acc_logo_text.setVisibility(View.GONE);
                    itemViewHolder.acc_logo_text.setText(filteredData.get(position).getChannel_name().substring(0, 1).toUpperCase());
                }


            }



        }


        /**
         * Not part of RecyclerView.Adapter, so only direct callers use it; every row reports as
         * enabled.
         */
        public boolean areAllItemsEnabled() {
            return true;
        }

        public boolean isEnabled(int position) {
            return true;
        }

        /**
         * Holds the views for both row shapes, and the whole row view is the click target.
         */
        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView channel_name, channel_desc, channel_modules, acc_logo_text;
            ImageView accountLogo;
            RelativeLayout overAllRelative;
            TextView homeHeader;
            View bottomView;

            public ListHeaderViewHolder(View itemView) {
                super(itemView);
                this.channel_name = (TextView) itemView.findViewById(R.id.channelName);
                this.channel_desc = (TextView) itemView.findViewById(R.id.channelDesc);
                this.channel_modules = (TextView) itemView.findViewById(R.id.channelModules);
                this.accountLogo = (ImageView) itemView.findViewById(R.id.accountImage);
                this.acc_logo_text = (TextView) itemView.findViewById(R.id.accountImageText);
                this.homeHeader = (TextView) itemView.findViewById(R.id.homeHeaderText);
                this.overAllRelative = (RelativeLayout) itemView.findViewById(R.id.overAllRelative);
                bottomView = itemView.findViewById(R.id.bottomView);

                itemView.setOnClickListener(this);

            }

            @Override
            public void onClick(View v) {

                // Header rows ignore taps. For entries, the bound position indexes filteredData,
                // and that row's chid is what reaches processDocumentStreamRequest.
                if (!filteredData.get(getPosition()).getChid().equals("0"))
                    OnRecycleClickMyHome(filteredData.get(getPosition()));


            }
        }


    }

    /**
     * Returns originalText with each occurrence of each space-separated search word coloured
     * black, matching without regard to case or accents. Positions found in the normalised copy
     * are applied directly to the original, and the Math.min clamps keep every span inside the
     * original's length. For search "cafe" and text "Café Menu", the copy is "cafe menu", the word
     * is found at 0, and characters 0 to 4 of the original, "Café", are coloured.
     */
    public CharSequence highlight(String search, String originalText) {
        // ignore case and accents
        String normalizedText = Normalizer.normalize(originalText, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();

        // Splitting on a single space means doubled spaces produce empty words, which the check
        // below skips.
        String[] spliter = search.split(" ");
        // Starts as the plain text and becomes a Spannable after the first matched word. Each
        // later word wraps the previous result, so spans added earlier are carried forward.
        CharSequence textResult = originalText;

        for (int i = 0; i < spliter.length; i++) {
            String searchs = spliter[i];
            // an empty word would match at the same index forever
            if (searchs.isEmpty()) {
                continue;
            }

            int start = normalizedText.indexOf(searchs.toLowerCase());

            // A word with no match leaves the spans added for earlier words in place.
            if (start < 0) {
                // not found, nothing to do
                continue;
            } else {
                // highlight each appearance in the original text
                // while searching in normalized text
                Spannable highlighted = new SpannableString(textResult);
                while (start >= 0) {
                    int spanStart = Math.min(start, textResult.length());
                    int spanEnd = Math.min(start + searchs.length(), textResult.length());

                    new StyleSpan(Typeface.BOLD);
                    highlighted.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // Searching again from the end of the current match finds later occurrences
                    // without overlapping the current one. The loop ends when indexOf returns -1.
                    start = normalizedText.indexOf(searchs.toLowerCase(), spanEnd);
                }

                textResult = highlighted;
            }
        }

        return textResult;
    }

    /**
     * Runs on the worker thread. It loads counts, channels and description titles, queries
     * recommended content for the first search word, filters by the remaining words, removes empty
     * section headers, then posts a copy of the result to the main thread. Any exception abandons
     * the update, so the screen keeps the state onCreate left.
     */
    private void getOfflineHomeSearchData() {
        try {
            channlesModCount = infogeonDatabaseHandler.getChannelsModulesCount();
            ArrayList<ContentListDataBean> channelList = infogeonDatabaseHandler.getAllChannelList("", "");
            // This must be loaded before the post below, because onBindViewHolder reads this map
            // for every entry row.
            channelModDocTitels=infogeonDatabaseHandler.getAllChannelModuleNameNewLine(2);

            ArrayList<String> channelIdList = new ArrayList<>();
            channelCountValue = 0;

            // Only channels that also appear in channlesModCount are counted and collected; their
            // chids are then passed to the active-module query.
            for (int i = 0; i < channelList.size(); i++) {
                if (channlesModCount.get(channelList.get(i).getChid()) != null) {
                    channelCountValue += 1;
                    channelIdList.add(channelList.get(i).getChid());
                }

            }

            moduleActiveList = infogeonDatabaseHandler.getAllActvieModulesList("", channelIdList);

            // The phrase is lowercased before splitting, so the contains checks below compare
            // lowercase with lowercase. The first word goes to the database, and the rest are
            // checked in memory.
            String[] spliter = homeSearchStr.toLowerCase().split(" ");
            ArrayList<MyPinsDataBean> searchList = null;
            for (int i = 0; i < spliter.length; i++) {
                if (i == 0) {
                    myHomeSearch = infogeonDatabaseHandler.getAllRecommendedContentSearch(spliter[i], channlesModCount, moduleActiveList);
                    // The database result for the first word is cloned into searchList, which
                    // serves as the base for every later word.
                    searchList = (ArrayList<MyPinsDataBean>) myHomeSearch.clone();
                } else {
                    // Each later word rebuilds myHomeSearch from searchList, not from the previous
                    // word's result. After the loop, the list holds first-word matches whose name
                    // or description contains the last word. For "sales plan deck", these are rows
                    // found for "sales" that contain "deck". Header rows pass every time.
                    myHomeSearch.clear();
                    for (int j = 0; j < searchList.size(); j++) {

                        if (searchList.get(j).getChid().equals("0") || searchList.get(j).getChannel_name().toLowerCase().contains(spliter[i]) ||
                                searchList.get(j).getChannel_desc().toLowerCase().contains(spliter[i]))
                            myHomeSearch.add(searchList.get(j));
                    }
                }
            }
            // drop section headers that have no entries under them
            try{
            // Compares each row with the one before it. A header directly followed by another
            // header has no entries, so the earlier header is removed, and a header left in last
            // place is removed too. For example, [header A, header B, entry, header C] becomes
            // [header B, entry]. An exception stops the trimming and leaves the list as it is so
            // far.
            for (int i=1;i<myHomeSearch.size();i++){
                if(myHomeSearch.get(i).getChid().equals("0")){

                    if(myHomeSearch.get(i).getChid().equals(myHomeSearch.get(i-1).getChid())){
                        myHomeSearch.remove(i-1);

                    }
                }
                if(i==myHomeSearch.size()-1){
                    if(myHomeSearch.get(i).getChid().equals("0")){
                        myHomeSearch.remove(i);

                    }

                }
            }
            }
            catch (Exception e){

            }

            // A list of exactly one row is emptied, whether that row is a header or an entry, so
            // the adapter then receives no rows.
            if(myHomeSearch.size()==1){
                myHomeSearch.clear();
            }

            System.out.println("my search list size>>>" + myHomeSearch.size());
            // Cloning gives the main thread its own list, separate from the field this thread
            // wrote.
            final ArrayList<MyPinsDataBean> myHomeSearchCopy = (ArrayList<MyPinsDataBean>) myHomeSearch.clone();
            refresh.post(new Runnable() {
                @Override
                public void run() {

                    // homeSearchStr is checked again on the main thread. A non-empty phrase
                    // installs a fresh adapter, replacing any earlier one.
                    if (!homeSearchStr.equals("")) {
                        home_list_view.setVisibility(View.VISIBLE);
                        homeSearchAdapter = new MyHomeSearchAdapter(LeadRecomContentActivity.this, R.layout.channel_list_overview_single_layout,
                                myHomeSearchCopy);
                        home_list_view.setAdapter(homeSearchAdapter);
                        emptyRelative.setVisibility(View.GONE);

                    } else {
                        home_list_view.setVisibility(View.GONE);
                        emptyRelative.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        catch (Exception e){
        }
    }

    /**
     * The tapped row's chid is passed on, and processDocumentStreamRequest uses it as the id for
     * the document lookup by mdid.
     */
    private void OnRecycleClickMyHome(MyPinsDataBean dataBean) {

        processDocumentStreamRequest(dataBean.getChid());
    }

    /**
     * Assigned only in the posted runnable, so it stays null until the first search result
     * arrives.
     */
    MyHomeSearchAdapter homeSearchAdapter = null;

    /**
     * Hides the soft keyboard 200 ms later, using inputSearch's window token. The delayed runnable
     * is posted through inputSearch, and any exception is only printed.
     */
    private void closeKeyBoard() {
        try {

            inputSearch.postDelayed(new Runnable() {

                @Override
                public void run() {

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    ///////// Processing documents ////

    private void processDocumentStreamRequest(String chid) {
        // Only the first document found for the id is opened; an empty result does nothing.
        ArrayList<ModuleDocumentsDataBean> moduleDocumentsDataBeen = infogeonDatabaseHandler.getAllModulesDocumentsInfoByMdid(chid);
        if (moduleDocumentsDataBeen.size() > 0) {
            ModuleDocumentsDataBean doc = moduleDocumentsDataBeen.get(0);
            final String docuri = doc.getUri();
            final String docname = doc.getDoc_name();
            File filepath = null;


            // Links need a connection and open in UrlLinkWebviewActivity; when the device is
            // offline, only a toast appears.
            if (doc.getDoc_type().equalsIgnoreCase("link")) {
                if (InfogeonUtil.isOnline(this)) {
                    // Every viewer started in this method receives the same extras besides its
                    // path or url: type, docid, mid, mdid, an empty viewingTime, position 0 and
                    // the completion flag.
                    Intent intent = new Intent(LeadRecomContentActivity.this, UrlLinkWebviewActivity.class);
                    intent.putExtra("url", doc.getDoc_link());
                    intent.putExtra("type", doc.getDoc_type());
                    intent.putExtra("file_fid", doc.getDocid());
                    intent.putExtra("mid", doc.getMid());
                    intent.putExtra("viewingTime", "");
                    intent.putExtra("mdid", doc.getMdid());
                    intent.putExtra("position", 0);
                    intent.putExtra("is_completed",doc.getDoc_completed());
                    startActivity(intent);

                } else {
                    InfogeonUtil.showToast(this, "Please connect to internet and try.");
                }
            } else if (doc.getEntity_type().equalsIgnoreCase("quiz")) {

            } else {
                // Quiz entities do nothing in the branch above. HTML5 documents are not opened
                // from this screen; the user is asked to download the file instead.
                if (doc.getDoc_type().equalsIgnoreCase("html5")) {
                    InfogeonUtil.showToast(this, "Please download the file and try again.");
                } else {
                    // A doc_file that already has an entry in
                    // ProcessFileDownloadService.downloadId causes the tap to be ignored.
                    Long mdownloadServiceFileName = ProcessFileDownloadService.downloadId.get(doc.getDoc_file());
                    if (mdownloadServiceFileName != null) {
                    } else {
                        // The extension is derived from doc_type: pdf, mp3 and mp4 use the type
                        // itself, word maps to docx, and powerpoint takes pptx or ppt from the
                        // stored filename. ".pptx" is tested first because ".ppt" is also found
                        // inside it. Any other type, or a powerpoint filename with neither, leaves
                        // the extension empty, so the name ends in a bare dot.
                        String extension = "";
                        if (doc.getDoc_type().equalsIgnoreCase("pdf") || doc.getDoc_type().equalsIgnoreCase("mp3") || doc.getDoc_type().equalsIgnoreCase("mp4")) {
                            extension = doc.getDoc_type();
                        } else if (doc.getDoc_type().equalsIgnoreCase("word")) {
                            extension = "docx";
                        } else if (doc.getDoc_type().equalsIgnoreCase("powerpoint")) {
                            if (doc.getFilename().contains(".pptx")) {
                                extension = "pptx";
                            } else if (doc.getFilename().contains(".ppt")) {
                                extension = "ppt";
                            }
                        }
                        // For example, doc_file "abc" of type pdf resolves to <external files
                        // dir>/Garmevo/ + "/Files/abc.pdf".
                        filepath = new File(getExternalFilesDir("Garmevo/") + "/Files/", doc.getDoc_file() + "." + extension);
                        // The file URI is built before the existence check because the
                        // office-document branches below hand it straight to ACTION_VIEW.
                        Uri path = Uri.fromFile(filepath);
                        // A copy already on disk is opened without any network check; only a
                        // missing file needs a connection.
                        if (filepath.exists()) {
                            if (doc.getDoc_type().equalsIgnoreCase("mp3") || doc.getDoc_type().equalsIgnoreCase("mp4")) {
                                Intent in = new Intent(LeadRecomContentActivity.this, VideoPlayerActivity.class);
                                in.putExtra("path", filepath.getPath());
                                in.putExtra("viewingTime", "");
                                in.putExtra("mdid", doc.getMdid());
                                in.putExtra("mid", doc.getMid());
                                in.putExtra("position", 0);
                                in.putExtra("type", doc.getDoc_type());
                                in.putExtra("file_fid", doc.getDocid());
                                in.putExtra("is_completed",doc.getDoc_completed());
                                startActivity(in);
                            } else {

                                if (doc.getDoc_type().equalsIgnoreCase("pdf")) {
                                    Intent in = new Intent(LeadRecomContentActivity.this, PDFWebviewActivity.class);
                                    in.putExtra("url", filepath.getPath());
                                    in.putExtra("type", doc.getDoc_type());
                                    in.putExtra("file_fid", doc.getDocid());
                                    in.putExtra("mid", doc.getMid());
                                    in.putExtra("viewingTime", "");
                                    in.putExtra("mdid", doc.getMdid());
                                    in.putExtra("position", 0);
                                    in.putExtra("is_completed",doc.getDoc_completed());
                                    startActivity(in);
                                } else if (doc.getDoc_type().equalsIgnoreCase("powerpoint")) {
                                    // PowerPoint and Word files go to any app that handles the
                                    // fixed MIME type. FLAG_ACTIVITY_NEW_TASK starts the viewer in
                                    // its own task.
                                    Intent pptIntent = new Intent(Intent.ACTION_VIEW);
                                    pptIntent.setDataAndType(path, "application/vnd.ms-powerpoint");
                                    pptIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(pptIntent);
                                } else if (doc.getDoc_type().equalsIgnoreCase("word")) {
                                    Intent docIntent = new Intent(Intent.ACTION_VIEW);
                                    docIntent.setDataAndType(path, "application/msword");
                                    docIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(docIntent);

                                } else {
                                    Intent excelIntent = new Intent(Intent.ACTION_VIEW);
                                    // The extension is read back from the file URI's string and
                                    // looked up in the platform's MIME table.
                                    String extension2 = MimeTypeMap.getFileExtensionFromUrl(path.toString());
                                    String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension2);

                                    if (extension2.equalsIgnoreCase("") || mimetype == null) {
                                        // if there is no extension or there is no definite mimetype, still try to open the file
                                        excelIntent.setDataAndType(path, "text/*");
                                    } else {
                                        excelIntent.setDataAndType(path, mimetype);

                                    }

                                    excelIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(excelIntent);
                                }
                            }
                        } else {
                            // Without a local copy, audio and video are streamed from the
                            // document's uri in VideoPlayerActivity, and every other type opens
                            // that uri in UrlWebviewActivity.
                            if (InfogeonUtil.isOnline(this)) {
                                if (doc.getDoc_type().equalsIgnoreCase("mp3") || doc.getDoc_type().equalsIgnoreCase("mp4")) {
                                    Intent in = new Intent(LeadRecomContentActivity.this, VideoPlayerActivity.class);
                                    in.putExtra("path", docuri);
                                    in.putExtra("viewingTime", "");
                                    in.putExtra("mdid", doc.getMdid());
                                    in.putExtra("position", 0);
                                    in.putExtra("type", doc.getDoc_type());
                                    in.putExtra("file_fid", doc.getDocid());
                                    in.putExtra("mid", doc.getMid());
                                    in.putExtra("is_completed",doc.getDoc_completed());
                                    startActivity(in);
                                } else {
                                    Intent intent = new Intent(LeadRecomContentActivity.this, UrlWebviewActivity.class);
                                    intent.putExtra("url", docuri);
                                    intent.putExtra("type", doc.getDoc_type());
                                    intent.putExtra("file_fid", doc.getDocid());
                                    intent.putExtra("mid", doc.getMid());
                                    intent.putExtra("viewingTime", "");
                                    intent.putExtra("mdid", doc.getMdid());
                                    intent.putExtra("position", 0);
                                    intent.putExtra("is_completed",doc.getDoc_completed());
                                    startActivity(intent);
                                }
                            } else {
                                InfogeonUtil.showToast(this, "Please connect to internet and try.");
                            }
                        }
                    }
                }
            }


        }
    }
}
