/*
 * Lets the user pick clipboard images from a thumbnail grid and returns their original file URIs
 * to the calling activity. onCreate starts LoadClipDataTask, which fetches the image list off the
 * main thread and, in onPostExecute, installs a fresh ClipBoardGridViewAdapter and an all-false
 * check array. mClipData and mIsMultiCheckedItems are activity state shared by the adapter, the
 * grid click listener, the Done button and the broadcast receiver, and index i of the array marks
 * item i of the list. A CLIPBOARD_DATA_UPDATED broadcast clears the checks and reloads the list,
 * and a configuration change rebuilds the views while keeping the checks.
 */
package com.almero.clipboardhub;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardFileHelperVega;
import android.content.ClipboardManagerVega;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ClipboardAttachmentActivity extends Activity {
	private static final String TAG="ClipboardAttachmentActivity";

	Context mContext;
	GridView mGridView;
	ClipBoardGridViewAdapter mGridViewAdapter;
	ClipboardManagerVega mClipboardManager;
	ClipData mClipData;
	ClipboardFileHelperVega mFileHelper;
	/**
	 * One flag per clip item, in list order; null until the first load that returns a list.
	 */
	boolean[] mIsMultiCheckedItems;
	TextView mTitle;
	LinearLayout mCancelButton;

	Button mConfirmCancelButton;
	Button mConfirmDoneButton;
	IntentFilter mIntentfilter;
	AttachmentBroadcastReceiver mAttachmentBroadcastReceiver;

	/**
	 * Upper bound on checked items, taken from the launching intent.
	 */
	public int mMaxSelectedItem;

	LoadClipDataTask mLoadClipDataTask = null;

	/**
	 * Broadcast action that makes the receiver clear the checks and reload the list.
	 */
	static final String CLIPBOARD_DATA_UPDATED ="com.almero.clipoboard.CLIPBOARD_DATA_UPDATED";	
	static final int MAX_SELECTED_ITEM = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pt_clip_attachment_activity);
		// platform theme resource
		mContext = new ContextThemeWrapper(getApplicationContext(), 16974597);

		mIntentfilter = new IntentFilter();
		mAttachmentBroadcastReceiver = new AttachmentBroadcastReceiver();
		
		LinearLayout customActionbar = (LinearLayout)View.inflate(this, R.layout.pt_clip_attachment_actionbar, null);
		ActionBar.LayoutParams update_params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

		mCancelButton = customActionbar.findViewById(R.id.attachment_close_button);
		
		mTitle = customActionbar.findViewById(R.id.attachment_title);	
		// Nothing is checked before the first load, so the count shown starts at 0.
		mTitle.setText("0"+getResources().getText(R.string.attachment_title_string));
		
		ActionBar actionbar = getActionBar();
		actionbar.setCustomView(customActionbar, update_params);
		actionbar.setDisplayHomeAsUpEnabled(false);
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayUseLogoEnabled(false);
		
		Intent intent = getIntent();

		if(intent.getBooleanExtra(Intent.EXTRA_LOCAL_ONLY, false)) {
			mMaxSelectedItem = MAX_SELECTED_ITEM;
		}
		// The limit comes from the extra_max_count extra, or 1 when the extra is absent.
		mMaxSelectedItem = intent.getIntExtra("extra_max_count", MAX_SELECTED_ITEM);

		Log.d(TAG, "onCreate : mMaxSelectedItem ="+mMaxSelectedItem);
		
		mClipboardManager = new ClipboardManagerVega(mContext);
		// The task's onPostExecute is posted to the main thread, which is still running onCreate,
		// so init has found the grid, title and Done button before the task touches them.
		mLoadClipDataTask =new LoadClipDataTask();
		mLoadClipDataTask.execute();
		
		init();
	}

	/**
	 * Also registers the receiver, so each call must be matched by one unregister;
	 * onConfigurationChanged and onDestroy do this.
	 */
	public void init(){
		mConfirmCancelButton = findViewById(R.id.confirm_cancel);
		mConfirmDoneButton = findViewById(R.id.confirm_done);
		mGridView = findViewById(R.id.gridView1);
		mGridView.setFocusable(true);
		mGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
				// A tap toggles the item only while fewer than mMaxSelectedItem are checked. At
				// the limit a checked item can still be unchecked, and tapping an unchecked one
				// shows a toast with the limit instead. Example with a limit of 1 and item 0
				// checked: tapping item 2 shows the toast, and tapping item 0 unchecks it so the
				// count drops to 0.
				if(mIsMultiCheckedItems != null && mIsMultiCheckedItems.length>0){
					if(mGridViewAdapter.getSelectedItemCount() < mMaxSelectedItem){
						mIsMultiCheckedItems[position] = !mIsMultiCheckedItems[position]; // check 값 변경
						v.setSelected(mIsMultiCheckedItems[position]);
						
					}else{
						if(mIsMultiCheckedItems[position]){
							mIsMultiCheckedItems[position] = !mIsMultiCheckedItems[position]; // check 값 변경
							v.setSelected(mIsMultiCheckedItems[position]);
						}else{
							Toast.makeText(
									mContext,
									getResources().getText(R.string.seleted_max_item_noty)+String.valueOf(mMaxSelectedItem)+getResources().getText(R.string.seleted_max_item_noty_2), 
									Toast.LENGTH_SHORT).show();
						}
						
					}
					Log.d(TAG, "setOnClickListener-3 : v seletec ="+v.isSelected());
				}
				// Done is enabled exactly when at least one item is checked, and the title shows
				// the same count.
				if(mGridViewAdapter.getSelectedItemCount() > 0){
					mConfirmDoneButton.setEnabled(true);
					Log.d(TAG, "init() onItemClick : mConfirmDoneButton true");
				}else{
					mConfirmDoneButton.setEnabled(false);
					Log.d(TAG, "init() onItemClick : mConfirmDoneButton false");
				}
				mTitle.setText(String.valueOf(mGridViewAdapter.getSelectedItemCount())
						+mContext.getResources().getText(R.string.attachment_title_string));
				// Redraw so getView repaints each selector frame from the flags.
				mGridViewAdapter.notifyDataSetChanged();
			}
		});
		mIntentfilter.addAction(CLIPBOARD_DATA_UPDATED);
		// Registered on the themed application context, so it must be unregistered through
		// mContext too.
		mContext.registerReceiver(mAttachmentBroadcastReceiver, mIntentfilter);

		// Both cancel buttons finish without setResult, so the caller gets RESULT_CANCELED.
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mConfirmCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// On the first call from onCreate no adapter exists yet, so Done starts disabled.
		if( mGridViewAdapter != null){
			if(mGridViewAdapter.getSelectedItemCount() > 0){
				mConfirmDoneButton.setEnabled(true);
				Log.d(TAG, "init() : mConfirmDoneButton true");
			}else{
				mConfirmDoneButton.setEnabled(false);
				Log.d(TAG, "init() : mConfirmDoneButton false");
			}
		}else{
			mConfirmDoneButton.setEnabled(false);
			Log.d(TAG, "init() : mConfirmDoneButton false");
		}

		// Builds the result from the checked positions: one URI goes in the intent's data, and two
		// or more go in a text/uri-list ClipData. With no list loaded, no result is set before
		// finish, so the caller sees RESULT_CANCELED.
		mConfirmDoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri originalImageUri;
				Uri attachImageuri;
				ClipData.Item originalItem = null; 
				ClipData linkClipData = null;
				Intent intent = new Intent();

				if( mClipData != null){
					for( int i=0 ; i<mIsMultiCheckedItems.length ; i++){
						if(mIsMultiCheckedItems[i]){
							attachImageuri = mClipData.getItemAt(i).getUri();
							String uriPath = attachImageuri.getPath();
							
							// strip the thumbnail suffix to get the original file path
							uriPath = uriPath.substring(0, uriPath.lastIndexOf("_"));
							originalImageUri = Uri.parse("file://" + uriPath);
							originalItem = new ClipData.Item(originalImageUri);
							// The first checked item creates the ClipData, and later ones are
							// appended in grid order.
							if( linkClipData == null ){
								linkClipData =new ClipData("uri", new String[] { "text/uri-list" }, originalItem);
							}else{
								linkClipData.addItem(originalItem);
							}
							Log.d(TAG, "setOnClickListener-onClick : originalImageUri="+originalImageUri);
						}
					}
					if( linkClipData != null ){
						if(linkClipData.getItemCount() == 1){
							intent.setData(linkClipData.getItemAt(0).getUri());
						} else {
							intent.setClipData(linkClipData);
						}
					}
					Log.d(TAG, "setOnClickListener-onClick : intent="+intent);
					setResult(RESULT_OK, intent );
				}
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling keeps onPostExecute from running later, so the task never touches the views
		// nulled below.
		mLoadClipDataTask.cancel(true);
		// Unregister before mContext is cleared, since the receiver was registered through it.
		mContext.unregisterReceiver(mAttachmentBroadcastReceiver);
		mContext = null;
		mGridView = null;
		mGridViewAdapter = null;
		mClipboardManager=null;
		mClipData=null;
		mFileHelper=null;
		mIsMultiCheckedItems = null;
		mTitle=null;
		mCancelButton=null;

		mConfirmCancelButton=null;
		mConfirmDoneButton =null;
		mIntentfilter=null;
		mAttachmentBroadcastReceiver=null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			setContentView(R.layout.pt_clip_attachment_activity);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			setContentView(R.layout.pt_clip_attachment_activity);
			break;
		default:
			break;
		}
		// setContentView replaced every view, so init must look up the views and attach the
		// listeners again, and register the receiver again. mIsMultiCheckedItems is an activity
		// field, so checks survive the rebuild.
		mContext.unregisterReceiver(mAttachmentBroadcastReceiver);
		init();
		
		if( mClipData != null){
			// The new GridView has no adapter. The fresh adapter reads the kept flag array, and
			// setListCheckItem is not called here, so the checks reappear.
			mGridViewAdapter = new ClipBoardGridViewAdapter(mContext);
			mGridView.setAdapter(mGridViewAdapter);
			if(mGridViewAdapter.getSelectedItemCount()>0){
				// 적어도 한개의 아이템이 체크 되어있는 상태면 확인버튼 활성화
				mConfirmDoneButton.setEnabled(true);
			}else{
				mConfirmDoneButton.setEnabled(false);
			}
				
			mGridViewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Renders mClipData items as thumbnails with a selected or default frame; it holds no list of
	 * its own and reads the activity's list and flag array directly.
	 */
	public class ClipBoardGridViewAdapter extends BaseAdapter {
		Context imContext;
		LayoutInflater mLayoutInflater;
		LinearLayout mSelector;
		public ClipBoardGridViewAdapter(Context context){
			imContext = context;
			Log.d(TAG, "ClipBoardGridViewAdapter() : imContext="+imContext+", context="+context);
			mLayoutInflater= (LayoutInflater)imContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * Replaces the flag array with nListCount false flags; a negative count keeps the old
		 * array.
		 */
		public void setListCheckItem(int nListCount){
			// A count of 0 gives an empty array, so the count of checked items is 0.
			if(nListCount >= 0 ){
				mIsMultiCheckedItems= new boolean[nListCount];
			}
		}
		
		/**
		 * Counts true flags; the click handler compares this with mMaxSelectedItem.
		 */
		public int getSelectedItemCount(){
			int selectedItemCount =0;
			// Precondition: mIsMultiCheckedItems is non-null, which holds after any load that
			// returned a list.
			for( int i=0 ; i<mIsMultiCheckedItems.length ; i++){
				if(mIsMultiCheckedItems[i]){
					selectedItemCount++;
				}
			}
			return selectedItemCount;
		}

		@Override
		public int getCount() {
			return (mClipData != null)?mClipData.getItemCount():0;
		}
		@Override
		public Object getItem(int position) {
			return (mClipData != null)?mClipData.getItemAt(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new item view rather than reusing convertView, and decodes its
			// thumbnail again.
			View visibleView = mLayoutInflater.inflate(R.layout.pt_clip_attachment_item_view, null);
			ImageView iv = visibleView.findViewById(R.id.clip_attach_image);
			mSelector = visibleView.findViewById(R.id.clip_attach_item_selector);
			
			Uri itemUri = mClipData.getItemAt(position).getUri();
			if(itemUri != null){
				iv.setImageBitmap(getThumbnailFromUri(itemUri));
				iv.setVisibility(View.VISIBLE);
			}
			visibleView.setVisibility(View.VISIBLE);
			// The frame is set only once a flag array exists; before that the layout's own
			// background shows.
			if(mIsMultiCheckedItems  != null &&  mIsMultiCheckedItems.length>0){
				if(mIsMultiCheckedItems[position]){
					mSelector.setBackgroundResource(R.drawable.frame_thumb_selected_dark);
				}else{
					mSelector.setBackgroundResource(R.drawable.frame_thumb_default_dark);
				}
			}
			return visibleView;
		}
		
		private Bitmap getThumbnailFromUri(Uri uri) {
			// One resize helper is created on first use and kept in the activity field for all
			// later thumbnails.
			if(mFileHelper == null){
				mFileHelper = new ClipboardFileHelperVega();
			}
			return mFileHelper.getResizedBitmap(uri.getPath());
		}
	}

	// Loads the clipboard image list in the background and refreshes the grid.
	class LoadClipDataTask extends AsyncTask<Void, String, Void> {
		// The grid reads mClipData on the main thread, so the list is handed over in onPostExecute.
		ClipData mLoadedClipData = mClipData;

		@Override
		protected Void doInBackground(Void... params) {
			Log.d(TAG, "CheckClipboardServiceStringTask - doInBackground");
			try {
				// If the remote call throws, mLoadedClipData keeps the list captured when the task
				// was built, so onPostExecute puts the previous list back.
				mLoadedClipData = mClipboardManager.getClipboardImageList();
				Log.d(TAG, "CheckClipboardServiceStringTask - doInBackground : mClipData="+mLoadedClipData);		 
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(String... result) {
		}

		@Override
		protected void onPostExecute(Void unused) {
			// 클립보드 서비스가 종료되었고 history data를 가져오는 것이 끝났다.
			mClipData = mLoadedClipData;
			// A null list skips the refresh and leaves the current adapter, whose getCount now
			// returns 0.
			if( mClipData != null ){
				mGridViewAdapter = new ClipBoardGridViewAdapter(mContext);
				mGridView.setAdapter(mGridViewAdapter);
				// Each load allocates a fresh all-false array, so the count below is 0 and the
				// Done button starts disabled.
				mGridViewAdapter.setListCheckItem(mClipData.getItemCount());
				mGridViewAdapter.notifyDataSetChanged();
				if(mGridViewAdapter.getSelectedItemCount() > 0){
					mConfirmDoneButton.setEnabled(true);
					Log.d(TAG, "LoadClipDataTask() : mConfirmDoneButton true");
				}else{
					mConfirmDoneButton.setEnabled(false);
					Log.d(TAG, "LoadClipDataTask() : mConfirmDoneButton false");
				}
				mTitle.setText(String.valueOf(mGridViewAdapter.getSelectedItemCount())+mContext.getResources().getText(R.string.attachment_title_string));
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event); 
	}

	private class AttachmentBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are ignored once the activity is finishing.
			if( !isFinishing()){
				String intentType=intent.getAction();
				Log.d(TAG, "AttachmentBroadcastReceiver : intentType="+intentType);
				if(intentType.equals(CLIPBOARD_DATA_UPDATED)){
					Log.d(TAG, "AttachmentBroadcastReceiver -2");
					// Clearing at once means a Done tap during the reload finds no checked
					// positions in the old list; the new list gets its own array in onPostExecute.
					if(mIsMultiCheckedItems != null){
						for(int i =0; i< mIsMultiCheckedItems.length; i++){
							mIsMultiCheckedItems[i] =false;
						}
					}
					// An AsyncTask runs only once, so each reload needs a new task. The field
					// points to the latest one, so onDestroy cancels that load.
					mLoadClipDataTask = new LoadClipDataTask();	
					mLoadClipDataTask.execute();
				}
			}
		}
	}
}
