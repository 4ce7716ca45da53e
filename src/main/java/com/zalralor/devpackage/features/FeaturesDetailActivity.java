/*
 * Shows the detail screen for one features item: a header image and a vertical list of category
 * rows. onCreate styles the views, shows a progress spinner and wires the adapter to an empty
 * list. Only then does it ask DataAccess for the item's data, with this activity as the callback.
 * The result and error callbacks hand their work to runnables posted on handler, which fill the
 * adapter, set or hide the header image and hide the spinner. onDestroy disables those runnables,
 * since the request started in onCreate may still answer later.
 */
package com.zalralor.devpackage.features;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseDetailActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

public class FeaturesDetailActivity extends BaseDetailActivity implements FeaturesDetailListAdapter.ItemClickListener {

    /**
     * Starts empty and is handed to the adapter in setupRecyclerView, so the list draws nothing
     * until the data callback swaps in the loaded categories.
     */
    private ArrayList<DataRow> categories = new ArrayList<>();

    private FeaturesDetailListAdapter adapter;

    private View progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_features_detail);
        GATrackingHelper.trackScreen(GAScreen.FEATURES_DETAIL);

        ViewBuilder.backgroundStyle(findViewById(R.id.window_container));

        // A non-empty title set before this point is kept; an empty one falls back to the features
        // string.
        title = Utils.isEmpty(title) ? getString(R.string.features) : title;
        configToolBar();

        progress = findViewById(R.id.progress_component_large);
        progress.setVisibility(View.VISIBLE);

        setSectionValues();
        // The adapter must exist before getFeaturesDetail runs, because the ready runnable calls
        // adapter.setItems.
        setupRecyclerView();

        getFeaturesDetail();

    }

    private void setSectionValues(){
        TextView text = (TextView) findViewById(R.id.text_section_label);
        ViewBuilder.sectionText(text);

        ImageView imageView = (ImageView) findViewById(R.id.image_view_section_divider);
        ViewBuilder.sectionDelimiter(imageView);
    }

    public void setupRecyclerView() {

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        ViewBuilder.backgroundStyle(recyclerView);
        adapter = new FeaturesDetailListAdapter(categories, this);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(layoutManager);
    }

    private void getFeaturesDetail() {
        // The URL depends on itemId and is kept in serviceUrl; the answer comes back through
        // onDataReady or onDataError below.
        serviceUrl = confMan.getFeaturesDetailUrl(itemId);
        DataAccess.newInstance().getData(serviceUrl, AppSections.FEATURES_DETAIL, this);
    }

    @Override
    public void onItemClick(int position) {
        // A category row opens nothing of its own.
    }

    @Override
    public String getController() {
        return null;
    }

    @Override
    public void onDataError(Exception e) {
        // An error only hides the spinner; the list stays empty and the header keeps its layout
        // default.
        handler.post(error);
    }

    @Override
    public void onDataReady(Object data) {
        // The payload is stored on the runnable before posting, so execute reads it from the
        // runnable's data field when handler runs it.
        featuresSectionsReady.setData(data);
        handler.post(featuresSectionsReady);
    }

    private DataReadyRunnable featuresSectionsReady = new DataReadyRunnable() {

        @Override
        public void execute() {
            // getData was asked for the FEATURES_DETAIL section, and execute expects that answer
            // to arrive as a FeaturesModel.
            FeaturesModel dataModel = (FeaturesModel) data;

            // The field is replaced rather than filled, so the adapter sees the new list only
            // through setItems, not through the list it was built with.
            categories = (ArrayList<DataRow>) dataModel.getCategories();

            adapter.setItems(categories);

            setImage(dataModel.getItem());

            progress.setVisibility(View.GONE);

        }
    };
    private StateCheckRunnable error = new StateCheckRunnable() {

        @Override
        public void execute() {
            progress.setVisibility(View.GONE);
        }
    };

    /**
     * Hides the header when the row is null or has no image URL. Otherwise it clears any earlier
     * Glide request on the view and loads the URL center-cropped, with default_image on failure
     * and the transformed result cached on disk.
     */
    public void setImage(DataRow feature) {

        if (feature != null) {
            String imgUrl = feature.getValue(R.string.K_IMGURL);
            if (!Utils.isEmpty(imgUrl)) {
                Glide.clear(findViewById(R.id.image_header));
                Glide.with(this)
                        .load(imgUrl)
                        .error(R.drawable.default_image)
                        .crossFade()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into((ImageView) findViewById(R.id.image_header));
            } else
                findViewById(R.id.image_header).setVisibility(View.GONE);
        } else
            findViewById(R.id.image_header).setVisibility(View.GONE);

    }


    @Override
    protected void onDestroy() {

        // Both runnables are disabled before the base teardown, because the data call started in
        // onCreate may still complete after the activity is gone.
        featuresSectionsReady.setEnabled(false);
        error.setEnabled(false);

        super.onDestroy();
    }
}
