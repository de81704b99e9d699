/*
 * Binds each Item in a list to an item_row view, showing title, teaser, author, counts, site icon
 * and avatar or picture images, and opens ItemsShowActivity when a row is tapped. Rows are reused
 * through a ViewHolder stored as the view tag: getView fills it, and onClick reads it back to get
 * the row's position. setInflater must be called before the first getView, because new rows are
 * inflated with that inflater. Remote images are handed to the image loader from
 * RenroraTabActivity after a default avatar is put in place.
 */
package com.renrora.android.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrora.api.ApiHelpers;
import com.renrora.api.Renrora;
import com.renrora.api.pojo.Item;
import com.renrora.api.pojo.Service;
import com.renrora.api.pojo.User;

import java.util.ArrayList;

class ItemAdapter extends ArrayAdapter<Item> implements View.OnClickListener {

	/**
	 * The same list is handed to ArrayAdapter, so getView reads the entries the adapter itself
	 * holds.
	 */
	private ArrayList<Item> items;
	/**
	 * Null until setInflater is called; getView inflates new rows with it.
	 */
	private LayoutInflater mInflater;
	/**
	 * Default avatar, shown until a remote image is displayed or when there is no avatar URL.
	 */
	protected Drawable iconUser;
	/**
	 * When true, rows show the item's updated-since text instead of its created-since text.
	 */
	boolean useUpdatedAt = false;

	private Renrora renrora;

	public ItemAdapter(Context context, int textViewResourceId, ArrayList<Item> items){
		super(context, textViewResourceId, items);
		this.items = items;
		this.iconUser = context.getResources().getDrawable(R.drawable.default_avatar_128);
	}

	public ItemAdapter(Context context, int textViewResourceId, ArrayList<Item> items,ImageLoader imageLoader, Renrora renrora){
		this(context, textViewResourceId, items);
		this.renrora = renrora;
	}

	public void setUseUpdatedAt(boolean useUpdatedAt) {
		this.useUpdatedAt = useUpdatedAt;
	}

	@Override
	public void onClick(View v) {

		// getView puts the ViewHolder on the row as its tag, and holder.position is the list index
		// last bound to this row.
		ViewHolder holder=(ViewHolder)v.getTag();

		Intent i = new Intent(v.getContext(), ItemsShowActivity.class);
		Bundle b = new Bundle();
		// The target activity receives the calling context's class name and the row index, and
		// request code 100 identifies its result to the caller.
		b.putString("context_class_name", getContext().getClass().toString());
		b.putInt("item_position", holder.position);
		i.putExtras(b);
		// The row's context must be an Activity, or this cast throws ClassCastException.
		Activity a = (Activity)v.getContext();
		a.startActivityForResult(i, 100);
	}

	/**
	 * Both entries use the row view's id as their item id, so they differ only by title.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		System.out.println("CREATE CONTEXT MENU !!!!!!!!!!!!!!!!!");
		menu.setHeaderTitle("Context Menu");
		menu.add(0, v.getId(), 0, "Action 1");
		menu.add(0, v.getId(), 0, "Action 2");
	}

	public void setInflater(LayoutInflater inflater) {
		mInflater = inflater;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item i = items.get(position);
		View v = convertView;
		ViewHolder holder;
		boolean isQuote = i.isQuote();

		if (v == null) {
			v = mInflater.inflate(R.layout.item_row, null);
			v.setClickable(true);
			v.setOnClickListener(this);

			holder=new ViewHolder();
			holder.title=(TextView)v.findViewById(R.id.itemTitle);
			holder.login=(TextView)v.findViewById(R.id.itemLogin);
			holder.teaser=(TextView)v.findViewById(R.id.itemTeaser);
			holder.commentsCount=(TextView)v.findViewById(R.id.itemCommentsCount);
			holder.createdSince=(TextView)v.findViewById(R.id.itemCreatedSince);
			holder.image=(ImageView)v.findViewById(R.id.itemImage);
			holder.imageMedium=(ImageView)v.findViewById(R.id.itemImageMedium);
			holder.userConnected=(ImageView)v.findViewById(R.id.itemUserConnected);
			holder.siteIcon=(ImageView)v.findViewById(R.id.itemSiteIcon);
			holder.userPremium=(ImageView)v.findViewById(R.id.itemUserPremium);
			holder.btnVotesCreate=(Button)v.findViewById(R.id.btnVotesCreate);
			holder.llItemRow=(LinearLayout)v.findViewById(R.id.llItemRow);
			holder.llBannerAd=(LinearLayout)v.findViewById(R.id.llItemRowBannerAd);

			v.setTag(holder);
		}
		else
		{
			holder=(ViewHolder)v.getTag();

		}

		// The avatar is reset first so a recycled row never keeps the previous item's picture
		// while the new one loads.
		holder.image.setImageDrawable(iconUser);

		if (i != null) {
			String strSiteId = i.getSiteId();
			// A missing or empty site id leaves the site icon untouched, and a non-numeric id
			// makes parseInt throw.
			if(strSiteId!=null && strSiteId.length()>0){
				Service s = Renrora.SERVICES.get(Integer.parseInt(i.getSiteId()));
				if(s!=null){
					holder.siteIcon.setImageDrawable(getContext().getResources().getDrawable(s.getIcon()));
				}
			}

			// Stored so onClick can tell which item a recycled row currently shows.
			holder.position=position;
			String title = i.getTitle();
			String body = i.getBody();
			// For example, title "" with body "Hello" becomes title "Hello" with an empty teaser,
			// so the headline is not blank.
			if(title.length()==0 && body.length()>0){
				title = body;
				body = "";
			}

			holder.title.setText(ApiHelpers.truncate(title, 160));
			holder.teaser.setText(ApiHelpers.truncate(body, 160));

			holder.commentsCount.setText(i.getCommentsCount());
			if(useUpdatedAt){
				holder.createdSince.setText(i.getUpdatedSince());
			}else{
				holder.createdSince.setText(i.getCreatedSince());
			}
			User u = i.getUser();
			if (u != null) {
				holder.login.setText(u.getLogin());

				// is the user connected to renrora api ?
				if(u.isConnected2RenroraAPI()){
					// The connected badge is shown only when the author is connected and the item
					// is a quote.
					if(isQuote){
						holder.userConnected.setVisibility(View.VISIBLE);
					}else{
						holder.userConnected.setVisibility(View.GONE);
					}
				}else{
					holder.userConnected.setVisibility(View.GONE);
				}

				if(u.isPremium()){
					holder.userPremium.setVisibility(View.VISIBLE);
					holder.image.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.cadre_yellow_38));
			    }else{
			    	// INVISIBLE rather than GONE keeps the badge's space, so rows line up whether
			    	// or not the author is premium.
			    	holder.userPremium.setVisibility(View.INVISIBLE);
			    	holder.image.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.cadre_38));
			    }

				int padding = ActivityHelper.getDp2Pixels(getContext(), 10);
				holder.image.setPadding(padding,padding,padding,padding);

				// Items by admins and items with at least one jadore get the same highlighted
				// background and button color, and every other item gets the default row
				// background.
				if(u.isAdmin()){
					holder.llItemRow.setBackgroundColor(getContext().getResources().getColor(R.color.jadore));
					holder.btnVotesCreate.setTextColor(getContext().getResources().getColor(R.color.jadoreBtn));
				}else{
					// highlight items that have been "jadore"d
					if(i.getJadoresInt()>0){
						holder.llItemRow.setBackgroundColor(getContext().getResources().getColor(R.color.jadore));
						holder.btnVotesCreate.setTextColor(getContext().getResources().getColor(R.color.jadoreBtn));

					}else{
						holder.btnVotesCreate.setTextColor(getContext().getResources().getColor(R.color.c1));
						holder.llItemRow.setBackgroundResource(R.drawable.item_row_background);
					}
				}

			}

			// A null user falls back to an empty URL, so the default avatar is shown.
			String largeProfilePicUrl = u != null ? u.getAvatarMediumUrl() : "";

			if(!largeProfilePicUrl.equals("")){
				holder.image.setTag(largeProfilePicUrl);
				RenroraTabActivity.getImageLoader(getContext()).DisplayImage(largeProfilePicUrl, holder.image);
			}else{
				holder.image.setImageDrawable(iconUser);
			}

			// Quotes show the teaser and hide the picture, and other items hide the teaser and
			// show the picture instead.
			if (isQuote) {

				//There's no image
				holder.imageMedium.setVisibility(View.GONE);
				holder.teaser.setVisibility(View.VISIBLE);
			} else {
				//There's an image

				holder.teaser.setVisibility(View.GONE);
				holder.imageMedium.setVisibility(View.VISIBLE);

				String largePicUrl = i.getImageUrl();
				if(!largePicUrl.equals("")){
					holder.image.setTag(largePicUrl);
					holder.imageMedium.setTag(largePicUrl);
					RenroraTabActivity.getImageLoader(getContext()).DisplayImage(largePicUrl, holder.imageMedium);
				}else{

					holder.imageMedium.setImageDrawable(iconUser);
				}
			}

			// The vote button carries its Item as a tag, so a handler on that button can get the
			// item back from the view.
			holder.btnVotesCreate.setTag(i);
			holder.btnVotesCreate.setText(i.getVoteForCount());
		}

		// Long-click is enabled on every returned row, including recycled ones.
		v.setLongClickable(true);
		return v;
	}

}
