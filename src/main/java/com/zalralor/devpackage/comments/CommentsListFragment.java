package com.zalralor.devpackage.comments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.config.ConfigManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.fanwall.CommentsModel;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.framework.BaseDetailActivity;
import com.zalralor.framework.BaseDetailMvpActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments tab of a detail screen: the comments on the screen's item, one row of author and
 * text each, above the comment input. The count goes to the detail screen's comment button; the
 * screen is a BaseDetailActivity or a BaseDetailMvpActivity.
 */
public class CommentsListFragment extends Fragment {

	/**
	 * The data callbacks arrive on DataAccess's worker thread, and this handler brings them back
	 * to the main thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private ArrayAdapter<String> adapter;
	private EditText commentText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_comments_list, container, false);
		ViewBuilder.windowBackground(root);
		commentText = (EditText) root.findViewById(R.id.comment_text);

		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				ViewBuilder.titleText(row, getItem(position));
				return row;
			}
		};
		((ListView) root.findViewById(R.id.comments_list)).setAdapter(adapter);

		// The first load may be served from the offline cache.
		getComments(false, false);
		return root;
	}

	/**
	 * Valid only after onCreateView, which sets commentText.
	 */
	public void showKeyboard() {
		commentText.requestFocus();
		ViewBuilder.showSoftKeyboard(commentText);
	}

	/**
	 * Loads the comments on the detail screen's item; isFresh skips any cached copy. The whole
	 * list is loaded each time, so there is no next page to append.
	 */
	public void getComments(boolean isFresh, boolean isNextPage) {
		String url;
		// Comment lists use the same comments model as the fan wall.
		if (getActivity() instanceof BaseDetailActivity) {
			BaseDetailActivity detail = (BaseDetailActivity) getActivity();
			url = ConfigManager.get().getCommentsUrl(detail.getController(), detail.getGuid(), "0", -1);
		} else if (getActivity() instanceof BaseDetailMvpActivity) {
			BaseDetailMvpActivity<?, ?> detail = (BaseDetailMvpActivity<?, ?>) getActivity();
			url = ConfigManager.get().getCommentsUrl(detail.getController(), detail.getGuid(), "0", -1);
		} else
			return;
		// isNextPage changes nothing, since every call reloads the whole list.
		if (isFresh)
			DataAccess.newInstance().getFreshData(url, AppSections.FAN_WALL, commentsListener, null);
		else
			DataAccess.newInstance().getData(url, AppSections.FAN_WALL, commentsListener);
	}

	private OnDataReadyAdapter commentsListener = new OnDataReadyAdapter() {
		@Override
		public void onDataReady(Object data) {
			showComments(((CommentsModel) data).getData());
		}

		// Only the empty-list message clears the list; any other error leaves the rows already
		// shown.
		@Override
		public void onDataError(Exception e) {
			// "Zero Records" means there are no comments yet.
			if ("Zero Records".equals(e.getMessage()))
				showComments(new ArrayList<DataRow>());
		}
	};

	/**
	 * Posted to the main thread, since the data callback may arrive off it.
	 */
	private void showComments(final List<DataRow> comments) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The fragment may have been detached before this runs; in that case nothing is
				// touched.
				if (getActivity() == null)
					return;
				// Clearing first makes each load replace the rows instead of appending to them.
				adapter.clear();
				for (DataRow comment : comments)
					adapter.add(comment.getValue(R.string.K_NICKNAME) + "\n" + comment.getValue(R.string.K_BODY));
				// Other hosts are cast to BaseDetailMvpActivity. This holds because getComments
				// loads only for these two host types.
				if (getActivity() instanceof BaseDetailActivity)
					((BaseDetailActivity) getActivity()).updateCommentsCount(comments.size());
				else
					((BaseDetailMvpActivity<?, ?>) getActivity()).updateCommentsCount(comments.size());
			}
		});
	}
}
