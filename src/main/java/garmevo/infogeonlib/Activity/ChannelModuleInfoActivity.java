/*
 * Fills a detail header with a title, a description, a count or type row and a top image for a
 * channel, a module or a module document, chosen by the integer "type" extra, with the "chid"
 * extra as the row id to look up in the local database. onCreate binds the views first and then
 * calls at most one of the three fill methods. Each fill method reads rows through
 * InfogeonDatabaseHandler and uses only the first row. Type 0 shows a channel with its module
 * count, and types 1 and 3 show a module, with type 3 swapping the document count for a chat name.
 * Type 2 shows a document with its parent module's image. Leaving the screen by the back key or
 * the toolbar arrow plays a slide-out animation.
 */
package garmevo.infogeonlib.Activity;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.CustomFonts.RecyclerViewEmptySupport;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.ImageDownload.ImageLoader;
import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.POJO.ModuleDocumentsDataBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ChannelModuleInfoActivity extends AppCompatActivity {

    /**
     * The database result in setTopChannelView replaces this list, so the empty initial list only
     * remains when that method never runs.
     */
    List<ContentListDataBean> channels = new ArrayList<ContentListDataBean>();
    /**
     * Null until a module lookup runs; setTpoModuleDocumentsView assigns it only when a document
     * row was found.
     */
    ArrayList<ModulesDataBean> modulesList;
    CoordinatorLayout overView;

    InfogeonDatabaseHandler infogeonDatabaseHandler;
    ImageView im_back,pin_icon,channelImae,search_icon;
    CustomFontTextView channelName,channleDesc,modCount,modCountText,chatName;
    RecyclerViewEmptySupport recyclerview;
    EditText inputSearch;
    AppBarLayout appBar;
    CardView cardSearchTop;
    LinearLayout modulesCountLinear,moduleChatLinear;
    /**
     * onCreate overwrites this from the intent, where a missing extra gives -1, which matches no
     * branch and fills none of the views.
     */
    int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_channel_module_info_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        overView = findViewById(R.id.overview);
        // Created before any fill method runs, because all three read through this handler.
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 0 selects a channel, 1 or 3 a module, and 2 a document; any other value, including the
        // -1 default, leaves the header at its layout defaults.
        type = getIntent().getIntExtra("type",-1);

        channelName = findViewById(R.id.channelName);
        channleDesc = findViewById(R.id.channelDesc);
        channelImae = findViewById(R.id.channelImage);
        modCount = findViewById(R.id.modulesCount);
        modCountText = findViewById(R.id.modulesCountText);
        modulesCountLinear = findViewById(R.id.modulesCountLinear);
        moduleChatLinear = findViewById(R.id.moduleChatLinear);
        chatName = findViewById(R.id.moduleChat);
        // Read after the views are bound and before the branch below, because every fill method
        // looks up by this id; it names a channel, a module or a document depending on type.
        chid = getIntent().getStringExtra("chid");

        if( type == 0 ){
            setTopChannelView();
        }else if(type == 1 || type == 3){
            setTpoModuleView();
        }else if(type == 2){
            setTpoModuleDocumentsView();
        }


    }

    /**
     * Only the first matching row is used. Any exception is logged, and the screen can stay
     * partly filled.
     */
    private void setTopChannelView() {
        try{
            channels = infogeonDatabaseHandler.getAllChannelList(chid,"");
            if(channels.size()>0){
                modCountText.setText("Number of modules :");
                channelName.setText(channels.get(0).getChannel_name());
                channleDesc.setText(channels.get(0).getChannel_desc());
                // Counts come keyed by channel id; a channel with no entry shows "0" rather than
                // an empty field.
                LinkedHashMap<String,String> modulesListM = infogeonDatabaseHandler.getChannelsModulesCount();
                if(modulesListM.get(chid) != null){
                    modCount.setText(modulesListM.get(chid));
                }else{
                    modCount.setText("0");
                }
                // An empty image string falls back to the bundled default drawable instead of
                // starting a download.
                if(!channels.get(0).getChannel_image().equals("")) {
                    ImageLoader imageLoader = new ImageLoader(this,true);
                    imageLoader.DisplayContentTopImage(channels.get(0).getChannel_image(), channelImae, 200,null);
                }else{
                    channelImae.setImageResource(R.drawable.channels_default_image);
                }

                // Measure the height and width of display
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels;

                channelImae.requestLayout();
                // The image spans the full display width, and its height is that width divided by
                // 1.77777778 and truncated, so a 1080-pixel-wide display gives 607.
                channelImae.getLayoutParams().width = width;
                channelImae.getLayoutParams().height = (int) (width / 1.77777778);
            }

        }catch (Exception e){
            Log.e("ChannelModuleInfo", "Failed to fill channel header", e);
        }
    }

    private void setTpoModuleView() {
        try{
            modulesList = infogeonDatabaseHandler.getAllModulesListByMid(chid);
            if(modulesList.size() > 0){
                // Type 3 hides the whole count row and shows the chat row further down instead;
                // type 1 shows the module's document count, or "0" when the map has no entry for
                // it.
                if(type != 3){
                    LinkedHashMap<String,String> docsListM = infogeonDatabaseHandler.getModulesDocumentsCount();
                    modCountText.setText("Number of documents :");
                    if(docsListM.get(chid) != null){
                        modCount.setText(docsListM.get(chid));
                    }else{
                        modCount.setText("0");
                    }
                }else{
                    modulesCountLinear.setVisibility(View.GONE);
                    modCountText.setVisibility(View.GONE);
                    modCount.setVisibility(View.GONE);
                }

                channelName.setText(modulesList.get(0).getModule_name());
                // An empty description hides its view so no blank gap remains; the text is set
                // either way.
                if(modulesList.get(0).getModule_desc().equals("")){
                    channleDesc.setVisibility(View.GONE);
                }else{
                    channleDesc.setVisibility(View.VISIBLE);
                }
                channleDesc.setText(modulesList.get(0).getModule_desc());

                if(!modulesList.get(0).getModule_image().equals("")) {
                    ImageLoader imageLoader = new ImageLoader(this,true);
                    imageLoader.DisplayContentTopImage(modulesList.get(0).getModule_image(), channelImae, 200,null);
                }else{
                    channelImae.setImageResource(R.drawable.channels_default_image);
                }

                // Measure the height and width of display
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;
                // Only the height is applied; the width keeps its layout value.
                int imageHeight = (int) (displayMetrics.widthPixels/ 1.77777778);

                channelImae.requestLayout();
                channelImae.getLayoutParams().height = imageHeight;

                // Only type 3 reveals the chat row; for type 1 the row keeps its layout
                // visibility.
                if(type == 3){
                    moduleChatLinear.setVisibility(View.VISIBLE);
                    chatName.setText(modulesList.get(0).getChatName());
                }
            }
        }catch (Exception e){
            Log.e("ChannelModuleInfo", "Failed to fill module header", e);
        }
    }

    private void setTpoModuleDocumentsView() {
        try{
            // Here the id is a document id. The document's mid leads to its module, and the header
            // image comes from that module, not from the document.
            ArrayList<ModuleDocumentsDataBean> docsList = infogeonDatabaseHandler.getAllModulesDocumentsInfoByMdid(chid);
            if(docsList.size() > 0) {
                modulesList = infogeonDatabaseHandler.getAllModulesListByMid(docsList.get(0).getMid());
            }
            if(modulesList.size() > 0) {
                // A "section" entity shows "Section". Otherwise the document type is upper-cased,
                // so "pdf" becomes "PDF", and an empty type is then replaced by "Quiz".
                if(docsList.get(0).getEntity_type().equals("section")){
                    modCountText.setText("Type");
                    modCount.setText("Section");
                }else{
                    modCountText.setText("Type");
                    modCount.setText(docsList.get(0).getDoc_type().toUpperCase());
                    if(docsList.get(0).getDoc_type().equals("")){
                        modCount.setText("Quiz");
                    }
                }

                channelName.setText(docsList.get(0).getDoc_name());
                if(docsList.get(0).getDoc_desc().equals("")){
                    channleDesc.setVisibility(View.GONE);
                }else{
                    channleDesc.setVisibility(View.VISIBLE);
                }
                channleDesc.setText(docsList.get(0).getDoc_desc());

                if(!modulesList.get(0).getModule_image().equals("")) {
                    ImageLoader imageLoader = new ImageLoader(this,true);
                    imageLoader.DisplayContentTopImage(modulesList.get(0).getModule_image(), channelImae, 200,null);
                }else{
                    channelImae.setImageResource(R.drawable.channels_default_image);
                }

                // Measure the height and width of display
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;
                int imageHeight = (int) (displayMetrics.widthPixels/ 1.77777778);

                channelImae.requestLayout();
                channelImae.getLayoutParams().height = imageHeight;
            }
        }catch (Exception e){
            Log.e("ChannelModuleInfo", "Failed to fill document header", e);
        }
    }

    /**
     * Set once in onCreate and read by all three fill methods.
     */
    private String chid;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The toolbar's up arrow, enabled in onCreate, goes through onBackPressed so it plays
            // the same exit animation as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the transition applies to the closing of this activity.
        overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);
    }
}
