package com.zalralor.devpackage.photos;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.helpers.PhotosHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

/**
 * The photos of a photos section (extra "mCategoryId"), fetched from the content server and shown
 * through PhotosGalleryAdapter; a tap on a locked photo starts its unlock.
 */
public class PhotosGalleryActivity extends BaseActivity {

	private PhotosHelper photosHelper = new PhotosHelper();
	private PhotosGalleryAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		configToolBar(Utils.isEmpty(title) ? getString(R.string.photos) : title);

		adapter = new PhotosGalleryAdapter(this, photosHelper);
		ListView list = (ListView) findViewById(R.id.plain_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DataRow photo = (DataRow) adapter.getItem(position);
				// A tap on an unlocked photo does nothing here.
				if (photosHelper.isLocked(photo))
					adapter.handleLockedItem(photo);
			}
		});

		// The photos URL is built from the section's category.
		serviceUrl = confMan.getPhotosUrl(categoryId);
		// This activity receives the result through onDataReady.
		DataAccess.newInstance().getData(serviceUrl, AppSections.PHOTOS, this);
	}

	@Override
	public void onDataReady(Object data) {
		// Applied on the handler, since the data callback may arrive off the main thread.
		photosReady.setData(data);
		handler.post(photosReady);
	}

	private DataReadyRunnable photosReady = new DataReadyRunnable() {
		@Override
		public void execute() {
			adapter.setItems(((PhotosModel) data).getData());
		}
	};

	@Override
	protected void onDestroy() {
		// Disabled first, so a result posted before destruction is not applied to the adapter.
		photosReady.setEnabled(false);
		super.onDestroy();
	}
}
