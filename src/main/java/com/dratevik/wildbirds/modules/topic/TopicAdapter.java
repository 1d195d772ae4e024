/*
 * Shows a mixed list of topic cards and video cards, picking the card layout from each
 * TopicUIItem's numeric type and reusing the row's holder, stored in the view tag, when a row is
 * recycled. Video cards share two listeners created once per adapter: one turns comment, support
 * and share button taps into controller messages, and one forwards tag-cloud taps. Both listeners
 * read what they need from tags on the tapped view: position under R.id.ob, action name under
 * R.id.oa, and tag text or a cover ImageView under R.id.nY. Nothing is sent when mController is
 * null.
 */
package com.dratevik.wildbirds.modules.topic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.WbBaseAdapter;
import com.dratevik.wildbirds.ui.tagcloud.TagCloudLayout;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListBaseAdapter;
import com.dratevik.wildbirds.ui.viewholder.TopicCardViewHolder;
import com.dratevik.wildbirds.ui.viewholder.VideoCardViewHolder;

public class TopicAdapter extends WbBaseAdapter {

	public static final int EVENT_COMMENT_CLICKED = 1001;
	public static final int EVENT_SUPPORT_CLICKED = 1002;
	public static final int EVENT_VIDEO_SHARE_CLICKED = 1003;
	public static final int EVENT_TAG_ITEM_CLICKED = 1004;

	private static final int VIEW_TYPE_TOPIC = 0;
	private static final int VIEW_TYPE_VIDEO = 1;
	private static final int VIEW_TYPE_COUNT = 2;

	/**
	 * Reads the tag text stored under R.id.nY on the tapped tag view and sends it as
	 * EVENT_TAG_ITEM_CLICKED; a null tag sends nothing, and a failed String cast is caught, so
	 * that tap is dropped.
	 */
	private TagCloudLayout.OnTagItemClickListener mOnTagItemClickListener = new TagCloudLayout.OnTagItemClickListener(){

		@Override
		public void onTagItemClick(View view, int position) {
			if (mController != null){
				try{
					String tag = (String) view.getTag(R.id.nY); // tag
					if (tag != null)
						mController.processMessage(EVENT_TAG_ITEM_CLICKED, tag);
				}catch(Throwable ex){
				}
			}
		}
	};

	@Override
	protected void bindView(WBListBaseAdapter.ViewHolder holder, WBItem item, int position) {

	}

	/**
	 * 按钮点击
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener(){

		// All three actions need both tags present and a non-null videoItem on the row's data;
		// share also needs an ImageView under R.id.nY so its current drawable can go along, e.g.
		// type "share" at position 5 sends (EVENT_VIDEO_SHARE_CLICKED, videoItem, drawable, 5).
		@Override
		public void onClick(View v) {
			if (mController != null){
				Object viewPositionObj = v.getTag(R.id.ob); // position
				if (viewPositionObj == null)
					return ;
				Object typeObj = v.getTag(R.id.oa); // type: comment,support,share
				if (typeObj == null)
					return ;
				String type = (String) typeObj;
				int position = (Integer) viewPositionObj;
				TopicUIItem item = (TopicUIItem) getItem(position).getData();
				if ("comment".equals(type)){
					if (item.videoItem != null)
						mController.processMessage(EVENT_COMMENT_CLICKED,item.videoItem,position);
				} else if ("support".equals(type)){
					if (item.videoItem != null)
						mController.processMessage(EVENT_SUPPORT_CLICKED,item.videoItem,position);
				} else if ("share".equals(type)){
					if (item.videoItem != null){
						Object imgViewObje = v.getTag(R.id.nY); // using the imageview tag to pass drawable
						if (imgViewObje != null){
							ImageView imageView = (ImageView) imgViewObje;
							Drawable drawable = imageView.getDrawable();
							mController.processMessage(EVENT_VIDEO_SHARE_CLICKED, item.videoItem, drawable, position);
						}
					}
				}
			}
		}
	};

	public TopicAdapter(Context context) {
		super(context);
	}

	@Override
	protected WBListBaseAdapter.ViewHolder view2Holder(View view, int position) {
		return null;
	}

	@Override
	public int getViewTypeCount(){
		return VIEW_TYPE_COUNT;
	}

	/**
	 * Item type 2 gets the topic layout and 4 or 8 the video layout; e.g. type 8 returns
	 * VIEW_TYPE_VIDEO (1). Any other type falls back to the base adapter's answer.
	 */
	@Override
	public int getItemViewType(int position){
		TopicUIItem item = (TopicUIItem) getItem(position).getData();
		if (item.type == 2){ // 专题
			return VIEW_TYPE_TOPIC;
		}else if (item.type == 4 || item.type == 8){ // 视频/ugc
			return VIEW_TYPE_VIDEO;
		}else{
			return super.getItemViewType(position);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		// A position past the data, or a view type with no case below, returns convertView
		// unchanged.
		if (position < mData.size()) {
			int type = getItemViewType(position);
			switch (type){
				case VIEW_TYPE_TOPIC:
					view = getTopicView(view, position);
					break;
				case VIEW_TYPE_VIDEO:
					view = getVideoView(view, position);
					break;
				default:
					break;
			}
		}

		return view;
	}

	/**
	 * 专题
	 */
	private View getTopicView(View view, int position) {
		TopicCardViewHolder holder;

		//专题
		if (view == null) {
			view = View.inflate(mContext, R.layout.dv, null);
			holder = new TopicCardViewHolder(mContext, view);
			view.setTag(holder);
		} else {
			holder = (TopicCardViewHolder) view.getTag();
		}
		// Rebinds on every call, because a recycled view still shows the previous row's content;
		// the adapter's getTag() value goes to the holder along with the position.
		holder.bind(((TopicUIItem) getItem(position).getData()).topicItem, position, getTag());

		return view;
	}

	/**
	 * 视频
	 */
	private View getVideoView(View view, int position) {
		VideoCardViewHolder holder;

		// 视频/ugc
		if (view == null) {
			view = View.inflate(mContext, R.layout.dQ, null);
			// Listeners are attached only when the view is inflated; recycled views keep them,
			// since the same listener instances serve every row.
			holder = new VideoCardViewHolder(mContext, view, mOnClickListener);
			holder.setTagItemClickListener(mOnTagItemClickListener);
			view.setTag(holder);
		} else {
			holder = (VideoCardViewHolder) view.getTag();
		}
		holder.bind(((TopicUIItem) getItem(position).getData()).videoItem, position, getTag());

		return view;
	}

}
